/*
 * Shows a book list's comics as a selectable list, so the user can either remove the selected
 * comics from the book through the API or pass them on to a screen that adds them to a book.
 * onCreate checks the arguments written by newInstance and registers for local book broadcasts.
 * onViewCreated then converts the BookComicBean list to ComicBean items on an IO thread and fills
 * the adapter on the main thread. Item taps and selectAll change the adapter's selection, and
 * counts and select-all state are reported through a static SelectionListener. A successful delete
 * sends bc_book_delete_comic, and any of the four book actions in the receiver finishes the host
 * activity.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midafen.xmtj.book.bean.BookComicBean;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.base.fragment.BaseDetailFragment;
import com.umeng.umzid.cache.PreferenceKeys;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * The fragment is its own item click listener, so list taps reach onItemClick and toggle selection
 * there.
 */
public class BookComicBatchManageFragment extends BaseDetailFragment implements AdapterView.OnItemClickListener {

    private UserManager userInfo;
    /**
     * Stays "" until onCreate copies the arguments; bookId is sent both to deleteBookComics and in
     * the delete broadcast's extra.
     */
    private String authorId = "";
    private String bookId = "";

    private ListView listView;
    /**
     * Source list taken from the arguments; only the conversion callable in initView reads it.
     */
    private List<BookComicBean> bookComicBeans;

    private ComicSelectAdapter adapter;
    private View footerView;
    /**
     * Filled on an IO thread and handed to the adapter in onCompleted; it is cleared first, so a
     * second run does not append duplicates.
     */
    private List<ComicBean> comics = new ArrayList<>();

    /**
     * Created anew for each delete and dismissed on the success, failure and error paths of that
     * request.
     */
    private Dialog loadingDialog;
    /**
     * Any of the four book actions finishes the host activity, including the bc_book_delete_comic
     * that this fragment sends itself after a delete.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mkz_log", "BookListFragment onReceive: ");
            String action = intent.getAction();
            if ("bc_book_delete".equals(action)
                    || "bc_book_delete_comic".equals(action)
                    || "bc_book_add_comic".equals(action)
                    || "bc_add_comic_creat_book".equals(action)) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The list must be present and non-empty; the emptiness check casts it to List<?> to call
        // ListUtils.isEmpty.
        if (bundle == null
                || TextUtils.isEmpty(bundle.getString("book_id"))
                || TextUtils.isEmpty(bundle.getString("author_id"))
                || bundle.getSerializable("book_comic_bean_list") == null
                || ListUtils.isEmpty((List<?>)bundle.getSerializable("book_comic_bean_list"))) {
            // The activity finishes when an argument is missing, and the method returns before the
            // reads below.
            getActivity().finish();
            return;
        }
        authorId = bundle.getString("author_id");
        bookId = bundle.getString("book_id");
        // Unchecked cast: the elements are taken to be BookComicBean, as newInstance stores them.
        bookComicBeans = (List<BookComicBean>) bundle.getSerializable("book_comic_bean_list");
        userInfo = UserManager.getInstance();
        if (TextUtils.isEmpty(userInfo.getUid())) {
            getActivity().finish();
        }
        authorId.equals(UserManager.getInstance().getUid());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bc_book_delete");
        intentFilter.addAction("bc_book_delete_comic");
        intentFilter.addAction("bc_book_add_comic");
        intentFilter.addAction("bc_add_comic_creat_book");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive; onDestroy removes the same receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Shows state 2 until the conversion in initView finishes; onCompleted then moves to 1 or
        // 3, and onError moves to 4.
        showStateView(2);
    }

    private void initView(View view) {
        userInfo = UserManager.getInstance();
        if (TextUtils.isEmpty(userInfo.getUid())) {
            getActivity().finish();
        }
        footerView = createFooterView();
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new ComicSelectAdapter(getContext());
        // The footer is added before setAdapter, which older ListView versions require. It also
        // makes the ListView wrap the adapter, which matters in onItemClick.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // subscribeOn runs the callable on Schedulers.io and observeOn delivers onCompleted on the
        // main thread. The callable's work is its side effect on comics, so onNext is left empty.
        rx.Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                comics.clear();
                if (ListUtils.isNotEmpty(bookComicBeans)) {
                    ComicBean comicBean;
                    for (int i = 0; i < bookComicBeans.size(); i++) {
                        comicBean = bookComicBeans.get(i).covertComicBean();
                        comics.add(comicBean);
                    }
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
          .subscribeOn(Schedulers.io())
          .subscribe(new rx.Subscriber<Void>() {
              @Override
              public void onCompleted() {
                  adapter.setItems(comics);
                  adapter.notifyDataSetChanged();
                  // An empty result switches to state 3, turns edit mode off and reports 0 of 0.
                  if (ListUtils.isNotEmpty(comics)) {
                      showStateView(1);
                      if (listener != null) {
                          listener.onEditModeChanged(true);
                          listener.onCountChanged(comics.size(), getSelectedComics().size());
                      }
                  } else {
                      showStateView(3);
                      if (listener != null) {
                          listener.onEditModeChanged(false);
                          listener.onCountChanged(0, 0);
                      }
                  }
              }

              @Override
              public void onError(Throwable e) {
                  showStateView(4);
              }

              @Override
              public void onNext(Void aVoid) {

              }
          });
    }

    /**
     * Returns null until initView has created the adapter.
     */
    public List<ComicBean> getComics() {
        return adapter != null ? adapter.getItems() : null;
    }

