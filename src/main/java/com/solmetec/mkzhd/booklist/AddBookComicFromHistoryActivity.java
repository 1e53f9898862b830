/*
 * Works the same way as the favorites picker, but hosts HistoryComicSelectFragment over the
 * reading history. Without a "book_id" extra, finish has the fragment submit the picks, and
 * finishWithSelection returns them under "add_history_comic_list". With one, finish has the
 * fragment add them, and onQualityChanged sends the local "bc_book_add_comic" broadcast. The
 * listener set through setListener drives the bottom bar's visibility and the select-all icon.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;

import java.io.Serializable;
import java.util.List;

public class AddBookComicFromHistoryActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Kept in step from two sides: the select-all click flips it, and onAllSelectedChanged
     * overwrites it with the fragment's view.
     */
    private boolean allSelected;
    private LinearLayout bottomSelectLayout;
    private TextView selectAllView;
    private TextView finishView;
    private HistoryComicSelectFragment comicFragment;
    /**
     * A null or empty value means the screen only returns picks; TextUtils.isEmpty covers both
     * cases, including the null from a missing extra.
     */
    private String bookId = "";

    public static Intent createIntent(Context context) {
        return new Intent(context, AddBookComicFromHistoryActivity.class);
    }

    public static Intent createIntent(Context context, String bookId) {
        Intent intent = new Intent(context, AddBookComicFromHistoryActivity.class);
        intent.putExtra("book_id", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_add_book_comic);

        setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);

        bottomSelectLayout = (LinearLayout) findViewById(R.id.bottom_select_ll);
        // Stays hidden until onHasItems(true) arrives, so an empty history shows no select-all or
        // finish.
        bottomSelectLayout.setVisibility(View.GONE);
        selectAllView = (TextView) findViewById(R.id.select_all_tv);
        finishView = (TextView) findViewById(R.id.finish_tv);

        selectAllView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        if (getIntent() != null) {
            setTitle(getString(R.string.mkz_user_my_history));
            //book id
            bookId = getIntent().getStringExtra("book_id");
            if (TextUtils.isEmpty(bookId)) {
                comicFragment = HistoryComicSelectFragment.createInstance();
            } else {
                comicFragment = HistoryComicSelectFragment.createInstanceForBook(bookId);
            }
            comicFragment.setListener(new HistoryComicSelectFragment.HistorySelectionListener() {
                @Override
                public void onHasItems(boolean hasItems) {
                    bottomSelectLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAllSelectedChanged(boolean allSelected) {
                    AddBookComicFromHistoryActivity.this.allSelected = allSelected;
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(allSelected ? R.drawable.mkz_ic_add_comic_select_on
                            : R.drawable.mkz_ic_add_comic_select_off, 0, 0, 0);
                }
            });
            // The tag is fixed, and replace keeps only one picker fragment in R.id.content.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, comicFragment, "fragment_add_book_comic_from_history").commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all_tv:
                // The new state goes to the fragment through setRefreshing after the icon has been
                // updated.
                allSelected = !allSelected;
                selectAllView.setCompoundDrawablesWithIntrinsicBounds(allSelected ? R.drawable.mkz_ic_add_comic_select_on
                        : R.drawable.mkz_ic_add_comic_select_off, 0, 0, 0);
                comicFragment.setRefreshing(allSelected);
                break;
            case R.id.finish_tv:
                // An empty bookId means the choices return to the caller; otherwise the fragment
                // adds them to that book.
                if (TextUtils.isEmpty(bookId)) {
                    comicFragment.submitSelectedComics();
                } else {
                    comicFragment.addSelectedComics();
                }
                break;
        }
    }

    public void finishWithSelection(List<ComicBean> comicBeanList) {
        // Null or empty finishes with no result set, leaving RESULT_CANCELED. The cast to
        // Serializable holds only when the passed list implements it.
        if (ListUtils.isNotEmpty(comicBeanList)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("add_history_comic_list", (Serializable) comicBeanList);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 告诉漫单列表 添加了漫画
     */
    public void onQualityChanged() {
        // Sends the broadcast locally and also returns it as the OK result without extras, so the
        // caller can react either way.
        Intent intent = new Intent();
        intent.setAction("bc_book_add_comic");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
