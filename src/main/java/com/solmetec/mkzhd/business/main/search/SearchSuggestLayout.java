/*
 * Shows live search suggestions for a typed keyword in a ListView, or a tappable "search for" text
 * when there are none. loadSuggestions cancels any pending request, fetches the first twenty
 * search results and turns them into SearchSuggest rows. It runs them through the caller's
 * transformer and shows them on the main thread. Tapping a suggestion records the keyword and
 * passes the suggestion to the SuggestClickListener; tapping the empty text passes null instead.
 * setCallbacks must come before loadSuggestions, because the transformer is composed into that
 * request.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.DebugLog;
import rx.functions.Func1;
import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscription;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.bean.SearchSuggest;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestLayout extends FrameLayout implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener {
    /**
     * Receives both suggestion taps and empty-text taps; set through setCallbacks.
     */
    private SuggestClickListener clickListener;
    /**
     * Supplied by the caller and applied to the mapped suggestion list inside loadSuggestions,
     * before the scheduler steps.
     */
    private Observable.Transformer<List<SearchSuggest>, List<SearchSuggest>> resultTransformer;
    /**
     * Keyword of the most recent loadSuggestions call; the tap handlers record it and pass it on.
     */
    private String keyword;
    private TextView emptyText;
    private ListView suggestList;
    /**
     * The in-flight suggestion request, kept so that a newer keyword can cancel it.
     */
    private Subscription suggestSubscription;
    /**
     * True while the suggestion list is not idle, so only real scrolling hides the keyboard.
     */
    private boolean scrolling;

    public SearchSuggestLayout(Context context) {
        super(context);
        initViews();
    }

    public SearchSuggestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchSuggestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_suggest_list, this, true);
        emptyText = (TextView) findViewById(R.id.no_suggest_text);
        suggestList = (ListView) findViewById(R.id.suggest_list);
        // The list is given a SuggestAdapter here; showSuggestions and onItemClick still check the
        // type before casting.
        suggestList.setAdapter(new SuggestAdapter(getContext()));
        suggestList.setOnItemClickListener(this);
        suggestList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if(scrolling){
                    hideKeyboard();
                }
            }
        });
        // Tapping the empty-state text reaches onClick, which reports the typed keyword with no
        // suggestion.
        emptyText.setOnClickListener(this);
    }

    public void setCallbacks(SuggestClickListener clickListener,
            Observable.Transformer<List<SearchSuggest>, List<SearchSuggest>> resultTransformer) {
        this.clickListener = clickListener;
        this.resultTransformer = resultTransformer;
    }

    public void loadSuggestions(final String keyword) {
        this.keyword = keyword;
        // Cancelling the previous request first stops a slow response for an older keyword from
        // overwriting the suggestions for the newer one.
        if (suggestSubscription != null && !suggestSubscription.isUnsubscribed()) {
            suggestSubscription.unsubscribe();
        }
        // Page 1 with twenty items is requested. The map step wraps every ComicBean of page 1 in a
        // SearchSuggest, so an empty result becomes an empty list.
        suggestSubscription = ApiManager.getInstance(getContext())
                .searchByKeyword(keyword, 1, 20)
                .map(new Func1<SearchResult, List<SearchSuggest>>() {
                    @Override
                    public List<SearchSuggest> call(SearchResult response) {
                        List<SearchSuggest> list = new ArrayList<SearchSuggest>();
                        for (ComicBean comic : response.getDataList(1)) {
                            list.add(new SearchSuggest(comic));
                        }
                        return list;
                    }
                })
                .compose(resultTransformer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void onSuggestions(List<SearchSuggest> list) {
                        // The callbacks use the keyword parameter captured for this call, which
                        // always matches these results.
                        showSuggestions(list, keyword);
                    }

                    @Override
                    public void call(Object o) {
                        onSuggestions((List<SearchSuggest>) o);
                    }
                }, new Action1(){
                    public void onSuggestError(Throwable error) {
                        // An error is shown the same way as no results: the empty-state text with
                        // the keyword.
                        showSuggestions(null, keyword);
                    }

                    @Override
                    public void call(Object o) {
                        onSuggestError((Throwable) o);
                    }
                });
    }

    private void showSuggestions(List<SearchSuggest> list, String keyword) {
        // A null or empty list hides the list and puts the keyword into the empty text through the
        // mkz_search_item string. Otherwise the adapter gets the keyword before the items, so
        // highlighting uses it when the new rows are drawn.
        if (ListUtils.isEmpty(list)) {
            suggestList.setVisibility(GONE);
            emptyText.setVisibility(VISIBLE);
            emptyText.setText(getResources().getString(R.string.mkz_search_item, keyword));
        } else {
            suggestList.setVisibility(VISIBLE);
            if (suggestList.getAdapter() instanceof SuggestAdapter) {
                ((SuggestAdapter)suggestList.getAdapter()).setKeyword(keyword);
                ((SuggestAdapter) suggestList.getAdapter()).setItems(list);
            }
            emptyText.setVisibility(GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, a tap does nothing, not even record the keyword.
        if (parent.getAdapter() instanceof SuggestAdapter && clickListener != null) {
            SearchSuggest suggest = ((SuggestAdapter) parent.getAdapter()).getItem(position);
            // The typed keyword, not the suggestion's name, is recorded with status "1" before the
            // listener runs.
            recordSearchKeyword(keyword);

            clickListener.onSuggestClick(suggest, keyword);
        }
    }

    private void hideKeyboard(){
        try {
            InputMethodManager manager =
                    (InputMethodManager) getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses this layout's window token; any failure is swallowed.
            manager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){ }
    }

    @Override
    public void onClick(View v) {
        // Only the empty-state text is registered with this listener; it reports a null suggestion
        // together with the current keyword.
        if (v.getId() == R.id.no_suggest_text) {
            clickListener.onSuggestClick(null, keyword);
        }
    }

    private void recordSearchKeyword(String keyword) {
        // The recording is fire-and-forget on the io scheduler. The response is logged only when
        // DebugLog is enabled, and errors are dropped.
        ApiManager
                .getInstance(getContext())
                .addSearchKeyword(keyword, String.valueOf(1))// 记录搜索词
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1() {
                    public void onRecorded(BaseResult result) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.logDebug(String.format(
                                    "recordSearchKeywordResponse.code=%s", result.getCode()));
                            DebugLog.logDebug(String.format(
                                    "recordSearchKeywordResponse.msg=%s", result.getMessage()));
                        }
                    }

                    @Override
                    public void call(Object o) {
                        onRecorded((BaseResult) o);
                    }
                }, new Action1() {
                    public void onRecordError(Throwable error) {
                    }

                    @Override
                    public void call(Object o) {
                        onRecordError((Throwable) o);
                    }
                });
    }

    /**
     * Adapter for suggestion rows that highlights the keyword inside comic and author names.
     */
    private static final class SuggestAdapter extends ArrayListAdapter<SearchSuggest> {
        private String keyword;

        public SuggestAdapter(Context context) {
            super(context);
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mkz_layout_item_suggest, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchSuggest suggest = getItem(position);
            holder.comicNameView.setText(highlightKeyword(suggest.getComicName()));
            // Rows without an author name hide that view; the else branch shows it again because
            // rows are recycled.
            if (TextUtils.isEmpty(suggest.getAuthorName())) {
                holder.authorNameView.setVisibility(GONE);
            } else {
                holder.authorNameView.setVisibility(VISIBLE);
                holder.authorNameView.setText(highlightKeyword(suggest.getAuthorName()));
            }

            return convertView;
        }

        /**
         * Colours the first case-insensitive match of keyword in red. For example, "OnePiece" and
         * "piece" upper-case to "ONEPIECE" and "PIECE", indexOf gives 3, and characters 3 to 8 are
         * coloured. A null or empty text becomes an empty span, and an empty keyword or no match
         * leaves the text plain.
         */
        private Spannable highlightKeyword(String text) {
            if (TextUtils.isEmpty(text)) {
                text = "";
            }

            Spannable spannable;
            if (TextUtils.isEmpty(keyword)) {
                spannable = new SpannableString(text);
            } else {
                spannable = new SpannableString(text);
                final int index = text.toUpperCase().indexOf(keyword.toUpperCase());
                if (index > -1) {
                    spannable.setSpan(new ForegroundColorSpan(
                                            context.getResources().getColor(R.color.mkz_red)),
                                    index, index + keyword.length(),
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            return spannable;
        }

        private static class ViewHolder {
            private final TextView comicNameView;
            private final TextView authorNameView;

            ViewHolder(View view) {
                comicNameView = (TextView) view.findViewById(R.id.comic_name);
                authorNameView = (TextView) view.findViewById(R.id.author_name);
            }
        }
    }

    /**
     * onSuggestClick gets a null suggestion when the empty-state text was tapped.
     */
    interface SuggestClickListener {
        void onSuggestClick(SearchSuggest suggest, String keyword);
    }
}
