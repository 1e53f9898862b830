/*
 * Shows one book list's comics and its header info, and lets the user collect the book, add,
 * remove, favorite or share comics, and add comics through other screens. Comparing the current
 * user id with authorId picks between owner endpoints, which also send uid and sign, and public
 * endpoints, both for the header info and for the paged comic list. Writes that change a book send
 * local broadcasts carrying the book id. The receiver registered in onCreate reloads the list or
 * closes the screen when a broadcast names this book, so deleting a comic here refreshes the list
 * through that same loop. Network calls run on the io scheduler, deliver on the main thread and
 * are bound to the fragment lifecycle.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.midafen.xmtj.book.BookDialogs;
import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.httpresult.BookComicListResult;
import com.midafen.xmtj.book.httpresult.BookDetailResult;
import com.midafen.xmtj.book.httpresult.BookListResult;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.BookDetailPresenter;
import com.umeng.umzid.cache.FavoriteFragment;
import com.umeng.umzid.cache.FormatUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.PreferenceKeys;
import com.umeng.umzid.cache.ShareUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.push.PushTagAliasManager;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserCollectionFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fills in the hooks of BookDetailPresenter. bookId, authorId, comics, page, pageSize,
 * collectView, bookBean, footerView and collected are used here without being declared, so they
 * come from that superclass.
 */
public class BookDetailFragment extends BookDetailPresenter {

    /**
     * Request code shared by the three add-comic screens started in addComic. onActivityResult
     * must read it as this.requestCode because its own parameter of the same name shadows the
     * field.
     */
    public final int requestCode = 101;

    /**
     * Stores the book id and author id in the fragment arguments under "book_id" and "author_id",
     * which the framework keeps when it recreates the fragment.
     */
    public static BookDetailFragment newInstance(String id, String authorId) {
        BookDetailFragment mkzBookDetailFragment = new BookDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("book_id", id);
        bundle.putString("author_id", authorId);
        mkzBookDetailFragment.setArguments(bundle);
        return mkzBookDetailFragment;
    }

