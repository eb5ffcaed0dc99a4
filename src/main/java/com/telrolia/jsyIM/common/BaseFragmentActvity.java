/*
 * Lets a subclass show one waiting dialog with a message and close it later; showing again first
 * closes the old dialog, so at most one waits on screen.
 */
package com.telrolia.jsyIM.common;

import android.app.Activity;

import com.telrolia.jsyIM.widget.LoadingDialog;

/**
 * Base of the screens that show a waiting dialog while they load.
 */
public class BaseFragmentActvity extends Activity {
    private LoadingDialog waitingDialog;

    protected void showWaitingDialog(String message) {
        dismissWaitingDialog();
        waitingDialog = new LoadingDialog(this, message);
        waitingDialog.show();
    }

    protected void dismissWaitingDialog() {
        // Does nothing when no dialog was ever shown or when it is already closed.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
