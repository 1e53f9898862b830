/*
 * Full-screen host for one recommendation list. newIntent puts the type code into the intent.
 * onCreate reads it back, sets the matching title text and left icon in the screen's own header,
 * and places a RecommendFragment for the same type into the content container. The back icon
 * closes the activity.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * 推荐系统漫画界面
 */

public class RecommendSystemActivity extends BaseToolBarActivity implements View.OnClickListener {

    private static final String EXTRA_RECOMMEND_TYPE = "extra_recommend_type";

    private TextView titleView;
    private ImageView backButton;

    /**
     * Callers pass one of RecommendFragment's TYPE_ constants; any other value leaves the title
     * blank.
     */
    public static Intent newIntent(Context context , int type){
        Intent intent = new Intent(context , RecommendSystemActivity.class);
        intent.putExtra(EXTRA_RECOMMEND_TYPE , type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDividerVisible(true);
        setContentView(R.layout.mkz_activity_recommend_system);
        // The base toolbar is hidden because the layout supplies its own title text and back icon.
        getToolbar().setVisibility(View.GONE);
        // Defaults to 0 when the extra is missing. No branch below matches, so the title stays
        // empty with no icon, and the fragment, handed 0, loads the featured list.
        final int recommendType = getIntent().getIntExtra(EXTRA_RECOMMEND_TYPE , 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        String titleStr = "";
        if(recommendType == RecommendFragment.TYPE_FINE_RECOMMEND){
            titleStr = getString(R.string.mkz_fine);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommned_fine,0,0,0);
        }else if(recommendType == RecommendFragment.TYPE_EXCLUSIVE){
            titleStr = getString(R.string.mkz_exclusive);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommend_exclusive,0,0,0);
        }else if(recommendType == RecommendFragment.TYPE_LATEST){
            titleStr = getString(R.string.mkz_latest);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommend_latest,0,0,0);
        }else if(recommendType == RecommendFragment.TYPE_VIP){
            titleStr = getString(R.string.mkz_vip_works);
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_pad_ic_recommend_vip,0,0,0);
        }
        titleView.setText(titleStr);
        backButton.setOnClickListener(this);
        RecommendFragment fragment = RecommendFragment.newInstance(recommendType);
        // replace leaves only this fragment in the container, even if another fragment was already
        // placed there.
        getSupportFragmentManager().beginTransaction().replace(R.id.content , fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
        }
    }
}
