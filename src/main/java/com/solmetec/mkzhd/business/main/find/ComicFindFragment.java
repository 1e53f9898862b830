/*
 * Discovery feed list built on the base page-list fragment, with its own root layout and its own
 * handling of the state views. requestPage fetches the discovery list, using a different integer
 * for the first page than for later ones. Item clicks take the link, strip its scheme, split the
 * rest into path segments and act on the item's type. Type 101 opens comic detail. Type 102 loads
 * comic detail and then opens the reader at a chapter. Types 201, 202, 204 and 301 open the link
 * in a web view. These branches report the click through MmtjManager, and the first two also log
 * analytics events.
 */
package com.solmetec.mkzhd.business.main.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.utils.AppConstants;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.DebugLog;
import com.solmetec.library.utils.StringUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshListView;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.find.FindBean;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

/**
 * Description:发现列表页
 */

public class ComicFindFragment extends BasePageListFragment<FindBean.ListBean, FindBean, FindBean> {
    @Override
    protected View createErrorView(ViewGroup parent) {
        // The inflater saved in onCreateView must already be set before this runs.
        View errorView = layoutInflater.inflate(2131427578, parent, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this view switches to state 2, the loading state, before retrying.
                showStateView(2);
                onRetry();
            }
        });
        return errorView;
    }

    @Override
    protected void showStateView(int state) {
        // State 2 shows only progressView, unless a pull-to-refresh is running, in which case
        // nothing changes. State 1 shows only emptyView, state 3 shows emptyView and errorView,
        // and state 4 shows only listProgressView. Any other value changes nothing.
        switch (state) {
            case 2:
                if (!listContainer.isRefreshing()) {
                    emptyView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    listProgressView.setVisibility(View.GONE);
                }
                break;
            case 1:
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 3:
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 4:
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected ArrayListAdapter<FindBean.ListBean> createAdapter() {
        return new FindListAdapter(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses its own root layout. The top padding is "arg_space_height" plus 44dp: for example,
        // 50 plus 44dp converted to 132px gives 182px.
        View root = inflater.inflate(2131427495, container, false);
        if (getArguments() != null) {
            root.setPadding(0,
                    getArguments().getInt("arg_space_height") + DensityUtils.dpToPx(getContext(), 44.0F),
                    0,
                    0);
        }
        // Must be set before the create calls below, because createContentView and createErrorView
        // inflate through it.
        this.layoutInflater = inflater;
        this.contentLayout = (FrameLayout) root.findViewById(com.umeng.umcrash.R.id.content);
        emptyView = createContentView(contentLayout);
        progressView = createProgressView(contentLayout);
        errorView = createEmptyView(contentLayout);
        listProgressView = createErrorView(contentLayout);
        contentLayout.addView(emptyView);
        contentLayout.addView(progressView);
        contentLayout.addView(listProgressView);
        return root;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View view = layoutInflater.inflate(2131427509, parent, false);
        // listContainer is assigned here. showStateView reads it for state 2, so this must run
        // before any state change.
        listContainer = (PullToRefreshListView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    protected Observable<FindBean> requestPage(boolean isRefresh, int page, int pageSize) {
        // The first page passes 2 and every later page passes 1. The page number itself, the page
        // size and the refresh flag are not sent.
        if (page == 1) {
            return ApiClient.getInstance(getContext())
                    .getFindList(AppConstants.PLATFORM, AppInitializer.channel, 2, "discovery");
        }
        return ApiClient.getInstance(getContext())
                .getFindList(AppConstants.PLATFORM, AppInitializer.channel, 1, "discovery");
    }

    @Override
    protected void onItemClicked(final AdapterView<?> parent, View view, int position) {
        // The base class handles the click first; the navigation below runs after it.
        super.onItemClicked(parent, view, position);

        FindBean.ListBean listBean = (FindBean.ListBean) getAdapter().getItems().get(position);
        String link = listBean.getLink();
        // An item with an empty link only logs; it neither reports the click nor opens anything.
        if (StringUtils.isEmpty(link)) {
            DebugLog.logDebugWithTag("DataOpt", "跳转失败，link链接为空");
            return;
        }

        String substring = link.substring(link.indexOf("//") + 2);//去掉协议前缀
        final String[] segments = substring.split("/");//按路径分段
        // Holds the uid and the item type as the section name, for example "101". It is final
        // because the asynchronous callbacks below use it.
        final MmtjData mmtjData = MmtjData.build().setUid(UserManager.getInstance().getUid())
                .setSectionName(Integer.toString(listBean.getType()));
        switch (listBean.getType()) {
            case 101://跳漫画详情页
                if (segments.length > 0) {
                    // The first path segment is the comic id.
                    String cid = segments[0];
                    DebugLog.logDebugWithTag("DataOpt", "跳转到漫画详情：" + cid);
                    mmtjData.setCid(cid);
                    MmtjManager.getInstance().reportClick(mmtjData);
                    Map<String, String> map = new HashMap<>();
                    map.put("comicID", cid);
                    MobclickAgent.onEvent(getContext(), "findtoComicDetail", map);
                    startActivity(ComicDetailBaseActivity.newIntent(cid));
                }
                break;
            case 102://跳转到漫画阅读页
                // Needs at least two segments, the comic id and the chapter, both of which are
                // used below.
                if (segments.length > 1) {
                    String cid = segments[0];
                    // The second value, 24 * 60 * 60, is 86400, the number of seconds in a day.
                    String range = ApiConstants.buildCacheControl(0, 24 * 60 * 60);
                    ApiClient.getInstance(getContext())
                            .getComicDetail(cid, range)
                            .compose(this.<ComicDetail>bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<ComicDetail>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    //请求失败时直接用链接中的漫画id打开阅读页
                                    ComicBean comic = new ComicBean();
                                    comic.setComicId(segments[0]);
                                    startActivity(ReadActivity.newIntent(getContext(), comic, segments[1], "", false));
                                }

                                @Override
                                public void onNext(ComicDetail data) {
                                    // Only a successful load reports the click and logs
                                    // "findtoComicRead". The reader then gets the full detail and
                                    // segments[1] as the chapter.
                                    mmtjData.setCid(segments[0]);
                                    MmtjManager.getInstance().reportClick(mmtjData);
                                    Map<String, String> map = new HashMap<>();
                                    map.put("comicID", segments[0]);
                                    MobclickAgent.onEvent(getContext(), "findtoComicRead", map);
                                    DebugLog.logDebugWithTag("DataOpt", "短漫跳转到：" + data.getComicId() + ":" + data.getComicName() + "   章节：" + segments[1]);
                                    startActivity(ReadActivity.newIntent(getContext(), data, segments[1], "", false));
                                }
                            });
                }
                break;
            case 201:
            case 202:
            case 204:
            case 301:
                // Types 201, 202, 204 and 301 take the comic id from the third segment when it
                // exists and contains ".".
                String cid = segments.length > 2 ? segments[2] : null;
                if (!TextUtils.isEmpty(cid) && cid.contains(".")) {
                    // For example, a third segment "123.html" sets the cid to "123". Without a
                    // ".", no cid is set, but the click is still reported below.
                    mmtjData.setCid(cid.substring(0, cid.indexOf(".")));
                }
                MmtjManager.getInstance().reportClick(mmtjData);
                // Passes the full original link, not the scheme-stripped text. Types not listed in
                // this switch do nothing.
                Intent intent = FindWebViewActivity.newIntent(link, "发现", "0");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected FindBean parseResponse(FindBean result) {
        // The response is used as received.
        return result;
    }

    @Override
    protected int getPageSize() {
        // Reported as the page size, although requestPage does not send it to the server.
        return 10;
    }
}
