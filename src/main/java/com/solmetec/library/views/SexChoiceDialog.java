/*
 * Runs a full-screen dialog through a timed sequence: the centre content scales in, a frame
 * animation plays through once, then the centre scales out and the dialog dismisses itself.
 * showSexChoice builds the dialog, binds its views and starts the chain; each step starts the next
 * from an animation listener or a delayed post on a shared handler. Tapping the full-screen
 * background or cancelling stops the animations and dismisses early. The public view fields are
 * filled by findViewById once the content view is set.
 */
package com.solmetec.library.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.DebugLog;
import com.solmetec.library.R;

public class SexChoiceDialog extends Dialog {
    /**
     * spinner 背景
     */
    public ImageView spinnerImage;
    /**
     * 提示内容View
     */
    public TextView messageView;
    /**
     * 中线内容View
     */
    public FrameLayout centerContentView;
    /**
     * 中间背景
     */
    public ImageView bgImage;
    /**
     * 动画图片
     */
    public ImageView sexSelectAnimView;
    /**
     * 全屏幕背景
     */
    public ImageView fullScreenBgView;
    private AnimationDrawable spinnerAnimation;
    private Animation scaleInAnimation, scaleOutAnimation;
    /**
     * Being static, this handler is shared by all instances and bound to the looper of the thread
     * that first loads the class.
     */
    private static Handler handler = new Handler();

    public ImageView getSexSelectAnimView() {
        return sexSelectAnimView;
    }

    public SexChoiceDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change and refreshes only four of the view fields; the centre and
        // full-screen views come from bindFullScreenClick.
        bgImage = (ImageView) findViewById(R.id.bg_img);
        spinnerImage = (ImageView) findViewById(R.id.spinner_img);
        sexSelectAnimView = (ImageView) findViewById(R.id.sex_select_anim_iv);
        messageView = (TextView) findViewById(R.id.tv_message);
    }

    private void showMessage(CharSequence message, int color) {
        messageView = (TextView) findViewById(R.id.tv_message);
        // Logs the message and the raw colour value before applying them.
        DebugLog.logDebug("message = " + message + " colorValue = " + color);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            messageView.setTextColor(color);
        }
    }

    private void setSpinnerBackground(int resId) {
        spinnerImage = (ImageView) findViewById(R.id.spinner_img);
        spinnerImage.setBackgroundResource(resId);
    }

    /**
     * Must run after setContentView; it fills every view field that the animation steps use, so it
     * has to come before startEnterAnimation.
     */
    private void bindFullScreenClick(final Context context, final SexChoiceDialog dialog) {
        fullScreenBgView = (ImageView) findViewById(R.id.full_screen_bg_iv);
        centerContentView = (FrameLayout) findViewById(R.id.center_content_fl);
        bgImage = (ImageView) findViewById(R.id.bg_img);
        spinnerImage = (ImageView) findViewById(R.id.spinner_img);
        sexSelectAnimView = (ImageView) findViewById(R.id.sex_select_anim_iv);
        messageView = (TextView) findViewById(R.id.tv_message);
        fullScreenBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopAnimationsAndDismiss(context, dialog);
            }
        });
    }

    /**
     * 启动进入动画
     */
    private void startEnterAnimation(final Context context, final SexChoiceDialog dialog) {
        scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.mkz_sex_select_center_scale_0_to_100);
        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The exit is scheduled only after the scale-in has finished, so the frame
                // animation starts with the centre fully shown.
                scheduleExitAnimation(context, dialog);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        centerContentView.startAnimation(scaleInAnimation);
    }

    private void scheduleExitAnimation(final Context context, final SexChoiceDialog dialog) {
        int totalDuration = 0;
        if (dialog != null && dialog.isShowing()) {
            // The background of this image must be an AnimationDrawable, or the cast throws.
            spinnerAnimation = (AnimationDrawable) dialog.getSexSelectAnimView().getBackground();
            spinnerAnimation.start();
            for (int i = 0; i < spinnerAnimation.getNumberOfFrames(); i++) {
                // The delay is one full pass through the frames: ten frames of 100 ms give a 1000
                // ms wait before the scale-out.
                totalDuration = totalDuration + spinnerAnimation.getDuration(i);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the dialog may have been dismissed during the delay,
                    // and the posted runnable still runs.
                    if (dialog != null && dialog.isShowing()) {
                        startExitAnimation(context, dialog);
                    }
                }
            }, totalDuration);
        }

    }

    /**
     * 启动退出动画
     */
    private void startExitAnimation(Context context, final SexChoiceDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            scaleOutAnimation = AnimationUtils.loadAnimation(context, R.anim.mkz_sex_select_center_scale_100_to_0);
            scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Guards against dismissing twice if the user closed the dialog while it was
                    // scaling out.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Hiding the full-screen background removes the tap target, so taps during the
            // scale-out no longer trigger the early dismiss.
            fullScreenBgView.setVisibility(View.GONE);
            centerContentView.startAnimation(scaleOutAnimation);
        }
    }

    /**
     * 停止动画并且关闭Dialog
     */
    public void stopAnimationsAndDismiss(Context context, SexChoiceDialog dialog) {
        // Any exception while stopping the animations is swallowed, so the dismiss below still
        // runs.
        try {
            if (spinnerAnimation != null && spinnerAnimation.isRunning()) {
                spinnerAnimation.stop();
            }
            if (scaleInAnimation != null) {
                scaleInAnimation.cancel();
            }
            if (scaleOutAnimation != null) {
                spinnerAnimation.stop();
            }
        } catch (Exception e) {

        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static SexChoiceDialog showSexChoice(final Context context, CharSequence message, int colorValue, int backgroundResId) {
        final SexChoiceDialog dialog = new SexChoiceDialog(context, R.style.mkz_sex_choice_dialog);
        dialog.setTitle("");
        dialog.setContentView(R.layout.mkz_sex_choice_dialog);
        dialog.bindFullScreenClick(context, dialog);
        dialog.showMessage(message, colorValue);
        dialog.setCancelable(true);
        // Back-key or outside cancel goes through the same stop-and-dismiss path as a tap on the
        // background.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.stopAnimationsAndDismiss(context, dialog);
            }
        });
        dialog.setSpinnerBackground(backgroundResId);
        dialog.show();
        // The window is stretched to match the screen and the decor padding is cleared, so the
        // full-screen background covers every edge.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().setAttributes(lp);
        // The enter animation starts last, once the views are bound and the window is shown and
        // sized.
        dialog.startEnterAnimation(context, dialog);
        return dialog;
    }

}
