package com.valbevan.all.about.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message in a dialog with an OK button.
 */
public class AlertMessage {

    public static void showMessage(Context context, String title, String message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
