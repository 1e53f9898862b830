/*
 * Search screen that switches among three panels: hot and history (state 1), live suggestions
 * while typing (state 2) and results (state 3). Typing moves between states 1 and 2 and schedules
 * a debounced suggestion load. Every way of submitting ends in search(), which records the keyword
 * and hands it to the SearchFragment in result_content: the keyboard search key, the cancel/search
 * button, a history row or a plain suggestion. historyList and the children of historyLayout are
 * kept in the same order, so an index in one addresses the other; the list is loaded in onCreate
 * and saved in onPause.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchSuggest;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.views.EditTextWithClearButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseRxActivity
        implements View.OnClickListener, SearchSuggestLayout.SuggestClickListener {

    private EditTextWithClearButton searchEdit;
    private TextView cancelButton;
    private LinearLayout contentLayout;
    private LinearLayout hotSearchLayout;
    private RecyclerView hotRecyclerView;
    private SearchItemAdapter hotSearchAdapter;

    private LinearLayout historySearchLayout;
    private ImageView clearHistoryButton;
    private LinearLayout historyLayout;
    private LinearLayout historyEmptyLayout;
    private List<String> historyList;
    private SearchSuggestLayout suggestLayout;
    private View resultContainer;
    private Handler handler;

    /**
     * Reads the edit text when it runs, not when it was posted, so a delayed run always uses the
     * latest input.
     */
    private final Runnable suggestRunnable = new Runnable() {
        @Override
        public void run() {
            if (suggestLayout != null) {
                suggestLayout.loadSuggestions(searchEdit.getText().toString());
            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_search);
        handler = new Handler();
        // Order matters here. The views must exist before switchContentState and loadHotSearch
        // touch them, and historyList must be loaded before refreshHistoryViews builds its rows.
        initViews();
        loadHistory();
        switchContentState(1);
        loadHotSearch();
        bindListeners();
        refreshHistoryViews();
        // The result fragment is added here so that search() can later find it by container id.
        getSupportFragmentManager().beginTransaction().add(R.id.result_content, new SearchFragment()).commit();
        MobclickAgent.onEvent(this, "search");
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        searchEdit = (EditTextWithClearButton) findViewById(R.id.edit);
        cancelButton = (TextView) findViewById(R.id.cancel_sure);
        cancelButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search);

        hotRecyclerView = (RecyclerView) findViewById(R.id.rv_hot);
        hotRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        hotSearchAdapter = new SearchItemAdapter(new ArrayList<ComicBean>(), this);
        hotRecyclerView.setAdapter(hotSearchAdapter);

        historySearchLayout = (LinearLayout) findViewById(R.id.ll_history_search);
        clearHistoryButton = (ImageView) findViewById(R.id.iv_clear_history);
        clearHistoryButton.setOnClickListener(this);
        historyLayout = (LinearLayout) findViewById(R.id.history_layout);
        historyEmptyLayout = (LinearLayout) findViewById(R.id.history_empty);
        suggestLayout = (SearchSuggestLayout) findViewById(R.id.suggest_result);
        suggestLayout.setCallbacks(this, bindToLifecycle());
        resultContainer = findViewById(R.id.result_content);
    }

    /**
     * A null store result becomes an empty list, so later contains, add and clear calls need no
     * null checks.
     */
    private void loadHistory() {
        historyList = SearchHistoryStore.loadSearchHistory(this);
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
    }

    /**
     * History is written on every pause, so additions and clears since the last pause reach the
     * store then rather than at once.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SearchHistoryStore.saveSearchHistory(this, historyList);
    }

    /**
     * Hides the keyboard first on every close path, since both the back button and the cancel
     * button call finish.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field restores the hot/history panel and gives the button the cancel
                // label. Any text shows suggestions and gives it the search label, and onClick
                // checks the same emptiness to decide what the button does.
                if (TextUtils.isEmpty(s)) {
                    cancelButton.setText(R.string.mkz_cancel);
                    switchContentState(1);
                } else {
                    cancelButton.setText(R.string.mkz_search);
                    switchContentState(2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: each change cancels the pending load and reschedules it 100 ms later,
                // so typing a, b, c less than 100 ms apart triggers one load, for abc.
                handler.removeCallbacks(suggestRunnable);
                handler.postDelayed(suggestRunnable, 100);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Whitespace-only text passes this check and reaches search(), which rejects it
                // with a toast. Returning false leaves the key's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(v.getText())) {
                    search(v.getText().toString());
                }
                return false;
            }
        });
    }

    /**
     * A stored list, even an empty one, is shown without a network call; only null triggers
     * requestHotComics.
     */
    private void loadHotSearch() {
        List<ComicBean> hotComics = SearchHistoryStore.loadHotComics(this);
        if (hotComics != null) {
            hotSearchAdapter.setItems(hotComics);
        } else {
            requestHotComics();
        }
    }

    private void requestHotComics() {
        // Fetches the first 10 recommended comics off the main thread and delivers them on it.
        // Errors are dropped, leaving the list as it was. The 10 comics are also written to the
        // store, so the next visit can skip this request.
        ApiManager.getInstance(this).getRecommendedComics(1, 10)
                .compose(this.<ComicBeanNoCountResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ComicBeanNoCountResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ComicBeanNoCountResult response) {
                        if (response != null) {
                            SearchHistoryStore.saveHotComics(SearchActivity.this, response.getDataList(10));
                            List<ComicBean> datalist = response.getDataList(10);
                            hotSearchAdapter.setItems(datalist);
                            if (datalist != null) {
                                hotSearchAdapter.setItems(datalist);
                            }
                        }
                    }
                });
    }

    /**
     * Only appends rows, so it expects historyLayout to start empty, as it is when onCreate calls
     * it once.
     */
    private void refreshHistoryViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (ListUtils.isNotEmpty(historyList)) {
            setHistoryVisible(false);
            for (String key : historyList) {
                historyLayout.addView(createHistoryView(inflater, key));
            }
        } else {
            setHistoryVisible(true);
        }
    }

    /**
     * The keyword, set as a String tag, is how onClick tells a history row from other views and
     * reruns that search. Inflating with attachToRoot false lets the caller choose where the row
     * is inserted.
     */
    private View createHistoryView(LayoutInflater inflater, String key) {
        View view = inflater.inflate(R.layout.mkz_layout_search_history_item, historyLayout, false);
        ((TextView) view.findViewById(R.id.title)).setText(key);
        view.setTag(key);
        view.setOnClickListener(this);
        return view;
    }


    /**
     * Records the suggested comic's name in history before opening its detail screen.
     */
    private void openSuggestComic(String comicName, String comicId) {
        saveHistory(comicName);
        startActivity(ComicDetailActivity.newIntent(comicId));
    }

    /**
     * Only blank or whitespace-only keywords are rejected; otherwise the untrimmed keyword is used
     * throughout. setText fires the text watcher, which switches to state 2 and schedules a
     * suggestion load, so switchContentState(3) must come after it for the results panel to end up
     * shown.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword.trim())) {
            DialogUtils.showToast(this, R.string.mkz_search_key_empty_tip, false);
        } else {
            searchEdit.setText(keyword);
            searchEdit.requestFocus();
            searchEdit.setSelection(keyword.length());
            saveHistory(keyword);
            switchContentState(3);
            Fragment resultFragment = getSupportFragmentManager().findFragmentById(R.id.result_content);
            if (resultFragment instanceof SearchFragment) {
                ((SearchFragment) resultFragment).setKeyword(keyword);
            }
            HashMap<String, String> arg = new HashMap<>();
            arg.put("searchKeyword", keyword);
            MobclickAgent.onEvent(this, "searchKeyword", arg);
        }
    }

    /**
     * Moves a keyword to the front of both the list and the layout, relying on their indexes
     * matching. Example: history [a, b, c] saving b removes index 1 from each and reinserts it at
     * 0, giving [b, a, c]. A new keyword d gives [d, a, b, c] and shows the history section in
     * case it was empty before.
     */
    private void saveHistory(String keyword) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (historyList.contains(keyword)) {
            int location = historyList.indexOf(keyword);
            historyLayout.removeViewAt(location);
            historyList.remove(location);
            historyList.add(0, keyword);
            historyLayout.addView(createHistoryView(inflater, keyword), 0);
        } else {
            historyList.add(0, keyword);
            historyLayout.addView(createHistoryView(inflater, keyword), 0);
            setHistoryVisible(false);
        }
    }

    /**
     * The flag means the history is empty. Then only the empty placeholder shows, and the clear
     * button and rows are hidden.
     */
    private void setHistoryVisible(boolean empty) {
        if (empty) {
            clearHistoryButton.setVisibility(View.GONE);
            historyEmptyLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
        } else {
            clearHistoryButton.setVisibility(View.VISIBLE);
            historyEmptyLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any step other than 1 or 2 shows the results panel.
     */
    private void switchContentState(int step) {
        if (step == 1) {//热搜
            contentLayout.setVisibility(View.VISIBLE);
            suggestLayout.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
        } else if (step == 2) {//输入建议
            contentLayout.setVisibility(View.GONE);
            suggestLayout.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        } else {//搜索结果
            contentLayout.setVisibility(View.GONE);
            suggestLayout.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no focused view, getCurrentFocus() returns null. The resulting exception, like any
     * other here, is swallowed, so finishing goes on.
     */
    private void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignore) {

        }
    }

    /**
     * The list and the rows are cleared together to keep their indexes aligned; the stored copy is
     * overwritten only at the next onPause.
     */
    private void confirmClearHistory() {
        DialogUtils.showConfirmDialog(SearchActivity.this, "", getResources()
                .getString(R.string.mkz_search_clear_history), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                historyList.clear();
                historyLayout.removeAllViews();
                setHistoryVisible(true);
            }
        }, null);
    }

    /**
     * Tags are checked before ids. A ComicBean tag opens that comic, and a String tag marks a
     * history row and reruns its search. The cancel/search button closes the screen when the field
     * is empty and searches its text otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ComicBean) {
            startActivity(ComicDetailActivity.newIntent(((ComicBean) v.getTag()).getComicId()));
        } else if (v.getTag() instanceof String) {
            search((String) v.getTag());
        } else if (v.getId() == R.id.cancel_sure) {
            if (TextUtils.isEmpty(searchEdit.getText())) {
                finish();
            } else {
                search(searchEdit.getText().toString());
            }
        } else if (v.getId() == R.id.iv_clear_history) {
            confirmClearHistory();
        } else if (v.getId() == R.id.btn_back) {
            finish();
        }
    }


    /**
     * A non-null suggestion opens that comic directly and records its name in history; null means
     * the plain keyword entry was chosen, which runs a normal search.
     */
    @Override
    public void onSuggestClick(SearchSuggest suggest, String keyword) {
        if (suggest != null) {
            openSuggestComic(suggest.getComicName(), suggest.getComicId());
        } else {
            search(keyword);
        }
    }

}
