/*
 * Shows the result of a won game under a rotating trophy: total score, time, highest score and,
 * for games with a bonus, the bonus. Each number is read from the live Game objects on first
 * creation and stored in onSaveInstanceState, so a recreated dialog shows the same values instead
 * of re-reading them. One button starts a new game and the other opens SelectGameDialog without
 * its New game and Replay buttons; both close this dialog.
 */
package com.evvitra.spider.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvitra.spider.Game;

import java.util.Locale;

import gameoffline.spidersolitaire.cardgames.R;

public class WonDialog extends DialogFragment implements View.OnClickListener {

    private ImageView trophyImage;
    /**
     * Read from the arguments and passed on to SelectGameDialog so it marks the game just won.
     */
    private int gameType;
    /**
     * Kept as fields so onSaveInstanceState can store them; bonus stays 0 when the game has no
     * bonus.
     */
    private long score, bonus, total, time, highestScore;

    public static WonDialog newInstance(int gameType) {
        WonDialog dialog = new WonDialog();
        Bundle args = new Bundle();
        args.putInt("GAME_TYPE", gameType);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_won, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gameType = requireArguments().getInt("GAME_TYPE");

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        trophyImage = view.findViewById(R.id.ic_win_2);
        Animation rotate = AnimationUtils.loadAnimation(requireContext(), R.anim.rotate);
        trophyImage.startAnimation(rotate);

        TextView scoreText = view.findViewById(R.id.text_score);
        TextView bonusText = view.findViewById(R.id.text_bonus);
        TextView timeText = view.findViewById(R.id.text_time);
        TextView highestScoreText = view.findViewById(R.id.text_highest_score);

        // Each value prefers the saved copy under its key and falls back to the live game state
        // when there is none.
        score = savedInstanceState != null && savedInstanceState.containsKey("PREF_KEY_SCORE") ? savedInstanceState.getLong("PREF_KEY_SCORE") : Game.scores.getScore();

        total = savedInstanceState != null && savedInstanceState.containsKey("TOTAL") ? savedInstanceState.getLong("TOTAL") : Game.scores.getTotalScore();

        time = savedInstanceState != null && savedInstanceState.containsKey("TIME") ? savedInstanceState.getLong("TIME") : Game.timer.getTime();

        highestScore = savedInstanceState != null && savedInstanceState.containsKey("HIGHEST_SCORE") ? savedInstanceState.getLong("HIGHEST_SCORE") : Game.scores.getValue(0, 0);

        // The score row shows total, not score; score is only carried through the saved state.
        scoreText.setText(total + "");
        // time is formatted as seconds, and the hours field appears only from one hour up: 3725
        // gives 01:02:05, while 125 gives 02:05.
        if (time / 3600 > 0) {
            timeText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 60)));
        } else {
            timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", (time % 3600) / 60, (time % 60)));
        }

        // A highest score of 0 is replaced by this game's total, so the row never shows 0 while
        // total is non-zero.
        if (highestScore == 0) {
            highestScore = total;
        }
        highestScoreText.setText(highestScore + "");

        // With no bonus the whole bonus row is removed and bonus keeps its default of 0.
        if (Game.currentGame.hasBonus()) {
            bonus = savedInstanceState != null && savedInstanceState.containsKey("BONUS") ? savedInstanceState.getLong("BONUS") : Game.scores.getBonus();
            bonusText.setText(bonus + "");
        } else {
            view.findViewById(R.id.layout_bonus).setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_new_game).setOnClickListener(this);
        view.findViewById(R.id.btn_select_game).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new_game:
                Game.session.newGame();
                break;
            case R.id.btn_select_game:
                // showButtons false hides New game and Replay in the select dialog. It is shown on
                // the activity's fragment manager, so it isn't owned by this dialog, which is
                // dismissed right after.
                SelectGameDialog.newInstance(gameType, false).show(requireActivity().getSupportFragmentManager(), "dialogRestart");
                break;
        }

        this.dismiss();
    }

    @Override
    public void dismiss() {
        // Stops the trophy rotation started in onViewCreated before the dialog closes; both button
        // paths end here through onClick.
        trophyImage.clearAnimation();
        super.dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in onViewCreated; bonus is written even when it stayed 0.
        outState.putLong("PREF_KEY_SCORE", score);
        outState.putLong("BONUS", bonus);
        outState.putLong("TOTAL", total);
        outState.putLong("TIME", time);
        outState.putLong("HIGHEST_SCORE", highestScore);
    }
}
