/*
 * Shows the signed-in user's favorite comics as a paged list of 18 per request, and lets the user
 * toggle comics on and off by tapping rows. Taps edit the adapter's selected list and report
 * select-all changes to a static listener, which parseResponse also feeds when a page arrives. The
 * chosen comics leave in one of two ways. addSelectedToBook joins their ids off the main thread
 * and posts them to the book list named by the book_id argument, while submitSelection hands them
 * back to the host activity. Pages are fetched only while the user is logged in.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanListResult;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * 从我的收藏中添加漫画 到 书单的fragment ,选择性
 */
public class AddBookComicFromFavoriteFragment extends BasePageListFragment<ComicBean, ComicBeanListResult, ComicBeanListResult> {


    /**
     * Taken in onCreate; its uid and sign are sent with the add-to-book request.
     */
    private UserManager user;
    public static AddBookComicFromFavoriteFragment newInstance() {
        AddBookComicFromFavoriteFragment fragment = new AddBookComicFromFavoriteFragment();
        return fragment;
    }

    /**
     * 加载列表前需确保用户是登录状态,没有登录就不加载
     */
    @Override
    protected void fetchPage(boolean refresh) {
        // When logged out the base class is never asked to load, so no request goes out for a
        // refresh or for a next page.
        boolean hasLogin = UserManager.getInstance().isLoggedIn();
        if (hasLogin) {
            super.fetchPage(refresh);
        }
    }

    /**
     * Callback for the host. onSelectAllChanged follows whether every row is selected, and
     * onDataChanged follows whether a loaded page held any comics.
     */
    public static interface ComicSelectionListener {
        void onSelectAllChanged(boolean isAllSelected);

        void onDataChanged(boolean hasData);
    }


    /**
     * Does nothing until createAdapter has built the adapter. Otherwise it selects every row or
     * clears the selection, and the listener is not told.
     */
    public void setAllSelected(boolean isAllSelected) {
        if (this.adapter2 != null) {
            if (isAllSelected) {
                this.adapter2.selectAll();
            } else {
                this.adapter2.clearSelection();
            }
        }
    }

    /**
     * Target book list; stays empty when the fragment came from newInstance or the argument is
     * missing.
     */
    private String bookId = "";

