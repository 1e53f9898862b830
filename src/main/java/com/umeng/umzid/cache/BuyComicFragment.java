/*
 * Lists the comics the logged-in user has bought through BaseListFragment, with a login prompt
 * layered over the list while nobody is logged in. Two flags defer reloads. A login state of 1 or
 * 2 sets needsReload, and the static loginRefreshSignal sets pendingReload. Neither flag does any
 * work until refresh is called, which clears each flag and reloads from page 1. Each row's
 * auto-buy control goes through toggleAutoBuy, which asks the server to flip the flag and updates
 * the adapter on success.
 */
package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.BuyComicListResult;
import com.solmetec.mkzhd.BuyHorizontalComicListResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.BuyComic;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.List;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class BuyComicFragment extends BaseListFragment<List<BuyComic>, BuyHorizontalComicListResult, BuyComicListResult> implements View.OnClickListener, RefreshableTab {
    /**
     * Static and shared by every instance, so requestLoginRefresh marks every subscribed instance
     * for a reload on its next refresh.
     */
    private static final PublishSubject<Boolean> loginRefreshSignal = PublishSubject.create();
    private View loginHintView;
    private View listContentView;
    /**
     * Set when the login state becomes 1 or 2, and public, so other code can read or set it too.
     * refresh consumes it by re-checking login and reloading.
     */
    public boolean needsReload;
    /**
     * Set by loginRefreshSignal. refresh consumes it by reloading from page 1 without switching
     * the login views.
     */
    private boolean pendingReload;
    public static void requestLoginRefresh() {
        loginRefreshSignal.onNext(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserManager.getInstance().getStateObservable().compose(this.bindUntilEvent(LifecycleEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onLoginStateChanged((Integer) o);
            }

            public void onLoginStateChanged(Integer loginState) {
                // Only states 1 and 2 mark the list stale; any other value is ignored.
                if (loginState.intValue() == 1 || loginState.intValue() == 2) {
                    needsReload = true;
                }
            }

        });
        loginRefreshSignal.compose(this.bindUntilEvent(LifecycleEvent.DESTROY)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onRefreshSignal((Boolean) o);
            }

            public void onRefreshSignal(Boolean needReset) {
                pendingReload = true;
            }
        });
    }

    @Override
    protected void loadData(boolean isAutoPull) {
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            super.loadData(isAutoPull);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wraps the base list view and the login prompt in one full-size FrameLayout (-1 is
        // MATCH_PARENT). The prompt is added last, so it draws on top. onViewCreated or
        // refreshLoginState decides which of the two is visible.
        FrameLayout layout = new FrameLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        this.listContentView = super.onCreateView(inflater, container, savedInstanceState);
        this.loginHintView = inflater.inflate(R.layout.mkz_layout_list_login_default, layout, false);
        loginHintView.findViewById(R.id.login).setOnClickListener(this);
        TextView loginHint = (TextView) loginHintView.findViewById(R.id.tv_login_hint);
        layout.setBackgroundColor(getContext().getResources().getColor(R.color.mkz_white));
        loginHint.setText("登录查看已购买的漫画");
        layout.addView(listContentView);
        layout.addView(loginHintView);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setSelector(R.color.mkz_transparent);
        // Pull-to-refresh is turned off, so this list reloads only through refresh.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        UserManager um = UserManager.getInstance();
        // The initial visibility follows the login state when the view is created. Later changes
        // are applied by refreshLoginState when refresh runs with needsReload set.
        if (um.isLoggedIn()) {
            listContentView.setVisibility(View.VISIBLE);
            loginHintView.setVisibility(View.GONE);
        } else {
            listContentView.setVisibility(View.GONE);
            loginHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View emptyView = super.createEmptyView(parent);
        ImageView image = (ImageView) emptyView.findViewById(R.id.empty_img);
        image.setImageResource(R.drawable.mkz_default_buynull);
        TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
        text.setText(R.string.mkz_load_data_buy_list_empty);
        TextView actionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        actionText.setText(R.string.mkz_please_buy_comic);
        return emptyView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When logged in, shows the list and restarts paging: clearData empties it, pageIndex returns
     * to 1, and loadData(false) fetches the first page. When logged out, only the views switch,
     * and no request is made.
     */
    private void refreshLoginState() {
        UserManager um = UserManager.getInstance();
        if (um.isLoggedIn()) {
            listContentView.setVisibility(View.VISIBLE);
            loginHintView.setVisibility(View.GONE);
            clearData();
            pageIndex = 1;
            loadData(false);
        } else {
            listContentView.setVisibility(View.GONE);
            loginHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getPageSize() {
        // With 15 here, createRequest asks the server for 30 items per page.
        return 15;
    }

    @Override
    protected Observable<BuyComicListResult> createRequest(boolean isAutoPull, int pageIndex, int pageSize) {
        UserManager um = UserManager.getInstance();
        // Uses the current uid and sign from UserManager. The size sent is twice the page size, so
        // 15 becomes 30.
        return ApiManager.getInstance(getContext()).getUserComicsBuy(um.getUid(), um.getSign(), pageIndex, pageSize * 2);
    }

    @Override
    protected ArrayListAdapter<List<BuyComic>> createAdapter() {
        return new BuyComicAdapter(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getTag() instanceof Pair) {
                    final BuyComic comic = ((Pair<Integer, BuyComic>)v.getTag()).second;
                    if (comic.isAutoBuy()) {
                        DialogUtils.showCommonDialog(getActivity(), null, getString(R.string.mkz_confirm_cancel_auto_buy), true, getString(R.string.mkz_sure),
                            getString(R.string.mkz_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleAutoBuy(v);
                                }
                            }, null);
                    } else {
                        toggleAutoBuy(v);
                    }
                }
            }
        });
    }

    /**
     * Sends the opposite of the comic's current flag, "0" to turn auto-buy off and "1" to turn it
     * on. A loading dialog is shown, and both the success and the error handler close it. The
     * request runs on the io scheduler, results are handled on the main thread, and
     * bindToLifecycle ties the subscription to this fragment.
     */
    private void toggleAutoBuy(View v) {
        UserManager um = UserManager.getInstance();
        final int groupIndex = ((Pair<Integer, BuyComic>)v.getTag()).first;
        final BuyComic comic = ((Pair<Integer, BuyComic>)v.getTag()).second;
        final Dialog dialog = DialogUtils.createLoadingDialog(getContext(), "", false, null);
        ApiManager.getInstance(getContext()).setComicAutoBuy(um.getUid(), um.getSign(), comic.getComicId(), comic.isAutoBuy() ? "0" : "1")
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onAutoBuyChanged((BaseResult) o);
                }

                public void onAutoBuyChanged(BaseResult result) {
                    // Reads the flag as it was before the request, so the toast names the change
                    // just made; toggleAutoBuy is left to apply the new state.
                    if (comic.isAutoBuy()) {
                        DialogUtils.showToast(getContext(), R.string.mkz_cancel_auto_buy_success, false);
                    } else {
                        DialogUtils.showToast(getContext(), R.string.mkz_restore_auto_buy_success, false);
                    }
                    DialogUtils.dismissDialog(dialog);
                    if (getAdapter() instanceof BuyComicAdapter) {
                        ((BuyComicAdapter) getAdapter()).toggleAutoBuy(comic);
                    }
                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onToggleError((Throwable) o);
                }

                // On error only the dialog closes, and the adapter is not touched, so the row
                // keeps its old flag.
                public void onToggleError(Throwable error) {
                    DialogUtils.dismissDialog(dialog);
                }
            });
    }

    @Override
    protected BuyHorizontalComicListResult parseResponse(BuyComicListResult result) {
        return new BuyHorizontalComicListResult(result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only opens the login screen. The list reloads later, once a login state change has set
        // needsReload and refresh runs.
        if (id == R.id.login) {
            getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void refresh() {
        if (needsReload) {
            needsReload = false;
            refreshLoginState();
        }
        if (pendingReload) {
            pendingReload = false;
            clearData();
            pageIndex = 1;
            loadData(false);
        }
    }
}
