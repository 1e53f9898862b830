/*
 * Batch management screen for the comics in one book list. onCreate takes the author id, book id
 * and BookComicBean list from the arguments and finishes the activity if any is missing. It also
 * registers a local receiver that closes the screen on any book-change broadcast until onDestroy
 * unregisters it. initList converts the beans to ComicBeans off the main thread and fills a
 * selectable list, while taps and bulk selection keep the BookComicManageListener informed of
 * counts and the all-selected state. The selection can be removed from the book through the API,
 * which broadcasts the change and finishes, or converted back and handed to
 * SelectBookAddComicActivity.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midafen.xmtj.book.bean.BookComicBean;
import com.umeng.umzid.cache.LoadingStateFragment;
import com.umeng.umzid.cache.PreferenceKeys;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Serves as the item click listener of its own ListView, set in initList.
 */
public class BookComicManageFragment extends LoadingStateFragment implements AdapterView.OnItemClickListener {
    private UserManager userManager;
    private View footerView;
    private ComicSelectAdapter adapter;
    private ListView listView;
    private Dialog progressDialog;
    private static BookComicManageListener listener;

    /**
     * Callbacks for the host: whether the book has comics, the total and selected counts, and the
     * all-selected state.
     */
    public interface BookComicManageListener {
        void onHasComicsChanged(boolean hasComics);
        void onSelectedCountChanged(int totalCount, int selectedCount);
        void onAllSelectedChanged(boolean allSelected);
    }

    public void setListener(BookComicManageListener listener) {
        this.listener = listener;
    }

    private boolean isOwner;

    /**
     * Filled off the main thread by initList and then given to the adapter; it is cleared first on
     * each run, so repeated runs do not duplicate rows.
     */
    private List<ComicBean> comics = new ArrayList<>();
    private String authorId = "";
    private String bookId = "";
    private List<BookComicBean> bookComics;

    public static BookComicManageFragment newInstance(String authorId,
                                                        String bookId,
                                                        List<BookComicBean> bookComicBeans) {
        BookComicManageFragment bookListFragment = new BookComicManageFragment();
        Bundle args = new Bundle();
        args.putString("author_id", authorId);
        args.putString("book_id", bookId);
        // The list is stored as Serializable, so the cast fails at runtime for a List
        // implementation that is not Serializable.
        args.putSerializable("book_comic_bean_list", (Serializable) bookComicBeans);
        bookListFragment.setArguments(args);
        return bookListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The activity finishes when an argument is missing, and the method returns before the
        // reads below.
        if(args == null
                || TextUtils.isEmpty(args.getString("book_id"))
                || TextUtils.isEmpty(args.getString("author_id"))
                || args.getSerializable("book_comic_bean_list") == null
                || ListUtils.isEmpty((List<BookComicBean>) args.getSerializable("book_comic_bean_list"))){
            getActivity().finish();
            return;
        }
        authorId = args.getString("author_id");
        bookId = args.getString("book_id");
        bookComics = (List<BookComicBean>) args.getSerializable("book_comic_bean_list");
        userManager = UserManager.getInstance();
        // Unlike the argument check, an empty uid asks the activity to finish but does not return,
        // so the receiver below is still registered.
        if(TextUtils.isEmpty(userManager.getUid())){
            getActivity().finish();
        }
        isOwner = authorId.equals(UserManager.getInstance().getUid());

        IntentFilter filter = new IntentFilter();
        filter.addAction("bc_book_delete");
        filter.addAction("bc_book_delete_comic");
        filter.addAction("bc_book_add_comic");
        filter.addAction("bc_add_comic_creat_book");
        // Registered here and removed in onDestroy, with getActivity() as the context both times.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookChangeReceiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookChangeReceiver);
    }

