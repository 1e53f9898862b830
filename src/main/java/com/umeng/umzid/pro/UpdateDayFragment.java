/*
 * Shows one tab of the comic update schedule as a pull-to-refresh list whose rows each hold a list
 * of comics. The base list fragment drives paging: loadData reads the weekday on a refresh,
 * createRequest builds the call for this tab, parseResponse turns the response into a page of
 * rows, and the adapter draws them. Tab 0 asks for today's comics, and every other tab asks for a
 * weekly list keyed by dayOffset(index), which is measured against currentWeekDay. showState
 * switches among the content, progress, empty and error views. A parent fragment that implements
 * WeekChangeListener is told when a refresh finds the day has changed, and it can answer through
 * setSelectedWeek.
 */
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
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.CacheControlUtil;
import com.umeng.umzid.cache.CalendarUtils;

import java.util.Calendar;
import java.util.List;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the update schedule for one day tab. Index 0 uses its own request (today), and every other
 * index is fetched by the weekday it stands for.
 */
public class UpdateDayFragment extends BaseListFragment<List<ComicBean>, HorizontalComicTwoListResult, ComicBeanNoCountResult> {
    private static final String KEY_ARGS_INDEX = "args_index";
    private static final String KEY_ARGS_TODAY_WEEK = "args_today_week";

    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared in
     * onDetach, so it is null outside that span and for any other parent.
     */
    private WeekChangeListener weekChangeListener;
    /**
     * Tab position taken from the arguments. 0 picks today's request in createRequest, and any
     * other value goes through dayOffset. It is passed back unchanged in onWeekChanged.
     */
    private int index;
    /**
     * Values run from 1 (Sunday) to 7 (Saturday).
     */
    private int todayWeek;//里面的值是1（星期天）~7（星期六）
    /**
     * A Calendar.DAY_OF_WEEK value (1 to 7), read in onCreate and on each refresh, or the week
     * given to setSelectedWeek. dayOffset measures against it.
     */
    private int currentWeekDay;

