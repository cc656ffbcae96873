/*
 * Runs the solitaire game screen: it builds the static Game objects, stack and card views, lays
 * out and deals the board, and then turns touches into card selections, drags, drops and menu
 * actions. Card touches arrive through onTouch and pass to handleCardTouchDown, onCardDragged or
 * onCardReleased, which share the selection field and the Game.drag helper. Menu buttons go
 * through buttonTouchListener to onMenuClick, while hint and mix counters live both in fields and
 * in Game.prefs. The timer is paused and resumed around dialogs, rewarded and interstitial ads,
 * pause and resume, and auto-complete. Board building must follow view binding, and layoutBoard
 * must run only once the game layout has been measured.
 */
package com.evvitra.spider.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bsoft.core.BannerAdLoader;
import com.bsoft.core.ExitDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.evvitra.spider.AppOpenManager;
import com.evvitra.spider.Game;
import com.evvitra.spider.classes.Card;
import com.evvitra.spider.classes.CardStack;
import com.evvitra.spider.classes.CardView;
import com.evvitra.spider.classes.CustomAppCompatActivity;
import com.evvitra.spider.classes.Selection;
import com.evvitra.spider.handlers.DelayHandler;
import com.evvitra.spider.game.BoardEffects;
import com.evvitra.spider.game.Dealer;
import com.evvitra.spider.game.GameSession;
import com.evvitra.spider.game.GameStats;
import com.evvitra.spider.game.Renderer;
import com.evvitra.spider.game.SoundManager;
import com.evvitra.spider.game.TimerController;
import com.evvitra.spider.game.UndoHistory;
import com.evvitra.spider.ui.dialog.ConfirmDialog;
import com.evvitra.spider.ui.dialog.GameRulesDialog;
import com.evvitra.spider.ui.dialog.HighScoreDialog;
import com.evvitra.spider.ui.dialog.SelectGameDialog;
import com.evvitra.spider.ui.dialog.SpiderDifficultyDialog;
import com.evvitra.spider.ui.dialog.WonDialog;

import java.util.Locale;

import gameoffline.spidersolitaire.cardgames.R;

/*
 * Game screen: shows the board, handles touches on cards and menu buttons,
 * and updates time, score, hint and mix counters.
 */
