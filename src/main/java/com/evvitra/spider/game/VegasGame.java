package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.ui.GameManagerActivity;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * Vegas: Klondike played for dollars. The deal costs $52, each card on a foundation pays $5,
 * moves are free, there is no bonus and the waste may be turned back twice.
 */
public class VegasGame extends KlondikeGame {
    private static final int STAKE = 52;

    public VegasGame(GameManagerActivity activity) {
        super(activity, R.string.games_vegas);
        unitPoints = 5;
        recycleLimit = 2;
    }

    @Override
    public boolean isMoneyScore() {
        return true;
    }

    @Override
    public void dealCards() {
        super.dealCards();
        Game.scores.add(-STAKE);
    }
}
