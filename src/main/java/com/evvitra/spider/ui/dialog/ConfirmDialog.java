/*
 * Shows a title, a message, an optional OK button and a cancel button in a transparent window. The
 * dialog is the touch listener for both buttons. A press shrinks the button; a release restores it
 * and, only if the finger lifts inside the button, OK runs the confirm listener and either button
 * dismisses. The touching flag and pressedViewId together allow one button press at a time and tie
 * each release to the view that was pressed. Callers build the dialog through newInstance, which
 * sets the texts and listener directly on the fields.
 */
package com.evvitra.spider.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import gameoffline.spidersolitaire.cardgames.R;

public class ConfirmDialog extends DialogFragment implements View.OnTouchListener {
    private OnConfirmListener confirmListener;
    private String title;
    private String message;
    private String okText;
    /**
     * True from a press until its release or cancel. While it is set, a second button cannot start
     * a press.
     */
    private boolean touching;
    /**
     * Id of the view that started the current press. A release reported by any other view is
     * ignored.
     */
    private int pressedViewId;

    /**
     * Animates both scale axes over 100 ms. Restoring to full size waits 50 ms first, so the
     * shrink stays visible on a quick tap.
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

    public static ConfirmDialog newInstance(String title, String message, String ok, OnConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.title = title;
        dialog.message = message;
        dialog.okText = ok;
        dialog.confirmListener = listener;

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(message);

        TextView tvOk = view.findViewById(R.id.btn_ok);
        View btnCancel = view.findViewById(R.id.btn_cancel);

        // A null OK text hides the OK button, leaving cancel as the only action.
        if (okText != null) {
            tvOk.setText(okText);
        } else {
            tvOk.setVisibility(View.GONE);
        }

        tvOk.setOnTouchListener(this);
        btnCancel.setOnTouchListener(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_base, container, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false declines this gesture, so the second view receives no further events
            // from it.
            if (touching)
                return false;

            touching = true;
            pressedViewId = v.getId();
            animateScale(v, 0.85f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pressedViewId != v.getId())
                return false;

            // The press state is cleared and the size restored before the inside check, so a
            // release outside still resets the button.
            touching = false;
            animateScale(v, 1.f);

            float x = event.getX();
            float y = event.getY();

            // Touch released outside the view
            if (x <= 0 || x >= v.getWidth() || y <= 0 || y >= v.getHeight())
                return true;

            // The OK case has no break and falls into the cancel case, so both buttons reach dismiss().
            // OK runs the listener first.
            switch (v.getId()) {
                case R.id.btn_ok:
                    if (confirmListener != null)
                        confirmListener.onConfirm();
                case R.id.btn_cancel:
                    dismiss();
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A gesture taken away ends the press and restores the size; no button acts.
            touching = false;
            animateScale(v, 1.f);
        }
        return true;
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }
}
