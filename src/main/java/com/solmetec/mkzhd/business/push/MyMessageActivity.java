/*
 * Hosts the message list fragment and a toolbar action that shows whether every message is read.
 * The fragment's callbacks keep allMsgRead and the action's color and clickability in step. Red
 * means some messages are unread and tapping clears them, while gray means all are read and the
 * action is inert. Marking all read shows MessageReadDialog at once if the activity is resumed,
 * otherwise on the next resume. The flag is returned to the caller as "isAllMsgRead" on back.
 */
package com.solmetec.mkzhd.business.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import rx.functions.Action1;
import rx.subjects.PublishSubject;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * 我的消息
 */
public class MyMessageActivity extends BaseToolBarActivity implements View.OnClickListener,PushMessageFragment.PushCallback {

    //消息分发事件之间通讯
    public static final PublishSubject<Boolean> allReadSubject = PublishSubject.create();
    //是否所有消息都已经读过了
    private boolean allMsgRead;
    /**
     * Assigned in onCreateOptionsMenu, and every status callback below reads its action view.
     */
    private MenuItem messageStatusItem;
    /**
     * Set when a user-initiated "all read" arrives while the activity is not resumed, so that
     * onResume shows the dialog.
     */
    private boolean pendingResumeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);
        if (getIntent() != null) {
            setTitle(getString(R.string.mkz_message_title));
            // The "message_list" tag is what onClick uses to find the fragment again.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new PushMessageFragment(), "message_list").commitAllowingStateLoss();
        }
        StatisticsTracker.onEvent(this, "myMessageList");
        // The static subject only reaches live subscribers, so values published while no activity
        // is subscribed are lost. The subscription ends at DESTROY.
        allReadSubject.compose(this.<Boolean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        allMsgRead = aBoolean;
                    }
                });
    }

    /**
     * 分发所有消息是否已阅读标志
     * @param allRead 是否全部已读
     */
    public static void publishAllRead(boolean allRead){
        allReadSubject.onNext(allRead);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingResumeRefresh){
            showReadDialog();
        }
    }

    private void showReadDialog() {
        MessageReadDialog.newInstance().show(getSupportFragmentManager(), "msgRead");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_message_status, menu);
        messageStatusItem = menu.findItem(R.id.message_status);
        // Starts in the gray "all read" state with no click listener until the fragment reports
        // unread messages.
        messageStatusItem.setVisible(true);
        //初始为已读状态
        TextView tvStatus = (TextView) messageStatusItem.getActionView().findViewById(R.id.tv_status);
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.mkz_gray4));
        tvStatus.setText(R.string.mkz_all_msg_read);
        tvStatus.setVisibility(View.VISIBLE);
        messageStatusItem.getActionView().setOnClickListener(null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onAllReadChanged(final boolean userAction) {
        //设置所有已读状态
        allMsgRead = true;
        TextView tvStatus = (TextView) messageStatusItem.getActionView().findViewById(R.id.tv_status);
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.mkz_gray4));
        tvStatus.setText(R.string.mkz_all_msg_read);
        tvStatus.setVisibility(View.VISIBLE);

        // RxLifecycle's lifecycle() replays the latest activity event, so take(1) reads the
        // current state. For example, a tap while resumed gets RESUME and shows the dialog now.
        lifecycle().share()
                .take(1)
                .subscribe(new Action1<ActivityEvent>() {
                    @Override
                    public void call(ActivityEvent lifecycleEvent) {
                        if (lifecycleEvent.equals(ActivityEvent.RESUME) && userAction){
                            showReadDialog();
                        }else {
                            // Covers every non-resumed state, and also RESUME when userAction is
                            // false. In that case the flag is reset to false.
                            pendingResumeRefresh = userAction;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        if (userAction) {
            //点击全部已读统计
            StatisticsTracker.onEvent(this, "myMessageListAllReaded");
        }
        // Removing the listener makes another tap do nothing while everything is read.
        messageStatusItem.getActionView().setOnClickListener(null);
    }

    @Override
    public void onUnreadMessages() {
        //设置有未读状态
        allMsgRead = false;
        TextView tvStatus = (TextView) messageStatusItem.getActionView().findViewById(R.id.tv_status);
        tvStatus.setTextColor(ContextCompat.getColor(this, R.color.mkz_red));
        tvStatus.setText(R.string.mkz_all_msg_read);
        tvStatus.setVisibility(View.VISIBLE);
        // Making this activity the listener routes taps to onClick, which clears all messages.
        messageStatusItem.getActionView().setOnClickListener(this);
    }

    @Override
    public void onUnreadMessagesChanged() {
        allMsgRead = false;
        TextView tvStatus = (TextView) messageStatusItem.getActionView().findViewById(R.id.tv_status);
        tvStatus.setTextColor(ContextCompat.getColor(this,R.color.mkz_red));
        tvStatus.setText(R.string.mkz_all_msg_read);
        tvStatus.setVisibility(View.VISIBLE);
        messageStatusItem.getActionView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("message_list");
        if (fragment != null) {
            ((PushMessageFragment) fragment).clearAllMessages();
            StatisticsTracker.onEvent(this, "myMessageListAllReaded");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller receives the flag through onActivityResult, and the result is RESULT_OK on
        // every back press.
        intent.putExtra("isAllMsgRead", this.allMsgRead);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
