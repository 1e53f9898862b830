/*
 * Shows the signed-in user's push messages as a paged list, opens a target screen when a message
 * is tapped, and reports the read state of the loaded list to its host. The base list class drives
 * paging through getPageSize, createRequest and parseResponse, and calls showData after each page;
 * createAdapter stores the adapter that the rest of the class reads and changes. Each request this
 * class subscribes to itself runs off the main thread, is bound to the fragment's lifecycle and
 * delivers on the main thread. There it updates the adapter, then either calls the host directly
 * or goes through refreshUnreadState, which maps the unread count to one of the three PushCallback
 * methods.
 */
package com.solmetec.mkzhd.business.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.SchemeRouter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.addpic.ViewPicActivity;
import com.solmetec.mkzhd.bean.MyPushMessage;
import com.solmetec.mkzhd.bean.PageDataList;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 推送消息一览
 */
public class PushMessageFragment extends BaseListFragment<MyPushMessage, PageDataList<MyPushMessage>, PageDataList<MyPushMessage>> implements MessageAdapter.OnMessageActionListener {

    /**
     * Callbacks from the read state of the loaded list. onAllReadChanged's flag is true after a
     * single message was marked read and after "mark all read" succeeds, and false after a page
     * load.
     */
    public interface PushCallback {
        /**
         * 都是已读
         */
        public void onAllReadChanged(boolean userAction);

        /**
         * 都是未读
         */
        public void onUnreadMessages();

        /**
         * 部分已读
         */
        public void onUnreadMessagesChanged();
    }

