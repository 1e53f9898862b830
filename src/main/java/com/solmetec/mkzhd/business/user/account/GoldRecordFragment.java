/*
 * Gold record tab. newInstance packs the header offset and tab index into arguments. Each page
 * comes from ApiManager.getGoldLogs with the user's uid and sign, the page index and size, and
 * getOrderParam's cache value, and is shown through a GoldRecordAdapter.
 */
package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.GoldRecord;

public class GoldRecordFragment extends BaseAccountRecordFragment<GoldRecord> {

    /**
     * Build through here so that onCreate finds the offset and index arguments.
     */
    public static GoldRecordFragment newInstance(int scrollOffset, int tabIndex) {
        GoldRecordFragment instance = new GoldRecordFragment();
        instance.setArguments(createArguments(scrollOffset, tabIndex));
        return instance;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return super.createEmptyView(container);
    }

    @Override
    protected Observable<PageDataList<GoldRecord>> createRequest(boolean refresh, int pageIndex, int pageSize) {
        // The refresh flag only picks the cache parameter, and true gives the reset value.
        return ApiManager.getInstance(getContext()).getGoldLogs(userManager.getUid(), userManager.getSign(),
                pageIndex, pageSize, getOrderParam(refresh));
    }

    @Override
    protected ArrayListAdapter<GoldRecord> createAdapter() {
        return new GoldRecordAdapter(getContext());
    }
}
