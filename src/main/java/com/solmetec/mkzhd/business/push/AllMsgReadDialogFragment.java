/*
 * Shows a fixed layout as a bottom dialog that the user cannot cancel and that has no background
 * dim, then dismisses itself two seconds after it starts. The delayed dismiss is posted on a
 * main-thread handler in onStart, and every pending callback on that handler is removed in onStop,
 * so a stop before the delay ends drops the dismiss.
 */
package com.solmetec.mkzhd.business.push;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;

public class AllMsgReadDialogFragment extends BaseDialogFragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static AllMsgReadDialogFragment newInstance() {
        AllMsgReadDialogFragment fragment = new AllMsgReadDialogFragment();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM);
        // -2 and -1 equal the platform's WRAP_CONTENT and MATCH_PARENT layout constants.
        args.putInt("height", -2);
        args.putInt("width", -1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void configureWindow(Dialog dialog) {
        super.configureWindow(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(0.f);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_message_read, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Allowing state loss keeps this dismiss from throwing if the fragment's state was
                // already saved when the callback runs.
                dismissAllowingStateLoss();
            }
        }, 2 * 1000);
    }

    @Override
    public void onStop() {
        // A null token removes every callback and message on this handler, which includes the
        // pending dismiss.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

}
