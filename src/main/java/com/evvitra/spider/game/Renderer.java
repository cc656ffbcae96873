package com.evvitra.spider.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.PointF;
import android.view.View;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Card moves: each card view slides to its target in DURATION ms. Running while any move has not
 * ended.
 */
public class Renderer {
    public static final long DURATION = 200;

    /** The move of each card still running. */
    private final HashMap<Card, Animator> moves = new HashMap<>();

    public Renderer(GameManagerActivity activity) {
        // The moves need nothing of the screen but the card views.
    }

    /**
     * Slides the card's view to (x, y), replacing a move it is still making; none if it lies within
     * half a pixel of there.
     */
    public void moveCard(final Card card, float x, float y) {
        cancel(card);
        if (Math.abs(card.view.getX() - x) < 0.5f && Math.abs(card.view.getY() - y) < 0.5f) {
            return;
        }
        final ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(card.view,
                PropertyValuesHolder.ofFloat(View.X, x), PropertyValuesHolder.ofFloat(View.Y, y));
        move.setDuration(DURATION);
        move.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (moves.get(card) == move) {
                    moves.remove(card);
                }
            }
        });
        moves.put(card, move);
        move.start();
    }

    /** Hint: the card travels over the stack, index places above the stack's top. */
    public void moveCard(Card card, int index, CardStack stack) {
        PointF p = stack.getPosition(stack.getSize() + index);
        card.raise();
        moveCard(card, p.x, p.y);
    }

    /** Ends the card's move where it is (the card is being put somewhere at once). */
    public void cancel(Card card) {
        Animator move = moves.remove(card);
        if (move != null) {
            move.cancel();
        }
    }

    /** Before a hint: the moves still running end, so the hint starts from still cards. */
    public void prepare() {
        stop();
    }

    public boolean isRunning() {
        return !moves.isEmpty();
    }

    /** Before a deal or a load: no move of the old board is left. */
    public void reset() {
        stop();
    }

    /** Ends every move; each card lands on its target. */
    public void stop() {
        for (Animator move : new ArrayList<>(moves.values())) {
            move.end();
        }
    }
}
