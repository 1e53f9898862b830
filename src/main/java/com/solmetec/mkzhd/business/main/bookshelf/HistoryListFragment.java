/*
 * Shows the reading history as a two-column RecyclerView grid, filled first from ReadHistoryStore
 * and then paged through the server's syncReadHistory call, while pull-to-refresh replaces the
 * local store with the server's copy. Edit mode adds a bottom bar with select-all and delete;
 * delete removes the chosen records locally, sends the adapter's g() list to deleteReadHistory,
 * and then rebuilds the list. State is shared through statics: refreshSubject lets other screens
 * ask for a local reload or a server page, and two flags hold login changes until onPageShow
 * consumes them. Server callbacks and the scroll listener coordinate through loadingMore,
 * reloadAfterSync and the stored lastReadTime cursor, and list changes are pushed to
 * RecommendTabFragment and BookshelfFragment.
 */
package com.solmetec.mkzhd.business.main.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.google.gson.Gson;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.pro.be;
import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.vl;
import com.umeng.umzid.pro.yl;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.solmetec.library.utils.CollectionUtil;
import com.solmetec.library.utils.DensityUtils;
import com.solmetec.library.utils.DialogToastUtils;
import com.solmetec.library.views.SwipeRefreshLayout;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Bean;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.main.rank.RankActivity;
import com.solmetec.mkzhd.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadHistoryStore;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class HistoryListFragment extends BaseDetailFragment implements BatchEditable, View.OnClickListener, be.h, be.g, be.i, FragmentCallback {

    // 在其它页面修改了历史记录后之后调用这个订阅源，以通知刷新本页
    public static final yl<Boolean> refreshSubject = yl.m();

    /**
     * Static, so every instance shares these flags; the onCreate subscription sets them on login
     * events, and onPageShow clears whichever is set and applies it to the view.
     */
    private static boolean loggedOutChanged = false;
    private static boolean loggedInChanged = false;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private be historyAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Written by onScrolled and compared in onScrollStateChanged to decide whether the last item
     * is on screen.
     */
    private int lastVisiblePosition = 0;
    /**
     * Guards against a second loadHistoryPage while one started by scrolling is still running.
     */
    private boolean loadingMore = false;
    public long lastReadTime = 0; // 最后一条记录的阅读时间
    private TextView selectAllText;
    private TextView deleteText;
    private View deleteButtonContainer;
    private boolean allSelected;
    private View emptyHintView;
    private Dialog progressDialog;
    private boolean adapterChanged; // 适配器变化了，需要重新加载

    private boolean reloadAfterSync = false; // 同步后重新加载整个列表

    /**
     * Subscribers registered in onCreate handle true by rebuilding from local storage only,
     * without a server call.
     */
    public static void requestRefresh() {
        refreshSubject.onNext(true);
    }

    /**
     * Despite the name, this deletes the chosen records: first from ReadHistoryStore, then on the
     * server.
     */
    private void syncToServer() {
        final FragmentActivity context = getActivity();

        // A null adapter gives an empty set, which returns at the toast below, so later lines in
        // this method can use historyAdapter without a null check.
        Set<String> selectedSet = historyAdapter == null ? Collections.<String>emptySet() : historyAdapter.f();

        if (selectedSet.isEmpty()) {
            DialogToastUtils.showToast(context, R.string.no_records_selected, false);
            return;
        }

        final UserManager user = UserManager.getInstance();

        //删除选中的阅读记录
        ReadHistoryStore.deleteHistory(context, selectedSet);

        // The dialog is local so each outcome below can dismiss it before the list is rebuilt.
        final Dialog dialog = DialogToastUtils.showProgressDialog(context, getString(R.string.dialog_delete_msg), true, null);

        // The adapter's g() list, not the id set, is what goes to the server as JSON.
        List<ComicBean> map = historyAdapter.g();
        String json = new Gson().toJson(map);
        ApiClient.getService(context).deleteReadHistory(user.getUid(), user.getToken(), json)
                .a(vl.d())
                .a(bindToLifecycle())
                .b(ij.a())
                .a(new rx.e<Bean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure edit mode ends, the dialog is closed and the list is rebuilt
                        // from local storage, but the locally deleted records are not restored.
                        exitEditMode(true);
                        DialogToastUtils.dismissDialog(dialog);
                        reloadLocalHistory();
                    }

                    @Override
                    public void onNext(Bean bean) {
                        exitEditMode(true);
                        DialogToastUtils.dismissDialog(dialog);
                        historyAdapter.d();
                        reloadLocalHistory();  //刷新本地界面
                        RecommendTabFragment.notifyHistoryChanged();
                        BookshelfFragment.notifyHistoryChanged();

                        // After the local rebuild, a server page is requested so entries newer
                        // than the stored cursor are synced again.
                        loadHistoryPage();
                    }
                });
    }

    /**
     * Replaces the whole local history with the server's list; the refresh spinner is stopped on
     * every path, including the early return without credentials.
     */
    private void pullFromServer() {
        UserManager user = UserManager.getInstance();
        // Both uid and token must be non-empty; otherwise no request is sent and only the spinner
        // is stopped.
        if (TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getToken())) {
            refreshLayout.setRefreshing(false);
            return;
        }
        ApiClient.getService(getContext()).getReadHistory(user.getUid(), user.getToken(), "101")
                .b(vl.d()).a(ij.a())
                .a(new rx.e<List<ComicBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable error) {
                        // On error the refresh spinner is stopped here.
                        refreshLayout.setRefreshing(false);
                        Log.e("niu", String.valueOf(error.getMessage()));
                    }

                    @Override
                    public void onNext(List<ComicBean> list) {
                        refreshLayout.setRefreshing(false);

                        // Set before loadHistoryPage so its success handler calls d() on the
                        // adapter once before adding the first page; the flag stays set if that
                        // page comes back empty or if loadHistoryPage returns early.
                        reloadAfterSync = true;
                        // Clear comes before save, so the store ends up holding just the server
                        // list.
                        ReadHistoryStore.clearHistory(getContext());
                        ReadHistoryStore.saveHistory(getContext(), list, new ArrayList<ComicBean>());

                        loadHistoryPage();
                    }
                });
    }

    /**
     * Rebuilds the grid from ReadHistoryStore without a network call; every caller here goes
     * through it, and it always ends by notifying the two other history views.
     */
    private void reloadLocalHistory() {

        List<ComicBean> map = ReadHistoryStore.getHistoryList(getContext());
        List<ComicBean> historyList = ReadHistoryStore.getAllHistory(getContext());

        if (historyAdapter != null) {
            historyAdapter.d();
        }

        // Example: getHistoryList gives 20 records and getAllHistory 35, so c(false) is passed; if
        // both give 12, c(true) is passed.
        if (!CollectionUtil.isEmpty(map)) {
            showStateView(1);
            historyAdapter.c(map);
            if (historyList.size() == map.size()) {
                historyAdapter.c(true);
            } else {
                historyAdapter.c(false);
            }
        } else {
            showStateView(3);
        }

        RecommendTabFragment.notifyHistoryChanged();
        BookshelfFragment.notifyHistoryChanged();
    }

    /**
     * Despite the name, this shows the edit bar with the select-all and delete controls; the view
     * is inflated once and reused, and later calls only reset the select-all label.
     */
    private void showEmptyOverlay() {

        if (!UserManager.getInstance().isLogin()) {
            getView().findViewById(R.id.empty_bg).setVisibility(View.GONE);
        }

        if (emptyHintView == null) {
            // With a non-null root, inflate attaches the layout to the new FrameLayout and returns
            // that FrameLayout, so the wrapper is what gets added to contentLayout.
            View root = layoutInflater.inflate(R.layout.fragment_recentread_empty_innner, new FrameLayout(getContext()));
            // Alpha 200 of 255 leaves the white bar about 78% opaque.
            root.setBackgroundColor(Color.argb(200, 255, 255, 255));
            root.findViewById(R.id.layout_select_all).setOnClickListener(this);
            root.findViewById(R.id.layout_delete).setOnClickListener(this);

            selectAllText = (TextView) root.findViewById(R.id.text_select_all);
            deleteText = (TextView) root.findViewById(R.id.text_delete);
            deleteButtonContainer = root.findViewById(R.id.layout_delete);

            // Full width, content height, pinned to the bottom of contentLayout.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            contentLayout.addView(root, params);

            emptyHintView = root;
        } else {
            // 恢复默认显示状态
            selectAllText.setText(R.string.select_all);
            // Reused bar: its label is reset here because allSelected was just set to false by
            // enterEditMode.
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selecte_cancel, 0, 0, 0);
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_push_bottom_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Kept visible when the slide-in ends.
                emptyHintView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Made visible before the slide-in starts, since an animation on a GONE view would not be
        // drawn.
        emptyHintView.setVisibility(View.VISIBLE);
        emptyHintView.startAnimation(animation);
    }

    /**
     * Sends the local records newer than the stored read-time cursor to syncReadHistory and shows
     * the returned list; it serves as first load, page load on scroll and follow-up after delete
     * or pull-to-refresh.
     */
    private void loadHistoryPage() {
        // Zero is the default when no cursor has been stored yet.
        lastReadTime = ReadHistoryStore.getLastReadTime(getContext(), 0L);
        final UserManager user = UserManager.getInstance();

        final List<ComicBean> localList = ReadHistoryStore.getHistoryAfter(getContext(), lastReadTime);

        // Neither shown items nor new local records: state 3 with no request; with shown items but
        // nothing new, state 1 with no request.
        if (CollectionUtil.isEmpty(historyAdapter.b()) && CollectionUtil.isEmpty(localList)) {
            loadingMore = false;
            showStateView(3);
            return;
        } else if (CollectionUtil.isEmpty(localList)) {
            loadingMore = false;
            showStateView(1);
            return;
        }

        // Only the records returned for the cursor are serialized, not the whole history.
        String json = new Gson().toJson(localList);

        ApiClient.getService(getContext()).syncReadHistory(user.getUid(), user.getToken(), json)
                .a(vl.d())
                .a(bindToLifecycle())
                .b(ij.a())
                .a(new rx.e<List<ComicBean>>() {
                    @Override
                    public void onCompleted() {
                        // loadingMore is cleared here, in onError and on the early returns, so
                        // the scroll trigger is available again after every load attempt.
                        loadingMore = false;
                    }

                    @Override
                    public void onError(Throwable error) {
                        loadingMore = false;
                        showStateView(CollectionUtil.isEmpty(historyAdapter.b()) ? 3 : 1);
                    }

                    @Override
                    public void onNext(List<ComicBean> remoteList) {
                        // Sent before the result is checked, so an empty response still leaves
                        // c(false) in place.
                        historyAdapter.c(false);

                        ReadHistoryStore.saveRemoteHistory(getContext(), remoteList);

                        if (!CollectionUtil.isEmpty(remoteList)) {
                            showStateView(1);
                            // Consumed only here, on a non-empty result, so d() runs once before
                            // the first page after a pull-to-refresh.
                            if (reloadAfterSync) {
                                reloadAfterSync = false;
                                historyAdapter.d();
                            }

                            historyAdapter.b(false);
                            historyAdapter.c(remoteList);
                            // Example: 19 returned records lead to c(true); 20 or more lead to
                            // c(false) and b(true).
                            if (remoteList.size() < 20) {
                                historyAdapter.c(true);
                            } else {
                                historyAdapter.c(false);
                                historyAdapter.b(true);
                            }
                        } else {
                            showStateView(3);
                        }

                        // The last returned item's read time becomes the cursor through
                        // setLastReadTime, so the next call begins after it; an empty result
                        // leaves the cursor unchanged.
                        if (!CollectionUtil.isEmpty(remoteList)) {
                            ReadHistoryStore.setLastReadTime(getContext(), remoteList.get(remoteList.size() - 1).getReadTime());
                        }

                        BookshelfFragment.notifyHistoryChanged();
                        RecommendTabFragment.notifyHistoryChanged();
                    }
                });
    }

    /**
     * Calls k() when allSelected was true and j() when it was false, then flips the flag and
     * updates the label and icon to match.
     */
    private void toggleSelectAll() {

        if (historyAdapter == null) {
            return;
        }

        if (allSelected) {
            historyAdapter.k();
        } else {
            historyAdapter.j();
        }
        allSelected = !allSelected;

        if (allSelected) {
            selectAllText.setText(R.string.cancel_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selecte_selected, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selecte_cancel, 0, 0, 0);
        }
    }

    /**
     * Subscribers handle false by calling loadHistoryPage, which may reach the server.
     */
    public static void clearRefreshRequest() {
        refreshSubject.onNext(false);
    }

    /**
     * Empties the adapter's b() list in place and returns the page to the logged-out look: state
     * 3, empty_bg shown, edit bar hidden without animation.
     */
    private void clearAll() {
        if (getView() == null) {
            return;
        }

        if (historyAdapter == null || historyAdapter.b() == null) {
            return;
        }

        // The list is cleared in place without a separate adapter notification here;
        // showStateView(3) replaces what is shown.
        historyAdapter.b().clear();
        showStateView(3);

        getView().findViewById(R.id.empty_bg).setVisibility(View.VISIBLE);
        hideEmptyOverlay(false);
    }

    /**
     * Logged out, retry does nothing; logged in, state 2 is shown while the server page loads.
     */
    @Override
    protected void onRetry() {
        if (UserManager.getInstance().isLogin()) {
            showStateView(2);
            loadHistoryPage();
        }
    }

    /**
     * Public entry that skips the rebuild when the fragment has no view yet.
     */
    public void refreshLocalData() {
        if (getView() == null) {
            return;
        }
        reloadLocalHistory();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * One handler serves the login strip, both edit-bar controls and the rank button in the empty
     * view.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.text_login) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.layout_select_all) {
            toggleSelectAll();
        } else if (v.getId() == R.id.layout_delete) {
            syncToServer();
        } else if (v.getId() == R.id.text_go_to_rank) {
            Context context = getContext();
            startActivity(new Intent(context, RankActivity.class));
        }
    }

    /**
     * Both subscriptions use bindUntilEvent(DESTROY), so they outlive view recreation and end only
     * when the fragment is destroyed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserManager.getInstance().getLoginStateObservable().a(bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Integer>() {
                    @Override
                    public void call(Integer event) {
                        // Event 1 sets loggedInChanged and event 2 sets loggedOutChanged, each
                        // clearing the other, so only the latest change is applied in onPageShow.
                        if (event == 1) {
                            loggedInChanged = true;
                            loggedOutChanged = false;
                        }
                        if (event == 2) {
                            loggedOutChanged = true;
                            loggedInChanged = false;
                        }
                    }
                });

        refreshSubject.a(bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Boolean>() {
                    @Override
                    public void call(Boolean clean) {
                        // true rebuilds from local storage; false asks the server for the next
                        // page.
                        if (clean) {
                            reloadLocalHistory();
                        } else {
                            loadHistoryPage();
                        }
                        // Runs for both values, so any external refresh also closes the edit bar
                        // without animation.
                        hideEmptyOverlay(false);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layering: the base fragment view goes into this FrameLayout first and the 45dp login
        // strip second, so the strip is drawn over the bottom of the content.
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.fragment_recent_read, container, false);

        LinearLayout loginEmptyView = (LinearLayout) inflater.inflate(R.layout.empty_for_login_view, contentView, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 45.0F));
        layoutParams.gravity = Gravity.BOTTOM;

        contentView.addView(super.onCreateView(inflater, container, savedInstanceState));
        contentView.addView(loginEmptyView, layoutParams);

        TextView clickLogin = (TextView) loginEmptyView.findViewById(R.id.text_login);

        // setSpan needs the tip_login text to be at least 17 characters long, or it throws
        // IndexOutOfBoundsException.
        SpannableString ss = new SpannableString(getContext().getResources().getString(R.string.tip_login));

        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Characters 14 to 16 (end index 17 is exclusive) get the parsed colour and an underline;
        // append keeps any text the layout already holds.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7830")), 14, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(underlineSpan, 14, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        clickLogin.append(ss);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Leaving the screen always ends edit mode, with the slide-out animation.
     */
    @Override
    public void onStop() {
        super.onStop();
        exitEditMode(true);
    }

    /**
     * Logged in, empty_bg is hidden and local records are shown; logged out, empty_bg is shown
     * over the local records.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (UserManager.getInstance().isLogin()) {
            // 登录了，先使用本地的阅读记录来显示
            view.findViewById(R.id.empty_bg).setVisibility(View.GONE);

            reloadLocalHistory(); // 有本地记录就显示本地的，也可能为空，此时显示一个空页面
            // lastReadTime is set only by loadHistoryPage, so it is still 0 on the first view
            // creation and the server is asked for a page; a view recreated after a load skips
            // this.
            if (lastReadTime == 0) {
                loadHistoryPage();
            }
        } else {
            view.findViewById(R.id.empty_bg).setVisibility(View.VISIBLE);
            reloadLocalHistory(); // 有本地记录就显示本地的，也可能为空，此时显示一个空页面
        }
        RecommendTabFragment.notifyHistoryChanged();
        BookshelfFragment.notifyHistoryChanged();

        TextView clickLogin = (TextView) view.findViewById(R.id.text_login);
        clickLogin.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 5.0F));
        clickLogin.setOnClickListener(this);
    }

    /**
     * Also puts empty_bg back for a logged-out user; the logged-out check runs before the early
     * return, so getView() must be non-null in that case even when there is no bar to hide.
     */
    private void hideEmptyOverlay(boolean anim) {

        if (!UserManager.getInstance().isLogin()) {
            getView().findViewById(R.id.empty_bg).setVisibility(View.VISIBLE);
        }

        // Nothing to hide when the bar was never inflated or is already GONE.
        if (emptyHintView == null || emptyHintView.getVisibility() == View.GONE) {
            return;
        }

        // Without animation the bar is hidden at once; otherwise it becomes GONE only when the
        // slide-out ends.
        if (!anim) {
            emptyHintView.setVisibility(View.GONE);
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_push_bottom_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                emptyHintView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        emptyHintView.startAnimation(animation);
    }

    /**
     * Called when the page becomes visible; it rebuilds from local storage first and then applies
     * any login change recorded while the page was not shown.
     */
    @Override
    public void onPageShow() {

        if (!isAdded()) {
            return;
        }

        reloadLocalHistory();

        // Each flag is cleared as it is consumed, so the change is applied once even though the
        // flags are shared.
        if (loggedInChanged) {
            loggedInChanged = false;
            getView().findViewById(R.id.empty_bg).setVisibility(View.GONE);
        }
        if (loggedOutChanged) {
            loggedOutChanged = false;
            clearAll();
        }

        if (adapterChanged) {
            adapterChanged = false;
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }

        RecommendTabFragment.notifyHistoryChanged();
        BookshelfFragment.notifyHistoryChanged();
    }

    /**
     * Pull-to-refresh is turned off while editing so a server reload cannot replace the list
     * mid-selection; exitEditMode turns it back on.
     */
    @Override
    public void enterEditMode() {
        if (historyAdapter != null) {
            historyAdapter.a(true);
        }
        allSelected = false;
        showEmptyOverlay();
        // Requires createContentView to have run, since refreshLayout is assigned only there.
        refreshLayout.setCanRefresh(false);
    }

    /**
     * Editing is refused when there is no adapter or when its i() returns true.
     */
    @Override
    public boolean canEdit() {
        return historyAdapter != null && !historyAdapter.i();
    }

    /**
     * Redraws the edit bar from the adapter's id set: select-all reflects whether every item is
     * chosen, delete reflects whether any is.
     */
    @Override
    public void d() {
        // 更新选择状态
        Set<String> ids = historyAdapter.f();
        int size = ids.size();

        int total = historyAdapter.e();
        // Example: f() holding 3 ids while e() returns 3 gives allSelected true and the
        // cancel-select-all label; 2 of 3 gives the select-all label.
        allSelected = historyAdapter.f().size() == historyAdapter.e();
        if (allSelected) {
            selectAllText.setText(R.string.cancel_select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selecte_selected, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selecte_cancel, 0, 0, 0);
        }
        // With an empty set the delete button gets the white and gray colours, matching the toast
        // syncToServer shows when nothing is chosen.
        if (historyAdapter.f().size() > 0) {
            deleteButtonContainer.setBackgroundColor(getResources().getColor(R.color.text_bright));
            deleteText.setTextColor(getResources().getColor(R.color.white));
            deleteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_selected_read, 0, 0, 0);
        } else {
            // 恢复按钮状态
            deleteButtonContainer.setBackgroundColor(getResources().getColor(R.color.white));
            deleteText.setTextColor(getResources().getColor(R.color.gray));
            deleteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unselected_read, 0, 0, 0);
        }
    }

    /**
     * Builds the grid, its adapter and the refresh and scroll hooks; the adapter is created here,
     * so methods that touch it before this runs see null.
     */
    @Override
    protected View createContentView(ViewGroup parent) {
        // With a null parent, the layout params of the inflated root from XML are not applied.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_recentread_content_inner, null);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.srl);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv);
        historyAdapter = new be(getContext(), false,this,this);
        historyAdapter.a(this);

        // Two columns, with the span size taken from the item view type: a type of 2 fills a row,
        // a type of 1 takes half.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return historyAdapter.getItemViewType(position);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(historyAdapter);

        // refreshLayout配置
        refreshLayout.setDefaultView(true); // 使用原始的那个布局
        refreshLayout.setTargetScrollWithLayout(true); // 滚动
        // The layout's own load-more is off; more pages are requested by the scroll listener
        // below.
        refreshLayout.setCanLoadMore(false); // 默认不加载更多
        refreshLayout.setLoadMore(false);
        refreshLayout.setOnPullRefreshListener(new SwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                pullFromServer();
            }
        });
        // recyclerView配置
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is SCROLL_STATE_IDLE; a load starts only once scrolling stops with the
                // item at e() minus one last visible, e.g. position 9 when e() returns 10.
                if (newState == 0 && lastVisiblePosition == historyAdapter.e() - 1) {
                    if (!loadingMore) {
                        loadingMore = true;
                        loadHistoryPage();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check sees the final position.
                lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        return root;
    }

    /**
     * Reuses the base empty view with this screen's image and texts and shows the rank button,
     * which onClick sends to RankActivity.
     */
    @Override
    protected View createEmptyView(ViewGroup parent) {

        View emptyView = super.createEmptyView(parent);

        ImageView img =  (ImageView)emptyView.findViewById(R.id.image_hint);

        img.setImageResource(R.drawable.ic_no_comic);

        TextView text1 =  (TextView)emptyView.findViewById(R.id.text_empty_hint);
        text1.setText(R.string.recent_read_empty_hint);

        TextView text2 =  (TextView)emptyView.findViewById(R.id.text_hint);
        text2.setText(R.string.hint_to_find_comics);

        TextView btnRank = (TextView)emptyView.findViewById(R.id.text_go_to_rank);
        btnRank.setText(R.string.ranklist);
        btnRank.setVisibility(View.VISIBLE);
        btnRank.setOnClickListener(this);
        return emptyView;
    }

    /**
     * Only when h() returns true is a(false) called and the bar hidden; pull-to-refresh is
     * re-enabled every time, matching enterEditMode.
     */
    @Override
    public void exitEditMode(boolean anim) {
        if (historyAdapter != null && historyAdapter.h()) {
            historyAdapter.a(false);
            hideEmptyOverlay(anim);
        }
        refreshLayout.setCanRefresh(true);
    }

    /**
     * Logged in, the comic's user info is fetched first so its isAutoBuy value goes to the reader;
     * if that request fails, or the user is logged out, false is passed instead.
     */
    private void openComicForReading(final ComicBean bean) {

        final UserManager user = UserManager.getInstance();

        if (user.isLogin()) {
            // Held in a field so both callbacks below can dismiss it.
            progressDialog = DialogToastUtils.showProgressDialog(getActivity(), "", false, null);
            ApiClient.getService(getActivity()).getComicUserInfo(bean.getComicId(), user.getUid(), user.getToken())
                    .a(bindToLifecycle())
                    .b(vl.d())
                    .a(ij.a())
                    .b(new lj<ComicUserInfo>() {
                        @Override
                        public void call(ComicUserInfo info) {
                            DialogToastUtils.dismissDialog(progressDialog);
                            startActivity(ReadActivity.createIntent(getActivity(), bean, bean.getLastReadChapterId(), bean.getLastPageId(), info.isAutoBuy()));
                        }
                    }, new lj<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogToastUtils.dismissDialog(progressDialog);
                            startActivity(ReadActivity.createIntent(getActivity(), bean, bean.getLastReadChapterId(), bean.getLastPageId(), false));
                        }
                    });
            return;
        } else {
            startActivity(ReadActivity.createIntent(getActivity(), bean, bean.getLastReadChapterId(), bean.getLastPageId(), false));
        }
    }


    @Override
    public void a(ComicBean comicInfo) {

        openComicForReading(comicInfo);
    }

    /**
     * The int is compared with the size of b() and clicks at or past it are ignored: with 5 items,
     * 5 returns at once.
     */
    @Override
    public void a(ComicBean comicInfo, int time) {
        // 点击无效
        if (time >= historyAdapter.b().size()) {
            return;
        }

        // When h() returns true, the check exitEditMode makes before calling a(false), a click
        // toggles the comic's id in the set from f() instead of opening details.
        if (historyAdapter.h()) {
            // 选择状态，点击相当于选中了
            String itemId = comicInfo.getComicId();
            Set<String> set = historyAdapter.f();
            // Adding an id that is present removes it, so a second click unselects; d() then
            // refreshes the bar and the grid is redrawn.
            if (set.contains(itemId)) {
                set.remove(itemId);
            } else {
                set.add(itemId);
            }
            historyAdapter.a(set);
            d();
            historyAdapter.notifyDataSetChanged();
        } else {
            // 非选择状态，进入详情
            startActivity(ComicDetailBaseActivity.createIntent(comicInfo.getComicId()));
        }
    }
}
