/*
 * Reading ticket record tab. It is a BaseRecordListFragment that fetches pages through the
 * read-ticket-records API call, with the logged-in user's uid and sign, the page, the page size
 * and the refresh-dependent sort parameter, and displays them with ReadTicketRecordAdapter. Build
 * it with newInstance so the spacer height and tab index arguments are present.
 */
package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.ReadTicketRecord;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import rx.Observable;

/**
 * 我的账户-易读券记录
 */

public class ReadTicketListFragment extends BaseRecordListFragment<ReadTicketRecord> {
    public static ReadTicketListFragment newInstance(int spaceScroll, int tabIndex) {
        ReadTicketListFragment fragment = new ReadTicketListFragment();
        fragment.setArguments(newArguments(spaceScroll, tabIndex));
        return fragment;
    }

    @Override
    protected Observable<PageDataList<ReadTicketRecord>> requestPage(boolean refresh, int page, int pageSize) {
        // Only reached through the base fetchPage, which skips the request when no user is logged
        // in.
        return ApiClient.getInstance(getContext()).getReadTicketRecords(userManager.getUid(), userManager.getSign(), page, pageSize, getSortParam(refresh));
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Delegates to the base empty view with its spacer padding and empty message.
        return super.createEmptyView(container);
    }

    @Override
    protected ArrayListAdapter<ReadTicketRecord> createAdapter() {
        return new ReadTicketRecordAdapter(getContext());
    }
}
