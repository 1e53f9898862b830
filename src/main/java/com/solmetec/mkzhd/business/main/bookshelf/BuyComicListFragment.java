/*
 * Lists the comics the signed-in user has bought, one page at a time through the
 * BasePageListFragment hooks requestPage, parseResponse and getPageSize. The view stacks the list
 * and a logged-out prompt, and the login state picks which one is shown. Login changes and
 * external refresh requests only set flags; refreshIfPending, which the bookshelf calls when this
 * tab is shown or resumed, does the reload. Tapping an item flips its auto-buy setting through the
 * API, and turning it off needs confirmation first.
 */
package com.solmetec.mkzhd.business.main.bookshelf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle.android.FragmentEvent;
import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.jd;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.vl;
import com.umeng.umzid.pro.yd;
import com.umeng.umzid.pro.yl;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.utils.DialogToastUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.BuyComicListResult;
import com.solmetec.mkzhd.BuyHorizontalComicListResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.BuyComic;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.List;

/**
 * 购买过的漫画列表
 */
public class BuyComicListFragment extends BasePageListFragment<List<BuyComic>, BuyHorizontalComicListResult, BuyComicListResult> implements View.OnClickListener, FragmentCallback {

    private View loggedInView;
    private View loggedOutView;
    /**
     * Set by buyRefreshSignal and cleared by refreshIfPending before it reloads the list.
     */
    private boolean pendingRefresh;
    /**
     * Set when the login state event is 1 or 2. refreshIfPending clears it and re-applies the
     * login view.
     */
    public boolean loginStateChanged;

    /**
     * Static, so requestRefresh needs no instance. Each push only marks pendingRefresh for the
     * next refreshIfPending.
     */
    private static final yl<Boolean> buyRefreshSignal = yl.m();

    public static void requestRefresh() {
        buyRefreshSignal.onNext(true);
    }

    private void refreshLoginState() {
        // When signed in, the list is shown, emptied and reloaded from page 1. When signed out,
        // only the views swap and the old rows stay in the adapter.
        if (UserManager.getInstance().isLogin()) {
            loggedInView.setVisibility(View.VISIBLE);
            loggedOutView.setVisibility(View.GONE);
            clearData();
            this.currentPage = 1;
            fetchPage(false);
        } else {
            loggedInView.setVisibility(View.GONE);
            loggedOutView.setVisibility(View.VISIBLE);
        }
    }

    private void buyComic(View v) {
        final UserManager u = UserManager.getInstance();

        ((Integer) ((Pair) v.getTag()).first).intValue();
        @SuppressWarnings("unchecked")
        final BuyComic comic = ((Pair<Integer, BuyComic>) v.getTag()).second;
        final Dialog dialog = DialogToastUtils.showProgressDialog(getContext(), "", false, null);
        // The tag holds a Pair whose second item is the comic. The request sends "0" when auto-buy
        // is on and "1" when it is off, so each tap asks for the opposite of the current setting.
        ApiClient.get(getContext()).setAutoBuy(u.getUid(), u.getToken(), comic.getComicId(), comic.isAutoBuy() ? "0" : "1")
                .a(bindToLifecycle())
                .b(vl.d()).a(ij.a()).b(new lj<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                // The toast is chosen from the comic's state before the adapter's a receives it: a
                // comic that was auto-buy reports the cancel message.
                if (comic.isAutoBuy()) {
                    DialogToastUtils.showToast(getContext(), R.string.common_auto_buy_cancel, false);
                } else {
                    DialogToastUtils.showToast(getContext(), R.string.common_auto_buy_success, false);
                }
                DialogToastUtils.dismissDialog(dialog);
                if (getAdapter() instanceof yd) {
                    ((yd) getAdapter()).a(comic);
                }
            }
        }, new lj<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the progress dialog is closed but no message is shown and the comic
                // is left as it was.
                DialogToastUtils.dismissDialog(dialog);
            }
        });
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View view = super.createEmptyView(parent);
        ((ImageView) view.findViewById(R.id.emptyImg)).setImageResource(R.drawable.ic_shujia);
        ((TextView) view.findViewById(R.id.tv_hint)).setText(R.string.bookshelf_buy_empty);
        ((TextView) view.findViewById(R.id.emptyText)).setText(R.string.bookshelf_buy_empty_hint);
        return view;
    }

    @Override
    protected void fetchPage(boolean loadMore) {
        // No request is made while signed out, so a reload requested in that state leaves the list
        // empty.
        if (UserManager.getInstance().isLogin()) {
            super.fetchPage(loadMore);
        }
    }

    @Override
    public void refreshIfPending() {
        // The login flag is handled first so the right view is visible before any pending reload.
        // Each flag is cleared before its work, so a signal that arrives during the reload sets it
        // again for the next call.
        if (loginStateChanged) {
            loginStateChanged = false;
            refreshLoginState();
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            clearData();
            this.currentPage = 1;
            fetchPage(false);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected jd<List<BuyComic>> createAdapter() {
        return new yd(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof Pair) {
                    final BuyComic comic = ((Pair<Integer, BuyComic>) v.getTag()).second;
                    // Turning auto-buy off asks first: the positive button runs buyComic and the
                    // cancel button does nothing. Turning it on runs at once.
                    if (comic.isAutoBuy()) {
                        DialogToastUtils.showDialog(getActivity(), null, getString(R.string.common_confirm_auto_buy_cancel), true,
                                getString(R.string.common_i_know), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        buyComic(v);
                                    }
                                }, null);
                    } else {
                        buyComic(v);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance().getLoginStateEvents().a(bindUntilEvent(FragmentEvent.DESTROY)).b(new lj<Integer>() {
            @Override
            public void call(Integer state) {
                // Only states 1 and 2 mark the flag; any other value is ignored.
                if (state == 1 || state == 2) {
                    loginStateChanged = true;
                }
            }
        });
        buyRefreshSignal.a(bindUntilEvent(FragmentEvent.DESTROY)).b(new lj<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                pendingRefresh = true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both child views fill this frame and overlap, so the visibility set in onViewCreated and
        // refreshLoginState decides which one is seen.
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loggedInView = super.onCreateView(inflater, container, savedInstanceState);
        loggedOutView = layoutInflater.inflate(R.layout.layout_logged_out_state, root, false);
        loggedOutView.findViewById(R.id.btn_login).setOnClickListener(this);
        TextView tv = (TextView) loggedOutView.findViewById(R.id.loginHint);
        root.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        tv.setText("登录查看已购买的漫画");
        root.addView(loggedInView);
        root.addView(loggedOutView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setSelector(R.color.item_list_selector_left_md_margin);
        // Pull-to-refresh is disabled; reloads come only from refreshIfPending and
        // refreshLoginState.
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);

        if (UserManager.getInstance().isLogin()) {
            loggedInView.setVisibility(View.VISIBLE);
            loggedOutView.setVisibility(View.GONE);
        } else {
            loggedInView.setVisibility(View.GONE);
            loggedOutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected rx.d<BuyComicListResult> requestPage(boolean isLoadMore, int page, int pageSize) {
        UserManager u = UserManager.getInstance();
        // The request asks for twice the page size, so with getPageSize at 15, each page requests
        // 30 items.
        return ApiClient.get(getContext()).getBuyComicList(u.getUid(), u.getToken(), page, pageSize * 2);
    }

    @Override
    protected BuyHorizontalComicListResult parseResponse(BuyComicListResult response) {
        return new BuyHorizontalComicListResult(response);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }
}
