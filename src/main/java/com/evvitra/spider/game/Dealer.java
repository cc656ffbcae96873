package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.ui.GameManagerActivity;

/**
 * Starts the board once it is laid out: the stacks and cards take their places and the saved game
 * is restored, or a new one dealt.
 */
public class Dealer {
    public Dealer(GameManagerActivity activity) {
        // The work goes through Game.session, which holds the same activity.
    }

    public void prepare() {
        Game.session.cards = new Card[Game.cards.length];
    }

    public void deal() {
        Game.session.restoreLayout();
        Game.session.loadGame();
        Game.winAnimation.updateAutoComplete();
    }
}
