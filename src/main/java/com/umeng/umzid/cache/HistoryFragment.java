/*
 * Shows the reader's comic history in a two-column grid, with pull-to-refresh, paging on scroll
 * and an edit mode for deleting items in bulk. Locally stored history from ReadPrefs is shown
 * first. For logged-in users, the page of entries newer than a saved read-time cursor is sent to
 * the server as JSON, the returned comics are appended, and the cursor moves to the last one's
 * read time. Pull-to-refresh replaces the local store with the server's history and pages again.
 * Login changes arrive through the static loginSubject and through UserManager state flags that
 * refresh() consumes later.
 */
package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.SwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.main.rank.RankActivity;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.google.gson.Gson;
import com.umeng.umzid.pro.ComicHistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.subjects.BehaviorSubject;

/**
 * 历史页面初始化
 */

public class HistoryFragment extends LoadingStateFragment implements View.OnClickListener, Refreshable,PageRefreshable
        ,ComicHistoryAdapter.OnReadClickListener, ComicHistoryAdapter.OnSelectionListener, ComicHistoryAdapter.OnComicClickListener{
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private SwipeRefreshLayout refreshLayout;
    private View manageView;
    private TextView selectAllText;
    private TextView selectedCountText;
    private View deleteButton;
    /**
     * Tracks whether every comic is selected; onSelectionChanged recomputes it and toggleSelectAll
     * flips it, and both also switch the select-all label and icon.
     */
    private boolean allSelected;
    private ComicHistoryAdapter adapter;
    /**
     * Only read and cleared in refresh(), where it triggers a full adapter redraw.
     */
    private boolean pendingRefresh;                 //刷新
    private Dialog loadingDialog;

    /**
     * Updated on every scroll; the idle-state check compares it with the last comic index to
     * decide when to fetch the next page.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set when a scroll triggers paging and reset when that request completes or fails, so one
     * page is requested at a time.
     */
    private boolean loadingMore = false;
    /**
     * Paging cursor read from ReadPrefs by loadRemoteHistory; it stays 0 until that runs, which
     * onViewCreated uses to fetch remote history only on the first visit.
     */
    public long lastReadTime = 0;
    /**
     * Set after a pull-to-refresh sync so the next non-empty remote page clears the grid before
     * appending, replacing old rows instead of adding to them.
     */
    private boolean refreshAfterSync = false;

    /**
     * Static and shared by every instance; as a BehaviorSubject it replays its latest value to
     * each new subscriber, so a fragment created after a login change still reacts to it.
     */
    public static final BehaviorSubject<Boolean> loginSubject = BehaviorSubject.create();

    /**
     * Static flags set from UserManager state in onCreate and consumed once by refresh(); setting
     * one always clears the other.
     */
    private static boolean pendingLogout = false;
    private static boolean pendingLogin = false;

    public static void notifyLoggedIn() {
        loginSubject.onNext(true);
    }

    public static void notifyLoggedOut() {
        loginSubject.onNext(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance()
                .getStateObservable()
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // State 1 marks a pending login and state 2 a pending logout; any other
                        // value leaves both flags unchanged.
                        if (state == 1) {
                            pendingLogin = true;
                            pendingLogout = false;
                        }
                        if (state == 2) {
                            pendingLogout = true;
                            pendingLogin = false;
                        }
                    }
                });
        loginSubject.compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean loggedIn) {
                        // true reloads the local store; false goes to the remote paging path
                        // instead.
                        if (loggedIn) {
                            //重新加载
                            refreshLocal();
                        } else {
                            loadRemoteHistory();
                        }
                        // The edit bar is only closed once a view exists, since hideManagePanel
                        // reads views through getView().
                        if (getView() != null) {
                            hideManagePanel(false);
                        }
                    }
                });
    }


    /**
     * Empties the grid, shows the same state used for an empty history, shows the login bar and
     * closes the edit bar without animation. Does nothing if the view, adapter or item list is
     * missing.
     */
    private void showLoggedOutState() {
        if (getView() == null || adapter == null || adapter.getItems() == null) {
            return;
        }
        adapter.getItems().clear();
        showState(3);
        getView().findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
        hideManagePanel(false);
    }

    /**
     * Guarded because loadLocalHistory updates views that exist only after onCreateView.
     */
    public void refreshLocal() {
        if (getView() != null) {
            loadLocalHistory();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.mkz_fragment_history_list, container, false);
        LinearLayout loginLayout = (LinearLayout) inflater.inflate(R.layout.mkz_layout_history_login, root, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 45));
        lp.gravity = Gravity.BOTTOM;
        root.addView(super.onCreateView(inflater, container, savedInstanceState));
        root.addView(loginLayout, lp);

        TextView login = (TextView) loginLayout.findViewById(R.id.login);
        SpannableString spannableString = new SpannableString(getContext().getResources().getString(R.string.mkz_bookshelf_login_to_sync_history));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF7830"));
        // Colours and underlines characters 14 to 16 of the localized prompt (end index 17 is
        // exclusive); the string must be at least 17 characters long or setSpan throws.
        spannableString.setSpan(foregroundColorSpan, 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(underlineSpan, 14, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        login.append(spannableString);
        return root;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View listView = LayoutInflater.from(getContext()).inflate(R.layout.mkz_history_list, null);
        refreshLayout = (SwipeRefreshLayout) listView.findViewById(R.id.sl_history);
        recyclerView = (RecyclerView) listView.findViewById(R.id.lv_history);
        adapter = new ComicHistoryAdapter(getContext(), false, this, this);
        adapter.setReadListener(this);
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 2, the adapter's view type serves as the span size, so a
                // type 1 item takes half a row and a type 2 item fills the row.
                return adapter.getItemViewType(position);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setDefaultView(true);
        refreshLayout.setTargetScrollWithLayout(true);
        // Built-in load-more is turned off because the scroll listener below does the paging.
        refreshLayout.setCanLoadMore(false);
        refreshLayout.setLoadMore(false);
        refreshLayout.setOnPullRefreshListener(new SwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                syncFromServer();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fetches the next page only when scrolling stops on the last comic. For example,
                // with 20 comics loaded, stopping with index 19 visible triggers one request, and
                // loadingMore blocks repeats until it finishes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition == adapter.getComicCount() - 1 && !loadingMore) {
                    loadingMore = true;
                    loadRemoteHistory();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        return listView;
    }


    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        ImageView image = (ImageView) emptyView.findViewById(R.id.empty_img);
        image.setImageResource(R.drawable.mkz_default_historynull);
        TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
        text.setText(R.string.mkz_bookshelf_please_look_comic);
        TextView actionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        actionText.setText(R.string.mkz_bookshelf_history_empty_tip);
        TextView action = (TextView) emptyView.findViewById(R.id.btn_action);
        action.setText(R.string.mkz_bookshelf_goto_rank);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(this);
        return emptyView;
    }

    @Override
    protected void onRetry() {
        if (UserManager.getInstance().isLoggedIn()) {
            showState(2);
            loadRemoteHistory();
        }
    }


    /**
     * Logged-in users wait behind a loading dialog while the comic's user info is fetched to get
     * the auto-buy flag. If that fails, or the user is logged out, the reader opens with auto-buy
     * off. Every path resumes at the saved chapter and page.
     */
    private void openComic(final ComicBean comic) {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "", false, null);
            ApiManager.getInstance(getActivity())
                    .getComicUserInfo(comic.getComicId(), userManager.getUid(), userManager.getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicUserInfo>() {
                        @Override
                        public void call(ComicUserInfo comicUserInfo) {
                            DialogUtils.dismissDialog(loadingDialog);
                            startActivity(ReadActivity.createIntentAt(getActivity(), comic, comic.getLastReadChapterId(), comic.getLastPageId(), comicUserInfo.isAutoBuy()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogUtils.dismissDialog(loadingDialog);
                            startActivity(ReadActivity.createIntentAt(getActivity(), comic, comic.getLastReadChapterId(), comic.getLastPageId(), false));
                        }
                    });
        } else {
            startActivity(ReadActivity.createIntentAt(getActivity(), comic, comic.getLastReadChapterId(), comic.getLastPageId(), false));
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (UserManager.getInstance().isLoggedIn()) {
            view.findViewById(R.id.login_layout).setVisibility(View.GONE);
            loadLocalHistory();
            if (lastReadTime == 0) {
                loadRemoteHistory();        //第一次进入页面时请求服务器
            }
        } else {
            view.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
            loadLocalHistory();         //加载本地缓存
        }
        RecommendTabFragment.clearVisibility();
        BookshelfFragment.requestHistoryRefresh();
        TextView login = (TextView) view.findViewById(R.id.login);
        login.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 5));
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
     * 从服务器存储的历史记录中拿出到本地并存储
     */
    private void syncFromServer() {
        UserManager userManager = UserManager.getInstance();
        if (TextUtils.isEmpty(userManager.getUid()) || TextUtils.isEmpty(userManager.getSign())) {
            refreshLayout.setRefreshing(false);
            return;
        }
        ApiManager.getInstance(getContext())
                .getHistory(userManager.getUid(), userManager.getSign(), "101")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ComicBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        Log.e("HistoryFragment", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onNext(List<ComicBean> comics) {
                        // The spinner is stopped here on success and in onError on failure.
                        refreshLayout.setRefreshing(false);
                        refreshAfterSync = true;
                        ReadPrefs.clearHistory(getContext());
                        ReadPrefs.mergeAndSaveComics(getContext(), comics, new ArrayList<ComicBean>());
                        loadRemoteHistory();        //加载本地缓存的历史记录，服务器上的数据。
                    }
                });
    }


    /**
     *加载服务器缓存历史记录，先对本地缓存的数据进行检索
     */
    private void loadRemoteHistory() {
        if (adapter == null) {
            return;
        }
        lastReadTime = ReadPrefs.getHistoryComicTime(getContext(), 0);
        final UserManager userManager = UserManager.getInstance();
        final List<ComicBean> page = ReadPrefs.getHistoryPageSince(getContext(), lastReadTime);
        // Empty state only when both the grid and the new page are empty; if the grid already has
        // items, it just stays visible.
        if (ListUtils.isEmpty(adapter.getItems()) && ListUtils.isEmpty(page)) {
            showState(3);
        } else if (ListUtils.isEmpty(page)) {
            showState(1);
        } else {
            Gson converter = new Gson();
            String ids = converter.toJson(page);
            ApiManager.getInstance(getContext())
                    .convertHistory(userManager.getUid(), userManager.getSign(), ids)
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<ComicBean>>() {
                        @Override
                        public void onCompleted() {
                            loadingMore = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            loadingMore = false;
                            adapter.setLoading(false);
                            // On failure the loading footer is removed and the grid or the empty
                            // state is shown, depending on whether items remain.
                            showState(ListUtils.isEmpty(adapter.getItems()) ? 3 : 1);
                        }

                        @Override
                        public void onNext(List<ComicBean> comics) {
                            adapter.setNotMore(false);
                            ReadPrefs.updateHistoryComics(getContext(), comics);
                            if (!ListUtils.isEmpty(comics)) {
                                showState(1);
                                if (refreshAfterSync) {
                                    refreshAfterSync = false;
                                    adapter.clearComics();
                                }
                                adapter.setLoading(false);
                                adapter.appendComics(comics);   //添加漫画
                                // Page size is 20. For example, 12 returned comics mark the end,
                                // while 20 keep the loading footer so a later scroll fetches more.
                                if (comics.size() < 20) {
                                    adapter.setNotMore(true);
                                } else {
                                    adapter.setNotMore(false);
                                    adapter.setLoading(true);
                                }
                            } else {
                                showState(3);
                            }
                            if (!ListUtils.isEmpty(comics)) {
                                // Moves the cursor to the read time of the last returned comic, so
                                // the next call asks only for older entries than those already
                                // shown.
                                ReadPrefs.setHistoryComicTime(getContext(), comics.get(comics.size() - 1).getReadTime());
                            }
                            BookshelfFragment.requestHistoryRefresh();
                            RecommendTabFragment.clearVisibility();
                        }
                    });
        }
    }

    /**
     * Clears the grid and refills it from the locally stored history with names. If that list has
     * as many entries as the full read history, the adapter is told there is no more.
     */
    private void loadLocalHistory() {
        final List<ComicBean> comics = ReadPrefs.getHistoryWithNames(getContext());
        final List<ComicBean> history = ReadPrefs.getReadHistory(getContext());
        if (adapter != null) {
            adapter.clearComics();
        }
        if (!ListUtils.isEmpty(comics)) {
            showState(1);
            adapter.appendComics(comics);
            if (history.size() == comics.size()) {
                adapter.setNotMore(true);
            } else {
                adapter.setNotMore(false);
            }
        } else {
            showState(3);
        }
        RecommendTabFragment.clearVisibility();
        BookshelfFragment.requestHistoryRefresh();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;

        }
        if (v.getId() == R.id.btn_select_all) {
            toggleSelectAll();
        } else if (v.getId() == R.id.btn_delete) {
            deleteSelected();
        } else if (v.getId() == R.id.btn_action) {
            Context context = this.getContext();
            Intent intent = new Intent(context, RankActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * Flips between selecting every comic and clearing the selection, then sets the label and icon
     * to offer the opposite action next.
     */
    private void toggleSelectAll() {
        if (adapter != null) {
            if (allSelected) {
                adapter.clearSelection();
            } else {
                adapter.selectAll();
            }
            allSelected = !allSelected;
            if (allSelected) {
                selectAllText.setText(R.string.mkz_cache_unselect_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
            } else {
                selectAllText.setText(R.string.mkz_cache_select_all);
                selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
            }
        }
    }


    /**
     * With nothing selected it only shows a toast. Otherwise the ids are removed from local
     * history before the server request. On failure edit mode closes and the grid reloads from the
     * local store, so the local deletion stays. On success the grid reloads locally and remote
     * paging runs again.
     */
    private void deleteSelected() {
        final FragmentActivity activity = getActivity();
        final Set<String> selectedIds = adapter == null ? Collections.<String>emptySet() : adapter.getSelectedIds();
        if (selectedIds.isEmpty()) {
            DialogUtils.showToast(activity, R.string.mkz_toast_no_comic, false);
            return;
        }
        final UserManager userManager = UserManager.getInstance();
        ReadPrefs.removeHistoryComics(activity, selectedIds);
        final Dialog syncDialog = DialogUtils.createLoadingDialog(activity, getString(R.string.mkz_syncing), true, null);
        List<ComicBean> selectedComics = adapter.getSelectedComics();
        Gson converter = new Gson();
        String ids = converter.toJson(selectedComics);
        ApiManager.getInstance(activity)
                .deleteHistory(userManager.getUid(), userManager.getSign(), ids)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        setPageVisible(true);
                        DialogUtils.dismissDialog(syncDialog);
                        loadLocalHistory();
                    }

                    @Override
                    public void onNext(Bean bean) {
                        setPageVisible(true);
                        DialogUtils.dismissDialog(syncDialog);
                        adapter.clearComics();
                        loadLocalHistory();     //此时再去获取本地历史数据
                        RecommendTabFragment.clearVisibility();
                        BookshelfFragment.requestHistoryRefresh();
                        loadRemoteHistory();        //此时再去请求服务器数据
                    }
                });

    }



    @Override
    public boolean isReady() {
        return adapter != null && !adapter.isListEmpty();
    }



    @Override
    public void refresh3() {
        if (adapter != null) {
            adapter.setEditMode(true);
        }
        allSelected = false;
        showManagePanel();
        refreshLayout.setCanRefresh(false);
    }

    private void showManagePanel() {
        // The login bar and the edit bar are both placed at the bottom, so for guests the login
        // bar is hidden while the edit bar is shown.
        if(!UserManager.getInstance().isLoggedIn())
            getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
        // The bar is inflated and attached once; on reuse only the select-all label and icon are
        // reset to their unselected form.
        if (manageView == null) {
            View bar = inflater.inflate(R.layout.mkz_layout_bookself_mange, new FrameLayout(getContext()));
            bar.setBackgroundColor(Color.argb(200, 255, 255, 255));
            bar.findViewById(R.id.btn_select_all).setOnClickListener(this);
            bar.findViewById(R.id.btn_delete).setOnClickListener(this);
            selectAllText = (TextView) bar.findViewById(R.id.tv_select_all);
            selectedCountText = (TextView) bar.findViewById(R.id.tv_cache_selected);
            deleteButton = bar.findViewById(R.id.btn_delete);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            stateContainer.addView(bar, lp);
            manageView = bar;
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is made visible before the slide-in starts and stays so when it ends.
                manageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The bar is made visible before the slide-in starts so the animation has something to
        // draw.
        manageView.setVisibility(View.VISIBLE);
        manageView.startAnimation(animation);
    }

    @Override
    public void onStop() {
        // Leaving the screen also leaves edit mode, with the bar hidden by animation.
        super.onStop();
        setPageVisible(true);
    }

    @Override
    public void setPageVisible(boolean visible) {
        if (adapter != null && adapter.isEditMode()) {
            adapter.setEditMode(false);
            hideManagePanel(visible);
        }
        refreshLayout.setCanRefresh(true);
    }

    private void hideManagePanel(boolean animate) {
        // For guests the login bar comes back even when the edit bar is already hidden or was
        // never built.
        if(!UserManager.getInstance().isLoggedIn())
            getView().findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
        if (manageView == null || manageView.getVisibility() == View.GONE) {
            return;
        }
        // Without animation the bar is hidden at once; otherwise it stays visible until the
        // slide-out ends.
        if (!animate) {
            manageView.setVisibility(View.GONE);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                manageView.setVisibility(View.GONE);
            }

        });
        manageView.startAnimation(animation);
    }

    @Override
    public void onSelectionChanged() {
        int selectionCount = adapter.getSelectedIds().size();
        int comicCount = adapter.getComicCount();
        allSelected = adapter.getSelectedIds().size() == adapter.getComicCount();
        if (allSelected) {
            selectAllText.setText(R.string.mkz_cache_unselect_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        }
        if (adapter.getSelectedIds().size() > 0) {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.mkz_guide));
            selectedCountText.setTextColor(getResources().getColor(R.color.white));
            selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_del_on, 0, 0, 0);
        } else {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.white));
            selectedCountText.setTextColor(getResources().getColor(R.color.mkz_gray4));
            selectedCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_del_off, 0, 0, 0);
        }
    }

    @Override
    public void onReadClick(ComicBean comic) {
        openComic(comic);
    }

    @Override
    public void refresh() {
        if (this.isAdded()) {
            loadLocalHistory();
            if (pendingLogin) {
                pendingLogin = false;
                getView().findViewById(R.id.login_layout).setVisibility(View.GONE);
            }
            if (pendingLogout) {
                pendingLogout = false;
                showLoggedOutState();
            }
            if (pendingRefresh) {
                pendingRefresh = false;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            RecommendTabFragment.clearVisibility();
            BookshelfFragment.requestHistoryRefresh();
        }
    }

    @Override
    public void onComicClick(ComicBean comic, int position) {
        if (position < adapter.getItems().size()) {
            if (adapter.isEditMode()) {
                String item = comic.getComicId();
                Set<String> set = adapter.getSelectedIds();
                if (set.contains(item)) {
                    set.remove(item);
                } else {
                    set.add(item);
                }
                adapter.setSelectedIds(set);
                onSelectionChanged();
                adapter.notifyDataSetChanged();
            } else {
                startActivity(ComicDetailActivity.createIntent(comic.getComicId()));
            }
        }
    }
}
