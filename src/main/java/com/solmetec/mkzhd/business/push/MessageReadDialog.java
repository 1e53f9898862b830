/*
 * A bottom-anchored, full-width dialog that cannot be cancelled and does not dim the screen. It
 * shows the "all messages read" layout and closes itself two seconds after it starts. The timer is
 * posted on a main-looper handler in onStart and cleared in onStop.
 */
package com.solmetec.mkzhd.business.push;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.umeng.umzid.cache.LifecycleDialogFragment;
import com.solmetec.mkzhd.R;

/**
 * 全部消息已读弹框
 */
public class MessageReadDialog extends LifecycleDialogFragment{

    public static MessageReadDialog newInstance() {
        MessageReadDialog readDialog = new MessageReadDialog();
        Bundle args = new Bundle();
        // The window placement travels in the fragment arguments, which the framework keeps when
        // the fragment is recreated.
        args.putInt("gravity", Gravity.BOTTOM);
        args.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        readDialog.setArguments(args);
        return readDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps do not close the dialog, so only the timer does.
        setCancelable(false);
    }

    @Override
    protected void applyWindowStyle(Dialog dialog) {
        super.applyWindowStyle(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // A dim amount of 0 leaves the screen behind the dialog fully visible.
            window.setDimAmount(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_message_read,container,false);
    }

    /**
     * Bound to the main looper so the close runs on the UI thread. dismissAllowingStateLoss avoids
     * the exception a normal dismiss throws after state has been saved.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onStart() {
        super.onStart();
        // The auto-close is posted on every onStart, so each restart schedules another close 2000
        // ms later.
        // 2 秒后自动关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageReadDialog.this.dismissAllowingStateLoss();
            }
        },2000L);
    }

    @Override
    public void onStop() {
        // Passing null removes every pending runnable on this handler, including the scheduled
        // close.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
