package com.evvitra.spider.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.evvitra.spider.Game;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * A place on the board holding cards, bottom card first. Its state says how the cards lie:
 * fanned downwards, fanned to the right (the last three visible) or piled.
 */
public class CardStack {
    public enum StackState { DOWN, RIGHT, NONE }

    /** Offset of a face-up card over the card below it. */
    public static int spacing;
    public static Bitmap background;

    public CardView view;
    private final int id;
    private final ArrayList<Card> cards = new ArrayList<>();
    private StackState state = StackState.NONE;
    private float x, y;
    private float maxHeight;

    public CardStack(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return cards.size();
    }

    public Card getCard(int i) {
        return cards.get(i);
    }

    public int indexOf(Card card) {
        return cards.indexOf(card);
    }

    public Card getTopCard() {
        return cards.isEmpty() ? null : cards.get(cards.size() - 1);
    }

    public Card getFirstUpCard() {
        for (Card card : cards) {
            if (card.isFaceUp()) {
                return card;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return cards.isEmpty();
    }

    public ArrayList<Card> getCardsFrom(int index) {
        return new ArrayList<>(cards.subList(index, cards.size()));
    }

    /**
     * Puts the card on top, taking it from its old stack. With move the cards of this stack are
     * animated to their places; without it the card stays where it is.
     */
    public void addCard(Card card, boolean move) {
        if (card.getStack() != null) {
            card.getStack().removeCard(card);
        }
        cards.add(card);
        card.setStack(this);
        card.raise();
        if (move) {
            settle();
        }
    }

    public void removeCard(Card card) {
        cards.remove(card);
        card.setStack(null);
        settle();
    }

    /** Moves each card whose place changed (a squeezed fan, the waste's last three) to its place. */
    private void settle() {
        for (int i = 0; i < cards.size(); i++) {
            PointF p = getPosition(i);
            Card card = cards.get(i);
            if (card.getX() != p.x || card.getY() != p.y) {
                card.moveToLocation(p.x, p.y);
            }
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
        if (view != null) {
            view.setX(x);
            view.setY(y);
        }
    }

    /** The slot and the fanned cards: where a drop lands on this stack. */
    public RectF getRect() {
        PointF last = getPosition(Math.max(0, cards.size() - 1));
        return new RectF(x, y, last.x + Card.cardWidth, last.y + Card.cardHeight);
    }

    /**
     * Where the card at index lies (an index past the top: where a card put there would lie).
     * Face-down cards of a downward fan lie closer; a fan that would reach past the height limit
     * is squeezed.
     */
    public PointF getPosition(int index) {
        if (state == StackState.RIGHT) {
            return new PointF(x + Math.max(0, index - Math.max(0, cards.size() - 3)) * spacing, y);
        }
        if (state == StackState.NONE || index == 0) {
            return new PointF(x, y);
        }
        float offset = 0, full = 0;
        for (int i = 0; i < Math.max(index, cards.size() - 1); i++) {
            float step = i < cards.size() && !cards.get(i).isFaceUp() ? spacing / 3f : spacing;
            full += step;
            if (i < index) {
                offset += step;
            }
        }
        float room = maxHeight - Card.cardHeight;
        if (full > room && room > 0) {
            offset *= room / full;
        }
        return new PointF(x, y + offset);
    }

    /** Height from the slot's top that the fanned column may take (0: no limit). */
    public void setSpacingLimit(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void save() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Card card : cards) {
            ids.add(card.getId());
        }
        Game.prefs.setStackCards(id, ids);
    }

    /** Takes the saved cards without animation and places them. */
    public void load() {
        for (int cardId : Game.prefs.getStackCards(id)) {
            addCard(Game.cards[cardId], false);
        }
        refreshLayout();
    }

    /** Empties the stack; its state stays. */
    public void reset() {
        for (Card card : cards) {
            card.setStack(null);
        }
        cards.clear();
    }

    /** Adds the slot view to the layout if it is not there, sized as a card, at the slot's place. */
    public void attachTo(RelativeLayout layout) {
        if (view.getParent() == null) {
            layout.addView(view, 0);
        }
        view.setLayoutParams(new RelativeLayout.LayoutParams(Card.cardWidth, Card.cardHeight));
        setLocation(x, y);
    }

    /** Puts every card at its place at once, each drawn over the cards below it. */
    public void refreshLayout() {
        for (int i = 0; i < cards.size(); i++) {
            PointF p = getPosition(i);
            cards.get(i).setLocation(p.x, p.y);
            cards.get(i).raise();
        }
    }

    public void setState(StackState state) {
        this.state = state;
    }

    public static void loadBackground() {
        background = BitmapFactory.decodeResource(GameManagerActivity.instance.getResources(), R.drawable.stack_slot);
    }
}
