/*
 * Lists up to ten stored high scores and offers a reset button guarded by a confirmation dialog.
 * The game timer is paused when the dialog is first created, but not when it is restored from
 * saved state. onViewCreated copies rows from Game.scores into HighScoreAdapter entries and wires
 * up the buttons. onResetTouch handles the reset button's press, shrink and release-inside check
 * the same way ConfirmDialog does, then opens a ConfirmDialog whose action clears the stored
 * scores and the list and hides the button. The close button and onCancel both resume the timer.
 */
package com.evvitra.spider.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitra.spider.Game;
import com.evvitra.spider.ui.adapter.HighScoreAdapter;

import gameoffline.spidersolitaire.cardgames.R;

import java.util.ArrayList;
import java.util.List;

public class HighScoreDialog extends DialogFragment {
    /**
     * Set from a press until its release or cancel. A second press during that time is refused.
     */
    private boolean touching;
    /**
     * Id of the view that began the press. A release reported by any other view is ignored.
     */
    private int pressedViewId;

    private void onCloseClicked(View v) {
        // dismiss() does not go through onCancel, so this path resumes the timer itself.
        Game.timer.resume();
        dismiss();
    }

    private boolean onResetTouch(HighScoreAdapter adapter, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (touching)
                return false;

            touching = true;
            pressedViewId = v.getId();
            animateScale(v, 0.85f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedViewId != v.getId())
                return false;

            touching = false;
            // The size is restored before the inside check, so a release outside the button still
            // undoes the shrink.
            animateScale(v, 1.f);

            float x = event.getX();
            float y = event.getY();

            // Touch released outside the view
            if (x <= 0 || x >= v.getWidth() || y <= 0 || y >= v.getHeight())
                return true;

            // Reached only when the finger lifts inside the button.
            if (v.getId() == R.id.btn_reset) {
                // Ask for deletion
                ConfirmDialog.newInstance(
                        getString(R.string.reset),
                        getString(R.string.msg_reset_high_score),
                        getString(android.R.string.ok),
                        () -> {
                            // Runs only when OK is chosen. It clears the stored scores, empties
                            // the adapter's list and hides reset, since nothing is left to clear.
                            Game.scores.clear();
                            adapter.clearScores();
                            v.setVisibility(View.INVISIBLE);
                        })
                        .show(getParentFragmentManager(), "RESET_DIALOG");
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            animateScale(v, 1.f);
        }
        return true;
    }

    /**
     * Both scale axes animate over 100 ms. Restoring to full size starts after a 50 ms delay.
     */
    private void animateScale(View v, float scale) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(v, "scaleX", scale);
        animX.setDuration(100);
        ObjectAnimator animY = ObjectAnimator.ofFloat(v, "scaleY", scale);
        animY.setDuration(100);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animX, animY);
        if (scale == 1.f)
            set.setStartDelay(50);
        set.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            // Disable TITLE display
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Timer will be resumed in the callback on dialog dismiss
        if (savedInstanceState == null)
            Game.timer.pause();

        List<HighScoreAdapter.HighScoreEntry> scores = new ArrayList<>();
        // Reads rows 0 to 9, where column 0 is the score, column 1 the duration in seconds and
        // column 2 the timestamp. Rows whose score is 0 are skipped, so rows holding scores 500, 0
        // and 300 yield two entries.
        for (int i = 0; i < 10; i++) {
            long scoreVal = Game.scores.getValue(i, 0);
            if (scoreVal == 0)
                continue;

            HighScoreAdapter.HighScoreEntry score = new HighScoreAdapter.HighScoreEntry();
            score.score = Game.scores.getValue(i, 0);
            score.durationSeconds = Game.scores.getValue(i, 1);
            score.timestamp = Game.scores.getValue(i, 2);
            scores.add(score);
        }

        HighScoreAdapter adapter = new HighScoreAdapter(scores);
        RecyclerView recyclerView = view.findViewById(R.id.rv_high_score);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        // With no scores there is nothing to reset, so the button is hidden but still takes up its
        // space in the layout.
        if (scores.isEmpty()) {
            view.findViewById(R.id.btn_reset).setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCloseClicked(v));
        // The lambda passes the adapter to onResetTouch so the confirm action can clear the list
        // shown in this dialog.
        view.findViewById(R.id.btn_reset).setOnTouchListener(
                (v, e) -> onResetTouch(adapter, v, e));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_high_score, container, false);
    }

    // Called only for BACK and touch-outside cancellation
    @Override
    public void onCancel(DialogInterface dialog) {
        Game.timer.resume();
        super.onCancel(dialog);
    }
}
