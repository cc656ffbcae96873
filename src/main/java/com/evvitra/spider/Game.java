package com.evvitra.spider;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.classes.Selection;
import com.evvitra.spider.game.BoardEffects;
import com.evvitra.spider.game.CardDrag;
import com.evvitra.spider.game.Dealer;
import com.evvitra.spider.game.FreeCellGame;
import com.evvitra.spider.game.GameSession;
import com.evvitra.spider.game.GameStats;
import com.evvitra.spider.game.KlondikeGame;
import com.evvitra.spider.game.MoveState;
import com.evvitra.spider.game.Renderer;
import com.evvitra.spider.game.ScoreStore;
import com.evvitra.spider.game.SelectionOverlay;
import com.evvitra.spider.game.SelectionState;
import com.evvitra.spider.game.SoundManager;
import com.evvitra.spider.game.SpiderGame;
import com.evvitra.spider.game.TimerController;
import com.evvitra.spider.game.UndoHistory;
import com.evvitra.spider.game.VegasGame;
import com.evvitra.spider.handlers.DealHandler;
import com.evvitra.spider.handlers.RefreshHandler;
import com.evvitra.spider.handlers.UndoHandler;
import com.evvitra.spider.ui.GameManagerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/*
 * Static hub of the running game: the cards, the stacks, the current rules and the helpers that
 * the screen, the session and the dialogs share.
 */
public class Game {
    public static Card[] cards;
    public static CardStack[] stacks;

    public static GameSession session;
    public static CardDrag drag = new CardDrag();
    public static SelectionOverlay dragEffects = new SelectionOverlay();
    public static SelectionState selection = new SelectionState();
    public static UndoHistory history;
    public static GameStats prefs = new GameStats();
    public static ScoreStore scores = new ScoreStore();
    public static TimerController timer;
    public static GameInfo currentGame;
    public static BoardEffects winAnimation;
    public static Renderer animator;
    public static Dealer dealer;
    public static SoundManager sounds;
    public static MoveState moveState = new MoveState();

    public static DealHandler dealHandler = new DealHandler();
    public static UndoHandler undoHandler = new UndoHandler();
    public static RefreshHandler refreshHandler = new RefreshHandler();

    private static final Random random = new Random();

    /**
     * Records the move in the history (each card with the stack it leaves), moves the cards onto
     * the stack and adds the game's move score.
     */
    public static void moveToStack(ArrayList<Card> movedCards, CardStack stack) {
        history.pushSnapshot(movedCards);
        for (Card card : new ArrayList<>(movedCards)) {
            stack.addCard(card, true);
        }
        scores.add(currentGame.getMoveScore());
    }

    /**
     * Moves each card back onto the stack at the same index, recording nothing. A card that goes
     * back to the main stack, or that is "returned" to the stack it already lies on (the undo of
     * a card turned up by a move), is turned face down; any other card comes back face up.
     */
    public static void returnCards(ArrayList<Card> movedCards, ArrayList<CardStack> targets, int step) {
        for (int i = 0; i < movedCards.size(); i++) {
            Card card = movedCards.get(i);
            CardStack target = targets.get(i);
            if (card.getStack() == target) {
                card.flipDown();
                continue;
            }
            target.addCard(card, true);
            if (currentGame.hasMainStack() && target == currentGame.getMainStack()) {
                card.flipDown();
            } else {
                card.flipUp();
            }
        }
    }

    /**
     * The lowest level still waiting in an undo entry.
     */
    public static int getUndoLevel(ArrayList<Integer> levels) {
        int level = Integer.MAX_VALUE;
        for (int value : levels) {
            level = Math.min(level, value);
        }
        return level;
    }

    public static Random getRandom() {
        return random;
    }

    /**
     * The current game's rules. The constructor of a subclass allocates Game.cards and
     * Game.stacks for its layout. Stack ids: the tableau columns first (0..columns-1), then the
     * game's own stacks, with the foundations at firstFoundation..firstFoundation+foundations-1.
     * The shared rules below cover every game; a subclass changes what differs.
     */
    public abstract static class GameInfo {
        public static final int KLONDIKE = 0;
        public static final int VEGAS = 1;
        public static final int FREECELL = 6;
        public static final int SPIDER = 13;

        private static final String SCORED = "scored";
        private static final String RECYCLES = "recycles";

        /** Per-stack layout direction, or null for the default (tableau DOWN, others NONE). */
        public CardStack.StackState[] stackStates;

        protected GameManagerActivity activity;
        private final int nameId;
        protected final int columns;
        protected final int firstFoundation;
        protected final int foundations;
        private final int mainStackId;
        /** Score units: cards per unit on the foundations and points per unit. */
        protected int unitSize = 1;
        protected int unitPoints = 10;
        /** Recycles of the waste allowed in a deal; 0 means no limit. */
        protected int recycleLimit;
        /** Foundation units already counted in the score. */
        protected int scored;
        /** Recycles of the waste made in this deal. */
        protected int recycles;

