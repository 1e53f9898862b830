/*
 * Search screen for picking comics to add to a book list. searchKeyword resets paging and
 * selection and starts the base list's load. createRequest turns the keyword into a search request
 * that falls back to popular comics when nothing matches. parseResponse, handleData and
 * handleError report result and loading state to the host's SearchListener. Taps toggle comics in
 * the adapter's selection, and select-all is reported once the selection reaches the adapter's
 * count. addSelectedComicsToBook and finishWithSelection act only under
 * AddBookComicFromSearchActivity, sending the selection in list order either to the server for the
 * argument's book id or back to that activity.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 添加漫画到书单 -- 搜索界面
 */
public class AddBookSearchFragment extends BaseListFragment<ComicBean, SearchResult, SearchResult> {

    /**
     * Callbacks to the host screen: whether the last response had any comics, whether every row is
     * now selected, and when a load or error has been handled.
     */
    public interface SearchListener {
        void onHasResults(boolean hasResults);

        void onAllSelectedChanged(boolean allSelected);

        void onLoadStateChanged(boolean isLoading);
    }

    private Dialog progressDialog;
    /**
     * The same object that createAdapter hands to the base list; it is null until the base class
     * calls createAdapter, which is why the public selection methods check it first.
     */
    private ComicSelectAdapter resultAdapter;
    /**
     * A null or empty keyword makes createRequest return an empty result without any network
     * request, and handleData then skips recordSearchKeyword.
     */
    private String keyword;
    /**
     * Stays empty when the fragment is built by newInstance(), because no "book_id" argument is
     * present then.
     */
    private String bookId = "";
    private static SearchListener searchListener;
    /**
     * Set by onListScrollStateChanged and read by onListScrolled to decide whether to hide the
     * keyboard.
     */
    private boolean isScrolling;
    private UserManager userManager;

    public static AddBookSearchFragment newInstance() {
        return new AddBookSearchFragment();
    }

    public static AddBookSearchFragment newInstanceWithBookId(String bookId) {
        AddBookSearchFragment fragment = new AddBookSearchFragment();
        Bundle args = new Bundle();
        args.putString("book_id", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Does nothing before the adapter exists, and does not call back SearchListener itself.
     */
    public void setAllSelected(boolean selected) {
        if(resultAdapter != null) {
            if (selected) {
                resultAdapter.selectAll();
            } else {
                resultAdapter.clearSelection();
            }
        }
    }

    /**
     * Returns null until createAdapter has run.
     */
    public List<ComicBean> getSelectedComics() {
        return resultAdapter != null ? resultAdapter.getSelectedComics() : null;
    }


    /**
     * 将选中的漫画添加到当前书单中
     */
    public void addSelectedComicsToBook() {
        if (getActivity() instanceof AddBookComicFromSearchActivity) {
            if (!ListUtils.isNotEmpty(getSelectedComics())) {
                DialogUtils.showCustomToast(getActivity(), getString(R.string.mkz_please_select_comic_first), false);
                return;
            }

            // Copying the adapter's rows and keeping only the selected ones orders the result by
            // list position rather than tap order, e.g. rows A, B, C with C then A tapped gives
            // [A, C].
            final List<ComicBean> selectedSortComics = new ArrayList<>(resultAdapter.getItems());
            selectedSortComics.retainAll(getSelectedComics());

            // The loading dialog stays up until addComicToBook dismisses it in its result or error
            // callback.
            progressDialog = DialogUtils.createLoadingDialog(getActivity(),
                    getString(R.string.mkz_adding_comic_to_book), false, null);
            // The comma-separated id string is built on an io thread and delivered on the main
            // thread; ids 12 and 7 give "12,7", and an empty list gives "".
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String comicIds = "";
                    if (ListUtils.isNotEmpty(selectedSortComics)) {
                        for (int i=0;i<selectedSortComics.size();i++) {
                            comicIds += selectedSortComics.get(i).getComicId();
                            if (i != selectedSortComics.size() - 1) {
                                comicIds += ",";
                            }
                        }
                    }
                    return comicIds;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        // Holds the value from onNext so that onCompleted, which fires after it,
                        // can pass it to addComicToBook.
                        private String comicIds = "";

                        @Override
                        public void onCompleted() {
                            addComicToBook(comicIds);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            comicIds = s;
                        }

                    });
        }
    }

