package com.evvitra.spider.game;

import com.evvitra.spider.Game;
import com.evvitra.spider.ui.GameManagerActivity;

/**
 * Running score of the deal, the last recorded game (score, bonus, total) and the top ten of the
 * current game: slots 0..9 sorted by total, descending, each with the total, the seconds played
 * and the date in millis (a total of 0 marks an empty slot).
 */
public class ScoreStore {
    private static final int SLOTS = 10;

    private long score, bonus, total, current;

    /** Adds to the running score and shows it. */
    public void add(long points) {
        current += points;
        show();
    }

    private void show() {
        if (GameManagerActivity.instance != null) {
            GameManagerActivity.instance.updateScoreAsync(current);
        }
    }

    public void load() {
        current = Game.prefs.getScoreValue("current");
        show();
    }

    public void save() {
        Game.prefs.setScoreValue("current", current);
    }

    /** Starts the running score of a new deal at 0 and shows it. */
    public void newGame() {
        reset();
        show();
    }

    /** Clears the running score; the screen keeps the last one until the next deal. */
    public void reset() {
        current = 0;
    }

    /**
     * Records the committed game. Bonus (games that have one, won only): 700000 / seconds played,
     * at least 30 seconds counted. A won game enters the top ten by its total.
     */
    public void updateStats() {
        boolean won = Game.currentGame.isWon();
        long seconds = Game.timer.getTime();
        score = current;
        bonus = won && Game.currentGame.hasBonus() ? 700000 / Math.max(seconds, 30) : 0;
        total = score + bonus;
        if (won) {
            enter(total, seconds, System.currentTimeMillis());
        }
    }

    private void enter(long value, long seconds, long date) {
        int slot = 0;
        while (slot < SLOTS && getValue(slot, 0) != 0 && getValue(slot, 0) >= value) {
            slot++;
        }
        if (slot == SLOTS) return;
        for (int i = SLOTS - 1; i > slot; i--) {
            for (int column = 0; column < 3; column++) {
                setValue(i, column, getValue(i - 1, column));
            }
        }
        setValue(slot, 0, value);
        setValue(slot, 1, seconds);
        setValue(slot, 2, date);
    }

    /** Empties the top ten of the current game. */
    public void clear() {
        for (int i = 0; i < SLOTS; i++) {
            for (int column = 0; column < 3; column++) {
                setValue(i, column, 0);
            }
        }
    }

    /** Column 0 total, 1 seconds, 2 date millis of a top-ten slot; 0 when empty. */
    public long getValue(int slot, int column) {
        return Game.prefs.getScoreValue("top" + slot + "_" + column);
    }

    private void setValue(int slot, int column, long value) {
        Game.prefs.setScoreValue("top" + slot + "_" + column, value);
    }

    public long getScore() {
        return score;
    }

    public long getBonus() {
        return bonus;
    }

    public long getTotalScore() {
        return total;
    }

    public long getCurrentScore() {
        return current;
    }
}
