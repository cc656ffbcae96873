package com.evvitra.spider.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvitra.spider.ui.GameManagerActivity;

/**
 * Sent once the board is laid out: the screen is in game from then on and shows its counters.
 */
public class DelayHandler extends Handler {
    private final GameManagerActivity activity;

    public DelayHandler(GameManagerActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.inGame = true;
        activity.refreshCounters();
    }
}
