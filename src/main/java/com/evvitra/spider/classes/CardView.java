package com.evvitra.spider.classes;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image of a card or of an empty stack slot. Its id is the index of the card or stack.
 */
public class CardView extends AppCompatImageView {
    public enum CardViewType { STACK, CARD }

    private final CardViewType type;

    public CardView(Context context, View.OnTouchListener listener, CardViewType type, int id) {
        super(context);
        this.type = type;
        setId(id);
        setOnTouchListener(listener);
        setScaleType(ScaleType.FIT_XY);
    }

    public boolean isStack() {
        return type == CardViewType.STACK;
    }

    public boolean isCard() {
        return type == CardViewType.CARD;
    }
}
