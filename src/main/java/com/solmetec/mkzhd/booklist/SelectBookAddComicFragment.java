/*
 * Lists the signed-in user's own books and, when one is tapped, adds the comics handed in through
 * setSelectedComics to that book. The base list fragment drives paging through getPageSize,
 * createRequest and parseResponse, and shows rows with the adapter from createAdapter. onItemClick
 * joins the comic ids off the main thread, then addComicsToBook calls the server. On success a
 * local broadcast carrying the book id is sent and the host activity finishes. The receiver
 * registered in onCreate listens for that same action, so any instance of this screen still open
 * also finishes.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.bean.BookComicBean;
import com.midafen.xmtj.book.httpresult.BookListResult;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.SelectBookAdapter;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.views.pulltorefresh.PullToRefreshBase;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.List;
import java.util.concurrent.Callable;

public class SelectBookAddComicFragment extends BaseListFragment<BookBean, BookListResult, BookListResult> implements
		AdapterView.OnItemClickListener {
	private UserManager userInfo;
	private SelectBookAdapter adapter6;
	private List<BookComicBean> selectedComics;
	private Dialog loadingDialog;
	/**
	 * Comma-joined ids of selectedComics. The join runs only while this is empty, so it is built
	 * on the first item click and reused on later clicks.
	 */
	private String comicIds = "";
	/**
	 * Static, so a listener set on one instance is shared by every instance of the fragment.
	 */
	private static OnSelectFinishListener selectFinishListener;

	public static SelectBookAddComicFragment newInstance() {
		SelectBookAddComicFragment instance = new SelectBookAddComicFragment();
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("bc_add_comic_creat_book");
		// Registered here and unregistered in onDestroy. The pair must stay matched, or the
		// receiver keeps getting broadcasts after the fragment is gone.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bookCreatedReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookCreatedReceiver);
	}

	private BroadcastReceiver bookCreatedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("mkz_log", "SelectBookAddComicFragment onReceive: ");
			String action = intent.getAction();
			// Fires for this screen's own success broadcast as well as one sent by another
			// instance, and closes the host activity either way.
			if ("bc_add_comic_creat_book".equals(action)) {
				getActivity().finish();
			}
		}
	};

	public interface OnSelectFinishListener {
	}

	public void setListener(OnSelectFinishListener listener) {
		SelectBookAddComicFragment.selectFinishListener = listener;
	}

	/**
	 * Must be called before the user taps a book. With a null or empty list no ids are built, and
	 * a tap only closes the loading dialog.
	 */
	public void setSelectedComics(List<BookComicBean> selectedComics) {
		this.selectedComics = selectedComics;
	}

	@Override
	protected View createEmptyView(ViewGroup parent) {
		return inflater.inflate(R.layout.mkz_layout_select_book_add_comic_empty_default, parent, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userInfo = UserManager.getInstance();
		// Without a user id the host is finished, but the view is still created and returned
		// below.
		if (TextUtils.isEmpty(userInfo.getUid()))
			getActivity().finish();
		if (getArguments() != null){

		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		getListView().setDividerHeight(0);
		getListView().setSelector(R.color.mkz_transparent);
		getListView().setVerticalScrollBarEnabled(false);
		// Row taps go to this fragment's onItemClick.
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected int getPageSize() {
		// The base list treats six rows as a page; createRequest asks the server for twice that.
		return 6;
	}

	@Override
	protected Observable<BookListResult> createRequest(boolean refresh,
			int pageNum, int pageSize) {
		// Example: for pageSize 6 the call requests 12 books for pageNum. bindToLifecycle ties the
		// request to the fragment's lifecycle; the network work runs on the io scheduler and
		// results arrive on the main thread, where the list is updated.
		return ApiManager
				.getInstance(getContext())
				.getUserCreatedBooks(UserManager.getInstance().getUid(),
						UserManager.getInstance().getSign(), pageNum,
						pageSize * 2).compose(this.<BookListResult>bindToLifecycle())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	protected ArrayListAdapter<BookBean> createAdapter() {
		adapter6 = new SelectBookAdapter(getContext());
		return adapter6;
	}

	@Override
	protected BookListResult parseResponse(BookListResult response) {
		// The list result is used as-is, so the request type and the parsed type are the same.
		return response;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final BookBean book = (BookBean) parent.getAdapter()
				.getItem(position);
		// Rows without a book, or with an empty book id, are ignored.
		if (book == null || TextUtils.isEmpty(book.getBook_id()))
			return;
		// The dialog stays up until onNext or one of addComicsToBook's callbacks dismisses it.
		loadingDialog = DialogUtils.createLoadingDialog(getActivity(), "正在添加漫画到书单", false,
				null);

		Observable
				.fromCallable(new Callable<Void>() {

					/**
					 * 如果选中有漫画，则把所选漫画一起放进书里
					 */
					public Void call() throws Exception {
						// Example: comics with ids 12 and 40 give the string 12,40. No comma
						// follows the last id.
						if (ListUtils.isNotEmpty(selectedComics) && TextUtils.isEmpty(comicIds)) {
							comicIds = "";
							for (int i = 0; i < selectedComics.size(); i++) {
								comicIds += selectedComics.get(i).getComic_id();
								if (i != selectedComics.size() - 1)
									comicIds += ",";
							}
						}
						return null;
					}

				}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
				.subscribe(new Subscriber<Void>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
					}

					@Override
					public void onNext(Void t) {
						// Runs on the main thread. An empty id string means nothing was selected,
						// so only the dialog is closed.
						if (!TextUtils.isEmpty(comicIds))
							addComicsToBook(book);
						else
							DialogUtils.dismissDialog(loadingDialog);
					}
				});
	}

	// 添加
	private void addComicsToBook(final BookBean book) {
		// Sends the book id and the comma-joined comicIds together with the user's uid and sign.
		// The call is bound to the lifecycle and its result is handled on the main thread.
		ApiManager
				.getInstance(getContext())
				.addComicToBook(book.getBook_id(), comicIds, userInfo.getUid(),
						userInfo.getSign()).compose(this.<BaseResult>bindToLifecycle()).subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1() {

					@Override
					public void call(Object param) {
						BaseResult result = (BaseResult) param;
						// The dialog closes and the server message is shown whether or not the add
						// succeeded.
						DialogUtils.dismissDialog(loadingDialog);
						DialogUtils.showToast(getActivity(),
								result.getMessage(), false);
						if (result.isSuccess()) {
							// The action matches the one bookCreatedReceiver listens for;
							// key_bc_operate_book_id tells any other receiver which book was
							// changed.
							Intent intent = new Intent();
							intent.setAction("bc_add_comic_creat_book");
							intent.putExtra("key_bc_operate_book_id",
									book.getBook_id());
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
							getActivity().finish();
						}
					}

				}, new Action1() {

					@Override
					public void call(Object param) {
						Throwable e = (Throwable) param;
						// Network or server failures end the same way: the dialog closes and the
						// exception message is shown.
						DialogUtils.dismissDialog(loadingDialog);
						DialogUtils.showToast(getActivity(), e.getMessage(), false);
					}

				});
	}
}
