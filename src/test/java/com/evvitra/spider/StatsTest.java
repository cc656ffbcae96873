/*
 * Robolectric tests that play the game as a user would through TestSupport, then compare board
 * snapshots, scores, the clock and the saved preferences. A test starts a game, acts on it (deals
 * from the stock, undoes, wins, leaves, presses menu buttons) and checks what the screen and the
 * static Game state show afterwards. The field a always holds the activity from the latest start,
 * so a test must call startGame again after leave() before it touches the screen.
 */
package com.evvitra.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.ui.GameManagerActivity;
import com.evvitra.spider.ui.dialog.GameRulesDialog;
import com.evvitra.spider.ui.dialog.HighScoreDialog;
import com.evvitra.spider.ui.dialog.SelectGameDialog;
import com.evvitra.spider.ui.dialog.WonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import gameoffline.spidersolitaire.cardgames.R;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * Replaced on every start, because leave() destroys the previous instance.
     */
    private GameManagerActivity a;

    /**
     * Taps the top card of the main stack; these tests treat that as one stock deal, which changes
     * the board and adds an undo entry.
     */
    private void dealStock() {
        TestSupport.tap(Game.currentGame.getMainStack().getTopCard().view);
    }

    /** Pauses, stops and destroys the game screen. */
    private void leave() {
        // Runs pause, stop and destroy in lifecycle order, so the next start sees what the game
        // saved on leaving.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
    }

    /** Moves every card to its foundation (suit by suit, ace first) as recorded moves. */
    private void fillFoundations() {
        // Foundations follow the last tableau, and id / 13 picks one, e.g. card id 27 gives 27 /
        // 13 = 2, the third foundation.
        int first = Game.currentGame.getLastTableauId() + 1;
        for (Card card : Game.cards) {
            Game.moveToStack(new ArrayList<>(Collections.singletonList(card)), Game.stacks[first + card.getId() / 13]);
            // Flipped after the move so every foundation card ends face up.
            card.flipUp();
        }
    }

    /**
     * Returns the first attached fragment of the type, or null while none is shown, so callers can
     * poll for a dialog.
     */
    private <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Wins through one player move, then waits for the win animation to end. */
    private WonDialog win() {
        // begin() and end() wrap all the moves so they count as one player move.
        Game.moveState.begin();
        fillFoundations();
        Game.moveState.end();
        // Idles at most ten times, 5 s each, until the won dialog appears; the result is null if
        // it never does.
        for (int i = 0; i < 10 && dialog(WonDialog.class) == null; i++) TestSupport.idle();
        return dialog(WonDialog.class);
    }

    private String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(View v) {
        // Unlike TestSupport.press, it does not wait out the 1 s menu throttle.
        TestSupport.touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        TestSupport.touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
        TestSupport.idle();
    }

    @Test
    public void leavingAndStartingAgainRestoresBoardScoreTimeAndHistory() {
        a = TestSupport.startGame();
        String dealt = TestSupport.board();
        dealStock();
        String played = TestSupport.board();
        long score = Game.scores.getCurrentScore();
        leave();
        // Read after leaving, this value must already be positive from the idling during the first
        // start.
        long time = Game.timer.getTime();
        assertTrue(time > 0);
        a = TestSupport.startGame();
        assertEquals(played, TestSupport.board());
        assertEquals(score, Game.scores.getCurrentScore());
        // The clock carries on from the saved time instead of starting at zero.
        assertTrue(Game.timer.getTime() > time);
        TestSupport.press(a.findViewById(R.id.btn_undo));
        // Undo still returns to the dealt board, so the history also survives the restart.
        assertEquals(dealt, TestSupport.board());
    }

    @Test
    public void brokenSavedGameFallsBackToNewDealWithToast() {
        a = TestSupport.startGame();
        dealStock();
        leave();
        // A card order holding only id 999 cannot be loaded, so the test expects a toast and a
        // fresh deal with nothing to undo.
        Game.prefs.setCardOrder(new ArrayList<>(Collections.singletonList(999)));
        a = TestSupport.startGame();
        assertEquals(a.getString(R.string.game_load_error), ShadowToast.getTextOfLatestToast());
        assertFalse(Game.history.canUndo());
    }

    @Test
    public void changedSpiderSuitDealsAnewOnce() {
        a = TestSupport.startGame();
        dealStock();
        leave();
        Game.prefs.setSuitChanged(true);
        // A changed suit counts as a new game until the next start uses the flag up.
        assertTrue(Game.prefs.isNewGame());
        a = TestSupport.startGame();
        assertFalse(Game.history.canUndo());
        assertFalse(Game.prefs.isNewGame());
    }

    @Test
    public void undoTakesBackTheDealAndItsScoreAndDimsWhenEmpty() {
        a = TestSupport.startGame();
        View undo = a.findViewById(R.id.btn_undo);
        String dealt = TestSupport.board();
        long score = Game.scores.getCurrentScore();
        dealStock();
        assertNotEquals(dealt, TestSupport.board());
        // Undo shows alpha 1 while there is history and 0.5 once it is empty.
        assertEquals(1f, undo.getAlpha(), 0.01);
        TestSupport.press(undo);
        assertEquals(dealt, TestSupport.board());
        assertEquals(score, Game.scores.getCurrentScore());
        assertEquals(.5f, undo.getAlpha(), 0.01);
    }

    @Test
    public void wonDialogShowsTotalTimeBestAndBonusThenDealsAnew() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        View view = win().getView();
        long seconds = Game.timer.getTime();
        // Games shorter than 30 s are scored as 30 s, e.g. 20 s gives 700000 / 30 = 23333 and 100
        // s gives 7000.
        long bonus = 700000 / Math.max(seconds, 30);
        assertEquals(String.valueOf(bonus), text(view, R.id.text_bonus));
        assertEquals(String.valueOf(Game.scores.getScore() + bonus), text(view, R.id.text_score));
        assertEquals(String.valueOf(Game.scores.getValue(0, 0)), text(view, R.id.text_highest_score));
        // Minutes and seconds, e.g. 125 s shows as "02:05".
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), text(view, R.id.text_time));
        String won = TestSupport.board();
        TestSupport.press(a.findViewById(R.id.btn_undo));
        // Undo after a win leaves the board unchanged.
        assertEquals(won, TestSupport.board());

        view.findViewById(R.id.btn_new_game).performClick();
        TestSupport.idle();
        assertNotEquals(won, TestSupport.board());
        assertFalse(Game.session.isFinished());
        // The new deal starts with a score of 0 and an unfinished session.
        assertEquals(0, Game.scores.getCurrentScore());
    }

    @Test
    public void wonDialogOpensPickerAndHighScoresListTheWinInDollarsUntilReset() {
        a = TestSupport.startGame(Game.GameInfo.VEGAS);
        View won = win().getView();
        // 300 dp converted to pixels with the screen density, allowing 1 px of rounding.
        assertEquals(300 * a.getResources().getDisplayMetrics().density, won.getWidth(), 1);
        won.findViewById(R.id.btn_select_game).performClick();
        TestSupport.idle();
        dialog(SelectGameDialog.class).dismiss();
        TestSupport.press(a.findViewById(R.id.btn_high_scores));
        View view = dialog(HighScoreDialog.class).getView();
        RecyclerView list = view.findViewById(R.id.rv_high_score);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // Vegas totals are shown as dollars with a " $" suffix.
        assertEquals(Game.scores.getTotalScore() + " $", text(row, R.id.text_score));
        long t = Game.scores.getValue(0, 1);
        // Hours, minutes and seconds, e.g. 3725 s shows as "01:02:05".
        assertEquals(String.format("%02d:%02d:%02d", t / 3600, t % 3600 / 60, t % 60), text(row, R.id.text_time));

        View reset = view.findViewById(R.id.btn_reset);
        click(reset);
        // Reset only clears after the OK button in the confirmation fragment tagged RESET_DIALOG.
        click(a.getSupportFragmentManager().findFragmentByTag("RESET_DIALOG").getView().findViewById(R.id.btn_ok));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, reset.getVisibility());
        assertEquals(0, Game.scores.getValue(0, 0));
    }

    @Test
    public void topTenKeepsTheTenBestWonTotalsInOrder() {
        a = TestSupport.startGame(Game.GameInfo.VEGAS);
        Game.scores.add(100);
        Game.scores.updateStats();
        // The foundations are not full yet, so this score is not recorded as a win.
        assertEquals(0, Game.scores.getValue(0, 0));
        fillFoundations();
        // Twelve won totals arrive in mixed order; only the ten best, 120 down to 30, remain in
        // descending order, and 20 and 10 are dropped.
        for (int s : new int[]{30, 120, 10, 90, 60, 110, 20, 80, 40, 100, 70, 50}) {
            Game.scores.reset();
            Game.scores.add(s);
            Game.scores.updateStats();
        }
        for (int i = 0; i < 10; i++) {
            assertEquals(120 - 10 * i, Game.scores.getValue(i, 0));
            assertTrue(Game.scores.getValue(i, 2) > 0);
        }
        Game.scores.clear();
        assertEquals(0, Game.scores.getValue(0, 0));
    }

    @Test
    public void clockCountsOnlyWhilePlayingWithoutRulesOrScoresDialog() {
        a = TestSupport.startGame();
        long start = Game.timer.getTime();
        TestSupport.idle();
        // Each idle moves the clock forward 5 s.
        assertEquals(start + 5, Game.timer.getTime());
        assertEquals(String.format("00:%02d", start + 5), a.timeText.getText().toString());

        TestSupport.press(a.findViewById(R.id.btn_game_rule));
        long shown = Game.timer.getTime();
        TestSupport.idle();
        assertEquals(shown, Game.timer.getTime());
        // Opening the rules stops the clock and saves its time to the preferences.
        assertEquals(shown, Game.prefs.getTime());
        dialog(GameRulesDialog.class).getView().findViewById(R.id.btn_cancel).performClick();
        TestSupport.idle();
        assertEquals(shown + 5, Game.timer.getTime());

        TestSupport.press(a.findViewById(R.id.btn_high_scores));
        shown = Game.timer.getTime();
        TestSupport.idle();
        assertEquals(shown, Game.timer.getTime());
        dialog(HighScoreDialog.class).getView().findViewById(R.id.btn_cancel).performClick();

        // Pausing the activity also stops the clock.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        shown = Game.timer.getTime();
        TestSupport.idle();
        assertEquals(shown, Game.timer.getTime());

        Game.timer.setTime(3725);
        // From one hour up the display adds hours: 3725 s is 1 h 2 min 5 s.
        assertEquals("01:02:05", a.timeText.getText().toString());
    }

    @Test
    public void backAsksThenCancelKeepsAndExitCommitsSavesAndCloses() {
        a = TestSupport.startGame();
        // With resigning enabled, Back asks a question before it leaves the game.
        Game.prefs.setResignEnabled(true);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        String board = TestSupport.board();
        // Cancel closes only the question and keeps both the activity and the board.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(a.isFinishing());
        assertEquals(board, TestSupport.board());

        dealStock();
        int resigned = Game.prefs.getGamesResigned();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exit finishes the activity, saves the clock, counts one more resigned game and marks the
        // next start as a resumed new game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(a.isFinishing());
        assertEquals(Game.timer.getTime(), Game.prefs.getTime());
        assertEquals(resigned + 1, Game.prefs.getGamesResigned());
        assertTrue(Game.prefs.isResuming());
        assertTrue(Game.prefs.isNewGame());
    }
}
