/*
 * Gold income tab. It is a BaseRecordListFragment whose pages come from the gold-records API call,
 * using the current user's uid and sign, the page number and size, and the sort parameter chosen
 * by getSortParam(refresh). Rows are shown with GoldRecordAdapter. Create it through newInstance
 * so the spacer height and tab index arguments exist.
 */
package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.GoldRecord;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import rx.Observable;

/**
 * 我的账户-金币收益
 */

public class GoldRecordListFragment extends BaseRecordListFragment<GoldRecord> {
    public static GoldRecordListFragment newInstance(int spaceScroll, int tabIndex) {
        GoldRecordListFragment fragment = new GoldRecordListFragment();
        fragment.setArguments(newArguments(spaceScroll, tabIndex));
        return fragment;
    }

    @Override
    protected Observable<PageDataList<GoldRecord>> requestPage(boolean refresh, int page, int pageSize) {
        // userManager is set in the base onCreate. The base fetchPage only reaches this call while
        // a user is logged in.
        return ApiClient.getInstance(getContext()).getGoldRecords(userManager.getUid(), userManager.getSign(), page, pageSize, getSortParam(refresh));
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Delegates to the base, which pads the view by spaceScroll and sets the empty icon and
        // text.
        return super.createEmptyView(container);
    }

    @Override
    protected ArrayListAdapter<GoldRecord> createAdapter() {
        return new GoldRecordAdapter(getContext());
    }
}
