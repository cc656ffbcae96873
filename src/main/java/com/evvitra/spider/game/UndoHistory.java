/*
 * Keeps a bounded list of undo snapshots. Each snapshot holds three parallel lists: cards, the
 * stacks they return to, and a level. pushSnapshot starts a snapshot, and recordMove or
 * recordSnapshotStep add a step to the newest one, raising the earlier entries one level. Undo
 * runs in order: startUndo deducts the move score and replays; each undoStep returns one level of
 * cards through moveBack; undo removes the snapshot once it is empty. saveHistory and loadHistory
 * store the snapshots in prefs under keys "0" to "n-1".
 */
package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;

public class UndoHistory {
    private ArrayList<Snapshot> snapshots;
    /**
     * Static, so it is shared by all instances. trimToMax reloads it from prefs.
     */
    public static int maxHistory;
    private boolean undoing = false;

    public UndoHistory() {
        snapshots = new ArrayList<>();

        // The list is still empty here, so this only loads maxHistory.
        trimToMax();
    }

    public void pushSnapshot(ArrayList<Card> savedCards) {
        // When the list is full, the oldest snapshot is dropped before the new one is added.
        if(snapshots.size() >= maxHistory) snapshots.remove(0);

        snapshots.add(new Snapshot(savedCards));
    }

    public void pushSnapshotWithColumns(ArrayList<Card> savedCards, ArrayList<CardStack> cols) {
        if(snapshots.size() >= maxHistory) snapshots.remove(0);

        snapshots.add(new Snapshot(savedCards, cols));
    }

    public void addFinishedCard(Card card) {
        // Attaches the card to the newest snapshot; with no history it is ignored.
        if(snapshots.size() > 0)
            snapshots.get(snapshots.size() - 1).addFinished(card);
    }

    public void recordMove(Card card, CardStack targetStack) {
        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<CardStack> cols = new ArrayList<>();

        cards.add(card);
        cols.add(targetStack);

        recordSnapshotStep(cards, cols);
    }

    public void recordSnapshotStep(ArrayList<Card> cards, ArrayList<CardStack> targets) {
        // With no snapshot yet, the step starts a new one instead of being lost.
        if(snapshots.size() == 0) {
            snapshots.add(new Snapshot(cards, targets));
        } else {
            snapshots.get(snapshots.size() - 1).addStep(cards, targets);
        }
    }

    public void popSnapshot() {
        if(snapshots.size() > 0) snapshots.remove(snapshots.size() - 1);
    }

    public boolean undo() {
        if(snapshots.isEmpty()) return false;

        Snapshot last = snapshots.get(snapshots.size() - 1);

        // True means the newest snapshot still has cards to return. Once moveBack has emptied it,
        // the snapshot is removed, the undo ends and false is returned.
        if(last.hasCards()) return true;

        snapshots.remove(snapshots.size() - 1);
        undoing = false;
        Game.moveState.end();

        // The win animation is stopped only if the undo made the game no longer won.
        if(Game.winAnimation.isStarted() && !Game.currentGame.isWon()) Game.winAnimation.stop();

        Game.currentGame.refresh();
        return false;
    }

    public boolean canUndo(){
        return snapshots.size() > 0;
    }

    public boolean isUndoing() {
        return undoing;
    }

    public void loadHistory() {
        clearHistory();

        int num = Game.prefs.getHistorySize();

        for(int i = 0; i < num; i++) {
            snapshots.add(new Snapshot(Integer.toString(i)));
        }
    }

    public void clearHistory() {
        snapshots.clear();
    }

    public void saveHistory() {
        // The count is stored first so loadHistory knows how many keys to read.
        Game.prefs.setHistorySize(snapshots.size());

        for(int i = 0; i < snapshots.size(); i++) {
            snapshots.get(i).saveTo(Integer.toString(i));
        }
    }

    public void trimToMax() {
        maxHistory = Game.prefs.getMaxHistory();

        while(snapshots.size() > maxHistory) {
            snapshots.remove(0);
        }
    }

    public void startUndo(GameManagerActivity activity) {
        if(snapshots.isEmpty()) return;

        undoing = true;
        Game.sounds.play(SoundManager.GameEvent.CARD_RETURN);

        // Substract the score gained for the recent move
        Game.scores.add(- Game.currentGame.getMoveScore());

        // Only the newest snapshot is replayed.
        snapshots.get(snapshots.size() - 1).replay(activity);
    }

    public void undoStep() {
        if(snapshots.isEmpty()) return;

        snapshots.get(snapshots.size() - 1).moveBack();
    }

    private class Snapshot {
        private ArrayList<Integer> stackLevels = new ArrayList<>();
        private ArrayList<Card> cards = new ArrayList<>();
        private ArrayList<CardStack> columns = new ArrayList<>();
        private ArrayList<Card> finishedCards = new ArrayList<>();
        /**
         * Set by replay and passed to undoDeal in moveBack.
         */
        private GameManagerActivity activity;
        /**
         * Keeps undoDeal to one call per replay.
         */
        private boolean replayed = false;

