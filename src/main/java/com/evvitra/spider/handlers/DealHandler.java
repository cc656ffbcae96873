package com.evvitra.spider.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvitra.spider.Game;
import com.evvitra.spider.game.Renderer;

/**
 * The initial deal of a new game, once the cards have gathered on the main stack.
 */
public class DealHandler extends Handler {
    public DealHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (Game.animator.isRunning()) {
            sendEmptyMessageDelayed(0, Renderer.DURATION / 4);
            return;
        }
        Game.currentGame.dealCards();
        Game.prefs.setDealPending(false);
        // refreshes the undo button (nothing to undo after a deal)
        Game.session.checkGameEnd();
        Game.winAnimation.updateAutoComplete();
    }
}
