/*
 * Lets the player switch between Spider, Klondike, Vegas and FreeCell, and optionally start a new
 * game or replay the current one. newInstance stores the starting game type and the button flag in
 * the arguments, and onViewCreated reads them, marks the current game and wires the views. Taps on
 * the game icons and Cancel go to onClick, while presses on New game and Replay go to onTouch. A
 * chosen game is reported to the hosting activity through OnGameSelectedListener. Game icons,
 * Cancel and completed presses end with dismiss, but the two app-page icons leave the dialog open.
 */
package com.evvitra.spider.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bsoft.core.AppUtils;
import com.evvitra.spider.Game;

import gameoffline.spidersolitaire.cardgames.R;

public class SelectGameDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Implemented by the hosting activity. onGameSelected gets one of the Game.GameInfo type
     * constants together with the string resource of that game's name. onSuitSelected is called by
     * SpiderDifficultyDialog with the suit count string, or with "NONE_SELECTED" on cancel.
     */
    public interface OnGameSelectedListener {
        void onSuitSelected(String suit);
        void onGameSelected(int gameType, int nameID);
    }

    /**
     * Copied from the arguments in onViewCreated; false removes New game and Replay from the
     * layout.
     */
    private boolean showButtons;
    /**
     * True from an ACTION_DOWN until the matching ACTION_UP or ACTION_CANCEL. Both buttons share
     * it, so a press on the other button is ignored while one is held.
     */
    private boolean pressed;
    /**
     * Id of the button whose ACTION_DOWN set pressed; an ACTION_UP from any other view is refused.
     */
    private int pressedId;
    private View spiderCheck;
    private View klondikeCheck;
    private View vegasCheck;
    private View freecellCheck;
    /**
     * Null when the activity doesn't implement the interface; game taps then only close the
     * dialog.
     */
    private OnGameSelectedListener listener;

    /**
     * The game the dialog was opened with, read from the arguments and used by the switch in
     * onViewCreated and by showSelectedCheck.
     */
    private int gameType;

    /**
     * Both values are kept in the arguments, so a recreated dialog has them too. A gameType other
     * than 0, 1, 6 or 13 shows no check mark, and showButtons false hides New game and Replay.
     */
    public static SelectGameDialog newInstance(int gameType, boolean showButtons) {
        SelectGameDialog fragment = new SelectGameDialog();
        Bundle args = new Bundle();
        args.putInt("GAME_TYPE", gameType);
        args.putBoolean("SHOW_BUTTONS", showButtons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Only the activity is checked, not the context parameter, so a parent fragment
        // implementing the interface is not picked up.
        if (getActivity() instanceof OnGameSelectedListener) {
            listener = (OnGameSelectedListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_game, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments are set, so the dialog
        // must be built with newInstance.
        gameType = requireArguments().getInt("GAME_TYPE");
        showButtons = requireArguments().getBoolean("SHOW_BUTTONS");

        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(Game.currentGame.getName());

        spiderCheck = view.findViewById(R.id.ic_check_spider);
        klondikeCheck = view.findViewById(R.id.ic_check_klondike);
        vegasCheck = view.findViewById(R.id.ic_check_vegas);
        freecellCheck = view.findViewById(R.id.ic_check_freecell);

        // game types: 0 Klondike, 1 Vegas, 6 FreeCell, 13 Spider
        switch (gameType) {
            case Game.GameInfo.SPIDER:
                spiderCheck.setVisibility(View.VISIBLE);
                break;
            case Game.GameInfo.KLONDIKE:
                klondikeCheck.setVisibility(View.VISIBLE);
                break;
            case Game.GameInfo.VEGAS:
                vegasCheck.setVisibility(View.VISIBLE);
                break;
            case Game.GameInfo.FREECELL:
                freecellCheck.setVisibility(View.VISIBLE);
                break;
        }

        // New game and Replay use onTouch rather than onClick so they can shrink while held. With
        // showButtons false they are set to GONE, so they take no space in the layout.
        if (showButtons) {
            view.findViewById(R.id.btn_new_game).setOnTouchListener(this);
            view.findViewById(R.id.btn_replay).setOnTouchListener(this);
        } else {
            view.findViewById(R.id.btn_new_game).setVisibility(View.GONE);
            view.findViewById(R.id.btn_replay).setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.ic_spider).setOnClickListener(this);
        view.findViewById(R.id.ic_klondike).setOnClickListener(this);
        view.findViewById(R.id.ic_vegas).setOnClickListener(this);
        view.findViewById(R.id.ic_freecell).setOnClickListener(this);
        view.findViewById(R.id.ic_game_1).setOnClickListener(this);
        view.findViewById(R.id.ic_game_2).setOnClickListener(this);

        // Runs only when the fragment is shown as a dialog with a window. The transparent
        // background means only the inflated layout is drawn, without the default window
        // background.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Back press and taps outside don't close the dialog; only its buttons and icons do.
        setCancelable(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press is ignored while another button is still held.
            if (pressed) {
                return false;
            }
            pressed = true;
            pressedId = v.getId();

            animateScale(v, 0.85f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // An UP from a view other than the pressed one is ignored and leaves pressed set.
            if (pressedId != v.getId()) {
                return false;
            }
            pressed = false;

            animateScale(v, 1f);

            // The coordinates are relative to the button, so the action fires only if the finger
            // lifts inside it. For example, on a 200×80 button, lifting at (210, 40) only scales
            // the button back. The strict comparisons also reject a lift exactly at 0.
            float x = event.getX();
            float y = event.getY();
            if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight()) {
                switch (v.getId()) {
                    case R.id.btn_replay:
                        dismiss();
                        break;
                    case R.id.btn_new_game:
                        startNewGame();
                        break;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture, for instance when a parent view takes it over, clears the press
            // and restores the size without acting.
            pressed = false;
            animateScale(v, 1f);
        }

        // Returning true consumes the event, so later ACTION_UP and ACTION_CANCEL events of this
        // gesture reach onTouch.
        return true;
    }

    // shows the check mark of the game type the dialog was opened with
    private void showSelectedCheck() {
        // Marks are only made visible and never hidden here, so repeated calls change nothing
        // further.
        switch (gameType) {
            case Game.GameInfo.KLONDIKE:
                klondikeCheck.setVisibility(View.VISIBLE);
                break;
            case Game.GameInfo.VEGAS:
                vegasCheck.setVisibility(View.VISIBLE);
                break;
            case Game.GameInfo.FREECELL:
                freecellCheck.setVisibility(View.VISIBLE);
                break;
            case Game.GameInfo.SPIDER:
                spiderCheck.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void startNewGame() {
        // The confirmation appears only once: the hint flag is cleared before the dialog is shown,
        // so later calls start the game directly.
        if (Game.prefs.shouldShowNewGameHint()) {
            Game.prefs.setShowNewGameHint(false);
            // Shown on the activity's fragment manager, not this fragment's child manager, so it
            // isn't owned by this dialog, which is dismissed right after. Its OK action starts the
            // game.
            ConfirmDialog.newInstance(
                    getString(R.string.dialog_start_new_game_title),
                    getString(R.string.dialog_start_new_game_text),
                    getString(android.R.string.ok),
                    () -> Game.session.newGame()
            ).show(requireActivity().getSupportFragmentManager(), "NEW_GAME_DIALOG");
        } else {
            Game.session.newGame();
        }
        // Runs in both branches, so this dialog closes before the confirmation is answered.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel reports nothing and goes straight to the dismiss below.
            case R.id.btn_cancel:
                break;
            case R.id.ic_spider:
                // The order is the starting game's mark, then the tapped game's mark, then the
                // listener, then dismiss. Both marks can therefore be visible until the dialog
                // closes.
                showSelectedCheck();
                spiderCheck.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onGameSelected(Game.GameInfo.SPIDER, R.string.games_Spider);
                }
                break;
            case R.id.ic_klondike:
                showSelectedCheck();
                klondikeCheck.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onGameSelected(Game.GameInfo.KLONDIKE, R.string.games_klondike);
                }
                break;
            case R.id.ic_vegas:
                showSelectedCheck();
                vegasCheck.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onGameSelected(Game.GameInfo.VEGAS, R.string.games_vegas);
                }
                break;
            case R.id.ic_freecell:
                showSelectedCheck();
                freecellCheck.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onGameSelected(Game.GameInfo.FREECELL, R.string.games_Freecell);
                }
                break;
            case R.id.ic_game_1:
                // The two app-page icons return early, so the dialog stays open after
                // AppUtils.openAppPage.
                AppUtils.openAppPage(requireContext(), "com.puzzle.merge.number.shooter");
                return;
            case R.id.ic_game_2:
                AppUtils.openAppPage(requireContext(), "com.allgame.fruitburst.match3game.mania");
                return;
        }
        dismiss();
    }

    private void animateScale(View v, float scale) {
        // Each axis animates from its current scale to the target over 100 ms, played together so
        // the button resizes evenly.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", scale);
        scaleXAnim.setDuration(100);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", scale);
        scaleYAnim.setDuration(100);
        AnimatorSet scaleAnim = new AnimatorSet();
        // The exact float comparison works because callers pass the literal 1f. The 50 ms delay on
        // release means a quick tap still shows the 0.85 shrink before the button grows back.
        if (scale == 1) {
            scaleAnim.setStartDelay(50);
        }
        scaleAnim.playTogether(scaleXAnim, scaleYAnim);
        scaleAnim.start();
    }
}
