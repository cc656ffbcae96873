/*
 * Checks the hint, mix, win and auto-complete effects on the Klondike and FreeCell game screen
 * under Robolectric. Each test starts a game through TestSupport and most rebuild the board with
 * arrange. They then press or touch menu buttons and move the main looper clock by hand, so
 * animations and posted tasks finish before the assertions run. Dialogs are found by fragment tag
 * and are read or confirmed through their message view and OK button. The helpers read and write
 * the static Game.stacks and Game.cards arrays, so every layout applies to the game started just
 * before it.
 */
package com.evvitra.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.game.Renderer;
import com.evvitra.spider.ui.GameManagerActivity;
import com.evvitra.spider.ui.dialog.WonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import gameoffline.spidersolitaire.cardgames.R;

/** Hint, mix, win and auto-complete through the game screen (Klondike: foundations 7-10). */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * Klondike stock and waste ids. The helpers below treat stacks 0-6 as tableau columns and 7-10
     * as foundations.
     */
    private static final int STOCK = 11, WASTE = 12;
    private GameManagerActivity a;

    /**
     * Maps suit 0-3 and value 1-13 to index suit*13+value-1. For example, card(1, 5) is
     * Game.cards[17]. Only the first 52 cards can be reached this way.
     */
    private static Card card(int suit, int value) {
        return Game.cards[suit * 13 + value - 1];
    }

    /**
     * Moves the Robolectric main-looper clock forward and runs every task due in that window, so
     * delayed animations and timers complete.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every card face down in the stock, then the given cards face up: card, stack id, ... */
    private static void arrange(Object... layout) {
        // Every card is first piled face down on the stock, so any card the layout does not name
        // stays hidden there.
        for (Card card : Game.cards) {
            Game.stacks[STOCK].addCard(card, false);
            card.flipDown();
        }
        // Layout is read two entries at a time, so it must hold a Card at each even index and an
        // Integer at each odd one, or a cast throws. A card listed later lands on top of earlier
        // cards on the same stack.
        for (int i = 0; i < layout.length; i += 2) {
            Game.stacks[(Integer) layout[i + 1]].addCard((Card) layout[i], false);
            ((Card) layout[i]).flipUp();
        }
        // Card views take their positions only after this refresh, and the tests read those
        // coordinates.
        for (CardStack stack : Game.stacks) {
            stack.refreshLayout();
        }
    }

    /** Each suit from the ace below `upTo` on its foundation, then the other cards given. */
    private static Object[] home(int upTo, Object... more) {
        // With upTo 13 this gives ace to queen of each suit, 48 cards, each paired with foundation
        // 7+suit. Suit 0 goes to stack 7 and suit 3 to stack 10. With upTo 2 it gives only the
        // four aces.
        ArrayList<Object> out = new ArrayList<>();
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value < upTo; value++) {
                out.addAll(Arrays.asList(card(suit, value), 7 + suit));
            }
        }
        // The extra pairs come after the foundation cards, so arrange places them last.
        out.addAll(Arrays.asList(more));
        return out.toArray();
    }

    /**
     * Lists hidden tableau cards column by column, from bottom to top. The mix test compares this
     * order to see a shuffle, and the set of ids to see that no card entered or left.
     */
    private static ArrayList<Integer> faceDownIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int id = 0; id < 7; id++) {
            for (int i = 0; i < Game.stacks[id].getSize(); i++) {
                Card card = Game.stacks[id].getCard(i);
                if (!card.isFaceUp()) {
                    ids.add(card.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Returns null when no fragment has the tag, which lets a test assert that no dialog opened.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String message(String tag) {
        return ((TextView) dialog(tag).requireView().findViewById(R.id.dialog_message)).getText().toString();
    }

    private void ok(String tag) {
        TestSupport.press(dialog(tag).requireView().findViewById(R.id.btn_ok));
    }

    private void press(int id) {
        TestSupport.press(a.findViewById(id));
    }

    /**
     * Counts WonDialog fragments, so the win tests can check the dialog appears exactly once and
     * is not added again by later idling.
     */
    private int wonDialogs() {
        int n = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            n += f instanceof WonDialog ? 1 : 0;
        }
        return n;
    }

    /**
     * Sum of the four foundation sizes. A result of 52 means every card is home.
     */
    private static int homeCards() {
        int n = 0;
        for (int id = 7; id <= 10; id++) {
            n += Game.stacks[id].getSize();
        }
        return n;
    }

    /**
     * Sends a down event and then an up event at the view's centre, rather than calling
     * performClick.
     */
    private static void touch(View v) {
        TestSupport.touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        TestSupport.touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    @Test
    public void hintShowsAMoveForItsCostOrSaysNoneOrOffersAnAd() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        a.setHintCount(3);
        Card five = card(1, 5);
        // The only face-up cards are the five of suit 1 on column 0 and the six of suit 0 on
        // column 1, so the one move to hint is the five onto the six.
        arrange(five, 0, card(0, 6), 1);
        float y = five.view.getY();
        long score = Game.scores.getCurrentScore();
        run(1100);
        touch(a.findViewById(R.id.btn_hint));
        run(Renderer.DURATION + 50);
        // Mid-animation, the five is drawn at the slot column 1 would give it (index 1), while it
        // still belongs to column 0.
        assertEquals(Game.stacks[1].getPosition(1).y, five.view.getY(), 0.5f);
        assertEquals(2, a.hintCount);
        // The highlight sits half of a fifth of a card width above the card. With a cardWidth of
        // 100 that is (int)20/2 = 10 px.
        assertEquals(five.getY() - (int) (Card.cardWidth * 0.2) / 2, a.highlightView.getY(), 0.5);
        // After idling, the five's view returns to its starting y, the highlight stays visible,
        // the score falls by the game's pick-up score and the session is no longer busy.
        TestSupport.idle();
        assertEquals(View.VISIBLE, a.highlightView.getVisibility());
        assertEquals(score - Game.currentGame.getPickUpScore(), Game.scores.getCurrentScore());
        assertSame(Game.stacks[0], five.getStack());
        assertEquals(y, five.view.getY(), 0.5f);
        assertFalse(Game.session.isBusy());

        // With only the six face up there is no move. The dialog says so, the highlight is hidden
        // and no hint is spent.
        arrange(card(0, 6), 1);
        press(R.id.btn_hint);
        assertEquals(a.getString(R.string.msg_no_hint), message("HINT_DIALOG"));
        assertEquals(View.GONE, a.highlightView.getVisibility());
        assertEquals(2, a.hintCount);
        dialog("HINT_DIALOG").dismiss();

        // With no hints left, the dialog offers more. After OK the count reads 2.
        a.setHintCount(0);
        press(R.id.btn_hint);
        assertEquals(a.getString(R.string.msg_get_more_hint), message("HINT_DIALOG"));
        ok("HINT_DIALOG");
        assertEquals(2, a.hintCount);
    }

    @Test
    public void mixExplainsOnceThenMixesAtOnceOrCannotOrOffersAnAd() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        // The first-mix flag makes the first press show an explanation, and nothing is mixed until
        // OK is pressed.
        Game.prefs.setFirstMix(true);
        a.setMixCount(3);
        ArrayList<Integer> hidden = faceDownIds();
        String board = TestSupport.board();
        press(R.id.btn_mix_card);
        assertEquals(a.getString(R.string.dialog_mix_cards_text), message("MIX_DIALOG"));
        assertEquals(hidden, faceDownIds());
        ok("MIX_DIALOG");
        assertEquals(2, a.mixCount);
        // After OK the hidden cards are in a new order but are the same set, and the visible board
        // string is unchanged.
        assertNotEquals(hidden, faceDownIds());
        assertEquals(new HashSet<>(hidden), new HashSet<>(faceDownIds()));
        assertEquals(board, TestSupport.board());

        // Later presses mix at once and open no dialog.
        press(R.id.btn_mix_card);
        assertNull(dialog("MIX_DIALOG"));
        assertEquals(1, a.mixCount);

        // With every tableau card face up there is nothing hidden to mix, so the press shows the
        // cannot-mix message and spends nothing.
        for (Card card : Game.cards) {
            if (card.getStack().getId() < 7) {
                card.flipUp();
            }
        }
        press(R.id.btn_mix_card);
        assertEquals(a.getString(R.string.msg_cannot_mix_cards), message("MIX_DIALOG"));
        assertEquals(1, a.mixCount);
        dialog("MIX_DIALOG").dismiss();

        a.setMixCount(0);
        press(R.id.btn_mix_card);
        assertEquals(a.getString(R.string.msg_more_mix_cards), message("MIX_DIALOG"));
        ok("MIX_DIALOG");
        assertEquals(2, a.mixCount);
    }

    @Test
    public void aGameWithAMixBlockerOnlyExplains() {
        // FreeCell hides auto-complete from the start. Its mix button only explains: the count
        // stays 3 and the board is unchanged.
        a = TestSupport.startGame(Game.GameInfo.FREECELL);
        assertEquals(View.GONE, a.autoCompleteLayout.getVisibility());
        a.setMixCount(3);
        String board = TestSupport.board();
        press(R.id.btn_mix_card);
        assertEquals(a.getString(R.string.dialog_mix_cards_not_available), message("MIX_DIALOG"));
        ok("MIX_DIALOG");
        assertEquals(3, a.mixCount);
        assertEquals(board, TestSupport.board());
    }

    @Test
    public void winningPlaysTheAnimationThenShowsTheWonDialogOnce() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        Card king = card(3, 13);
        // Ace to queen of every suit are home, kings of suits 0-2 are on their foundations and the
        // king of suit 3 is alone on column 0. Touching that king is the winning move.
        arrange(home(13, card(0, 13), 7, card(1, 13), 8, card(2, 13), 9, king, 0));
        touch(king.view);
        // The win animation is already running straight after the touch, and the won dialog waits
        // for it to end.
        assertTrue(Game.winAnimation.isRunning());
        assertEquals(0, wonDialogs());
        TestSupport.idle();
        assertSame(Game.stacks[10], king.getStack());
        assertFalse(Game.winAnimation.isRunning());
        // Once the animation ends, the ace of suit 0 is drawn back at its foundation's y.
        assertEquals(Game.stacks[7].getY(), card(0, 1).view.getY(), 0.5f);
        assertEquals(1, wonDialogs());
        TestSupport.idle();
        assertEquals(1, wonDialogs());
    }

    @Test
    public void autoCompleteDimsTheMenuBlocksBackAndMovesEveryCardHome() {
        ArrayList<Object> layout = new ArrayList<>();
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        // Columns 0-3 each hold one suit face up from the king down: suit 0 down to the three, the
        // other suits down to the two. The two of suit 0 lies on the waste and the aces are home,
        // so the stock is empty.
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 13; value > (suit == 0 ? 2 : 1); value--) {
                layout.addAll(Arrays.asList(card(suit, value), suit));
            }
        }
        layout.addAll(Arrays.asList(card(0, 2), WASTE));
        arrange(home(2, layout.toArray()));
        assertEquals(View.GONE, a.autoCompleteLayout.getVisibility());
        // After this tap five cards are home, the four aces and the two, and the auto-complete
        // button appears.
        TestSupport.tap(card(0, 2).view);
        assertEquals(View.VISIBLE, a.autoCompleteLayout.getVisibility());

        a.findViewById(R.id.buttonMainAutoComplete).performClick();
        // Runs main-looper tasks one at a time until the first auto-complete move lands, so the
        // mid-run state can be checked.
        while (homeCards() == 5) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(6, homeCards());
        assertEquals(View.GONE, a.autoCompleteLayout.getVisibility());
        // While auto-complete runs, its button is hidden, the hint button is dimmed to half alpha
        // and the back key is not handled.
        assertEquals(0.5f, a.findViewById(R.id.btn_hint).getAlpha(), 0.01f);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        int hints = a.hintCount;
        // Even with the animator stopped, a hint touch spends nothing. After 20 s on the clock all
        // 52 cards are home and one won dialog is shown.
        Game.animator.stop();
        touch(a.findViewById(R.id.btn_hint));
        run(20000);
        assertEquals(hints, a.hintCount);
        assertEquals(52, homeCards());
        assertEquals(1, wonDialogs());
    }
}
