package com.evvitra.spider.game;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * Spider: two decks (104 cards) in 1, 2 or 4 suits. Stacks: columns 0-9, foundations 10-17,
 * stock 18. Any card goes on a card one higher; a run moves when it descends in one suit; a
 * finished K..A run of one suit leaves the table by itself.
 */
public class SpiderGame extends Game.GameInfo {
    private static final int COLUMNS = 10;
    private static final int FOUNDATIONS = 8;
    private static final int STOCK = COLUMNS + FOUNDATIONS;
    private static final int START_SCORE = 500;

    public SpiderGame(GameManagerActivity activity) {
        super(activity, R.string.games_Spider, 104, STOCK + 1, COLUMNS, COLUMNS, FOUNDATIONS, STOCK);
        unitSize = 13;
        unitPoints = 100;
    }

    @Override
    public int getSuitCount() {
        return Integer.parseInt(Game.prefs.getSpiderSuit());
    }

    @Override
    public boolean hasMainStack() {
        return true;
    }

    /** Foundations on the top row from the left, the stock at its right end. */
    @Override
    public void layoutStacks(RelativeLayout layout, boolean landscape, Context context) {
        super.layoutStacks(layout, landscape, context);
        for (int i = 0; i < FOUNDATIONS; i++) {
            place(layout, COLUMNS + i, i, 0);
        }
        place(layout, STOCK, COLUMNS - 1, 0);
    }

    /** 54 cards row by row: 6 on each of the first four columns, 5 on the others, top card up. */
    @Override
    public void dealCards() {
        CardStack stock = getMainStack();
        for (int row = 0; row < 6; row++) {
            for (int i = 0; i < COLUMNS; i++) {
                int size = i < 4 ? 6 : 5;
                if (row < size) {
                    Card card = stock.getTopCard();
                    stack(i).addCard(card, true);
                    if (row == size - 1) {
                        card.flipUp();
                    }
                }
            }
        }
        Game.scores.add(START_SCORE);
    }

    /** One card face up on each column; runs it finishes leave the table in the same move. */
    @Override
    public void dealFromMainStack() {
        Game.moveState.begin();
        dealTo(getColumns());
        Game.moveState.end();
    }

    @Override
    protected boolean follows(Card lower, Card upper) {
        return lower.getSuit() == upper.getSuit() && lower.getValue() == upper.getValue() + 1;
    }

    @Override
    protected boolean fits(Card top, Card card) {
        return top.getValue() == card.getValue() + 1;
    }

    /** Only the columns take cards; the foundations fill themselves. */
    @Override
    public boolean canMoveTo(Card card, CardStack stack) {
        return stack.getId() < COLUMNS && super.canMoveTo(card, stack);
    }

    /**
     * A K..A run of one suit on top of a column goes to a free foundation as a step of the
     * move's undo entry, king on top and the other cards face down; the card it uncovers turns up.
     */
    @Override
    public void afterMove() {
        for (CardStack column : getColumns()) {
            int size = column.getSize();
            if (size < 13 || column.getCard(size - 13).getValue() != 13 || !isMovable(column.getCard(size - 13))) {
                continue;
            }
            int free = COLUMNS;
            while (!stack(free).isEmpty()) {
                free++;
            }
            ArrayList<Card> run = column.getCardsFrom(size - 13);
            ArrayList<CardStack> sources = new ArrayList<>();
            for (int i = 0; i < run.size(); i++) {
                sources.add(column);
            }
            Game.history.recordSnapshotStep(run, sources);
            for (int i = run.size() - 1; i >= 0; i--) {
                stack(free).addCard(run.get(i), true);
                if (i > 0) {
                    run.get(i).flipDown();
                    Game.history.addFinishedCard(run.get(i));
                }
            }
            if (!column.isEmpty()) {
                column.getTopCard().flipUp();
            }
        }
        super.afterMove();
    }

    /** Runs must be built by hand, so Spider never finishes by itself. */
    @Override
    public boolean canAutoComplete() {
        return false;
    }

    @Override
    public boolean allowsStackMoves() {
        return true;
    }
}
