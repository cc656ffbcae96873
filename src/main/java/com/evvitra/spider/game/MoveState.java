package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;

import java.util.ArrayList;

/**
 * Brackets a move: remembers the face-down cards before it and, after it, records those it turned
 * face up, so that an undo turns them down again.
 */
public class MoveState {
    /** The cards face down when the move began; null outside a move. */
    private ArrayList<Card> faceDown;

    public void begin() {
        faceDown = new ArrayList<>();
        for (Card card : Game.cards) {
            if (!card.isFaceUp()) {
                faceDown.add(card);
            }
        }
    }

    /**
     * After a begun move: counts the played game, runs the game's after-move work and records each
     * card the move turned up. Always checks for the end of the game and the auto-complete button.
     */
    public void end() {
        if (faceDown != null) {
            Game.session.markFirstMove();
            Game.currentGame.afterMove();
            for (Card card : faceDown) {
                if (card.isFaceUp()) {
                    Game.history.recordMove(card, card.getStack());
                }
            }
            faceDown = null;
        }
        Game.session.checkGameEnd();
        Game.winAnimation.updateAutoComplete();
    }
}
