/*
 * Hosts CreateBookListFragment for creating a new book list, optionally prefilled with comics
 * passed through newIntentWithComics. onCreate reuses a fragment restored under the tag
 * "creat_booklist" instead of adding a second one. The toolbar's publish action looks the fragment
 * up by that same tag and calls submit on it.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;

import java.io.Serializable;
import java.util.List;

/**
 * 创建书单页
 */
public class CreatBookListActivity extends BaseToolBarActivity {
    private MenuItem publishMenuItem;
    private CreateBookListFragment listFragment;
    private List<ComicBean> comicList;

    public static Intent newIntent(Context context) {
        return new Intent(context, CreatBookListActivity.class);
    }

    /**
     * Writes the list under "comic_list", which onCreate reads back. The list must be
     * serializable, or the cast throws.
     */
    public static Intent newIntentWithComics(Context context,List<ComicBean> comics) {
        Intent intent = new Intent(context, CreatBookListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("comic_list", (Serializable) comics);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mkz_activity_content);
        this.setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);

        if (getIntent() != null) {
            setTitle(getString(R.string.mkz_creat_booklist));
            // Null when the activity was started through newIntent, which sets no extras.
            comicList = (List<ComicBean>) getIntent().getSerializableExtra("comic_list");
            Fragment restored = this.getSupportFragmentManager().findFragmentByTag("creat_booklist");
            // After recreation the fragment manager has already restored the fragment under this
            // tag. Reusing it keeps what the user entered instead of replacing it with an empty
            // form.
            if (restored instanceof CreateBookListFragment) {
                listFragment = (CreateBookListFragment) restored;
            } else if (ListUtils.isNotEmpty(comicList)) {
                listFragment = CreateBookListFragment.newInstanceWithComics(comicList);
            } else {
                listFragment = CreateBookListFragment.newInstance();
            }
            // Only a newly built fragment is committed, so the restored one is never added a
            // second time.
            if (listFragment != restored) {
                this.getSupportFragmentManager().beginTransaction().replace(R.id.content, listFragment, "creat_booklist").commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_publish_booklist, menu);
        publishMenuItem = menu.findItem(R.id.publish_status);
        publishMenuItem.setVisible(true);
        TextView statusText = (TextView) publishMenuItem.getActionView().findViewById(R.id.tv_status);
        statusText.setTextColor(ContextCompat.getColor(this, R.color.mkz_red));
        statusText.setText(R.string.mkz_publish);
        statusText.setVisibility(View.VISIBLE);

        // The tap looks the fragment up by tag rather than using listFragment, so it always
        // reaches the attached instance. When no such fragment exists, the tap does nothing.
        publishMenuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send message to fragment
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("creat_booklist");
                if (fragment instanceof CreateBookListFragment) {
                    ((CreateBookListFragment) fragment).submit();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

}
