/*
 * Shows the signed-in user's favorite comics in a grid, with a login prompt stacked over it, and
 * lets the user select and remove favorites from a bottom manage bar. Paged loads go through the
 * base list class, which calls createRequest, parseResponse and showData or handleError.
 * Login-state events only set flags, and refresh() reloads the list or redraws the adapter from
 * those flags. Edit mode starts in refresh3 and ends in setPageVisible, which also hides the bar.
 * Deletion sends one batched request for several ids or one request for a single id, and each path
 * then cleans up once.
 */
package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.category.ComicRowList;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.umeng.umzid.pro.FavoriteComicAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

/**
 * 书架中的收藏列表 Fragment，支持批量选择与取消收藏
 */
public class FavoriteFragment extends BaseListFragment<List<ComicBean>, ComicRowList, ComicBeanListResult>
        implements View.OnClickListener, Refreshable, Refreshable2, FavoriteComicAdapter.OnFavoriteListener {

    /**
     * Static and shared by every instance; a BehaviorSubject replays its latest value to new
     * subscribers, so a fragment created after publishLoginChange still sets loginChanged in
     * onCreate.
     */
    private static final BehaviorSubject<Boolean> loginSignal = BehaviorSubject.create();

    /**
     * Both are children of the same FrameLayout built in onCreateView, and exactly one of them is
     * set VISIBLE at a time.
     */
    private View loggedInView, loginPromptView;

    /**
     * Built lazily by showManageBar, so these four stay null until edit mode is first entered;
     * toggleSelectAll and onSelectionChanged assume they are set.
     */
    private View manageBarView;
    private TextView selectAllText;
    private TextView deleteCountText;
    private View deleteButton;

    /**
     * needsNotify is set by onUpdateMarked and consumed by refresh().
     */
    private boolean allSelected, needsNotify;
    private FavoriteComicAdapter adapter3;

    /**
     * Set by the user-state subscription and read and cleared by refresh(), which does the actual
     * reload.
     */
    private boolean refreshPending;
    private boolean loginChanged;

    public static void publishLoginChange() {
        loginSignal.onNext((Boolean) true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lives until DESTROY; states other than 1 and 2 are ignored.
        UserManager.getInstance().getStateObservable()
                .compose(this.<Integer>bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // State 1 sets both flags, so the next refresh() runs onLoggedIn and then
                        // reloads again through the loginChanged branch.
                        if (state == 1) {
                            loginChanged = true;
                            refreshPending = true;
                        }

                        if (state == 2) {
                            refreshPending = true;
                            BookshelfFragment.requestHistoryRefresh();
                            // Passing false hides the manage bar at once, without the slide-out
                            // animation.
                            setPageVisible(false);
                        }
                    }
                });

        loginSignal.compose(this.<Boolean>bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        loginChanged = true;
                    }
                });

    }

    @Override
    protected void loadData(boolean isRefresh) {
        // Without a login nothing is requested, so the uid and sign used by createRequest are only
        // read while logged in.
        if (UserManager.getInstance().isLoggedIn()) {
            super.loadData(isRefresh);
        }
    }

    @Override
    protected void showData(ComicRowList data, boolean isRefresh) {
        // Both success and error paths ask the bookshelf to refresh its history.
        super.showData(data, isRefresh);
        refreshBookshelf();
    }

    @Override
    protected void handleError(Throwable t, boolean isRefresh, boolean isPaging) {
        super.handleError(t, isRefresh, isPaging);
        refreshBookshelf();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and the login prompt are stacked in one FrameLayout, so switching between them
        // is only a visibility change.
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        loggedInView = super.onCreateView(inflater, container, savedInstanceState);
        loginPromptView = this.inflater.inflate(R.layout.mkz_layout_list_login_default, layout, false);
        loginPromptView.findViewById(R.id.login).setOnClickListener(this);
        layout.addView(loggedInView);
        layout.addView(loginPromptView);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        // Pull-to-refresh is off; reloads come only from refresh() and onLoggedIn.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        if (UserManager.getInstance().isLoggedIn()) {
            loggedInView.setVisibility(View.VISIBLE);
            loginPromptView.setVisibility(View.GONE);

        } else {
            loggedInView.setVisibility(View.GONE);
            loginPromptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = super.createEmptyView(container);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_collnull);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.mkz_load_data_favorite_empty);
        TextView emptyActionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        emptyActionText.setText(R.string.mkz_load_data_favorite_empty_tip);
        return emptyView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 按登录状态切换列表与登录提示，已登录时重新加载第一页
     */
    private void onLoggedIn() {
        if (UserManager.getInstance().isLoggedIn()) {
            loggedInView.setVisibility(View.VISIBLE);
            loginPromptView.setVisibility(View.GONE);
            // Clearing data and resetting pageIndex to 1 before loadData(false) restarts paging
            // from the first page instead of appending.
            clearData();
            pageIndex = 1;
            loadData(false);
        } else {
            loggedInView.setVisibility(View.GONE);
            loginPromptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getPageSize() {
        // The request multiplies this by 4, so each page asks the server for 24 comics.
        return 6;
    }

    @Override
    protected Observable<ComicBeanListResult> createRequest(final boolean isLoadingMore, final int pageIndex, int pageSize) {
        UserManager userManager = UserManager.getInstance();
        final String uid = userManager.getUid();
        final String token = userManager.getSign();
        // The pageIndex parameter shadows the field of the same name.
        int num = pageSize * 4;
        return ApiManager.getInstance(getContext())
                .getUserCollection(uid, token, pageIndex, num);
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        // Four columns; coverH is coverW times 4 divided by 3.
        int[] coverSize = computeCoverSize(4, 3, 4);
        adapter3 = new FavoriteComicAdapter(getContext(), this, coverSize[0], coverSize[1]);
        return adapter3;
    }

    private int[] computeCoverSize(int colNum, int ratioH, int ratioW) {
        int paddingPx = DensityUtils.dp2px(getContext(), 8.0F);
        // Eight dp of padding on both edges and between columns, which gives colNum + 1 gaps. For
        // example, 1080 px wide at 3x density gives 24 px padding and (1080 − 120) / 4 = 240 px.
        int coverW = (AppInitializer.screenWidth - paddingPx * (colNum + 1)) / colNum;
        // Integer math truncates; for 240 px this gives 240 * 4 / 3 = 320 px tall.
        int coverH = coverW * ratioW / ratioH;
        return new int[]{coverW, coverH};
    }

    @Override
    protected ComicRowList parseResponse(ComicBeanListResult result) {
        return new ComicRowList(result);
    }

    @Override
    public void onClick(View v) {
        // The three ids come from two layouts: login from the prompt, and the other two from the
        // manage bar.
        if (v.getId() == R.id.login) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.btn_select_all) {
            toggleSelectAll();
        } else if (v.getId() == R.id.btn_delete) {
            deleteSelected();
        }
    }

    private void toggleSelectAll() {
        if (allSelected) {
            adapter3.clearSelection();
        } else {
            adapter3.selectAll();
        }
        // The flag is flipped after the adapter call, so the label always shows the action the
        // next tap will perform.
        allSelected = !allSelected;

        if (allSelected) {
            selectAllText.setText(R.string.mkz_cache_unselect_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        }
    }

    private void deleteSelected() {
        final FragmentActivity context = getActivity();
        final Set<String> selectedIds = adapter3.getSelectedIds();
        // With nothing selected, only a toast is shown and no dialog or request is started.
        if (selectedIds.isEmpty()) {
            DialogUtils.showToast(context, R.string.mkz_toast_no_comic, false);
            return;
        }
        StringBuilder ids = new StringBuilder();
        // One id uses the per-comic cancel endpoint; two or more are joined into one
        // comma-separated list for the batch endpoint.
        if (selectedIds.size() == 1) {
            deleteComicsEach(selectedIds);
        } else {
            for (String id : selectedIds) {
                ids.append(id).append(',');
            }
            // Drops the trailing comma, so {a, b, c} becomes "a,b,c" in the set's iteration order;
            // the set holds at least two ids here.
            ids.deleteCharAt(ids.length() - 1);
            deleteComicsBatch(selectedIds, ids.toString());
        }
    }

    /**
     * The result is not checked for success here, unlike deleteComicsEach; the same cleanup runs
     * after a reply or an error.
     */
    private void deleteComicsBatch(final Set<String> ids, String comicIds) {
        final FragmentActivity context = getActivity();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, getString(R.string.mkz_syncing), true, null);

        UserManager userManager = UserManager.getInstance();
        String uid = userManager.getUid();
        String token = userManager.getSign();
        // A working copy of the ids; the cleanup block runs when it becomes empty, which happens
        // on the last iteration of the loop.
        final Set<String> ids1 = new HashSet<>(ids);

        ApiManager.getInstance(context)
                .removeComicCollection(uid, token, comicIds)
                .compose(this.<BaseResult>bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        for (String ObId : ids) {
                            UserManager.getInstance().setComicsCollected(ids, false);
                            ids1.remove(ObId);
                            if (ids1.isEmpty()) {
                                DialogUtils.dismissDialog(loadingDialog);
                                adapter3.regroupUnselected();
                                if (adapter3.isEmpty()) {
                                    showState(3);
                                }
                                // On success, setPageVisible(true) leaves adapter edit mode and
                                // slides the bar out.
                                setPageVisible(true);
                                refreshBookshelf();
                            }

                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        for (String ObId : ids) {
                            ids1.remove(ObId);
                            if (ids1.isEmpty()) {
                                DialogUtils.dismissDialog(loadingDialog);
                                adapter3.regroupUnselected();
                                if (adapter3.isEmpty()) {
                                    showState(3);
                                }
                                // The error path only slides the bar out and does not call
                                // setEditMode(false) on the adapter.
                                hideManageBar(true);
                                refreshBookshelf();
                            }

                        }


                    }

                });
    }

    /**
     * Sends one cancel request per id; deleteSelected only calls it with a single id.
     */
    private void deleteComicsEach(final Set<String> ids) {
        final FragmentActivity context = getActivity();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, getString(R.string.mkz_syncing), true, null);

        UserManager userManager = UserManager.getInstance();
        String uid = userManager.getUid();
        String token = userManager.getSign();
        // Counts outstanding replies. Each success or error removes its id, and the shared cleanup
        // runs once, on the last reply. All callbacks run on the main thread, so the set is never
        // touched concurrently.
        final Set<String> ids1 = new HashSet<>(ids);
        for (final String comicId : ids) {
            ApiManager.getInstance(context)
                    .cancelComicCollection(uid, token, comicId)
                    .compose(this.<BaseResult>bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult result) {
                            // The local collected flag is cleared only when the server reports
                            // success, but the id is still counted as answered.
                            if (result.isSuccess()) {
                                UserManager.getInstance().setComicCollected(comicId, false);
                            }
                            ids1.remove(comicId);
                            if (ids1.isEmpty()) {
                                DialogUtils.dismissDialog(loadingDialog);
                                adapter3.regroupUnselected();
                                if (adapter3.isEmpty()) {
                                    showState(3);
                                }
                                setPageVisible(true);
                                refreshBookshelf();
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ids1.remove(comicId);
                            if (ids1.isEmpty()) {
                                DialogUtils.dismissDialog(loadingDialog);
                                adapter3.regroupUnselected();
                                if (adapter3.isEmpty()) {
                                    showState(3);
                                }
                                hideManageBar(true);
                                refreshBookshelf();
                            }

                        }
                    });
        }
    }

    private void refreshBookshelf() {
        BookshelfFragment.requestHistoryRefresh();
    }

    @Override
    public boolean isReady() {
        // Both a login and at least one loaded item are needed; false until createAdapter has run.
        return UserManager.getInstance().isLoggedIn()
                && adapter3 != null && !adapter3.isEmpty();
    }

    /**
     * Enters edit mode and resets the select-all state before the bar is shown, because
     * showManageBar's reuse branch relies on allSelected being false.
     */
    @Override
    public void refresh3() {
        if (adapter3 != null) {
            adapter3.setEditMode(true);
        }
        allSelected = false;
        showManageBar();
    }

    @Override
    public void setPageVisible(boolean willShow) {
        // Leaves edit mode only if it is on; the bar is hidden either way. Here willShow picks the
        // animated slide-out (true) or an immediate GONE (false).
        if (adapter3 != null && adapter3.getEditMode()) {
            adapter3.setEditMode(false);
        }
        hideManageBar(willShow);
    }

    private void showManageBar() {
        // The bar is built once and added at the bottom of stateContainer. Later calls reuse it
        // and only reset the select-all label, because refresh3 sets allSelected to false.
        if (manageBarView == null) {
            // With a non-null root, inflate attaches the layout to that root and returns the root,
            // so the stored bar is the new FrameLayout wrapper; findViewById still reaches the
            // children.
            View manageBarView = inflater.inflate(R.layout.mkz_layout_bookself_mange, new FrameLayout(getContext()));
            // Alpha 200 of 255 makes the bar a mostly opaque white over the list.
            manageBarView.setBackgroundColor(Color.argb(200, 255, 255, 255));
            manageBarView.findViewById(R.id.btn_select_all).setOnClickListener(this);
            manageBarView.findViewById(R.id.btn_delete).setOnClickListener(this);
            this.selectAllText = (TextView) manageBarView.findViewById(R.id.tv_select_all);
            this.deleteCountText = (TextView) manageBarView.findViewById(R.id.tv_cache_selected);
            this.deleteButton = manageBarView.findViewById(R.id.btn_delete);

            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(-1, -2);
            params.gravity = Gravity.BOTTOM;
            stateContainer.addView(manageBarView, params);
            this.manageBarView = manageBarView;
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is made visible before the slide-in starts, and stays visible when it
                // ends.
                manageBarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Visible before startAnimation, so the slide-in is drawn from its first frame.
        manageBarView.setVisibility(View.VISIBLE);
        manageBarView.startAnimation(anim);
    }

    private void hideManageBar(boolean animateShow) {
        // Does nothing if the bar was never built or is already GONE, so repeated calls are
        // harmless.
        if (manageBarView != null && manageBarView.getVisibility() != View.GONE) {
            if (!animateShow) {
                manageBarView.setVisibility(View.GONE);
            } else {
                // GONE is applied only when the slide-out ends, so the bar stays drawn during the
                // animation.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.mkz_menu_bottom_slide_out);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        manageBarView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                manageBarView.startAnimation(anim);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        // Compares the selected count with the adapter's comic count. With zero comics and zero
        // selected this is true, and the label reads "unselect all".
        allSelected = adapter3.getSelectedIds().size() == adapter3.countComics();
        if (allSelected) {
            selectAllText.setText(R.string.mkz_cache_unselect_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_on, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.mkz_cache_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_choose_off, 0, 0, 0);
        }

        // The delete button looks active only while at least one comic is selected; deleteSelected
        // checks emptiness again itself.
        if (adapter3.getSelectedIds().size() > 0) {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.mkz_guide));
            deleteCountText.setTextColor(getResources().getColor(R.color.white));
            deleteCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_del_on, 0, 0, 0);
        } else {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.white));
            deleteCountText.setTextColor(getResources().getColor(R.color.mkz_gray4));
            deleteCountText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_book_del_off, 0, 0, 0);
        }

    }

    @Override
    public void onUpdateMarked() {
        // The adapter is redrawn later, on the next refresh() that does not take the loginChanged
        // branch.
        this.needsNotify = true;
    }

    @Override
    public void refresh() {
        // Cleared before onLoggedIn, so one login event triggers at most one view switch.
        if (refreshPending) {
            refreshPending = false;
            onLoggedIn();
        }

        // This reload also clears the adapter's own items before clearing the base data.
        if (loginChanged) {
            loginChanged = false;
            if (adapter3 != null) {
                adapter3.clearItems();
            }
            clearData();
            pageIndex = 1;
            loadData(false);
        } else {

            // Only checked when there was no login change; otherwise needsNotify stays set until a
            // later refresh().
            if (needsNotify) {
                this.needsNotify = false;
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
            }
        }
    }
}
