package com.solmetec.mkzhd.business.user.account;

import android.view.View;
import android.view.ViewGroup;

import com.umeng.umzid.cache.aei;
import com.umeng.umzid.cache.ain;
import com.umeng.umzid.cache.asq;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.bean.record.MonthTicketRecord;

public class MonthTicketRecordFragment extends BaseAccountRecordFragment<MonthTicketRecord> {

    /**
     * Use this factory so that scrollOffset and tabIndex reach onCreate through the arguments.
     */
    public static MonthTicketRecordFragment newInstance(int scrollOffset, int tabIndex) {
        MonthTicketRecordFragment instance = new MonthTicketRecordFragment();
        instance.setArguments(createArguments(scrollOffset, tabIndex));
        return instance;
    }


    @Override
    protected View b(ViewGroup container) {
        return super.b(container);
    }

    @Override
    protected asq<PageDataList<MonthTicketRecord>> a(boolean refresh, int pageIndex, int pageSize) {
        // Same request as for gold records, but through ain's b method for month tickets.
        return ain.a(getContext()).b(userManager.getUid(), userManager.getSign(),
                pageIndex, pageSize, getOrderParam(refresh));
    }

    @Override
    protected aei<MonthTicketRecord> j() {
        return new MonthTicketRecordAdapter(getContext());
    }
}