        protected GameInfo(GameManagerActivity activity, int nameId, int cardCount, int stackCount,
                           int columns, int firstFoundation, int foundations, int mainStackId) {
            this.activity = activity;
            this.nameId = nameId;
            this.columns = columns;
            this.firstFoundation = firstFoundation;
            this.foundations = foundations;
            this.mainStackId = mainStackId;
            Game.cards = new Card[cardCount];
            Game.stacks = new CardStack[stackCount];
        }

        public static GameInfo create(GameManagerActivity activity, int type) {
            switch (type) {
                case KLONDIKE:
                    return new KlondikeGame(activity);
                case VEGAS:
                    return new VegasGame(activity);
                case FREECELL:
                    return new FreeCellGame(activity);
                default:
                    return new SpiderGame(activity);
            }
        }

        /** The games_* string of this game. */
        public String getName() {
            return activity.getString(nameId);
        }

        public abstract boolean hasMainStack();

        /** Stock tap: deals (and records) cards from the main stack. */
        public abstract void dealFromMainStack();

        /** Initial deal of a new game from the main stack, run by Game.dealHandler. */
        public abstract void dealCards();

        /** Whether the game can finish by itself (auto-complete button). */
        public abstract boolean canAutoComplete();

        public abstract boolean allowsStackMoves();

        /** Can `upper` lie on `lower` within a run that moves as one? */
        protected boolean follows(Card lower, Card upper) {
            return lower.isRed() != upper.isRed() && lower.getValue() == upper.getValue() + 1;
        }

        /** Can the card be built on the top card of a column? */
        protected boolean fits(Card top, Card card) {
            return follows(top, card);
        }

        protected boolean emptyColumnTakes(Card card) {
            return true;
        }

        protected CardStack stack(int id) {
            return Game.stacks[id];
        }

        protected boolean isFoundation(CardStack stack) {
            return stack.getId() >= firstFoundation && stack.getId() < firstFoundation + foundations;
        }

        public CardStack getMainStack() {
            return stack(mainStackId);
        }

        public boolean isMainStackTouched(float x, float y) {
            return getMainStack().getRect().contains(x, y);
        }

        public int getLastTableauId() {
            return columns - 1;
        }

        /** The last stack the player builds on: the one just before the foundations. */
        public CardStack getLastPlayStack() {
            return stack(firstFoundation - 1);
        }

        /** The suit count of the deck: Card.initAll gives card id its suit (id / 13) % count. */
        public int getSuitCount() {
            return 4;
        }

        /**
         * Sets the card size for a board of `columns` cards side by side (landscape: three card
         * heights fit the board) and places the tableau on the second row.
         */
        public void layoutStacks(RelativeLayout layout, boolean landscape, Context context) {
            float width = layout.getWidth() / (columns + 1f);
            if (landscape) {
                width = Math.min(width, layout.getHeight() / 4.2f);
            }
            Card.cardWidth = (int) width;
            Card.cardHeight = (int) (width * 1.4f);
            for (int i = 0; i < columns; i++) {
                place(layout, i, i, 1);
            }
        }

        /** Puts stack `id` at slot `slot` of row `row` (0: top row, 1: tableau). */
        protected void place(RelativeLayout layout, int id, int slot, int row) {
            float gap = Card.cardWidth / 10f;
            float left = (layout.getWidth() - columns * Card.cardWidth - (columns - 1) * gap) / 2;
            stack(id).setLocation(left + slot * (Card.cardWidth + gap), gap + row * (Card.cardHeight + gap));
        }

        /** Attaches every stack view; a column's fan may reach down to the bottom of the board. */
        public void arrangeStacks(RelativeLayout layout) {
            for (CardStack stack : Game.stacks) {
                stack.attachTo(layout);
                if (stack.getId() < columns) {
                    stack.setSpacingLimit(layout.getHeight() - stack.getY());
                }
            }
        }

        /** Gives every card view on the board the card size. */
        public void attachViews(RelativeLayout layout) {
            for (Card card : Game.cards) {
                ViewGroup.LayoutParams params = card.view.getLayoutParams();
                params.width = Card.cardWidth;
                params.height = Card.cardHeight;
                card.view.setLayoutParams(params);
            }
        }

