/*
 * Shows the young-mode home: a header view above a comic list that the base swipe-refresh activity
 * loads through createDataObservable, with pull-to-refresh turned off. Tapping a comic opens the
 * reader, resuming at the last read chapter and page when both are known. Logged-in users first
 * fetch per-comic user info so that a resumed read can carry the auto-buy flag. The exit button
 * opens the password screen in mode 2, and an event bus subscription closes this activity on code
 * 107. Back must be pressed twice within 3500 ms to leave.
 */
package com.solmetec.mkzhd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseSwipeRefreshActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.bean.EventBusMsgBean;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.utils.StatusBarStyleUtil;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.library.utils.RouterUtil;
import com.umeng.umzid.cache.ItemClickAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.bean.ComicBeanYount;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.bean.update.YountHomeResult;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class YountHomeActivity extends BaseSwipeRefreshActivity<YountHomeResult> {

    private YountComicAdapter comicAdapter;
    /**
     * Kept so the second back press can cancel the tip that is still showing.
     */
    private Toast exitToast;
    /**
     * Time of the last back press that showed the exit tip; 0 means no press yet.
     */
    private long lastBackPressTime;
    /**
     * The list handed to the adapter in initView; loaded data reaches the adapter through setData,
     * not through this field.
     */
    private ArrayList<ComicBeanYount> comicList;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_yount_home;
    }

    @Override
    protected void initView() {
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) this);
        // Moves the root content below the status bar by adding its height to the top padding,
        // keeping the other paddings.
        rootLayout.setPadding(rootLayout.getPaddingLeft(), statusBarHeight,
                rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
        refreshView.setCanRefresh(false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_comic);
        recyclerView.setNestedScrollingEnabled(false);

        comicList = new ArrayList<>();
        comicAdapter = new YountComicAdapter(comicList, this);
        // Wraps the comic adapter so the header view sits above the comics; the wrapper, not
        // comicAdapter, is the adapter set on the list.
        com.solmetec.library.views.rvheadview.HeaderViewAdapter headerAdapter = new com.solmetec.library.views.rvheadview.HeaderViewAdapter(comicAdapter);
        View headerView = createHeaderView(recyclerView);
        headerAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(headerAdapter);
        comicAdapter.setOnItemClickListener(new ItemClickAdapter.ItemClickListener<ComicBeanYount>() {
            @Override
            public void onItemClick(final ComicBeanYount comicBean, int position) {
                if (UserManager.getInstance().isLoggedIn()) {
                    // The loading dialog is dismissed in both the success and the error callback.
                    final Dialog loadingDialog = DialogUtils.createLoadingDialog(YountHomeActivity.this, "", false, null);
                    ApiClient.getService(YountHomeActivity.this)
                            .getComicUserInfo(comicBean.getComicId()
                                    ,  UserManager.getInstance().getUid(),  UserManager.getInstance().getSign())
                            .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ComicUserInfo>() {
                        @Override
                        public void call(ComicUserInfo comicUserInfoYount) {
                            DialogUtils.dismissDialog(loadingDialog);
                            // Resuming needs both the chapter id and the page id to be non-empty;
                            // if either is missing, the reader opens through newIntent.
                            if (!TextUtils.isEmpty(comicBean.getLastReadChapterId()) && !TextUtils.isEmpty(comicBean.getLastPageId())) {
                                startActivity(ReadActivity
                                        .newIntentAtPage(YountHomeActivity.this, toComicBean(comicBean)
                                                , comicBean.getLastReadChapterId(), comicBean.getLastPageId()
                                                , comicUserInfoYount.isAutoBuy()));
                            } else {
                                startActivity(ReadActivity
                                        .newIntent(YountHomeActivity.this, toComicBean(comicBean),false));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failed info fetch still opens the reader, with auto-buy false, so
                            // reading is not blocked.
                            DialogUtils.dismissDialog(loadingDialog);
                            //如果上次读到那一章，则需要要重定向到上次阅读章节
                            if (!TextUtils.isEmpty(comicBean.getLastReadChapterId()) && !TextUtils.isEmpty(comicBean.getLastPageId())) {
                                startActivity(ReadActivity
                                        .newIntentAtPage(YountHomeActivity.this, toComicBean(comicBean)
                                                , comicBean.getLastReadChapterId(), comicBean.getLastPageId(), false));
                            } else {
                                startActivity(ReadActivity
                                        .newIntent(YountHomeActivity.this, toComicBean(comicBean),false));
                            }
                        }
                    });
                } else {
                    //如果上次读到那一章，则需要要重定向到上次阅读章节
                    if (!TextUtils.isEmpty(comicBean.getLastReadChapterId()) && !TextUtils.isEmpty(comicBean.getLastPageId())) {
                        startActivity(ReadActivity
                                .newIntentAtPage(YountHomeActivity.this, toComicBean(comicBean)
                                        , comicBean.getLastReadChapterId(), comicBean.getLastPageId(), false));
                    } else {
                        startActivity(ReadActivity
                                .newIntent(YountHomeActivity.this, toComicBean(comicBean),false));
                    }
                }
            }
        });
    }

    /**
     * Copies the young-mode comic fields into the ComicBean that the reader intents take. A null
     * input yields an empty ComicBean, not null. The author name goes into authorTitle, and the
     * type ends as "101" whatever the source type is.
     */
    private ComicBean toComicBean(ComicBeanYount comicBeanYount){
        ComicBean comicBean = new ComicBean();
        if(comicBeanYount != null){
            comicBean.setComicId(comicBeanYount.getComicId());
            comicBean.setComicName(comicBeanYount.getComicName());
            comicBean.setComic_look_time(comicBeanYount.getComic_look_time());
            comicBean.setCover(comicBeanYount.getCover());
            comicBean.setCopyright(comicBeanYount.getCopyright());
            comicBean.setAuthorTitle(comicBeanYount.getAuthorName());
            comicBean.setChapterNum(comicBeanYount.getChapterNum());
            comicBean.setFeature(comicBeanYount.getFeature());
            comicBean.setLastChapterTitle(comicBeanYount.getLastChapterTitle());
            comicBean.setChapterTitle(comicBeanYount.getChapterTitle());
            comicBean.setLastPageId(comicBeanYount.getLastPageId());
            comicBean.setLastReadChapter(comicBeanYount.getLastReadChapter());
            comicBean.setLastReadChapterId(comicBeanYount.getLastReadChapterId());
            comicBean.setLatest_start_time(comicBeanYount.getLatest_start_time());
            comicBean.setReadTime(comicBeanYount.getReadTime());
            comicBean.setStatus(comicBeanYount.status);
            comicBean.setType(comicBeanYount.type);
            comicBean.setType("101");
        }
        return comicBean;
    }

    @Override
    protected rx.Observable<YountHomeResult> createDataObservable(boolean isLoadMore) {
        // When loadState is 2, no request is made and an empty YountHomeResult is emitted instead.
        if(loadState == 2){
            return rx.Observable.just(new YountHomeResult());
        }else{
            return ApiClient.getService(this).getYoungHomeData();
        }

    }

    @Override
    protected void onLoadSuccess(@Nullable YountHomeResult result, boolean isFromCache) {
        Log.e("YountHome", "onLoadSuccess");
        // getDataList is keyed by loadState. The adapter is filled and loadState set to 1 only for
        // a non-null, non-empty list, so an empty result leaves both unchanged.
        if (result != null && ListUtils.isNotEmpty(result.getDataList(loadState))) {
            comicAdapter.setData(result.getDataList(loadState));
            setLoadState(1);
        }
    }

    @Override
    protected void onLoadFailed(Throwable e) {
        // Failures are only logged; the list keeps whatever it showed before.
        Log.e("YountHome","onLoadFailed");
    }

    @Override
    public void onBackPressed() {
        long currentTime = CalendarUtils.currentTimeMillis();
        // A first press, or a press more than 3500 ms after the recorded one, records the time and
        // shows the tip. A press within 3500 ms cancels the tip and leaves through the default
        // back handling. For example, presses at 10000 and 12000 exit, but at 10000 and 14000 the
        // second press only shows the tip again.
        if (lastBackPressTime == 0 || currentTime - lastBackPressTime > 3500) {
            lastBackPressTime = currentTime;
            exitToast = DialogUtils.makeToast(this, Integer.valueOf(R.string.back_pressed_tip), true);
            exitToast.show();
        } else {
            if (exitToast != null) {
                exitToast.cancel();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID. It removes the child at index 2 when toolbarContainer has more than
        // two children, then inflates the young toolbar layout into the container.
        if (toolbarContainer != null && toolbarContainer.getChildCount() > 2) {
            toolbarContainer.removeViewAt(2);
        }
        View.inflate(this, R.layout.activity_young_tool_bar, toolbarContainer);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers for event bus messages before the base setup runs; onDestroy unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        StatusBarStyleUtil.applyStyle(this, StatusBarStyleUtil.getStyle(this));
        getTitleBar().setVisibility(View.GONE);
        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mode 2 password screen; this activity stays until that screen posts
                // event 107.
                RouterUtil.open("xmtj://mkzhd/young/pwd?pwd_type=2");
            }
        });
    }

    @Override
    public void onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(final EventBusMsgBean eventBusMsgBean) {
        if (eventBusMsgBean == null) {
            return;
        }
        switch (eventBusMsgBean.getCode()) {
            case 107:
                finish();
                break;
            default:
                break;
        }
    }
}
