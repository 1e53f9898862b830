/*
 * Registers a new account by phone number, SMS verification code and password, then logs the user
 * in. requestVerifyCode sends the phone number through ApiManager. On success it starts a
 * countdown that runs on countDownHandler messages, each carrying the seconds left.
 * countDownSeconds keeps the latest value, so onResume can restart ticks that onStop removed. One
 * TextWatcher shared by the three fields makes the register button clickable only while every
 * field has text. register checks the input, submits it, saves the returned account, and closes
 * the screen once a UserManager refresh reports state 3.
 */
package com.solmetec.mkzhd.business.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.PhoneUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.auth.AccountInfo;
import com.solmetec.mkzhd.bean.auth.RegisterGetNumBean;
import com.solmetec.mkzhd.business.WebViewActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

/**
 * 注册
 */
public class RegisterActivity extends BaseToolBarActivity implements View.OnClickListener {

    private EditTextWithClearButton phoneEditText;
    private EditTextWithClearButton passwordEditText;
    private EditText codeEditText;
    private TextView getCodeButton;
    private TextView timerText;
    private View passLayout;
    private ImageView passSignImg;
    private View registerButton;
    /**
     * Starts false, and each toggle flips it; true means the password is shown as plain text and
     * false means it is masked.
     */
    private boolean passwordVisible;
    /**
     * Stays null until the first code request succeeds, which is why onResume and onStop check it
     * before use.
     */
    private Handler countDownHandler;
    /**
     * Seconds left in the current countdown, rewritten by every startCountDown call; 0 means there
     * is nothing for onResume to restart.
     */
    private int countDownSeconds;
    /**
     * Held as a field rather than a local so that the state callback in loginAfterRegister can
     * dismiss it after register's own callback has returned.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_register);
        setDividerVisible(false);
        phoneEditText = (EditTextWithClearButton) findViewById(R.id.et_phone);
        codeEditText = (EditText) findViewById(R.id.et_num);
        // The code field stays disabled until a code request succeeds.
        codeEditText.setEnabled(false);
        getCodeButton = (TextView) findViewById(R.id.tv_num);
        timerText = (TextView) findViewById(R.id.tv_timer);
        passwordEditText = (EditTextWithClearButton) findViewById(R.id.et_password);
        passLayout = findViewById(R.id.view_pass_layout);
        passLayout.setOnClickListener(this);
        passSignImg = (ImageView) findViewById(R.id.pass_sign_img);
        registerButton = findViewById(R.id.tv_register);

        getCodeButton.setOnClickListener(this);

        findViewById(R.id.et_phone).setOnClickListener(this);
        findViewById(R.id.et_password).setOnClickListener(this);

        phoneEditText.setOnKeyBoardHideListener(new EditTextWithClearButton.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.VISIBLE);
            }
        });

        passwordEditText.setOnKeyBoardHideListener(new EditTextWithClearButton.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.VISIBLE);
            }
        });

        // Returning false lets the touch go on to the field's normal handling, so focus and cursor
        // placement still work after the title is hidden.
        phoneEditText.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                return false;
            }
        });

        codeEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                return false;
            }
        });

        passwordEditText.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
                return false;
            }
        });


        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.go_back_login).setOnClickListener(this);

        // The register button gets its click listener only from this watcher, so it does nothing
        // until all three fields have been filled in.
        onQualityChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.layout_register_title).setVisibility(View.VISIBLE);
        // Restarts the ticks only when a countdown was running and none is queued, which avoids
        // two chains of ticks; for example, with 42 seconds left the text shows 42 and a tick
        // carrying 41 follows one second later.
        if (countDownHandler != null && countDownSeconds > 0 && !countDownHandler.hasMessages(MSG_COUNT_DOWN)) {
            startCountDown(countDownSeconds);
        }
    }

    /**
     * Pending ticks are dropped so the countdown does not keep posting while stopped; the timer
     * text then stays at its last value until the countdown resumes in onResume.
     */
    @Override
    protected void onStop() {
        if (countDownHandler != null) {
            countDownHandler.removeMessages(MSG_COUNT_DOWN);
        }
        super.onStop();
    }

