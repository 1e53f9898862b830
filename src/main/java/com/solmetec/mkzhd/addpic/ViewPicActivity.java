/*
 * Shows one image full screen with Glide, choosing the source from the starting Intent. It closes
 * on a tap, or at once when it was given nothing to show.
 */
package com.solmetec.mkzhd.addpic;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.R;

/**
 * Shows one picture full screen: the Intent data Uri for a local picture not yet sent, or the
 * "url" extra for a comment or message picture. A tap closes it.
 */
public class ViewPicActivity extends BaseRxActivity {

    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_view_pic);
        ImageView imageView = (ImageView) findViewById(R.id.pic_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The data Uri wins when both are set, so a local picture is never replaced by the url
        // extra.
        Uri uri = getIntent().getData();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (uri != null) {
            Glide.with(this).load(uri).into(imageView);
        } else if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).into(imageView);
        } else {
            // With neither source present, the activity closes at once instead of showing an empty
            // screen.
            finish();
        }
    }
}
