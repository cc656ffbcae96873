package com.evvitra.spider.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvitra.spider.Game;
import com.evvitra.spider.game.Renderer;
import com.evvitra.spider.ui.GameManagerActivity;

/**
 * Undoes the newest history entry one level at a time, each level after the previous moves ended,
 * until the entry is empty.
 */
public class UndoHandler extends Handler {
    public UndoHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (Game.animator.isRunning()) {
            sendEmptyMessageDelayed(0, Renderer.DURATION / 4);
        } else if (Game.history.undo()) {
            Game.history.undoStep();
            sendEmptyMessageDelayed(0, Renderer.DURATION);
        } else {
            GameManagerActivity.instance.updateUndoButton();
        }
    }
}