    /**
     * The id is stored under book_id, which onCreate reads back into bookId.
     */
    public static AddBookComicFromFavoriteFragment newInstanceWithBookId(String id) {
        AddBookComicFromFavoriteFragment fragment = new AddBookComicFromFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("book_id", id);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected ArrayListAdapter<ComicBean> createAdapter() {
        // Kept as the concrete ComicSelectAdapter so its selection methods can be reached; the
        // base class gets the same object.
        adapter2 = new ComicSelectAdapter(getContext());
        return adapter2;
    }
    @Override
      public void onCreate(@Nullable Bundle savedInstanceState) {
        user = UserManager.getInstance();
        // With no uid the host activity is closed, but the rest of onCreate still runs so the base
        // class is set up normally.
        if (TextUtils.isEmpty(user.getUid())) {
            getActivity().finish();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("book_id","");
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Wraps the base list view in a full-size FrameLayout. contentView is kept so
        // onViewCreated can hide it when logged out.
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        contentView = super.onCreateView(inflater, container, savedInstanceState);
        rootView.addView(contentView);


        return rootView;

    }

    private View contentView;

    /**
     * Static, so one listener is shared by every instance of this fragment and the last
     * setSelectionListener call wins.
     */
    private static ComicSelectionListener selectionListener;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No dividers, a transparent selector and pull-to-refresh off, because rows are only
        // tapped to select them.
        getListView().setDividerHeight(0);
        getListView().setSelector(R.color.transparent);
        listContainer.setMode(PullToRefreshBase.Mode.DISABLED);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int ii, long l) {
                // A tap toggles the comic in the adapter's selected list. Removing always reports
                // not-all-selected. Adding reports all-selected only when the count reaches the
                // adapter's row count, e.g. the 18th pick on an 18-row page. Rows are then redrawn
                // so their checked state follows.
                ComicBean comic = (ComicBean) adapterView.getAdapter().getItem(ii);
                List<ComicBean> selectedList = adapter2.getSelectedComics();
                if (ListUtils.isNotEmpty(selectedList) && selectedList.contains(comic)) {
                    selectedList.remove(comic);
                    if (selectionListener != null) {
                        selectionListener.onSelectAllChanged(false);
                    }
                } else {
                    selectedList.add(comic);
                    if (selectedList.size() == AddBookComicFromFavoriteFragment.this.adapter2.getCount()) {
                        if (selectionListener != null) {
                            selectionListener.onSelectAllChanged(true);
                        }
                    }
                }
                AddBookComicFromFavoriteFragment.this.adapter2.notifyDataSetChanged();
            }
        });


        // Logged out, the list area is hidden because fetchPage will never fill it.
        boolean isLogin = UserManager.getInstance().isLoggedIn();
        if (isLogin) {
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    private Dialog loadingDialog;

    /**
     * 添加选中的到 书单中
     */
    public void addSelectedToBook() {
        if (getActivity() instanceof AddBookComicFromFavoriteActivity) {
            boolean hasSelected = ListUtils.isNotEmpty(getSelectedComics());//是否有选中
            if (hasSelected) {//有选中的,就排除没有选中的
                // Filtering a copy of the adapter items keeps list order rather than tap order:
                // items A, B, C with C tapped before A give A, C.
                final List<ComicBean> selected = new ArrayList<>(this.adapter2.getItems());
                selected.retainAll(this.getSelectedComics());
                // Kept in a field so every result path of addComicsToBook can dismiss it.
                loadingDialog = DialogUtils.createLoadingDialog(getActivity(), getString(R.string.data_waitting), false, null);
                rx.Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Joins ids with commas and no trailing comma, e.g. ids 12, 34 and 56
                        // become "12,34,56".
                        String ids = "";
                        if (ListUtils.isNotEmpty(selected)) {
                            for (int i = 0; i < selected.size(); i++) {
                                ids = ids + selected.get(i).getComicId();
                                if (i != selected.size() - 1) {
                                    ids = ids + ",";
                                }
                            }
                        }
                        return ids;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new rx.Subscriber<String>() {
                    // Holds the string from onNext so onCompleted, running on the main thread, can
                    // start the request with it.
                    String ids = "";

                    @Override
                    public void onCompleted() {
                        addComicsToBook(ids);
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
                // Nothing selected gives only a toast, and no request is made.
                DialogUtils.showToast(getActivity(), getString(R.string.no_selected_comic), false);
            }
        }
    }


    private void addComicsToBook(String comicIds) {
        // The result is bound to the fragment lifecycle and handled on the main thread.
        ApiClient.getInstance(getContext()).addComicsToBookList(bookId, comicIds, user.getUid(), user.getSign()).compose(bindToLifecycle()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {
                // On success the server message is shown and the host activity is told through
                // onQualityChanged; on failure only the message is shown. The loading dialog is
                // dismissed either way.
                if (baseResult.isSuccess()) {
                    Log.d("mkz_log", "添加漫画成功");
                    DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                    if(getActivity() instanceof AddBookComicFromFavoriteActivity){
                        ((AddBookComicFromFavoriteActivity)getActivity()).onQualityChanged();
                    }

                } else {
                    Log.d("mkz_log", "添加漫画失败");
                    DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                }
                DialogUtils.dismissDialog(loadingDialog);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d("mkz_log", "添加漫画失败 : " + throwable.getMessage());
                // Any error from the request also shows its message and dismisses the dialog.
                DialogUtils.showToast(getActivity(), throwable.getMessage(), false);
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    public void setSelectionListener(ComicSelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Null until createAdapter has run.
     */
    public List<ComicBean> getSelectedComics() {
        if (this.adapter2 != null) {
            return this.adapter2.getSelectedComics();
        } else {
            return null;
        }
    }

    public void submitSelection() {
        // Skipped when there is no activity or it is already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity() instanceof AddBookComicFromFavoriteActivity) {
                boolean hasSelected = ListUtils.isNotEmpty(getSelectedComics());
                if (hasSelected) {
                    // Uses the same list-order filtering as addSelectedToBook, but the activity
                    // receives the comic objects instead of joined ids.
                    List<ComicBean> selected = new ArrayList<>(this.adapter2.getItems());
                    selected.retainAll(this.getSelectedComics());//排除没有选中的
                    ((AddBookComicFromFavoriteActivity) getActivity()).finishWithSelection(selected);
                } else {
                    // With nothing chosen the activity simply closes.
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    protected void onResponse(ComicBeanListResult response, boolean isRefresh) {
        super.onResponse(response, isRefresh);

    }

    @Override
    protected void onLoadError(Throwable e, boolean isFromCache, boolean isRefresh) {
        super.onLoadError(e, isFromCache, isRefresh);
    }

    private ComicSelectAdapter adapter2;

    @Override
    protected rx.Observable<ComicBeanListResult> requestPage(boolean isRefresh, int page, int count) {
        UserManager userManager = UserManager.getInstance();
        // Each page request carries the current user's uid and sign along with the page number and
        // size.
        return ApiClient.getInstance(getContext()).getFavoriteComics(userManager.getUid(), userManager.getSign(), page, count);
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Reuses the base empty view and swaps in the book-list image and texts.
        View view = super.createEmptyView(parent);
        ((ImageView) view.findViewById(R.id.empty_img)).setImageResource(R.mipmap.mkz_book_tip);
        ((TextView) view.findViewById(R.id.empty_text)).setText(R.string.label_book_empty_title);
        ((TextView) view.findViewById(R.id.empty_action_text)).setText(R.string.label_book_empty_desc);
        return view;
    }

    @Override
    protected ComicBeanListResult parseResponse(ComicBeanListResult response) {
        // The first page reports data or not, and "all selected" true only when it is empty; a
        // later page reports only when it brings comics, so an empty last page changes nothing.
        if (selectionListener != null && (currentPage == 1 || ListUtils.isNotEmpty(response.getDataList()))) {
            selectionListener.onDataChanged(ListUtils.isNotEmpty(response.getDataList()));
            selectionListener.onSelectAllChanged(!ListUtils.isNotEmpty(response.getDataList()));
        }
        return response;
    }

    @Override
    protected int getPageSize() {
        // 18 favorites per request.
        return 18;
    }


}