    /**
     * Sends the joined ids with the argument's book id and the current user's uid and sign. The
     * result and error callbacks both show a toast and dismiss progressDialog. Only a successful
     * result lets the host activity broadcast and finish.
     */
    private void addComicToBook(String comicId) {
        ApiManager.getInstance(getContext())
                .addComicToBook(bookId, comicId, userManager.getUid(), userManager.getSign())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        BaseResult result = (BaseResult) o;
                        if(result.isSuccess()){
                            Log.d("mkz_log", "添加漫画成功");
                            DialogUtils.showCustomToast(getActivity(), result.getMessage(), false);

                            if(getActivity() instanceof AddBookComicFromSearchActivity) {
                                ((AddBookComicFromSearchActivity) getActivity()).broadcastAddComicAndFinish();
                            }
                        } else {
                            Log.d("mkz_log", "添加漫画失败");
                            DialogUtils.showCustomToast(getActivity(), result.getMessage(), false);
                        }
                        DialogUtils.dismissDialog(progressDialog);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable e = (Throwable) o;
                        Log.d("mkz_log", "添加漫画失败 : " + e.getMessage());
                        DialogUtils.showCustomToast(getActivity(), e.getMessage(), false);
                        DialogUtils.dismissDialog(progressDialog);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user check and the argument read run before super.onCreate; an empty uid asks the
        // activity to finish, but the method still goes on to read the book id.
        userManager = UserManager.getInstance();
        if(TextUtils.isEmpty(userManager.getUid())){
            getActivity().finish();
        }
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString("book_id", "");
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * 完成选择操作，返回至调用方
     */
    public void finishWithSelection() {
        // Returns early when called after detach or while the activity is already closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (getActivity() instanceof AddBookComicFromSearchActivity) {
            // A non-empty selection is passed back in list order, as in addSelectedComicsToBook;
            // with nothing selected the activity simply finishes.
            if(ListUtils.isNotEmpty(getSelectedComics())){
                final List<ComicBean> selectedSortComics = new ArrayList<>(resultAdapter.getItems());
                selectedSortComics.retainAll(getSelectedComics());
                ((AddBookComicFromSearchActivity) getActivity()).finishWithSelection(selectedSortComics);
            } else {
                getActivity().finish();
            }
        }

    }

    protected View createHeaderView(ViewGroup parent) {
        View header = inflater.inflate(R.layout.mkz_layout_search_list_header, parent, false);
        View otherSearchLayout = header.findViewById(R.id.other_search);
        otherSearchLayout.setVisibility(View.GONE); // 加入书单时，查看其他版本搜索按钮不显示

        return header;
    }

