/*
 * Lets a logged-in user pick comics from their favorites and add them to a book list. The base
 * list fragment loads favorites page by page through createRequest and parseResponse. The adapter
 * made in createAdapter holds the selection, which item taps, setRefreshing and the host
 * activity's buttons read. addSelectedComics joins the selected ids off the main thread and posts
 * them to the book whose id came in the arguments. submitSelectedComics instead hands the
 * selection back to the host AddBookComicFromFavoriteActivity, and one static listener hears
 * whether items exist and whether everything is selected.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ApiManager;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.ListUtils;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 我的收藏漫画-选择添加到书单Fragment
 */
public class FavoriteComicSelectFragment extends BaseListFragment<ComicBean, ComicBeanListResult, ComicBeanListResult> {

    /**
     * Set only by createAdapter and null before the list is built, which is why getSelectedComics
     * and setRefreshing check it.
     */
    private ComicSelectAdapter adapter;
    /**
     * The base class's list view, kept so onViewCreated can hide it for a logged-out user.
     */
    private View contentView;
    private UserManager userManager;
    /**
     * Static, so every instance of this fragment shares one listener, the last
     * setSelectionListener call wins, and it stays set after the fragment is gone.
     */
    private static FavoriteSelectionListener selectionListener;
    /**
     * Empty unless createInstanceForBook supplied an id; onCreate reads it from the arguments
     * under "book_id".
     */
    private String bookId = "";
    /**
     * Created in addSelectedComics and dismissed by either callback of requestAddComics.
     */
    private Dialog loadingDialog;

    public static FavoriteComicSelectFragment createInstance() {
        return new FavoriteComicSelectFragment();
    }

    /**
     * The id goes into the arguments rather than a field, so onCreate finds it again when the
     * framework recreates the fragment.
     */
    public static FavoriteComicSelectFragment createInstanceForBook(String bookId) {
        FavoriteComicSelectFragment fragment = new FavoriteComicSelectFragment();
        Bundle args = new Bundle();
        args.putString("book_id", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectionListener(FavoriteSelectionListener listener){
        selectionListener = listener;
    }

    /**
     * True selects every loaded comic and false clears the selection; nothing happens before the
     * adapter exists.
     */
    public void setRefreshing(boolean isRefreshing) {
        if (adapter != null) {
            if (isRefreshing) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
        }
    }

    /**
     * Returns the selection to the host activity without a server call. With nothing selected the
     * activity just finishes, and a host of another type or one already finishing is left alone.
     */
    public void submitSelectedComics() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof AddBookComicFromFavoriteActivity) {
                if (ListUtils.isNotEmpty(getSelectedComics())) {
                    // Copying the adapter's items and keeping only the selected ones orders the
                    // result as the list shows it, not by tap order: items A, B, C with selection
                    // C, A give A, C.
                    List<ComicBean> comicToSelect = new ArrayList<>(adapter.getItems());
                    comicToSelect.retainAll(getSelectedComics());
                    ((AddBookComicFromFavoriteActivity) getActivity()).finishWithSelection(comicToSelect);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Acts only inside AddBookComicFromFavoriteActivity; with no selection it shows a toast
     * instead of the loading dialog.
     */
    public void addSelectedComics() {
        if (!(getActivity() instanceof AddBookComicFromFavoriteActivity)) {
            return;
        }
        if (ListUtils.isNotEmpty(getSelectedComics())) {
            final List<ComicBean> comicToSelect = new ArrayList<>(adapter.getItems());
            comicToSelect.retainAll(getSelectedComics());
            loadingDialog = DialogUtils.createLoadingDialog(getActivity(),
                    getString(R.string.mkz_adding_comic_to_book),
                    false, null);
            // The ids are joined on an io thread and delivered on the main thread, so
            // requestAddComics starts from the main thread.
            Observable.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return joinComicIds();
                }

                // Joins comic ids with commas and no trailing comma: ids 12, 34 and 56 give
                // "12,34,56", and a single id gives "12".
                public String joinComicIds() throws Exception {
                    //整理漫画ID
                    String comicIds = "";
                    if (ListUtils.isNotEmpty(comicToSelect)) {
                        for (int i = 0; i < comicToSelect.size(); i ++) {
                            comicIds += comicToSelect.get(i).getComicId();
                            if (i != comicToSelect.size() - 1) {
                                comicIds += ",";
                            }
                        }
                    }
                    return comicIds;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        // Holds the one string fromCallable emits; onCompleted runs after onNext,
                        // so the request gets the joined ids.
                        String ids = "";
                        @Override
                        public void onCompleted() {
                            //发送请求加入书单
                            requestAddComics(ids);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(String s) {
                            ids = s;
                        }
                    });
        } else {
            DialogUtils.showCustomToast(getActivity(),
                    getString(R.string.mkz_please_select_comic_first), false);
        }
    }

    /**
     * The loading dialog is dismissed on a server reply. On a network error it is also dismissed and
     * a toast is shown.
     */
    private void requestAddComics(String comicsIds) {
        // The request carries the book id, the joined ids and the user's uid and sign; both the
        // reply and the error are handled on the main thread.
        ApiManager.getInstance(getContext()).addComicToBook(bookId, comicsIds,
                userManager.getUid(), userManager.getSign())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((BaseResult)o);
                    }

                    public void handleResult(BaseResult result) {
                        // The server's message is toasted in both branches; only success also
                        // tells the host activity through onQualityChanged.
                        if (result.isSuccess()) {
                            Log.d("mkz_log", "添加漫画成功");
                            DialogUtils.showCustomToast(getActivity(), result.getMessage(), false);
                            if (getActivity() instanceof AddBookComicFromFavoriteActivity) {
                                ((AddBookComicFromFavoriteActivity) getActivity()).onQualityChanged();
                            }
                        } else {
                            Log.d("mkz_log", "添加漫画失败");
                            DialogUtils.showCustomToast(getActivity(),
                                    result.getMessage(), false);
                        }
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable)o);
                    }

