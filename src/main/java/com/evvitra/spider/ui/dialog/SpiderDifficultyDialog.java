/*
 * Lets the player pick how many suits Spider uses: one, two or four. onViewCreated loads the
 * stored choice from Game.prefs into suit and checks its row, and onClick moves the check between
 * rows and updates suit. Cancel reports "NONE_SELECTED". The Done button is handled by
 * handleDoneTouch, which passes suit to the activity's OnGameSelectedListener and closes the
 * dialog.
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
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvitra.spider.Game;

import gameoffline.spidersolitaire.cardgames.R;

public class SpiderDifficultyDialog extends DialogFragment implements View.OnClickListener {

    private SelectGameDialog.OnGameSelectedListener listener;
    /**
     * Each holds ic_check when its row is the current choice and circle_border otherwise;
     * unselected rows start with whatever image the layout gives them.
     */
    private ImageView oneSuitCheck, twoSuitsCheck, fourSuitsCheck;

    /**
     * Same press tracking as SelectGameDialog, used here only by the Done button.
     */
    private boolean pressed;
    private int pressedId;

    /**
     * The suit count as a string: "1", "2" or "4". This default is replaced by the stored value in
     * onViewCreated.
     */
    private String suit = "1";

    public static SpiderDifficultyDialog newInstance() {
        return new SpiderDifficultyDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (getActivity() instanceof SelectGameDialog.OnGameSelectedListener) {
            listener = (SelectGameDialog.OnGameSelectedListener) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_spider_difficulty, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        oneSuitCheck = view.findViewById(R.id.one_suit_check);
        twoSuitsCheck = view.findViewById(R.id.two_suits_check);
        fourSuitsCheck = view.findViewById(R.id.four_suits_check);

        // A stored value other than "1", "2" or "4" checks no row, yet suit keeps it and Done
        // would report it unchanged. suit isn't put in saved state, so after recreation this
        // reloads the stored value and an unconfirmed pick is lost.
        suit = Game.prefs.getSpiderSuit();
        switch (suit) {
            case "1":
                oneSuitCheck.setImageResource(R.drawable.ic_check);
                break;
            case "2":
                twoSuitsCheck.setImageResource(R.drawable.ic_check);
                break;
            case "4":
                fourSuitsCheck.setImageResource(R.drawable.ic_check);
                break;
        }

        // Row taps only change the local choice; nothing is reported until Done or Cancel.
        view.findViewById(R.id.one_suit).setOnClickListener(this);
        view.findViewById(R.id.two_suits).setOnClickListener(this);
        view.findViewById(R.id.four_suits).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Done uses a touch handler instead of a click listener so it scales down while held and
        // acts only on a release inside it.
        view.findViewById(R.id.btn_done).setOnTouchListener((v, event) -> handleDoneTouch(v, event));

        // Back press and outside taps don't close the dialog; the player must use Done or Cancel.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_suit:
                // Each row sets suit and resets the other two images, so exactly one row is
                // checked after any row tap.
                suit = "1";
                oneSuitCheck.setImageResource(R.drawable.ic_check);
                twoSuitsCheck.setImageResource(R.drawable.circle_border);
                fourSuitsCheck.setImageResource(R.drawable.circle_border);
                break;
            case R.id.two_suits:
                suit = "2";
                twoSuitsCheck.setImageResource(R.drawable.ic_check);
                oneSuitCheck.setImageResource(R.drawable.circle_border);
                fourSuitsCheck.setImageResource(R.drawable.circle_border);
                break;
            case R.id.four_suits:
                suit = "4";
                fourSuitsCheck.setImageResource(R.drawable.ic_check);
                twoSuitsCheck.setImageResource(R.drawable.circle_border);
                oneSuitCheck.setImageResource(R.drawable.circle_border);
                break;
            case R.id.btn_cancel:
                // Cancel still notifies the listener, but with "NONE_SELECTED" instead of a count.
                if (listener != null) {
                    listener.onSuitSelected("NONE_SELECTED");
                }
                this.dismiss();
                break;
        }
    }

    private boolean handleDoneTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A second press is ignored until the first one ends.
            if (pressed) {
                return false;
            }
            pressed = true;
            pressedId = v.getId();

            animateScale(v, 0.85f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The handler is attached only to btn_done, so this id check and the one below always
            // match here.
            if (pressedId != v.getId()) {
                return false;
            }
            pressed = false;

            animateScale(v, 1f);

            float x = event.getX();
            float y = event.getY();
            // A lift inside the button reports the chosen suit and closes the dialog; a lift
            // outside only restores the size.
            if (x > 0 && x < v.getWidth() && y > 0 && y < v.getHeight()) {
                if (v.getId() == R.id.btn_done) {
                    if (listener != null) {
                        listener.onSuitSelected(suit);
                    }
                    this.dismiss();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            animateScale(v, 1f);
        }

        // Consuming every event keeps the rest of the gesture coming to this handler.
        return true;
    }

    private void animateScale(View v, float scale) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, "scaleX", scale);
        scaleXAnim.setDuration(100);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, "scaleY", scale);
        scaleYAnim.setDuration(100);
        AnimatorSet scaleAnim = new AnimatorSet();
        // The release waits 50 ms so a quick tap still shows the shrink.
        if (scale == 1) {
            scaleAnim.setStartDelay(50);
        }
        scaleAnim.playTogether(scaleXAnim, scaleYAnim);
        scaleAnim.start();
    }
}
