/*
 * Hosts one screen with three panels (password login, registration and password reset), of which
 * only one is visible at a time and whose index is held in step. Clicks on a panel's buttons are
 * checked in onClick (phone and password format, the agreement checkbox) and then passed to
 * SocialLoginPresenter. The presenter is built with this activity as its UserCallback, so it can
 * call back for toasts, the loading dialog, panel changes, the verification-code countdown and
 * finishing with a result. One TextWatcher on every input enables or greys out the action button
 * of whichever panel step names. Because step and passwordVisible are shared by all panels,
 * switchMode resets both and clears every field on each panel change.
 */
package com.solmetec.mkzhd.business.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle.components.RxActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.umzid.cache.PhoneUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.WebViewActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

/**
 * 登陆页
 */
public class LoginActivity extends RxActivity implements View.OnClickListener, UserCallback {

    /**
     * Root views of the three panels; setStep shows exactly one of them and hides the other two.
     */
    View loginView;
    View registerView;
    View resetView;
    private SocialLoginPresenter presenter;
    private ImageView resetBackButton;
    private TextView resetGetCodeButton;
    private ImageView resetPassSignImg;
    private TextView resetButton;
    private ImageView resetBackIcon;
    private EditText resetPhone;
    private EditText resetCode;
    private EditTextWithClearButton resetPassword;
    private TextView resetTimer;
    /**
     * Main-thread handler that drives the code countdown; it stays null until initHandler runs,
     * and startCountDown needs it for any nonzero time.
     */
    private Handler handler;
    private CheckBox loginAgreeCheckBox;
    private View loginTip2View;
    private View loginTip4View;

    /**
     * Holds only the most recently created loading dialog; showLoading overwrites it and
     * dismissLoading closes just that one.
     */
    private Dialog loadingDialog;

    /**
     * Whether the password field of the current panel shows plain text. It is one flag for all
     * three panels, so switchMode resets it to false along with the key icons.
     */
    private boolean passwordVisible;

    private EditTextWithClearButton loginPhone;
    private EditTextWithClearButton loginPassword;
    private ImageView loginPassSignImg;
    private View loginButton;
    private View forgetPasswordView;
    private View toRegisterView;

    private ImageView registerBackButton;
    private EditTextWithClearButton registerPhone;
    private EditText registerCode;
    private TextView registerGetCodeButton;
    private TextView registerTimer;
    private EditTextWithClearButton registerPassword;
    private ImageView registerPassSignImg;
    private TextView registerButton;
    private TextView agreementText;
    private CheckBox registerAgreeCheckBox;
    private View registerTip2View;
    private View registerTip4View;

    /**
     * Current panel: 0 for login, 1 for register, 2 for reset, matching the mode constants below
     * and the cases in setStep. The text watcher, the countdown and the button enabling all branch
     * on it.
     */
    private int step = 0;

    /**
     * Mode values that switchMode, togglePasswordVisible and the text watcher compare step
     * against; setStep hard-codes the same numbers 0, 1 and 2.
     */
    private final int modeLogin = 0;
    private final int modeRegister = 1;
    private final int modeReset = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the watchers are attached, because addTextWatchers registers on
        // fields that the bind methods look up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_login_dialog);
        // Keeps the soft keyboard closed when the screen opens, until the user taps a field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The activity is passed both as the context and as the UserCallback the presenter reports
        // to.
        presenter = new SocialLoginPresenter(this, this);

