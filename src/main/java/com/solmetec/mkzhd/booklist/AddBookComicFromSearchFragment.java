/*
 * Shows a paged, selectable list of comic search results and turns the user's picks into either an
 * add-to-book-list request or a selection handed back to the hosting activity. search() resets
 * paging and selection and calls fetchPage, and requestPage queries the search endpoint, where
 * PageFetchMapper may replace an empty result with a plain comic list. Row taps toggle items in
 * the adapter's selected list, and a static SearchSelectionListener hears about select-all, data
 * and loading state. addSelectedComics joins the chosen ids off the main thread, then posts them
 * with the user's uid and sign for the book id read from the arguments.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.DebugLog;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.SearchResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AddBookComicFromSearchFragment extends BasePageListFragment<ComicBean, SearchResult, SearchResult> {

    private UserManager userAccount;
    /**
     * Target book list id; stays empty unless the arguments carry "book_id".
     */
    private String bookId = "";
    /**
     * True while the list scroll state is anything but idle, so onScrolled hides the keyboard only
     * during scrolling.
     */
    private boolean scrolling;
    private String keyword;

    /**
     * Set in createAdapter and null until then, so the public helpers check it before use.
     */
    private ComicSelectAdapter adapter3;
    /**
     * Static, so one listener is shared by every instance of this fragment; setSelectionListener
     * replaces it.
     */
    private static SearchSelectionListener selectionListener;
    /**
     * Moves from 0 to 1 on the first finished load and is not changed after that.
     */
    private int loadCount;
    /**
     * Created in addSelectedComics and dismissed by both outcomes of addComicsToBook.
     */
    private Dialog loadingDialog;

    private void hideKeyboard() {
        // Any failure is swallowed; for example getCurrentFocus returns null when no view has
        // focus, and the resulting exception is ignored.
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    // 第一次加载完成时不通知监听器
    private void notifyLoadFinished() {
        // Both onResponse and onLoadError end here, so the first load of either kind only moves
        // the counter from 0 to 1; each later load sends onLoadingChanged(true).
        if (loadCount == 0) {
            loadCount++;
        } else {
            if (selectionListener != null) {
                selectionListener.onLoadingChanged(true);
            }
        }
    }

    public static AddBookComicFromSearchFragment newInstance() {
        return new AddBookComicFromSearchFragment();
    }

    /**
     * The id is read back in onCreate; newInstance leaves bookId empty.
     */
    public static AddBookComicFromSearchFragment newInstanceWithBookId(String bookId) {
        AddBookComicFromSearchFragment instance = new AddBookComicFromSearchFragment();
        Bundle args = new Bundle();
        args.putString("book_id", bookId);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Does nothing unless hosted by AddBookComicFromSearchActivity; with no selection it only
     * shows a toast.
     */
    public void addSelectedComics() {
        if (getActivity() instanceof AddBookComicFromSearchActivity) {
            if (ListUtils.isNotEmpty(getSelectedComics())) {
                // Copying the adapter items and keeping those in the selection gives the selected
                // comics in list order, not tap order: rows A, B, C tapped as C then A give A, C.
                final List<ComicBean> selected = new ArrayList<>(adapter3.getItems());
                selected.retainAll(getSelectedComics());
                loadingDialog = DialogUtils.createLoadingDialog(getActivity(),
                        getString(2131689624), false, null);
                // The join runs on an io thread and the subscriber receives the result on the main
                // thread.
                rx.Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String comicIds = "";
                        if (ListUtils.isNotEmpty(selected)) {
                            // Joins ids with commas and no trailing comma: ids 12 and 34 give
                            // "12,34", a single id gives "12".
                            for (int i = 0; i < selected.size(); i++) {
                                comicIds += selected.get(i).getComicId();
                                if (i != selected.size() - 1) {
                                    comicIds += ",";
                                }
                            }
                        }
                        return comicIds;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new rx.Subscriber<String>() {
                    // Holds the joined string from onNext; onCompleted sends it, so the request
                    // starts only after the callable has finished.
                    String ids = "";

                    @Override
                    public void onCompleted() {
                        addComicsToBook(ids);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(String s) {
                        ids = s;
                    }
                });
            } else {
                DialogUtils.showToast(getActivity(), getString(2131690014), false);
            }
        }
    }

    /**
     * Posts the comma-joined ids for bookId with the current user's uid and sign; the call is
     * bound to the fragment lifecycle and answers arrive on the main thread.
     */
    private void addComicsToBook(String selected) {
        ApiClient.getService(getContext()).addComicsToBookList(bookId, selected, userAccount.getUid(), userAccount.getSign())
                .compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                // On success the host activity is asked to broadcast and finish; in both branches
                // the server message is shown as a toast.
                if (baseResult.isSuccess()) {
                    Log.d("mkz_log", "添加漫画成功");
                    DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                    if (getActivity() instanceof AddBookComicFromSearchActivity) {
                        ((AddBookComicFromSearchActivity) getActivity()).broadcastAddComicAndFinish();
                    }
                } else {
                    Log.d("mkz_log", "添加漫画失败");
                    DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                }
                // Reached after both branches, so the loading dialog closes whatever the server
                // answered.
                DialogUtils.dismissDialog(loadingDialog);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d("mkz_log", "添加漫画失败 : " + throwable.getMessage());
                DialogUtils.showToast(getActivity(), throwable.getMessage(), false);
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    /**
     * Returns null before createAdapter has run.
     */
    public List<ComicBean> getSelectedComics() {
        if (adapter3 != null) {
            return adapter3.getSelectedComics();
        }
        return null;
    }

    /**
     * Hands the selection, in list order, to finishWithSelection; with nothing selected the
     * activity just finishes, and a missing or finishing activity makes this do nothing.
     */
    public void confirmSelection() {
        List<ComicBean> selectedComics;
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof AddBookComicFromSearchActivity) {
            if (ListUtils.isNotEmpty(getSelectedComics())) {
                selectedComics = new ArrayList<>(adapter3.getItems());
                selectedComics.retainAll(getSelectedComics());
                ((AddBookComicFromSearchActivity) getActivity()).finishWithSelection(selectedComics);
            } else {
                getActivity().finish();
            }
        }
    }

    public void setAllChecked(boolean isChecked) {
        if (adapter3 != null) {
            if (isChecked) {
                adapter3.selectAll();
            } else {
                adapter3.clearSelection();
            }
        }
    }

    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        adapter3 = new ComicSelectAdapter(getContext());
        return adapter3;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without a uid the host activity is asked to finish, but setup still continues below.
        userAccount = UserManager.getInstance();
        if (TextUtils.isEmpty(userAccount.getUid())) {
            getActivity().finish();
        }
        // Arguments are read before super.onCreate, so bookId is already set when the base class's
        // onCreate runs.
        Bundle args = getArguments();
        if (args != null) {
            bookId = args.getString("book_id", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listContainer.getRefreshableView().setDivider(getResources().getDrawable(2131231065));
        // Pull-to-refresh is turned off, so pulling the list does not reload it.
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ComicBean comicBean = (ComicBean) parent.getAdapter().getItem(position);
                if (comicBean == null) {
                    return;
                }
                // Selection is changed directly on the adapter's own list, then
                // notifyDataSetChanged redraws the rows.
                List<ComicBean> selectedList = adapter3.getSelectedComics();
                // Tapping a selected comic removes it and reports select-all as false; tapping an
                // unselected one adds it.
                if (ListUtils.isNotEmpty(selectedList) && selectedList.contains(comicBean)) {
                    selectedList.remove(comicBean);
                    if (selectionListener != null) {
                        selectionListener.onSelectAllChanged(false);
                    }
                } else {
                    selectedList.add(comicBean);
                    // Select-all is reported only when the counts match: with 20 rows and 19
                    // selected, adding the 20th gives 20 == 20 and reports true.
                    if (selectedList.size() == adapter3.getCount()) {
                        if (selectionListener != null) {
                            selectionListener.onSelectAllChanged(true);
                        }
                    }
                }
                adapter3.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = layoutInflater.inflate(2131427665, parent, false);
        View emptyImg = view.findViewById(R.id.iv_empty);
        emptyImg.setVisibility(View.GONE);
        return view;
    }

    /**
     * A new search drops the old list, returns to page 1, clears selection and select-all, empties
     * the adapter and then calls fetchPage(false).
     */
    public void search(String keyword) {
        this.keyword = keyword;
        dataList = null;
        currentPage = 1;
        if (selectionListener != null) {
            selectionListener.onSelectAllChanged(false);
        }
        if (adapter3 != null) {
            adapter3.clearSelection();
        }
        clearAdapter();
        fetchPage(false);
    }

    public void setSelectionListener(SearchSelectionListener listener) {
        selectionListener = listener;
    }

    @Override
    protected List<ComicBean> extractList(SearchResult searchResult, int insertSize) {
        return searchResult.getList();
    }

    @Override
    protected rx.Observable<SearchResult> requestPage(boolean refresh, final int page, int pageSize) {
        // With no keyword an empty SearchResult is emitted without any network call.
        if (TextUtils.isEmpty(keyword)) {
            return rx.Observable.fromCallable(new Callable<SearchResult>() {
                @Override
                public SearchResult call() throws Exception {
                    return new SearchResult();
                }
            });
        }
        // The search is bound to the lifecycle, then PageFetchMapper may swap in a comic list when
        // nothing matched; work runs on io and results arrive on the main thread.
        return ApiClient.getService(getContext()).searchComics(keyword, page, pageSize)
                .compose(this.<SearchResult>bindToLifecycle()).flatMap(new PageFetchMapper(this, page, pageSize))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected SearchResult parseResponse(SearchResult searchResult) {
        // An empty result reports hasData false and select-all true; a non-empty one reports
        // hasData true and select-all false.
        if (selectionListener != null) {
            selectionListener.onDataStateChanged(ListUtils.isNotEmpty(searchResult.getList()));
            selectionListener.onSelectAllChanged(!ListUtils.isNotEmpty(searchResult.getList()));
        }
        return searchResult;
    }

    @Override
    protected void onResponse(SearchResult searchResult, boolean isRefresh) {
        super.onResponse(searchResult, isRefresh);
        // Each response for a non-empty keyword is recorded, flagged by whether its recommend list
        // is empty.
        if (!TextUtils.isEmpty(keyword)) {
            recordSearchKeyword(keyword, ListUtils.isEmpty(searchResult.getRecommendList()));
        }
        notifyLoadFinished();
    }

    @Override
    protected void onLoadError(Throwable error, boolean retryIfNoneNet, boolean showErrorView) {
        super.onLoadError(error, retryIfNoneNet, showErrorView);
        // Loading is reported unfinished here, before notifyLoadFinished runs.
        if (selectionListener != null) {
            selectionListener.onLoadingChanged(false);
        }
        notifyLoadFinished();
    }

    private void recordSearchKeyword(String keyword, boolean isEntireHit) {
        // The flag is sent as the string "1" when true and "0" when false; the response is only
        // logged, and only when debug logging is on.
        String isRecommendHit = isEntireHit ? "1" : "0";
        ApiClient.getService(getContext()).recordKeyword(keyword, isRecommendHit).subscribeOn(Schedulers.io()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                if (DebugLog.isEnabled()) {
                    DebugLog.logDebug(String.format("recordSearchKeywordResponse.code=%s", baseResult.getCode()));
                    DebugLog.logDebug(String.format("recordSearchKeywordResponse.msg=%s", baseResult.getMessage()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    protected boolean isLastPage(int currentPage, List<ComicBean> dataList, SearchResult result) {

        return super.isLastPage(currentPage, dataList, result);
    }

    @Override
    protected void onScrollStateChange(AbsListView view, int scrollState) {
        super.onScrollStateChange(view, scrollState);
        // Any non-idle state, touch scroll or fling, counts as scrolling.
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    protected void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrolling) {
            hideKeyboard();
        }
    }

    @Override
    protected int getPageSize() {
        // Each requested page holds 20 comics.
        return 20;
    }

    /**
     * Callbacks to the host about select-all state, whether results exist and whether a load
     * finished.
     */
    public interface SearchSelectionListener {
        void onSelectAllChanged(boolean isSelectAll);

        void onDataStateChanged(boolean hasData);

        void onLoadingChanged(boolean isFinished);
    }
}
