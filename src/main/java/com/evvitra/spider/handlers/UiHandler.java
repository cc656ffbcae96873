package com.evvitra.spider.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.classes.Selection;
import com.evvitra.spider.game.Renderer;
import com.evvitra.spider.game.SoundManager;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;

/**
 * The hint: highlights the cards of one possible move and sends them to the target stack and back,
 * and takes one from the hint count. With no move, the no-hint dialog is shown.
 */
public class UiHandler extends Handler {
    private static final int SHOW = 0;
    private static final int RETURN = 1;
    /** How long the cards stay at the target before they come back. */
    private static final long HOLD = 400;

    private Card shownCard;

    public UiHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == RETURN) {
            CardStack stack = shownCard.getStack();
            for (int i = stack.indexOf(shownCard); i < stack.getSize(); i++) {
                stack.getCard(i).returnToStack();
            }
            shownCard = null;
            Game.selection.setCount(0);
        } else if (msg.what == SHOW && Game.selection.getCount() == 0) {
            Selection move = findMove();
            if (move == null) {
                Game.session.onNoHint();
                return;
            }
            shownCard = move.getCard();
            GameManagerActivity activity = GameManagerActivity.instance;
            Game.dragEffects.show(activity, shownCard);
            Game.selection.pickUp(shownCard, move.getStack());
            Game.selection.selectOne();
            activity.setHintCount(activity.hintCount - 1);
            Game.sounds.play(SoundManager.GameEvent.HINT);
            sendEmptyMessageDelayed(RETURN, Renderer.DURATION + HOLD);
        }
    }

    /**
     * The first move found for a movable face-up card of the table or the discard stacks.
     */
    private Selection findMove() {
        ArrayList<CardStack> table = new ArrayList<>();
        for (int id = 0; id <= Game.currentGame.getLastTableauId(); id++) {
            table.add(Game.stacks[id]);
        }
        table.addAll(Game.currentGame.getDiscardStacks());
        for (CardStack stack : table) {
            for (int i = 0; i < stack.getSize(); i++) {
                Card card = stack.getCard(i);
                if (!card.isFaceUp() || Game.selection.containsCard(card) || !Game.currentGame.isMovable(card)) {
                    continue;
                }
                Selection move = Game.currentGame.findMoveForCard(card);
                if (move != null) {
                    return move;
                }
            }
        }
        return null;
    }
}
