/*
 * Shows the ranking screen. onCreate sets the layout, back icon and title, then places a
 * RankContainerFragment in fl_content. It builds that fragment with newInstance when the launching
 * intent carries a non-empty "tab_name" extra, so that tab opens first. onCreateOptionsMenu
 * inflates a search action whose action view sends clicks to onClick, which opens SearchActivity.
 */
package com.solmetec.mkzhd.business.main.rank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.main.search.SearchActivity;

/**
 * 作用：排行榜页面
 */

public class RankActivity extends BaseToolBarActivity implements View.OnClickListener{
    private FrameLayout flContent;
    private RankContainerFragment rankFragment;
    private MenuItem searchItem;//搜索view


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_rank);
        setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);
        setTitle("排行榜");

        // An absent or empty extra makes the container fall back to its first tab.
        String tabName = getIntent().getStringExtra("tab_name");
        if (TextUtils.isEmpty(tabName)){
            flContent = (FrameLayout)findViewById(R.id.fl_content);
            rankFragment = new RankContainerFragment();
        }else{
            rankFragment =  RankContainerFragment.newInstance(tabName);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content,rankFragment).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_rank_search, menu);
        searchItem = menu.findItem(R.id.rank_search);
        searchItem.setVisible(true);
        ImageView searchIcon = (ImageView) (searchItem.getActionView()).findViewById(R.id.iv_search);
        // The listener is set on the action view, so taps arrive through onClick rather than
        // through onOptionsItemSelected.
        searchItem.getActionView().setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onClick(View v) {
        // Only a view whose id is rank_search starts the search screen; any other id does nothing.
        switch(v.getId()){
            case R.id.rank_search:
                startActivity(SearchActivity.newIntent(this));
                break;
            default:
                break;
        }
    }


}
