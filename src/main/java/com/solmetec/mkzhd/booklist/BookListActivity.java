/*
 * Shows all book lists through BookListFragment of type 1. A book-list icon sits in the toolbar's
 * search slot; tapping it opens the user's own lists, or the login screen when nobody is logged
 * in.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * 所有书单
 */
public class BookListActivity extends BaseToolBarActivity implements View.OnClickListener {
    private MenuItem searchMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_rank_search, menu);
        // The click lands on the item's action view, not on the menu item itself. The listener is
        // therefore set on the action view, and onClick dispatches on the view id.
        searchMenuItem = menu.findItem(R.id.rank_search);
        searchMenuItem.setVisible(true);
        ImageView searchView = (ImageView) searchMenuItem.getActionView().findViewById(R.id.iv_search);
        searchView.setImageResource(R.drawable.ic_nav_booklist);
        searchMenuItem.getActionView().setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mkz_activity_content);
        this.setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);

        if (getIntent() != null) {
            setTitle("书单");
            this.getSupportFragmentManager().beginTransaction().replace(R.id.content, BookListFragment.newInstance(1), "my_booklist").commitAllowingStateLoss();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            // This case runs only when the clicked action view carries the id R.id.rank_search;
            // any other id falls through to the default branch and does nothing.
            case R.id.rank_search:
                //  跳转到本人“我的书单”页
                if (UserManager.getInstance().isLoggedIn()) {
                    startActivity(MyBookListActivity.newIntent(this));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

}