    public List<ComicBean> getSelectedComics() {
        return adapter != null ? adapter.getSelectedComics() : null;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_book_batch_manage, parent, false);
    }

    /**
     * Inflated with no parent; the three book detail views are hidden and the rest of the footer
     * layout stays visible. Uses the layoutInflater inherited from the base class.
     */
    protected View createFooterView() {
        View view = layoutInflater.inflate(R.layout.book_comic_detail_footer, null);
        view.findViewById(R.id.book_detail_last_collect_person).setVisibility(View.GONE);
        view.findViewById(R.id.book_detail_creat_time).setVisibility(View.GONE);
        view.findViewById(R.id.book_subtitle).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected void onRetry() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the wrapper that ListView adds for the footer; for the footer row
        // getItem returns the footer's data, which is null here, so footer taps stop at the check
        // below.
        ComicBean comicBean = (ComicBean) parent.getAdapter().getItem(position);
        if (comicBean == null) {
            return;
        }
        List<ComicBean> selects = adapter.getSelectedComics();
        // Toggles the tapped comic. Deselecting always clears select-all. Selecting reports
        // select-all only when the selection size reaches adapter.getCount(); with 3 comics and 2
        // selected, tapping the third gives 3 == 3 and onSelectAllChanged(true).
        if (ListUtils.isNotEmpty(selects)
                && selects.contains(comicBean)) {
            selects.remove(comicBean);
            if (listener != null) {
                listener.onSelectAllChanged(false);
            }
        } else {
            selects.add(comicBean);
            if (selects.size() == adapter.getCount()) {
                if (listener != null) {
                    listener.onSelectAllChanged(true);
                }
            }
        }
        if (listener != null) {
            // Both counts go to the listener after every toggle; adapter.getItems() is the full list of
            // comics.
            listener.onCountChanged(adapter.getItems().size(), selects.size());
        }
        // Redraws the rows so each checked state matches the new selection.
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing is deleted without confirmation: deleteSelectedComics runs only from the dialog's
     * positive button, and the negative button has no listener.
     */
    public void confirmRemoveFromBook() {
        if (ListUtils.isEmpty(getSelectedComics())) {
            DialogUtils.showCustomToast(getActivity(), getString(R.string.mkz_checked_none_msg), false);
            return;
        }
        DialogUtils.showConfirmDialog(getActivity(), "",
                "是否将选中作品从书单中移出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedComics();
                    }
                }, null);
    }

    public void addSelectedToBook() {
        if (ListUtils.isNotEmpty(getSelectedComics())) {
            // The copy of the full item list is filtered to the selection, so the beans follow
            // list order, not tap order. With items A, B, C and taps on C then A, the beans are A,
            // C.
            final List<ComicBean> selects = new ArrayList<>(adapter.getItems());
            final List<BookComicBean> beans = new ArrayList<>();
            rx.Observable.fromCallable(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    selects.retainAll(getSelectedComics());
                    BookComicBean bean;
                    for (int i = 0; i < selects.size(); i++) {
                        bean = BookComicBean.covertBookComicBean(selects.get(i));
                        beans.add(bean);
                    }
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new rx.Subscriber<Void>() {
                @Override
                public void onCompleted() {
                    // Hands the converted beans to SelectBookAddComicActivity; errors in the
                    // conversion are ignored, and then no screen opens.
                    startActivity(SelectBookAddComicActivity.newIntent(getActivity(), beans));
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {

                }
            });

        } else {
            DialogUtils.showCustomToast(getActivity(), getString(R.string.mkz_checked_none_msg), false);
        }
    }

    private void deleteSelectedComics() {
        loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "正在删除漫画", false, null);
        // Comma-joined ids of the current selection, for example "12,7,30".
        String comicIds = joinComicIds(getSelectedComics());
        ApiClient.getInstance(getActivity())
                .deleteBookComics(bookId, comicIds, PreferenceKeys.firstText, PreferenceKeys.secondText)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // On success the selected comics are taken out of the adapter and the
                        // selection is cleared before the counts are reported. On failure the
                        // server message is shown and the selection is kept, so the user can try
                        // again.
                        if (baseResult.isSuccess()) {
                            // retainAll on a copy finds the adapter items that are selected, and
                            // removeAll takes those same items out of the adapter's list; both
                            // match items by equals.
                            List<ComicBean> datas = new ArrayList<>(adapter.getItems());
                            datas.retainAll(getSelectedComics());
                            adapter.getItems().removeAll(datas);
                            adapter.notifyDataSetChanged();
                            if (ListUtils.isNotEmpty(adapter.getSelectedComics())) {
                                adapter.getSelectedComics().clear();
                            }
                            if (listener != null) {
                                listener.onCountChanged(adapter.getItems().size(), getSelectedComics().size());
                                listener.onSelectAllChanged(false);
                            }
                            Intent intent = new Intent();
                            intent.setAction("bc_book_delete_comic");
                            intent.putExtra("key_bc_operate_book_id", bookId);
                            // This broadcast also reaches this fragment's own receiver, which
                            // finishes the activity as well.
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            DialogUtils.showToast(getActivity(), "删除漫画成功", false);
                            DialogUtils.dismissDialog(loadingDialog);
                            getActivity().finish();

                        } else {
                            DialogUtils.showToast(getActivity(), baseResult.getMessage(), false);
                            DialogUtils.dismissDialog(loadingDialog);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.showToast(getActivity(), throwable.getMessage(), false);
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    /**
     * The argument only decides whether anything is built; the ids come from getSelectedComics().
     * Three selected comics with ids 12, 7 and 30 give "12,7,30"; an empty argument gives "".
     */
    private String joinComicIds(List<ComicBean> comicBeans) {
        String comicIds = "";
        if (ListUtils.isNotEmpty(comicBeans)) {
            List<ComicBean> selects = getSelectedComics();
            for (int i = 0; i < selects.size(); i++) {
                comicIds = comicIds + selects.get(i).getComicId();
                if (i != selects.size() - 1) {
                    comicIds = comicIds + ",";
                }
            }
        }
        return comicIds;
    }

    /**
     * Does nothing when the adapter is missing or has no items; only the adapter's selection
     * changes here, and no listener callback is made.
     */
    public void selectAll(boolean selectAll) {
        if (adapter != null && ListUtils.isNotEmpty(adapter.getItems())) {
            if (selectAll) {
                adapter.selectAll();
            } else {
                adapter.clearSelection();
            }
        }
    }

    /**
     * Static, so one listener is shared by every instance of this fragment and stays set after it
     * is destroyed; every callback site checks it for null.
     */
    private static BookComicBatchManageFragment.SelectionListener listener;

    /**
     * comicCount is the number of comics in the list, selectCount the number selected; edit mode
     * is on only when the list has comics.
     */
    public static interface SelectionListener {
        void onCountChanged(int comicCount, int selectCount);
        void onSelectAllChanged(boolean isSelectAll);
        void onEditModeChanged(boolean isEditModel);
    }

    /**
     * An instance method that writes the static field, so the last call replaces the listener for
     * all instances.
     */
    public void setSelectionListener(BookComicBatchManageFragment.SelectionListener selectionListener) {
        BookComicBatchManageFragment.listener = selectionListener;
    }

    /**
     * The keys written here are the ones onCreate reads. The list is cast to Serializable, so a
     * List class that is not Serializable throws ClassCastException.
     */
    public static BookComicBatchManageFragment newInstance(String authorId, String bookId, List<BookComicBean> bookComicBeans) {
        BookComicBatchManageFragment fragment = new BookComicBatchManageFragment();
        Bundle args = new Bundle();
        args.putString("author_id", authorId);
        args.putString("book_id", bookId);
        args.putSerializable("book_comic_bean_list", (Serializable) bookComicBeans);
        fragment.setArguments(args);
        return fragment;
    }
}
