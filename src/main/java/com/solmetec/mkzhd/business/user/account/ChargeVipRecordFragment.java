/*
 * Lists a user's VIP charge history page by page by giving the shared account-record fragment a
 * VIP-log request and a matching adapter. The base fragment supplies paging, arguments and
 * ordering, and this class only says what to fetch and how to show it.
 */
package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.ChargeVipRecord;
import com.solmetec.mkzhd.business.user.UserManager;

public class ChargeVipRecordFragment extends BaseAccountRecordFragment<ChargeVipRecord> {
    /**
     * Offset and tabIndex go into the arguments bundle, so they survive the fragment being
     * recreated by the system.
     */
    public static ChargeVipRecordFragment newInstance(int offset, int tabIndex) {
        ChargeVipRecordFragment fragment = new ChargeVipRecordFragment();
        Bundle args = createArguments(offset, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return super.createContentView(parent);
    }

    @Override
    protected Observable<PageDataList<ChargeVipRecord>> createRequest(boolean isRefresh, int page, int pageSize) {
        // uid and sign are read on each call, so every page uses the current login.
        return ApiManager
                .getInstance(getContext())
                .getVipLogs(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(), page, pageSize, getOrderParam(isRefresh));
    }

    @Override
    protected ArrayListAdapter<ChargeVipRecord> createAdapter() {
        return new ChargeVipRecordAdapter(getContext());
    }
}
