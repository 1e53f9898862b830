package com.umeng.umzid.pro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;

import java.util.Calendar;
import java.util.List;

/**
 * Lists the update schedule for one day tab. Index 0 uses its own request, and every other index
 * is fetched by day offset.
 */
public class ahm extends agd<List<ComicBean>, HorizontalComicTwoListResult, ComicBeanNoCountResult> {
    private static final String KEY_ARGS_INDEX = "args_index";
    private static final String KEY_ARGS_TODAY_WEEK = "args_today_week";

    private WeekChangeListener weekChangeListener;
    private int index;
    /**
     * Values run from 1 (Sunday) to 7 (Saturday).
     */
    private int todayWeek;//里面的值是1（星期天）~7（星期六）
    private int currentWeekDay;

    public static ahm newInstance(int index, int todayWeek) {

        ahm fragment = new ahm();
        Bundle args = new Bundle();
        args.putInt(KEY_ARGS_INDEX, index);
        args.putInt(KEY_ARGS_TODAY_WEEK, todayWeek);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectedWeek(int selectedWeek) {
        // Setting the same week again does nothing. Any other value replaces both todayWeek and
        // currentWeekDay before p() is called.
        if (selectedWeek != todayWeek) {
            this.todayWeek = selectedWeek;
            currentWeekDay = selectedWeek;
            p();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof WeekChangeListener) {
            weekChangeListener = (WeekChangeListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(KEY_ARGS_INDEX);
            todayWeek = getArguments().getInt(KEY_ARGS_TODAY_WEEK);
        }
        // currentWeekDay always comes from afn.b(), not from the arguments. So todayWeek and
        // currentWeekDay can differ until the next refresh.
        currentWeekDay = afn.b().get(Calendar.DAY_OF_WEEK);
    }

    // number of days between the tab at the given index and the current week day
    private int dayOffset(int dayOfWeek) {
        // The result always falls in 0..6. For example, with currentWeekDay 3 and an input of 5:
        // (5+7-3)%7 = 2, and 6-2 = 4.
        return 6 - ((dayOfWeek + 7 - currentWeekDay) % 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mkz_fragment_base_detail, container, false);
        G = inflater;
        F = (FrameLayout) view.findViewById(R.id.content);
        B = a(F);
        C = c(F);
        D = b(F);
        E = d(F);
        F.addView(B);
        F.addView(C);
        // The empty view D is not added here. It is attached to the list as its empty view in
        // onViewCreated.
        F.addView(E);

        return view;
    }

    @Override
    protected View d(ViewGroup container) {
        View errorView = G.inflate(R.layout.mkz_layout_error_default, container, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e(2);
                o();
            }
        });
        return errorView;
    }

    @Override
    protected View b(ViewGroup container) {
        View emptyView = super.b(container);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.mkz_load_data_update_empty);
        TextView emptyActionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        emptyActionText.setText(R.string.mkz_load_update_data_empty_tip);
        TextView reloadButton = (TextView) emptyView.findViewById(R.id.btn_action_reload);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while c_4 reports i(), so a reload is not started on top of one
                // that is already running.
                if (!c_4.i()) {
                    e(2);
                    o();
                }
            }
        });
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = c_4.getRefreshableView();
        listView.setSelector(new ColorDrawable(0));
        c_4.setEmptyView(D);
    }

    @Override
    protected void e(int state) {
        // States: 1 shows B only, 2 shows C only (skipped while c_4.i() is true), 3 shows B and D,
        // 4 shows E only. Any other value leaves the views unchanged.
        switch (state) {
            case 1: {
                B.setVisibility(View.VISIBLE);
                C.setVisibility(View.GONE);
                D.setVisibility(View.GONE);
                E.setVisibility(View.GONE);
            }
            break;
            case 2:
                // 加载中...
                if (!c_4.i()) {
                    B.setVisibility(View.GONE);
                    C.setVisibility(View.VISIBLE);
                    D.setVisibility(View.GONE);
                    E.setVisibility(View.GONE);
                }
                break;
            case 3: {
                B.setVisibility(View.VISIBLE);
                C.setVisibility(View.GONE);
                D.setVisibility(View.VISIBLE);
                E.setVisibility(View.GONE);
            }
            break;
            case 4:
                // 错误了..
                B.setVisibility(View.GONE);
                C.setVisibility(View.GONE);
                D.setVisibility(View.GONE);
                E.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        weekChangeListener = null;
    }

    @Override
    protected void a(boolean isRefresh) {
        if (isRefresh) {
            // On every refresh the day is read again. If it no longer matches todayWeek, the
            // parent fragment (when it is a listener) is told before the load goes on.
            currentWeekDay = afn.b().get(Calendar.DAY_OF_WEEK);
            if (todayWeek != currentWeekDay && weekChangeListener != null) {
                weekChangeListener.onWeekChanged(index, currentWeekDay);
            }
        }
        super.a(isRefresh);
    }

    @Override
    protected asq<ComicBeanNoCountResult> a(boolean refresh, int currentPage, int pageSize) {
        String cacheControl;
        if (refresh) {
            cacheControl = aip.b;
        } else {
            // Only a refresh uses the cache control from aip.b. Loading a later page always sends
            // "no-control".
            cacheControl = "no-control";
        }
        if (index == 0) {
            // Twice the page size is requested, presumably because each row holds two comics.
            return ain.a(getContext()).a(currentPage, pageSize * 2, cacheControl).a(v()).b(ayg.c()).a(ata.a());
        } else {
            return ain.a(getContext()).c(dayOffset(index), currentPage, pageSize * 2, cacheControl).a(v()).b(ayg.c()).a(ata.a());
        }
    }

    @Override
    protected int h() {
        return 8;
    }

    @Override
    protected void a(AdapterView<?> parent, View view, int position) {

    }

    @Override
    protected aei<List<ComicBean>> j() {
        return new ahl(getContext());
    }

    @Override
    protected HorizontalComicTwoListResult a(ComicBeanNoCountResult response) {
        return new HorizontalComicTwoListResult(response);
    }

    public interface WeekChangeListener {
        void onWeekChanged(int index, int today);
    }
}