                    public void handleError(Throwable throwable) {
                        Log.d("mkz_log", "添加漫画失败 : " + throwable.getMessage());
                        DialogUtils.showCustomToast(getActivity(),
                                throwable.getMessage(), false);
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        userManager = UserManager.getInstance();
        // finish() only asks the activity to close, so the rest of onCreate still runs and bookId
        // is still read.
        if (TextUtils.isEmpty(userManager.getUid())) {
            //用户未登录就别让用户来添加漫画了
            getActivity().finish();
        }
        if (getArguments() != null) {
            bookId = getArguments().getString("book_id", "");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadData(boolean refresh) {
        // Logged-out users get no request at all, so the list keeps whatever it already shows.
        if (UserManager.getInstance().isLoggedIn()) {
            super.loadData(refresh);
        }
    }

    @Override
    protected void handleData(ComicBeanListResult data, boolean refresh) {
        super.handleData(data, refresh);
    }

    @Override
    protected void handleError(Throwable error, boolean e, boolean refresh) {
        super.handleError(error, e, refresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is wrapped in a full-size frame, and the base view itself is kept in
        // contentView so it can be hidden on its own.
        FrameLayout rv = new FrameLayout(getContext());
        rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        rv.addView(contentView);
        return rv;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.mkz_transparent);
        // Pull-to-refresh is turned off, so the user cannot trigger a reload by pulling; pages
        // still come through the base class.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap toggles the comic. A selected one is removed and the listener hears "not
                // all selected"; otherwise it is added, and "all selected" is reported once the
                // selection size equals the adapter count, e.g. the third tap on a three-item
                // list.
                ComicBean comic = (ComicBean) parent.getAdapter().getItem(position);
                List<ComicBean> selectedComics = adapter.getSelectedComics();
                if (ListUtils.isNotEmpty(selectedComics) && selectedComics.contains(comic)) {
                    selectedComics.remove(comic);
                    if (selectionListener != null) {
                        selectionListener.onAllSelectedChanged(false);
                    }
                } else {
                    selectedComics.add(comic);
                    if (selectedComics.size() == adapter.getCount()) {
                        if (selectionListener != null) {
                            selectionListener.onAllSelectedChanged(true);
                        }
                    }
                }
                // Redraws the rows so each shows its new selected state.
                adapter.notifyDataSetChanged();
            }
        });
        // Hides the list for logged-out users; onCreate has already asked the activity to finish
        // when the uid is empty.
        if (UserManager.getInstance().isLoggedIn()) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Reuses the base empty view and only swaps in the favorites image and texts.
        View emtyView = super.createEmptyView(parent);
        ImageView emptyImg = (ImageView) emtyView.findViewById(R.id.empty_img);
        emptyImg.setImageResource(R.drawable.mkz_default_collnull);
        TextView emptyText = (TextView) emtyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.mkz_load_data_favorite_empty);
        TextView emptyAction = (TextView) emtyView.findViewById(R.id.empty_action_text);
        emptyAction.setText(R.string.mkz_load_data_favorite_empty_tip);
        return emtyView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getPageSize() {
        // Each request asks getUserCollection for 18 comics per page.
        return 18;
    }

    @Override
    protected Observable<ComicBeanListResult> createRequest(boolean refresh, int page, int pageSize) {
        UserManager um = UserManager.getInstance();
        // Fetches the signed-in user's favorites for the page number and size the base class
        // passes in.
        return ApiManager.getInstance(getContext()).getUserCollection(um.getUid(), um.getSign(), page, pageSize);
    }

    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        // Kept in a field because the selection lives in this adapter.
        adapter = new ComicSelectAdapter(getContext());
        return adapter;
    }

    /**
     * Runs for every page. An empty first page reports "all selected" as true, which also counts as
     * true when nothing is loaded; an empty later page reports nothing.
     */
    @Override
    protected ComicBeanListResult parseResponse(ComicBeanListResult beanListResult) {
        // A non-empty page, first or later, reports items present and "all selected" as false; for
        // example, a first page of 18 comics gives onHasItems(true) and
        // onAllSelectedChanged(false).
        if (selectionListener != null && (pageIndex == 1 || ListUtils.isNotEmpty(beanListResult.getDataList()))) {
            selectionListener.onHasItems(ListUtils.isNotEmpty(beanListResult.getDataList()));
            selectionListener.onAllSelectedChanged(!ListUtils.isNotEmpty(beanListResult.getDataList()));
        }
        return beanListResult;
    }

    /**
     * Implemented by the host: onHasItems tells whether favorites exist, and onAllSelectedChanged
     * tells whether every loaded comic is selected.
     */
    public interface FavoriteSelectionListener {
        void onHasItems(boolean hasItems);
        void onAllSelectedChanged(boolean allSelected);
    }

    /**
     * 获取选择的漫画
     * 可能返回null对象
     */
    public List<ComicBean> getSelectedComics() {
        return adapter != null ? adapter.getSelectedComics() : null;
    }
}
