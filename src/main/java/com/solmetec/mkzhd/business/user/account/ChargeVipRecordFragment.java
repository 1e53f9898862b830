package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.aei;
import com.umeng.umzid.cache.ain;
import com.umeng.umzid.cache.asq;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.ChargeVipRecord;

/**
 * VIP charge tab: pages through the logged-in user's VIP charge records.
 */
public class ChargeVipRecordFragment extends BaseAccountRecordFragment<ChargeVipRecord> {
    public static ChargeVipRecordFragment newInstance(int offset, int tabIndex) {
        ChargeVipRecordFragment fragment = new ChargeVipRecordFragment();
        // Offset and tab index are kept in the arguments so they survive fragment recreation.
        Bundle args = createArguments(offset, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return super.createContentView(parent);
    }

    @Override
    protected asq<PageDataList<ChargeVipRecord>> createRequest(boolean isRefresh, int page, int pageSize) {
        // Credentials are fetched for each page; order depends on whether this is a refresh.
        return ain
                .a(getContext())
                .a(AccountFragment.getUserId(), AccountFragment.getUserToken(), page, pageSize, getOrderParam(isRefresh));
    }

    @Override
    protected aei<ChargeVipRecord> createAdapter() {
        return new ChargeVipRecordAdapter(getContext());
    }
}
