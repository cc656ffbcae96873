/*
 * Drives a live Spider board under Robolectric with simulated touches, checking cards, positions,
 * score, undo state and the highlight view after each action. Each test reseeds the random source
 * before the game starts and uses column 0 as source and column 9 as target. The helpers take
 * stock cards onto columns to set up legal moves, build touch gestures in view-local coordinates
 * and let posted work and animations finish before asserting.
 */
package com.evvitra.spider;

import static com.evvitra.spider.TestSupport.idle;
import static com.evvitra.spider.TestSupport.press;
import static com.evvitra.spider.TestSupport.tap;
import static com.evvitra.spider.TestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.classes.Selection;
import com.evvitra.spider.ui.GameManagerActivity;
import com.evvitra.spider.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import gameoffline.spidersolitaire.cardgames.R;

/** The board as a player works it: Spider with one suit, a seeded deal. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    private GameManagerActivity a;
    private CardStack from;
    private CardStack to;

    @Before
    public void start() {
        // The seed is set before startGame because the deal happens while the game starts.
        Game.getRandom().setSeed(3);
        a = TestSupport.startGame(Game.GameInfo.SPIDER);
        from = Game.stacks[0];
        to = Game.stacks[9];
    }

    /** Puts a stock card of the value face up on the stack. */
    private static Card put(int value, CardStack stack) {
        // Takes the first stock card with that value and lays out the stack so the card already
        // sits at its place; with no such card left the test fails.
        for (Card card : Game.currentGame.getMainStack().getCardsFrom(0)) {
            if (card.getValue() == value) {
                stack.addCard(card, false);
                card.flipUp();
                stack.refreshLayout();
                return card;
            }
        }
        throw new AssertionError("no " + value + " in the stock");
    }

    /** The top card of column 0, with a card one higher put on column 9. */
    private Card prepareMove() {
        Card card = from.getTopCard();
        // Spider's fit rule looks only at value, so for a 6 on top of column 0 a 7 of any suit on
        // column 9 makes the move legal.
        put(card.getValue() + 1, to);
        return card;
    }

    private static void down(View v) {
        // Touch points are relative to the view, so this presses the card's centre.
        touch(v, MotionEvent.ACTION_DOWN, Card.cardWidth / 2f, Card.cardHeight / 2f);
    }

    private static void up(View v) {
        touch(v, MotionEvent.ACTION_UP, Card.cardWidth / 2f, Card.cardHeight / 2f);
    }

    /** Grabs the card by its centre and lets it go with its corner at (x, y). */
    private static void drag(Card card, float x, float y) {
        View v = card.view;
        down(v);
        // Converts the wanted corner into the view-local point under the centre: a card at x 100,
        // 80 wide, aimed at x 300 gets 300 + 40 - 100 = 240, shifting it 200.
        touch(v, MotionEvent.ACTION_MOVE, x + Card.cardWidth / 2f - v.getX(), y + Card.cardHeight / 2f - v.getY());
        up(v);
        idle();
    }

    private static void assertInPlace(Card card) {
        PointF p = card.getStack().getPosition(card.getIndex());
        // Half a pixel of tolerance absorbs float rounding in the layout.
        assertEquals(p.x, card.view.getX(), 0.5);
        assertEquals(p.y, card.view.getY(), 0.5);
    }

    @Test
    public void startDealsSpider() {
        int[] sizes = {6, 6, 6, 6, 5, 5, 5, 5, 5, 5};
        for (int i = 0; i < sizes.length; i++) {
            CardStack column = Game.stacks[i];
            assertEquals(sizes[i], column.getSize());
            assertTrue(column.getTopCard().isFaceUp());
            assertFalse(column.getCard(sizes[i] - 2).isFaceUp());
            assertInPlace(column.getTopCard());
        }
        // 104 cards less the 54 dealt leaves 50 in the stock.
        assertEquals(50, Game.currentGame.getMainStack().getSize());
        assertTrue(a.inGame);
    }

    @Test
    public void dragMovesCardsWhereAllowed() {
        Card card = prepareMove();
        Card under = from.getCard(from.getSize() - 2);
        long score = Game.scores.getCurrentScore();
        // Drops the card one fan step below the target's top card, where it would land.
        drag(card, to.getX(), to.getTopCard().getY() + CardStack.spacing);
        assertSame(to, card.getStack());
        assertInPlace(card);
        assertTrue(under.isFaceUp());
        // Only checks that the move changed the score, not by how much.
        assertNotEquals(score, Game.scores.getCurrentScore());
        assertTrue(Game.history.canUndo());
    }

    @Test
    public void dropWithoutTargetReturnsCards() {
        Card card = from.getTopCard();
        // One card height below column 0's bounds there is no stack, so the card must snap back
        // and record no history.
        drag(card, from.getX(), from.getRect().bottom + Card.cardHeight);
        assertSame(from, card.getStack());
        assertInPlace(card);
        assertFalse(Game.history.canUndo());
    }

    @Test
    public void undoPutsCardsBackAndTurnsUncoveredCardDown() {
        Card card = prepareMove();
        Card under = from.getCard(from.getSize() - 2);
        long score = Game.scores.getCurrentScore();
        drag(card, to.getX(), to.getTopCard().getY() + CardStack.spacing);
        press(a.findViewById(R.id.btn_undo));
        assertSame(from, card.getStack());
        assertTrue(card.isFaceUp());
        assertFalse(under.isFaceUp());
        assertInPlace(card);
        assertEquals(score, Game.scores.getCurrentScore());
        // Half alpha is the dimmed undo button once nothing is left to undo.
        assertEquals(0.5f, a.findViewById(R.id.btn_undo).getAlpha(), 0);
    }

    @Test
    public void tapToPlaceMovesOnlyWhereAllowed() {
        Card card = prepareMove();
        tap(card.view);
        tap(to.getTopCard().view);
        assertSame(to, card.getStack());
        // Picks column 1 unless its top card is exactly one higher than the card, then column 2,
        // as a target the tap should refuse.
        CardStack other = Game.stacks[1].getTopCard().getValue() != card.getValue() + 1 ? Game.stacks[1] : Game.stacks[2];
        tap(card.view);
        tap(other.getTopCard().view);
        assertSame(to, card.getStack());
    }

    @Test
    public void tapToMoveAndDoubleTapTakeTheFoundMove() {
        Card card = prepareMove();
        // The move is looked up before any touch so the test can check that the double tap takes
        // that same move.
        Selection move = Game.currentGame.findMoveForStack(from);
        down(card.view);
        up(card.view);
        down(card.view);
        up(card.view);
        idle();
        assertSame(move.getStack(), move.getCard().getStack());
        press(a.findViewById(R.id.btn_undo));
        assertSame(from, move.getCard().getStack());

        // With tap-to-move on, a single tap is enough for the same move.
        Game.prefs.setTapToMoveEnabled(true);
        tap(card.view);
        assertSame(move.getStack(), move.getCard().getStack());
    }

    @Test
    public void stockTapDealsOneCardOnEachColumn() {
        CardStack stock = Game.currentGame.getMainStack();
        tap(stock.getTopCard().view);
        // 50 - 10 = 40; each column grows by one, 6 to 7 or 5 to 6.
        assertEquals(40, stock.getSize());
        for (int i = 0; i < 10; i++) {
            assertEquals(i < 4 ? 7 : 6, Game.stacks[i].getSize());
            assertTrue(Game.stacks[i].getTopCard().isFaceUp());
            assertInPlace(Game.stacks[i].getTopCard());
        }
    }

    @Test
    public void selectionHighlightsTheCardsAndClears() {
        Card lower = put(5, to);
        Card upper = put(4, to);
        down(lower.view);
        // The highlight is padded by 20% of the card width, half above the lower card; its height
        // runs from the lower card's top to the upper card's bottom plus the pad.
        int pad = (int) (Card.cardWidth * 0.2);
        assertEquals(View.VISIBLE, a.highlightView.getVisibility());
        assertEquals(lower.getY() - pad / 2, a.highlightView.getY(), 0.5);
        assertEquals((int) (upper.getY() + Card.cardHeight - lower.getY() + pad), a.highlightView.getLayoutParams().height);
        up(lower.view);
        // Nothing was moved, yet the undo press is expected to hide the highlight.
        press(a.findViewById(R.id.btn_undo));
        assertEquals(View.GONE, a.highlightView.getVisibility());
    }

    @Test
    public void touchesAreIgnoredWhileCardsMove() {
        View stockCard = Game.currentGame.getMainStack().getTopCard().view;
        down(stockCard);
        up(stockCard);
        // The stock tap starts card animations; while they run the board counts as busy and a
        // touch must not start a drag.
        assertTrue(Game.session.isBusy());
        down(Game.stacks[0].getTopCard().view);
        assertFalse(Game.drag.isActive());
        idle();
        down(Game.stacks[0].getTopCard().view);
        assertTrue(Game.drag.isActive());
    }

    @Test
    public void columnFanKeepsFaceDownCardsCloseAndFitsTheBoard() {
        float downStep = from.getCard(1).getY() - from.getCard(0).getY();
        // Face-down cards sit a third of the normal fan step apart.
        assertEquals(CardStack.spacing / 3f, downStep, 0.5);
        // Piling the whole stock on column 0 forces the fan to squeeze so its last card still ends
        // inside the game layout, with one pixel allowed for rounding.
        while (!Game.currentGame.getMainStack().isEmpty()) {
            put(Game.currentGame.getMainStack().getTopCard().getValue(), from);
        }
        Card top = from.getTopCard();
        assertTrue(top.getY() + Card.cardHeight <= a.gameLayout.getHeight() + 1);
        // Cards 6 and 7 are both face up, so the face-up step must stay three times the squeezed
        // face-down step.
        float upStep = from.getCard(7).getY() - from.getCard(6).getY();
        float squeezedDown = from.getCard(1).getY() - from.getCard(0).getY();
        assertEquals(3, upStep / squeezedDown, 0.05);
    }

    @Test
    public void savedGameIsRestored() {
        tap(Game.currentGame.getMainStack().getTopCard().view);
        String board = TestSupport.board();
        // Saves after a stock deal and starts a new game screen, which must rebuild the identical
        // board.
        Game.session.save();
        TestSupport.startGame();
        assertEquals(board, TestSupport.board());
        assertInPlace(Game.stacks[3].getTopCard());
    }

    @Test
    public void rotationKeepsTheLiveScreen() {
        String board = TestSupport.board();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnDestroy(a);
        // Recreating the screen from a saved bundle makes it finish and start the splash, whose
        // next intent opens a fresh game screen; the board, undo and hints must still work there.
        ActivityController<GameManagerActivity> rotated = Robolectric.buildActivity(GameManagerActivity.class).create(new Bundle());
        assertTrue(rotated.get().isFinishing());
        Intent splash = shadowOf(rotated.get()).getNextStartedActivity();
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class, splash).setup().get()).getNextStartedActivity();
        a = Robolectric.buildActivity(GameManagerActivity.class, next).setup().get();
        idle();
        rotated.destroy();
        assertEquals(board, TestSupport.board());
        tap(Game.currentGame.getMainStack().getTopCard().view);
        // Undoing the stock deal must return exactly the board from before the tap.
        press(a.findViewById(R.id.btn_undo));
        assertEquals(board, TestSupport.board());
        int hints = a.hintCount;
        press(a.findViewById(R.id.btn_hint));
        assertEquals(hints - 1, a.hintCount);
    }
}
