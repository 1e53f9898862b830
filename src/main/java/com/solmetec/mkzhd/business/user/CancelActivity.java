/*
 * First screen of account cancellation. The user must tick the agreement row before the next
 * button works, and can open the help page from the agreement text. VIP users whose fund info is
 * loaded go on to CancelStep2Activity to review their remaining assets. Everyone else goes
 * straight to CancelStep3Activity. In both cases this screen finishes, so pressing back does not
 * return to it.
 */
package com.solmetec.mkzhd.business.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.business.WebViewActivity;

public class CancelActivity extends BaseToolBarActivity implements View.OnClickListener {

    private LinearLayout agreeLayout;
    private ImageView agreeImage;

    private TextView agreementText;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_account_cancel);
        setTitle(R.string.mkz_cancel_account);
        onQualityChanged();
    }

    /**
     * Looks up the views and wires the listeners. It must run after setContentView, otherwise
     * findViewById finds none of these views.
     */
    private void onQualityChanged() {
        agreeLayout = (LinearLayout) findViewById(R.id.cancel_ll_agreed);
        agreeImage = (ImageView) findViewById(R.id.cancel_iv_agreed);

        agreementText = (TextView) findViewById(R.id.cancel_iv_agreement);
        nextButton = (TextView) findViewById(R.id.cancel_tv_next);

        // Starts disabled, and from then on the button's enabled flag is the only record of the
        // agreement state.
        nextButton.setEnabled(false);
        agreeLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_ll_agreed) {
            // Acts as a toggle. For example, a disabled button becomes enabled and shows the
            // ticked icon, and a second tap reverses both.
            boolean b = !nextButton.isEnabled();
            agreeImage.setImageResource(b ? R.drawable.mkz_ic_zhzx_chooseon : R.drawable.mkz_ic_zhzx_chooseoff);
            nextButton.setEnabled(b);
        } else if (v.getId() == R.id.cancel_iv_agreement) {
            startActivity(WebViewActivity.buildIntent("https://m.comichelp.example/help/10048.html", getString(R.string.mkz_help_cancel)));
        } else if (v.getId() == R.id.cancel_tv_next) {
            UserManager instance = UserManager.getInstance();
            UserFundInfo fundInfo = instance.getUserFundInfo();
            // Missing fund info sends even a VIP user to the final step.
            if (fundInfo != null && instance.isVip()) {
                startActivity(new Intent(this, CancelStep2Activity.class));
                finish();
            } else {
                startActivity(new Intent(this, CancelStep3Activity.class));
                finish();
            }
        }
    }
}
