/*
 * Builds in code a dialog with no title that holds a spinner and a message side by side; setColor
 * can recolour the message afterwards.
 */
package com.telrolia.jsyIM.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrolia.jsyIM.R;

/**
 * A spinner with a message, shown while something loads.
 */
public class LoadingDialog extends Dialog {
    private final TextView message;

    public LoadingDialog(Context context, String text) {
        super(context);
        // Android requires window features to be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // These paddings are raw pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setText(text);
        message.setPadding(32, 0, 0, 0);
        layout.addView(message);
        setContentView(layout);
    }

    /** Colours the message with the title colour. */
    public void setColor() {
        message.setTextColor(getContext().getResources().getColor(R.color.title_color));
    }
}