    @Override
    protected List<ComicBean> extractList(SearchResult result, int page) {
        // Hands the base list the comics of each page; for an empty search these are the popular
        // comics swapped in by createRequest.
        return result.getList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = refreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.mkz_bg_search_list_divider));
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the list's own adapter, parent.getAdapter(), so the
                // position is resolved against what the ListView holds; a null item returns early.
                ComicBean bean = (ComicBean) parent.getAdapter().getItem(position);
                if (bean == null) {
                    return;
                }
                List<ComicBean> selected = resultAdapter.getSelectedComics();
                // Tapping a selected comic removes it and always reports not-all-selected. Tapping
                // an unselected one adds it and reports all-selected once the counts match, e.g.
                // with 20 rows and 19 chosen, the 20th tap gives 20 == 20.
                if (ListUtils.isNotEmpty(selected) && selected.contains(bean)) {
                    selected.remove(bean);
                    if (searchListener != null) {
                        searchListener.onAllSelectedChanged(false);
                    }
                } else {
                    selected.add(bean);
                    if (selected.size() == resultAdapter.getCount() && searchListener != null) {
                        searchListener.onAllSelectedChanged(true);
                    }
                }
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected int getPageSize() {
        // Page size passed to createRequest, used for both the search and the popular-comics
        // fallback.
        return 20;
    }

    /**
     * 搜索关键词
     *
     * @param keyword 要搜索的关键词
     */
    public void searchKeyword(String keyword) {
        this.keyword = keyword;
        // The base list's data and page index are reset, so the load below starts again from page
        // 1 for the new keyword.
        dataList = null; // 清空原数据列表
        pageIndex = 1;
        if (searchListener != null) {
            searchListener.onAllSelectedChanged(false);
        }
        if (resultAdapter != null) {
            // Selection is cleared before the adapter is emptied, so no comic from the previous
            // keyword stays selected.
            resultAdapter.clearSelection();
        }
        clearAdapter();
        loadData(false);
    }

    @Override
    protected Observable<SearchResult> createRequest(final boolean refresh, final int page, final int pageSize) {
        // With no keyword the request is a ready-made empty SearchResult, so the base list still
        // receives a result through the same path.
        if (TextUtils.isEmpty(keyword)) {
            return Observable.fromCallable(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return new SearchResult();
                }
            });
        } else {
            // The keyword search, lifecycle binding and any popular-comics fallback run on an io
            // thread, and the final result is delivered on the main thread.
            return ApiManager.getInstance(getContext())
                    .searchByKeyword(keyword, page, pageSize)
                    .compose(this.<SearchResult>bindToLifecycle())
                    .flatMap(new Func1<SearchResult, Observable<SearchResult>>() {
                        @Override
                        public Observable<SearchResult> call(final SearchResult searchResult) {
                            // When the search page has no comics, the same page and page size are
                            // fetched from getTopPopularComics, and that list is written into the
                            // search result, so the caller still gets a SearchResult.
                            if (searchResult.getList().isEmpty()) {// 搜索结果为空，替换为推荐的热门漫画
                                return ApiManager.getInstance(getContext())
                                        .getTopPopularComics(1, page, pageSize)
                                        .flatMap(new Func1<ComicBeanNoCountResult, Observable<SearchResult>>() {
                                            @Override
                                            public Observable<SearchResult> call(final ComicBeanNoCountResult result) {
                                                return Observable.fromCallable(new Callable<SearchResult>() {
                                                    @Override
                                                    public SearchResult call() throws Exception {
                                                        // The popular list for this page replaces the empty
                                                        // list on the same result object that the search
                                                        // returned.
                                                        searchResult.setList(result.getDataList(page));
                                                        return searchResult;
                                                    }
                                                });
                                            }
                                        });
                            } else {
                                return Observable.fromCallable(new Callable<SearchResult>() {
                                    @Override
                                    public SearchResult call() throws Exception {
                                        return searchResult;
                                    }
                                });
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        resultAdapter = new ComicSelectAdapter(getContext());
        return resultAdapter;
    }

    @Override
    protected SearchResult parseResponse(SearchResult result) {
        // The listener gets hasResults true for a non-empty list, and all-selected true only when
        // the list is empty.
        if (searchListener != null) {
            searchListener.onHasResults(ListUtils.isNotEmpty(result.getList()));
            searchListener.onAllSelectedChanged(!ListUtils.isNotEmpty(result.getList()));
        }
        return result;
    }

    @Override
    protected void handleData(SearchResult result, boolean refresh) {
        super.handleData(result, refresh);
        // 搜索关键词时将关键词记录下来
        if (!TextUtils.isEmpty(keyword)) {
            // The second argument is true when the response has no recommend list, and
            // recordSearchKeyword turns that into "1", otherwise "0".
            recordSearchKeyword(keyword, ListUtils.isEmpty(result.getRecommendList()));
        }

        updateLoadState();
    }

    /**
     * Only ever moves from 0 to 1, so just the first call to updateLoadState stays silent.
     */
    private int loadCount;

    /**
     * The first completed load only bumps the counter; later loads or errors notify the listener.
     * A finished load reports false (not loading); an error also reports false before the counter check.
     */
    private void updateLoadState() {
        if (loadCount == 0) {
            loadCount++;
        } else {
            if (searchListener != null) {
                searchListener.onLoadStateChanged(false);
            }
        }
    }

    @Override
    protected void handleError(Throwable e, boolean refresh, boolean loadSuccess) {
        super.handleError(e, refresh, loadSuccess);
        if (searchListener != null) {
            searchListener.onLoadStateChanged(false);
        }
        updateLoadState();
    }

    /**
     * 记录用户搜索的关键词
     *
     * @param keyword       搜索的关键词
     * @param hasRecommends 推荐列表是否为空
     */
    private void recordSearchKeyword(String keyword, boolean hasRecommends) {
        // The flag travels to the server as "1" or "0" with the keyword. The response only
        // produces debug log lines when DebugLog is enabled, and nothing from this request reaches
        // the screen.
        String hasResults = hasRecommends ? "1" : "0";
        // 记录用户搜索关键词
        ApiManager.getInstance(getContext())
                .addSearchKeyword(keyword, hasResults)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        BaseResult rsp = (BaseResult) o;
                        if (DebugLog.isEnabled()) {
                            DebugLog.logDebug(String.format("recordSearchKeywordResponse.code=%s", rsp.getCode()));
                            DebugLog.logDebug(String.format("recordSearchKeywordResponse.msg=%s", rsp.getMessage()));
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {

                    }
                });
    }

    @Override
    protected boolean isLastPage(int page, List<ComicBean> dataList, SearchResult nativeList) {
        boolean flag = super.isLastPage(page, dataList, nativeList);
        return flag;
    }

    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        // Any non-idle state, a touch scroll or a fling, counts as scrolling.
        isScrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // 手指明显滚动时，隐藏键盘
        if (isScrolling) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        //隐藏键盘
        try {
            // Any exception, such as getCurrentFocus() returning null or getActivity() being null
            // after detach, is ignored so that scrolling carries on.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // ignore
        }
    }
}
