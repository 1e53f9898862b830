/*
 * Account screen that places a new AccountFragment in the content container and adds a menu action
 * labelled with the account-record string in red 16sp text. A click on that action goes through
 * AccountFragment.openAccountRecord, so a logged-out user is sent to login instead of the records.
 */
package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

public class MyAccountActivity extends BaseToolBarActivity {

    private MenuItem messageStatusItem;
    private TextView statusText;
    private AccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_account_title);
        setContentView(R.layout.mkz_activity_content);

        accountFragment = new AccountFragment();
        // replace removes whatever the content container held before adding this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, accountFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_message_status, menu);
        messageStatusItem = menu.findItem(R.id.message_status);
        messageStatusItem.setVisible(true);
        // The label is drawn in the action view's tv_status text rather than as the item title, so
        // the click listener is set on the action view as well.
        statusText = (TextView) messageStatusItem.getActionView().findViewById(R.id.tv_status);
        statusText.setTextColor(ContextCompat.getColor(this, R.color.mkz_red));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        statusText.setText(R.string.mkz_account_record);
        statusText.setVisibility(View.VISIBLE);

        messageStatusItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // accountFragment is assigned in onCreate, and this check only skips the click
                // while it is unset.
                if (accountFragment != null) {
                    accountFragment.openAccountRecord();
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
}