        /** True when some card does not lie where its stack places it. */
        public boolean isLayoutStale() {
            for (CardStack stack : Game.stacks) {
                for (int i = 0; i < stack.getSize(); i++) {
                    PointF place = stack.getPosition(i);
                    if (stack.getCard(i).getX() != place.x || stack.getCard(i).getY() != place.y) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** Puts every card in place, brings the score up to the foundations and shows the counters. */
        public void refresh() {
            for (CardStack stack : Game.stacks) {
                stack.refreshLayout();
            }
            updateScore();
            Game.session.updateView();
        }

        /** Adds the points of the foundation units gained since the last count (or takes back lost ones). */
        protected void updateScore() {
            int units = 0;
            for (int i = 0; i < foundations; i++) {
                units += stack(firstFoundation + i).getSize() / unitSize;
            }
            Game.scores.add((long) (units - scored) * unitPoints);
            scored = units;
        }

        /** Work after each move: the score follows the foundations. */
        public void afterMove() {
            updateScore();
        }

        /**
         * Deals the top cards of the main stack face up, one on each target, as one undo entry.
         */
        protected void dealTo(List<CardStack> targets) {
            CardStack stock = getMainStack();
            int count = Math.min(targets.size(), stock.getSize());
            if (count == 0) {
                return;
            }
            ArrayList<Card> dealt = stock.getCardsFrom(stock.getSize() - count);
            Game.history.pushSnapshot(dealt);
            for (int i = 0; i < count; i++) {
                Card card = dealt.get(count - 1 - i);
                targets.get(i).addCard(card, true);
                card.flipUp();
            }
            Game.sounds.play(SoundManager.GameEvent.DEAL_CARDS);
            Game.scores.add(getMoveScore());
        }

        protected List<CardStack> getColumns() {
            return Arrays.asList(Game.stacks).subList(0, columns);
        }

        public boolean hasRecycleLimit() {
            return recycleLimit > 0;
        }

        public int getRecyclesLeft() {
            return Math.max(0, recycleLimit - recycles);
        }

        public boolean isRecycleCountHidden() {
            return !hasRecycleLimit();
        }

        public CardStack getRecycleCountStack() {
            return getMainStack();
        }

        /** The stacks whose cards a recycle turns back into the main stack (Klondike: the waste). */
        public ArrayList<CardStack> getDiscardStacks() {
            return new ArrayList<>();
        }

        /**
         * Turns the discard stacks back over into the main stack as one undo entry and counts
         * the recycle.
         */
        public void useRecycle(GameManagerActivity activity) {
            ArrayList<Card> recycled = new ArrayList<>();
            for (CardStack stack : getDiscardStacks()) {
                recycled.addAll(stack.getCardsFrom(0));
            }
            Game.history.pushSnapshot(recycled);
            for (int i = recycled.size() - 1; i >= 0; i--) {
                getMainStack().addCard(recycled.get(i), true);
                recycled.get(i).flipDown();
            }
            Game.scores.add(getMoveScore());
            recycles++;
            activity.refreshCounters();
        }

        public boolean hasDealt() {
            return recycles > 0;
        }

        public ArrayList<CardStack> getDealTargets() {
            return getDiscardStacks();
        }

        /** An undone recycle is given back. */
        public void undoDeal(GameManagerActivity activity) {
            recycles--;
            activity.refreshCounters();
        }

        public void resetStock() {
            recycles = 0;
            activity.refreshCounters();
        }

        public void saveStock() {
            Game.prefs.setInt(RECYCLES, recycles);
        }

        public void saveState() {
            Game.prefs.setInt(SCORED, scored);
        }

        public void reset() {
            scored = 0;
            recycles = 0;
        }

        /** Reads the saved counters of this game. */
        public void init(GameManagerActivity activity) {
            this.activity = activity;
            scored = Game.prefs.getInt(SCORED, 0);
            recycles = Game.prefs.getInt(RECYCLES, 0);
        }

        /** A new deal: counters cleared, the deal pending until the deal handler has run. */
        public void setup(GameManagerActivity activity) {
            this.activity = activity;
            reset();
            Game.prefs.setDealPending(true);
        }

        /**
         * A face-up card can move with the cards on it when they form a run; off the tableau only
         * a top card moves, and cards on the foundations stay.
         */
        public boolean isMovable(Card card) {
            CardStack stack = card.getStack();
            if (stack == null || !card.isFaceUp() || isFoundation(stack)) {
                return false;
            }
            int index = stack.indexOf(card);
            if (stack.getId() >= columns) {
                return index == stack.getSize() - 1;
            }
            for (int i = index + 1; i < stack.getSize(); i++) {
                if (!follows(stack.getCard(i - 1), stack.getCard(i))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Can the card (with the cards on it) be put on the stack? Card.canMoveTo asks this.
         * Columns build by fits() (an empty one takes what emptyColumnTakes allows); foundations
         * take one card at a time, ace first, then the next value of the same suit.
         */
        public boolean canMoveTo(Card card, CardStack stack) {
            if (stack == card.getStack() || !isMovable(card)) {
                return false;
            }
            Card top = stack.getTopCard();
            if (stack.getId() < columns) {
                return top == null ? emptyColumnTakes(card) : top.isFaceUp() && fits(top, card);
            }
            if (isFoundation(stack)) {
                return card == card.getStack().getTopCard() && (top == null ? card.getValue() == 1
                        : top.getSuit() == card.getSuit() && top.getValue() + 1 == card.getValue());
            }
            return false;
        }

        /**
         * A place for the card: a foundation first, then a non-empty column, then an empty one.
         * Column moves that change nothing (a whole column to an empty one, a card already built
         * on a fitting card) are left out.
         */
        public Selection findMoveForCard(Card card) {
            if (!isMovable(card)) {
                return null;
            }
            for (int i = 0; i < foundations; i++) {
                if (canMoveTo(card, stack(firstFoundation + i))) {
                    return new Selection(card, stack(firstFoundation + i));
                }
            }
            for (int pass = 0; pass < 2; pass++) {
                for (CardStack column : getColumns()) {
                    if (column.isEmpty() == (pass == 1) && canMoveTo(card, column) && improves(card, column)) {
                        return new Selection(card, column);
                    }
                }
            }
            return null;
        }

        private boolean improves(Card card, CardStack column) {
            CardStack from = card.getStack();
            int index = from.indexOf(card);
            if (from.getId() >= columns) {
                return true;
            }
            if (index == 0) {
                return !column.isEmpty();
            }
            Card below = from.getCard(index - 1);
            return !below.isFaceUp() || !fits(below, card)
                    || (!follows(below, card) && column.getTopCard() != null && follows(column.getTopCard(), card));
        }

        /** The longest movable run of the stack that has a place to go. */
        public Selection findMoveForStack(CardStack stack) {
            for (int i = 0; i < stack.getSize(); i++) {
                Selection move = findMoveForCard(stack.getCard(i));
                if (move != null) {
                    return move;
                }
            }
            return null;
        }

        /** The foundation that the card being dragged may go to on a tap, or null. */
        public CardStack getDropStack() {
            Card card = Game.drag.getCard();
            for (int i = 0; i < foundations; i++) {
                if (canMoveTo(card, stack(firstFoundation + i))) {
                    return stack(firstFoundation + i);
                }
            }
            return null;
        }

        public boolean hasDropStack() {
            return getDropStack() != null;
        }

        /** The lowest top card that may go to a foundation now, or null. */
        public Selection getAutoCompleteMove() {
            Selection best = null;
            for (CardStack stack : Game.stacks) {
                Card card = stack.getTopCard();
                if (card == null || isFoundation(stack) || (best != null && best.getCard().getValue() <= card.getValue())) {
                    continue;
                }
                for (int i = 0; i < foundations; i++) {
                    if (canMoveTo(card, stack(firstFoundation + i))) {
                        best = new Selection(card, stack(firstFoundation + i));
                        break;
                    }
                }
            }
            return best;
        }

        /**
         * Shuffles the face-down cards of the columns among their places. With fewer than two
         * there is nothing to mix: the session offers a new game instead.
         */
        public boolean mixCards() {
            ArrayList<Card> hidden = new ArrayList<>();
            for (CardStack column : getColumns()) {
                for (int i = 0; i < column.getSize(); i++) {
                    if (!column.getCard(i).isFaceUp()) {
                        hidden.add(column.getCard(i));
                    }
                }
            }
            if (hidden.size() < 2) {
                Game.session.onCannotMix();
                return false;
            }
            Collections.shuffle(hidden, Game.getRandom());
            ArrayList<ArrayList<Card>> orders = new ArrayList<>();
            int next = 0;
            for (CardStack column : getColumns()) {
                ArrayList<Card> order = column.getCardsFrom(0);
                for (int i = 0; i < order.size(); i++) {
                    if (!order.get(i).isFaceUp()) {
                        order.set(i, hidden.get(next++));
                    }
                }
                orders.add(order);
            }
            for (int i = 0; i < columns; i++) {
                for (Card card : orders.get(i)) {
                    stack(i).addCard(card, true);
                }
            }
            return true;
        }

        /** Null while mixing is possible, else why it is not. */
        public String getMixBlocker() {
            return null;
        }

        public boolean isMoneyScore() {
            return false;
        }

        public boolean hasBonus() {
            return !isMoneyScore();
        }

        /** Points of each move (and taken back by its undo): -1, nothing in a money game. */
        public int getMoveScore() {
            return isMoneyScore() ? 0 : -1;
        }

        /** The cost of a hint. */
        public int getPickUpScore() {
            return 5;
        }

        /** A won game may always be committed. */
        public boolean canResign() {
            return isWon();
        }

        /** Won when every foundation holds 13 cards. */
        public boolean isWon() {
            for (int i = 0; i < foundations; i++) {
                if (stack(firstFoundation + i).getSize() < 13) {
                    return false;
                }
            }
            return true;
        }
    }
}
