/*
 * Wraps one ProgressDialog, configured once in the constructor with the given cancelability and
 * message; show and dismis pass straight through to it.
 */
package com.valbevan.all.about.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal progress dialog shown while a request runs.
 */
public class BusyDialog {
    private ProgressDialog mDialog;

    public BusyDialog(Context context, boolean cancelable, String message) {
        mDialog = new ProgressDialog(context);
        mDialog.setCancelable(cancelable);
        mDialog.setMessage(message);
    }

    public void show() {
        mDialog.show();
    }

    public void dismis() {
        mDialog.dismiss();
    }
}
