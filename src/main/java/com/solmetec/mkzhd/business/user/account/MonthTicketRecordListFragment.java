/*
 * Month ticket income tab. It is a BaseRecordListFragment that loads pages through the
 * month-ticket-records API call, passing the logged-in user's uid and sign, the page, the page
 * size and the sort parameter for a refresh or a next page. MonthTicketRecordAdapter renders the
 * rows. newInstance must be used so that spaceScroll and tabIndex reach onCreate.
 */
package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.MonthTicketRecord;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import rx.Observable;

/**
 * 我的账户-月票收益
 */

public class MonthTicketRecordListFragment extends BaseRecordListFragment<MonthTicketRecord> {
    public static MonthTicketRecordListFragment newInstance(int spaceScroll, int tabIndex) {
        MonthTicketRecordListFragment fragment = new MonthTicketRecordListFragment();
        fragment.setArguments(newArguments(spaceScroll, tabIndex));
        return fragment;
    }

    @Override
    protected Observable<PageDataList<MonthTicketRecord>> requestPage(boolean refresh, int page, int pageSize) {
        // Called by the base paging logic only after it has checked that a user is logged in.
        return ApiClient.getInstance(getContext()).getMonthTicketRecords(userManager.getUid(), userManager.getSign(), page, pageSize, getSortParam(refresh));
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Delegates to the base empty view, which already carries the spacer padding, icon and
        // message.
        return super.createEmptyView(container);
    }

    @Override
    protected ArrayListAdapter<MonthTicketRecord> createAdapter() {
        return new MonthTicketRecordAdapter(getContext());
    }
}
