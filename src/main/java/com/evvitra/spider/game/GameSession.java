/*
 * Runs a game's life cycle through the shared Game objects: dealing, resigning, ending, saving and
 * restoring. loadGame reads the resuming, finished and hasMoved flags from prefs and chooses
 * between a fresh shuffled deal, a restored card order, or a full restore of saved stacks, scores,
 * history and timer. save writes the same flags and data back. commitScore closes the current
 * game, records stats and sets resuming, which changes how the next startNewGame resets and places
 * cards. The public cards array holds the deal order and is shared by newGame, startNewGame,
 * restoreCardOrder and saveCardOrder; it is never allocated here.
 */
package com.evvitra.spider.game;

import android.util.Log;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

import gameoffline.spidersolitaire.cardgames.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Runs the life cycle of a game: preparing, dealing, saving, loading and starting the next
 * game.
 */
public class GameSession {
    private GameManagerActivity activity;
    private boolean resuming;
    private boolean finished;
    /**
     * Set by the first markFirstMove of a game and cleared by startNewGame. When resigning is
     * enabled, commitScore needs it to be true.
     */
    private boolean hasMoved = false;
    /**
     * The deal order. newGame copies Game.cards into it, so it must hold at least
     * Game.cards.length entries.
     */
    public Card[] cards;

    public GameSession(GameManagerActivity activity) {
        this.activity = activity;
    }

