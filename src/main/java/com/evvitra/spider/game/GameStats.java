/*
 * Every accessor reads or writes the prefs field, so load must run before any of them; until then
 * prefs is null and each call throws. The prefix is fixed by load from the game type stored at
 * that moment, so a later setGameType leaves the per-game keys on the old type until load runs
 * again. Each setter opens its own editor and calls apply, which updates the in-memory values at
 * once and writes to disk in the background. Lists go through ints and put(String, List), and card
 * faces are stored as 1 or 0.
 */
package com.evvitra.spider.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evvitra.spider.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings, counters and saved games in the default SharedPreferences (beside LocaleHelper's
 * language). Saved games and their statistics are kept per game type under the key prefix
 * "g<type>_"; settings and the hint/mix counters are shared by all games. Lists are stored as
 * comma-joined strings.
 */
public class GameStats {
    /**
     * Stored under menu_portrait and menu_landscape; the portrait menu defaults to top and the
     * landscape menu to left.
     */
    public static final String MENU_POSITION_TOP = "top";
    public static final String MENU_POSITION_BOTTOM = "bottom";
    public static final String MENU_POSITION_LEFT = "left";
    public static final String MENU_POSITION_RIGHT = "right";

    /**
     * Null until load binds the default store of the given context.
     */
    private SharedPreferences prefs;
    /**
     * The game type read at load; isNewGame compares it with SPIDER to decide whether the global
     * suit_changed mark counts.
     */
    private int type;
    /**
     * Empty before load, so per-game keys would then have no prefix; with type 2 it is "g2_", and
     * "played" becomes "g2_played".
     */
    private String prefix = "";

    /**
     * Binds the store of this context and takes the key prefix of the stored game type.
     */
    public void load(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // getGameType reads prefs, so prefs must be assigned on the line before.
        type = getGameType();
        prefix = "g" + type + "_";
    }

