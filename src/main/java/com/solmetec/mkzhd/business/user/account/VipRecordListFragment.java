/*
 * Shows the current user's paged list of VIP charge records. requestPage fetches each page through
 * ApiClient, and ChargeVipRecordAdapter renders the rows. newInstance packs spaceScroll and
 * tabIndex with the base class's newArguments.
 */
package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.ChargeVipRecord;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import rx.Observable;

public class VipRecordListFragment extends BaseRecordListFragment<ChargeVipRecord> {

    public static VipRecordListFragment newInstance(int spaceScroll, int tabIndex) {
        VipRecordListFragment fragment = new VipRecordListFragment();
        fragment.setArguments(newArguments(spaceScroll, tabIndex));
        return fragment;
    }

    @Override
    protected Observable<PageDataList<ChargeVipRecord>> requestPage(boolean more, int pageIndex, int pageSize) {
        // The user's uid and sign go with every page request, and getSortParam(more) sets the
        // order separately for a first load and for a load of more rows.
        return ApiClient.getInstance(getContext()).getVipRecords(userManager.getUid(), userManager.getSign(), pageIndex, pageSize, getSortParam(more));
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return super.createEmptyView(parent);
    }

    @Override
    protected ArrayListAdapter<ChargeVipRecord> createAdapter() {
        return new ChargeVipRecordAdapter(getContext());
    }
}
