/*
 * Shows the logged-in user's favorite comics as a four-column grid page list, with a login prompt
 * in its place when no user is logged in. Login events and the static requestRefresh signal only
 * set flags, which take effect when refreshIfNeeded is called: it either reloads from page 1 or
 * just redraws. Edit mode adds a bottom bar whose select-all and delete buttons route through
 * onClick. Deletions go to the server through ApiClient, clear the favorite state in UserManager,
 * and ask BookshelfFragment to refresh buy state, as every page load and load error also does.
 */
package com.solmetec.mkzhd.business.main.bookshelf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.pro.ae;
import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.jd;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.vl;
import com.umeng.umzid.pro.yl;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.utils.DensityUtils;
import com.solmetec.library.utils.DialogToastUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.AppConfig;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.category.ComicBeanListData;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.d;

public class FavoriteListFragment extends BasePageListFragment<List<ComicBean>, ComicBeanListData, ComicBeanListResult> implements BatchEditable, View.OnClickListener, ae.c, FragmentCallback {

    /**
     * Static, so one requestRefresh call reaches every live instance; each instance's onCreate
     * subscription turns the emitted value into needsReloadData.
     */
    private static final yl<Boolean> refreshSignal = yl.m();
    private ae adapter6;

    private View listContent;
    private View loginPrompt;

    private View editBar;
    private TextView selectAllText;
    private TextView deleteButton;
    private View bottomBar;
    /**
     * Tracks whether the edit bar currently offers unselect; it decides which of adapter6.h or
     * adapter6.g toggleSelectAll calls.
     */
    private boolean allSelected;
    private boolean needsNotify;

    /**
     * Set by login events or requestRefresh and consumed once by refreshIfNeeded, which then
     * clears the list and fetches page 1.
     */
    private boolean needsReloadData;
    /**
     * Consumed once by refreshIfNeeded, which swaps the list and the login prompt for the current
     * login state.
     */
    private boolean needsLoginCheck;

