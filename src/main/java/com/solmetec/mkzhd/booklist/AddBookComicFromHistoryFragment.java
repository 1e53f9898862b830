/*
 * Shows the user's reading history so comics can be picked for a book list. Local history from
 * ReadPrefs fills the list first. When logged in, syncHistory uploads the records past the saved
 * sync time and appends what the server returns, and each push to load more runs it again. Taps
 * toggle comics in the adapter's selected list and report select-all changes to a static listener
 * shared by all instances. The choice then goes either to the book list named by book_id, through
 * addSelectedToBook and addComicsToBook, or back to the host activity through submitSelection.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.google.gson.Gson;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.views.SwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.main.rank.RankActivity;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


public class AddBookComicFromHistoryFragment extends BaseDetailFragment implements View.OnClickListener, ComicClickAdapter.OnComicClickListener {
    /**
     * Read in onCreate; its uid and sign are sent with the add-to-book request.
     */
    private UserManager user;
    /**
     * Stays empty unless the fragment was built with newInstanceWithBookId.
     */
    private String bookId = "";
    /**
     * Created in createContentView; holds both the shown comics and the selected ones.
     */
    private ComicClickAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private boolean needsRefresh;

    /**
     * Static, so every instance reports to the one listener set last.
     */
    private static HistorySelectionListener selectionListener;

    public interface HistorySelectionListener {
        void onSelectAllChanged(boolean isAllSelected);

        void onDataChanged(boolean hasData);
    }

    public static AddBookComicFromHistoryFragment newInstance() {
        AddBookComicFromHistoryFragment fragment = new AddBookComicFromHistoryFragment();
        return fragment;
    }

    /**
     * 加载本地数据
     *
     * @param checkEmpty 是否判断数据为空，显示无数据视图
     */
    private void loadHistory(boolean checkEmpty) {
        List<ComicBean> historyList = ReadPrefs.getHistoryWithNames(getContext());
        if (!ListUtils.isEmpty(historyList)) {
            showStateView(1);
            // Clearing before adding means a repeated load replaces the list instead of
            // duplicating it.
            adapter.clearComics();
            adapter.addComics(historyList);
        } else {
            // When checkEmpty is false the current state view is left as it is, so a caller that
            // goes on to sync keeps showing state 2.
            if (checkEmpty) showStateView(3);
        }
        // On every call the listener is told whether any history exists, whether or not the list
        // is empty.
        if (selectionListener != null) {
            selectionListener.onDataChanged(ListUtils.isNotEmpty(historyList));
        }
    }

    /**
     * Within this class it is assigned only in syncHistory, from the saved sync time, so it stays
     * 0 until the first sync runs.
     */
    public long lastReadTime = 0;//最早一条数据的时间

    /**
     * 获取历史记录并同步，已同步过的本地不重复同步
     */
    private void syncHistory() {
        lastReadTime = ReadPrefs.getHistoryComicTime(getContext(), 0);
        UserManager userManager = UserManager.getInstance();
        // tempList holds the local records past the saved sync time; onNext moves that time
        // forward.
        List<ComicBean> tempList = ReadPrefs.getHistoryPageSince(getContext(), lastReadTime);
        // Nothing shown and nothing to send gives state 3 and stops. Items shown but nothing new
        // gives state 1 and switches load-more off, as there is nothing left to send.
        if (ListUtils.isEmpty(adapter.getItems()) && ListUtils.isEmpty(tempList)) {
            showStateView(3);
            return;
        } else if (ListUtils.isEmpty(tempList)) {
            showStateView(1);
            refreshLayout.setCanLoadMore(false);
            return;
        }
        Gson gson = new Gson();
        String jsonArray = gson.toJson(tempList);
        // Only the unsynced records go up as a JSON array. The server result is saved locally and
        // appended to the list; an error ends the loading state and the load-more spinner.
        ApiClient.getInstance(getContext()).syncReadHistory(userManager.getUid(), userManager.getSign(), jsonArray).subscribeOn(Schedulers.io()).compose(this.<List<ComicBean>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<List<ComicBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showStateView(ListUtils.isEmpty(adapter.getItems()) ? 3 : 1);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onNext(List<ComicBean> result) {
                // Every result, even an empty one, is written back to ReadPrefs before the list
                // changes.
                ReadPrefs.updateHistoryComics(getContext(), result);
                if (!ListUtils.isEmpty(result)) {
                    showStateView(1);
                    adapter.addComics(result);
                    if (selectionListener != null) {
                        selectionListener.onDataChanged(true);
                        selectionListener.onSelectAllChanged(false);
                    }
                    // A short batch ends paging: 3 comics returned turns load-more off, while 5 or
                    // more leaves it on.
                    if (result.size() < 5) {
                        //数据不够分页就关闭加载更多
                        refreshLayout.setCanLoadMore(false);
                    }
                } else {
                    showStateView(ListUtils.isEmpty(adapter.getItems()) ? 3 : 1);
                }
                // Stops the load-more spinner whether or not comics came back.
                refreshLayout.setLoadMore(false);
                if (!ListUtils.isEmpty(result)) {
                    // The last returned comic's read time becomes the new sync point, so the next
                    // call starts from it.
                    ReadPrefs.setHistoryComicTime(getContext(), result.get(result.size() - 1).getReadTime());
                }
                RecommendTabFragment.clearVisibility();
            }
        });
    }

    /**
     * Redraws at most once each time needsRefresh is set. The flag is cleared first, so later
     * calls do nothing until it is set again.
     */
    public void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRetry() {
        // Retry does nothing when logged out; otherwise it shows state 2 and runs a sync.
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        if (isLogin) {
            showStateView(2);
            syncHistory();
        }
    }

    private Dialog loadingDialog;

    /**
     * 添加选中的到 书单中
     */
    public void addSelectedToBook() {
        if (getActivity() instanceof AddBookComicFromHistoryActivity) {
            boolean hasSelected = ListUtils.isNotEmpty(getSelectedComics());//是否有选中
            if (hasSelected) {//有选中的,就排除没有选中的
                // Filtering a copy of the adapter items keeps list order: items A, B, C with C
                // tapped before A give A, C.
                final List<ComicBean> selected = new ArrayList<>(this.adapter.getItems());
                selected.retainAll(this.getSelectedComics());
                loadingDialog = DialogUtils.createLoadingDialog(getActivity(), getString(R.string.data_waitting), false, null);
                rx.Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Comma-joined with no trailing comma: ids 7 and 9 give "7,9".
                        String ids = "";
                        if (ListUtils.isNotEmpty(selected)) {
                            for (int i = 0; i < selected.size(); i++) {
                                ids = ids + selected.get(i).getComicId();
                                if (i != selected.size() - 1) {
                                    ids = ids + ",";
                                }
                            }
                        }
                        return ids;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new rx.Subscriber<String>() {
                    // onNext stores the joined ids, and onCompleted then starts the request on the
                    // main thread.
                    String ids = "";

                    @Override
                    public void onCompleted() {
                        addComicsToBook(ids);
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
                // No selection gives a toast and no request.
                DialogUtils.showToast(getActivity(), getString(R.string.no_selected_comic), false);
            }
        }
    }

    private void addComicsToBook(String comicIds) {
        // The request is tied to the fragment lifecycle and answered on the main thread. Success
        // also calls the host's onQualityChanged, and the loading dialog is closed after success,
        // failure and error alike.
        ApiClient.getInstance(getContext()).addComicsToBookList(bookId, comicIds, user.getUid(), user.getSign()).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    Log.d("mkz_log", "添加漫画成功");
                    DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                    if (getActivity() instanceof AddBookComicFromHistoryActivity) {
                        ((AddBookComicFromHistoryActivity) getActivity()).onQualityChanged();
                    }

                } else {
                    Log.d("mkz_log", "添加漫画失败");
                    DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                }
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

    public void setSelectionListener(HistorySelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Null until createContentView has built the adapter.
     */
    public List<ComicBean> getSelectedComics() {
        if (this.adapter != null) {
            return this.adapter.getSelectedComics();
        } else {
            return null;
        }
    }

    public void submitSelection() {
        // Acts only for a live host of the expected type. With nothing chosen the host simply
        // finishes; otherwise it gets the chosen comics in list order.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof AddBookComicFromHistoryActivity) {
                boolean hasSelected = ListUtils.isNotEmpty(getSelectedComics());
                if (hasSelected) {
                    List<ComicBean> selected = new ArrayList<>(this.adapter.getItems());
                    selected.retainAll(this.getSelectedComics());//排除没有选中的
                    ((AddBookComicFromHistoryActivity) getActivity()).finishWithSelection(selected);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The login button opens LoginActivity, and btn_action, wired up in createEmptyView, opens
        // RankActivity.
        if (v.getId() == R.id.btn_login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.btn_action) {
            //跳转到排行页
            Context context = getContext();
            Intent intent = new Intent(context, RankActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        user = UserManager.getInstance();
        // No uid closes the host, but onCreate still runs to the end so the fragment is set up.
        if (TextUtils.isEmpty(user.getUid())) {
            getActivity().finish();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("book_id","");
        }
        super.onCreate(savedInstanceState);
    }


    /**
     * containerView
     * |---contentView
     * |---loginBar
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the base content goes in first and the 45dp login bar second, so in the
        // FrameLayout the bar sits at the bottom, drawn above the list.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.mkz_frag_add_book_from_search, container, false);

        LinearLayout loginBar = (LinearLayout) inflater.inflate(R.layout.mkz_add_book_history_login_bar, rootView, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 45.0F));
        layoutParams.gravity = Gravity.BOTTOM;
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.addView(contentView);
        rootView.addView(loginBar, layoutParams);
        return rootView;
    }

    /**
     * book_id is read back into bookId in onCreate.
     */
    public static AddBookComicFromHistoryFragment newInstanceWithBookId(String id) {
        AddBookComicFromHistoryFragment fragment = new AddBookComicFromHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("book_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UserManager userManager = UserManager.getInstance();
        // Starts in state 2, which loadHistory(false) leaves in place until syncHistory sets the
        // final state.
        showStateView(2);
        boolean isLogin = userManager.isLoggedIn();
        if (isLogin) {
            view.findViewById(R.id.login_bar).setVisibility(View.GONE);
            // No part of the app keeps an "auto-sync history" setting (ReadPrefs has none), so it reads as off.
            boolean autoSyncHistory = false;//是否自动同步历史数据
            // With autoSyncHistory false the branch rests on lastReadTime. At 0, as on first
            // creation, the local list loads without the empty check and a sync follows. Otherwise
            // the list loads with the empty check and no sync runs.
            if (lastReadTime != 0 && !autoSyncHistory) {
                loadHistory(true);
            } else {
                loadHistory(false);
            }
            if (lastReadTime == 0 || autoSyncHistory) {
                syncHistory();
            }
        } else {
            // Logged out, the login bar is shown and only local history is listed, with the empty
            // check and no sync.
            view.findViewById(R.id.login_bar).setVisibility(View.VISIBLE);
            loadHistory(true);
        }
        TextView loginBtn = (TextView) view.findViewById(R.id.btn_login);
        // 5dp gap between the button's drawable and its text.
        loginBtn.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 5.0F));
        loginBtn.setOnClickListener(this);
    }

    /**
     * No-op before the adapter exists; the listener is not told.
     */
    public void setAllSelected(boolean isAllSelected) {
        if (this.adapter != null) {
            if (isAllSelected) {
                this.adapter.selectAll();
            } else {
                this.adapter.clearSelection();
            }
        }
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_fragment_search_result, null);
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_search_result);
        adapter = new ComicClickAdapter(getContext());
        adapter.setOnComicClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Refresh is turned off. The only way to fetch more is to push past the end, which calls
        // syncHistory for the next batch.
        refreshLayout.setCanRefresh(false);
        refreshLayout.setTargetScrollWithLayout(false);
        refreshLayout.setOnPushLoadMoreListener(new SwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                syncHistory();
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
        return contentView;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Swaps in the history image and texts. The action button is wired to onClick but starts
        // hidden.
        View emptyView = super.createEmptyView(parent);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.mipmap.mkz_default_emptyview_no_history);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.label_history_empty_title);
        ((TextView) emptyView.findViewById(R.id.empty_action_text)).setText(R.string.label_history_empty_desc);
        TextView browserBtn = (TextView) emptyView.findViewById(R.id.btn_action);
        browserBtn.setText(R.string.label_history_empty_btn);
        browserBtn.setVisibility(View.GONE);
        browserBtn.setOnClickListener(this);
        return emptyView;
    }

    @Override
    public void onComicClick(ComicBean comic, int position) {
        // Taps past the end of the comic list are ignored.
        if (position >= adapter.getItems().size()) {
            return;
        }
        // Toggles the comic in the adapter's selected list. Removal reports not-all-selected.
        // Adding reports all-selected when the count equals getItemCount, e.g. the 4th pick among
        // 4 rows. The redraw then updates the check marks.
        List<ComicBean> selectedList = adapter.getSelectedComics();
        if (ListUtils.isNotEmpty(selectedList) && selectedList.contains(comic)) {
            selectedList.remove(comic);
            if (selectionListener != null) {
                selectionListener.onSelectAllChanged(false);
            }
        } else {
            selectedList.add(comic);
            if (selectedList.size() == adapter.getItemCount()) {
                if (selectionListener != null) {
                    selectionListener.onSelectAllChanged(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
