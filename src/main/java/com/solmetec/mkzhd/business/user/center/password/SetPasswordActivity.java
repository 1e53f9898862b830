/*
 * Screen that sets a password, with one field, an eye toggle and a done button that is clickable
 * only while the field has text. On done, PhoneUtils.isInvalidPassword checks the input first. The
 * request then goes to updatePassword with the saved uid and sign, the fixed string "old" in the
 * old-password position, and the entered text. A successful result sets passwordX to "0" in the
 * cached UserInfo, saves the returned sign and closes the screen.
 */
package com.solmetec.mkzhd.business.user.center.password;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.umzid.cache.PhoneUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ModifyPasswordResult;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

public class SetPasswordActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {

    private EditText passwordEdit;
    private ImageView eyeIcon;
    private Button doneButton;
    /**
     * true means masked, so the first toggle shows the text.
     */
    private boolean passwordVisible = true;
    private Subscription submitSubscription;
    private Dialog progressDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, SetPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_set_password);
        setContentView(R.layout.mkz_activity_set_password);

        passwordEdit = (EditText) findViewById(R.id.edit);
        eyeIcon = (ImageView) findViewById(R.id.hide_password);
        // done gets no listener here; afterTextChanged attaches it once the field has text.
        doneButton = (Button) findViewById(R.id.done);

        passwordEdit.addTextChangedListener(this);
        findViewById(R.id.hide_password_layout).setOnClickListener(this);
    }

    /**
     * Flips the mask and restores the cursor end, so the cursor stays where it was when the
     * transformation method changes.
     */
    private void onQualityChanged() {
        passwordVisible = !passwordVisible;
        int position = passwordEdit.getSelectionEnd();
        if (passwordVisible) {
            eyeIcon.setImageResource(R.drawable.mkz_sign_key_off);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            eyeIcon.setImageResource(R.drawable.mkz_sign_key_on);
            passwordEdit.setTransformationMethod(null);
        }
        passwordEdit.setSelection(position);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only one field feeds this watcher, so s alone decides. Clearing the field detaches the
        // click listener again.
        if (!TextUtils.isEmpty(s)) {
            doneButton.setOnClickListener(this);
            doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        } else {
            doneButton.setOnClickListener(null);
            doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        }
    }

    /**
     * Unsubscribing on cancel means a late response cannot update the cached UserInfo or finish
     * the screen.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                submitSubscription.unsubscribe();
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hide_password_layout) {
            onQualityChanged();
        } else if (v.getId() == R.id.done) {
            String newPassword = passwordEdit.getText().toString();
            // password rejected by the format check
            if (PhoneUtils.isInvalidPassword(newPassword)) {
                DialogUtils.showToast(this, R.string.mkz_register_password_tip, false);
                return;
            }
            // A pending request is dropped, so only the newest submit can finish the screen.
            if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                submitSubscription.unsubscribe();
            }
            final UserManager userManager = UserManager.getInstance();
            // The loading dialog has an empty message and is cancelable through cancelListener.
            progressDialog = DialogUtils.createLoadingDialog(this, "", true, cancelListener);
            // send the password set request
            submitSubscription = ApiManager.getInstance(this)
                    .updatePassword(userManager.getUid(), userManager.getSign(), "old", passwordEdit.getText().toString())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleResult((ModifyPasswordResult) o);
                        }

                        public void handleResult(ModifyPasswordResult result) {
                            if (result.isSuccess()) {
                                DialogUtils.dismissDialog(progressDialog);
                                // Success shows a local string resource, while failures show the
                                // server message.
                                DialogUtils.showToast(SetPasswordActivity.this, R.string.mkz_set_password_success, false);
                                UserInfo userInfo = userManager.getUserInfo();
                                // passwordX is stored as "0" and the new sign is saved, both
                                // before finish.
                                userInfo.setPasswordX("0");
                                userManager.saveUserInfo(SetPasswordActivity.this, userInfo);
                                userManager.saveSign(SetPasswordActivity.this, result.getSign());
                                finish();
                            } else {
                                DialogUtils.dismissDialog(progressDialog);
                                DialogUtils.showToast(SetPasswordActivity.this, result.getMessage(), false);
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        public void handleError(Throwable throwable) {
                            // An error only dismisses the dialog; the screen stays open and no
                            // message appears.
                            DialogUtils.dismissDialog(progressDialog);
                        }
                    });
        }
    }
}