    /**
     * Listens for four book-change actions from onCreate until onDestroy unregisters the same
     * receiver instance. Registering here rather than with the view means broadcasts sent while
     * another screen is on top still reach this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bc_book_delete");
        intentFilter.addAction("bc_book_delete_comic");
        intentFilter.addAction("bc_book_add_comic");
        intentFilter.addAction("bc_add_comic_creat_book");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(collectionReceiver, intentFilter);
    }

    /**
     * Unregisters the receiver from onCreate so broadcasts stop reaching this fragment once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(collectionReceiver);
    }

    /**
     * Acts only when the broadcast's "key_bc_operate_book_id" equals this book's id, so changes to
     * other book lists are ignored. An empty bookId matches nothing.
     */
    private BroadcastReceiver collectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("mkz_log", "MkzBookDetailFragment onReceive: ");
            String action = intent.getAction();
            String id = intent.getStringExtra("key_bc_operate_book_id");
            // Adding or removing comics, including adding to a newly created book, reloads the
            // comic list.
            if (!TextUtils.isEmpty(bookId) && bookId.equals(id) && ("bc_book_delete_comic".equals(action) || "bc_book_add_comic".equals(action) || "bc_add_comic_creat_book".equals(action))) {
                refresh();
            } else if (!TextUtils.isEmpty(bookId) && bookId.equals(id) && "bc_book_delete".equals(action)) {
                // The book itself was deleted, so the host activity is closed instead of showing a
                // stale list.
                getActivity().finish();
            }
        }
    };

    /**
     * Stores the total from the response in totalCount. Only when the host is
     * MkzBookDetailActivity is the total passed on for display; other hosts just keep the value.
     */
    @Override
    protected void showData(BookComicListResult resultData) {
        super.showData(resultData);
        this.totalCount = resultData.getCount();
        if (getActivity() instanceof MkzBookDetailActivity) {
            ((MkzBookDetailActivity) getActivity()).updateComicCount(totalCount);
        }
    }

    /**
     * Loads the header info for the book. The owner path calls getUserBookDetail with the user's
     * uid and sign, and everyone else gets getBookInfo with only the book id. Both paths pass
     * result.data to bindBookInfo. Errors are dropped without any message, leaving the header
     * unchanged.
     */
    @Override
    protected void initAdapterData() {
        if (authorId.equals(UserManager.getInstance().getUid())) {
            ApiManager.getInstance(getActivity())
                    .getUserBookDetail(bookId, UserManager.getInstance().getUid(),
                            UserManager.getInstance().getSign())
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BookDetailResult>() {
                        @Override
                        public void call(BookDetailResult result) {
                            bindBookInfo(result.data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable data) {

                        }
                    });
        } else {
            ApiManager.getInstance(getActivity())
                    .getBookInfo(bookId)
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BookDetailResult>() {
                        @Override
                        public void call(BookDetailResult result) {
                            bindBookInfo(result.data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable data) {

                        }
                    });
        }
    }

    /**
     * Requests page 1 of the user's collected book lists with a page size of 100. A collected book
     * outside those first 100 entries is not found, and the collect button then stays as it was.
     */
    @Override
    protected void initData() {
        //进入页面先获取这个书单是否收藏
        ApiManager.getInstance(getContext())
                .getUserBookCollection(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(),
                        1, 100)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BookListResult>() {
                    @Override
                    public void call(BookListResult data) {
                        // Compares bookId with the book id of each returned entry and stops at the
                        // first match. With no match, collected and the button are left unchanged.
                        if (data.getDataList(1).size() > 0) {
                            int size = data.getDataList(1).size();
                            for (int i = 0; i < size; i++) {
                                if (bookId.equals(((BookBean) data.getDataList(0).get(i)).getBook_id())) {
                                    collected = true;
                                    setTextDrawable(collectView, R.drawable.ic_bookdetail_coll_on);
                                    // A collected book whose reported count is 0 is shown as 1,
                                    // since at least this user has collected it. For example, a
                                    // count of 0 is stored as 1 and formatCount(1) is displayed.
                                    if (bookBean.getCollection_count() == 0) {
                                        bookBean.setCollection_count(1);
                                        collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count()));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable data) {

                    }
                });
    }

    /**
     * Opens an action dialog for the tapped comic, with a header showing its cover, title and
     * author. The labels depend on ownership and favorite state: the owner sees "删除" instead of
     * "加到书单", and a comic already in UserManager's collection shows "取消收藏".
     */
    @Override
    protected void onItemSelected(final int position) {
        final boolean isOwner = authorId.equals(UserManager.getInstance().getUid());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mkz_layout_dialog_header, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.header_img);
        TextView textView = (TextView) view.findViewById(R.id.header_title);
        TextView textView2 = (TextView) view.findViewById(R.id.header_author);
        comicBean = adapter.getItem(position);
        boolean isCollection = false;
        // Scans the user's collected comics by id. isCollection decides both the label and whether
        // the favorite action adds or cancels.
        for (int i = 0; i < UserManager.getInstance().getComics().size(); i++) {
            if (comicBean.comic_id.equals(((ComicBean) UserManager.getInstance().getComics().get(i)).getComicId())) {
                isCollection = true;
                break;
            }
        }
        PageImageLoader.load(getActivity(), PageImageLoader.appendSuffixForUrl(comicBean.cover, "!cover-200-x"), 0, imageView);
        textView.setText(comicBean.title);
        textView2.setText(comicBean.author_title);
        String[] items = new String[]{"加到书单", "收藏", "分享"};
        if (isOwner) {
            items[0] = "删除";
        }
        if (isCollection) {
            items[1] = "取消收藏";
        }
        // isCollection is reassigned in the loop, so it is not effectively final; the anonymous
        // listener can only capture this final copy.
        final boolean favorited = isCollection;
        BookDialogs.showListDialogWithHeader(getActivity(), view, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                String contentText = "";
                // Choice 1 requires a login. Non-owners go to SelectBookAddComicActivity with a
                // one-comic list, while owners fall through to a removal confirmation with this
                // text.
                if (which == 1) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        onLoginRequired();
                        return;
                    }
                    if (!isOwner) {
                        List comics = new ArrayList<>();
                        comics.add(comicBean);
                        startActivity(SelectBookAddComicActivity.newIntent(getActivity(), comics));
                        return;
                    } else {
                        contentText = "是否将该作品从书单中移除";
                    }
                } else if (which == 2) {
                    // The favorite state read when the dialog opened decides the direction; the
                    // collection is not scanned again at tap time.
                    if (favorited) {//取消收藏
                        cancelComicFavorite(comicBean.comic_id);
                    } else {//收藏
                        addComicFavorite(comicBean.comic_id);
                    }
                    return;
                } else if (which == 3) {
                    openReader();
                    return;
                }
                // Reached by the owner's choice 1, which set contentText, and by any choice
                // outside 0 to 4. The login is checked again before the confirmation is shown.
                if (which != 4 && which != 0) {
                    if (!UserManager.getInstance().isLoggedIn()) {
                        onLoginRequired();
                        return;
                    }
                    BookDialogs.showConfirmDialog2(getActivity(), "", contentText,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The confirmation only acts for choice 1. Deletion uses the
                                    // position captured when the dialog was built.
                                    if (which == 1) {
                                        deleteComicFromBook(bookId, comicBean.comic_id, position);
                                    }
                                }
                            }, null);
                }

            }
        });
    }

    /**
     * Shares the comic through ShareUtils after converting it with covertComicBean, rather than
     * opening a reader. It relies on comicBean, which onItemSelected sets.
     */
    @Override
    protected void openReader() {
        ShareUtils.share2(getActivity(), comicBean.covertComicBean());
    }

    /**
     * Builds the request for the current page from the superclass's page and pageSize, without
     * subscribing to it. The owner reads through getUserComicList with uid and sign, and others
     * read through getBookComics.
     */
    @Override
    protected Observable<BookComicListResult> createRequest(final boolean isRefresh) {
        Observable<BookComicListResult> observable = null;
        if (authorId.equals(UserManager.getInstance().getUid())) {
            observable = ApiManager.getInstance(getActivity())
                    .getUserComicList(bookId, page, pageSize,
                            UserManager.getInstance().getUid(),
                            UserManager.getInstance().getSign());
        } else {
            observable = ApiManager.getInstance(getActivity())
                    .getBookComics(bookId, page, pageSize);
        }
        return observable;
    }

    /**
     * Offers three sources for new comics: index 0 is history, 1 is favorites and 2 is search. A
     * logged-in user gets the picker started for a result under requestCode, so a successful add
     * reloads the list. A logged-out user is sent to LoginActivity, and nothing is reloaded
     * afterwards.
     */
    @Override
    public void addComic() {
        showListDialog(getActivity().getResources().getStringArray(R.array.mkz_add_relative_comic), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Log.d("mkz_log", "从我的历史中添加");
                    if (UserManager.getInstance().isLoggedIn()) {
                        startActivityForResult(AddBookComicFromHistoryActivity.createIntent(getActivity(), bookId), requestCode);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } else if (which == 1) {
                    Log.d("mkz_log", "从我的收藏中添加");
                    if (UserManager.getInstance().isLoggedIn()) {
                        startActivityForResult(AddBookComicFromFavoriteActivity.createIntent(getActivity(), bookId), requestCode);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } else if (which == 2) {
                    Log.d("mkz_log", "搜索添加");
                    if (UserManager.getInstance().isLoggedIn()) {
                        startActivityForResult(AddBookComicFromSearchActivity.createIntent(getActivity(), bookId), requestCode);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Passes the author id, the book id and the currently loaded comics to the batch screen. It is
     * started without a result, so onActivityResult never reloads for it.
     */
    @Override
    public void batchManageComics() {
        startActivity(BookComicBatchManageActivity.createIntent(getActivity(), authorId, bookId, comics));
    }

    /**
     * Reloads only when three conditions hold: the result is RESULT_OK, the request code is the
     * 101 used by addComic, and data is not null. A cancelled picker, or a result without data,
     * leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == this.requestCode && data != null) {
            refresh();
        }
    }

    /**
     * Builds the list footer from mkz_layout_list_foot_loading. Tapping its error view switches
     * the footer to the loading state (state 1) and calls loadData(false) to retry.
     */
    @Override
    protected View createFooterView() {
        View footerLayout = inflater.inflate(R.layout.mkz_layout_list_foot_loading, null);
        footerLayout.findViewById(R.id.loading_error).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { //重试
                setFooterState(1);
                loadData(false);
            }
        });
        return footerLayout;
    }

    @Override
    protected void onComicClicked(int position) {
        // The position indexes comics directly, so it must be valid for the currently loaded
        // list.
        startActivity(ComicDetailActivity.buildDetailIntent(comics.get(position).comic_id));
    }

    /**
     * Sends the user to LoginActivity without waiting for a result.
     */
    @Override
    protected void onLoginRequired() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Disables the collect button while the request is in flight so repeated taps cannot send
     * duplicate requests. Both callbacks re-enable it.
     */
    @Override
    protected void collectBook() {
        collectView.setEnabled(false);
        ApiManager.getInstance(getActivity())
                .addBookCollection(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(), bookId)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult data) {
                        collected = true;
                        collectView.setEnabled(true);
                        setTextDrawable(collectView, R.drawable.ic_bookdetail_coll_on);
                        // The text is set from the old count plus one before the bean is updated;
                        // for example, 5 is shown and stored as 6.
                        collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count() + 1));
                        bookBean.setCollection_count(bookBean.getCollection_count() + 1);
                        BookDialogs.showToast2(getActivity(), "收藏成功", false);
                        // Sends bc_book_favorite with the book id to any local listener of that
                        // action.
                        Intent intent = new Intent();
                        intent.setAction("bc_book_favorite");
                        intent.putExtra("key_bc_operate_book_id", bookId);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable data) {
                        collectView.setEnabled(true);
                    }
                });
    }

    /**
     * Removes the book from the user's collection, with the button disabled until either callback
     * re-enables it.
     */
    @Override
    protected void cancelCollectBook() {
        collectView.setEnabled(false);
        ApiManager.getInstance(getActivity()).cancelBookCollection(UserManager.getInstance().getUid(),
                UserManager.getInstance().getSign(), bookId)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult data) {
                collected = false;
                // A new count above zero is shown as a number; otherwise the plain label "收藏" is
                // shown. For example, a count of 1 becomes the label rather than 0.
                if (bookBean.getCollection_count() - 1 > 0) {
                    collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count() - 1));
                } else {
                    collectView.setText("收藏");
                }
                collectView.setEnabled(true);
                bookBean.setCollection_count(bookBean.getCollection_count() - 1);
                setTextDrawable(collectView, R.drawable.ic_bookdetail_coll);
                BookDialogs.showToast2(getActivity(), "取消收藏成功", false);
                // Sends bc_book_cancel_favorite with the book id to any local listener of that
                // action.
                Intent intent = new Intent();
                intent.setAction("bc_book_cancel_favorite");
                intent.putExtra("key_bc_operate_book_id", bookId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable data) {
                collectView.setEnabled(true);
            }
        });
    }

    /**
     * The footer has three views, and each state shows at most one: 1 is loading, 2 is no more, 3
     * is error and 4 hides all three. Any other value leaves the footer unchanged. footerView must
     * already exist before this is called.
     */
    @Override
    protected void setFooterState(int state) {
        switch (state) {
            case 1:
                footerView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            case 2:
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                footerView.findViewById(R.id.no_more).setVisibility(View.VISIBLE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
            case 3:
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.VISIBLE);
                break;
            case 4:
                footerView.findViewById(R.id.loading).setVisibility(View.GONE);
                footerView.findViewById(R.id.no_more).setVisibility(View.GONE);
                footerView.findViewById(R.id.loading_error).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Removes a comic from the user's favorites while a loading dialog is shown. Both callbacks
     * dismiss the dialog before doing anything else.
     */
    @Override
    protected void cancelComicFavorite(final String comicId) {
        final UserManager userManager = UserManager.getInstance();
        final Dialog loadingDialog = BookDialogs.createLoadingDialog(getActivity(), "", false, null);
        ApiManager.getInstance(getActivity()).cancelComicCollection(userManager.getUid(), userManager.getSign(), comicId)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        BookDialogs.dismissDialog2(loadingDialog);
                        // The local collected flag is cleared only when the removal succeeded.
                        if (baseResult.isSuccess()) {
                            UserManager.getInstance().setComicCollected(comicId, false);
                            // Removes the push tag "comic_collection_" plus the comic id, the same
                            // tag that addComicFavorite adds.
                            Set<String> tags = new HashSet<>();
                            tags.add("comic_collection_" + comicId);
                            PushTagAliasManager.getInstance(MkzApplication.getInstance()).deleteTags(tags);
                            BookDialogs.showToast2(getActivity(), R.string.mkz_cancel_favorite_success, false);
                            // Notifies FavoriteFragment and UserCollectionFragment through their
                            // static methods so those screens can pick up the change.
                            FavoriteFragment.publishLoginChange();
                            UserCollectionFragment.refresh();
                        } else {
                            // A response that is not a success shows the server's own message.
                            BookDialogs.showToast2(getActivity(), baseResult.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error from the call shows the generic load error toast.
                        BookDialogs.dismissDialog2(loadingDialog);
                        BookDialogs.showToast2(getActivity(), R.string.mkz_load_data_error_toast, false);
                    }
                });
    }

    /**
     * Adds a comic to the user's favorites; the loading dialog, push tag and notification steps
     * mirror cancelComicFavorite.
     */
    @Override
    protected void addComicFavorite(final String comicId) {
        final UserManager userManager = UserManager.getInstance();
        final Dialog loadingDialog = BookDialogs.createLoadingDialog(getActivity(), "", false, null);
        ApiManager.getInstance(getActivity()).addComicCollection(userManager.getUid(), userManager.getSign(), comicId)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        BookDialogs.dismissDialog2(loadingDialog);
                        // Code "199" (already collected) also marks the comic collected locally.
                        if (baseResult.isSuccess() || "199".equals(baseResult.getCode())) {
                            UserManager.getInstance().setComicCollected(comicId, true);
                        }
                        // Only a real success, not code "199", runs the daily task check, adds the
                        // push tag and notifies the other screens. For "199" the server message is
                        // shown after the local flag has been set.
                        if (baseResult.isSuccess()) {
                            // getActivity() is cast to BaseRxActivity, so the host must be one or
                            // a ClassCastException follows. The COLLECT task check runs when the
                            // task looked up by "101" is missing or has status 0.
                            UserDailyTask userDailyTask = UserDailyTasks.getUserDailyTask((BaseRxActivity) getActivity(), "101");
                            if (null == userDailyTask || userDailyTask.getStatus() == 0) {
                                UserDailyTasks.checkNewUserTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.COLLECT);
                            }

                            Set<String> tags = new HashSet<>();
                            tags.add("comic_collection_" + comicId);
                            PushTagAliasManager.getInstance(MkzApplication.getInstance()).addTags(tags);
                            BookDialogs.showToast2(getActivity(), R.string.mkz_add_favorite_success, false);
                            FavoriteFragment.publishLoginChange();
                            UserCollectionFragment.refresh();
                        } else {
                            BookDialogs.showToast2(getActivity(), baseResult.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BookDialogs.dismissDialog2(loadingDialog);
                        BookDialogs.showToast2(getActivity(), R.string.mkz_load_data_error_toast, false);
                    }
                });
    }

    /**
     * Removes a comic from the book, passing PreferenceKeys.firstText and secondText as the last
     * two arguments. On a response it shows a toast and broadcasts bc_book_delete_comic with the
     * book id. When that id is this fragment's bookId, collectionReceiver refreshes the list,
     * which is how the deleted comic disappears. Errors are ignored.
     */
    @Override
    protected void deleteComicFromBook(final String bookId, final String comicId, final int position) {
        ApiManager.getInstance(getActivity()).deleteComicFromBook(bookId, comicId, PreferenceKeys.firstText, PreferenceKeys.secondText)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult data) {
                BookDialogs.showToast2(getActivity(), "删除成功", false);
                Intent intent = new Intent();
                intent.setAction("bc_book_delete_comic");
                intent.putExtra("key_bc_operate_book_id", bookId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable data) {
            }
        });
    }

    /**
     * Shows the given items through BookDialogs.showListDialog2 on the host activity and passes
     * each tap to the listener.
     */
    public void showListDialog(String[] arr, DialogInterface.OnClickListener listener) {
        BookDialogs.showListDialog2(getActivity(), arr, listener);
    }
}
