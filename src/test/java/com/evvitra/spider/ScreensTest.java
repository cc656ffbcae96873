/*
 * Checks the screens around play: settings, the rules dialog, the new-game picker, the Spider suit
 * dialog, menu placement and the saved language. Tests drive GameManagerActivity through the
 * static TestSupport helpers and find dialogs by fragment tag. Robolectric shadows capture started
 * intents and the resource ids that images were drawn from.
 */
package com.evvitra.spider;

import static com.evvitra.spider.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.game.GameStats;
import com.evvitra.spider.ui.GameManagerActivity;
import com.evvitra.spider.ui.SettingActivity;

import gameoffline.spidersolitaire.cardgames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private GameManagerActivity game;

    /**
     * Returns null when the tag is absent, so tests can assert that a dialog has closed.
     */
    private View dialog(String tag) {
        DialogFragment f = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.requireView();
    }

    /**
     * Each call presses new game again and returns the freshly shown picker.
     */
    private View picker() {
        press(game.findViewById(R.id.btn_new_game));
        return dialog("dialogRestart");
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Returns the drawable resource id recorded by the Robolectric shadow, for comparison with
     * R.drawable ids.
     */
    private static int drawn(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsChangeBackgroundAndTapToPlace() {
        game = startGame(Game.GameInfo.FREECELL);
        press(game.findViewById(R.id.btn_setting));
        // The settings button only records an intent. The test builds SettingActivity from that
        // intent itself, pausing the game before and resuming it after to mimic leaving and
        // returning.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(game);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        idle();
        RecyclerView backgrounds = settings.findViewById(R.id.rv_background);
        // Picking the background at position 3 shows bg_4 once the game resumes.
        click(backgrounds.findViewHolderForAdapterPosition(3).itemView);
        click(settings.findViewById(R.id.switch_tap_to_place));
        click(settings.findViewById(R.id.btn_back));
        assertTrue(settings.isFinishing());
        instrumentation.callActivityOnResume(game);
        assertEquals(R.drawable.bg_4, drawn(game.findViewById(R.id.mainBackground)));

        // a column's top card, tapped and then the empty free cell 8: nothing moves until it is on
        Card card = Game.stacks[0].getTopCard().getValue() > 1 ? Game.stacks[0].getTopCard() : Game.stacks[1].getTopCard();
        tap(card.view);
        tap(Game.stacks[8].view);
        assertNotSame(Game.stacks[8], card.getStack());
        // Once tap-to-place is enabled through prefs, the same tap on cell 8 moves the card there.
        Game.prefs.setTapToPlaceEnabled(true);
        tap(Game.stacks[8].view);
        assertSame(Game.stacks[8], card.getStack());
    }

    @Test
    public void rulesShowTheGameAndCloseResumesTheClock() {
        game = startGame(Game.GameInfo.VEGAS);
        press(game.findViewById(R.id.btn_game_rule));
        View rules = dialog("GAME_RULE_DIALOG");
        assertEquals("Vegas", ((TextView) rules.findViewById(R.id.manual_games_name)).getText().toString());
        assertEquals(game.getString(R.string.manual_Vegas_scoring),
                ((TextView) rules.findViewById(R.id.manual_games_scoring)).getText().toString());
        assertEquals(View.GONE, rules.findViewById(R.id.manual_games_bonus).getVisibility());
        // While the rules dialog is open, idling does not advance the timer. After cancel it runs
        // again.
        long time = Game.timer.getTime();
        idle();
        assertEquals(time, Game.timer.getTime());
        click(rules.findViewById(R.id.btn_cancel));
        assertNull(dialog("GAME_RULE_DIALOG"));
        assertTrue(Game.timer.getTime() > time);
    }

    @Test
    public void newGamePickerAsksOnceThenDeals() {
        game = startGame();
        assertTrue(tapAfterCancel(game.findViewById(R.id.btn_new_game)));
        View picker = dialog("dialogRestart");
        // With no game given, Spider is checked in the picker and Klondike is not.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ic_check_spider).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.ic_check_klondike).getVisibility());
        String board = board();
        // The picker's new-game button closes the picker without dealing. Dealing waits for the
        // NEW_GAME_DIALOG confirmation.
        press(picker.findViewById(R.id.btn_new_game));
        assertNull(dialog("dialogRestart"));
        assertEquals(board, board());
        assertTrue(tapAfterCancel(dialog("NEW_GAME_DIALOG").findViewById(R.id.btn_ok)));
        assertNotEquals(board, board = board());
        // On the second request no confirmation appears and the deal happens at once.
        press(picker().findViewById(R.id.btn_new_game));
        assertNull(dialog("NEW_GAME_DIALOG"));
        assertNotEquals(board, board = board());

        // Replay and cancel both close the picker, and the board stays as the last deal left it.
        press(picker().findViewById(R.id.btn_replay));
        assertNull(dialog("dialogRestart"));
        click(picker().findViewById(R.id.btn_cancel));
        assertNull(dialog("dialogRestart"));
        assertEquals(board, board());

        // This icon starts an ACTION_VIEW intent whose data ends with the package name checked
        // below.
        click(picker().findViewById(R.id.ic_game_1));
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.puzzle.merge.number.shooter"));
    }

    @Test
    public void spiderSuitDialogStartsSpiderWithTheChosenCount() {
        game = startGame();
        click(picker().findViewById(R.id.ic_spider));
        View suits = dialog("SPIDER_DIFFICULTY_DIALOG");
        // One suit is checked by default. Cancel returns to the still-open picker.
        assertEquals(R.drawable.ic_check, drawn(suits.findViewById(R.id.one_suit_check)));
        assertEquals(R.drawable.circle_border, drawn(suits.findViewById(R.id.two_suits_check)));
        click(suits.findViewById(R.id.btn_cancel));
        assertNotNull(dialog("dialogRestart"));

        click(dialog("dialogRestart").findViewById(R.id.ic_spider));
        suits = dialog("SPIDER_DIFFICULTY_DIALOG");
        // Choosing two suits and Done saves "2" and deals cards of exactly two suits.
        click(suits.findViewById(R.id.two_suits));
        assertTrue(tapAfterCancel(suits.findViewById(R.id.btn_done)));
        assertEquals("2", Game.prefs.getSpiderSuit());
        Set<Integer> suitsDealt = new HashSet<>();
        for (Card card : Game.cards) {
            suitsDealt.add(card.getSuit());
        }
        assertEquals(2, suitsDealt.size());
    }

    @Test
    public void menuFollowsThePositionSettings() {
        // Each case gives the qualifier to add ("" stays portrait, "+land" turns landscape) and
        // the expected menu side. The preference for the other orientation is set to a different
        // value, so only the current one can place the menu. Qualifiers carry over, so the
        // portrait cases come first.
        String[][] cases = {{"", GameStats.MENU_POSITION_TOP}, {"", GameStats.MENU_POSITION_BOTTOM},
                {"+land", GameStats.MENU_POSITION_LEFT}, {"+land", GameStats.MENU_POSITION_RIGHT}};
        for (String[] c : cases) {
            if (!c[0].isEmpty()) {
                RuntimeEnvironment.setQualifiers(c[0]);
            }
            Game.prefs.load(RuntimeEnvironment.getApplication());
            Game.prefs.setPortraitMenuPosition(c[0].isEmpty() ? c[1] : GameStats.MENU_POSITION_TOP);
            Game.prefs.setLandscapeMenuPosition(c[0].isEmpty() ? GameStats.MENU_POSITION_LEFT : c[1]);
            game = startGame();
            View menu = game.findViewById(R.id.linearLayout);
            View board = game.findViewById(R.id.mainRelativeLayoutGame);
            View root = (View) menu.getParent();
            // Top and left require the menu at the edge with the board beyond it. Bottom requires
            // the menu below the board and in the lower half. Right requires the menu flush with
            // the right edge.
            switch (c[1]) {
                case GameStats.MENU_POSITION_TOP:
                    assertTrue(menu.getTop() == 0 && board.getTop() >= menu.getBottom());
                    break;
                case GameStats.MENU_POSITION_BOTTOM:
                    assertTrue(menu.getTop() >= board.getBottom() && menu.getBottom() > root.getHeight() / 2);
                    break;
                case GameStats.MENU_POSITION_LEFT:
                    assertTrue(menu.getLeft() == 0 && board.getLeft() >= menu.getRight());
                    break;
                default:
                    assertTrue(menu.getRight() == root.getWidth() && board.getRight() <= menu.getLeft());
            }
        }
    }

    @Test
    public void savedLanguageAppliesToTheScreens() {
        // The default locale is restored in finally because applying a saved language can change
        // it for later tests.
        Locale before = Locale.getDefault();
        try {
            // A saved "fr" makes the started screen's configuration French. Saving "default"
            // brings the next activity's application back to the original locale.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("pref_key_language", "fr").commit();
            game = startGame();
            assertEquals("fr", game.getResources().getConfiguration().getLocales().get(0).getLanguage());
            PreferenceManager.getDefaultSharedPreferences(game).edit().putString("pref_key_language", "default").commit();
            assertEquals(before, startGame().getApplication().getResources().getConfiguration().getLocales().get(0));
        } finally {
            Locale.setDefault(before);
        }
    }
}
