/*
 * Shows a modal dialog with an animated spinner and an optional message. The static show method
 * builds it with a fixed style and layout, sets the message, cancel behaviour and listener, dims
 * the background lightly, centres the window and shows it. The spinner's frame animation is
 * started once the window gets focus.
 */
package com.solmetec.library.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.R;

public class ProgressDialog extends Dialog {

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, losing focus included; the spinner's background must be an
        // AnimationDrawable or the cast throws.
        ImageView spinner = (ImageView) findViewById(R.id.spinner_img);
        AnimationDrawable spinnerAnimation = (AnimationDrawable) spinner.getBackground();
        spinnerAnimation.start();
    }

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    private void setMessage(CharSequence message) {
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        // A null or empty message hides the text view with GONE, so it takes no space in the
        // layout.
        if (TextUtils.isEmpty(message)) {
            tv_message.setVisibility(View.GONE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            tv_message.setText(message);
        }
    }

    public static ProgressDialog show(Context context, CharSequence message, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {

        ProgressDialog dialog = new ProgressDialog(context, R.style.mkz_progress_dialog);
        dialog.setTitle("");
        // The content must be set before setMessage, which looks up the message view inside it.
        dialog.setContentView(R.layout.mkz_progress_dialog);

        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Background alpha
        lp.dimAmount = 0.2f;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        dialog.show();

        return dialog;
    }

}
