/*
 * Shows a paged list of comics for one recommendation kind chosen when the fragment is built.
 * newInstance stores the kind in the arguments, onCreate copies it into recommendType, and each
 * page request picks the ApiClient call from that kind, adding the saved sex preference to some
 * calls. Responses pass straight through to the base paging fragment, and tapping a row opens that
 * comic's detail screen.
 */
package com.solmetec.mkzhd.business.main.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.Prefs;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

import rx.Observable;

public class ComicListFragment
        extends BasePageListFragment<ComicBean, ComicBeanNoCountResult, ComicBeanNoCountResult> {
    /**
     * Kind 2 loads hot comics, 3 limit-free and 4 new; any other value loads the choice list,
     * including the 0 left when the fragment has no arguments.
     */
    private int recommendType;

    public static ComicListFragment newInstance(int type) {
        ComicListFragment fragment = new ComicListFragment();
        Bundle args = new Bundle();
        args.putInt("args_recommend_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected ArrayListAdapter<ComicBean> createAdapter() {
        return new ComicListAdapter(getContext());
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments without this key fall back to 1, which takes the choice branch in
            // requestPage.
            recommendType = getArguments().getInt("args_recommend_type", 1);
        }
    }

    @Override protected void onItemClicked(AdapterView<?> adapterView, View view, int position) {
        startActivity(ComicDetailBaseActivity.createIntent(((ComicBean) getAdapter().getItem(position)).getComicId()));
    }

    @Override protected Observable<ComicBeanNoCountResult> requestPage(boolean isRefresh, int nextPage, int pageSize) {
        // A missing preference reads as 1; only the limit-free and choice calls send it.
        int sex = Prefs.getPreferences(getContext()).getInt("mkz_choice_sex", 1);

        // A refresh sends the refresh cache constant, and later pages send the literal
        // "no-control".
        String cacheControl = isRefresh ? ApiConstants.CACHE_CONTROL_REFRESH : "no-control";
        Observable<ComicBeanNoCountResult> ob;
        switch (recommendType) {
            case 3:
                ob = ApiClient.getInstance(getContext()).getLimitFreeComics(1, nextPage, pageSize, cacheControl, sex);
                break;
            case 2:
                ob = ApiClient.getInstance(getContext()).getHotComics(3, nextPage, pageSize, cacheControl);
                break;
            case 4:
                ob = ApiClient.getInstance(getContext()).getNewComics(nextPage, pageSize, 1, cacheControl);
                break;
            default:
                ob = ApiClient.getInstance(getContext()).getChoiceComics(nextPage, pageSize, cacheControl, sex);
        }
        // The request runs on the IO scheduler and results arrive on the main thread. The chain is
        // composed with the fragment's lifecycle binding.
        return ob.compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The response and page types are the same class, so no conversion is needed.
     */
    @Override protected ComicBeanNoCountResult parseResponse(ComicBeanNoCountResult result) {
        return result;
    }

    @Override protected int getPageSize() {
        return 15;
    }
}
