package com.evvitra.spider.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvitra.spider.Game;
import com.evvitra.spider.game.Renderer;
import com.evvitra.spider.ui.GameManagerActivity;

/**
 * After a stock tap: once the dealt cards have landed, the game refreshes its board and the
 * screen its recycle count and undo button.
 */
public class RefreshHandler extends Handler {
    public RefreshHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (Game.animator.isRunning()) {
            sendEmptyMessageDelayed(0, Renderer.DURATION / 4);
            return;
        }
        Game.currentGame.refresh();
        Game.session.updateView();
        GameManagerActivity.instance.updateUndoButton();
    }
}