    /**
     * Both values go into the arguments Bundle rather than into fields, so onCreate reads them
     * back, also when the system recreates the fragment from its saved arguments.
     */
    public static UpdateDayFragment newInstance(int index, int todayWeek) {

        UpdateDayFragment fragment = new UpdateDayFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ARGS_INDEX, index);
        args.putInt(KEY_ARGS_TODAY_WEEK, todayWeek);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectedWeek(int selectedWeek) {
        // Setting the same week again does nothing. Any other value replaces both todayWeek and
        // currentWeekDay before reload() is called.
        if (selectedWeek != todayWeek) {
            this.todayWeek = selectedWeek;
            currentWeekDay = selectedWeek;
            reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, not the activity. With no parent, or a parent that
        // does not implement the interface, the field stays null and loadData sends no notice.
        if (getParentFragment() instanceof WeekChangeListener) {
            weekChangeListener = (WeekChangeListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, index and todayWeek keep their default of 0, so the fragment behaves
        // as the today tab.
        if (getArguments() != null) {
            index = getArguments().getInt(KEY_ARGS_INDEX);
            todayWeek = getArguments().getInt(KEY_ARGS_TODAY_WEEK);
        }
        // currentWeekDay always comes from CalendarUtils.getInstance(), not from the arguments. So todayWeek and
        // currentWeekDay can differ until the next refresh.
        currentWeekDay = CalendarUtils.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    // weekday (0 = Sunday ... 6 = Saturday) of the tab the given number of days back, the
    // week_num daily/week/ takes; UpdateFragment titles the tab with the same index into
    // mkz_week_name
    private int dayOffset(int dayOfWeek) {
        // The result always falls in 0..6. For example, with currentWeekDay 3 and an input of 5:
        // (5+7-3)%7 = 2, and 6-2 = 4.
        return 6 - ((dayOfWeek + 7 - currentWeekDay) % 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mkz_fragment_base_detail, container, false);
        // The inflater field must be set before the create*View calls, because createErrorView
        // inflates through this field and not through the method argument.
        this.inflater = inflater;
        stateContainer = (FrameLayout) view.findViewById(R.id.content);
        contentView = createContentView(stateContainer);
        progressView = createProgressView(stateContainer);
        emptyView = createEmptyView(stateContainer);
        errorView = createErrorView(stateContainer);
        // Views added later draw on top in the FrameLayout, so the error view sits above the
        // content and progress views. showState decides which of them is visible.
        stateContainer.addView(contentView);
        stateContainer.addView(progressView);
        // The empty view is not added here. It is attached to the list as its empty view in
        // onViewCreated.
        stateContainer.addView(errorView);

        return view;
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        View errorView = inflater.inflate(R.layout.mkz_layout_error_default, container, false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap switches to the progress state before onRetry starts the reload, so the
                // error view disappears at once.
                showState(2);
                onRetry();
            }
        });
        return errorView;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = super.createEmptyView(container);
        // Reuses the base empty view and only changes its two texts and hides the reload button.
        // These ids must exist in that layout, or findViewById returns null and setText throws.
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.mkz_load_data_update_empty);
        TextView emptyActionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        emptyActionText.setText(R.string.mkz_load_update_data_empty_tip);
        TextView reloadButton = (TextView) emptyView.findViewById(R.id.btn_action_reload);
        reloadButton.setVisibility(View.GONE);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored while refreshListView is refreshing, so a reload is not started on top of one
                // that is already running.
                if (!refreshListView.isRefreshing()) {
                    showState(2);
                    onRetry();
                }
            }
        });
        return emptyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = refreshListView.getRefreshableView();
        // A ColorDrawable of color 0 is fully transparent, so tapped rows show no selector
        // highlight.
        listView.setSelector(new ColorDrawable(0));
        refreshListView.setEmptyView(emptyView);
    }

    @Override
    protected void showState(int state) {
        // States: 1 shows content only, 2 shows progress only (skipped while refreshing), 3 shows
        // content and empty, 4 shows error only. Any other value leaves the views unchanged.
        switch (state) {
            case 1: {
                contentView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
            }
            break;
            case 2:
                // 加载中...
                if (!refreshListView.isRefreshing()) {
                    contentView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                }
                break;
            case 3: {
                contentView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
            break;
            case 4:
                // 错误了..
                contentView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a later refresh cannot call into a parent this fragment has left.
        weekChangeListener = null;
    }

    @Override
    protected void loadData(boolean isRefresh) {
        if (isRefresh) {
            // On every refresh the day is read again. If it no longer matches todayWeek, the
            // parent fragment (when it is a listener) is told before the load goes on.
            currentWeekDay = CalendarUtils.getInstance().get(Calendar.DAY_OF_WEEK);
            // todayWeek is not changed here, so every later refresh calls onWeekChanged again
            // until setSelectedWeek brings todayWeek to the new day. For example, with todayWeek
            // 3, a refresh after midnight reads 4 and sends (index, 4).
            if (todayWeek != currentWeekDay && weekChangeListener != null) {
                weekChangeListener.onWeekChanged(index, currentWeekDay);
            }
        }
        // currentWeekDay is already updated at this point, so any request the base class builds
        // from this load gets the new day through dayOffset.
        super.loadData(isRefresh);
    }

    @Override
    protected Observable<ComicBeanNoCountResult> createRequest(boolean refresh, int currentPage, int pageSize) {
        String cacheControl;
        if (refresh) {
            cacheControl = CacheControlUtil.netCacheDefault;
        } else {
            // Only a refresh uses CacheControlUtil.netCacheDefault. Loading a later page always sends
            // "no-control".
            cacheControl = "no-control";
        }
        // Both calls ask for pageSize * 2 items, which is 16 with getPageSize's 8, and pass
        // currentPage through unchanged.
        if (index == 0) {
            // Twice the page size is requested, presumably because each row holds two comics.
            return ApiManager.getInstance(getContext()).getDailyTodayComics(currentPage, pageSize * 2, cacheControl).compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            // The weekly call takes dayOffset(index), not index. With currentWeekDay 1 (Sunday)
            // and index 1, that is 6 - ((1+7-1)%7) = 6. Both chains bind to the fragment
            // lifecycle, run the call on the io scheduler and deliver results on the main thread,
            // where the list views are touched.
            return ApiManager.getInstance(getContext()).getWeeklyDailyComics(dayOffset(index), currentPage, pageSize * 2, cacheControl).compose(this.<ComicBeanNoCountResult>bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    @Override
    protected int getPageSize() {
        return 8;
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {

    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        // Each adapter item is a List<ComicBean> for one row, which matches the first type
        // argument of the base class.
        return new TwoComicRowAdapter(getContext());
    }

    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult response) {
        // Converts each response into the page type the base list fragment consumes. How the
        // comics are grouped into rows is left to HorizontalComicTwoListResult.
        return new HorizontalComicTwoListResult(response);
    }

    /**
     * index is the reporting tab's position. today is the new Calendar.DAY_OF_WEEK value, from 1
     * for Sunday to 7 for Saturday.
     */
    public interface WeekChangeListener {
        void onWeekChanged(int index, int today);
    }
}