    public static void requestRefresh() {
        refreshSignal.onNext(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both subscriptions below are bound to DESTROY, so they stop delivering after the
        // fragment is destroyed.
        UserManager.getInstance().getLoginEvents().a(bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // The two checks are independent; value 1 flags both a reload and a login
                        // check, and value 2 flags only the login check. Value 2 also requests a
                        // buy-state refresh and drops the edit bar at once, without animation.
                        if (integer == 1) {
                            needsReloadData = true;
                            needsLoginCheck = true;
                        }if (integer == 2) {
                            needsLoginCheck = true;
                            BookshelfFragment.requestBuyStateRefresh();
                            exitEditMode(false);
                        }
                    }
                });
        refreshSignal.a(bindUntilEvent(FragmentEvent.DESTROY))
                .b(new lj<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        needsReloadData = true;
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and the prompt share this frame, and the prompt is added second, so it sits on
        // top; only one of them is made visible at a time.
        FrameLayout contentLayout = new FrameLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listContent = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated against the frame for layout params but not attached here; addView below
        // attaches it.
        loginPrompt = layoutInflater.inflate(R.layout.layout_user_mouse_toss, contentLayout, false);
        loginPrompt.findViewById(R.id.toss_btn_login).setOnClickListener(this);
        contentLayout.addView(listContent);
        contentLayout.addView(loginPrompt);
        return contentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is turned off, so new data only arrives through fetchPage calls made by
        // this class or its base.
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.selector_transparent);
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        if(UserManager.getInstance().isLogin()){
            listContent.setVisibility(View.VISIBLE);
            loginPrompt.setVisibility(View.GONE);
        } else {
            listContent.setVisibility(View.GONE);
            loginPrompt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void fetchPage(boolean fromCache) {
        // When logged out, no request is made and the list keeps whatever it holds.
        if (UserManager.getInstance().isLogin()) {
            super.fetchPage(fromCache);
        }
    }

    @Override
    protected jd<List<ComicBean>> createAdapter() {
        int columnCount = 4;
        // Example: with 24 px from dp2px and a 1080 px screen, width is (1080 - 24*5) / 4 = 240
        // and height is 240 * 4 / 3 = 320.
        int[] sz = computeGridSize(columnCount, 3, 4);
        adapter6 = new ae(getContext(), this, sz[0], sz[1]);
        return adapter6;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);

        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.state_image);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.state_text);
        TextView emptyText2 = (TextView) emptyView.findViewById(R.id.state_text2);
        emptyImage.setImageResource(R.drawable.img_gold_expire);
        emptyText.setText(R.string.empty_favorite_state_text_1);
        emptyText2.setText(R.string.empty_favorite_state_text_2);
        return emptyView;
    }

    @Override
    public void markNeedsNotify() {
        needsNotify = true;
    }

    @Override
    public void enterEditMode() {
        // adapter6 is still null until createAdapter has run, so edit calls before then only touch
        // the bar.
        if (adapter6 != null) {
            adapter6.a(true);
        }
        allSelected = false;
        showEditBar();
    }

    @Override
    public void exitEditMode(boolean animated) {
        // adapter6.a(false) is only called when adapter6.e() returns true; the bar is hidden
        // either way.
        if (adapter6 != null && adapter6.e()) {
            adapter6.a(false);
        }
        hideEditBar(animated);
    }

    @Override
    public boolean hasItems() {
        // Returns false while logged out, even if the adapter still holds rows from an earlier
        // session.
        return UserManager.getInstance().isLogin() && adapter6 != null && !adapter6.isEmpty();
    }

    // Refreshes the edit bar from the adapter's current selection.
    @Override
    public void d() {
        // Compares the size of the selected-ID set with adapter6.c(); with no rows and nothing
        // selected the sizes match, so the bar shows unselect.
        allSelected = adapter6.d().size() == adapter6.c();
        if (allSelected) {
            selectAllText.setText(R.string.unselect);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_all_selected, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_all_unselect, 0, 0, 0);
        }
        // The delete bar turns red with white text once at least one ID is selected, and goes back
        // to white and gray at zero.
        if (adapter6.d().size() > 0) {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.comm_red));
            deleteButton.setTextColor(getResources().getColor(R.color.comm_white));
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_delete_selected, 0, 0, 0);
        } else {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.comm_white));
            deleteButton.setTextColor(getResources().getColor(R.color.comm_gray));
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_delete_normal, 0, 0, 0);
        }
    }

    @Override
    protected void onDataLoaded(ComicBeanListData listResult, boolean isCache) {
        // A success and a failure both trigger the bookshelf buy-state refresh.
        super.onDataLoaded(listResult, isCache);
        refreshBookshelf();
    }

    @Override
    protected void onLoadError(Throwable t, boolean error, boolean isCache) {
        super.onLoadError(t, error, isCache);
        refreshBookshelf();
    }

    @Override
    public void refreshIfNeeded() {
        // The login check runs first, so the prompt or list is visible before any reload. If the
        // user is logged in, refreshLoginState already clears the list and fetches page 1 on its
        // own.
        if (needsLoginCheck) {
            needsLoginCheck = false;
            refreshLoginState();
        }
        if (needsReloadData) {
            needsReloadData = false;
            if (adapter6 != null) {
                adapter6.a();
            }
            clearData();
            currentPage = 1;
            fetchPage(false);
        } else if (needsNotify) {
            needsNotify = false;
            if (adapter6 != null) {
                adapter6.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toss_btn_login) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        } else if (v.getId() == R.id.comic_select_all) {
            toggleSelectAll();
        } else if (v.getId() == R.id.layout_bottombar) {
            deleteSelected();
        }
    }

    @Override
    protected int getPageSize() {
        // Example: page size 6 makes requestPage ask for 4 * 6 = 24 items, six full rows of the
        // four-column grid.
        return 6;
    }

    @Override
    protected d<ComicBeanListResult> requestPage(boolean refresh, int page, int pageSize) {
        UserManager um = UserManager.getInstance();
        // Sends the current user ID and token, so this only makes sense while logged in, which
        // fetchPage ensures.
        return ApiClient.getInstance(getContext()).getFavoriteList(um.getUserId(), um.getToken(), page, 4 * pageSize);
    }

    @Override
    protected ComicBeanListData wrapResult(ComicBeanListResult bookListResult) {
        return new ComicBeanListData(bookListResult);
    }

    private void showEditBar() {
        // The bar is inflated and attached once; later calls reuse it and only reset the
        // select-all label and icon.
        if (editBar == null) {
            View editBar = layoutInflater.inflate(R.layout.book_edit_bar_layout, new FrameLayout(getContext()));
            // Alpha 200 of 255 gives a mostly opaque white backing over the list.
            editBar.setBackgroundColor(Color.argb(200, 255, 255, 255));
            editBar.findViewById(R.id.comic_select_all).setOnClickListener(this);
            editBar.findViewById(R.id.layout_bottombar).setOnClickListener(this);
            selectAllText = (TextView) editBar.findViewById(R.id.select_all_txt);
            deleteButton = (TextView) editBar.findViewById(R.id.comic_delete);
            bottomBar = editBar.findViewById(R.id.layout_bottombar);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            // Pinned to the bottom with its natural height, laid over the list rather than
            // shrinking it.
            contentLayout.addView(editBar, lp);

            // The field is assigned only after the bar is fully wired, so the animation listener
            // below reads a ready view.
            this.editBar = editBar;
        } else {
            this.selectAllText.setText(R.string.select_all);
            this.selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_all_unselect, 0, 0, 0);
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.editbar_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar becomes VISIBLE when the slide-up ends; the animation itself draws the
                // bar while it runs.
                editBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        editBar.startAnimation(animation);

    }

    private void hideEditBar(boolean animated) {
        // Skips the work if the bar was never created or is already GONE, so repeated exits are
        // harmless.
        if (editBar != null && editBar.getVisibility() != View.GONE) {
            if (!animated) {
                editBar.setVisibility(View.GONE);
                return;
            }

            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.editbar_down);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    editBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            editBar.startAnimation(animation);
        }
    }

    private void toggleSelectAll() {
        //全选取消全选
        if (allSelected) {
            adapter6.h();
        } else {
            adapter6.g();
        }
        // The flag is flipped after the adapter call, so it reflects the new selection when the
        // label is updated below.
        allSelected = !allSelected;

        //更新选择全部那一排的图标和文字
        if (allSelected) {
            selectAllText.setText(R.string.unselect);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_all_selected, 0, 0, 0);
        } else {
            selectAllText.setText(R.string.select_all);
            selectAllText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_all_unselect, 0, 0, 0);
        }
    }

    private void deleteSelected() {
        FragmentActivity activity = getActivity();
        final Set<String> delCollectionIDList = adapter6.d();

        // With nothing selected, only a toast is shown and no request is sent.
        if (delCollectionIDList.isEmpty()) {
            DialogToastUtils.showToast(activity, R.string.bookshelf_none_collect_selected, false);
            return;
        }

        StringBuilder subListBuilder = new StringBuilder();
        // One ID goes through the per-item endpoint; two or more are joined for a single batch
        // request.
        if (delCollectionIDList.size() == 1) {
            deleteEachFavorite(delCollectionIDList);
        } else {
            for (String collectionId : delCollectionIDList) {
                subListBuilder.append(collectionId).append(',');
            }
            // Removes the trailing comma; there are at least two IDs here, so the builder is never
            // empty. Example: {"12","34"} becomes "12,34" in the set's iteration order.
            subListBuilder.deleteCharAt(subListBuilder.length() - 1);
            deleteFavorites(delCollectionIDList, subListBuilder.toString());
        }
    }

    private void deleteFavorites(final Set<String> delCollectionIDList, String subListIds) {
        FragmentActivity activity = getActivity();
        final Dialog progressDialog = DialogToastUtils.showProgressDialog(activity, getString(R.string.deleting), true, null);

        final UserManager userManager = UserManager.getInstance();
        final String userID = userManager.getUserId();
        final String token = userManager.getToken();
        // A copy, so removing IDs as they are handled leaves the adapter's set untouched.
        final Set<String> remainingComicIDs = new HashSet<>(delCollectionIDList);

        // Bound to DESTROY, so neither callback runs once the fragment is destroyed.
        ApiClient.getInstance(activity).deleteFavorites(userID, token, subListIds)
                .a(bindUntilEvent(FragmentEvent.DESTROY))
                .b(vl.d())
                .a(ij.a())
                .b(new lj<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // The cleanup block runs exactly once, on the iteration that removes the
                        // last ID from remainingComicIDs.
                        for (String comicID : delCollectionIDList) {
                            UserManager.getInstance().setFavoriteState(delCollectionIDList, false);
                            remainingComicIDs.remove(comicID);
                            if (remainingComicIDs.isEmpty()) {
                                DialogToastUtils.dismissDialog(progressDialog);
                                adapter6.f();
                                if (adapter6.isEmpty()) {
                                    showStateView(3);
                                }
                                exitEditMode(true);
                                refreshBookshelf();
                            }
                        }
                    }
                }, new lj<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure, the same one-time cleanup runs, but it only hides the bar
                        // instead of calling exitEditMode and leaves favorite state unchanged.
                        for (String comicID : delCollectionIDList) {
                            remainingComicIDs.remove(comicID);
                            if (remainingComicIDs.isEmpty()) {
                                DialogToastUtils.dismissDialog(progressDialog);
                                adapter6.f();
                                if (adapter6.isEmpty()) {
                                    showStateView(3);
                                }
                                hideEditBar(true);
                                refreshBookshelf();
                            }
                        }
                    }
                });
    }

    private void deleteEachFavorite(final Set<String> delCollectionIDList) {
        FragmentActivity activity = getActivity();
        final Dialog progressDialog = DialogToastUtils.showProgressDialog(activity, getString(R.string.deleting), true, null);

        final UserManager userManager = UserManager.getInstance();
        final String userID = userManager.getUserId();
        final String token = userManager.getToken();
        // Shared by all the per-item callbacks, so whichever response arrives last runs the
        // cleanup. If that last response is a failure, the failure cleanup runs even if earlier
        // deletes succeeded.
        final Set<String> remainingComicIDs = new HashSet<>(delCollectionIDList);

        // Sends one request per ID, all at once, without waiting between them.
        for (final String comicID : delCollectionIDList) {
            ApiClient.getInstance(activity)
                    .deleteFavorite(userID, token, comicID)
                    .a(bindUntilEvent(FragmentEvent.DESTROY))
                    .b(vl.d())
                    .a(ij.a())
                    .b(new lj<BaseResult>() {
                        @Override
                        public void call(BaseResult baseResult) {
                            // Only the ID this response belongs to is marked as no longer a
                            // favorite.
                            UserManager.getInstance().setFavoriteState(comicID, false);
                            remainingComicIDs.remove(comicID);
                            if (remainingComicIDs.isEmpty()) {
                                DialogToastUtils.dismissDialog(progressDialog);
                                adapter6.f();
                                if (adapter6.isEmpty()) {
                                    showStateView(3);
                                }
                                exitEditMode(true);
                                refreshBookshelf();
                            }
                        }
                    }, new lj<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            remainingComicIDs.remove(comicID);
                            if (remainingComicIDs.isEmpty()) {
                                DialogToastUtils.dismissDialog(progressDialog);
                                adapter6.f();
                                if (adapter6.isEmpty()) {
                                    showStateView(3);
                                }
                                hideEditBar(true);
                                refreshBookshelf();
                            }
                        }
                    });
        }
    }

    private void refreshBookshelf() {
        BookshelfFragment.requestBuyStateRefresh();
    }

    private int[] computeGridSize(int columnCount, int comicRatio1, int comicRatio2) {
        int hspacing = DensityUtils.dp2px(getContext(), 8.0F);
        // Four columns have five gaps, counting both edges; integer division rounds the width
        // down.
        int itemWidth = (AppConfig.screenWidth - hspacing * (columnCount + 1)) / columnCount;
        int itemHeight = itemWidth * comicRatio2 / comicRatio1;
        return new int[]{itemWidth, itemHeight};
    }

    private void refreshLoginState() {
        // When logged in, the list is cleared and page 1 is fetched so it shows this user's
        // favorites rather than stale rows. When logged out, only visibility changes.
        if (UserManager.getInstance().isLogin()) {
            listContent.setVisibility(View.VISIBLE);
            loginPrompt.setVisibility(View.GONE);
            clearData();
            currentPage = 1;
            fetchPage(false);
        } else {
            listContent.setVisibility(View.GONE);
            loginPrompt.setVisibility(View.VISIBLE);
        }
    }

}
