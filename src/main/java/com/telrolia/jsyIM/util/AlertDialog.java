/*
 * Wraps the platform AlertDialog.Builder behind chained setters, so a caller writes new
 * AlertDialog(context).builder().setTitle(...).setMsg(...) and then calls show. Button listeners
 * take a View rather than the platform's dialog listener, and forward adapts one to the other.
 */
package com.telrolia.jsyIM.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A question or notice with up to two buttons. Each button closes the dialog, then calls its
 * listener.
 */
public class AlertDialog {
    private final android.app.AlertDialog.Builder builder;

    public AlertDialog(Context context) {
        builder = new android.app.AlertDialog.Builder(context);
    }

    /**
     * Returns the same object, only so a chain can start with it.
     */
    public AlertDialog builder() {
        return this;
    }

    public AlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, forward(listener));
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, forward(listener));
        return this;
    }

    public void show() {
        builder.show();
    }

    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped button, found from which, is passed to the listener as its view;
                // closing the dialog needs no call here.
                listener.onClick(((android.app.AlertDialog) dialog).getButton(which));
            }
        };
    }
}
