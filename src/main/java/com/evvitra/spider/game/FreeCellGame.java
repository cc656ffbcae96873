package com.evvitra.spider.game;

import android.content.Context;
import android.widget.RelativeLayout;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.classes.Selection;
import com.evvitra.spider.ui.GameManagerActivity;

import gameoffline.spidersolitaire.cardgames.R;

/**
 * FreeCell: one deck dealt face up. Stacks: columns 0-7, free cells 8-11, foundations 12-15.
 * Columns build down in alternating colours; a free cell holds one card; how many cards move at
 * once depends on the free cells and empty columns.
 */
public class FreeCellGame extends Game.GameInfo {
    private static final int COLUMNS = 8;
    private static final int CELLS = 4;
    private static final int FOUNDATIONS = 4;

    public FreeCellGame(GameManagerActivity activity) {
        // The cards wait on the first free cell until they are dealt.
        super(activity, R.string.games_Freecell, 52, COLUMNS + CELLS + FOUNDATIONS, COLUMNS,
                COLUMNS + CELLS, FOUNDATIONS, COLUMNS);
    }

    @Override
    public boolean hasMainStack() {
        return false;
    }

    /** Free cells on the left of the top row, the foundations on its right. */
    @Override
    public void layoutStacks(RelativeLayout layout, boolean landscape, Context context) {
        super.layoutStacks(layout, landscape, context);
        for (int i = 0; i < CELLS + FOUNDATIONS; i++) {
            place(layout, COLUMNS + i, i, 0);
        }
    }

    /** Every card face up, one column after the other: 7,7,7,7,6,6,6,6. */
    @Override
    public void dealCards() {
        for (int i = 0; !getMainStack().isEmpty(); i++) {
            Card card = getMainStack().getTopCard();
            stack(i % COLUMNS).addCard(card, true);
            card.flipUp();
        }
    }

    /** The main stack is only where a new deal waits: this deals what still lies there. */
    @Override
    public void dealFromMainStack() {
        dealCards();
    }

    private boolean isCell(CardStack stack) {
        return stack.getId() >= COLUMNS && stack.getId() < COLUMNS + CELLS;
    }

    /** (free cells + 1) doubled for each empty column other than the target. */
    private int maxRun(CardStack target) {
        int free = 1;
        int empty = 0;
        for (int i = 0; i < COLUMNS + CELLS; i++) {
            if (stack(i).isEmpty() && stack(i) != target) {
                if (isCell(stack(i))) {
                    free++;
                } else {
                    empty++;
                }
            }
        }
        return free << empty;
    }

    private int runLength(Card card) {
        return card.getStack().getSize() - card.getStack().indexOf(card);
    }

    @Override
    public boolean isMovable(Card card) {
        return super.isMovable(card) && runLength(card) <= maxRun(null);
    }

    /** A free cell takes one card when empty; a run fits a column only when it is short enough. */
    @Override
    public boolean canMoveTo(Card card, CardStack stack) {
        if (isCell(stack)) {
            return stack.isEmpty() && isMovable(card) && runLength(card) == 1;
        }
        return super.canMoveTo(card, stack) && (stack.getId() >= COLUMNS || runLength(card) <= maxRun(stack));
    }

    /** As for every game, then a free cell for a card from a column. */
    @Override
    public Selection findMoveForCard(Card card) {
        Selection move = super.findMoveForCard(card);
        for (int i = COLUMNS; move == null && card.getStack().getId() < COLUMNS && i < COLUMNS + CELLS; i++) {
            if (canMoveTo(card, stack(i))) {
                move = new Selection(card, stack(i));
            }
        }
        return move;
    }

    /** Finishes by itself once every column descends from bottom to top. */
    @Override
    public boolean canAutoComplete() {
        if (isWon()) {
            return false;
        }
        for (CardStack column : getColumns()) {
            for (int i = 1; i < column.getSize(); i++) {
                if (column.getCard(i).getValue() >= column.getCard(i - 1).getValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** All cards lie face up: there is nothing hidden to mix. */
    @Override
    public String getMixBlocker() {
        return activity.getString(R.string.dialog_mix_cards_not_available);
    }

    /** A column is all face up, so its whole run rarely moves: runs are taken from the card touched. */
    @Override
    public boolean allowsStackMoves() {
        return false;
    }
}
