package com.evvitra.spider.classes;

/**
 * A card (with the cards on it) and a stack: the picked cards and their stack, or a move's card
 * and its target stack.
 */
public class Selection {
    private final Card card;
    private final CardStack stack;

    public Selection(Card card, CardStack stack) {
        this.card = card;
        this.stack = stack;
    }

    public Card getCard() {
        return card;
    }

    public CardStack getStack() {
        return stack;
    }

    public int getStackId() {
        return stack.getId();
    }
}
