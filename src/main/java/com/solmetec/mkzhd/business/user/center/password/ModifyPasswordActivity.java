/*
 * Screen that changes the user's password. It has an old-password and a new-password field, each
 * with an eye toggle, plus a done button that becomes clickable only once both fields hold text.
 * On done it sends both values through ApiManager with the stored uid and sign. On success the
 * returned sign replaces the saved one and the screen closes; a failed result shows the server
 * message and keeps the screen open. One Subscription holds the running request, so a resubmit or
 * a dialog cancel drops the previous one.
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

import com.umeng.umzid.cache.ApiManager;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ModifyPasswordResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

public class ModifyPasswordActivity extends BaseToolBarActivity implements TextWatcher, View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private ImageView oldEyeIcon;
    private ImageView newEyeIcon;
    private Button doneButton;
    /**
     * true means the field is masked. Each toggle flips the flag, so the first tap unmasks; the
     * same rule holds for newPasswordVisible.
     */
    private boolean oldPasswordVisible = true;
    private boolean newPasswordVisible = true;
    private Subscription submitSubscription;
    private Dialog progressDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, ModifyPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_modify_password);
        setContentView(R.layout.mkz_activity_modify_password);

        oldPasswordEdit = (EditText) findViewById(R.id.old_edit);
        newPasswordEdit = (EditText) findViewById(R.id.new_edit);
        oldEyeIcon = (ImageView) findViewById(R.id.old_hide_password);
        newEyeIcon = (ImageView) findViewById(R.id.new_hide_password);

        oldPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.addTextChangedListener(this);

        // Taps are caught on the layouts around the eye icons, and onClick dispatches on these
        // ids.
        findViewById(R.id.old_hide_password_layout).setOnClickListener(this);
        findViewById(R.id.new_hide_password_layout).setOnClickListener(this);

        // No click listener is set on done here. afterTextChanged attaches it, so the button stays
        // inert until both fields have text.
        doneButton = (Button) findViewById(R.id.done);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both watchers share this method, so it checks both fields rather than s. Example: text
        // in the old field only leaves the button detached and shows the disabled background.
        if (!TextUtils.isEmpty(oldPasswordEdit.getText()) && !TextUtils.isEmpty(newPasswordEdit.getText())) {
            doneButton.setOnClickListener(this);
            doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        } else {
            doneButton.setOnClickListener(null);
            doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        }
    }

    /**
     * Flips the old-password mask. The cursor end is read first and set again afterwards, so the
     * cursor stays where it was after the transformation method is swapped.
     */
    private void onQualityChanged() {
        oldPasswordVisible = !oldPasswordVisible;
        int position = oldPasswordEdit.getSelectionEnd();
        if (oldPasswordVisible) {
            oldEyeIcon.setImageResource(R.drawable.mkz_sign_key_off);
            oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            oldEyeIcon.setImageResource(R.drawable.mkz_sign_key_on);
            oldPasswordEdit.setTransformationMethod(null);
        }
        oldPasswordEdit.setSelection(position);
    }

    /**
     * Same steps as onQualityChanged, applied to the new-password field and its icon.
     */
    private void toggleNewPasswordVisibility() {
        newPasswordVisible = !newPasswordVisible;
        int position = newPasswordEdit.getSelectionEnd();
        if (newPasswordVisible) {
            newEyeIcon.setImageResource(R.drawable.mkz_sign_key_off);
            newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            newEyeIcon.setImageResource(R.drawable.mkz_sign_key_on);
            newPasswordEdit.setTransformationMethod(null);
        }
        newPasswordEdit.setSelection(position);
    }

    /**
     * Cancelling the loading dialog unsubscribes, so a late response no longer shows a toast or
     * finishes the screen.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
                submitSubscription.unsubscribe();
            }
        }
    };

    private void submitPasswordChange() {
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();
        // Identical old and new values are rejected locally, before any dialog or request.
        if (TextUtils.equals(oldPassword, newPassword)) {
            DialogUtils.showToast(this, R.string.mkz_user_password_same_tip, false);
            return;
        }
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            submitSubscription.unsubscribe();
        }
        final UserManager userManager = UserManager.getInstance();
        // The loading dialog is cancelable, and cancelling it goes through cancelListener.
        progressDialog = DialogUtils.createLoadingDialog(this, "修改密码中", true, cancelListener);
        // send the password change request
        submitSubscription = ApiManager.getInstance(this)
                .updatePassword(userManager.getUid(), userManager.getSign(), oldPassword, newPassword)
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
                            DialogUtils.showToast(ModifyPasswordActivity.this, result.getMessage(), false);
                            // The returned sign is saved before finish, so later requests from
                            // UserManager use the new value.
                            userManager.saveSign(ModifyPasswordActivity.this, result.getSign());
                            finish();
                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showToast(ModifyPasswordActivity.this, result.getMessage(), false);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        // An error only dismisses the dialog; no message is shown and the screen
                        // stays open.
                        DialogUtils.dismissDialog(progressDialog);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The done id reaches this method only while afterTextChanged has the listener attached.
        if (v.getId() == R.id.old_hide_password_layout) {
            onQualityChanged();
        } else if(v.getId() == R.id.new_hide_password_layout){
            toggleNewPasswordVisibility();
        } else if (v.getId() == R.id.done) {
            submitPasswordChange();
        }
    }

}
