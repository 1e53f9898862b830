/*
 * Pages the signed-in user's push messages from the API 15 at a time, opens a target screen for
 * some message types on tap, marks tapped messages read on the server, and reports the list's read
 * state to a host listener. After each page load, and after each successful single mark,
 * updateReadState counts unread items off the main thread and calls one of the three
 * ReadStateListener callbacks. The listener comes from the attach context or the hosting activity
 * and is cleared on detach, so each callback first checks it for null. markAllAsRead is public so
 * the host can call it.
 */
package com.solmetec.mkzhd.business.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.MyPushMessage;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MyPushMessageListFragment extends
        BasePageListFragment<MyPushMessage, PageDataList<MyPushMessage>, PageDataList<MyPushMessage>>
        implements MessageAdapter.OnMessageActionListener {
    /**
     * Assigned in createAdapter and read by the click, read-state and mark-all code.
     */
    MessageAdapter adapter;
    /**
     * Assigned in onCreate; supplies the sign and uid sent with every API call here.
     */
    UserManager        user;
    ReadStateListener  readStateListener;

    /**
     * Each read-state evaluation ends in at most one call: onAllUnread when every loaded item is
     * unread, onAllRead when none is, and onSomeUnread otherwise; onAllRead also follows a
     * mark-all response.
     */
    public interface ReadStateListener {

        /**
         * hasRead is false when the check follows a page load and true when it follows a
         * successful single-message mark.
         */
        void onAllUnread(boolean hasRead);

        void onSomeUnread();

        void onAllRead();
    }


    @Override
    protected View createEmptyView(ViewGroup parent) {
        // With no messages, updateReadState returns before notifying anyone, so this publish is
        // the only all-read signal an empty list produces.
        MyMessageActivity.publishAllRead(true);

        View view = super.createEmptyView(parent);

        ImageView emptyImage = view.findViewById(R.id.empty_img);
        emptyImage.setImageResource(R.drawable.ic_empty_message);

        TextView emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText.setText(R.string.notice_no_message);
        TextView emptySummary = view.findViewById(R.id.empty_action_text);

        emptySummary.setText(R.string.notice_no_message_summary);

        return view;
    }

    @Override
    protected ArrayListAdapter<MyPushMessage> createAdapter() {
        adapter = new MessageAdapter(getContext(), this);
        return adapter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context is preferred, and the activity is the fallback; if neither implements
        // the interface, the listener stays null and read-state callbacks are skipped.
        if (context instanceof ReadStateListener) {
            readStateListener = (ReadStateListener) context;
        } else if (getActivity() instanceof ReadStateListener) {
            readStateListener = (ReadStateListener) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = UserManager.getInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        readStateListener = null;
    }

    @Override
    public void onReplyImageClick(View view, String uri, int position, MyPushMessage item) {
        Intent intent = new Intent(getActivity(), ViewPicActivity.class);
        intent.putExtra("url", uri);
        // The new screen scales up from the centre of the tapped view at zero starting size; for
        // example, a 200x100 view grows from point (100, 50).
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2,
                                                                                   view.getHeight() / 2, 0, 0);
        ContextCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    @Override
    protected rx.Observable<PageDataList<MyPushMessage>> requestPage(boolean fromCache, int page, int pageSize) {
        // fromCache is not used, so every page comes from the API with the page number and size
        // given by the base class.
        return ApiClient.getInstance(getContext()).getPushMessages(user.getSign(), user.getUid(), page, pageSize,
                                                                   0);
    }

    @Override
    protected PageDataList<MyPushMessage> parseResponse(PageDataList<MyPushMessage> page) {
        // The response already has the list type, so it is returned unchanged.
        return page;
    }

    @Override
    protected void onDataLoaded(PageDataList<MyPushMessage> pageDataList, boolean fromCache) {
        super.onDataLoaded(pageDataList, fromCache);
        // The count covers whatever the adapter holds after the base class has handled this page.
        updateReadState(false);
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        MyPushMessage message = adapter.getItem(position);
        String type = message.getType();
        // Types other than these three open nothing, but the message is still marked read below.
        switch (type) {
            case "301":// 活动 消息， 不跳转
                String url = message.getExtra("uid", "");
                ensureNotEmpty(url);
                break;
            case "901":
                final String comicId1 = message.getExtra("comic_id", "");
                openComicDetail(comicId1);
                break;
            case "109":
                final String comicId2 = message.getExtra("comic_id", "");
                openComments(comicId2);
                break;

        }
        // Runs for every tapped message, whatever its type.
        markMessageRead(message);
    }

    @Override
    public void onUserClick(String action) {
    }

    @Override
    protected int getPageSize() {
        // Passed to requestPage as pageSize.
        return 15;
    }

    private void ensureNotEmpty(String url) {
        TextUtils.isEmpty(url);
    }

    private void openComments(String comicId1) {
        // An empty id returns without starting any screen.
        if (TextUtils.isEmpty(comicId1)) return;
        startActivity(CommentListActivity.createIntent(getActivity(), comicId1, 0));
    }

    private void openComicDetail(String comicId1) {
        // An empty id returns without starting any screen.
        if (TextUtils.isEmpty(comicId1)) return;
        startActivity(ComicDetailBaseActivity.newIntent(comicId1));
    }

    /**
     * Returns early when isRead() is already true, so the request is sent only for messages
     * reported as unread.
     */
    private void markMessageRead(final MyPushMessage message) {
        if (message.isRead()) return;
        ApiClient.getInstance(getContext()).markMessageAsRead(user.getSign(), user.getUid(), message.getId())
                 .compose(this.<BaseResult>bindToLifecycle())
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Action1<BaseResult>() {
                                      @Override
                                      public void call(BaseResult baseResult) {
                                          // A failed result changes nothing locally, so the item
                                          // stays unread and a later tap sends the request again.
                                          if (!baseResult.isSuccess()) return;
                                          // Every item with a matching id is marked, duplicates
                                          // included, before the list is redrawn and the read
                                          // state is recounted.
                                          for (MyPushMessage msg : adapter.getItems()) {
                                              if (message.getId().equals(msg.getId())) {
                                                  msg.markAsRead();
                                              }
                                          }
                                          adapter.notifyDataSetChanged();
                                          updateReadState(true);
                                      }
                                  },
                         new Action1<Throwable>() {
                                                                                            // Errors leave the item unread, which has the same
                                                                                            // effect as a failed result.
                                                                                            @Override
                                                                                            public void call(
                                                                                                    Throwable throwable) {
                                                                                                // ignore
                                                                                            }
                                                                                        });
    }

    private void updateReadState(final boolean hasRead) {
        // Copying the adapter's items into a new list gives the background count a fixed snapshot
        // of the list rather than the adapter's own list.
        final List<MyPushMessage> messages = new ArrayList<>();
        if (adapter != null && adapter.getItems() != null) {
            messages.addAll(adapter.getItems());
        }
        // An empty list sends no callback at all.
        if (messages.isEmpty()) return;
        rx.Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int unreadCount = 0;
                for (MyPushMessage msg : messages) {
                    if (!msg.isRead()) unreadCount += 1;
                }
                return unreadCount;
            }
        })
         .compose(this.<Integer>bindToLifecycle())
         .subscribeOn(Schedulers.newThread())
         .observeOn(AndroidSchedulers.mainThread())
         .subscribe(new Action1<Integer>() {
             @Override
             public void call(Integer unread) {
                 // The list here is never empty, so both equality tests cannot hold at once; for
                 // example, with 3 items, 3 unread gives onAllUnread, 0 gives onAllRead and 1
                 // gives onSomeUnread.
                 if (unread == messages.size()) {
                     if (readStateListener != null) readStateListener.onAllUnread(hasRead);
                 }
                 else if (unread == 0) {
                     if (readStateListener != null) readStateListener.onAllRead();
                 }
                 else {
                     if (readStateListener != null) readStateListener.onSomeUnread();
                 }
             }
         },
                new Action1<Throwable>() {
             // Counting errors are ignored, so no callback is made.
             @Override
             public void call(Throwable throwable) {

             }
         });
    }

    /**
     * Shows a loading dialog and dismisses it on success or failure. On success it calls
     * onAllRead.
     */
    public void markAllAsRead() {
        Context context = getContext();
        // The dialog is created before the request and dismissed on both the result path and the
        // error path.
        final Dialog loading = DialogUtils.createLoadingDialog(context, "", true, null);
        ApiClient.getInstance(context).markAllMessagesRead(user.getSign(), user.getUid())
                 .compose(this.<BaseResult>bindToLifecycle())
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Action1<BaseResult>() {
                     @Override
                     public void call(BaseResult baseResult) {
                         // Any emitted result marks every adapter item read and reports all-read,
                         // without checking isSuccess.
                         if (adapter != null) adapter.markAllAsRead();
                         if (readStateListener != null) readStateListener.onAllRead();
                         DialogUtils.dismissDialog(loading);
                     }
                 },
                        new Action1<Throwable>() {
                     @Override
                     public void call(Throwable throwable) {
                         // On error, the adapter and listener are left as they were, and only the
                         // dialog is closed.
                         DialogUtils.dismissDialog(loading);
                     }
                 });
    }
}
