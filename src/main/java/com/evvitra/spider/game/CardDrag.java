/*
 * Tracks the cards carried by one pointer drag, from grab to drop. attach collects the grabbed
 * card and every card above it in its stack, then moveTo keeps them under the pointer, and
 * hasMoved tells a real drag from a tap. A drag ends in one of three ways: dropOn moves the cards
 * to a stack, cancel sends them back, and reset only forgets them. The card list, grab offsets and
 * moved flag are shared by all of these, and an empty list means no drag is in progress.
 */
package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;

import java.util.ArrayList;

public class CardDrag {
    /**
     * Ordered from the grabbed card up to the top of its stack, so index 0 is always the grabbed
     * card.
     */
    private ArrayList<Card> cards;
    private boolean moved;
    /**
     * Pointer position relative to the grabbed card's corner, stored at attach. moveTo subtracts
     * it so the card keeps the same spot under the finger.
     */
    private float offsetX, offsetY;

    public CardDrag() {
        cards = new ArrayList<>();
    }

    /**
     * Dragging starts once the pointer moves more than a quarter card from the grab point on
     * either axis. With cardWidth 100 that is 25 px. moved then stays true until the next attach.
     */
    private boolean checkDragStart(float x, float y){
        if (Math.abs(cards.get(0).getX() + offsetX - x) > Card.cardWidth/4 ||
                Math.abs(cards.get(0).getY() + offsetY - y) > Card.cardHeight/4){
            moved = true;
            return true;
        }

        return false;
    }

    /**
     * Cards are appended without clearing, so a previous drag must have ended through dropOn, cancel
     * or reset.
     */
    public void attach(Card card, float xOffset, float yOffset) {
        offsetX = xOffset;
        offsetY = yOffset;
        CardStack cardStack = card.getStack();
        moved = false;

        // Grabbing the third card of a five-card stack starts at index 2 and carries three cards.
        for (int i = cardStack.indexOf(card); i < cardStack.getSize(); i++) {
            cardStack.getCard(i).raise();
            cards.add(cardStack.getCard(i));
        }
    }

    public Card getCard() {
        // Throws IndexOutOfBoundsException when no drag is active, so isActive must be checked
        // first.
        return cards.get(0);
    }

    public int getSize() {
        return cards.size();
    }

    public boolean isActive() {
        return !cards.isEmpty();
    }

    public boolean isSingle() {
        return getSize() < 2;
    }

    public void moveTo(float x, float y) {
        for (Card card : cards) {
            // Each card is placed half a stack spacing below the one before it. With spacing 40,
            // the card at index 2 lands 40 px below the grabbed card.
            card.setLocation(x - offsetX, y - offsetY + (cards.indexOf(card) * CardStack.spacing / 2.0F));
        }
    }

    public boolean hasMoved(float x, float y) {
        if(moved){
            return true;
        }
        return checkDragStart(x, y);
    }

    public void dropOn(CardStack cardStack) {
        // The drop, the flip and the clearing all happen between begin and end, so they form one
        // unit of moveState.
        Game.moveState.begin();
        Game.sounds.play(SoundManager.GameEvent.CARD_SET);

        // The source stack is read before the move is applied.
        CardStack oldStack = cards.get(0).getStack();
        Game.moveToStack(cards, cardStack);

        // A face-down card left on top of a non-empty source stack is turned up only when that
        // stack's id is within the tableau ids.
        if (oldStack.getSize() > 0 && oldStack.getId() <= Game.currentGame.getLastTableauId() && !oldStack.getTopCard().isFaceUp()) {
            oldStack.getTopCard().flipUp();
        }

        cards.clear();
        Game.moveState.end();
    }

    public void reset() {
        cards.clear();
    }

    public void cancel() {
        for (Card card : cards) {
            // Each card goes back through returnToStack before the list is emptied.
            card.returnToStack();
        }

        cards.clear();
    }
}
