/*
 * Final cancellation screen. The cancel button closes it, and the confirm button opens a
 * full-screen dialog that asks once more. In the dialog, cancel closes both the dialog and this
 * screen, a tap elsewhere on the dialog's layout only dismisses it, and sure sends the account
 * cancellation request. On success the user is logged out, the user-change notice goes out, and
 * MainActivity is started. After any response, success or not, the server message is shown as a
 * toast and this screen finishes.
 */
package com.solmetec.mkzhd.business.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.MainActivity;
import com.solmetec.mkzhd.R;

public class CancelStep3Activity extends BaseToolBarActivity {

    private TextView cancelText;
    private TextView confirmText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_account_cancel_step3);
        setTitle(R.string.mkz_cancel_account);
        initViews();
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQualityChanged();
            }
        });
    }

    /**
     * Builds a new dialog on each confirm tap, and each listener acts on the dialog instance it
     * captured.
     */
    private void onQualityChanged() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.mkz_layout_dialog_cancel, null);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel);
        TextView sureView = (TextView) view.findViewById(R.id.sure);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Taps on the sure and cancel views go to their own listeners. Any other tap inside the
        // layout dismisses the dialog, but only while it is showing and the activity is not
        // finishing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing() && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager userManager = UserManager.getInstance();
                // Requests account deletion for the logged-in user. The result is bound to this
                // activity's lifecycle and delivered on the main thread before the UI
                // is touched.
                ApiManager.getInstance(CancelStep3Activity.this).cancelUserAccount(userManager.getUid(), userManager.getSign())
                        .compose(bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handleResult((BaseResult) o);
                            }

                            protected void handleResult(BaseResult baseResult) {
                                DialogUtils.showToast(CancelStep3Activity.this, baseResult.getMessage(), false);
                                if (baseResult.isSuccess()) {
                                    UserManager.getInstance().logout(CancelStep3Activity.this);
                                    UserManager.getInstance().notifyUserChanged();
                                    Intent intent = new Intent(CancelStep3Activity.this, MainActivity.class);
                                    // CLEAR_TOP removes the activities above an existing
                                    // MainActivity in the task, so the cancellation screens do not
                                    // stay behind it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    CancelStep3Activity.this.startActivity(intent);
                                }
                                // Runs after both successful and failed results, so the toast is
                                // the user's only feedback on a failed result.
                                CancelStep3Activity.this.finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The request failed; the dialog stays open so the user can retry.
                            }
                        });
            }
        });

        dialog.setContentView(view);
        // Touching outside the dialog or pressing back also dismisses it without finishing the
        // screen.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Skipped while the activity is finishing, so no dialog is attached to a window that is
        // closing.
        if (!isFinishing()) {
            dialog.show();
            // The window is available only after show. It is then given its animation and
            // background and stretched to match the parent in both directions.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.mkz_ani_alpha);
                window.setBackgroundDrawableResource(R.color.mkz_30_transparent);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
    }
}