    /**
     * Singleton fetched in onCreate; its uid and sign go with every API call here, so each request
     * assumes onCreate has run.
     */
    UserManager userManager;
    /**
     * Set in onAttach and cleared in onDetach; each callback site checks it for null, so a result
     * delivered after detach calls nothing.
     */
    PushCallback listener;
    /**
     * Created in createAdapter(); clearAllMessages and refreshUnreadState check it for null
     * because they can run before the list exists.
     */
    MessageAdapter messageAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = UserManager.getInstance();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The attach context is tried first and the activity second; when neither implements
        // PushCallback, listener stays null and every read-state callback is skipped.
        if (context instanceof PushCallback) {
            listener = (PushCallback) context;
        } else if (getActivity() instanceof PushCallback) {
            listener = (PushCallback) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected Observable<PageDataList<MyPushMessage>> createRequest(boolean isRefresh, int currPage, int pageSize) {
        // Sends the current page and page size with the user's uid and sign; isRefresh is not
        // used, so a refresh and a page load build the same request.
        return ApiManager.getInstance(getContext())
                .getUserMessages(userManager.getUid(), userManager.getSign(), currPage, pageSize, 0);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // With no message there is nothing unread, so the activity is told all are read before
        // the base class builds the empty view.
        MyMessageActivity.publishAllRead(true);

        View empty = super.createEmptyView(container);
        ImageView icon = (ImageView) empty.findViewById(R.id.empty_img);
        icon.setImageResource(R.drawable.mkz_default_messagenull);
        TextView text = (TextView) empty.findViewById(R.id.empty_text);
        text.setText(R.string.mkz_no_message);
        TextView tip = (TextView) empty.findViewById(R.id.empty_action_text);
        tip.setText(R.string.mkz_no_message_action);
        return empty;
    }

    @Override
    protected ArrayListAdapter<MyPushMessage> createAdapter() {
        messageAdapter = new MessageAdapter(getContext(), this);
        return messageAdapter;
    }

    @Override
    protected PageDataList<MyPushMessage> parseResponse(PageDataList<MyPushMessage> data) {
        // The response already has the type the base class works with, so it is passed through
        // unchanged.
        return data;
    }

    @Override
    protected void showData(PageDataList<MyPushMessage> data, boolean isEmpty) {
        super.showData(data, isEmpty);
        // Runs after the base class has handled the page, so the count reads the adapter's items
        // as they stand after this page.
        refreshUnreadState(false);
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // Position indexes the adapter directly; each branch reads a different extra, and a blank
        // id makes the helper open nothing.
        MyPushMessage data = messageAdapter.getItem(position);

        // A type string other than these three opens nothing, but the message is still marked read
        // below.
        switch (data.getType()) {
            case "301": {
                String uid = data.getExtra("uid", "");
                onUserMessage(uid);
                break;
            }

            case "901": {
                String comicId = data.getExtra("comic_id", "");
                openComicDetail(comicId);
                break;
            }

            case "109": {
                String comicId = data.getExtra("comic_id", "");
                openCommentList(comicId);
                break;
            }
        }

        // Runs after navigation for every tapped message, whatever its type; a message already
        // read returns at once inside markMessageRead.
        markMessageRead(data);
    }

    @Override
    public void onUserClick(String uid) {
        // 点击消息评论头像打开用户主页--暂不支持
    }

    @Override
    public void onReplyImageClick(View view, String url, int position, MyPushMessage pushMessage) {
        Intent intent = new Intent(getActivity(), ViewPicActivity.class);
        intent.putExtra("url", url);
        // The picture viewer scales up from the tapped image's centre, starting at zero size; for
        // a 200 by 100 px view the start point is (100, 50) relative to that view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view,
                view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    /**
     * 标记所有消息已读
     */
    public void clearAllMessages() {
        Context context = getContext();
        // The loading dialog is dismissed on both the success and the error path, so a failed
        // request does not leave it on screen.
        final Dialog dialog = DialogUtils.createLoadingDialog(getContext(), "", true, null);

        ApiManager.getInstance(context)
                .markAllMessagesRead(userManager.getUid(), userManager.getSign())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        if (messageAdapter != null) {
                            messageAdapter.markAllAsRead();
                        }
                        // The host gets onAllReadChanged(true) directly here, without a recount
                        // through refreshUnreadState.
                        if (listener != null) {
                            listener.onAllReadChanged(true);
                        }
                        DialogUtils.dismissDialog(dialog);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(dialog);
                    }
                });
    }

    private void onUserMessage(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            // The uid is sent as a query value to the user home route opened through SchemeRouter;
            // a blank uid opens nothing.
            SchemeRouter.open(getActivity(), "xmtj://mkzhd/user/home?uid=" + uid);
        }
    }

    private void openComicDetail(String comicId) {
        if (!TextUtils.isEmpty(comicId)) {
            startActivity(ComicDetailActivity.buildDetailIntent(comicId));
        }
    }

    private void openCommentList(String comicId) {
        if (!TextUtils.isEmpty(comicId)) {
            startActivity(CommentListActivity.createIntent(getActivity(), comicId, 0));
        }
    }

    private void markMessageRead(final MyPushMessage item) {
        // 只有未读状态才需要标记已读
        if (item.isRead()) {
            return;
        }
        // Only a server success changes local state; a failed result or an error leaves the item
        // unread, so a later tap sends the request again.
        ApiManager.getInstance(getContext())
                .markMessageRead(userManager.getUid(), userManager.getSign(), item.getId())
                .compose(this.<BaseResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        if (result.isSuccess()) {
                            // Every adapter item whose id equals the tapped one is marked, so
                            // duplicate entries of one message stay in step.
                            for (MyPushMessage message : messageAdapter.getItems()) {
                                if (item.getId().equals(message.getId())) {
                                    message.markAsRead();
                                }
                            }
                            // The list is redrawn before the recount, so the read style shows even
                            // when listener is null and no callback fires.
                            messageAdapter.notifyDataSetChanged();

                            refreshUnreadState(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // 阅读状态更改失败不用提示
                    }
                });
    }

    /**
     * 检查该用户是否所有消息都是已读状态，是否需要刷新列表
     */
    private void refreshUnreadState(final boolean needRefresh) {
        // The items are copied on the main thread, so the background count works on a fixed
        // snapshot even if the adapter changes meanwhile.
        final List<MyPushMessage> messages = new ArrayList<>();
        if (messageAdapter != null && messageAdapter.getItems() != null) {
            messages.addAll(messageAdapter.getItems());
        }
        // Without this return an empty list would match the all-unread branch, since 0 unread
        // equals size 0; an empty list sends no callback.
        if (messages.isEmpty()) {
            return;
        }

        // 统计未读消息
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int unread = 0;
                for (MyPushMessage onePush : messages) {
                    // A message is unread while its read_time is still "0".
                    if (!onePush.isRead()) {
                        unread++;
                    }
                }
                return unread;
            }
        }).compose(this.<Integer>bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer unreadCount) {
                        // With 15 messages: 15 unread calls onUnreadMessages, 0 unread calls
                        // onAllReadChanged(needRefresh), and any count from 1 to 14 calls
                        // onUnreadMessagesChanged.
                        if (unreadCount == messages.size()) {
                            // 全部未读
                            if (listener != null) {
                                listener.onUnreadMessages();
                            }
                        } else if (unreadCount == 0) {
                            // 全部已读
                            if (listener != null) {
                                listener.onAllReadChanged(needRefresh);
                            }
                        } else {
                            // 部分已读
                            if (listener != null) {
                                listener.onUnreadMessagesChanged();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // A failed count sends no callback.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}
