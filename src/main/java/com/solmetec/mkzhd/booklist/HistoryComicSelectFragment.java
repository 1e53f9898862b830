/*
 * Lets the user pick comics from reading history and add them to a book list. History comes from
 * two sources: loadLocalHistory shows the stored list at once. loadHistory sends stored records
 * newer than a saved read-time cursor to the server, appends the converted comics and moves the
 * cursor on; each push-to-load-more calls it again. Taps toggle entries in the ComicClickAdapter's
 * selection, which addSelectedComics posts to the book from the arguments and submitSelectedComics
 * hands back to AddBookComicFromHistoryActivity. A static listener hears whether items exist and
 * whether all are selected, and logged-out users get a login bar and local history only.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rx.functions.Action1;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.DialogUtils;
import com.google.gson.Gson;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.LoadingStateFragment;
import rx.Observable;
import com.umeng.umzid.cache.Refreshable2;
import rx.Observer;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.SwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.main.rank.RankActivity;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 历史阅读漫画-选择添加到书单Fragment
 */
public class HistoryComicSelectFragment extends LoadingStateFragment implements View.OnClickListener, Refreshable2, ComicClickAdapter.OnComicClickListener {

    private RecyclerView historyList;
    /**
     * Only load-more is used; pull-down refresh is switched off in createContentView.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in createContentView and null until then, which the selection methods check.
     */
    private ComicClickAdapter adapter;
    private UserManager userManager;
    /**
     * Read and cleared by refresh(), which redraws the list only while it is true.
     */
    private boolean pendingReset;
    /**
     * Static, so all instances share one listener and the last setListener call wins.
     */
    private static HistorySelectionListener listener;
    /**
     * Empty unless createInstanceForBook supplied an id; onCreate reads it under "book_id".
     */
    private String bookId = "";

    /**
     * Read-time cursor for server paging. It is zero on a new instance, and loadHistory overwrites
     * it with the value stored in ReadPrefs before each fetch.
     */
    public long lastReadTime = 0l;
    /**
     * Created in addSelectedComics and dismissed by either callback of requestAddComics.
     */
    private Dialog loadingDialog;

    public static HistoryComicSelectFragment createInstance() {
        return new HistoryComicSelectFragment();
    }

    /**
     * Arguments survive recreation, so onCreate finds the id again.
     */
    public static HistoryComicSelectFragment createInstanceForBook(String bookId) {
        HistoryComicSelectFragment fragment = new HistoryComicSelectFragment();
        Bundle args = new Bundle();
        args.putString("book_id", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(HistorySelectionListener l) {
        listener = l;
    }

    /**
     * True selects every comic in the adapter and false clears the selection; nothing happens
     * before the adapter exists.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (adapter != null) {
            if (isRefreshing) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
        }
    }

    /**
     * Returns null while the adapter is not yet built.
     */
    public List<ComicBean> getSelectedComics() {
        return adapter != null ? adapter.getSelectedComics() : null;
    }

    /**
     * Acts only inside AddBookComicFromHistoryActivity; without a selection a toast asks the user
     * to pick a comic first.
     */
    public void addSelectedComics() {
        if (!(getActivity() instanceof AddBookComicFromHistoryActivity)) {
            return;
        }
        if (ListUtils.isNotEmpty(getSelectedComics())) {
            // Keeps the list's order rather than the tap order: items A, B, C with selection C, A
            // give A, C.
            final List<ComicBean> comicToSelect = new ArrayList<>(adapter.getItems());
            comicToSelect.retainAll(getSelectedComics());
            loadingDialog = DialogUtils.createLoadingDialog(getActivity(),
                    getString(R.string.mkz_adding_comic_to_book),
                    false, null);
            // Joining runs on an io thread and the result comes back on the main thread, where
            // requestAddComics starts.
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return joinComicIds();
                }

                // Comma-separated with no trailing comma: ids 7 and 9 give "7,9".
                public String joinComicIds() throws Exception {
                    //整理漫画ID
                    String comicIds = "";
                    if (ListUtils.isNotEmpty(comicToSelect)) {
                        for (int i = 0; i < comicToSelect.size(); i ++) {
                            comicIds += comicToSelect.get(i).getComicId();
                            if (i != comicToSelect.size() - 1) {
                                comicIds += ",";
                            }
                        }
                    }
                    return comicIds;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        // Receives the one string fromCallable emits, before onCompleted sends it
                        // on.
                        String ids = "";
                        @Override
                        public void onCompleted() {
                            //发送请求加入书单
                            requestAddComics(ids);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            ids = s;
                        }
                    });
        } else {
            DialogUtils.showCustomToast(getActivity(),
                    getString(R.string.mkz_please_select_comic_first), false);
        }
    }