    /**
     * One watcher instance is attached to all three fields, so an edit in any field checks all of
     * them again.
     */
    private void onQualityChanged() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String verify = codeEditText.getText().toString();
                // Clickability is controlled by setting or clearing the listener and swapping the
                // background, not by setEnabled; for example, with phone and password filled but
                // the code empty, the listener is null and the disabled background shows.
                if (!TextUtils.isEmpty(phone)
                        && !TextUtils.isEmpty(password)
                        && !TextUtils.isEmpty(verify)) {
                    registerButton.setOnClickListener(RegisterActivity.this);
                    registerButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                } else {
                    registerButton.setOnClickListener(null);
                    registerButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                }
            }
        };
        phoneEditText.addTextChangedListener(watcher);
        passwordEditText.addTextChangedListener(watcher);
        codeEditText.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        // Both the footer link and the toolbar back id lead to goBack, which only finishes the
        // activity.
        switch (v.getId()) {
            case R.id.tv_agreement: {
                openAgreement();
            }
            break;
            case R.id.et_phone:
            case R.id.et_password: {
                findViewById(R.id.layout_register_title).setVisibility(View.GONE);
            }
            break;
            case R.id.view_pass_layout: {
                togglePasswordVisibility();
            }
            break;
            case R.id.tv_register: {
                register();
            }
            break;
            case R.id.tv_num: {
                requestVerifyCode();
            }
            break;
            case R.id.go_back_login: {
                goBack();
            }
            break;
            case R.id.top_back: {
                goBack();
            }
            break;

        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // The cursor end is read before the transformation changes and set back afterward, so the
        // cursor keeps its place when the masking is toggled.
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

    /**
     * When PhoneUtils.isInvalidPhone(phone) or PhoneUtils.isInvalidPassword(password) is true, only a toast is shown and no request is sent.
     */
    private void register() {
        // The phone is checked before the password, so when both are invalid only the phone toast
        // appears; the verification code is sent as typed, with no check here.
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
        // The dialog is shown before the request starts; the error path and the non-success path
        // dismiss it here, and the success path leaves it to loginAfterRegister.
        progressDialog = DialogUtils.createLoadingDialog(this, "", true, null);
        // The request runs on Schedulers.io() and results arrive on the main thread, so the view updates happen
        // there; bindToLifecycle() ties the call to this screen's lifecycle.
        ApiManager.getInstance(this).registerAccount(phone, verify, password)
                .compose(this.<AccountInfo>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountInfo>() {
                    @Override
                    public void call(AccountInfo accountInfo) {
                        // On success the dialog stays open and is dismissed only when UserManager
                        // emits a state.
                        if (accountInfo.isSuccess()) {
                            //注册成功后直接登录
                            UserManager.getInstance().saveAccount(RegisterActivity.this, accountInfo);
                            loginAfterRegister();
                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showToast(RegisterActivity.this, accountInfo.getMessage(), false);
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showToast(RegisterActivity.this, R.string.mkz_register_failure, false);
                    }
                });
    }

    /**
     * Reports the launch, then subscribes to UserManager's state stream before calling refreshAll,
     * so any state emitted during the refresh reaches the callback.
     */
    private void loginAfterRegister() {
        MmtjManager.getInstance().reportLaunch();
        //监听刷新用户状态信息
        final Context context = getApplication();
        final UserManager userManager = UserManager.getInstance();
        userManager.getStateObservable()
                .compose(this.<Integer>bindToLifecycle())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Any emitted state dismisses the dialog, but only the value 3 shows the
                        // success toast and closes the screen; other values leave the screen open.
                        DialogUtils.dismissDialog(progressDialog);
                        if (integer == 3) {
                            DialogUtils.showToast(context, R.string.mkz_register_success, false);
                            RegisterActivity.this.finish();
                        }
                    }
                });
        userManager.refreshAll(context);
    }

    /**
     * The message what value used for countdown ticks, which onResume and onStop use to find
     * queued ticks.
     */
    private static final int MSG_COUNT_DOWN = 0x10;

    /**
     * Only the phone number is checked here; on success the length of the countdown comes from the
     * server's getExpiresIn.
     */
    private void requestVerifyCode() {
        String phone = phoneEditText.getText().toString();
        if (PhoneUtils.isInvalidPhone(phone)) {
            DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
            return;
        }
        ApiManager.getInstance(this).requestRegisterCode(phone)
                .compose(this.<RegisterGetNumBean>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RegisterGetNumBean>() {
                    @Override
                    public void call(RegisterGetNumBean data) {
                        if (data.isSuccess()) {
                            // For example, an expiry of 60 shows 60 at once, and about 60 seconds
                            // later the count reaches 0, which hides the timer and shows the code
                            // button again.
                            int seconds = data.getExpiresIn();
                            initCountDownHandler();
                            startCountDown(seconds);
                            timerText.setVisibility(View.VISIBLE);
                            codeEditText.setEnabled(true);
                            getCodeButton.setVisibility(View.INVISIBLE);
                            return;
                        } else {
                            DialogUtils.showToast(RegisterActivity.this, data.getMessage(), false);
                            if (TextUtils.equals(data.getCode(), "102")) {
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(RegisterActivity.this, R.string.mkz_error_get_code, false);
                    }
                });
    }

    /**
     * The handler is bound to the main looper, so ticks update views on the UI thread; each tick
     * passes its arg1 back into startCountDown, and that is how the loop continues. Returning true
     * marks the message as handled.
     */
    private void initCountDownHandler() {
        countDownHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_COUNT_DOWN) {
                    int seconds = msg.arg1;
                    startCountDown(seconds);
                }
                return true;
            }
        });
    }

    /**
     * Runs one step of the countdown: it records the seconds, then either ends at 0 by swapping
     * the timer for the code button, or shows the value and posts a tick carrying seconds - 1 one
     * second later. For example, 2 shows 2, then 1, and then at 0 the button returns and no
     * further tick is posted.
     */
    private void startCountDown(int seconds) {
        countDownSeconds = seconds;
        if (seconds == 0) {
            timerText.setVisibility(View.INVISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
        } else {
            timerText.setText(getString(R.string.mkz_user_verify_count_down_send, seconds));
            Message message = countDownHandler.obtainMessage(MSG_COUNT_DOWN, seconds - 1, 0);
            countDownHandler.sendMessageDelayed(message, 1000);
        }
    }

    private void goBack() {
        finish();
    }

    /**
     * Opens the agreement page in the in-app web view, using the agreement string as the title.
     */
    private void openAgreement() {
        Intent intent = WebViewActivity.buildIntent("http://m.comics-site.example/help/10011.html", getString(R.string.mkz_about_agreement));
        startActivity(intent);
    }
}