public class GameManagerActivity extends CustomAppCompatActivity implements View.OnTouchListener, View.OnClickListener,
        SelectGameDialog.OnGameSelectedListener {
    /**
     * Points at the live activity; onDestroy clears it only when it still refers to this object,
     * so a newer instance that has already replaced it keeps its reference.
     */
    public static GameManagerActivity instance = null;


    /**
     * Gates the timer pause and session save in exitGame, onPause and onResume; nothing in this
     * class sets it.
     */
    public boolean inGame = false;
    /**
     * True between a menu button's ACTION_DOWN and its matching up or cancel, so a second button
     * cannot start a press while one is held.
     */
    private boolean touchDown;
    private boolean paused;

    private int gameType; // current game type
    /**
     * Holds the view id of the pressed button; an ACTION_UP from any other view is ignored.
     */
    private int touchedViewId; // id of the menu button being pressed

    private ImageView backgroundImage;

    // Layout elements
    private TextView gameTitleText;
    public TextView timeText;
    public TextView scoreText;
    public TextView hintCountText;
    public TextView mixCountText;
    public TextView recyclesText;
    private View undoButton;
    private View hintButton;
    private View newGameButton;
    private View mixButton;
    private View highScoresButton;
    private View settingButton;
    private View gameRuleButton;
    public LinearLayout autoCompleteLayout;
    public RelativeLayout gameLayout;

    // Hint card's highlights
    public View highlightView;

    // Selection
    private Selection selection = null;
    /**
     * Time of the last card selection, in wall-clock milliseconds; a second tap on the same stack
     * within 400 ms counts as a double tap.
     */
    private long lastSelectTime;

    /**
     * While true, menu buttons and BACK are ignored; showWonDialog clears it when the
     * auto-complete ends in a win.
     */
    private boolean autoCompleting = false; // true while the game is auto completing
    /**
     * Cached copy of the hint count kept in Game.prefs; setHintCount and refreshCounters keep the
     * two in step.
     */
    public int hintCount;
    public int mixCount;

    private ExitDialog exitDialog;

    // admob reward video
    private RewardedAd rewardedAd;
    private static int adAction; // 0: getMoreHint, 1: mixCard
    public InterstitialAd interstitialAd;
    public Toast toast;
    /**
     * Only the high-score and game-rules dialogs are stored here; onPause and onResume leave the
     * timer alone while it is added.
     */
    private DialogFragment currentDialog;

    /**
     * Gives the menu buttons a press effect: shrinks the button to 80% on down, restores it on up
     * or cancel, and fires onMenuClick only when the release is strictly inside the view's bounds,
     * so dragging off the button before releasing cancels the click.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ignore button touch event while game is auto completing
            if (autoCompleting) {
                // Returning false leaves the event unconsumed, so no press animation or click
                // happens during auto-complete.
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (touchDown) {
                    return false;
                }
                touchDown = true;
                touchedViewId = v.getId();
                animateScale(v, 0.8F);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchedViewId != v.getId()) {
                    return false;
                }
                touchDown = false;
                animateScale(v, 1.0F);
                float eventX = event.getX();
                float eventY = event.getY();
                // Event coordinates are relative to the button, so for a 100x60 button a release
                // at (50, 70) is outside and no click fires.
                if (eventX > 0.0F && eventX < v.getWidth() && eventY > 0.0F && eventY < v.getHeight()) {
                    onMenuClick(v);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchDown = false;
                animateScale(v, 1.0F);
            }

            return true;
        }
    };

    /**
     * The true flag is passed to SelectGameDialog; onSuitSelected instead passes whether the
     * session is still unfinished.
     */
    public void showRestartDialog() {
        SelectGameDialog fragment = SelectGameDialog.newInstance(gameType, true);
        fragment.show(getSupportFragmentManager(), "dialogRestart");
    }

    public void showHighScores() {
        HighScoreDialog fragment = new HighScoreDialog();
        currentDialog = fragment;
        fragment.show(getSupportFragmentManager(), "dialogRestart");


    }

    private long lastMenuClickTime = 0;


    /**
     * Handles ACTION_DOWN on a stack or card view; eventX and eventY are in game-layout
     * coordinates, while event.getX/getY stay relative to the touched view for the drag offset. It
     * deals from the main stack when that is hit, otherwise completes a tap-to-place move or a
     * double tap, otherwise selects the touched face-up card and starts a drag. Every path returns
     * true, so the touch is always consumed.
     */
    private boolean handleCardTouchDown(CardView cardView, MotionEvent event, float eventX, float eventY) {
        // touch on the main stack >> deal or recycle cards
        if (Game.currentGame.hasMainStack() && Game.currentGame.isMainStackTouched(eventX, eventY)) {
            // Recycling is only considered when the game limits recycles and the main stack is
            // empty; with no non-empty discard stack the code skips recycling and goes straight to
            // the deal.
            if (Game.currentGame.hasRecycleLimit() && Game.currentGame.getMainStack().isEmpty()) {
                // Check if there is any unfinished stack
                if (hasUnfinishedStack()) {
                    // With zero recycles left nothing is dealt and the selection is kept.
                    if (Game.currentGame.getRecyclesLeft() == 0) {
                        // No more cards to recycle
                        return true;
                    }

                    // recycle cards
                    Game.currentGame.useRecycle(this);
                }
            }

            // deal cards from the main stack
            Game.currentGame.dealFromMainStack();
            // A deal or recycle counts as one move in the session.
            Game.session.countMove();

            // update board layout
            Game.refreshHandler.sendEmptyMessageDelayed(0, 100);
            // Clearing the selection stops a card picked before the deal from staying selected.
            return clearSelection();
        }

        // A tap on an empty stack view only does something with tap-to-place on; it needs an
        // earlier selection from a different stack whose card is still movable.
        if (cardView.isStack() && Game.prefs.isTapToPlaceEnabled()) { // Touched view is a stack
            // check if (selectedCards, stack) pair is possible
            if (selection == null || selection.getStack() == Game.stacks[cardView.getId()] || !Game.currentGame.isMovable(selection.getCard())) {
                return clearSelection();
            }

            // calculate selected card's offset when created animation
            Game.drag.attach(selection.getCard(), event.getX(), event.getY());
            if (selection.getCard().canMoveTo(Game.stacks[cardView.getId()])) { // possible move
                // create animation
                Game.drag.dropOn(Game.stacks[cardView.getId()]);
            } else { // Impossible move >> back to original positions
                // reset puts the card back in place without playing a drop.
                Game.drag.reset();
            }
            return clearSelection();
        } else if (cardView.isCard() && Game.cards[cardView.getId()].isFaceUp()) { // Touched view is a card
            // Double-taps moving behaviour
            if (selection != null) {
                // A double tap needs the same stack as the current selection and a gap under 400
                // ms; a tap at 1000 ms then 1300 ms qualifies, but 1000 ms then 1450 ms starts a
                // fresh selection.
                if (Game.prefs.isDoubleTapEnabled() && selection.getStack() == Game.cards[cardView.getId()].getStack() && System.currentTimeMillis() - lastSelectTime < 400L) {
                    // When no automatic move is found, the code falls through and reselects the
                    // tapped card.
                    if (tryMoveSelection(event.getX(), event.getY())) {
                        return true;
                    }
                } else if (Game.prefs.isTapToPlaceEnabled() && selection.getStack() != Game.cards[cardView.getId()].getStack() && Game.currentGame.isMovable(selection.getCard())) {
                    // selected cards tapped onto a card of another stack
                    // calculate selected card's offset when created animation
                    Game.drag.attach(selection.getCard(), event.getX(), event.getY());
                    if (selection.getCard().canMoveTo(Game.cards[cardView.getId()].getStack())) {
                        Game.drag.dropOn(Game.cards[cardView.getId()].getStack());
                        return clearSelection();
                    } else { // Impossible move >> back to original positions
                        // After a failed tap-to-place the tapped card is selected below, so the
                        // tap still changes the selection.
                        Game.drag.reset();
                    }
                }
            }

            // otherwise select group of cards from touched card to the top of the stack
            if (Game.currentGame.isMovable(Game.cards[cardView.getId()])) {
                selection = new Selection(Game.cards[cardView.getId()], Game.cards[cardView.getId()].getStack());
                lastSelectTime = System.currentTimeMillis(); // for checking double-taps

                // > create dragging effects and translates the moving card
                if (Game.currentGame.isMovable(selection.getCard())) {
                    Game.drag.attach(selection.getCard(), event.getX(), event.getY());
                    Game.dragEffects.show(this, selection.getCard());
                }
            }
        }

        return true;
    }

    /**
     * Moves the dragged cards and their effects to the finger once Game.drag reports movement;
     * before that, small jitter leaves the cards in place.
     */
    private boolean onCardDragged(float eventX, float eventY) {
        if (Game.drag.hasMoved(eventX, eventY)) {
            // cards are dragging to new position
            Game.drag.moveTo(eventX, eventY);
            if (selection != null) {
                Game.dragEffects.place(this, selection.getCard());
            }
        }

        return true;
    }

    /**
     * Ends a drag: a moved card drops on the best overlapping stack or returns; a card that was
     * not moved is a tap, which may trigger tap-to-move or a drop onto the game's drop stack. When
     * nothing applies, the drag is cancelled but the selection is kept, so a later tap can place
     * it.
     */
    private boolean onCardReleased(float eventX, float eventY) {
        if (Game.drag.hasMoved(eventX, eventY)) {
            // cards are dropped >> check valid stack or back to original position
            Game.dragEffects.hide(this);
            CardStack dropTarget = findDropTarget(Game.drag.getCard());
            if (dropTarget != null) {
                Game.drag.dropOn(dropTarget);
            } else {
                Game.drag.cancel();
            }
            // Clearing here also hides the drag effects even when the drop was cancelled.
            return clearSelection();
        } else if (Game.prefs.isTapToMoveEnabled()) {
            if (tryMoveSelection(eventX, eventY)) {
                return true;
            }
        } else if (Game.currentGame.hasDropStack() && selection.getCard().canMoveTo(Game.currentGame.getDropStack())) {
            Game.drag.dropOn(Game.currentGame.getDropStack());
            return clearSelection();
        }
        Game.drag.cancel();
        return true;
    }

    /**
     * Looks for an automatic move for the selection and plays it as a drop; returns false when
     * none exists so the caller can fall back to other handling.
     */
    private boolean tryMoveSelection(float eventX, float eventY) {
        Selection moveSelection = null;
        // Smart move only applies to selections on tableau stacks, whose ids are at most
        // getLastTableauId.
        if (Game.prefs.isSmartMoveEnabled() && selection.getStackId() <= Game.currentGame.getLastTableauId()) {
            if (Game.prefs.isMoveWholeStackEnabled() && Game.currentGame.allowsStackMoves()) {
                // With whole-stack moves enabled, the search starts from the first face-up card of
                // the stack, not from the touched card.
                moveSelection = Game.currentGame.findMoveForCard(selection.getStack().getFirstUpCard());
            }
            // The whole-stack result is replaced by a stack-based search when none was found or
            // when its target id is at most the last play stack's id.
            if (moveSelection == null || moveSelection.getStackId() <= Game.currentGame.getLastPlayStack().getId()) {
                moveSelection = Game.currentGame.findMoveForStack(selection.getStack());
            }
        } else {
            if (Game.currentGame.isMovable(selection.getCard())) { // selected card can be moved
                moveSelection = Game.currentGame.findMoveForCard(selection.getCard());
            }
        }
        if (moveSelection != null) {
            // reset clears the drag state of the current selection before the chosen card, which
            // may differ from the touched one, is attached and dropped.
            Game.drag.reset();
            Game.drag.attach(moveSelection.getCard(), eventX, eventY);
            Game.drag.dropOn(moveSelection.getStack());
            return clearSelection();
        }
        return false;
    }

    /**
     * Found card stack where is user trying drop card
     */
    private CardStack findDropTarget(Card card) {
        float left = card.getX(); // card new position
        float top = card.getY();
        float right = card.getX() + card.view.getWidth();
        float bottom = card.getY() + card.view.getHeight();
        RectF cardDstRect = new RectF(left, top, right, bottom);
        float maxArea = 0;
        CardStack winner = null;

        for (CardStack stack : Game.stacks) {
            if (card.getStack() == stack) {
                continue;
            }

            RectF stackRect = stack.getRect();
            if (RectF.intersects(cardDstRect, stackRect)) { // card NEW POSITION rectangle hit stack rectangle
                // Found the stack that has MAXIMUM intersection area
                float area = Math.max(0, Math.min(cardDstRect.right, stackRect.right) - Math.max(cardDstRect.left, stackRect.left)) * Math.max(0, Math.min(cardDstRect.bottom, stackRect.bottom) - Math.max(cardDstRect.top, stackRect.top));
                // Only a strictly larger area replaces the winner, so on a tie the stack found
                // first in Game.stacks stays.
                if (area > maxArea) {
                    if (card.canMoveTo(stack)) {
                        winner = stack;
                        maxArea = area;
                    }
                }
            }
        }

        return winner;
    }

    /**
     * Returns true so touch handlers can end with return clearSelection() to consume the event.
     */
    private boolean clearSelection() {
        selection = null;
        Game.dragEffects.hide(this);
        return true;
    }

    /**
     * Must run before anything touches gameLayout, the counter texts or the buttons, because it
     * assigns those fields.
     */
    private void bindViews() {
        gameTitleText =  findViewById(R.id.text_game);

        highlightView = findViewById(R.id.card_highlight);
        gameLayout = findViewById(R.id.mainRelativeLayoutGame);
        timeText = findViewById(R.id.mainTextViewTime);
        scoreText = findViewById(R.id.mainTextViewScore);
        recyclesText = findViewById(R.id.textViewRecycles);
        autoCompleteLayout = findViewById(R.id.layoutAutoComplete);
        backgroundImage = findViewById(R.id.mainBackground);
        backgroundImage.setOnClickListener(this);
        undoButton = findViewById(R.id.btn_undo);
        newGameButton = findViewById(R.id.btn_new_game);
        hintButton = findViewById(R.id.btn_hint);
        mixButton = findViewById(R.id.btn_mix_card);
        highScoresButton = findViewById(R.id.btn_high_scores);
        settingButton = findViewById(R.id.btn_setting);
        gameRuleButton = findViewById(R.id.btn_game_rule);

        settingButton.setOnTouchListener(buttonTouchListener);
        gameRuleButton.setOnTouchListener(buttonTouchListener);
        highScoresButton.setOnTouchListener(buttonTouchListener);
        mixButton.setOnTouchListener(buttonTouchListener);
        newGameButton.setOnTouchListener(buttonTouchListener);
        hintButton.setOnTouchListener(buttonTouchListener);
        undoButton.setOnTouchListener(buttonTouchListener);

        findViewById(R.id.buttonMainAutoComplete).setOnClickListener(this);

        // Only the three listed game types set the title here; other types keep the layout's text
        // until startNewGame sets it.
        switch (Game.prefs.getGameType()) {
            case Game.GameInfo.KLONDIKE:
                gameTitleText.setText(R.string.games_klondike);
                break;
            case Game.GameInfo.VEGAS:
                gameTitleText.setText(R.string.games_vegas);
                break;
            case Game.GameInfo.FREECELL:
                gameTitleText.setText(R.string.games_Freecell);
                break;
        }
    }

    /**
     * Lays out and deals the board for the current game; it needs measured view sizes, so it runs
     * from the global-layout callback in onCreate or directly from startNewGame.
     */
    private void layoutBoard() {
        setButtonsAlpha(1.f);
        boolean isLandScape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Layout cardstacks
        Game.currentGame.layoutStacks(gameLayout, isLandScape, getApplicationContext());

        // prepare the deal of a new game
        if (Game.prefs.isNewGame()) {
            // A new game's deal is prepared before the stacks are reset and given their starting
            // states.
            Game.session.prepareDeal();
        }

        // Set card offset
        CardStack.spacing = Card.cardWidth / 2;

        // First, reset all card stacks state
        for (CardStack stack : Game.stacks) {
            stack.reset();
        }

        // Without per-game states, every stack whose id is at most the last tableau id starts DOWN
        // and all others start NONE.
        if (Game.currentGame.stackStates == null) {
            for (CardStack stack : Game.stacks) {
                stack.setState(stack.getId() <= Game.currentGame.getLastTableauId() ? CardStack.StackState.DOWN : CardStack.StackState.NONE);
            }
        } else { // game defines the state of each stack
            for (int i = 0; i < Game.stacks.length; i++) {
                // Stacks beyond the end of stackStates get NONE; with 3 entries and 10 stacks,
                // stacks 3 to 9 are NONE.
                Game.stacks[i].setState(Game.currentGame.stackStates.length > i ? Game.currentGame.stackStates[i] : CardStack.StackState.NONE);
            }
        }

        // Perform automatic card stacks layout
        Game.currentGame.arrangeStacks(gameLayout);

        // Start dealing Animation
        Game.dealer.deal();

        Game.timer.resume();

        // DelayHandler is given a 200 ms delay after the deal and timer resume are started.
        new DelayHandler(this).sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Saves score and session only when inGame is set, then finishes; highlightView is hidden
     * first so no hint stays visible.
     */
    private void exitGame() {
        // disable highlight hint when exit game
        highlightView.setVisibility(View.GONE);

        // update data & ads when exit game
        if (inGame) {
            Game.timer.pause();
            Game.session.commitScore();
            Game.session.save();
        }

        finish();
    }

    private void showHintAd() {
        adAction = 0;
        showRewardedAd();
    }

    private void showMixAd() {
        adAction = 1;
        showRewardedAd();
    }

    /**
     * Shows the rewarded ad chosen by adAction; if it has not loaded yet, a toast says so and a
     * new load starts for a later try.
     */
    private void showRewardedAd() {
        if (rewardedAd.isLoaded()) {

            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdClosed() {
                    // A shown rewarded ad is replaced by a newly loaded one so the next request
                    // has an ad ready.
                    Game.timer.resume();
                    rewardedAd = createRewardedAd();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                }

                @Override
                public void onRewardedAdOpened() {
                    Game.timer.pause();
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward sets the count to 2 rather than adding to it.
                    if (adAction == 0) {
                        GameManagerActivity.this.setHintCount(2);
                    } else if (adAction == 1) {
                        GameManagerActivity.this.setMixCount(2);
                    }
                }
            };

            rewardedAd.show(this, adCallback);
        } else {
            Toast.makeText(getApplicationContext(), R.string.msg_cannot_show_ads, Toast.LENGTH_SHORT).show();
            rewardedAd = createRewardedAd();
        }
    }

    public void showNoHintDialog() {
        // > display hint dialog
        ConfirmDialog fragment = ConfirmDialog.newInstance(getString(R.string.menu_hint), getString(R.string.msg_no_hint), getString(android.R.string.ok), null);
        fragment.show(getSupportFragmentManager(), "HINT_DIALOG");
    }

    /**
     * Handles the Spider suit choice; NONE_SELECTED reopens the game-select dialog. Choosing the
     * suit already in play while Spider is active either restarts, when the reselect preference is
     * on, or does nothing; any other choice records whether the suit changed and starts a fresh
     * Spider game.
     */
    @Override
    public void onSuitSelected(String suit) {
        String oldSuit;
        if (suit.equals("NONE_SELECTED")) {
            SelectGameDialog fragment = SelectGameDialog.newInstance(gameType, !Game.session.isFinished());
            fragment.show(getSupportFragmentManager(), "dialogRestart");
            return;
        }

        oldSuit = Game.prefs.getSpiderSuit();
        if (gameType == Game.GameInfo.SPIDER && suit.equals(oldSuit)) {
            if (Game.prefs.isNewGameOnReselect()) {
                Game.session.newGame();
            }
            return;
        }

        Game.prefs.setSuitChanged(!suit.equals(oldSuit));
        Game.prefs.setSpiderSuit(suit);
        startNewGame(Game.GameInfo.SPIDER, R.string.games_Spider);
    }

    // Game select dialog
    // if select at different game >> create new game
    // otherwise >> resume current game
    @Override
    public void onGameSelected(int gameID, int gameTitleResourceID) {
        // Spider always goes through the difficulty dialog, even when it is already the current
        // game.
        if (gameID == Game.GameInfo.SPIDER) {
            SpiderDifficultyDialog spiderDifficultyDialog = SpiderDifficultyDialog.newInstance();
            spiderDifficultyDialog.show(getSupportFragmentManager(), "SPIDER_DIFFICULTY_DIALOG");
        } else {
            if (gameID != gameType) {
                startNewGame(gameID, gameTitleResourceID);
            } else if (Game.prefs.isNewGameOnReselect()) {
                Game.session.newGame();
            }
        }
    }

    /**
     * Replaces the running game with a new one of type gameID: saves the old session before any
     * state is swapped, rebuilds session, game, prefs, history and every stack and card view, then
     * deals. The layout is already measured here, so layoutBoard is called directly.
     */
    private void startNewGame(int gameID, int gameTitleResourceID) {
        // set game type to preferences
        Game.timer.pause();
        // Saving before Game.session is replaced keeps the outgoing game's progress.
        Game.session.save();
        gameType = gameID;
        Game.prefs.setGameType(gameID);
        gameTitleText.setText(gameTitleResourceID);


        // update game info
        Game.session = new GameSession(this);
        Game.currentGame = Game.GameInfo.create(this, gameID);

        // Create new undo history
        Game.prefs.load(this);
        CardStack.loadBackground();
        Game.history = new UndoHistory();

        updateLayoutParams();

        // start a game
        gameLayout.removeAllViews();
        for (int i = 0; i < Game.stacks.length; i++) {
            Game.stacks[i] = new CardStack(i);
            Game.stacks[i].view = new CardView(this, this, CardView.CardViewType.STACK, i);
            Game.stacks[i].view.setImageBitmap(CardStack.background);
            gameLayout.addView(Game.stacks[i].view);
        }

        for (int i = 0; i < Game.cards.length; i++) {
            Game.cards[i] = new Card(i);
            Game.cards[i].view = new CardView(this, this, CardView.CardViewType.CARD, i);
            gameLayout.addView(Game.cards[i].view);
        }

        Game.dealer.prepare();

        layoutBoard();
    }

    /**
     * Ends a won game: auto-complete stops, score is committed and the session is marked finished
     * before the dialog appears. A failure to show the dialog is logged and the interstitial step
     * still runs. That ad is skipped while the app-open ad is showing.
     */
    public void showWonDialog() {
        autoCompleting = false;
        Game.session.commitScore();
        Game.session.markFinished();
        try {
            DialogFragment fragment = WonDialog.newInstance(gameType);
            // Not cancelable, so the dialog can only close through its own controls.
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "dialogWon");
        } catch (Exception e) {
            Log.e("showWonDialog: ", e.toString());
        }
        if (!AppOpenManager.isShowingAd)
            showInterstitialAd();
    }

    /**
     * Set button's alpha
     */
    private void setButtonsAlpha(float alpha) {
        hintButton.setAlpha(alpha);
        newGameButton.setAlpha(alpha);
        mixButton.setAlpha(alpha);
        highScoresButton.setAlpha(alpha);
        settingButton.setAlpha(alpha);
        gameRuleButton.setAlpha(alpha);
        undoButton.setAlpha(alpha);
    }

    /**
     * Shows the recycle counter only for games with a recycle limit that do not hide the count,
     * and places it over the game's recycle-count stack.
     */
    public void updateRecyclesView() {
        if (!Game.currentGame.hasRecycleLimit() || Game.currentGame.isRecycleCountHidden()) {
            recyclesText.setVisibility(View.GONE);
        } else {
            recyclesText.setVisibility(View.VISIBLE);
            recyclesText.setX(Game.currentGame.getRecycleCountStack().getX());
            recyclesText.setY(Game.currentGame.getRecycleCountStack().getY());
        }
    }

    /**
     * Places the menu bar and board from orientation and preferences: in landscape the ad area is
     * hidden and the menu sits on the right or left of the board. In portrait the ad area shows
     * and the menu sits above the ads or at the top. The board and its overlay share one params
     * object, which always adds BELOW the score layout.
     */
    public void updateLayoutParams() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ConstraintLayout layout = findViewById(R.id.linearLayout);
        RelativeLayout mainRelativeLayoutGame = findViewById(R.id.mainRelativeLayoutGame);
        RelativeLayout mainRelativeLayoutGameOverlay = findViewById(R.id.mainRelativeLayoutGameOverlay);
        RelativeLayout.LayoutParams linearLayoutParams;
        if (isLandscape) {
            findViewById(R.id.layout_ads).setVisibility(View.GONE);
            linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Game.prefs.getLandscapeMenuPosition().equals(GameStats.MENU_POSITION_RIGHT)) {
                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                frameLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.linearLayout);
            } else {
                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                frameLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.linearLayout);
            }
        } else {
            findViewById(R.id.layout_ads).setVisibility(View.VISIBLE);
            linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Game.prefs.getPortraitMenuPosition().equals(GameStats.MENU_POSITION_BOTTOM)) {
                linearLayoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_ads);
                frameLayoutParams.addRule(RelativeLayout.ABOVE, R.id.linearLayout);
            } else {
                linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                frameLayoutParams.addRule(RelativeLayout.BELOW, R.id.linearLayout);
            }
        }
        frameLayoutParams.addRule(RelativeLayout.BELOW, R.id.layoutScore);
        layout.setLayoutParams(linearLayoutParams);
        mainRelativeLayoutGame.setLayoutParams(frameLayoutParams);
        mainRelativeLayoutGameOverlay.setLayoutParams(frameLayoutParams);
    }

    /**
     * Load the banner ad (portrait only)
     */
    private void loadBannerAd() {
        // The banner is loaded only in portrait, matching the ad area that updateLayoutParams
        // hides in landscape.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!isLandscape) {
            BannerAdLoader bannerAd = BannerAdLoader.with(this, findViewById(R.id.fl_ad_banner));
            bannerAd.setAdUnitId(getString(R.string.admob_banner_id));
            bannerAd.load();
        }

        findViewById(R.id.text_remove_ads).setOnClickListener(this);
    }

    /**
     * create a new admob reward video
     */
    private RewardedAd createRewardedAd() {
        // Builds a rewarded ad and starts loading it at once; both load callbacks are empty, so
        // showRewardedAd checks isLoaded when it is needed.
        RewardedAd rv = new RewardedAd(this, getString(R.string.admob_rewarded_video_id));
        RewardedAdLoadCallback listener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        rv.loadAd(new AdRequest.Builder().build(), listener);
        return rv;
    }

    /**
     * Update hint, mix and recycle counters
     */
    public void refreshCounters() {
        // Reloads the counters from Game.prefs, overwriting the cached fields, and shows the
        // current game's recycles left.
        hintCount = Game.prefs.getHintCount();
        hintCountText.setText(String.valueOf(hintCount));
        mixCount = Game.prefs.getMixCount();
        mixCountText.setText(String.valueOf(mixCount));
        recyclesText.setText(String.format(Locale.getDefault(), "%d", Game.currentGame.getRecyclesLeft()));
    }

    /**
     * A count is spent and saved only when mixCards reports success.
     */
    private void useMixCount() {
        if (Game.currentGame.mixCards()) {
            mixCount--;
            mixCountText.setText(String.valueOf(mixCount));
            Game.prefs.setMixCount(mixCount);
        }
    }

    /**
     * Does nothing after the session is finished. With no mixes left it offers a rewarded ad. If
     * the game reports a mix blocker it shows an explanation with no action. Otherwise it mixes at
     * once, except on the very first mix, when an explanation dialog whose confirm performs the
     * mix is shown first.
     */
    private void onMixClicked() {
        if (!Game.session.isFinished()) {
            if (mixCount == 0) {
                ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.dialog_mix_cards_title), getString(R.string.msg_more_mix_cards), getString(R.string.show_ads), () -> showMixAd()
                );
                dialog.show(getSupportFragmentManager(), "MIX_DIALOG");
            } else {
                ConfirmDialog.OnConfirmListener confirmListener;
                String title, message, confirmText;
                if (Game.currentGame.getMixBlocker() == null) {
                    if (!Game.prefs.isFirstMix()) {
                        useMixCount();
                        return;
                    } else {
                        // explain mixing only once
                        Game.prefs.setFirstMix(false);
                        title = getString(R.string.dialog_mix_cards_title);
                        message = getString(R.string.dialog_mix_cards_text);
                        confirmText = getString(android.R.string.ok);

                        confirmListener = () -> useMixCount();
                    }
                } else {
                    title = getString(R.string.dialog_mix_cards_title);
                    message = getString(R.string.dialog_mix_cards_not_available);
                    confirmText = getString(android.R.string.ok);
                    confirmListener = null;
                }
                ConfirmDialog dialog = ConfirmDialog.newInstance(title, message, confirmText, confirmListener);
                dialog.show(getSupportFragmentManager(), "MIX_DIALOG");
            }
        }
    }

    /**
     * Show toast on UI thread
     */
    public void showToastOnUiThread(final String message) {
        // Safe to call from a worker thread because the toast work is posted to the UI thread.
        runOnUiThread(() -> showToast(GameManagerActivity.this, message));
    }

    /**
     * Show a toast message
     */
    private void showToast(GameManagerActivity context, String text) {
        // One Toast is reused, so a new message replaces the visible text instead of queuing
        // behind it.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // ignore BACK key when game is auto completing
            if (autoCompleting) {
                return false;
            }

            // BACK is always consumed. An interstitial is also shown when exitDialog.show() returns
            // true.
            if (exitDialog.show()) {
                showInterstitialAd();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void animateScale(View view, float scaleFactor) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleFactor);
        scaleXAnimator.setDuration(100L);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleFactor);
        scaleYAnimator.setDuration(100L);

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);

        // The restore to full size starts 50 ms late, so a quick tap still shows the shrink before
        // the button grows back.
        if (scaleFactor == 1.0) {
            scaleAnimatorSet.setStartDelay(50L);
        }
        scaleAnimatorSet.start();
    }

    /**
     * Routes touches on any stack or card view; it is registered as the listener for every
     * CardView, so the cast holds. Touches are ignored while the session is busy, and move or up
     * events count only during an active drag.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        CardView cardView = (CardView) view;

        // game is busy >> ignore all touches
        if (Game.session.isBusy()) {
            return true;
        }

        // When the first pointer's id is not 0 the gesture is treated as a stray multi-touch: any
        // drag is cancelled and the event is consumed.
        if (motionEvent.getPointerId(0) != 0) {
            // Is there some cards selected >> unselect them
            if (Game.drag.isActive()) {
                Game.drag.cancel();
                clearSelection();
            }
            return true;
        }

        // Adding the view's position turns view-relative coordinates into game-layout coordinates;
        // a touch at (10,20) on a card at (300,400) becomes (310,420).
        float eventX = motionEvent.getX() + cardView.getX();
        float eventY = motionEvent.getY() + cardView.getY();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            return handleCardTouchDown(cardView, motionEvent, eventX, eventY);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && Game.drag.isActive()) {
            return onCardDragged(eventX, eventY);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && Game.drag.isActive()) {
            return onCardReleased(eventX, eventY);
        }

        return true;
    }

    /**
     * True when any of the game's discard stacks still holds a card; handleCardTouchDown needs
     * this before recycling.
     */
    private boolean hasUnfinishedStack() {
        for (CardStack stack : Game.currentGame.getDiscardStacks()) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets every button to full opacity, then dims undo to half when the history has nothing to
     * undo.
     */
    public void updateUndoButton() {
        setButtonsAlpha(1);
        if (Game.history.canUndo()) {
            undoButton.setAlpha(1);
        } else {
            undoButton.setAlpha(.5f);
        }
    }

    /**
     * Updates the field, the stored preference and the label together so the three stay equal.
     */
    public void setHintCount(int num) {
        hintCount = num;
        Game.prefs.setHintCount(hintCount);
        hintCountText.setText(String.valueOf(hintCount));
    }

    public void setMixCount(int num) {
        mixCount = num;
        Game.prefs.setMixCount(mixCount);
        mixCountText.setText(String.valueOf(mixCount));
    }

    /**
     * If no interstitial is ready, this call only starts a load and nothing is shown; the listener
     * in onCreate reloads after each close.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public void showCannotMixDialog() {
        ConfirmDialog fragment = ConfirmDialog.newInstance(getString(R.string.dialog_mix_cards_title), getString(R.string.msg_cannot_mix_cards), getString(R.string.dialog_start_new_game_title), () -> Game.session.newGame());
        fragment.show(getSupportFragmentManager(), "MIX_DIALOG");
    }

    public void updateBackground() {
        // The background index from prefs must lie in 0 to 7, matching these eight entries.
        int[] bg = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8};

        if (backgroundImage != null) {
            backgroundImage.setImageResource(bg[Game.prefs.getBackgroundIndex()]);
        }
    }

    /**
     * Posts the update to scoreText's queue, so callers off the UI thread can use it.
     */
    public void updateScoreAsync(final long score) {
        scoreText.post(() -> GameManagerActivity.this.updateScoreText(score));
    }

    private void updateScoreText(final long score) {
        String currencySymbol = Game.currentGame.isMoneyScore() ? "$" : "";
        // For a money game a score of 150 shows as "150 $"; otherwise the symbol is empty and the
        // text is "150 " with a trailing space.
        scoreText.setText(String.format("%s %s", score, currencySymbol));
    }

    /**
     * When the activity is recreated with saved state, the static Game objects are not rebuilt
     * from the bundle. Instead it relaunches SplashActivity in a cleared task, finishes before its
     * restored dialogs are shown and skips all setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_manager);
        if (savedInstanceState != null){
            Intent i = new Intent(this, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        // The exit dialog's confirm action runs exitGame, which saves and finishes.
        ExitDialog.Builder exitDialogBuilder = new ExitDialog.Builder(this, getString(R.string.admob_native_id),()-> exitGame());

        exitDialogBuilder.setCancelable(false);
        exitDialogBuilder.setCanceledOnTouchOutside(false);
        exitDialog = exitDialogBuilder.build();

        // create reward video
        rewardedAd = createRewardedAd();

        // create interstitial ads
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Each time an interstitial closes, the next one starts loading.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        // admob: banner ads
        loadBannerAd();

        // find views
        bindViews();
        // instance is set only after the views are bound, so other code that reads it sees bound
        // fields.
        instance = this;
        gameType = Game.prefs.getGameType();

        // init game's stuffs
        Game.dealer = new Dealer(this);
        Game.session = new GameSession(this);
        Game.sounds = new SoundManager(this);

        Game.winAnimation = new BoardEffects(this);
        Game.timer = new TimerController(this);
        Game.animator = new Renderer(this);

        // create the current game
        Game.currentGame = Game.GameInfo.create(this, gameType);

        // Create new undo history
        Game.prefs.load(this);
        CardStack.loadBackground();
        Game.history = new UndoHistory();

        // initialize game layout params
        updateLayoutParams();

        // create card stacks resources and card views
        for (int i = 0; i < Game.stacks.length; i++) {
            Game.stacks[i] = new CardStack(i); // card stack
            Game.stacks[i].view = new CardView(this, this, CardView.CardViewType.STACK, i); // card view
            Game.stacks[i].view.setImageBitmap(CardStack.background);
            gameLayout.addView(Game.stacks[i].view); // add card view to game layout
        }

        // create cards resources and card views
        for (int i = 0; i < Game.cards.length; i++) {
            Game.cards[i] = new Card(i); // card
            Game.cards[i].view = new CardView(this, this, CardView.CardViewType.CARD, i); // card view
            gameLayout.addView(Game.cards[i].view); // add card view to game layout
        }

        // prepare runs after every card view exists so the dealer can work with all cards.
        Game.dealer.prepare();

        // start a game once the layout is measured
        gameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutBoard();
            }
        });

        // init hint count
        hintCount = Game.prefs.getHintCount();
        hintCountText = findViewById(R.id.text_number_hint);
        hintCountText.setText(String.valueOf(hintCount));

        // init mix count
        mixCount = Game.prefs.getMixCount();
        mixCountText = findViewById(R.id.text_number_mix);
        mixCountText.setText(String.valueOf(mixCount));
    }

    @Override
    public void onDestroy() {
        if (instance == this) instance = null;

        super.onDestroy();
    }

    /**
     * Ignored while the session is busy. Any drag or selection is dropped first, then clicks
     * closer than 1000 ms to the last accepted one are ignored. The time is only updated when a
     * click is accepted: clicks at 5000, 5600 and 6100 ms give accept, ignore, accept.
     */
    public void onMenuClick(View view) {
        if (Game.session.isBusy()) {
            return;
        }

        // if select a card >> cancel selection
        if (Game.drag.isActive()) {
            Game.drag.cancel();
        }

        // clear any selected card
        clearSelection();

        if (SystemClock.elapsedRealtime() - lastMenuClickTime < 1000) return;
        lastMenuClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {

            // game rules
            case R.id.btn_game_rule:
                GameRulesDialog gameRulesDialog = GameRulesDialog.newInstance(Game.currentGame.getName());
                currentDialog = gameRulesDialog;
                gameRulesDialog.show(getSupportFragmentManager(), "GAME_RULE_DIALOG");
                // The interstitial is tried only when the current millisecond count is even.
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;

            //high score
            case R.id.btn_high_scores:
                showHighScores();
                if (System.currentTimeMillis() % 2 == 0) {
                    showInterstitialAd();
                }
                break;

            // setting
            case R.id.btn_setting:
                // The timer is paused before leaving for settings; onResume resumes it when this
                // screen returns.
                Game.timer.pause();
                startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                showInterstitialAd();
                break;

            //mix
            case R.id.text_number_mix:
            case R.id.btn_mix_card:
                onMixClicked();
                break;
            case R.id.btn_hint:
            case R.id.text_number_hint:
                useHint();
                break;
            case R.id.btn_new_game:
                showRestartDialog();
                break;
            case R.id.btn_undo:
                // Undo is not started once the session is finished.
                if (!Game.session.isFinished()) {
                    Game.history.startUndo(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing on a finished session; with no hints left it offers a rewarded ad, otherwise it
     * calls Game.selection.notifyChange(). The count is not changed here.
     */
    private void useHint() {
        if (!Game.session.isFinished()) {
            if (hintCount == 0) {
                ConfirmDialog fragment = ConfirmDialog.newInstance(getString(R.string.menu_hint), getString(R.string.msg_get_more_hint), getString(R.string.show_ads), () -> showHintAd());
                fragment.show(getSupportFragmentManager(), "HINT_DIALOG");
            } else {
                Game.selection.notifyChange();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Starting auto-complete commits the score and marks the session finished at once,
            // dims the buttons and sets autoCompleting so buttons and BACK are ignored until
            // showWonDialog.
            case R.id.buttonMainAutoComplete:
                highlightView.setVisibility(View.GONE);
                Game.timer.pause();
                Game.winAnimation.startAutoComplete();
                setButtonsAlpha(0.5f);
                autoCompleting = true;
                Game.session.commitScore();
                Game.session.markFinished();
                break;

        }

    }

    /**
     * During auto complete the timer is neither paused nor saved. The timer pause is skipped when
     * currentDialog is set and its isAdded() returns true.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (inGame && !autoCompleting) {
            if (currentDialog == null || !currentDialog.isAdded()) {
                Game.timer.pause();
            }
            Game.session.save();
        }
        // paused is set whether or not a game is running; isPaused reads it.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: with a tracked dialog still added the timer is left as it is.
        if (inGame) {
            if (currentDialog == null || !currentDialog.isAdded()) {
                Game.timer.resume();
            }
        }
        updateBackground();
        paused = false;
        // An auto-complete still running on return is started again and the buttons are dimmed
        // again.
        if (autoCompleting) {
            Game.winAnimation.startAutoComplete();
            setButtonsAlpha(0.5f);
        }
    }
}