    /**
     * Hands the selection back to the host activity without a server call. With nothing selected
     * the activity just finishes, and another host type or a finishing activity is left untouched.
     */
    public void submitSelectedComics() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof AddBookComicFromHistoryActivity) {
                if (ListUtils.isNotEmpty(getSelectedComics())) {
                    List<ComicBean> comicToSelect = new ArrayList<>(adapter.getItems());
                    comicToSelect.retainAll(getSelectedComics());
                    ((AddBookComicFromHistoryActivity) getActivity()).finishWithSelection(comicToSelect);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * The loading dialog is dismissed when the server replies or the request fails. On a network
     * error a toast is also shown.
     */
    private void requestAddComics(String comicsIds) {
        // Sends the book id, the joined ids, the uid and the sign; the results are handled on the
        // main thread.
        ApiManager.getInstance(getContext()).addComicToBook(bookId, comicsIds,
                userManager.getUid(), userManager.getSign())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((BaseResult)o);
                    }

                    public void handleResult(BaseResult result) {
                        // The server message is toasted either way; success also calls
                        // onQualityChanged on the host.
                        if (result.isSuccess()) {
                            Log.d("mkz_log", "添加漫画成功");
                            DialogUtils.showCustomToast(getActivity(), result.getMessage(), false);
                            if (getActivity() instanceof AddBookComicFromHistoryActivity) {
                                ((AddBookComicFromHistoryActivity) getActivity()).onQualityChanged();
                            }
                        } else {
                            Log.d("mkz_log", "添加漫画失败");
                            DialogUtils.showCustomToast(getActivity(),
                                    result.getMessage(), false);
                        }
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable)o);
                    }

                    public void handleError(Throwable throwable) {
                        Log.d("mkz_log", "添加漫画失败 : " + throwable.getMessage());
                        DialogUtils.showCustomToast(getActivity(),
                                throwable.getMessage(), false);
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        userManager = UserManager.getInstance();
        // finish() only requests closing, so the rest of onCreate still runs.
        if (TextUtils.isEmpty(userManager.getUid())) {
            //用户未登录就别让用户来添加漫画了
            getActivity().finish();
        }
        if (getArguments() != null) {
            bookId = getArguments().getString("book_id", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The login bar is added after the base content so it sits above it, pinned to the bottom
        // at 45 dp high.
        FrameLayout rv = (FrameLayout) inflater.inflate(R.layout.mkz_fragment_history_list, container, false);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.mkz_layout_history_login, rv, false);
        FrameLayout.LayoutParams llLayoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 45.0F));
        llLayoutParams.gravity = Gravity.BOTTOM;
        rv.addView(super.onCreateView(inflater, container, savedInstanceState));
        rv.addView(ll, llLayoutParams);
        return rv;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // Builds the list the base fragment shows as content; the adapter reports taps back to
        // onComicClick.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mkz_history_list, null);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sl_history);
        historyList = (RecyclerView) view.findViewById(R.id.lv_history);
        adapter = new ComicClickAdapter(getContext());
        adapter.setOnComicClickListener(this);

        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        historyList.setAdapter(adapter);

        // Pull-down refresh is off, so only pushing past the end loads, and each push calls
        // loadHistory for the next page.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setTargetScrollWithLayout(false);

        refreshLayout.setOnPushLoadMoreListener(new SwipeRefreshLayout.OnPushLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadHistory();
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Reuses the base empty view with history texts. The rank button starts hidden, though a
        // click on it reaches onClick and opens RankActivity.
        View emtyView = super.createEmptyView(parent);
        ImageView emptyImg = (ImageView) emtyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_historynull);
        TextView emptyText = (TextView) emtyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.mkz_bookshelf_please_look_comic);
        TextView emptyAction = (TextView) emtyView.findViewById(R.id.empty_action_text);
        emptyAction.setText(R.string.mkz_bookshelf_history_empty_tip);
        TextView btn = (TextView) emtyView.findViewById(R.id.btn_action);
        btn.setText(R.string.mkz_bookshelf_goto_rank);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(this);
        return emtyView;
    }

    @Override
    protected void onRetry() {
        // Retry only reloads for logged-in users, and it fetches from the server rather than
        // re-reading local history.
        if (UserManager.getInstance().isLoggedIn()) {
            showState(2);
            loadHistory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserManager um = UserManager.getInstance();
        // State 2 is set before any history loads; the loaders below replace it.
        showState(2);
        if (um.isLoggedIn()) {
            view.findViewById(R.id.login_layout).setVisibility(View.GONE);
            // When a sync is needed or no cursor exists, local history is shown without an empty
            // state and the server fetch decides it.
            // No part of the app keeps a "history needs sync" flag (ReadPrefs has none), so it reads as off.
            boolean fixFlag = false;
            // On a new instance lastReadTime is still 0 here, so the local list is shown without
            // the empty state and loadHistory runs. A non-zero value shows local history with the
            // empty state allowed and skips the fetch.
            if (lastReadTime != 0 && !fixFlag) {
                loadLocalHistory(true);
            } else {
                loadLocalHistory(false);
            }
            if (lastReadTime == 0 || fixFlag) {
                loadHistory();
            }
        } else {
            // Logged-out users see the login bar and local history only; no server call is made.
            view.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            loadLocalHistory(true);
        }
        TextView login = (TextView) view.findViewById(R.id.login);
        login.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 5.0F));
        login.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetches one page: local records newer than the stored cursor are sent as JSON to
     * convertHistory, and the reply is appended to the list.
     */
    private void loadHistory(){
        // The cursor defaults to 0 when none has been stored.
        lastReadTime = ReadPrefs.getHistoryComicTime(getContext(), 0L);
        UserManager um = UserManager.getInstance();
        List<ComicBean> localList = ReadPrefs.getHistoryPageSince(getContext(), lastReadTime);
        // Three cases. Nothing shown and nothing more stored locally gives state 3. Items shown
        // but nothing more stored gives state 1 and turns load-more off. Otherwise the page goes
        // to the server.
        if (ListUtils.isEmpty(adapter.getItems()) && ListUtils.isEmpty(localList)) {
            showState(3);
        } else if(ListUtils.isEmpty(localList)) {
            //本地没有更多阅读记录了
            showState(1);
            refreshLayout.setCanLoadMore(false);
        }else {
            String json = new Gson().toJson(localList);
            ApiManager.getInstance(getContext())
                    .convertHistory(um.getUid(), um.getSign(), json)
                    .subscribeOn(Schedulers.io())
                    .compose(this.<List<ComicBean>>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<ComicBean>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Stops the load-more indicator and falls back to state 3 only if the
                            // list is still empty.
                            refreshLayout.setLoadMore(false);
                            showState(ListUtils.isEmpty(adapter.getItems()) ? 3 : 1);
                            DialogUtils.showCustomToast(getActivity(), e.getMessage(), false);
                        }

                        @Override
                        public void onNext(List<ComicBean> comicBeens) {

                            // The reply is written back to ReadPrefs before it is shown.
                            ReadPrefs.updateHistoryComics(getContext(), comicBeens);
                            if (!ListUtils.isEmpty(comicBeens)) {
                                showState(1);
                                // Appends rather than replaces, so the page follows whatever
                                // loadLocalHistory already put in the list.
                                adapter.addComics(comicBeens);
                                if (listener != null) {
                                    listener.onHasItems(true);
                                    // After new comics are added, the listener is told that items
                                    // exist and that not all are selected.
                                    listener.onAllSelectedChanged(false);
                                }
                                // A page shorter than 5 is taken as the last one: a reply of 3
                                // comics turns load-more off, while a reply of 5 leaves it on.
                                if (comicBeens.size() < 5) {
                                    refreshLayout.setCanLoadMore(false);
                                }
                            } else {
                                showState(3);
                            }
                            refreshLayout.setLoadMore(false);
                            if (!ListUtils.isEmpty(comicBeens)) {
                                // Moves the cursor to the read time of the reply's last comic, so
                                // the next loadHistory asks for records after it.
                                ReadPrefs.setHistoryComicTime(getContext(), comicBeens.get(comicBeens.size() - 1).getReadTime());
                            }
                            RecommendTabFragment.clearVisibility();
                        }

                    });
        }
    }

    /**
     * Replaces the whole adapter list with stored history. isShowEmpty matters only when that list
     * is empty, and the listener hears whether anything was found in either case.
     */
    private void loadLocalHistory(boolean isShowEmpty){
        List<ComicBean> localList = ReadPrefs.getHistoryWithNames(getContext());
        if (!ListUtils.isEmpty(localList)) {
            showState(1);
            adapter.clearComics();
            adapter.addComics(localList);
        } else if (isShowEmpty) {
            showState(3);
        }
        if(listener != null) {
            listener.onHasItems(ListUtils.isNotEmpty(localList));
        }
    }

    @Override
    public void onClick(View v) {
        // Login opens LoginActivity; the empty view's button opens RankActivity.
        if (v.getId() == R.id.login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.btn_action) {
            Context context = getContext();
            Intent intent = new Intent(context, RankActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void refresh() {
        if (pendingReset) {
            pendingReset = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onComicClick(ComicBean comic, int position) {
        // Positions at or past the end of the item list are ignored.
        if (position < adapter.getItems().size()) {
            List<ComicBean> selectedComics = adapter.getSelectedComics();
            // A selected comic is removed and "not all selected" is reported. Otherwise it is
            // added, and "all selected" is reported once the count matches, e.g. the fourth tap on
            // a four-row list.
            if (ListUtils.isNotEmpty(selectedComics) && selectedComics.contains(comic)) {
                selectedComics.remove(comic);
                if (listener != null) {
                    listener.onAllSelectedChanged(false);
                }
            } else {
                selectedComics.add(comic);
                // Compares the selection count with adapter.getItemCount(), not with the item list size.
                if (selectedComics.size() == adapter.getItemCount()) {
                    if (listener != null) {
                        listener.onAllSelectedChanged(true);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host to track whether history exists and whether every item is selected.
     */
    public interface HistorySelectionListener {
        void onHasItems(boolean hasItems);
        void onAllSelectedChanged(boolean allSelected);
    }
}
