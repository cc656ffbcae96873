package com.evvitra.spider.classes;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;

import com.evvitra.spider.Game;

import java.util.ArrayList;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * One playing card: its value and suit, its face, the stack it lies on and its place on the board.
 * The place is where the card rests; an animation may still be carrying its view there.
 */
public class Card {
    public static int cardWidth, cardHeight;
    public static final int SPADES = 0, HEARTS = 1, CLUBS = 2, DIAMONDS = 3;

    /** Drawable ids of the 52 faces (suit * 13 + value - 1) and of the card backs. */
    private static int[] faces, backs;

    public CardView view;
    private final int id;
    private int value;
    private int suit;
    private boolean faceUp;
    private CardStack stack;
    private float x, y;

    public Card(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** 1 (ace) to 13 (king). */
    public int getValue() {
        return value;
    }

    public int getSuit() {
        return suit;
    }

    public boolean isRed() {
        return suit == HEARTS || suit == DIAMONDS;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /** Puts the card at once, ending any move of its view. */
    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
        Game.animator.cancel(this);
        view.setX(x);
        view.setY(y);
    }

    /** Moves the card there through Game.animator. */
    public void moveToLocation(float x, float y) {
        this.x = x;
        this.y = y;
        Game.animator.moveCard(this, x, y);
    }

    public void flipUp() {
        faceUp = true;
        updateImage();
    }

    public void flipDown() {
        faceUp = false;
        updateImage();
    }

    public boolean isFaceUp() {
        return faceUp;
    }

    public CardStack getStack() {
        return stack;
    }

    public void setStack(CardStack stack) {
        this.stack = stack;
    }

    public int getIndex() {
        return stack.indexOf(this);
    }

    public void raise() {
        view.bringToFront();
    }

    /** Moves the card back to its place in its stack. */
    public void returnToStack() {
        PointF p = stack.getPosition(getIndex());
        moveToLocation(p.x, p.y);
    }

    public boolean canMoveTo(CardStack stack) {
        return Game.currentGame.canMoveTo(this, stack);
    }

    /** Shows the face or the chosen card back; the images are read once from the resources. */
    private void updateImage() {
        if (faces == null) {
            Resources res = view.getContext().getResources();
            faces = readIds(res, R.array.card_faces);
            backs = readIds(res, R.array.card_backs);
        }
        view.setImageResource(faceUp ? faces[suit * 13 + value - 1] : backs[Game.prefs.getCardBackIndex()]);
    }

    private static int[] readIds(Resources res, int arrayId) {
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    /** Gives each card its value and the suit of the current game's deck (1, 2 or 4 suits). */
    public static void initAll() {
        for (Card card : Game.cards) {
            card.value = card.id % 13 + 1;
            card.suit = (card.id / 13) % Game.currentGame.getSuitCount();
        }
    }

    /** Every card face down and in no stack. */
    public static void resetAll() {
        for (Card card : Game.cards) {
            card.stack = null;
            card.flipDown();
        }
    }

    public static void saveAll() {
        ArrayList<Boolean> up = new ArrayList<>();
        for (Card card : Game.cards) {
            up.add(card.faceUp);
        }
        Game.prefs.setCardFaces(up);
    }

    public static void loadAll() {
        ArrayList<Boolean> up = Game.prefs.getCardFaces();
        for (Card card : Game.cards) {
            if (up.get(card.id)) {
                card.flipUp();
            } else {
                card.flipDown();
            }
        }
    }

    /** Shows the current card back (and faces) again after the setting changed. */
    public static void updateImages() {
        for (Card card : Game.cards) {
            card.updateImage();
        }
    }
}
