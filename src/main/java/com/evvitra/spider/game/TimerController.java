package com.evvitra.spider.game;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evvitra.spider.Game;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.Locale;

/**
 * Seconds played, shown in the activity's timeText (mm:ss, hh:mm:ss past an hour). The clock
 * counts while neither paused (activity or dialog) nor stopped (game committed); reset starts a
 * new deal at 0 and lifts the stop. It starts paused.
 */
public class TimerController {
    private final GameManagerActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private long elapsed, startedAt;
    private boolean paused = true, stopped;

    public TimerController(GameManagerActivity activity) {
        this.activity = activity;
    }

    /** Pauses and stores the time of the current game. */
    public void pause() {
        update(true, stopped, millis());
        Game.prefs.setTime(getTime());
    }

    public void resume() {
        update(false, stopped, millis());
    }

    public void stop() {
        update(paused, true, millis());
    }

    public void reset() {
        update(paused, false, 0);
    }

    public void setTime(long seconds) {
        update(paused, stopped, seconds * 1000);
    }

    public long getTime() {
        return millis() / 1000;
    }

    private boolean isCounting() {
        return !paused && !stopped;
    }

    private long millis() {
        return elapsed + (isCounting() ? SystemClock.elapsedRealtime() - startedAt : 0);
    }

    private void update(boolean pause, boolean stop, long millis) {
        paused = pause;
        stopped = stop;
        elapsed = millis;
        startedAt = SystemClock.elapsedRealtime();
        tick();
    }

    /** Shows the time and, while counting, comes back at the next whole second. */
    private void tick() {
        long t = getTime();
        activity.timeText.setText(t >= 3600
                ? String.format(Locale.getDefault(), "%02d:%02d:%02d", t / 3600, t % 3600 / 60, t % 60)
                : String.format(Locale.getDefault(), "%02d:%02d", t / 60, t % 60));
        handler.removeCallbacks(tick);
        if (isCounting()) {
            handler.postDelayed(tick, 1000 - millis() % 1000);
        }
    }
}