        Snapshot(String key) {
            ArrayList<Integer> cardIds = Game.prefs.getHistoryCards(key);
            ArrayList<Integer> colIds = Game.prefs.getHistoryStacks(key);
            ArrayList<Integer> levels = Game.prefs.getHistoryLevels(key);

            for(int i = 0; i < cardIds.size(); i++) {
                cards.add(Game.cards[cardIds.get(i)]);

                columns.add(Game.stacks[colIds.get(i)]);

                // Missing level entries default to 0, so a list saved without levels loads as a
                // single step.
                if(levels.size() > i) stackLevels.add(levels.get(i));
                else stackLevels.add(0);
            }
            // If the finished-card list cannot be read, the single stored card id is used, and
            // only when it is above 0.
            try {
                for(int i : Game.prefs.getHistoryFinished(key)) {
                    finishedCards.add(Game.cards[i]);
                }
            } catch (Exception e){
                int old = Game.prefs.getHistoryFinishedCard(key);

                if(old > 0) addFinished(Game.cards[old]);
            }
        }

        Snapshot(ArrayList<Card> savedCards) {
            this.cards.addAll(savedCards);
            for(Card c : savedCards) {
                // Each card's current stack is recorded as the stack it returns to.
                columns.add(c.getStack());
                stackLevels.add(0);
            }

        }

        Snapshot(ArrayList<Card> savedCards, ArrayList<CardStack> cols) {
            this.cards.addAll(savedCards);
            this.columns.addAll(cols);

            for(int i = 0; i < cards.size(); i++) {
                stackLevels.add(0);
            }
        }

        void addFinished(Card card) {
            finishedCards.add(card);
        }

        void addStep(ArrayList<Card> moved, ArrayList<CardStack> targets) {
            ArrayList<Card> lastCards = cards;
            ArrayList<CardStack> lastColumns = columns;
            ArrayList<Integer> lastLevels = stackLevels;

            // New cards get level 0 and the older entries move up one level. A snapshot holding A
            // at 0 gets B at 0 and A at 1.
            cards = new ArrayList<>(moved);
            columns = new ArrayList<>(targets);
            stackLevels = new ArrayList<>();

            for(int i = 0; i < cards.size(); i++) {
                stackLevels.add(0);
            }

            for(int i = 0; i < lastCards.size(); i++) {
                cards.add(lastCards.get(i));
                columns.add(lastColumns.get(i));
                stackLevels.add(lastLevels.get(i) + 1);
            }
        }

        boolean hasCards() {
            return cards.size() != 0;
        }

        void saveTo(String id) {
            ArrayList<Integer> cardIds = new ArrayList<>();
            ArrayList<Integer> finished = new ArrayList<>();
            ArrayList<Integer> colIds = new ArrayList<>();

            for(int i = 0; i < cards.size(); i++) {
                cardIds.add(cards.get(i).getId());

                // Stacks are saved by id, and the loading constructor uses those ids as indexes
                // into Game.stacks.
                colIds.add(columns.get(i).getId());
            }

            Game.prefs.setHistoryCards(cardIds, id);

            Game.prefs.setHistoryStacks(colIds, id);

            Game.prefs.setHistoryLevels(stackLevels, id);

            for(Card card : finishedCards) {
                finished.add(card.getId());
            }

            Game.prefs.setHistoryFinished(finished, id);
        }

        void replay(GameManagerActivity activity) {
            this.activity = activity;
            replayed = false;

            for(Card card:finishedCards) {
                card.flipUp();
            }

            // A delay of 0 queues the first undo step on undoHandler rather than running it now.
            Game.undoHandler.sendEmptyMessageDelayed(0, 0);
        }

        void moveBack() {
            // If the game has dealt and a card in this snapshot now lies on the main stack while
            // its target is a deal target, the deal is undone once before any cards are returned.
            if(Game.currentGame.hasDealt() && !replayed) {
                ArrayList<CardStack> cols = Game.currentGame.getDealTargets();
                for(int i = 0; i < cards.size(); i++){
                    if(cards.get(i).getStack() == Game.currentGame.getMainStack() && cols.contains(columns.get(i))){
                        Game.currentGame.undoDeal(activity);
                        replayed = true;
                        break;
                    }
                }
            }

            ArrayList<Card> movedCards = new ArrayList<>();
            ArrayList<CardStack> movedColumns = new ArrayList<>();

            // Only entries at the level chosen by Game.getUndoLevel are returned in this step.
            int level = Game.getUndoLevel(stackLevels);

            for(int i = 0; i < cards.size(); i++) {
                if(stackLevels.get(i) == level) {
                    movedCards.add(cards.get(i));
                    movedColumns.add(columns.get(i));
                }
            }

            Game.returnCards(movedCards, movedColumns, 1);

            // Removed by index, from the end, so the three lists stay paired.
            for(int i = cards.size() - 1; i >= 0; i--) {
                if(stackLevels.get(i) == level) {
                    cards.remove(i);
                    columns.remove(i);
                    stackLevels.remove(i);
                }
            }
        }
    }
}
