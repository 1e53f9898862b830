/*
 * Non-cancelable dialog that shows the new and current version, the update notes, and update and
 * close buttons for an AppUpdateInfo. setUpdateInfo must be called before the dialog is shown,
 * because onCreate binds the views from it. The update button only notifies the UpdateListener.
 * onUpdateClicked is what starts the DownloadTask, and the dialog never calls it itself.
 */
package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.update.AppUpdateInfo;
import com.solmetec.mkzhd.common.utils.DialogUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private AppUpdateInfo updateInfo;
    private View updateButton;
    UpdateListener listener;
    private Context context;

    public UpdateDialog(Context context) {
        super(context, R.style.mkz_update_dialog);
        setCancelable(false);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.mkz_dialog_app_update);
        bindViews();
    }


    public void setUpdateInfo(AppUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    private void bindViews() {
        TextView textView = (TextView) findViewById(R.id.tv_new_version);
        textView.setText(getContext().getString(R.string.mkz_upgrade_latest_version, updateInfo.getLatestVersionName()));
        textView = (TextView) findViewById(R.id.tv_current_version);
        textView.setText(getContext().getString(R.string.mkz_upgrade_current_version, AppInitializer.getVersionName(context)));

        textView = (TextView) findViewById(R.id.tv_update_log);
        // Both ASCII and full-width semicolons split entries. For "a；b;c" the text becomes
        // "a<br>b</br><br>c</br>", so each later entry starts on a new line.
        String[] datas = updateInfo.getUpdateLog().replaceAll("；", ";").split(";");
        StringBuilder strb = new StringBuilder();
        for (int i = 0; i < datas.length; i++) {
            if (i == 0) {
                strb.append(datas[i]);
            } else {
                strb.append("<br>").append(datas[i]).append("</br>");
            }
        }
        textView.setText(Html.fromHtml(strb.toString()));

        updateButton = findViewById(R.id.btn_update);
        updateButton.setOnClickListener(this);

        View closeView = findViewById(R.id.btn_close);
        // A forced update hides the close button without attaching a listener; INVISIBLE keeps its
        // space in the layout.
        if (updateInfo.isForceUdpate()) {
            closeView.setVisibility(View.INVISIBLE);
        } else {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            if (listener != null) {
                listener.onUpdate();
            }
        } else if (v.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    public void onUpdateClicked() {
        // For a forced update the dialog stays up with a disabled update button; otherwise it
        // closes before the download starts.
        if (updateInfo.isForceUdpate()) {
            updateButton.setBackgroundResource(R.drawable.mkz_update_btn_bg_disable);
            updateButton.setClickable(false);
            DialogUtils.showToast(getContext(), R.string.mkz_downloading_package, true);
        } else {
            dismiss();
        }

        // The download starts in both cases, using the URL from updateInfo.
        DownloadTask downloadTask = new DownloadTask(getContext(), updateInfo.getDownloadUrl());
        downloadTask.download();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
