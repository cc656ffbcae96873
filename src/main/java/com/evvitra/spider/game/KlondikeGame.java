package com.evvitra.spider.game;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;
import java.util.Collections;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * Klondike: one deck. Stacks: columns 0-6, foundations 7-10, stock 11, waste 12. Columns build
 * down in alternating colours, only a king goes on an empty column; a stock tap turns one card.
 */
public class KlondikeGame extends Game.GameInfo {
    private static final int COLUMNS = 7;
    private static final int FOUNDATIONS = 4;
    private static final int STOCK = COLUMNS + FOUNDATIONS;
    private static final int WASTE = STOCK + 1;

    public KlondikeGame(GameManagerActivity activity) {
        this(activity, R.string.games_klondike);
    }

    protected KlondikeGame(GameManagerActivity activity, int nameId) {
        super(activity, nameId, 52, WASTE + 1, COLUMNS, COLUMNS, FOUNDATIONS, STOCK);
        stackStates = new CardStack.StackState[WASTE + 1];
        for (int i = 0; i <= WASTE; i++) {
            stackStates[i] = i < COLUMNS ? CardStack.StackState.DOWN
                    : i == WASTE ? CardStack.StackState.RIGHT : CardStack.StackState.NONE;
        }
    }

    @Override
    public boolean hasMainStack() {
        return true;
    }

    /** Stock and waste on the left of the top row, the foundations on its right. */
    @Override
    public void layoutStacks(RelativeLayout layout, boolean landscape, Context context) {
        super.layoutStacks(layout, landscape, context);
        place(layout, STOCK, 0, 0);
        place(layout, WASTE, 1, 0);
        for (int i = 0; i < FOUNDATIONS; i++) {
            place(layout, COLUMNS + i, COLUMNS - FOUNDATIONS + i, 0);
        }
    }

    /** Columns of 1 to 7 cards, row by row, the top card of each face up; 24 stay in the stock. */
    @Override
    public void dealCards() {
        for (int row = 0; row < COLUMNS; row++) {
            for (int i = row; i < COLUMNS; i++) {
                Card card = getMainStack().getTopCard();
                stack(i).addCard(card, true);
                if (i == row) {
                    card.flipUp();
                }
            }
        }
    }

    /**
     * Turns one card to the waste. An empty stock first takes the waste back (without a recycle
     * limit; with one, the activity calls useRecycle itself).
     */
    @Override
    public void dealFromMainStack() {
        Game.moveState.begin();
        if (getMainStack().isEmpty() && !hasRecycleLimit() && !stack(WASTE).isEmpty()) {
            useRecycle(activity);
        }
        dealTo(getDiscardStacks());
        Game.moveState.end();
    }

    @Override
    public ArrayList<CardStack> getDiscardStacks() {
        return new ArrayList<>(Collections.singletonList(stack(WASTE)));
    }

    @Override
    protected boolean emptyColumnTakes(Card card) {
        return card.getValue() == 13;
    }

    /** Finishes by itself once the stock and waste are empty and every column card is face up. */
    @Override
    public boolean canAutoComplete() {
        if (isWon() || !getMainStack().isEmpty() || !stack(WASTE).isEmpty()) {
            return false;
        }
        for (CardStack column : getColumns()) {
            if (!column.isEmpty() && !column.getCard(0).isFaceUp()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean allowsStackMoves() {
        return true;
    }
}