    private boolean flag(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void put(String key, boolean value) {
        // A separate edit per value: several setters in a row each apply on their own, not as one
        // atomic write.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Example: the stored text "3,15,7" gives [3, 15, 7]; a missing key gives an empty list.
     */
    private ArrayList<Integer> ints(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        // A value stored under the key as another type makes getString throw ClassCastException,
        // which is what getHistoryFinished's comment describes.
        String text = prefs.getString(key, "");
        // Needed because "".split(",") yields one empty string, and parseInt of it would throw
        // NumberFormatException.
        if (!text.isEmpty()) {
            for (String value : text.split(",")) {
                list.add(Integer.parseInt(value));
            }
        }
        return list;
    }

    private void put(String key, List<?> list) {
        // Joins the elements' toString values: [3, 15, 7] becomes "3,15,7", and an empty list
        // becomes "", which ints reads back as an empty list.
        put(key, TextUtils.join(",", list));
    }

    // Global settings and counters

    public int getGameType() { return prefs.getInt("game_type", Game.GameInfo.SPIDER); }

    /**
     * Does not move the prefix: the per-game keys follow the new type only after the next load.
     */
    public void setGameType(int value) { put("game_type", value); }

    public String getSpiderSuit() { return prefs.getString("spider_suit", "1"); }

    public void setSpiderSuit(String value) { put("spider_suit", value); }

    public void setSuitChanged(boolean value) { put("suit_changed", value); }

    /**
     * Hint and mix counters are global keys, so every game type draws on the same 5 hints and 3
     * mixes by default.
     */
    public int getHintCount() { return prefs.getInt("hint_count", 5); }

    public void setHintCount(int value) { put("hint_count", value); }

    public int getMixCount() { return prefs.getInt("mix_count", 3); }

    public void setMixCount(int value) { put("mix_count", value); }

    public boolean isFirstMix() { return flag("first_mix", true); }

    public void setFirstMix(boolean value) { put("first_mix", value); }

    public boolean shouldShowNewGameHint() { return flag("new_game_hint", true); }

    public void setShowNewGameHint(boolean value) { put("new_game_hint", value); }

    public int getBackgroundIndex() { return prefs.getInt("background", 0); }

    public void setBackgroundIndex(int value) { put("background", value); }

    public int getCardBackIndex() { return prefs.getInt("card_back", 0); }

    public void setCardBackIndex(int value) { put("card_back", value); }

    public boolean isTapToPlaceEnabled() { return flag("tap_to_place", true); }

    public void setTapToPlaceEnabled(boolean value) { put("tap_to_place", value); }

    public boolean isDoubleTapEnabled() { return flag("double_tap", true); }

    public void setDoubleTapEnabled(boolean value) { put("double_tap", value); }

    public boolean isSmartMoveEnabled() { return flag("smart_move", true); }

    public void setSmartMoveEnabled(boolean value) { put("smart_move", value); }

    public boolean isMoveWholeStackEnabled() { return flag("move_whole_stack", false); }

    public void setMoveWholeStackEnabled(boolean value) { put("move_whole_stack", value); }

    public boolean isTapToMoveEnabled() { return flag("tap_to_move", false); }

    public void setTapToMoveEnabled(boolean value) { put("tap_to_move", value); }

    public boolean isNewGameOnReselect() { return flag("new_game_on_reselect", true); }

    public void setNewGameOnReselect(boolean value) { put("new_game_on_reselect", value); }

    public boolean isRandomShuffle() { return flag("random_shuffle", true); }

    public void setRandomShuffle(boolean value) { put("random_shuffle", value); }

    public boolean isResignEnabled() { return flag("resign", false); }

    public void setResignEnabled(boolean value) { put("resign", value); }

    public boolean isAutoNewGame() { return flag("auto_new_game", true); }

    public void setAutoNewGame(boolean value) { put("auto_new_game", value); }

    public boolean isSaveDisabled() { return flag("save_disabled", false); }

    public int getMaxHistory() { return prefs.getInt("max_history", 20); }

    public void setMaxHistory(int value) { put("max_history", value); }

    public String getPortraitMenuPosition() { return prefs.getString("menu_portrait", MENU_POSITION_TOP); }

    public void setPortraitMenuPosition(String value) { put("menu_portrait", value); }

    public String getLandscapeMenuPosition() { return prefs.getString("menu_landscape", MENU_POSITION_LEFT); }

    public void setLandscapeMenuPosition(String value) { put("menu_landscape", value); }

    // Per game (key prefix of the loaded game type)

    public int getGamesPlayed() { return prefs.getInt(prefix + "played", 0); }

    public void setGamesPlayed(int value) { put(prefix + "played", value); }

    public int getGamesResigned() { return prefs.getInt(prefix + "resigned", 0); }

    public void setGamesResigned(int value) { put(prefix + "resigned", value); }

    /**
     * A new deal is due when no game is in progress, a commit is pending, or (Spider) the suit
     * count changed since the last deal.
     */
    public boolean isNewGame() {
        // Traced: no in_progress key gives true; in_progress with resuming set gives true;
        // otherwise only a Spider game with suit_changed set gives true, since that global mark is
        // ignored for other types.
        return !flag(prefix + "in_progress", false) || isResuming()
                || (type == Game.GameInfo.SPIDER && flag("suit_changed", false));
    }

    /** A started deal also clears the suit-changed mark. */
    public void setGameInProgress(boolean value) {
        put(prefix + "in_progress", value);
        // Only a true value clears the mark; setting false leaves suit_changed as it was.
        if (value) setSuitChanged(false);
    }

    public boolean isDealAnimationPending() { return flag(prefix + "deal_animation", false); }

    public void setDealAnimationPending(boolean value) { put(prefix + "deal_animation", value); }

    public boolean isNewGameRequested() { return flag(prefix + "new_game", false); }

    public void setNewGameRequested(boolean value) { put(prefix + "new_game", value); }

    public boolean isResuming() { return flag(prefix + "resuming", false); }

    public void setResuming(boolean value) { put(prefix + "resuming", value); }

    public boolean isFinished() { return flag(prefix + "finished", false); }

    public void setFinished(boolean value) { put(prefix + "finished", value); }

    public boolean hasMoved() { return flag(prefix + "moved", false); }

    public void setHasMoved(boolean value) { put(prefix + "moved", value); }

    public boolean isDealPending() { return flag(prefix + "deal_pending", false); }

    public void setDealPending(boolean value) { put(prefix + "deal_pending", value); }

    public long getTime() { return prefs.getLong(prefix + "time", 0); }

    /**
     * Stored with putLong to match getLong; reading it with getInt would throw.
     */
    public void setTime(long seconds) { prefs.edit().putLong(prefix + "time", seconds).apply(); }

    public ArrayList<Integer> getCardOrder() { return ints(prefix + "card_order"); }

    public void setCardOrder(ArrayList<Integer> ids) { put(prefix + "card_order", ids); }

    public int getHistorySize() { return prefs.getInt(prefix + "history_size", 0); }

    public void setHistorySize(int value) { put(prefix + "history_size", value); }

    /**
     * The caller's key string is appended directly, so prefix "g0_" with key "3" reads
     * "g0_history_cards3".
     */
    public ArrayList<Integer> getHistoryCards(String key) { return ints(prefix + "history_cards" + key); }

    public void setHistoryCards(ArrayList<Integer> ids, String key) { put(prefix + "history_cards" + key, ids); }

    public ArrayList<Integer> getHistoryStacks(String key) { return ints(prefix + "history_stacks" + key); }

    public void setHistoryStacks(ArrayList<Integer> ids, String key) { put(prefix + "history_stacks" + key, ids); }

    public ArrayList<Integer> getHistoryLevels(String key) { return ints(prefix + "history_levels" + key); }

    public void setHistoryLevels(ArrayList<Integer> levels, String key) { put(prefix + "history_levels" + key, levels); }

    /** Throws when the stored value is no list (an older save kept one card id there). */
    public ArrayList<Integer> getHistoryFinished(String key) { return ints(prefix + "history_finished" + key); }

    public void setHistoryFinished(ArrayList<Integer> ids, String key) { put(prefix + "history_finished" + key, ids); }

    /** The single finished card id of an older save under the same key, -1 when none. */
    public int getHistoryFinishedCard(String key) { return prefs.getInt(prefix + "history_finished" + key, -1); }

    public ArrayList<Integer> getStackCards(int id) { return ints(prefix + "stack" + id); }

    public void setStackCards(int id, ArrayList<Integer> ids) { put(prefix + "stack" + id, ids); }

    public ArrayList<Boolean> getCardFaces() {
        ArrayList<Boolean> faces = new ArrayList<>();
        // Any stored number other than 1 reads as face down.
        for (int value : ints(prefix + "card_faces")) {
            faces.add(value == 1);
        }
        return faces;
    }

    public void setCardFaces(ArrayList<Boolean> faces) {
        ArrayList<Integer> values = new ArrayList<>();
        for (boolean up : faces) {
            // Example: [true, false, true] is stored as "1,0,1".
            values.add(up ? 1 : 0);
        }
        put(prefix + "card_faces", values);
    }

    /** The rules' own saved counters (recycles, scored units). */
    public int getInt(String name, int def) { return prefs.getInt(prefix + name, def); }

    public void setInt(String name, int value) { put(prefix + name, value); }

    /** Running score and top-ten values of ScoreStore, 0 when unset. */
    public long getScoreValue(String name) { return prefs.getLong(prefix + "score_" + name, 0); }

    public void setScoreValue(String name, long value) { prefs.edit().putLong(prefix + "score_" + name, value).apply(); }
}
