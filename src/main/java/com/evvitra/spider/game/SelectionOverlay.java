/*
 * Draws a highlight view around a selected card and the cards below it in the same stack. show
 * sizes the overlay from the card width and the stack's height, then places it under those cards.
 * place moves it to follow a card and recomputes the height once after each show. hide removes the
 * view from the layout.
 */
package com.evvitra.spider.game;

import android.view.View;
import android.widget.RelativeLayout;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

public class SelectionOverlay {
    int padding;
    int width;
    int height;
    /**
     * Cleared by show, so the first place after it recomputes the height and later calls only move
     * the overlay.
     */
    private boolean sized;

    public void hide(GameManagerActivity gameManagerActivity) {
        gameManagerActivity.highlightView.setVisibility(View.GONE);
    }

    public void place(GameManagerActivity gameManagerActivity, Card card) {
        if(!sized){
            sized = true;
            // Height runs from the card's top to the bottom of the stack's top card, plus padding.
            // A card at y 100, a top card at y 160, cardHeight 140 and padding 20 give 220. The
            // width is kept from the last show.
            height = (int) ((card.getStack().getTopCard().getY() + Card.cardHeight - card.getY() + padding));
            gameManagerActivity.highlightView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }

        // padding/2 is integer division, so an odd padding shifts the overlay by one pixel less
        // than half.
        gameManagerActivity.highlightView.setX(card.getX() - padding/2);
        gameManagerActivity.highlightView.setY(card.getY() - padding/2);
    }

    public void show(GameManagerActivity gameManagerActivity, Card card) {
        CardStack stack = card.getStack();

        // With cardWidth 100, padding is 20 and width is 120, and the overlay sits 10 px left
        // of and above the card.
        padding = (int)(Card.cardWidth * 0.2);
        width = Card.cardWidth + padding;

        height = (int) ((stack.getTopCard().getY() + Card.cardHeight - card.getY() + padding));
        gameManagerActivity.highlightView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

        gameManagerActivity.highlightView.setX(card.getX() - padding/2);
        gameManagerActivity.highlightView.setY(card.getY() - padding/2);
        gameManagerActivity.highlightView.setVisibility(View.VISIBLE);
        // The overlay is raised first, and the loop below then raises the selected cards over it.
        gameManagerActivity.highlightView.bringToFront();

        // Keep the selected cards above the overlay
        for(int i = card.getIndex(); i < stack.getSize(); i++) {
            stack.getCard(i).view.bringToFront();
        }

        // Forces the next place to resize, since the card may have moved since show measured it.
        sized = false;
    }
}
