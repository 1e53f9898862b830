/*
 * Hosts FavoriteComicSelectFragment so the user can pick comics from the favorites list, with a
 * bottom bar holding select-all and finish. A "book_id" extra chooses the mode: without it, finish
 * asks the fragment to submit the picks, and finishWithSelection returns them as a result list;
 * with it, finish asks the fragment to add them, and onQualityChanged sends a local
 * "bc_book_add_comic" broadcast. The fragment's listener keeps the bar and the select-all icon
 * matched to the fragment's state.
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

public class AddBookComicFromFavoriteActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Select-all state, set both by the local toggle and by the fragment's callback so the two
     * sides agree.
     */
    private boolean allSelected;
    private LinearLayout bottomSelectLayout;
    private TextView selectAllView;
    private TextView finishView;
    private FavoriteComicSelectFragment comicFragment;
    /**
     * Stays empty or null in standalone mode: getStringExtra returns null when
     * createIntent(Context) was used, and TextUtils.isEmpty treats both alike.
     */
    private String bookId = "";

    public static Intent createIntent(Context context) {
        return new Intent(context, AddBookComicFromFavoriteActivity.class);
    }

    public static Intent createIntent(Context context, String bookId) {
        Intent intent = new Intent(context, AddBookComicFromFavoriteActivity.class);
        intent.putExtra("book_id", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_add_book_comic);

        setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);

        bottomSelectLayout = (LinearLayout) findViewById(R.id.bottom_select_ll);
        // Hidden until the fragment reports through onHasItems that it has comics to choose.
        bottomSelectLayout.setVisibility(View.GONE);
        selectAllView = (TextView) findViewById(R.id.select_all_tv);
        finishView = (TextView) findViewById(R.id.finish_tv);

        selectAllView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        if (getIntent() != null) {
            setTitle(getString(R.string.mkz_user_my_collect));
            //book id
            bookId = getIntent().getStringExtra("book_id");
            if (TextUtils.isEmpty(bookId)) {
                comicFragment = FavoriteComicSelectFragment.createInstance();
            } else {
                comicFragment = FavoriteComicSelectFragment.createInstanceForBook(bookId);
            }
            comicFragment.setSelectionListener(new FavoriteComicSelectFragment.FavoriteSelectionListener() {
                @Override
                public void onHasItems(boolean hasItems) {
                    bottomSelectLayout.setVisibility(hasItems ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAllSelectedChanged(boolean allSelected) {
                    AddBookComicFromFavoriteActivity.this.allSelected = allSelected;
                    // Only the left drawable changes: the "on" icon when everything is selected,
                    // the "off" icon otherwise.
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(allSelected ? R.drawable.mkz_ic_add_comic_select_on
                            : R.drawable.mkz_ic_add_comic_select_off, 0, 0, 0);
                }
            });
            // replace keeps a single fragment in R.id.content; commitAllowingStateLoss lets the
            // commit go ahead even after the state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, comicFragment, "fragment_add_book_comic_from_favorite").commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all_tv:
                // Flips the local flag first, then passes the new value to the fragment through
                // setRefreshing.
                allSelected = !allSelected;
                selectAllView.setCompoundDrawablesWithIntrinsicBounds(allSelected ? R.drawable.mkz_ic_add_comic_select_on
                        : R.drawable.mkz_ic_add_comic_select_off, 0, 0, 0);
                comicFragment.setRefreshing(allSelected);
                break;
            case R.id.finish_tv:
                // Uses the same empty-bookId test as onCreate to pick between submitting the picks
                // and adding them to the book.
                if (TextUtils.isEmpty(bookId)) {
                    comicFragment.submitSelectedComics();
                } else {
                    comicFragment.addSelectedComics();
                }
                break;
        }
    }

    public void finishWithSelection(List<ComicBean> comicBeanList) {
        // A null or empty list finishes without setResult, so the caller receives the default
        // RESULT_CANCELED. Otherwise the list travels under "add_favorite_comic_list", and the
        // cast requires the list to implement Serializable.
        if (ListUtils.isNotEmpty(comicBeanList)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("add_favorite_comic_list", (Serializable) comicBeanList);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 把添加漫画的事件告诉漫单列表
     */
    public void onQualityChanged() {
        // The same extra-less intent serves as the local broadcast to listeners and as the OK
        // result, then the screen closes.
        Intent intent = new Intent();
        intent.setAction("bc_book_add_comic");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
