/*
 * Runs one step of a guardian-password flow for young mode, chosen by the pwd_type route parameter
 * that onCreate reads into mode. Modes 0 and 1 work as a pair. Mode 0 reopens this screen in mode
 * 1 with the typed password as before_pwd, and mode 1 checks the second entry against it. Mode 3
 * verifies the current password on the server, then restarts the pair at mode 0 with
 * old_change_Pwd set, so the confirm step changes the password instead of creating one. Modes 2
 * and 4 send the password to turn the mode off or on, and on success they store the app mode, post
 * an event bus message and open the matching home screen.
 */
package com.solmetec.mkzhd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.pro.ResultSubscriber;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.EventBusMsgBean;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.library.utils.StatusBarStyleUtil;
import com.solmetec.library.utils.StringUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.utils.RouterUtil;
import com.solmetec.mkzhd.business.PasswordFrameView;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

public class YoungModePasswordActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Holds the pwd_type route value and is compared with string equality in onCreate and onClick.
     * A value outside 0 to 4 matches no branch, so the labels keep their layout text and the next
     * button does nothing.
     */
    private String mode = "0"; //0 首次打开密码界面  1 二次确定开启密码 2 关闭青少年界面  3 重置密码界面  4 开启青少年界面
    private TextView nextButton;
    private PasswordFrameView passwordFrame;
    private TextView errorText;

    /**
     * Filled from before_pwd, defaulting to empty; the mode 0 step passes it when it opens mode 1.
     */
    private String beforePassword = "";//开启青少年模式的时候 用来校验二次设置的密码是否一致
    /**
     * Current password carried from a successful mode 3 check, through mode 0, into mode 1. When
     * it is non-empty, the confirm step calls changePassword instead of setupPasswordAndEnter.
     */
    private String oldChangePassword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowStyle();
        StatusBarStyleUtil.applyStyle(this, StatusBarStyleUtil.getStyle(this));
        setNavigationIconRes(R.drawable.ic_back);
        setTitle("青少年模式");
        setDividerVisible(false);
        // Pads the toolbar top by the status bar height so its content sits below the status bar.
        int statusBarHeight = StatusBarUtil.getStatusBarHeight((Context) this);
        getToolbar().setPadding(0, statusBarHeight, 0,0);
        setContentView(R.layout.activity_young_mode_password);
        // The route parameters must be read before the branch below, because that branch picks the
        // labels from mode.
        mode = RouterUtil.getStringParam(getIntent(), "pwd_type", "0");
        beforePassword = RouterUtil.getStringParam(getIntent(),"before_pwd","");
        oldChangePassword = RouterUtil.getStringParam(getIntent(),"old_change_Pwd","");

        passwordFrame = (PasswordFrameView) findViewById(R.id.password_frame_view);
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView subTitle = (TextView) findViewById(R.id.tv_sub_title);
        errorText = (TextView) findViewById(R.id.tv_error);
        TextView forget = (TextView) findViewById(R.id.tv_forget);
        TextView help = (TextView) findViewById(R.id.tv_help);
        nextButton = (TextView) findViewById(R.id.btn_next);

        // The error text starts INVISIBLE rather than GONE, so it keeps its space and showing it
        // later does not move the layout. Only mode 4 shows the forget link, and modes 2, 3 and 4
        // show the help link.
        if (mode.equals("0")) {
            title.setText("设置密码");
            subTitle.setText("开启青少年模式，需先设置监护密码");
            nextButton.setText("下一步");
            errorText.setVisibility(View.INVISIBLE);
            forget.setVisibility(View.GONE);
            help.setVisibility(View.GONE);
        } else if (mode.equals("1")) {
            title.setText("确认密码");
            subTitle.setText("请再次输入确认密码");
            nextButton.setText("确定");
            errorText.setVisibility(View.INVISIBLE);
            forget.setVisibility(View.GONE);
            help.setVisibility(View.GONE);
        } else if (mode.equals("2")) {
            title.setText("请输入密码");
            subTitle.setText("关闭青少年模式，需先输入监护密码");
            nextButton.setText("下一步");
            errorText.setVisibility(View.INVISIBLE);
            forget.setVisibility(View.GONE);
            help.setVisibility(View.VISIBLE);
        } else if (mode.equals("3")) {
            title.setText("输入原密码");
            subTitle.setText("请输入原密码验证身份");
            nextButton.setText("下一步");
            errorText.setVisibility(View.INVISIBLE);
            forget.setVisibility(View.GONE);
            help.setVisibility(View.VISIBLE);
        } else if (mode.equals("4")) {
            title.setText("请输入密码");
            subTitle.setText("开启青少年模式，需先输入监护密码");
            nextButton.setText("下一步");
            errorText.setVisibility(View.INVISIBLE);
            forget.setVisibility(View.VISIBLE);
            help.setVisibility(View.VISIBLE);
        }

        nextButton.setOnClickListener(this);
        forget.setOnClickListener(this);
        help.setOnClickListener(this);

        setPasswordListener();
    }

    /**
     * The next button follows the password frame: complete input enables it with the active
     * background, and incomplete input disables it with the plain one.
     */
    private void setPasswordListener() {
        passwordFrame.setOnFinishListener(new PasswordFrameView.OnFinishListener() {
            @Override
            public void onInputComplete(String password) {
                nextButton.setBackgroundResource(R.drawable.selector_orange_status);
                nextButton.setEnabled(true);
            }

            @Override
            public void onInputIncomplete() {
                nextButton.setBackgroundResource(R.drawable.shape_orange1);
                nextButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // Reads the frame's current entry, which goes unchanged to the step for the current
            // mode.
            final String password = passwordFrame.getStr();
            if (mode.equals("0")) {
                // Nothing is stored here. This screen reopens in mode 1 with the new password and
                // any old password in the query, then finishes, so back does not return to the
                // first entry. For example, typing 1234 after a verified change gives pwd_type=1,
                // before_pwd=1234 and old_change_Pwd set to the verified password.
                RouterUtil.open("xmtj://mkzhd/young/pwd?pwd_type=1&before_pwd=" + password + "&old_change_Pwd=" + oldChangePassword);
                finish();
            } else if (mode.equals("1")) {
                // On a mismatch, only the error text is shown and the screen stays open for
                // another try.
                if (password.equals(beforePassword)) {
                    errorText.setVisibility(View.INVISIBLE);
                    // A non-empty old password means the flow began at mode 3, so the server
                    // change call is used; otherwise a new password is set and the mode is
                    // entered.
                    if (StringUtils.isNotEmpty(oldChangePassword)){
                        changePassword(oldChangePassword,password);
                    }else {
                        setupPasswordAndEnter(password);
                    }
                } else {
                    errorText.setVisibility(View.VISIBLE);
                }
            } else if (mode.equals("2")) {
                disableYoungMode(password);
            } else if (mode.equals("3")) {
                verifyOldPassword(password);
            } else if (mode.equals("4")) {
                enableYoungMode(password);
            }
        } else if (v.getId() == R.id.tv_forget) {
            // Forget jumps to mode 3, the verify step ahead of the set pair, and closes this
            // screen.
            RouterUtil.open("xmtj://mkzhd/young/pwd?pwd_type=3");
            finish();
        } else if (v.getId() == R.id.tv_help) {
            RouterUtil.open("https://m.comic-app.example/help/10062.html");
        }
    }

    /**
     * Sends the old and new passwords with the user's uid and sign. The request runs on the io
     * scheduler, the result arrives on the main thread, and bindToLifecycle ties the subscription
     * to this activity. Success only closes the screen and leaves the app mode unchanged; failure
     * shows the server message as a toast.
     */
    private void changePassword(String oldPWD, final String newPWD) {
        ApiClient.getService(this).changeYoungPassword(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(),oldPWD , newPWD)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber<BaseResult>() {
            @Override
            protected void onResult(BaseResult data) {
                if (data.isSuccess()) {
                    finish();
                } else {
                    DialogUtils.showToast(YoungModePasswordActivity.this, data.getMessage(), false);
                }
            }
        });
    }

    private void setupPasswordAndEnter(final String password) {
        ApiClient.getService(this).setYoungPassword(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(),password)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber<BaseResult>() {
            @Override
            protected void onResult(BaseResult data) {
                // Reply code 102 is handled the same as success, so it also leads to
                // enterYoungMode.
                if (data.isSuccess() || data.getCode().equals("102")) {
                    enterYoungMode();
                } else {
                    DialogUtils.showToast(YoungModePasswordActivity.this, data.getMessage(), false);
                }
            }
        });
    }

    /**
     * The mode 4 path handles the reply like setupPasswordAndEnter, code 102 included, but calls
     * openYoungMode with the existing password.
     */
    private void enableYoungMode(String password) {
        ApiClient.getService(this).openYoungMode(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(), password)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber<BaseResult>() {
            @Override
            protected void onResult(BaseResult data) {
                if (data.isSuccess() || data.getCode().equals("102")) {
                    enterYoungMode();
                } else {
                    DialogUtils.showToast(YoungModePasswordActivity.this, data.getMessage(), false);
                }
            }
        });
    }

    /**
     * Shared success step of the set and enable paths. The app mode "1" is stored before event 106
     * is posted; then the young home screen opens and this screen finishes.
     */
    private void enterYoungMode() {
        UserManager.getInstance().setAppMode("1", this);
        org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusMsgBean(106));
        startActivity(new Intent(this, YountHomeActivity.class));
        finish();
    }

    /**
     * On success, moves to mode 0 with the verified password as old_change_Pwd, so the later
     * confirm step changes the password rather than setting it. On failure, shows both the inline
     * error and the server message.
     */
    private void verifyOldPassword(final String password) {
        ApiClient.getService(this).verifyYoungPassword(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(),password)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber<BaseResult>() {
            @Override
            protected void onResult(BaseResult data) {
                if (data.isSuccess()) {
                    errorText.setVisibility(View.INVISIBLE);
                    RouterUtil.open("xmtj://mkzhd/young/pwd?pwd_type=0&old_change_Pwd=" + password);
                    finish();
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    DialogUtils.showToast(YoungModePasswordActivity.this, data.getMessage(), false);
                }
            }
        });
    }

    /**
     * The mode 2 path. Success stores app mode "2", posts event 107 (YountHomeActivity finishes
     * itself on it) and opens MainActivity. Failure only shows the inline error, without the
     * server message that the other paths toast.
     */
    private void disableYoungMode(String pwd) {
        ApiClient.getService(this).closeYoungMode(UserManager.getInstance().getUid(), UserManager.getInstance().getSign(),pwd)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber<BaseResult>() {
            @Override
            protected void onResult(BaseResult data) {
                if (data.isSuccess()) {
                    UserManager.getInstance().setAppMode("2", YoungModePasswordActivity.this);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new EventBusMsgBean(107));
                    errorText.setVisibility(View.INVISIBLE);
                    startActivity(new Intent(YoungModePasswordActivity.this, MainActivity.class));
                    finish();
                } else {
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
