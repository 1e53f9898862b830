/*
 * Lets a developer pick the API host. The screen shows the saved host, or the primary host when
 * none is saved, and the button offers a fixed list of two hosts to fill the field. Pressing Back
 * writes whatever the field holds into DevModePrefs. The text field is the only state, and nothing
 * is stored before Back.
 */
package com.solmetec.mkzhd.business.dev;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.DialogUtils;

/**
 * 研发者模式
 */
public class DevModeActivity extends BaseToolBarActivity implements View.OnClickListener {

    private EditText hostEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_dev_mode);
        setContentView(R.layout.mkz_activity_dev_mode);
        hostEdit = (EditText) findViewById(R.id.host_edit);
        String host = DevModePrefs.getDevHost(this);
        // An empty value, which is what getDevHost returns when nothing was stored, falls back to
        // the primary host.
        if (TextUtils.isEmpty(host)) {
            host = "https://api.primary-host.example/";
        }
        hostEdit.setText(host);
        findViewById(R.id.host_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.host_btn) {
            final String[] hosts = new String[]{
                    "https://api.mirror-host.example/",
                    "https://api.primary-host.example/",
            };
            DialogUtils.showListDialog(this, hosts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index of the tapped row, so it always falls inside hosts.
                    hostEdit.setText(hosts[which]);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Saves the field as it is, edited or empty; an empty string makes the next onCreate show
        // the default again.
        DevModePrefs.setDevHost(this, hostEdit.getText().toString());
        super.onBackPressed();
    }
}