        bindLoginViews();
        bindRegisterViews();
        bindResetViews();
        addTextWatchers();
    }

    /**
     * Wires the close button, the login panel's fields and the three social login buttons. It also
     * wires the back buttons of the register and reset panels, and both of those return to the
     * login panel.
     */
    private void bindLoginViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);

        loginView = findViewById(R.id.login);
        loginPhone = (EditTextWithClearButton) findViewById(R.id.login_phone);
        loginPassword = (EditTextWithClearButton) findViewById(R.id.login_password);
        loginButton = findViewById(R.id.tv_login);
        loginPassSignImg = (ImageView) findViewById(R.id.login_pass_sign_img);
        forgetPasswordView = findViewById(R.id.tv_to_forget_password);
        toRegisterView = findViewById(R.id.tv_to_register);

        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.wb).setOnClickListener(this);
        // Until the first text change, the login button keeps this listener; afterwards the text
        // watcher decides whether it has one.
        loginButton.setOnClickListener(this);
        loginPassSignImg.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        toRegisterView.setOnClickListener(this);


        registerBackButton = (ImageView) findViewById(R.id.iv_register_back);
        registerBackButton.setOnClickListener(this);

        resetBackButton = (ImageView) findViewById(R.id.iv_reset_back);
        resetBackButton.setOnClickListener(this);

    }

    /**
     * Binds the register panel together with the agreement checkboxes and the agreement and
     * privacy links of both the login and register panels.
     */
    private void bindRegisterViews() {
        registerView = findViewById(R.id.register);
        registerPhone = (EditTextWithClearButton) findViewById(R.id.register_phone);
        registerCode = (EditText) findViewById(R.id.register_num);
        registerGetCodeButton = (TextView) findViewById(R.id.register_get_num);
        registerTimer = (TextView) findViewById(R.id.register_timer);
        registerPassword = (EditTextWithClearButton) findViewById(R.id.register_password);
        registerPassSignImg = (ImageView) findViewById(R.id.register_pass_sign_img);
        registerButton = (TextView) findViewById(R.id.tv_register);
        agreementText = (TextView) findViewById(R.id.tv_agreement);


        loginAgreeCheckBox = (CheckBox) findViewById(R.id.agree_chechbox);
        loginTip2View = findViewById(R.id.login_botom_tip2);
        loginTip4View = findViewById(R.id.login_botom_tip4);

        registerAgreeCheckBox = (CheckBox) findViewById(R.id.agree_chechbox_regist);
        registerTip2View = findViewById(R.id.login_botom_tip2_regist);
        registerTip4View = findViewById(R.id.login_botom_tip4_regist);


        // The initial icon comes from the checkbox's layout state, because the listener below
        // fires only on later changes.
        loginAgreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(loginAgreeCheckBox.isChecked() ? R.drawable.ic_read_zdgm_on : R.drawable.ic_read_zdgm_off, 0, 0, 0);
        loginAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loginAgreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(isChecked ? R.drawable.ic_read_zdgm_on : R.drawable.ic_read_zdgm_off, 0, 0, 0);
            }
        });

        registerAgreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(registerAgreeCheckBox.isChecked() ? R.drawable.ic_read_zdgm_on : R.drawable.ic_read_zdgm_off, 0, 0, 0);
        registerAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                registerAgreeCheckBox.setCompoundDrawablesWithIntrinsicBounds(isChecked ? R.drawable.ic_read_zdgm_on : R.drawable.ic_read_zdgm_off, 0, 0, 0);
            }
        });

        registerGetCodeButton.setOnClickListener(this);
        registerPassSignImg.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

        loginTip2View.setOnClickListener(this);
        loginTip4View.setOnClickListener(this);

        registerTip2View.setOnClickListener(this);
        registerTip4View.setOnClickListener(this);
    }

    private void bindResetViews() {
        resetView = findViewById(R.id.reset);

        // Uses the same view id as resetBackButton; the click listener for that id is attached in
        // bindLoginViews.
        resetBackIcon = (ImageView) findViewById(R.id.iv_reset_back);
        resetPhone = (EditText) findViewById(R.id.reset_phone);
        resetCode = (EditText) findViewById(R.id.reset_num);
        resetGetCodeButton = (TextView) findViewById(R.id.reset_get_num);
        resetTimer = (TextView) findViewById(R.id.reset_timer);
        resetPassword = (EditTextWithClearButton) findViewById(R.id.reset_password);
        resetPassSignImg = (ImageView) findViewById(R.id.reset_pass_sign_img);
        resetButton = (TextView) findViewById(R.id.tv_reset);

        resetGetCodeButton.setOnClickListener(this);
        resetPassSignImg.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }


    /**
     * Attaches one shared watcher to all eight inputs. On any change it reads only the fields of
     * the panel that step names, so typing in a hidden panel re-evaluates the visible one.
     */
    private void addTextWatchers() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login needs only phone and password; the other panels also require the code.
                if (step == modeLogin) {
                    String phone = loginPhone.getText().toString();
                    String password = loginPassword.getText().toString();
                    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                        // Removing the listener leaves the button clickable but inert, and the
                        // background swap shows it as disabled.
                        loginButton.setOnClickListener(null);
                        loginButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                    } else {
                        loginButton.setOnClickListener(LoginActivity.this);
                        loginButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                    }

                    if (TextUtils.isEmpty(password)) {
                        // Only the flag is reset when the password is emptied; the icon and the
                        // transformation method are left as they are.
                        passwordVisible = false;

                    }
                } else if (step == modeRegister) {
                    // Register needs phone, code and password all non-empty before its button gets
                    // a listener. For example, a phone and password with an empty code keeps it
                    // greyed out.
                    String phone = registerPhone.getText().toString();
                    String code = registerCode.getText().toString();
                    String password = registerPassword.getText().toString();
                    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code)) {
                        registerButton.setOnClickListener(null);
                        registerButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                    } else {
                        registerButton.setOnClickListener(LoginActivity.this);
                        registerButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                    }

                    if (TextUtils.isEmpty(password)) {
                        passwordVisible = false;
                    }
                } else if (step == modeReset) {
                    // Reset follows the same rule as register: all three of phone, code and
                    // password must be non-empty.
                    String phone = resetPhone.getText().toString();
                    String code = resetCode.getText().toString();
                    String password = resetPassword.getText().toString();
                    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password)) {
                        resetButton.setOnClickListener(null);
                        resetButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                    } else {
                        resetButton.setOnClickListener(LoginActivity.this);
                        resetButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                    }

                    if (TextUtils.isEmpty(password)) {
                        passwordVisible = false;
                    }
                }
            }
        };

        loginPhone.addTextChangedListener(textWatcher);
        loginPassword.addTextChangedListener(textWatcher);
        registerPhone.addTextChangedListener(textWatcher);
        registerCode.addTextChangedListener(textWatcher);
        registerPassword.addTextChangedListener(textWatcher);
        resetPhone.addTextChangedListener(textWatcher);
        resetCode.addTextChangedListener(textWatcher);
        resetPassword.addTextChangedListener(textWatcher);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close://关闭返回键
                finish();
                break;

            case R.id.tv_login:

                String userName = loginPhone.getText().toString();//用户名
                // The trim check rejects usernames made only of spaces, which pass the plain
                // isEmpty test.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userName.trim())) {
                    DialogUtils.showToast(this, R.string.mkz_account_tip, false);
                    break;
                }
                // The login password is not format-checked here; an empty one is kept out only by
                // the watcher disabling the button.
                if (!loginAgreeCheckBox.isChecked()) {
                    DialogUtils.showToast(this, R.string.mkz_please_agree_service, false);
                } else {
                    String password = loginPassword.getText().toString();
                    presenter.loginWithPassword(userName, password);
                }
                break;
            case R.id.tv_register:
                String registerPhoneText = registerPhone.getText().toString();
                // The phone number must pass PhoneUtils.isInvalidPhone before anything is sent. The
                // same check guards register, reset and both get-code buttons.
                if (PhoneUtils.isInvalidPhone(registerPhoneText)) {
                    DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
                    break;
                }
                // The code is read without a format check; only the watcher's non-empty rule
                // applies to it.
                String registerCodeText = registerCode.getText().toString();
                String registerPasswordText = registerPassword.getText().toString();
                // The password must pass PhoneUtils.isInvalidPassword before anything is sent. Reset
                // uses the same check and message.
                if (PhoneUtils.isInvalidPassword(registerPasswordText)) {
                    DialogUtils.showToast(this, R.string.mkz_register_password_tip, false);
                    break;
                }

                // The agreement check runs last, so a bad phone or password is reported before a
                // missing agreement.
                if (!registerAgreeCheckBox.isChecked()) {
                    DialogUtils.showToast(this, R.string.mkz_please_agree_service, false);
                    break;
                }
                presenter.register(registerPhoneText, registerCodeText, registerPasswordText);
                break;

            // The three social logins skip every local check and the agreement checkbox.
            case R.id.qq:
                presenter.loginQq();
                break;
            case R.id.wx:
                presenter.loginWeChat();
                break;
            case R.id.wb:
                presenter.loginSina();
                break;
            // Reset repeats register's phone and password checks but has no agreement checkbox to
            // test.
            case R.id.tv_reset:
                String resetPhoneText = resetPhone.getText().toString();
                if (PhoneUtils.isInvalidPhone(resetPhoneText)) {
                    DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
                    break;
                }
                String resetCodeText = resetCode.getText().toString();
                String resetPasswordText = resetPassword.getText().toString();
                if (PhoneUtils.isInvalidPassword(resetPasswordText)) {
                    DialogUtils.showToast(this, R.string.mkz_register_password_tip, false);
                    break;
                }


                presenter.resetPassword(resetPhoneText, resetCodeText, resetPasswordText);
                break;

            case R.id.login_pass_sign_img:
                togglePasswordVisible(modeLogin);
                break;
            case R.id.tv_to_forget_password://跳转到忘记密码页
                switchMode(modeReset);
                break;
            case R.id.tv_to_register://跳转到注册页
                switchMode(modeRegister);
                break;

            case R.id.tv_agreement://用户协议
                openAgreement();
                break;
            case R.id.login_botom_tip2://登陆页用户协议
                openAgreement();
                break;
            case R.id.login_botom_tip4://登陆页隐私政策
                openPrivacyPolicy();
                break;
            case R.id.login_botom_tip2_regist://注册页用户协议
                openAgreement();
                break;
            case R.id.login_botom_tip4_regist://注册页隐私政策
                openPrivacyPolicy();
                break;


            case R.id.iv_register_back:
                switchMode(modeLogin);
                break;
            // Requesting a code checks only the phone. The countdown that hides this button is
            // started through startCountDown, not here.
            case R.id.register_get_num:
                String phone = registerPhone.getText().toString();
                if (PhoneUtils.isInvalidPhone(phone)) {
                    DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
                    break;
                }
                presenter.requestVerifyCode(phone);
                break;
            //显示/隐藏注册密码
            case R.id.register_pass_sign_img:
                togglePasswordVisible(modeRegister);
                break;

            case R.id.iv_reset_back:
                switchMode(modeLogin);
                break;

            case R.id.reset_get_num:
                // Reuses the resetPhoneText variable declared in the tv_reset case, which is in
                // scope across the whole switch.
                resetPhoneText = resetPhone.getText().toString();
                if (PhoneUtils.isInvalidPhone(resetPhoneText)) {
                    DialogUtils.showToast(this, R.string.mkz_invalid_phone, false);
                    break;
                }
                presenter.requestResetCode(resetPhoneText);
                break;
            case R.id.reset_pass_sign_img:
                togglePasswordVisible(modeReset);
                break;


        }
    }

    @Override
    public void showToast(String message) {
        DialogUtils.showToast(this, message, false);
    }

    @Override
    public void setStep(int step) {
        switch (step) {
            case 0:
                loginView.setVisibility(View.VISIBLE);
                registerView.setVisibility(View.GONE);
                resetView.setVisibility(View.GONE);
                break;
            case 1:
                loginView.setVisibility(View.GONE);
                registerView.setVisibility(View.VISIBLE);
                resetView.setVisibility(View.GONE);
                break;
            case 2:
                loginView.setVisibility(View.GONE);
                registerView.setVisibility(View.GONE);
                resetView.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void showLoading(String message) {
        // The dialog is created through DialogUtils with the given message and kept so
        // dismissLoading can close it later.
        this.loadingDialog = DialogUtils.createLoadingDialog(this, message, true, null);
    }

    @Override
    public void dismissLoading() {
        // Safe to call before any dialog was shown, because a null reference is skipped.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }


    @Override
    public void finishWithResult(int result) {
        // The result must be set before finish so the calling activity receives it.
        setResult(result);
        finish();
    }

    @Override
    public void initHandler() {
        // Bound to the main looper so the view updates in startCountDown run on the UI thread
        // whatever thread posts the message.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 16: 倒计时消息，arg1 为剩余秒数
                if (msg.what == 16) {
                    int time = msg.arg1;
                    startCountDown(time);

                }
                // Returning true marks every message handled, including ones whose what is not 16.
                return true;
            }
        });

    }

    @Override
    public void startCountDown(int time) {
        if (step == modeRegister) {
            if (time == 0) {
                registerTimer.setVisibility(View.INVISIBLE);
                registerGetCodeButton.setVisibility(View.VISIBLE);
            } else {
                registerTimer.setVisibility(View.VISIBLE);
                // Enables the code input once a countdown is running, so a code can be typed while
                // waiting for it.
                registerCode.setEnabled(true);
                registerGetCodeButton.setVisibility(View.INVISIBLE);
                registerTimer.setText(getString(R.string.mkz_user_verify_count_down_send, time));
                // Message 16 carries the next value in arg1, one less than the value shown now,
                // and handleMessage feeds it back into this method.
                Message message = handler.obtainMessage(16, time - 1, 0);
                handler.sendMessageDelayed(message, 1000);
            }
        } else if (step == modeReset) {
            if (time == 0) {
                resetTimer.setVisibility(View.INVISIBLE);
                resetGetCodeButton.setVisibility(View.VISIBLE);
            } else {
                resetTimer.setVisibility(View.VISIBLE);
                // Same countdown as the register branch, applied to the reset panel's views.
                resetCode.setEnabled(true);
                resetGetCodeButton.setVisibility(View.INVISIBLE);
                resetTimer.setText(getString(R.string.mkz_user_verify_count_down_send, time));
                Message message = handler.obtainMessage(16, time - 1, 0);
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }


    /**
     * Flips the shared flag and applies it to the password field of the given panel. A null
     * transformation shows plain text, and the password transformation masks it again.
     */
    private void togglePasswordVisible(int mode) {
        passwordVisible = !passwordVisible;
        if (mode == modeLogin) {
            // Changing the transformation method can move the cursor, so the selection end is
            // saved here and restored after the change.
            int selectionEnd = loginPassword.getSelectionEnd();
            if (passwordVisible) {
                loginPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_open);
                loginPassword.setTransformationMethod(null);
            } else {
                loginPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);
                loginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            loginPassword.setSelection(selectionEnd);
        } else if (mode == modeRegister) {
            int selectionEnd = registerPassword.getSelectionEnd();
            if (passwordVisible) {
                registerPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_open);
                registerPassword.setTransformationMethod(null);
            } else {
                registerPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);
                registerPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            registerPassword.setSelection(selectionEnd);
        } else if (mode == modeReset) {
            int selectionEnd = resetPassword.getSelectionEnd();
            if (passwordVisible) {
                resetPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_open);
                resetPassword.setTransformationMethod(null);
            } else {
                resetPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);
                resetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            resetPassword.setSelection(selectionEnd);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI, which handles the results of the social
        // login activities it started.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the user agreement in WebViewActivity, titled from a string resource.
     */
    private void openAgreement() {
        Intent intent = WebViewActivity.buildIntent("http://m.comic-site.example/help/10011.html", getString(R.string.mkz_about_agreement));
        startActivity(intent);
    }

    /**
     * Opens the privacy policy in WebViewActivity, with a title fixed in code rather than taken
     * from resources.
     */
    private void openPrivacyPolicy() {
        Intent intent = WebViewActivity.buildIntent("http://m.comic-site.example/help/10044.html", "隐私政策");
        startActivity(intent);
    }

    private void switchMode(int mode) {
        // The view and the field are both set first, so the field-clearing calls below fire the
        // shared watcher under the new step and leave the new panel's action button greyed out.
        setStep(mode);
        step = mode;
        passwordVisible = false;

        loginPhone.setText("");
        loginPassword.setText("");
        loginPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);

        registerPhone.setText("");
        registerCode.setText("");
        registerPassword.setText("");
        registerPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);
        // Any running countdown's views are reset here. A tick still pending finds step no longer
        // matching and so posts no further ticks, unless the new panel also counts.
        registerTimer.setVisibility(View.INVISIBLE);
        registerGetCodeButton.setVisibility(View.VISIBLE);

        resetPhone.setText("");
        resetCode.setText("");
        resetPassword.setText("");
        resetPassSignImg.setImageResource(R.drawable.mkz_ic_login_key_close);
        resetTimer.setVisibility(View.INVISIBLE);
        resetGetCodeButton.setVisibility(View.VISIBLE);
    }


}
