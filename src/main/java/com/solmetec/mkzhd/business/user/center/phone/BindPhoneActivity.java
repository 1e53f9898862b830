/*
 * Shows a screen where the user enters a new phone number and a verification code, then binds that
 * number to the signed-in account. The phone and code watchers switch the get-code link and the
 * submit button on or off, and onClick sends taps to requestVerifyCode or bindPhone by view id.
 * Both requests run on the io scheduler and deliver results on the main thread. A successful code
 * request starts a 60-second countdown on the link. A successful bind saves the number into the
 * cached user info, notifies PushManager and returns RESULT_OK.
 */
package com.solmetec.mkzhd.business.user.center.phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.PhoneUtils;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.BaseConvertResult;
import com.solmetec.mkzhd.business.push.PushManager;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseToolBarActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;
    private Button submitButton;
    /**
     * Holds the timer most recently started by updateGetCodeButton so that onDestroy can cancel it
     * and stop it from touching views after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    private UserManager userManager;

    /**
     * VerifyPhoneActivity opens this screen with request code 101 and waits for the RESULT_OK set
     * in bindPhone.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, BindPhoneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
        setTitle(R.string.mkz_title_bind_phone);
        setContentView(R.layout.mkz_activity_bind_phone);
        phoneInput = (EditText) findViewById(R.id.phone);
        codeInput = (EditText) findViewById(R.id.code);
        getCodeView = (TextView) findViewById(R.id.get_code);
        submitButton = (Button) findViewById(R.id.done);
        // The phone field is empty at creation, so the link starts in its disabled, non-counting
        // state.
        updateGetCodeButton(false, false);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables the link; the number's format is checked only when
                // the link is tapped, in requestVerifyCode.
                if (TextUtils.isEmpty(s)) {
                    updateGetCodeButton(false, false);
                } else {
                    updateGetCodeButton(true, false);
                }
                // Removing the listener as well as disabling the button means a tap can never
                // reach bindPhone while either field is empty.
                if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(codeInput.getText())) {
                    submitButton.setOnClickListener(null);
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                } else {
                    submitButton.setOnClickListener(BindPhoneActivity.this);
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                }
            }
        });
        // Repeats the submit check from the phone watcher, because either field may be the last
        // one filled in.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneInput.getText()) || TextUtils.isEmpty(codeInput.getText())) {
                    submitButton.setOnClickListener(null);
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                } else {
                    submitButton.setOnClickListener(BindPhoneActivity.this);
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                }
            }
        });
    }

    /**
     * Handles three states, and enable takes priority over isCountDown: enabled with normal
     * styling, disabled with a running countdown, or disabled with the default text.
     */
    private void updateGetCodeButton(boolean enable, boolean isCountDown) {
        if (enable) {
            getCodeView.setText(R.string.mkz_get_dynamic_code);
            getCodeView.setTextColor(getResources().getColor(R.color.mkz_black2));
            getCodeView.setBackgroundResource(R.color.mkz_transparent);
            getCodeView.setEnabled(true);
            getCodeView.setOnClickListener(this);
        } else if (isCountDown) {
            getCodeView.setTextColor(getResources().getColor(R.color.mkz_gray2));
            getCodeView.setBackgroundResource(R.color.mkz_gray1);
            getCodeView.setEnabled(false);
            getCodeView.setOnClickListener(null);
            // Counts down 60 s with 1 s ticks and calls back into this method when it ends.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division turns, for example, 59400 ms into 59 in the displayed text.
                    getCodeView.setText(getString(R.string.mkz_user_verify_count_down_send, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // When the countdown ends the link becomes tappable again for a resend.
                    updateGetCodeButton(true, false);
                }
            };
            countDownTimer.start();
        } else {
            getCodeView.setText(R.string.mkz_get_dynamic_code);
            getCodeView.setTextColor(getResources().getColor(R.color.mkz_gray2));
            getCodeView.setBackgroundResource(R.color.mkz_gray1);
            getCodeView.setEnabled(false);
            getCodeView.setOnClickListener(null);
        }
    }

    private void requestVerifyCode() {
        String phone = phoneInput.getText().toString();
        // An invalid number only shows a toast, and no request or dialog is created.
        if (PhoneUtils.isInvalidPhone(phone)) {
            DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
            return;
        }
        // The loading dialog is dismissed in both the success and the error callback.
        final Dialog dialog = DialogUtils.createLoadingDialog(this, getString(R.string.mkz_fetching_verify_code), false, null);
        // The network call runs on Schedulers.io(), and observeOn brings the callbacks back to the
        // main thread so they can update views.
        ApiManager.getInstance(this)
                .requestMobileBindCode(userManager.getUid(), userManager.getSign(), phone)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult baseResult) {
                        DialogUtils.dismissDialog(dialog);
                        // The server's message is shown whatever the outcome, but the countdown
                        // starts only on success.
                        DialogUtils.showToast(BindPhoneActivity.this, baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            updateGetCodeButton(false, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the dialog is closed without any message to the user.
                        DialogUtils.dismissDialog(dialog);

                    }
                });

    }

    private void bindPhone() {
        final Dialog dialog = DialogUtils.createLoadingDialog(this, "", false, null);
        // Captured as a final local so that the success callback stores the exact number that was
        // sent, even if the field is edited while the request runs.
        final String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();

        ApiManager.getInstance(this)
                .bindMobile(userManager.getUid(), userManager.getSign(), phone, code, "2", "10003")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult baseResult) {
                        DialogUtils.dismissDialog(dialog);
                        if (baseResult.isSuccess()) {
                            DialogUtils.showToast(BindPhoneActivity.this, baseResult.getMessage(), false);
                            // The mobile is set on the cached user info before saveUserInfo, so
                            // the saved copy includes it; PushManager is told afterwards.
                            userManager.getUserInfo().setMobile(phone);
                            userManager.saveUserInfo(BindPhoneActivity.this, userManager.getUserInfo());
                            PushManager.onUserInfoChanged();
                            // RESULT_OK lets VerifyPhoneActivity close as well once this screen
                            // finishes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // A failure shows a fixed message, not the server's message that
                            // requestVerifyCode uses.
                            DialogUtils.showToast(BindPhoneActivity.this, R.string.mkz_check_mobile_failure, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(BindPhoneActivity.this, R.string.mkz_check_mobile_failure, false);
                        DialogUtils.dismissDialog(dialog);
                    }
                });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is null if no code request has succeeded yet.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The link and the button carry this listener only while they are enabled, so a tap here
        // has already passed those checks.
        if (v.getId() == R.id.get_code) {
            requestVerifyCode();
        } else if (v.getId() == R.id.done) {
            bindPhone();
        }

    }
}
