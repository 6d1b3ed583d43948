package com.fenreren.eagleyard.activity;

import android.content.Context;

/**
 * Holds the context of the dialogs a screen asks for; the screen hears their buttons through
 * AlertDialogListener.
 */
public class AlertDialogHelper {
    Context context;

    public AlertDialogHelper(Context context) {
        this.context = context;
    }

    public interface AlertDialogListener {
        void onPositiveClick(int position);

        void onNegativeClick(int position);

        void onNeutralClick(int position);
    }
}
