/*
 * Edits either the username or the nickname, depending on which extra the launching intent
 * carries, and returns the edited text. newUsernameIntent and newNicknameIntent build those
 * intents, and onCreate sets the title, the hint and the initial text for the mode. The text
 * watcher enables the done button only for non-empty text. onClick puts the text under the same
 * extra key the input used and finishes with RESULT_OK, so the caller starts this screen for a
 * result and reads that key.
 */
package com.solmetec.mkzhd.business.user.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * 修改个人信息界面
 */
public class ModifyUsernameActivity extends BaseToolBarActivity implements TextWatcher, View
        .OnClickListener {

    private EditText editText;
    private Button doneButton;
    /**
     * True when launched with the username extra; it decides the title, the hint, the visibility
     * of the modify hint and the result key.
     */
    private boolean usernameMode;

    public static Intent newUsernameIntent(Context context, String mUserName) {

        Intent intent = new Intent(context, ModifyUsernameActivity.class);
        intent.putExtra("extra_user_name", mUserName);
        return intent;
    }

    public static Intent newNicknameIntent(Context context, String mNickname) {

        Intent intent = new Intent(context, ModifyUsernameActivity.class);
        intent.putExtra("extra_nickname", mNickname);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A username extra, even an empty one, selects username mode; otherwise the nickname extra
        // is used, so the username extra wins if both are set.
        String originText = getIntent().getStringExtra("extra_user_name");
        if (getIntent().hasExtra("extra_user_name")) {
            usernameMode = true;
        } else {
            usernameMode = false;
            originText = getIntent().getStringExtra("extra_nickname");
        }
        if (usernameMode) {
            setTitle(R.string.mkz_title_modify_username);
        } else {
            setTitle(R.string.mkz_title_modify_nickname);
        }
        setContentView(R.layout.mkz_activity_modify_username);

        //  init views
        editText = (EditText) findViewById(R.id.edit);
        doneButton = (Button) findViewById(R.id.done);
        if (!usernameMode) {
            // The modify hint view is shown only in username mode.
            findViewById(R.id.tv_modify_hint).setVisibility(View.GONE);
            editText.setHint(R.string.mkz_write_modify_nickname);
        } else {
            editText.setHint(R.string.mkz_write_modify_name);
        }
        // This text is set before the watcher is attached, so it does not trigger
        // afterTextChanged; the done button keeps its layout state until the first edit.
        editText.setText(originText);

        //  listen text change event
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only zero-length text disables the button and removes its click listener. Whitespace
        // such as " " counts as non-empty and enables it.
        if (TextUtils.isEmpty(s)) {
            doneButton.setEnabled(false);
            doneButton.setOnClickListener(null);
            doneButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
        } else {
            doneButton.setOnClickListener(this);
            doneButton.setEnabled(true);
            doneButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
        }
    }

    @Override
    public void onClick(View v) {
        // The text is returned exactly as typed, without trimming, under the key matching the
        // current mode.
        if (v.getId() == R.id.done) {
            Intent data = new Intent();
            if (usernameMode) {
                data.putExtra("extra_user_name", editText.getText().toString());
            } else {
                data.putExtra("extra_nickname", editText.getText().toString());
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
