/*
 * Shows a paged list of comics filtered by a category menu and a sort order, with four comics per
 * row. newInstance stores the order and the menu in the arguments, and onCreate reads them back
 * before any request is made. The base list fragment asks createRequest for each page, turns each
 * response into rows through parseResponse, and feeds those rows to the adapter built in
 * createAdapter. Page sizes are counted in rows while the server is asked for comics, so the
 * request multiplies the page size by four.
 */
package com.solmetec.mkzhd.business.category;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CategoryMenu;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryComicListFragment extends BaseListFragment<List<ComicBean>, ComicRowList, ComicBeanListResult> {

    private String order;
    private CategoryMenu menu;

    public static CategoryComicListFragment newInstance(String order, CategoryMenu menu) {
        CategoryComicListFragment f = new CategoryComicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args_order", order);
        bundle.putSerializable("extra_category_menu", menu);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getArguments().getString("args_order");
        menu = (CategoryMenu) getArguments().getSerializable("extra_category_menu");
        // Without a menu there is no filter to send, so the hosting activity is closed.
        if (null == menu) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.mkz_white));
        // A divider layout is added as a list header above the first row.
        View header = inflater.inflate(R.layout.mkz_layout_divider_item, null);
        getListView().addHeaderView(header);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected View createProgressView(ViewGroup container) {
        return super.createProgressView(container);
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        return super.createErrorView(container);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // The base empty view is reused, with a category-specific image and texts set on it.
        View view = super.createEmptyView(container);
        ((ImageView) view.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_default_worksnull);
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.mkz_empty_category_tip);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.mkz_empty_category_action);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A transparent selector keeps a tapped row from being highlighted as a whole, since taps
        // are handled by the individual cells.
        getListView().setSelector(R.color.mkz_transparent);
    }

    @Override
    protected int getPageSize() {
        // Counted in rows: with four comics per row, a page of 6 rows asks the server for 24
        // comics.
        return 6;
    }

    /**
     * A refresh uses the cache-control value CacheControlUtil.netCacheDefault; paging uses "no-control".
     */
    @Override
    protected Observable<ComicBeanListResult> createRequest(boolean isRefresh, int page, int pageSize) {
        String cacheControl = isRefresh ? CacheControlUtil.netCacheDefault : "no-control";
        Map<String, String> params = new HashMap<>();

        // Each filter value is taken straight from a menu field and sent as a request parameter.
        params.put("order", order);
        params.put("theme_id", menu.getTheme_id());
        params.put("finish", menu.getFinish());
        params.put("is_free", menu.getIs_fee());
        params.put("is_fee", menu.getIs_fee());
        params.put("is_vip", menu.getIs_vip());
        params.put("audience", menu.getAudience());
        params.put("copyright", menu.getCopyright());

        // each row holds 4 comics
        return ApiManager.getInstance(this.getContext())
            .filterComics(page, pageSize * 4, cacheControl, params)
            .compose(this.<ComicBeanListResult>bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected ArrayListAdapter<List<ComicBean> > createAdapter() {
        // The returned array holds the cover width at index 0 and the height at index 1, and both
        // are passed to the adapter for every cell.
        int[] size = DensityUtils.calcItemSize(getActivity(), 15, 10, 4, 354, 472);
        return new CategoryComicListAdapter(getContext(), size[0], size[1]);
    }

    @Override
    protected ComicRowList parseResponse(ComicBeanListResult s) {
        // Wrapping the result lets the base class count and page rows instead of single comics.
        return new ComicRowList(s);
    }

    @Override
    protected void showData(ComicRowList data, boolean isRefresh) {
        super.showData(data, isRefresh);
    }
}
