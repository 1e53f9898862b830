/*
 * Shows category menus in two four-column grids and opens a category's comic list when a cell is
 * tapped. initViews sets up both grids with equally sized cells and reads three menu lists from
 * bundled JSON assets. On refresh the theme labels are fetched from the server. On success they
 * become the second grid's menus; on failure the current second list is kept. In both cases the
 * third list is appended to the second before both grids are rebound, and the first grid shows the
 * bundled first list.
 */
package com.solmetec.mkzhd.business.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solmetec.library.base.fragment.BaseRefreshDetailFragment;
import com.umeng.umzid.cache.AssetUtils;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.CategoryMenuAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CategoryMenu;
import com.solmetec.mkzhd.bean.ComicLabel;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.views.SimpleGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryMenuFragment extends BaseRefreshDetailFragment<List<ComicLabel>> implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SimpleGridView grid1;
    private SimpleGridView grid2;

    private CategoryMenuAdapter adapter1;
    private CategoryMenuAdapter adapter2;

    private List<CategoryMenu> theme1Menus;
    private List<CategoryMenu> theme2Menus;
    private List<CategoryMenu> theme3Menus;


    /**
     * These spacings are passed to DensityUtils.calcItemSize when the grid cells are sized.
     */
    private final int gridSpacingH = 15;
    private final int gridSpacingV = 14;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refresh is triggered only by pulling from the top.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        initViews(view);
    }

    private void initViews(View view) {
        grid1 = (SimpleGridView) view.findViewById(R.id.grid_menu1);
        grid2 = (SimpleGridView) view.findViewById(R.id.grid_menu2);
        grid1.setNumColumns(4);
        grid2.setNumColumns(4);

        // Both adapters get the same cell size, width at index 0 and height at index 1. They start
        // with no items until showData or showError fills them.
        int[] size = DensityUtils.calcItemSize(getActivity(), gridSpacingH, gridSpacingV, 4, 348, 190);
        adapter1 = new CategoryMenuAdapter(this.getContext(), null, size[0], size[1]);
        adapter2 = new CategoryMenuAdapter(this.getContext(), null, size[0], size[1]);
        grid1.setAdapter(adapter1);
        grid2.setAdapter(adapter2);

        grid1.setOnItemClickListener(this);
        grid2.setOnItemClickListener(this);

        Gson gson = new Gson();
        // A TypeToken is needed because Gson cannot recover the List element type from a plain
        // class at run time.
        theme1Menus = (List<CategoryMenu>) gson.fromJson(AssetUtils.readText(getActivity(), "categorymenu/mkz_category_menu_theme1.json"), new TypeToken<List<CategoryMenu>>() {
        }.getType());

        theme2Menus = (List<CategoryMenu>) gson.fromJson(AssetUtils.readText(getActivity(), "categorymenu/mkz_category_menu_theme2.json"), new TypeToken<List<CategoryMenu>>() {
        }.getType());

        theme3Menus = (List<CategoryMenu>) gson.fromJson(AssetUtils.readText(getActivity(), "categorymenu/mkz_category_menu_theme3.json"), new TypeToken<List<CategoryMenu>>() {
        }.getType());
    }

    @Override
    protected View createRefreshContent() {
        View view = layoutInflater.inflate(R.layout.mkz_fragment_category_menu, null);
        return view;
    }

    @Override
    protected Observable<List<ComicLabel>> createObservable(boolean isRefresh) {

        // The request is subscribed here at once, and its result or error is forwarded to this
        // subject, whose observable is what the base class gets back. The request is bound to the
        // fragment lifecycle, runs on an IO thread and delivers on the main thread.
        final PublishSubject subject = PublishSubject.create();
        ApiManager.getInstance(getContext())
                .getThemeLabels()
                .compose(this.<List<ComicLabel>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object result) {
                        handleLabels((List<ComicLabel>) result);
                    }

                    public void handleLabels(List<ComicLabel> labels) {
                        subject.onNext((Object) labels);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object error) {
                        handleError((Throwable) error);
                    }

                    public void handleError(Throwable error) {
                        subject.onError(error);
                    }
                });
        return subject.asObservable();
    }

    @Override
    protected void showError(Throwable error) {
        // containsAll keeps repeated error calls from appending the third list again to the same
        // list; it compares items with CategoryMenu's equals.
        if (!theme2Menus.containsAll(theme3Menus)) {
            theme2Menus.addAll(theme3Menus);
        }

        adapter1.setItems(theme1Menus);
        adapter1.notifyDataSetChanged();
        adapter2.setItems(theme2Menus);
        adapter2.notifyDataSetChanged();
    }

    @Override
    protected void showData(List<ComicLabel> theme2) {
        if (ListUtils.isNotEmpty(theme2)) {
            // The loop scans the whole list and keeps the last matching index, so if several
            // labels have id 25 only the last one is removed. The removal changes the list that
            // was passed in.
            int index = -1;
            for (int i = 0; i < theme2.size(); i++) {
                if (theme2.get(i).getId() == 25) {//去掉theme2中id为25的标签
                    index = i;
                }
            }
            if (index >= 0) {
                theme2.remove(index);
            }
        }

        // The server list replaces the current second list only when something is left after the
        // removal; otherwise the bundled or earlier list stays.
        if (ListUtils.isNotEmpty(theme2)) {
            List<CategoryMenu> t = new ArrayList<>();
            for (int i=0; i < theme2.size(); i++) {
                t.add(new CategoryMenu(theme2.get(i)));
            }
            theme2Menus = t;
        }


        // A freshly built list does not yet hold the third list, so it is appended here; a kept
        // list that already holds it is left as it is.
        if (!theme2Menus.containsAll(theme3Menus)) {
            theme2Menus.addAll(theme3Menus);
        }

        adapter1.setItems(theme1Menus);
        adapter1.notifyDataSetChanged();
        adapter2.setItems(theme2Menus);
        adapter2.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter of the grid that was tapped, so one listener serves both
        // grids.
        CategoryMenu menu = (CategoryMenu) parent.getAdapter().getItem(position);
        this.startActivity(CategoryListActivity.newIntent(getActivity(), menu));
    }
}
