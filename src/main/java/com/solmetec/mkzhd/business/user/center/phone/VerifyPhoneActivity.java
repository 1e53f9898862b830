/*
 * Checks a code sent to the phone number already on the account, and then hands over to
 * BindPhoneActivity to bind a new number. The stored number is shown masked, and the code is
 * requested for and verified against that stored number. The activity is also the text watcher of
 * the code field, which enables the next button only while the field has text. After a successful
 * check it opens BindPhoneActivity with request 101 and, when that returns RESULT_OK, passes
 * RESULT_OK on and closes. A 60-second countdown locks the get-code link after each successful
 * code request, and onDestroy cancels it.
 */
package com.solmetec.mkzhd.business.user.center.phone;

import android.app.Dialog;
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
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.TextFormatUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.BaseConvertResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

/**
 * 验证手机号
 */
public class VerifyPhoneActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {
    private EditText codeInput;
    private TextView getCodeView;
    private Button nextButton;
    private CountDownTimer countDownTimer;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_verify_phone);
        setContentView(R.layout.mkz_activity_verify_phone);
        codeInput = (EditText) findViewById(R.id.edit);
        getCodeView = (TextView) findViewById(R.id.get_code);
        nextButton = (Button) findViewById(R.id.next);
        userManager = UserManager.getInstance();
        // The link works from the start, unlike in BindPhoneActivity, because the number is
        // already known and need not be typed.
        getCodeView.setOnClickListener(this);
        String phone = userManager.getUserInfo().getMobile();
        // Only the displayed tip uses the value from TextFormatUtils.maskMiddle; the requests read
        // the unmasked number from user info again.
        phone = TextFormatUtils.maskMiddle(3, 4, phone, "*");
        TextView tip = (TextView) findViewById(R.id.tip);
        tip.setText(getString(R.string.mkz_user_verify_phone_tip, phone));
        codeInput.addTextChangedListener(this);
    }

    /**
     * The stored number is sent without the format check that BindPhoneActivity applies to typed
     * numbers.
     */
    private void requestVerifyCode() {
        final Dialog dialog = DialogUtils.createLoadingDialog(this, getString(R.string.mkz_fetching_verify_code), false, null);
        ApiManager.getInstance(this)
                .requestMobileBindCode(userManager.getUid(), userManager.getSign(), userManager.getUserInfo().getMobile())
                .compose(this.<BaseConvertResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult baseResult) {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.showToast(VerifyPhoneActivity.this, baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            // Passing false both locks the link and starts the countdown.
                            setGetCodeEnabled(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(dialog);

                    }
                });

    }

    /**
     * Has two states: enabled with normal styling, or locked while a fresh 60-second timer runs,
     * after which onFinish switches back to enabled.
     */
    private void setGetCodeEnabled(boolean enabled) {
        if (enabled) {
            getCodeView.setText(R.string.mkz_get_dynamic_code);
            getCodeView.setTextColor(getResources().getColor(R.color.mkz_black2));
            getCodeView.setBackgroundResource(R.color.mkz_transparent);
            getCodeView.setEnabled(true);
            getCodeView.setOnClickListener(this);
        } else {
            getCodeView.setTextColor(getResources().getColor(R.color.mkz_gray2));
            getCodeView.setBackgroundResource(R.color.mkz_gray1);
            getCodeView.setEnabled(false);
            getCodeView.setOnClickListener(null);
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A tick at 30000 ms left shows 30, for example.
                    getCodeView.setText(getString(R.string.mkz_user_verify_count_down_send, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    setGetCodeEnabled(true);
                }
            };
            countDownTimer.start();
        }
    }

    private void verifyCode() {
        final Dialog dialog = DialogUtils.createLoadingDialog(this, "", false, null);
        // The stored mobile and the typed code go to the same bindMobile endpoint that
        // BindPhoneActivity uses, but with "1" instead of "2".
        ApiManager.getInstance(this)
                .bindMobile(userManager.getUid(),
                        userManager.getSign(),
                        userManager.getUserInfo().getMobile(),
                        codeInput.getText().toString(),
                        "1",
                        "10003")
                .compose(this.<BaseConvertResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseConvertResult>() {
                    @Override
                    public void call(BaseConvertResult baseResult) {
                        DialogUtils.dismissDialog(dialog);
                        if (baseResult.isSuccess()) {
                            // Success changes no user data here; it only opens the bind screen
                            // under request 101, which onActivityResult checks.
                            startActivityForResult(BindPhoneActivity.newIntent(VerifyPhoneActivity.this), 101);
                        } else {
                            DialogUtils.showToast(VerifyPhoneActivity.this, R.string.mkz_check_mobile_failure, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the dialog is closed, and no message is shown.
                        DialogUtils.dismissDialog(dialog);

                    }
                });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of the bind screen, leaves this screen
        // open so the user can try again.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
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
        if (v.getId() == R.id.get_code) {
            requestVerifyCode();
        } else if (v.getId() == R.id.next) {
            verifyCode();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener is removed as well as the button disabled, so verifyCode never runs with an
        // empty code.
        if (TextUtils.isEmpty(s)) {
            nextButton.setOnClickListener(null);
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        } else {
            nextButton.setOnClickListener(VerifyPhoneActivity.this);
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        }
    }
}
