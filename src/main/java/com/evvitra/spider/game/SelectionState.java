/*
 * Records which cards are selected and starts moving them. pickUp stores the card at the current
 * count position, charges the pick-up score and prepares the animator only for the first pick,
 * then hands every card from that card to the top of its stack to the animator, aimed at the
 * target stack. pickUp never changes count; setCount and selectOne do. notifyChange posts an empty
 * message to handler.
 */
package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.handlers.UiHandler;

import java.util.ArrayList;

public class SelectionState {
    public UiHandler handler = new UiHandler();
    private int count = 0;
    /**
     * Holds one entry; containsCard checks only the first count entries.
     */
    private Card[] selected = new Card[1];

    public int getCount(){
        return count;
    }
    public boolean containsCard(Card card){
        for(int i = 0; i < count; i++){
            if(card == selected[i]){
                return true;
            }
        }

        return false;
    }
    public boolean hasSelection(){
        return count != 0;
    }

    public void notifyChange(){
        handler.sendEmptyMessage(0);
    }

    public void pickUp(Card card, CardStack target){
        CardStack stack = card.getStack();

        int startIndex = stack.indexOf(card);

        ArrayList<Card> cards = new ArrayList<>();

        // The score is deducted and the animator prepared only when nothing is selected yet.
        if(count == 0){
            Game.scores.add(-Game.currentGame.getPickUpScore());
            Game.animator.prepare();
        }

        selected[count] = card;

        for(int i = startIndex; i < stack.getSize(); i++){
            cards.add(stack.getCard(i));
        }

        for(int i = 0; i < cards.size(); i++){
            // Each card is passed with its position in the moving group, starting at 0 for the
            // picked card.
            Game.animator.moveCard(cards.get(i), i, target);
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void selectOne() {
        count = 1;
    }
}
