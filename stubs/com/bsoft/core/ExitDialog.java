// Stand-in for the maker's exit dialog with a native ad (com.bsoft.core, not served here): a plain
// exit question whose Exit runs the listener.
package com.bsoft.core;

import android.app.Activity;
import android.app.AlertDialog;

public class ExitDialog {
    /** Called when the player chooses Exit. */
    public interface OnExitListener {
        void onExit();
    }

    private final Builder builder;

    private ExitDialog(Builder builder) {
        this.builder = builder;
    }

    /** Shows the exit question; true: the dialog is shown. */
    public boolean show() {
        new AlertDialog.Builder(builder.activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Exit", (d, which) -> builder.listener.onExit())
                .setNegativeButton("Cancel", null)
                .setCancelable(builder.cancelable)
                .show()
                .setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final OnExitListener listener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Activity activity, String adId, OnExitListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
