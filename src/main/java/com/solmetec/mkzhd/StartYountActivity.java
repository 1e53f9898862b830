/*
 * Shows the youth-mode entry screen under a back-arrow toolbar titled for that mode and padded
 * below the status bar. Its enter button sends a logged-in user to the youth password route,
 * adding pwd_type=4 when the mode is already on; otherwise it opens login and finishes this
 * screen. The activity stays registered with EventBus from creation until destruction, but its
 * subscriber does nothing with the events it receives.
 */
package com.solmetec.mkzhd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.EventBusMsgBean;
import com.solmetec.library.utils.RouterUtil;
import com.solmetec.library.utils.StatusBarStyleUtil;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 青少年模式启动页
 */
public class StartYountActivity extends BaseToolBarActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus accepts this registration because the class declares a @Subscribe method; it
        // throws for classes that have none.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        StatusBarStyleUtil.applyStyle(this, StatusBarStyleUtil.getStyle(this));
        setNavigationIconRes(R.drawable.icon_back);
        setTitle("青少年模式");
        setDividerVisible(false);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) this);
        // Pads the toolbar by the status bar height so its content starts below the status bar.
        getToolbar().setPadding(0, statusBarHeight, 0, 0);
        setContentView(R.layout.activity_youngstart);
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserManager.getInstance().isLoggedIn()){
                    if(UserManager.getInstance().isYoungModeOpen()){
                        RouterUtil.open("xmtj://mkzhd/young/pwd?pwd_type=4");
                    }else{
                        RouterUtil.open("xmtj://mkzhd/young/pwd");
                    }
                }else{
                    startActivity(new Intent(StartYountActivity.this, LoginActivity.class));
                    // Finishing removes this screen, so returning from login does not land back
                    // here.
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 添加了注册类型的注解后，该方法名可以随意，遵循事件处理函数的使用规则即可实现接收数据。
     *首个参数的类型为依赖发送的对象类型，比如发送了String类型的对象，则对应的接收方法的第一个参数类型为String
     * @Subscribe  声明注解  指定线程模式  MAIN代表主线程执行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(EventBusMsgBean bean){

    }
}