    public boolean isResuming() {
        return resuming;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Marks the deal animation pending, so that the coming loadGame deals a new shuffled game.
     */
    public void prepareDeal() {
        Game.prefs.setDealAnimationPending(true);
    }

    public void markFirstMove() {
        // Games played is counted once per game: later calls do nothing until startNewGame clears
        // hasMoved.
        if (!hasMoved) {
            countDeal();
            hasMoved = true;
        }
    }

    public void countMove() {
        // Adds one to the stored resigned-games count. commitScore is its only caller here.
        Game.prefs.setGamesResigned(Game.prefs.getGamesResigned() + 1);
    }

    public void markFinished() {
        // Has effect only between commitScore setting resuming and startNewGame clearing it.
        if (resuming) finished = true;
    }

    public void updateView() {
        activity.updateRecyclesView();
    }

    public boolean isBusy() {
        // Busy while the win or card animation runs, a selection exists, or an undo is replaying.
        return Game.winAnimation.isRunning() || Game.animator.isRunning() || Game.selection.hasSelection() ||
                Game.history.isUndoing();
    }

    public void commitScore() {
        if (resuming) return;
        if (Game.winAnimation.isRunning()) return;

        // A commit is allowed when resigning is enabled and a move was made, or when the current
        // game reports canResign.
        boolean canCommit =
                (Game.prefs.isResignEnabled() && hasMoved) ||
                        Game.currentGame.canResign();

        if (!canCommit) return;

        countMove();

        Game.scores.updateStats();
        Game.scores.reset();
        Game.history.clearHistory();
        Game.timer.stop();
        Game.winAnimation.stop();
        Game.animator.stop();

        // With resuming set, the next startNewGame skips the score and stock reset done just above
        // and places cards without animation.
        resuming = true;
        Game.currentGame.resetStock();
    }

    public void checkGameEnd() {
        if (!Game.winAnimation.isStarted()) {
            if (Game.currentGame.isWon()) {
                Game.winAnimation.start();
            }
        }
        activity.updateUndoButton();
    }

    public void onCannotMix() {
        activity.showCannotMixDialog();
    }

    public void onNoHint() {
        activity.showNoHintDialog();
    }

    public void save() {

        // When saving is disabled nothing is written, so the next loadGame reads whatever was
        // stored before.
        if (Game.prefs.isSaveDisabled()) return;

        Game.scores.save();
        Game.history.saveHistory();
        Game.prefs.setResuming(resuming);
        Game.prefs.setFinished(finished);
        Game.prefs.setHasMoved(hasMoved);

        for (CardStack stack : Game.stacks) {
            stack.save();
        }

        Card.saveAll();

        // Card ids are stored in deal order; restoreCardOrder later uses them as indexes into
        // Game.cards.
        saveCardOrder();

        Game.currentGame.saveState();
        Game.currentGame.saveStock();
    }

    public void restoreLayout() {

        // When no stacks exist yet, only the recycle and game views are attached.
        if (Game.stacks != null) {
            for (CardStack stack : Game.stacks) {
                stack.attachTo(activity.gameLayout);
            }
        }
        activity.updateRecyclesView();
        Game.currentGame.attachViews(activity.gameLayout);

        // Stack layouts are refreshed only when the game reports its layout as stale.
        if (Game.currentGame.isLayoutStale()) {
            for (CardStack stack : Game.stacks) {
                stack.refreshLayout();
            }
        }
    }

    public void newGame() {
        // Each new game starts from the Game.cards order and shuffles the copy, so Game.cards
        // itself is not reordered.
        System.arraycopy(Game.cards, 0, cards, 0, Game.cards.length);
        shuffle(cards);
        startNewGame();
    }

    public void loadGame() {

        // Flags are read before the resets below. The branches are checked in this order: a
        // pending deal animation, an explicit new-game request, an automatic new game after a
        // finished one, a resumed card order, and finally a full restore.
        boolean animation = Game.prefs.isDealAnimationPending();
        resuming = Game.prefs.isResuming();
        finished = Game.prefs.isFinished();
        hasMoved = Game.prefs.hasMoved();

        Card.initAll();
        Card.resetAll();
        Game.animator.reset();
        Game.winAnimation.reset();
        Game.currentGame.reset();
        Game.currentGame.init(activity);
        Game.sounds.play(SoundManager.GameEvent.DEAL_CARDS);

        try{
            if(animation) {
                newGame();

                // Cleared after dealing, so the next load restores this game instead of dealing
                // again.
                Game.prefs.setDealAnimationPending(false);
            }
            else if(Game.prefs.isNewGameRequested()){
                newGame();
                Game.prefs.setNewGameRequested(false);
            }
            else {
                if (finished && Game.prefs.isAutoNewGame()) {
                    newGame();
                }
                else if(resuming) {
                    restoreCardOrder();

                    for (Card card : Game.cards) {
                        // Cards are placed at the layout's right edge, at y 0.
                        card.setLocation(activity.gameLayout.getWidth(), 0);
                    }
                }
                else {
                    for (Card card : Game.cards) {
                        // Every card first sits face down at the main stack's position before the
                        // saved stack contents are loaded.
                        card.setLocation(Game.currentGame.getMainStack().getX(), Game.currentGame.getMainStack().getY());
                        card.flipDown();
                    }

                    Game.scores.load();
                    Game.history.loadHistory();
                    Game.timer.setTime(Game.prefs.getTime());

                    Card.loadAll();
                    for (CardStack cardStack : Game.stacks) {
                        cardStack.load();
                    }

                    restoreCardOrder();

                    checkGameEnd();

                    // A deal that was pending when the game was saved is restarted through
                    // dealHandler.
                    if(Game.prefs.isDealPending()){
                        Game.dealHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
        catch (Exception e){
            // Any failure while restoring is logged and shown as a toast, then a fresh game is
            // dealt instead.
            Log.e(activity.getString(R.string.loading_data_failed), e.toString());

            activity.showToastOnUiThread(activity.getString(R.string.game_load_error));

            newGame();
        }
    }

    public void startNewGame() {
        // When resuming, commitScore has already reset scores and stock.
        if(!resuming) {
            Game.scores.reset();
            Game.currentGame.resetStock();
        }

        Game.currentGame.setup(activity);
        Game.animator.reset();

        Game.scores.newGame();
        Game.drag.reset();
        Game.history.clearHistory();
        Game.timer.reset();
        Game.winAnimation.stop();

        for (CardStack cardStack : Game.stacks) {
            cardStack.reset();
        }

        for (Card card : cards) {
            // In the resuming case cards jump straight to the main stack; otherwise moveToLocation
            // moves them there. In both cases they are added face down in deal order.
            if (resuming) {
                card.setLocation(Game.currentGame.getMainStack().getX(), Game.currentGame.getMainStack().getY());
            } else {
                card.moveToLocation(Game.currentGame.getMainStack().getX(), Game.currentGame.getMainStack().getY());
            }

            Game.currentGame.getMainStack().addCard(card, false);
            card.flipDown();
        }

        // The flags are cleared only after the loop, because the loop reads resuming.
        hasMoved = false;
        resuming = false;
        finished = false;
        Game.prefs.setGameInProgress(true);
        Game.dealHandler.sendEmptyMessage(0);

    }

    private void restoreCardOrder(){
        ArrayList<Integer> ids = Game.prefs.getCardOrder();
        for(int i = 0; i < cards.length; i++){
            // Every slot needs a saved id; a shorter list makes get throw, which loadGame's catch
            // handles by dealing a new game.
            cards[i] = Game.cards[ids.get(i)];
        }
    }

    private void saveCardOrder(){
        ArrayList<Integer> ids = new ArrayList<>();
        for(Card card: cards){
            ids.add(card.getId());
        }
        Game.prefs.setCardOrder(ids);
    }

    private void countDeal() {
        Game.prefs.setGamesPlayed(Game.prefs.getGamesPlayed() + 1);
    }

    /**
     * Shuffles the cards in place. The last slot is drawn from the whole array first, then each
     * slot i from length-2 down to 1 is swapped with a pick from 0..i. With 104 cards, slot 103
     * draws from all 104 and slot 102 from indexes 0..102.
     */
    private void shuffle(Card[] array) {
        Random random = Game.getRandom();
        int i = random.nextInt(array.length);
        Card swap = array[array.length - 1];
        array[array.length - 1] = array[i];
        array[i] = swap;
        for (i = array.length - 2; i > 0; i--) {
            int pick;
            // Without the random option, a pick that shares a value or suit with the card at i+1
            // is redrawn up to ten times; after the tenth draw the last pick is kept.
            if (Game.prefs.isRandomShuffle()) pick = random.nextInt(i + 1);
            else {
                // Redraw up to ten times while the pick matches its neighbour
                int count = 0;
                do {
                    pick = random.nextInt(i + 1);
                    count++;
                } while ((array[pick].getValue() == array[i + 1].getValue() || array[pick].getSuit() == array[i + 1].getSuit())
                        && count < 10);
            }
            swap = array[i];
            array[i] = array[pick];
            array[pick] = swap;
        }
    }
}
