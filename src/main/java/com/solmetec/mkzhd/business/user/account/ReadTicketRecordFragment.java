/*
 * Lists a user's read-ticket history page by page by giving the shared account-record fragment a
 * coupon-log request and an adapter for the rows. Paging, arguments and ordering come from the
 * base fragment.
 */
package com.solmetec.mkzhd.business.user.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.ReadTicketRecord;
import com.solmetec.mkzhd.business.user.UserManager;

public class ReadTicketRecordFragment extends BaseAccountRecordFragment<ReadTicketRecord> {
    public static ReadTicketRecordFragment newInstance(int offset, int tabIndex) {
        ReadTicketRecordFragment fragment = new ReadTicketRecordFragment();
        // The framework keeps arguments set here, so offset and tabIndex stay available after the
        // fragment is recreated.
        Bundle args = createArguments(offset, tabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return super.createContentView(parent);
    }

    @Override
    protected Observable<PageDataList<ReadTicketRecord>> createRequest(boolean isRefresh, int page, int pageSize) {
        // The refresh flag reaches the server only as the base order parameter, and uid and sign
        // are read anew for each page.
        return ApiManager
                .getInstance(getContext())
                .getCouponLogs(
                        UserManager.getInstance().getUid(),
                        UserManager.getInstance().getSign(), page, pageSize, getOrderParam(isRefresh));
    }

    @Override
    protected ArrayListAdapter<ReadTicketRecord> createAdapter() {
        return new ReadTicketRecordAdapter(getContext());
    }
}
