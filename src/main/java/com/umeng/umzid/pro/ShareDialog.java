/*
 * Two-choice dialog: the share and private texts both go to onClick, which closes the dialog and
 * then calls the listener. The listener is read at tap time, so it can be set before or after the
 * dialog is shown.
 */
package com.umeng.umzid.pro;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.solmetec.mkzhd.R;

/**
 * Asked after a book list is created: share it, or keep it to oneself. Either choice closes the
 * dialog and is handed to the listener.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private OnShareClickListener listener;

    public ShareDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_book_share);
        findViewById(R.id.tv_book_share).setOnClickListener(this);
        findViewById(R.id.tv_book_private).setOnClickListener(this);
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the null check, so a tap closes the dialog even when no listener is
        // set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Any clicked view other than the share text counts as the private choice; only the two
        // texts have this listener.
        if (v.getId() == R.id.tv_book_share) {
            listener.onShareClick();
        } else {
            listener.onPrivateClick();
        }
    }

    public interface OnShareClickListener {
        void onShareClick();

        void onPrivateClick();
    }
}
