package com.evvitra.spider.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.Selection;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;

/**
 * The win animation (every card jumps and spins in turn, then the Won dialog) and the
 * auto-complete that moves the remaining cards to the foundations one at a time.
 */
public class BoardEffects {
    private static final long JUMP_DURATION = 900;
    private static final long SPREAD = 600;

    private final GameManagerActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoCompleteStep = this::autoCompleteStep;
    private final Runnable playWin = this::playWin;
    private AnimatorSet animation;
    private boolean started;
    private boolean running;
    private boolean autoCompleting;

    public BoardEffects(GameManagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Plays the win animation once the last card has landed; when it ends the Won dialog is
     * shown once.
     */
    public void start() {
        started = true;
        running = true;
        Game.sounds.play(SoundManager.GameEvent.WIN);
        handler.post(playWin);
    }

    private void playWin() {
        if (Game.animator.isRunning()) {
            handler.postDelayed(playWin, Renderer.DURATION / 4);
            return;
        }
        float jump = activity.gameLayout.getHeight() / 3f + Card.cardHeight;
        ArrayList<Animator> jumps = new ArrayList<>();
        for (int i = 0; i < Game.cards.length; i++) {
            View view = Game.cards[i].view;
            float y = view.getY();
            ObjectAnimator cardJump = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.Y, y, y - jump, y),
                    PropertyValuesHolder.ofFloat(View.ROTATION, 0f, 360f));
            cardJump.setDuration(JUMP_DURATION);
            cardJump.setStartDelay(SPREAD * i / Game.cards.length);
            jumps.add(cardJump);
        }
        animation = new AnimatorSet();
        animation.playTogether(jumps);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animation = null;
                for (Card card : Game.cards) {
                    card.view.setRotation(0f);
                }
                if (running) {
                    running = false;
                    activity.showWonDialog();
                }
            }
        });
        animation.start();
    }

    /**
     * Ends the win animation at once without the dialog, so that the next win plays it again.
     */
    public void stop() {
        running = false;
        started = false;
        handler.removeCallbacks(playWin);
        if (animation != null) {
            animation.end();
        }
    }

    public void reset() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Starts (or restarts) moving the remaining cards home, one card every Renderer.DURATION ms.
     * The cards go as one move: its end (after the last card) checks the game end, which starts
     * the win and gives the dimmed menu back.
     */
    public void startAutoComplete() {
        handler.removeCallbacks(autoCompleteStep);
        autoCompleting = true;
        updateAutoComplete();
        Game.moveState.begin();
        handler.post(autoCompleteStep);
    }

    /**
     * Shows the auto-complete button only while the game can finish by itself and is not over; a
     * new deal takes its state once the deal handler has dealt it.
     */
    public void updateAutoComplete() {
        boolean available = !autoCompleting && !Game.prefs.isDealPending() && !Game.session.isFinished()
                && !Game.currentGame.isWon() && Game.currentGame.canAutoComplete();
        activity.autoCompleteLayout.setVisibility(available ? View.VISIBLE : View.GONE);
    }

    private void autoCompleteStep() {
        Selection move = Game.currentGame.getAutoCompleteMove();
        if (move == null) {
            autoCompleting = false;
            Game.moveState.end();
            return;
        }
        ArrayList<Card> moved = new ArrayList<>();
        moved.add(move.getCard());
        Game.moveToStack(moved, move.getStack());
        Game.currentGame.afterMove();
        handler.postDelayed(autoCompleteStep, Renderer.DURATION);
    }
}
