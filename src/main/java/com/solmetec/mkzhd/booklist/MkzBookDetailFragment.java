/*
 * Shows one book list's detail screen and the comics in it, on top of MkzBaseBookDetailFragment,
 * which supplies the paging fields, adapter, header and collect views used here. Several overrides
 * compare the signed-in uid with authorId and choose between a signed owner endpoint and a public
 * one, and the owner also gets delete in place of add-to-book. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, keeps the screen current: comic-list
 * changes for this bookId call pullRefresh, and deletion of the book finishes the host activity.
 * Add-comic screens are started with request code 101, and onActivityResult refreshes when they
 * return RESULT_OK. Each network call is an ApiClient observable bound to the fragment lifecycle,
 * run on the io scheduler and delivered on the main thread.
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookBean;
import com.midafen.xmtj.book.httpresult.BookComicListResult;
import com.midafen.xmtj.book.httpresult.BookDetailResult;
import com.midafen.xmtj.book.httpresult.BookListResult;
import com.midafen.xmtj.book.ui.fragment.MkzBaseBookDetailFragment;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.BaseApplication;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.FormatUtils;
import com.umeng.umzid.cache.PreferenceKeys;
import com.solmetec.library.utils.ImageQualityUtil;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.task.UserDailyTask;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.umeng.umzid.cache.FavoriteFragment;
import com.solmetec.mkzhd.business.push.PushTagAliasManager;
import com.solmetec.mkzhd.business.social.share.ShareHelper;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserCollectionFragment;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MkzBookDetailFragment extends MkzBaseBookDetailFragment {

    /**
     * Built in the instance initializer so the object exists before onCreate registers it, and
     * onDestroy can unregister the same instance.
     */
    private BroadcastReceiver bookChangeReceiver;

    {
        // Reacts only when the intent's key_bc_operate_book_id equals this fragment's non-empty
        // bookId, so broadcasts about other books are ignored.
        bookChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("mkz_log","MkzBookDetailFragment onReceive: ");
                String action = intent.getAction();
                String bookId = intent.getStringExtra("key_bc_operate_book_id");
                // The three comic-list actions reload the list, and bc_book_delete closes the
                // whole screen; any other action for this book does nothing.
                if (!TextUtils.isEmpty(MkzBookDetailFragment.this.bookId)
                    && MkzBookDetailFragment.this.bookId.equals(bookId)
                    && ("bc_book_delete_comic".equals(action)
                        || "bc_book_add_comic".equals(action)
                        || "bc_add_comic_creat_book".equals(action))) {
                    pullRefresh();
                }else if(!TextUtils.isEmpty(MkzBookDetailFragment.this.bookId)
                        && MkzBookDetailFragment.this.bookId.equals(bookId)
                        && "bc_book_delete".equals(action)){
                    getActivity().finish();
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 is the one used by all three add-comic launches in onAddComicClick; a
        // result without a data intent, or a cancel, leaves the list as it is.
        if (Activity.RESULT_OK == resultCode && requestCode == 101 && data != null) {
            pullRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These four actions are the ones onReceive handles. bc_book_delete_comic is also what
        // deleteComicFromBook sends, so a deletion made on this screen comes back through the
        // receiver and triggers pullRefresh.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bc_book_delete");
        intentFilter.addAction("bc_book_delete_comic");
        intentFilter.addAction("bc_book_add_comic");
        intentFilter.addAction("bc_add_comic_creat_book");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(bookChangeReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver instance created in the initializer, pairing with the
        // registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bookChangeReceiver);
    }

    @Override
    protected void onNeedLogin() {
        // Only opens LoginActivity; no result is awaited, so the action that needed login is not
        // resumed afterwards.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBatchManageClick() {
        Activity activity = getActivity();
        // Hands the base-class authorId, bookId and current comicList to the batch-manage screen.
        Intent batchManage = BookComicBatchManageActivity.createIntent(activity, authorId, bookId, comicList);
        startActivity(batchManage);
    }

    @Override
    public void onAddComicClick() {
        // Dialog positions map to array indices: 0 starts AddBookComicFromHistoryActivity, 1
        // AddBookComicFromFavoriteActivity, 2 AddBookComicFromSearchActivity, and any other
        // position does nothing.
        String[] options = getActivity().getResources().getStringArray(R.array.book_list_select_comic_option);
        showOptionsDialog(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int postion) {

                if (0 == postion) {
                    Log.d("mkz_log", "从我的历史中添加");
                    if (UserManager.getInstance().isLoggedIn()) {
                        // Started for result with code 101 so onActivityResult can refresh the
                        // list once comics are added.
                        startActivityForResult(AddBookComicFromHistoryActivity.createIntent(getActivity(), bookId), 101);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } else if (1 == postion) {
                    Log.d("mkz_log", "从我的收藏中添加");
                    if (UserManager.getInstance().isLoggedIn()) {
                        startActivityForResult(AddBookComicFromFavoriteActivity.createIntent(getActivity(), bookId), 101);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } else if (2 == postion) {
                    Log.d("mkz_log", "搜索添加");
                    if (UserManager.getInstance().isLoggedIn()) {
                        startActivityForResult(AddBookComicFromSearchActivity.createIntent(getActivity(), bookId), 101);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    protected void shareBook() {
        // Shares currentComic, which onComicCheck sets from the adapter before its option dialog
        // appears; in this file only that dialog's share option calls this.
        ShareHelper.shareComic(getActivity(), currentComic.covertComicBean());
    }

    @Override
    protected rx.Observable<BookComicListResult> createComicObservable(boolean isRefresh) {
        // Owner check: when the current uid equals authorId the signed endpoint with uid and sign
        // is used, otherwise the public list endpoint; both take the base-class pageNum and
        // pageSize.
        if (authorId.equals(UserManager.getInstance().getUid())) {
            return ApiClient.getInstance(getActivity()).getMyBookComicList(bookId, pageNum, pageSize, UserManager.getInstance().getUid(), UserManager.getInstance().getSign());
        } else {
            return ApiClient.getInstance(getActivity()).getBookComicList(bookId,  pageNum, pageSize);
        }
    }

    @Override
    protected void onComicCheck(final int position) {

        // Computed once, before the dialog opens; it decides both the first option's label and
        // what that option does.
        final boolean authorIsMe = authorId.equals(UserManager.getInstance().getUid());

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.mkz_dialog_book_comic_options_layout, null);

        ImageView img_comic_cover = (ImageView) dialogView.findViewById(R.id.mkz_img_book_comic_cover);
        TextView tv_comic_title = (TextView) dialogView.findViewById(R.id.mkz_tv_book_comic_title);
        TextView tv_comic_author = (TextView) dialogView.findViewById(R.id.mkz_tv_book_comic_author);

        // currentComic is a shared field that shareBook and the dialog callbacks read, and it is
        // replaced each time a comic is checked.
        currentComic = comicAdapter.getItem(position);

        boolean isFavorite = false;

        // Linear scan of the user's locally held comics by comic id; for example, with stored ids
        // "12" and "34" and a current id of "34", the loop stops at the second entry with
        // isFavorite true.
        for (int x = 0; x < UserManager.getInstance().getComics().size(); x++) {
            if (currentComic.comic_id.equals(
                    ((ComicBean) UserManager.getInstance().getComics().get(x)).getComicId())) {
                isFavorite = true;
                break;
            }
        }

        // Loads the cover through buildImageUrl with the "!cover-200-x" suffix into the dialog
        // header image.
        ImageQualityUtil.loadImageWithFallback(getActivity(),
                ImageQualityUtil.buildImageUrl(currentComic.cover, "!cover-200-x"), 0, img_comic_cover);

        tv_comic_title.setText(currentComic.title);

        tv_comic_author.setText(currentComic.author_title);

        // Default labels by index: 0 add to book, 1 favorite, 2 share. Index 0 is swapped for
        // delete when the user owns the book, and index 1 for unfavorite when the comic is already
        // a favorite.
        String[] options = {"加到书单", "收藏", "分享"};

        if (authorIsMe) {
            options[0] = "删除";
        }

        if (isFavorite) {
            options[1] = "取消收藏";
        }

        // Effectively final copy so the anonymous listener can read the state captured when the
        // dialog was built.
        final boolean isFavoriteFinally = isFavorite;

        // Clicked positions are 1-based: 1 = first option, 2 = favorite, 3 = share
        com.midafen.xmtj.book.BookDialogs.showListDialogWithHeader(getActivity(),
                dialogView, options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position1) {

                        // Stays empty unless the owner picks position 1, which is the only case
                        // that reaches the confirm dialog with a message.
                        String deleteMessage = "";

                        // Position 1 needs login. A non-owner is sent to
                        // SelectBookAddComicActivity with a one-element list holding currentComic
                        // and the handler returns; the owner falls through to the delete
                        // confirmation.
                        if (position1 == 1) {
                            if (!UserManager.getInstance().isLoggedIn()) {
                                onNeedLogin();
                                return;
                            }
                            if (authorIsMe) {
                                deleteMessage = "是否将该作品从书单中移除";
                            } else {
                                List comicBeans = new ArrayList<>();
                                comicBeans.add(currentComic);
                                startActivity(SelectBookAddComicActivity.newIntent(getActivity(), comicBeans));
                                return;
                            }
                        } else if (position1 == 2) {
                            // Toggles based on the favorite state at dialog time: an existing
                            // favorite is removed, otherwise the comic is added.
                            if (isFavoriteFinally) {
                                removeCollection(currentComic.comic_id);
                            } else {
                                addCollection(currentComic.comic_id);
                            }
                            return;
                        }else if(position1 == 3){
                            shareBook();
                            return;
                        }
                        // From the branches above, the owner's position 1 is what arrives here.
                        // Login is checked again before the confirm dialog opens with
                        // deleteMessage.
                        if (position1 != 4 && position1 != 0) {
                            if (!UserManager.getInstance().isLoggedIn()) {
                                onNeedLogin();
                                return;
                            }
                            com.midafen.xmtj.book.BookDialogs.showConfirmDialog(getActivity(),
                                    "", deleteMessage, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int position2) {
                                            // The comic is removed only when the first option was
                                            // chosen; the adapter position is passed along as the
                                            // index.
                                            if (position1 == 1) {
                                                deleteComicFromBook(bookId, currentComic.comic_id, position);
                                            }
                                        }
                                    }, null);
                        }
                    }
                });
    }

    // Modes 1-3 show one of the header state views, mode 4 hides all of them
    protected void updateTabVisibility(int mode) {
        // Each case sets all three views so that at most one is visible; a mode outside 1 to 4
        // changes nothing. createHeaderView calls this with 1 when tab_vote is tapped.
        switch (mode) {
            case 1:
                headerView.findViewById(R.id.tab_comic).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.tab_recommend).setVisibility(View.GONE);
                headerView.findViewById(R.id.tab_vote).setVisibility(View.GONE);

                break;
            case 2:
                headerView.findViewById(R.id.tab_comic).setVisibility(View.GONE);
                headerView.findViewById(R.id.tab_recommend).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.tab_vote).setVisibility(View.GONE);
                break;
            case 3:
                headerView.findViewById(R.id.tab_comic).setVisibility(View.GONE);
                headerView.findViewById(R.id.tab_recommend).setVisibility(View.GONE);
                headerView.findViewById(R.id.tab_vote).setVisibility(View.VISIBLE);
                break;
            case 4:
                headerView.findViewById(R.id.tab_comic).setVisibility(View.GONE);
                headerView.findViewById(R.id.tab_recommend).setVisibility(View.GONE);
                headerView.findViewById(R.id.tab_vote).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCollect() {

        // Disabled until the request finishes so repeated taps cannot send duplicate collect
        // requests.
        collectView.setEnabled(false);

        ApiClient.getInstance(getActivity())
                .collectBook(UserManager.getInstance().getUid(),
                        UserManager.getInstance().getSign(), bookId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult updateResult) {
                        // Any delivered BaseResult is handled here; only an error from the
                        // observable goes to the second action, which merely re-enables the view.
                        collected = true;
                        collectView.setEnabled(true);
                        setTextDrawable(collectView, R.drawable.mkz_comic_detail_ic_collected);
                        // The label shows the incremented count before the bean is updated; for
                        // example, a count of 9 shows formatCount(10) and then stores 10.
                        collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count() + 1));
                        bookBean.setCollection_count(bookBean.getCollection_count() + 1);
                        com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), "收藏成功",false);
                        Intent intent = new Intent();
                        // bc_book_favorite is not in this fragment's filter, so this broadcast is
                        // for other screens listening on the local broadcast manager.
                        intent.setAction("bc_book_favorite");
                        intent.putExtra("key_bc_operate_book_id", bookId);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        collectView.setEnabled(true);
                    }
                });
    }

    @Override
    protected void onUncollect() {
        collectView.setEnabled(false);
        ApiClient.getInstance(getActivity())
                .cancelCollectBook(UserManager.getInstance()
                                .getUid(),
                        UserManager.getInstance().getSign(), bookId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult updateResult) {
                        collected = false;
                        // The label falls back to the fixed text when the new count would not be
                        // positive; for example, 1 becomes the fixed label, while 5 shows
                        // formatCount(4). The bean count is decremented in either case.
                        if (bookBean.getCollection_count() - 1 > 0) {
                            collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count() - 1));
                        } else {
                            collectView.setText("收藏");
                        }
                        collectView.setEnabled(true);
                        bookBean.setCollection_count(bookBean.getCollection_count() - 1);
                        setTextDrawable(collectView, R.drawable.mkz_comic_detail_ic_collect);
                        com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), "取消收藏成功",false);
                        Intent intent = new Intent();
                        // As with bc_book_favorite, this action is not in this fragment's own
                        // filter.
                        intent.setAction("bc_book_cancel_favorite");
                        intent.putExtra("key_bc_operate_book_id", bookId);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        collectView.setEnabled(true);
                    }
                });
    }

    @Override
    protected View createHeaderView() {
        // Inflated with no parent. The tab_vote click switches the header to mode 1 and calls
        // loadData(false).
        View headerView = layoutInflater.inflate(R.layout.mkz_book_detail_header_layout, null);
        headerView.findViewById(R.id.tab_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTabVisibility(1);
                loadData(false);
            }
        });
        return headerView;
    }

    @Override
    protected void loadHeaderData() {
        // Fetches page 1 of the user's collected book lists with a page size of 100, so only those
        // entries are checked for this bookId.
        ApiClient.getInstance(getContext()).
                getCollectedBookList(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(), 1, 100).
                compose(bindToLifecycle()).
                subscribeOn(Schedulers.io()).
observeOn(AndroidSchedulers.mainThread()).
subscribe(new Action1<BookListResult>() {
                    @Override
                    public void call(BookListResult bookListResult) {
                        // On the first matching book id, the book is marked collected and the
                        // collected icon is set, then the loop stops.
                        if (bookListResult.getDataList(1).size() > 0) {
                            for (int i = 0; i < bookListResult.getDataList(1).size(); i++) {
                                if (bookId.equals(((BookBean) bookListResult.getDataList(0).get(i)).getBook_id())) {
                                    collected = true;
                                    setTextDrawable(collectView, R.drawable.mkz_comic_detail_ic_collected);
                                    // If the server reported a collection count of 0 for a book
                                    // the user has collected, the count is raised to 1 so the
                                    // label shows at least one.
                                    if (0 == bookBean.getCollection_count()) {
                                        bookBean.setCollection_count(1);
                                        collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count()));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, leaving collected and the view as they were.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    protected void resetPaging() {
        // Reloads the book details, through the signed owner endpoint when the user is the author
        // and the public one otherwise; both paths pass the data to bindBook and ignore errors.
        if (authorId.equals(UserManager.getInstance().getUid())) {
            ApiClient.getInstance(getActivity())
                    .getMyBookDetail(bookId,
                            UserManager.getInstance().getUid(), UserManager.getInstance().getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BookDetailResult>() {
                        @Override
                        public void call(BookDetailResult bookDetailResult) {
                            bindBook(bookDetailResult.data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } else {
            ApiClient.getInstance(getActivity())
                    .getBookDetail(bookId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BookDetailResult>() {
                        @Override
                        public void call(BookDetailResult bookDetailResult) {
                            bindBook(bookDetailResult.data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Puts both ids into the argument bundle under book_id and author_id before returning the new
     * fragment.
     */
    public static MkzBookDetailFragment newInstance(String bookId, String authorId) {
        MkzBookDetailFragment fragment = new MkzBookDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("book_id", bookId);
        arguments.putString("author_id", authorId);
        fragment.setArguments(arguments);
        return fragment;
    }

    protected void removeCollection(final String comicId) {

        UserManager user = UserManager.getInstance();
        // The loading dialog is dismissed on both the result path and the error path.
        final Dialog dialog = DialogUtils.createLoadingDialog(getActivity(), "", false, null);
        ApiClient.getInstance(getActivity()).removeFavoriteComic(user.getUid(), user.getSign(), comicId).
                compose(bindToLifecycle()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult result) {
                com.midafen.xmtj.book.BookDialogs.dismissDialog(dialog);
                // On success the local favorite flag is cleared, the comic's push tag is dropped
                // and both favorite lists are asked to refresh, so they stop showing the comic.
                if (result.isSuccess()) {
                    UserManager.getInstance().setComicCollected(comicId, false);
                    Set<String> tags = new HashSet<String>();
                    // The push tag is built from the comic id, for example comic 42 gives
                    // "comic_collection_42"; addCollection adds a tag in the same form.
                    tags.add("comic_collection_" + comicId);
                    PushTagAliasManager.getInstance(BaseApplication.getInstance()).deleteTags(tags);
                    com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), R.string.mkz_unfavorite_success, false);
                    // Both favorite lists are notified so they drop the comic; on failure the
                    // server message is shown instead and local state is left alone.
                    FavoriteFragment.publishLoginChange();
                    UserCollectionFragment.refresh();
                } else {
                    com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), result.getMessage(), false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                com.midafen.xmtj.book.BookDialogs.dismissDialog(dialog);
                com.midafen.xmtj.book.BookDialogs.showToast(getActivity(),
                        R.string.mkz_toast_network_error, false);
            }
        });
    }

    protected void addCollection(final String comicId) {
        UserManager user = UserManager.getInstance();
        final Dialog dialog = DialogUtils.createLoadingDialog(getActivity(), "", false, null);
        ApiClient.getInstance(getActivity()).addFavoriteComic(user.getUid(), user.getSign(), comicId).
                compose(bindToLifecycle()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult result) {
                com.midafen.xmtj.book.BookDialogs.dismissDialog(dialog);
                // The local favorite flag is set on success, or on code "199" (already collected).
                if (result.isSuccess() || "199".equals(result.getCode())) {
                    UserManager.getInstance().setComicCollected(comicId, true);
                }
                // Only a real success updates tasks, push tags and lists. The new-user COLLECT
                // task check runs when the daily task looked up with "101" is absent or has status
                // 0.
                if (result.isSuccess()) {
                    final UserDailyTask userDailyTask = UserDailyTasks.getUserDailyTask((BaseRxActivity) getActivity(), "101");
                    if (userDailyTask == null || userDailyTask.getStatus() == 0) {
                        UserDailyTasks.checkNewUserTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.COLLECT);
                    }
                    Set<String> tags = new HashSet<String>();
                    tags.add("comic_collection_" + comicId);
                    // Adds the same comic_collection_ tag that removeCollection deletes.
                    PushTagAliasManager.getInstance(BaseApplication.getInstance()).addTags(tags);
                    com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), R.string.mkz_favorite_success, false);
                    FavoriteFragment.publishLoginChange();
                    UserCollectionFragment.refresh();
                } else {
                    com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), result.getMessage(), false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                com.midafen.xmtj.book.BookDialogs.dismissDialog(dialog);
                com.midafen.xmtj.book.BookDialogs.showToast(getActivity(),
                        R.string.mkz_toast_network_error, false);
            }
        });
    }

    @Override
    protected void onComicClick(int postion) {
        // Opens the comic detail screen for the comic id at that position in comicList.
        startActivity(ComicDetailBaseActivity.newIntent(comicList.get(postion).comic_id));
    }

    @Override
    protected void showData(@Nullable BookComicListResult result) {
        super.showData(result);
        // Stores the total from the result and, when hosted by MkzBookDetailActivity, passes it to
        // that activity's comic-count display.
        totalCount = result.getCount();
        if (getActivity() instanceof MkzBookDetailActivity) {
            ((MkzBookDetailActivity) getActivity()).updateComicCount(totalCount);
        }
    }

    protected void deleteComicFromBook(final String mListId, String mComicId, final int index) {
        // Passes the two PreferenceKeys text values with the ids. The index parameter is not used
        // in this method.
        ApiClient.getInstance(getActivity()).deleteBookComic(mListId, mComicId, PreferenceKeys.firstText, PreferenceKeys.secondText)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // On success the list is not edited locally: the bc_book_delete_comic
                        // broadcast for mListId reaches this fragment's receiver, which calls
                        // pullRefresh. Errors are ignored.
                        com.midafen.xmtj.book.BookDialogs.showToast(getActivity(), "删除成功", false);
                        Intent intentComicDelete = new Intent();
                        intentComicDelete.setAction("bc_book_delete_comic");
                        intentComicDelete.putExtra("key_bc_operate_book_id", mListId);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentComicDelete);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    public void showOptionsDialog(String[] options, DialogInterface.OnClickListener listener) {
        // Thin wrapper; the listener gets the index of the chosen option, which onAddComicClick
        // maps to its three add sources.
        com.midafen.xmtj.book.BookDialogs.showListDialog2(getActivity(), options, listener);
    }

}
