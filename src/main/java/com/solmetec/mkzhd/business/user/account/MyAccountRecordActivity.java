/*
 * Record screen that sets the record title and the shared content layout, then replaces the
 * content container with a new AccountRecordFragment.
 */
package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

public class MyAccountRecordActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_account_record_title);
        setContentView(R.layout.mkz_activity_content);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, new AccountRecordFragment()).commit();
    }
}
