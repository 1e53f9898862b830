/*
 * Month ticket record tab. newInstance packs the header offset and tab index into arguments. Each
 * page comes from ApiManager.getTicketLogs with the user's uid and sign, the page index and size,
 * and getOrderParam's cache value, and is shown through a MonthTicketRecordAdapter.
 */
package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.MonthTicketRecord;

public class MonthTicketRecordFragment extends BaseAccountRecordFragment<MonthTicketRecord> {

    /**
     * Build through here so that onCreate finds the offset and index arguments.
     */
    public static MonthTicketRecordFragment newInstance(int scrollOffset, int tabIndex) {
        MonthTicketRecordFragment instance = new MonthTicketRecordFragment();
        instance.setArguments(createArguments(scrollOffset, tabIndex));
        return instance;
    }


    @Override
    protected View createEmptyView(ViewGroup container) {
        return super.createEmptyView(container);
    }

    @Override
    protected Observable<PageDataList<MonthTicketRecord>> createRequest(boolean refresh, int pageIndex, int pageSize) {
        // The refresh flag only picks the cache parameter, and true gives the reset value.
        return ApiManager.getInstance(getContext()).getTicketLogs(userManager.getUid(), userManager.getSign(),
                pageIndex, pageSize, getOrderParam(refresh));
    }

    @Override
    protected ArrayListAdapter<MonthTicketRecord> createAdapter() {
        return new MonthTicketRecordAdapter(getContext());
    }
}