    /**
     * Any of the four filtered actions finishes the host activity. This includes
     * "bc_book_delete_comic", which this fragment sends itself after a removal.
     */
    private BroadcastReceiver bookChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mkz_log", "BookListFragment onReceive: ");
            String action = intent.getAction();
            if("bc_book_delete".equals(action)
                    ||"bc_book_delete_comic".equals(action)
                    ||"bc_book_add_comic".equals(action)
                    ||"bc_add_comic_creat_book".equals(action)
                    ){
                getActivity().finish();
            }
        }
    };

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(R.layout.mkz_fragment_book_comic_batch_manage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(view);
        showState(2);
    }

    private void initList(View view) {
        userManager = UserManager.getInstance();
        if(TextUtils.isEmpty(userManager.getUid())){
            getActivity().finish();
        }
        footerView = createFooterView();
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new ComicSelectAdapter(getContext());
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // Conversion runs on an io thread. onCompleted then binds the list on the main thread,
        // picks the content or empty state and reports the counts, e.g. 6 converted comics give a
        // total of 6.
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                comics.clear();
                if (ListUtils.isNotEmpty(bookComics)) {
                    for (int i = 0; i < bookComics.size(); i++) {
                        ComicBean comic = bookComics.get(i).covertComicBean();
                        comics.add(comic);
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                adapter.setItems(comics);
                adapter.notifyDataSetChanged();
                if (ListUtils.isNotEmpty(comics)) {
                    showState(1);
                    if (listener != null) {
                        listener.onHasComicsChanged(true);
                        listener.onSelectedCountChanged(comics.size(), getSelectedComics().size());
                    }
                } else {
                    showState(3);
                    if (listener != null) {
                        listener.onHasComicsChanged(false);
                        // With no comics the host is told there is nothing to show, and both
                        // counts are zero.
                        listener.onSelectedCountChanged(0,0);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed conversion only switches the state view; the listener is not called.
                showState(4);

            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    protected View createFooterView() {
        // All three indicators are hidden, so none of the footer's loading, error or no-more views
        // show.
        View footer = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);
        footer.findViewById(R.id.loading_error).setVisibility(View.GONE);
        footer.findViewById(R.id.loading).setVisibility(View.GONE);
        footer.findViewById(R.id.no_more).setVisibility(View.GONE);
        return footer;
    }

    /**
     * 全选或者全不选
     */
    public void setAllSelected(boolean isAll) {
        // Does nothing before the adapter exists or while it has no items, and the listener is not
        // notified here.
        if (adapter != null && ListUtils.isNotEmpty(adapter.getItems())) {
            if (isAll) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
        }

    }

    /**
     * 获取已选择的漫画列表
     */
    public List<ComicBean> getSelectedComics() {
        // Returns null until initList has created the adapter.
        return adapter != null ? adapter.getSelectedComics() : null;
    }

    /**
     * 获取全部漫画列表
     */
    public List<ComicBean> getAllComics() {
        // Also null before initList.
        return adapter != null ? adapter.getItems() : null;
    }

    public void confirmRemoveFromBook() {
        if (!ListUtils.isEmpty(getSelectedComics())) {
            // The confirm button runs removeSelectedComics; with nothing selected only a toast is
            // shown.
            DialogUtils.showConfirmDialog(getActivity(), "", "是否将选中作品从书单中移出", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeSelectedComics();
                }
            }, null);
        } else {
            DialogUtils.showCustomToast(getActivity(), getString(R.string.mkz_please_select_comic_first), false);
        }
    }

    /**
     * The argument only decides the empty case. The ids come from getSelectedComics() in the order
     * it returns them, joined with commas, e.g. ids 3, 9 and 14 give "3,9,14".
     */
    private String joinComicIds(List<ComicBean> comics) {
        String comicIds = "";
        if(ListUtils.isNotEmpty(comics)) {
            List<ComicBean> sortedComics = getSelectedComics();
            for (int i = 0; i < sortedComics.size(); i++) {
                comicIds += sortedComics.get(i).getComicId();
                if (i != sortedComics.size() - 1) {
                    comicIds += ",";
                }
            }
        }
        return comicIds;
    }

    /**
     * 从书单中删除已选中漫画
     */
    private void removeSelectedComics() {
        // The dialog is dismissed in each callback below, and on success the activity also
        // finishes.
        progressDialog = DialogUtils.createLoadingDialog(getActivity(), "正在删除漫画", false, null);
        String comicIds = joinComicIds(getSelectedComics());
        ApiManager.getInstance(getActivity())
                .deleteComicFromBook(bookId, comicIds, PreferenceKeys.firstText,
                        PreferenceKeys.secondText)
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        BaseResult rsp = (BaseResult) o;
                        if (rsp.isSuccess()) {
                            // Removal first takes the selected comics in list order from a copy of
                            // the items, then removes those from the adapter's own list; e.g. 5
                            // comics with 2 selected leave 3, reported as the new total.
                            List<ComicBean> removeSortComics = new ArrayList<>(adapter.getItems());
                            removeSortComics.retainAll(getSelectedComics());
                            adapter.getItems().removeAll(removeSortComics);
                            adapter.notifyDataSetChanged();
                            if (ListUtils.isNotEmpty(adapter.getSelectedComics())) {
                                adapter.getSelectedComics().clear();
                            }

                            if(listener != null){
                                listener.onSelectedCountChanged(adapter.getItems().size(), getSelectedComics().size());
                                listener.onAllSelectedChanged(false);
                            }

                            // 发出书单删除漫画的广播
                            Intent intent = new Intent();
                            intent.setAction("bc_book_delete_comic");
                            // Other screens listening for this action learn which book changed
                            // through "key_bc_operate_book_id"; this fragment's own receiver also
                            // matches the action.
                            intent.putExtra("key_bc_operate_book_id", bookId);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                            DialogUtils.showToast(getActivity(), "删除漫画成功", false);
                            DialogUtils.dismissDialog(progressDialog);
                            getActivity().finish();
                        } else {
                            DialogUtils.showToast(getActivity(), rsp.getMessage(), false);
                            DialogUtils.dismissDialog(progressDialog);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable e = (Throwable) o;
                        // On error the throwable's message is toasted and the dialog dismissed,
                        // and the list is left as it was.
                        DialogUtils.showToast(getActivity(), e.getMessage(), false);
                        DialogUtils.dismissDialog(progressDialog);
                    }
                });
    }

    /**
     * 将书单中选择的漫画添加到其他书单
     */
    public void moveToOtherBook() {
        if (!ListUtils.isEmpty(getSelectedComics())) {
            // This copy of all rows is narrowed to the selection on an io thread, so the
            // BookComicBeans keep list order rather than tap order.
            final List<ComicBean> selectSortComics = new ArrayList<>(adapter.getItems());
            final List<BookComicBean> bookComicBeanList = new ArrayList<>();
            Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    selectSortComics.retainAll(getSelectedComics());
                    for (int i = 0; i < selectSortComics.size(); i++) {
                        BookComicBean bookComicBean =
                                BookComicBean.covertBookComicBean(selectSortComics.get(i));
                        bookComicBeanList.add(bookComicBean);
                    }
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
                @Override
                public void onCompleted() {
                    // The next activity starts only after the conversion has completed.
                    startActivity(SelectBookAddComicActivity.newIntent(getActivity(), bookComicBeanList));
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {

                }
            });

        } else {
            DialogUtils.showCustomToast(getActivity(), getString(R.string.mkz_please_select_comic_first), false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter, so a tap on the footer row gives null and is
        // ignored.
        ComicBean comicBean = (ComicBean) parent.getAdapter().getItem(position);
        if (comicBean == null) {
            return;
        }
        List<ComicBean> selected = adapter.getSelectedComics();
        // Same toggle as the search screen: removal always reports not-all-selected, and adding
        // reports all-selected when the selection size equals the adapter count, e.g. 4 rows with
        // 3 chosen becomes 4 == 4.
        if (ListUtils.isNotEmpty(selected) && selected.contains(comicBean)) {
            selected.remove(comicBean);
            if(listener != null) {
                listener.onAllSelectedChanged(false);
            }
        } else {
            selected.add(comicBean);
            if (selected.size() == adapter.getCount() && listener != null) {
                listener.onAllSelectedChanged(true);
            }
        }
        if (listener != null) {
            // The counts go out after every tap, e.g. (4, 4) after the tap above.
            listener.onSelectedCountChanged(adapter.getItems().size(), selected.size());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRetry() {

    }
}
