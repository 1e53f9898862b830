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

import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.jd;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.vl;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.utils.DialogToastUtils;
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
        implements PushMessageAdapter.ImageClickListener {
    PushMessageAdapter adapter;
    UserManager        user;
    ReadStateListener  readStateListener;

    /**
     * The host activity is told which of three states applies: all messages unread, some unread,
     * or all read.
     */
    public interface ReadStateListener {

        void onAllUnread(boolean hasRead);

        void onSomeUnread();

        void onAllRead();
    }


    @Override
    protected View createEmptyView(ViewGroup parent) {
        // Showing the empty view flags the message activity to refresh.
        MyMessageActivity.setNeedRefresh(true);

        View view = super.createEmptyView(parent);

        ImageView emptyImage = view.findViewById(R.id.image_empty);
        emptyImage.setImageResource(R.drawable.ic_empty_message);

        TextView emptyText = (TextView) view.findViewById(R.id.text_message);
        emptyText.setText(R.string.notice_no_message);
        TextView emptySummary = view.findViewById(R.id.text_summary);

        emptySummary.setText(R.string.notice_no_message_summary);

        return view;
    }

    @Override
    protected jd<MyPushMessage> createAdapter() {
        adapter = new PushMessageAdapter(getContext(), this);
        return adapter;
    }

    /**
     * Takes the listener from the context or, failing that, the activity; it stays null when
     * neither implements it, so every call is null-checked.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
    public void openPicture(View view, String uri, int position, MyPushMessage item) {
        Intent intent = new Intent(getActivity(), ViewPicActivity.class);
        intent.putExtra("url", uri);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2,
                                                                                   view.getHeight() / 2, 0, 0);
        ContextCompat.startActivity(getActivity(), intent, options.toBundle());
    }

    @Override
    protected rx.d<PageDataList<MyPushMessage>> requestPage(boolean fromCache, int page, int pageSize) {
        return ApiClient.getInstance(getContext()).getPushMessages(user.getToken(), user.getUserId(), page, pageSize,
                                                                   0);
    }

    @Override
    protected PageDataList<MyPushMessage> processPage(PageDataList<MyPushMessage> page) {
        return page;
    }

    @Override
    protected void onPageLoaded(PageDataList<MyPushMessage> pageDataList, boolean fromCache) {
        super.onPageLoaded(pageDataList, fromCache);
        updateReadState(false);
    }

    /**
     * Only types 901 and 109 navigate; other types, including 301, still mark the message read.
     */
    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        MyPushMessage message = adapter.getItem(position);
        String type = message.getType();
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
        markMessageRead(message);
    }

    @Override
    public void onMessageAction(String action) {
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    private void ensureNotEmpty(String url) {
        TextUtils.isEmpty(url);
    }

    private void openComments(String comicId1) {
        if (TextUtils.isEmpty(comicId1)) return;
        startActivity(CommentListActivity.newIntent(getActivity(), comicId1, 0));
    }

    private void openComicDetail(String comicId1) {
        if (TextUtils.isEmpty(comicId1)) return;
        startActivity(ComicDetailBaseActivity.newIntent(comicId1));
    }

    /**
     * Returns early unless isRead() is already true, so the request is sent only for messages
     * reported as read.
     */
    private void markMessageRead(final MyPushMessage message) {
        if (!message.isRead()) return;
        ApiClient.getInstance(getContext()).markMessageAsRead(user.getToken(), user.getUserId(), message.getId())
                 .a(this.<BaseResult>bindToLifecycle())
                 .b(vl.d())
                 .a(ij.a())
                 .b(new lj<BaseResult>() {
                                      @Override
                                      public void call(BaseResult baseResult) {
                                          if (!baseResult.isSuccess()) return;
                                          // Marks every loaded item that shares the id, not only
                                          // the clicked one.
                                          for (MyPushMessage msg : adapter.b()) {
                                              if (message.getId().equals(msg.getId())) {
                                                  msg.markAsRead();
                                              }
                                          }
                                          adapter.notifyDataSetChanged();
                                          updateReadState(true);
                                      }
                                  },
                         new lj<Throwable>() {
                                                                                            @Override
                                                                                            public void call(
                                                                                                    Throwable throwable) {
                                                                                                // ignore
                                                                                            }
                                                                                        });
    }

    /**
     * Counts unread items on a copy of the current list, off the main thread, and reports the
     * result on the main thread. An empty list reports nothing.
     */
    private void updateReadState(final boolean hasRead) {
        final List<MyPushMessage> messages = new ArrayList<>();
        if (adapter != null && adapter.b() != null) {
            messages.addAll(adapter.b());
        }
        if (messages.isEmpty()) return;
        rx.d.a(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int unreadCount = 0;
                for (MyPushMessage msg : messages) {
                    if (!msg.isRead()) unreadCount += 1;
                }
                return unreadCount;
            }
        })
         .a(this.<Integer>bindToLifecycle())
         .b(vl.b())
         .a(ij.a())
         .b(new lj<Integer>() {
             @Override
             public void call(Integer unread) {
                 // This test comes first, so when every loaded item is unread the report is
                 // onAllUnread even if all-read would also hold.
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
                new lj<Throwable>() {
             @Override
             public void call(Throwable throwable) {

             }
         });
    }

    /**
     * Shows a loading dialog and dismisses it on success or failure. On success it calls
     * onAllUnread(true), not onAllRead.
     */
    public void markAllAsRead() {
        Context context = getContext();
        final Dialog loading = DialogToastUtils.showLoadingDialog(context, "", true, null);
        ApiClient.getInstance(context).markAllMessagesRead(user.getToken(), user.getUserId())
                 .a(this.<BaseResult>bindToLifecycle())
                 .b(vl.d())
                 .a(ij.a())
                 .b(new lj<BaseResult>() {
                     @Override
                     public void call(BaseResult baseResult) {
                         if (adapter != null) adapter.markAllAsRead();
                         if (readStateListener != null) readStateListener.onAllUnread(true);
                         DialogToastUtils.dismissDialog(loading);
                     }
                 },
                        new lj<Throwable>() {
                     @Override
                     public void call(Throwable throwable) {
                         DialogToastUtils.dismissDialog(loading);
                     }
                 });
    }
}
