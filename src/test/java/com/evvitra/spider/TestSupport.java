package com.evvitra.spider;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.game.CardDrag;
import com.evvitra.spider.game.MoveState;
import com.evvitra.spider.game.ScoreStore;
import com.evvitra.spider.game.SelectionState;
import com.evvitra.spider.ui.GameManagerActivity;
import com.evvitra.spider.ui.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as a player would and drives it with touches, for the Robolectric tests.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Launches SplashActivity, follows it to GameManagerActivity and idles until the deal ended.
     * Robolectric keeps static fields between tests, so the in-memory game state starts anew.
     */
    public static GameManagerActivity startGame() {
        Game.currentGame = null;
        Game.drag = new CardDrag();
        Game.selection = new SelectionState();
        Game.moveState = new MoveState();
        Game.scores = new ScoreStore();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        GameManagerActivity activity = Robolectric.buildActivity(GameManagerActivity.class, next).setup().visible().get();
        for (int i = 0; i < 4; i++) {
            idle();
        }
        return activity;
    }

    /** Starts the given game type (Spider with one suit). */
    public static GameManagerActivity startGame(int gameType) {
        Game.prefs.load(RuntimeEnvironment.getApplication());
        Game.prefs.setGameType(gameType);
        Game.prefs.setSpiderSuit("1");
        return startGame();
    }

    /** Runs the main looper 5 s ahead: animations and delayed handlers end. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Dispatches one touch at (x, y), local to the view; true when the view took it. */
    public static boolean touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean taken = v.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /** A press that the system cancels, then a full tap; true when the tap's DOWN was taken. */
    public static boolean tapAfterCancel(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_CANCEL, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        boolean taken = touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle();
        return taken;
    }

    /** DOWN and UP at the view's centre, then idle. */
    public static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        idle();
    }

    /** Presses a menu button after its 1 s throttle has passed, then idles. */
    public static void press(View menuButton) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(menuButton);
    }

    /** One line per stack: "id: n cards, top <value><suit> up|down". */
    public static String board() {
        StringBuilder out = new StringBuilder();
        for (CardStack stack : Game.stacks) {
            out.append(stack.getId()).append(": ").append(stack.getSize()).append(" cards");
            Card top = stack.getTopCard();
            if (top != null) {
                out.append(", top ").append(top.getValue()).append("SHCD".charAt(top.getSuit()))
                        .append(top.isFaceUp() ? " up" : " down");
            }
            out.append('\n');
        }
        return out.toString();
    }
}
