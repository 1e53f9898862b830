/*
 * Second cancellation step. The user opens a detail screen listing the assets they would lose.
 * Once they confirm there, this screen switches to an agreed state, and its next button leads to
 * the final step. Without that confirmation, the next button just closes this screen and ends the
 * flow.
 */
package com.solmetec.mkzhd.business.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

public class CancelStep2Activity extends BaseToolBarActivity implements View.OnClickListener {


    private RelativeLayout noLayout;
    private ImageView okTagImage;
    private LinearLayout noTagLayout;

    private TextView nextButton;
    /**
     * Set only by a confirmed result from the detail screen, and it decides whether the next
     * button advances or only closes.
     */
    private boolean agreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_account_cancel_step2);
        setTitle(R.string.mkz_cancel_account);
        onQualityChanged();

        noTagLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    private void onQualityChanged() {
        noLayout = (RelativeLayout) findViewById(R.id.one_ll_no);
        okTagImage = (ImageView) findViewById(R.id.one_iv_tag_ok);
        noTagLayout = (LinearLayout) findViewById(R.id.one_ll_tag_no);
        nextButton = (TextView) findViewById(R.id.cancel_tv_next);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11111 is the request code used in onClick, and 11112 is the result
        // CancelStep2DetailActivity sets from its button. Any other result, such as pressing back,
        // leaves the screen unchanged.
        if (requestCode == 11111 && resultCode == 11112) {
            noLayout.setBackgroundResource(R.drawable.mkz_shape_bg_item_ok);
            okTagImage.setVisibility(View.VISIBLE);
            noTagLayout.setVisibility(View.GONE);
            nextButton.setText(R.string.mkz_next_step);
            agreed = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.one_ll_tag_no) {
            startActivityForResult(new Intent(this, CancelStep2DetailActivity.class), 11111);
        } else if (v.getId() == R.id.cancel_tv_next) {
            // Finishes in both branches, so unconfirmed users leave the flow here.
            if (agreed) {
                startActivity(new Intent(this, CancelStep3Activity.class));
            }
            finish();
        }
    }
}
