/*
 * Search screen for picking comics to add. Each non-empty edit and each IME search action runs
 * performSearch, which sends the keyword to the AddBookSearchFragment found in R.id.content. A
 * placeholder shows until the fragment first reports a load-state change, and a bottom bar for
 * select-all and finish shows while there are results. As on the other picker screens, the
 * "book_id" extra decides whether finish returns the picks as a result or adds them and broadcasts
 * "bc_book_add_comic"; a touch outside the field hides the keyboard.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.KeyboardUtils;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;

import java.io.Serializable;
import java.util.List;

public class AddBookComicFromSearchActivity extends BaseRxActivity implements View.OnClickListener {

    private boolean allSelected;
    private EditText searchEdit;
    private LinearLayout bottomSelectLayout;
    /**
     * Shown from onCreate until the first onLoadStateChanged, then hidden for good; this class
     * never shows it again.
     */
    private LinearLayout preHoldLayout;
    private TextView selectAllView;
    private TextView finishView;
    private AddBookSearchFragment comicFragment;
    private String bookId = "";
    /**
     * Cancel closes the screen without setting a result.
     */
    private TextView cancelView;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddBookComicFromSearchActivity.class);
    }

    public static Intent createIntent(Context context, String bookId) {
        Intent intent = new Intent(context, AddBookComicFromSearchActivity.class);
        intent.putExtra("book_id", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_search_add_book_comic);

        cancelView = (TextView) findViewById(R.id.cancel_sure);
        searchEdit = (EditText) findViewById(R.id.edit);
        bottomSelectLayout = (LinearLayout) findViewById(R.id.bottom_select_ll);
        bottomSelectLayout.setVisibility(View.GONE);
        selectAllView = (TextView) findViewById(R.id.select_all_tv);
        finishView = (TextView) findViewById(R.id.finish_tv);

        cancelView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        preHoldLayout = (LinearLayout) findViewById(R.id.pre_hold_ll);
        preHoldLayout.setVisibility(View.VISIBLE);

        // Listeners are attached before the fragment transaction. A search that fires before the
        // commit has run finds no fragment, because findFragmentById returns null, and does
        // nothing.
        initSearchListeners();

        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("book_id");
            if (TextUtils.isEmpty(bookId)) {
                comicFragment = AddBookSearchFragment.newInstance();
            } else {
                comicFragment = AddBookSearchFragment.newInstanceWithBookId(bookId);
            }
            comicFragment.setSearchListener(new AddBookSearchFragment.SearchListener() {
                @Override
                public void onHasResults(boolean hasResults) {
                    bottomSelectLayout.setVisibility(hasResults ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAllSelectedChanged(boolean allSelected) {
                    AddBookComicFromSearchActivity.this.allSelected = allSelected;
                    selectAllView.setCompoundDrawablesWithIntrinsicBounds(allSelected ? R.drawable.mkz_ic_add_comic_select_on
                            : R.drawable.mkz_ic_add_comic_select_off, 0, 0, 0);
                }

                @Override
                public void onLoadStateChanged(boolean loading) {
                    // Ignores the loading value: the placeholder hides on any load event, whether
                    // loading starts or stops.
                    preHoldLayout.setVisibility(View.GONE);
                }
            });
            getSupportFragmentManager().beginTransaction().replace(R.id.content, comicFragment, "fragment_add_book_comic_from_search").commitAllowingStateLoss();
        }
    }

    private void initSearchListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Searches on every change that leaves text: typing "abc" runs searches for "a",
                // "ab" and "abc". Clearing the field runs no search, so the old results stay.
                if (!TextUtils.isEmpty(editable.toString())) {
                    performSearch(editable.toString());
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Also searches on the keyboard's search key; returning false leaves the editor's
                // default handling in place.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(textView.getText())) {
                        performSearch(textView.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    private void performSearch(String keyword) {
        // A keyword made only of spaces, such as "  ", passes the earlier empty checks and ends up
        // here as a toast. Keywords with text are sent untrimmed.
        if (TextUtils.isEmpty(keyword.trim())) {
            DialogUtils.showToast(this, Integer.valueOf(R.string.mkz_search_key_empty_tip), false);
        } else {
            searchEdit.requestFocus();
            // Moves the cursor to the end of the untrimmed keyword.
            searchEdit.setSelection(keyword.length());
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            // The instanceof test also handles null, when the fragment is not yet attached or a
            // different fragment holds R.id.content.
            if (fragment instanceof AddBookSearchFragment) {
                ((AddBookSearchFragment) fragment).searchKeyword(keyword);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all_tv:
                allSelected = !allSelected;
                selectAllView.setCompoundDrawablesWithIntrinsicBounds(allSelected ? R.drawable.mkz_ic_add_comic_select_on
                        : R.drawable.mkz_ic_add_comic_select_off, 0, 0, 0);
                // Unlike the favorites and history screens, the select-all state is sent here
                // through setAllSelected.
                comicFragment.setAllSelected(allSelected);
                break;
            case R.id.finish_tv:
                // An empty bookId returns the picks to the caller; otherwise the fragment adds
                // them to that book.
                if (TextUtils.isEmpty(bookId)) {
                    comicFragment.finishWithSelection();
                } else {
                    comicFragment.addSelectedComicsToBook();
                }
                break;
            case R.id.cancel_sure:
                finish();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, KeyboardUtils decides from the focused view and event whether to
        // hide the keyboard; the event is always dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtils.isTouchOutsideEditText(v, ev)) {
                KeyboardUtils.hideKeyboard(this, v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void finishWithSelection(List<ComicBean> searchComicList) {
        // Null or empty finishes with the default RESULT_CANCELED. Otherwise the list goes under
        // "add_search_comic_list" and must be Serializable for the cast.
        if (ListUtils.isNotEmpty(searchComicList)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("add_search_comic_list", (Serializable) searchComicList);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    public void broadcastAddComicAndFinish() {
        // Broadcasts "bc_book_add_comic" locally, returns the same extra-less intent as the OK
        // result, and closes the screen.
        Intent intent = new Intent();
        intent.setAction("bc_book_add_comic");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
