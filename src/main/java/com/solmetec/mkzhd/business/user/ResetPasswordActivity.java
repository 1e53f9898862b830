/*
 * Resets a forgotten password through a phone number: the user requests an SMS code, enters it
 * with a new password, and submits. requestVerifyCode asks ApiManager for a code and, on success,
 * starts an Rx interval countdown. The seconds left are kept in the timer view's tag, and
 * countDownSubscription lets the final tick stop the interval. One TextWatcher shared by the three
 * fields attaches the reset button's click listener only while every field has text. resetPassword
 * checks the phone number and password, shows a loading dialog during the request, and closes the
 * screen when the server reports success.
 */
package com.solmetec.mkzhd.business.user;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.PhoneUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.auth.RegisterGetNumBean;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

import java.util.concurrent.TimeUnit;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseToolBarActivity implements
        View.OnClickListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditTextWithClearButton passwordEditText;
    private TextView getCodeButton;
    private TextView timerText;
    private View passLayout;
    private ImageView passSignImg;
    private View resetButton;
    private boolean passwordVisible;
    /**
     * Set each time a countdown starts; the tick that reaches zero uses it to unsubscribe.
     */
    private Subscription countDownSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_reset_password);
        setTitle(R.string.mkz_reset_pass_title);
        phoneEditText = (EditText) findViewById(R.id.et_phone);
        codeEditText = (EditText) findViewById(R.id.et_num);
        // The code field stays disabled until a code request succeeds.
        codeEditText.setEnabled(false);
        getCodeButton = (TextView) findViewById(R.id.tv_num);
        timerText = (TextView) findViewById(R.id.tv_timer);
        passwordEditText = (EditTextWithClearButton) findViewById(R.id.et_password);
        passLayout = findViewById(R.id.view_pass_layout);
        passLayout.setOnClickListener(this);
        passSignImg = (ImageView) findViewById(R.id.pass_sign_img);
        resetButton = findViewById(R.id.tv_reset);
        // The reset button gets no listener here; the watcher adds or removes it as the fields
        // change.
        getCodeButton.setOnClickListener(this);

        onQualityChanged();
    }

    /**
     * One watcher is shared by all three fields, so an edit in any field checks all of them again.
     */
    private void onQualityChanged() {
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String verify = codeEditText.getText().toString();
                // Clickability is set by the listener, not by setEnabled; for example, clearing
                // the phone after every field was filled removes the listener, so taps on the
                // reset button do nothing.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(verify)) {
                    resetButton.setOnClickListener(ResetPasswordActivity.this);
                    resetButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                } else {
                    resetButton.setOnClickListener(null);
                    resetButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                }
            }
        };
        phoneEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);
        codeEditText.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_pass_layout: {
                togglePasswordVisibility();
            }
            break;
            case R.id.tv_num: {
                requestVerifyCode();
            }
            break;
            case R.id.tv_reset: {
                resetPassword();
            }
            break;
            case R.id.top_back: {
                finish();
            }
            break;
        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // The cursor end is saved before the transformation changes and restored afterward, so the
        // cursor keeps its place.
        int index = passwordEditText.getSelectionEnd();
        if (passwordVisible) {
            passSignImg.setImageResource(R.drawable.mkz_ic_login_key_open);
            passwordEditText.setTransformationMethod(null);
        } else {
            passSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEditText.setSelection(index);
    }

    private void requestVerifyCode() {
        final String phone = phoneEditText.getText().toString();
        if (PhoneUtils.isInvalidPhone(phone)) {
            DialogUtils.showToast(this, "手机号码格式错误", false);
            return;
        }
        // This alias gives the anonymous callbacks the activity to pass to the toast calls.
        final ResetPasswordActivity activity = this;
        ApiManager.getInstance(this).requestForgotCode(phone)
                .compose(this.<RegisterGetNumBean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RegisterGetNumBean>() {
                    @Override
                    public void call(RegisterGetNumBean data) {
                        if (data.isSuccess()) {
                            // Unlike registration, the timer is made visible inside startCountDown
                            // rather than here.
                            int seconds = data.getExpiresIn();
                            startCountDown(seconds);
                            codeEditText.setEnabled(true);
                            getCodeButton.setVisibility(View.INVISIBLE);
                        } else {
                            DialogUtils.showToast(activity, data.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(activity, R.string.mkz_error_get_code, false);
                    }
                });
    }

    /**
     * The seconds left are stored as an Integer in timerText's tag, and each tick reads, shows and
     * decrements that value; the interval's own counter is not used. For example, with seconds 2
     * the tick at 0 s shows 2, the tick at 1 s shows 1, and at 2 s the tag holds 0, so the button
     * returns and the interval stops.
     */
    private void startCountDown(final int seconds) {
        timerText.setVisibility(View.VISIBLE);
        timerText.setTag(seconds);
        // The interval fires at once and then every second on the main thread, so the first value shows
        // without delay.
        countDownSubscription = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long second) {
                        int timeLeft = (Integer) timerText.getTag();
                        if (timeLeft == 0) {
                            timerText.setVisibility(View.INVISIBLE);
                            getCodeButton.setVisibility(View.VISIBLE);
                            if (countDownSubscription != null) {
                                countDownSubscription.unsubscribe();
                            }
                        } else {
                            timerText.setText(getString(R.string.mkz_user_verify_count_down_send, timeLeft));
                            timeLeft--;
                            timerText.setTag(timeLeft);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * When PhoneUtils.isInvalidPhone(phone) or PhoneUtils.isInvalidPassword(password) is true, only a toast is shown and no request is sent.
     */
    private void resetPassword() {
        // The phone number is checked before the password, so when both are invalid only the phone
        // toast appears; the code is sent without a check here.
        String phone = phoneEditText.getText().toString();
        if (PhoneUtils.isInvalidPhone(phone)) {
            DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
            return;
        }
        String verify = codeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (PhoneUtils.isInvalidPassword(password)) {
            DialogUtils.showToast(this, R.string.mkz_register_password_tip, false);
            return;
        }
        // A local dialog is captured by both callbacks, and each one dismisses it before showing
        // its toast.
        final Dialog progressDialog = DialogUtils.createLoadingDialog(this, "", true, null);
        ApiManager.getInstance(this).resetPassword(phone, verify, password)
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        progressDialog.dismiss();
                        // The server's message is shown on success and on failure alike, but only
                        // success closes the screen.
                        DialogUtils.showToast(ResetPasswordActivity.this, baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            finish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        DialogUtils.showToast(ResetPasswordActivity.this, R.string.mkz_reset_password_failure, false);
                    }
                });
    }
}
