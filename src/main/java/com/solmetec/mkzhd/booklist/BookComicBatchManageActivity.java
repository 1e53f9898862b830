/*
 * Hosts a BookComicManageFragment for batch-selecting the comics of one book list, and mirrors its
 * selection state in a bottom bar. The caller passes the author id, book id and comic list through
 * createIntent. onCreate reads them back, chooses owner mode by comparing the author id with the
 * logged-in uid, and builds the fragment from the same values. The fragment reports changes
 * through BookComicManageListener, which updates the counts, the select-all label and the remove
 * button's look. Taps on the bar call back into the fragment to select all, remove comics or move
 * them to another book.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookComicBean;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;

import java.io.Serializable;
import java.util.List;

/**
 * 书单添加/移除漫画
 */
public class BookComicBatchManageActivity extends BaseToolBarActivity implements View.OnClickListener {
    /**
     * Created only when the intent carries extras. onClick uses it without a null check, so the
     * bar's buttons rely on onCreate having reached that branch.
     */
    private BookComicManageFragment batchFragment;
    private TextView comicCountText;    // 漫画总数
    private TextView selectCountText;   // 选中数
    private TextView selectAllText;     // 全选/取消
    private TextView removeText;
    private TextView addText;
    private LinearLayout bottomLayout;
    /**
     * Local copy of the fragment's all-selected state. The listener updates it, and onClick
     * toggles it, so the label and the fragment change together.
     */
    private boolean allSelected;
    private int comicCount;
    private int selectedCount;

    private String authorId = "";
    private String bookId = "";
    private boolean isOwner;
    private UserManager userManager;
    private List<BookComicBean> comicBeans;

    /**
     * The three keys written here must match the ones read in onCreate. The list is cast to
     * Serializable, so a List implementation that is not serializable throws ClassCastException at
     * this cast.
     */
    public static Intent createIntent(Context context, String authorId, String bookId, List<BookComicBean> comicBeans) {
        Intent intent = new Intent(context, BookComicBatchManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("author_id", authorId);
        bundle.putString("book_id", bookId);
        bundle.putSerializable("book_comic_bean_list", (Serializable) comicBeans);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userManager = UserManager.getInstance();
        // An empty uid means no user is logged in. finish() only schedules the close, so the rest
        // of onCreate still runs.
        if(TextUtils.isEmpty(userManager.getUid())) {
            finish();
        }

        this.setContentView(R.layout.mkz_activity_batch_manage);
        this.setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);

        bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_ll);
        // The bar stays hidden until the fragment reports through onHasComicsChanged that the list
        // has items.
        bottomLayout.setVisibility(View.GONE);
        comicCountText = (TextView) this.findViewById(R.id.comic_count_tv);
        comicCountText.setText("");
        selectCountText = (TextView) this.findViewById(R.id.select_count_tv);
        selectCountText.setText("");
        selectAllText = (TextView) this.findViewById(R.id.select_all_tv);
        removeText = (TextView) this.findViewById(R.id.remove_tv);
        addText = (TextView) this.findViewById(R.id.add_tv);
        selectAllText.setOnClickListener(this);
        removeText.setOnClickListener(this);
        addText.setOnClickListener(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            setTitle(getString(R.string.mkz_batch_manage));
            Bundle bundle = getIntent().getExtras();
            authorId = bundle.getString("author_id", "");
            bookId = bundle.getString("book_id", "");
            comicBeans = (List<BookComicBean>) bundle.getSerializable("book_comic_bean_list");

            // Owner mode means the book list's author is the current user. Owners see only the
            // remove button; everyone else sees only the add button, which calls moveToOtherBook.
            isOwner = authorId.equals(UserManager.getInstance().getUid());
            removeText.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            addText.setVisibility(isOwner ? View.GONE : View.VISIBLE);

            batchFragment = BookComicManageFragment.newInstance(authorId, bookId, comicBeans);
            batchFragment.setListener(new BookComicManageFragment.BookComicManageListener() {
                @Override
                public void onHasComicsChanged(boolean hasComics) {
                    bottomLayout.setVisibility(hasComics ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAllSelectedChanged(boolean allSelected) {
                    BookComicBatchManageActivity.this.allSelected = allSelected;
                    // The label switches between "全不选" when everything is selected and "全选"
                    // otherwise.
                    selectAllText.setText(allSelected ? "全不选" : "全选");
                }

                @Override
                public void onSelectedCountChanged(int comicCount, int count) {
                    BookComicBatchManageActivity.this.comicCount = comicCount;
                    BookComicBatchManageActivity.this.selectedCount = count;
                    // A total of zero or less clears both counters. With comicCount 5 and count 0,
                    // the bar shows "5部", an empty selection text and the grey remove icon. With
                    // count 2 it shows "已选中2部" and the active remove icon.
                    if (comicCount <= 0) {
                        comicCountText.setText("");
                        selectCountText.setText("");
                    } else {
                        comicCountText.setText(comicCount + "部");
                        if (count <= 0) {
                            selectCountText.setText("");
                            int color = ContextCompat.getColor(BookComicBatchManageActivity.this, R.color.mkz_color_t40_28292d);
                            removeText.setTextColor(color);
                            removeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comic_remove_off, 0, 0, 0);
                        } else {
                            selectCountText.setText(String.format("已选中%d部", count));
                            int color = ContextCompat.getColor(BookComicBatchManageActivity.this, R.color.mkz_works_num);
                            removeText.setTextColor(color);
                            removeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comic_remove_on, 0, 0, 0);
                        }
                    }
                }
            });

            // replace() into R.id.content puts this fragment in place of anything already in the
            // container. commitAllowingStateLoss lets the transaction run even after state has
            // been saved.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.content, batchFragment, "fragment_book_comic_batch_manage").commitAllowingStateLoss();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.select_all_tv:
                // On an empty list select-all does nothing, so allSelected is never toggled while
                // there are no items.
                if (!ListUtils.isEmpty(batchFragment.getAllComics())) {
                    allSelected = !allSelected;
                    selectAllText.setText(allSelected? "全不选" : "全选");
                    // The select-all icon is set only here; the listener callback changes only the
                    // label.
                    selectAllText.setCompoundDrawablesWithIntrinsicBounds(allSelected? R.drawable.mkz_ic_add_comic_select_on : R.drawable.mkz_ic_add_comic_select_off,0, 0, 0);
                    // The fragment is updated first, so that getSelectedComics below already
                    // reflects the new selection when the counts are redrawn.
                    batchFragment.setAllSelected(allSelected);
                    comicCountText.setText(batchFragment.getAllComics().size()+"部");
                    // Applies the same styling rules as onSelectedCountChanged, but reads the
                    // counts directly from the fragment's lists instead of waiting for the
                    // listener.
                    if (ListUtils.isEmpty(batchFragment.getSelectedComics())) {
                        selectCountText.setText("");
                        int color = ContextCompat.getColor(this, R.color.mkz_color_t40_28292d);
                        removeText.setTextColor(color);
                        removeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comic_remove_off, 0, 0, 0);
                    } else {
                        selectCountText.setText(String.format("已选中%d部", batchFragment.getSelectedComics().size()));
                        int color = ContextCompat.getColor(this, R.color.mkz_works_num);
                        removeText.setTextColor(color);
                        removeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_comic_remove_on, 0, 0, 0);
                    }
                }
                break;
            case R.id.remove_tv:
                // Removal, including any confirmation step, is handled by the fragment.
                batchFragment.confirmRemoveFromBook();
                break;
            case R.id.add_tv:
                batchFragment.moveToOtherBook();
                break;
        }
    }

}
