/*
 * Checks the deal layouts and move rules of Spider, Klondike, Vegas and FreeCell. Most tests place
 * cards directly with put, which bypasses the rules. They then query Game.currentGame's canMoveTo,
 * isMovable and isWon, or drive real taps, drags and undo presses. Stack sizes are compared as
 * strings built by sizes, where a d marks a face-down top card. Stack ids differ by game. Spider
 * uses columns 0-9, foundations from 10 and stock 18. Klondike and Vegas use columns 0-6,
 * foundations 7-10, stock 11 and waste 12. FreeCell uses columns 0-7, cells 8-11 and foundations
 * 12-15.
 */
package com.evvitra.spider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.ui.GameManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameoffline.spidersolitaire.cardgames.R;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private GameManagerActivity a;

    private static CardStack stack(int id) {
        return Game.stacks[id];
    }

    /** Card of a one-deck game (or the first deck of Spider). */
    private static Card card(int suit, int value) {
        return Game.cards[suit * 13 + value - 1];
    }

    /** Lays the card face up on top of the stack. */
    private static Card put(Card card, int stackId) {
        stack(stackId).addCard(card, false);
        card.flipUp();
        return card;
    }

    /**
     * Each entry is the size, plus d when the top card is face down. Empty stacks print only 0.
     * For example, a fresh Klondike stock and waste give "24d 0". Trim drops the trailing space.
     */
    private static String sizes(int from, int to) {
        StringBuilder out = new StringBuilder();
        for (int i = from; i <= to; i++) {
            out.append(stack(i).getSize()).append(stack(i).isEmpty() || stack(i).getTopCard().isFaceUp() ? " " : "d ");
        }
        return out.toString().trim();
    }

    /**
     * Opens the new-game picker, clicks a game's icon and idles so the new deal finishes.
     */
    private void pick(int iconId) {
        TestSupport.press(a.findViewById(R.id.btn_new_game));
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialogRestart");
        picker.requireView().findViewById(iconId).performClick();
        TestSupport.idle();
    }

    /**
     * The move event lands at the offset from the card's position to the target's next slot, plus
     * half the card's size. That places the card's centre where the next card on the target would
     * sit. The up event is sent at the view's own centre.
     */
    private void drag(Card card, CardStack target) {
        float w = card.view.getWidth() / 2f, h = card.view.getHeight() / 2f;
        PointF to = target.getPosition(target.getSize());
        TestSupport.touch(card.view, MotionEvent.ACTION_DOWN, w, h);
        TestSupport.touch(card.view, MotionEvent.ACTION_MOVE, to.x - card.getX() + w, to.y - card.getY() + h);
        TestSupport.touch(card.view, MotionEvent.ACTION_UP, w, h);
        TestSupport.idle();
    }

    /**
     * An empty stock is tapped through its own view, since it has no top card to tap.
     */
    private void tapStock() {
        CardStack stock = Game.currentGame.getMainStack();
        TestSupport.tap(stock.isEmpty() ? stock.view : stock.getTopCard().view);
    }

    private void undo() {
        TestSupport.press(a.findViewById(R.id.btn_undo));
    }

    @Test
    public void pickedGamesDealTheirLayoutAndTheOldGameComesBack() {
        a = TestSupport.startGame(Game.GameInfo.SPIDER);
        String spider = TestSupport.board();
        // Spider deals 6+6+6+6+5*6 = 54 cards to the columns and 50 to the stock, 104 in all.
        assertEquals("6 6 6 6 5 5 5 5 5 5", sizes(0, 9));
        assertEquals(50, stack(18).getSize());
        pick(R.id.ic_klondike);
        assertEquals("1 2 3 4 5 6 7", sizes(0, 6));
        // Klondike deals 1 to 7 cards per column (28) and leaves 52-28 = 24 face down in the
        // stock.
        assertEquals("0 0 0 0 24d 0", sizes(7, 12));
        pick(R.id.ic_vegas);
        assertEquals("1 2 3 4 5 6 7", sizes(0, 6));
        assertEquals(View.VISIBLE, a.recyclesText.getVisibility());
        assertEquals("2", a.recyclesText.getText().toString());
        pick(R.id.ic_freecell);
        // FreeCell deals 7*4 + 6*4 = 52 cards face up, leaving cells and foundations empty.
        assertEquals("7 7 7 7 6 6 6 6 0 0 0 0 0 0 0 0", sizes(0, 15));
        assertTrue(stack(0).getCard(0).isFaceUp());
        pick(R.id.ic_spider);
        DialogFragment suits = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SPIDER_DIFFICULTY_DIALOG");
        TestSupport.press(suits.requireView().findViewById(R.id.btn_done));
        // Choosing Spider again and pressing Done restores the exact board saved at the start.
        assertEquals(spider, TestSupport.board());
    }

    @Test
    public void allowedMovesHappenAndRefusedMovesReturn() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        // A nine of suit 0 sits on column 5, an eight of suit 1 on column 6 and an eight of suit 2
        // on column 4. Refresh lays them out before their positions are read.
        Card nine = put(card(0, 9), 5), heart = put(card(1, 8), 6), club = put(card(2, 8), 4);
        Game.currentGame.refresh();
        float x = club.getX(), y = club.getY();
        // The suit 2 eight is refused and returns to its exact x and y. The suit 1 eight is
        // accepted and lands on the nine.
        drag(club, stack(5));
        assertSame(stack(4), club.getStack());
        assertEquals(x, club.getX(), 0.5f);
        assertEquals(y, club.getY(), 0.5f);
        drag(heart, stack(5));
        assertSame(stack(5), heart.getStack());
        assertSame(nine, stack(5).getCard(stack(5).getSize() - 2));
        // Tapping the suit 2 eight and then the suit 1 eight leaves the suit 2 eight on column 4.
        TestSupport.tap(club.view);
        TestSupport.tap(heart.view);
        assertSame(stack(4), club.getStack());
    }

    @Test
    public void aFinishedSpiderRunLeavesAndUndoBringsItBackWithItsMove() {
        a = TestSupport.startGame(Game.GameInfo.SPIDER);
        // Column 0 is turned face down, and then the king to two of suit 1 go on top face up. The
        // ace of suit 1 sits on column 1. The card at size-13 is the one just under the king.
        for (int i = 0; i < stack(0).getSize(); i++) {
            stack(0).getCard(i).flipDown();
        }
        for (int value = 13; value >= 2; value--) {
            put(Game.cards[13 + value - 1], 0);
        }
        Card ace = put(Game.cards[13], 1);
        Game.currentGame.refresh();
        int size = stack(0).getSize();
        Card below = stack(0).getCard(size - 13);
        long score = Game.scores.getCurrentScore();
        // Tapping the ace and then the two completes a 13-card run. The run leaves for stack 10,
        // shrinking column 0 by the 12 cards that were there and turning up the card below. The
        // score changes by -1 for the move and +100 for the run.
        TestSupport.tap(ace.view);
        TestSupport.tap(stack(0).getTopCard().view);
        assertEquals(size - 12, stack(0).getSize());
        assertEquals(13, stack(10).getSize());
        assertEquals(13, stack(10).getTopCard().getValue());
        assertTrue(below.isFaceUp());
        assertEquals(score - 1 + 100, Game.scores.getCurrentScore());
        // One undo reverses both the run's removal and the ace move, including the flip and the
        // score.
        undo();
        assertSame(ace, stack(1).getTopCard());
        assertEquals(size, stack(0).getSize());
        assertEquals(2, stack(0).getTopCard().getValue());
        assertTrue(stack(0).getTopCard().isFaceUp());
        assertFalse(below.isFaceUp());
        assertTrue(stack(10).isEmpty());
        assertEquals(score, Game.scores.getCurrentScore());
    }

    @Test
    public void vegasStockTurnsCardsAndRecyclesOnlyAsOftenAsShown() {
        a = TestSupport.startGame(Game.GameInfo.VEGAS);
        CardStack stock = stack(11);
        // The first tap turns one card from 24: "23d 1".
        tapStock();
        assertEquals("23d 1", sizes(11, 12));
        // Each round empties the stock onto the waste by hand and then taps, which recycles and
        // turns one card. The recycles shown count down 1, 0.
        for (int left = 1; left >= 0; left--) {
            while (!stock.isEmpty()) {
                put(stock.getTopCard(), 12);
            }
            tapStock();
            assertEquals("23d 1", sizes(11, 12));
            assertEquals(String.valueOf(left), a.recyclesText.getText().toString());
        }
        while (!stock.isEmpty()) {
            put(stock.getTopCard(), 12);
        }
        // With no recycles left, the tap on the empty stock changes nothing: the waste keeps all
        // 24 cards.
        tapStock();
        assertEquals("0 24", sizes(11, 12));
        assertEquals(0, Game.currentGame.getRecyclesLeft());
    }

    @Test
    public void theLastCardHomeWinsTheGame() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        for (int suit = 0; suit < 4; suit++) {
            for (int value = 1; value <= 13; value++) {
                // Every card goes to its suit's foundation except the king of suit 3, which sits
                // on column 0.
                put(card(suit, value), suit == 3 && value == 13 ? 0 : 7 + suit);
            }
        }
        Game.currentGame.refresh();
        assertFalse(Game.currentGame.isWon());
        TestSupport.tap(card(3, 13).view);
        assertSame(stack(10), card(3, 13).getStack());
        assertTrue(Game.currentGame.isWon());
        assertTrue(Game.session.isFinished());
    }

    @Test
    public void spiderBuildsOnAnyHigherCardAndMovesOnlyOneSuitRuns() {
        // The saved prefs choose four-suit Spider, and startGame() with no argument starts from
        // them.
        Game.prefs.load(RuntimeEnvironment.getApplication());
        Game.prefs.setGameType(Game.GameInfo.SPIDER);
        Game.prefs.setSpiderSuit("4");
        a = TestSupport.startGame();
        Game.GameInfo rules = Game.currentGame;
        // A six of suit 0 under a five of suit 1 is not a one-suit run, so the six cannot move.
        // The five can still go onto the six of suit 2.
        Card six = put(card(0, 6), 0), heart = put(card(1, 5), 0);
        assertFalse(rules.isMovable(six));
        put(card(2, 6), 2);
        assertTrue(rules.canMoveTo(heart, stack(2)));
        Card run = put(card(1, 6), 3);
        // Index 52+13+4 is the five of suit 1 in the second deck. It completes a same-suit
        // six-five run, which may move onto the seven of suit 3 but not onto column 0's five.
        put(Game.cards[52 + 13 + 4], 3);
        assertTrue(rules.isMovable(run));
        put(card(3, 7), 1);
        assertTrue(rules.canMoveTo(run, stack(1)));
        assertFalse(rules.canMoveTo(run, stack(0)));
        // An ace cannot go to stack 10.
        assertFalse(rules.canMoveTo(put(card(0, 1), 4), stack(10)));
        // Once column 5 is emptied, any card may move into it.
        while (!stack(5).isEmpty()) {
            put(stack(5).getTopCard(), 6);
        }
        assertTrue(rules.canMoveTo(heart, stack(5)));
        // With the stock emptied, dealing leaves the board unchanged.
        while (!stack(18).isEmpty()) {
            put(stack(18).getTopCard(), 7);
        }
        String board = TestSupport.board();
        rules.dealFromMainStack();
        assertEquals(board, TestSupport.board());
    }

    @Test
    public void klondikeBuildsAlternatingColoursKingsOnEmptyColumnsAndRecyclesFreely() {
        a = TestSupport.startGame(Game.GameInfo.KLONDIKE);
        Game.GameInfo rules = Game.currentGame;
        put(card(0, 9), 1);
        // On the nine of suit 0 the eight of suit 1 is accepted and the eight of suit 2 is
        // refused.
        assertTrue(rules.canMoveTo(put(card(1, 8), 2), stack(1)));
        assertFalse(rules.canMoveTo(put(card(2, 8), 3), stack(1)));
        while (!stack(0).isEmpty()) {
            put(stack(0).getTopCard(), 4);
        }
        // An emptied column takes the king but not the eight. An empty foundation takes the ace
        // but not the two. After the ace, the same suit's two is accepted and a suit 3 two is
        // refused.
        assertFalse(rules.canMoveTo(card(1, 8), stack(0)));
        assertTrue(rules.canMoveTo(put(card(3, 13), 5), stack(0)));
        assertFalse(rules.canMoveTo(put(card(0, 2), 6), stack(7)));
        assertTrue(rules.canMoveTo(put(card(0, 1), 12), stack(7)));
        put(card(0, 1), 7);
        assertTrue(rules.canMoveTo(card(0, 2), stack(7)));
        assertFalse(rules.canMoveTo(put(card(3, 2), 6), stack(7)));
        // The total of cards in stock and waste stays fixed across the rounds.
        int waste = stack(11).getSize() + stack(12).getSize();
        // Each round moves the whole stock to the waste. The bottom waste card is then not
        // movable, and dealing recycles and turns one card, giving "(waste-1)d 1".
        for (int round = 0; round < 3; round++) {
            while (!stack(11).isEmpty()) {
                put(stack(11).getTopCard(), 12);
            }
            assertFalse(rules.isMovable(stack(12).getCard(0)));
            rules.dealFromMainStack();
            assertEquals((waste - 1) + "d 1", sizes(11, 12));
        }
        // Two undos return to an empty stock with every card on the waste.
        undo();
        undo();
        assertEquals("0 " + waste, sizes(11, 12));
    }

    @Test
    public void freeCellRunsAreLimitedByFreeCellsAndEmptyColumns() {
        a = TestSupport.startGame(Game.GameInfo.FREECELL);
        Game.GameInfo rules = Game.currentGame;
        // Column 0 holds a three-card run: ten of suit 0, nine of suit 1 and eight of suit 0.
        Card ten = put(card(0, 10), 0), nine = put(card(1, 9), 0);
        put(card(0, 8), 0);
        put(card(3, 11), 1);
        put(card(2, 10), 5);
        // Cells 8-10 are filled from the tops of columns 2-4, leaving only cell 11 free, and the
        // three-card run is refused onto the jack.
        for (int cell = 8; cell < 11; cell++) {
            put(stack(cell - 6).getTopCard(), cell);
        }
        assertFalse(rules.canMoveTo(ten, stack(1)));
        // Cell 10's card goes back to column 2, freeing a second cell, and the run is then
        // allowed.
        put(stack(10).getTopCard(), 2);
        assertTrue(rules.canMoveTo(ten, stack(1)));
        // A card cannot enter occupied cell 8 but can enter empty cell 11.
        assertFalse(rules.canMoveTo(stack(2).getTopCard(), stack(8)));
        assertTrue(rules.canMoveTo(stack(2).getTopCard(), stack(11)));
        // All four cells are now full and column 7 is emptied. The nine-eight run may go onto the
        // ten of suit 2 on column 5, but not into the empty column 7.
        put(stack(3).getTopCard(), 10);
        put(stack(3).getTopCard(), 11);
        while (!stack(7).isEmpty()) {
            put(stack(7).getTopCard(), 6);
        }
        assertTrue(rules.canMoveTo(nine, stack(5)));
        assertFalse(rules.canMoveTo(nine, stack(7)));
    }

    @Test
    public void spiderAndFreeCellAreWonWithEveryFoundationFull() {
        a = TestSupport.startGame(Game.GameInfo.SPIDER);
        // The 104 Spider cards fill stacks 10-17, thirteen each. Putting one card back on column 0
        // ends the win.
        for (int i = 0; i < 104; i++) {
            put(Game.cards[i], 10 + i / 13);
        }
        assertTrue(Game.currentGame.isWon());
        put(Game.cards[0], 0);
        assertFalse(Game.currentGame.isWon());
        a = TestSupport.startGame(Game.GameInfo.FREECELL);
        // The 52 FreeCell cards fill foundations 12-15, which counts as won and still allows
        // resigning.
        for (int i = 0; i < 52; i++) {
            put(Game.cards[i], 12 + i / 13);
        }
        assertTrue(Game.currentGame.isWon());
        assertTrue(Game.currentGame.canResign());
    }
}
