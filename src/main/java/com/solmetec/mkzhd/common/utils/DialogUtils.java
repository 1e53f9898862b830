/*
 * Shows two kinds of modal dialog over an activity. The first announces a finished daily task: it
 * names the task in the title, shows a VIP-day or coupon award if one is present, and dismisses
 * itself two seconds later. The second is a full-screen privacy consent dialog that back and
 * outside touches cannot cancel. It opens the agreement pages in WebViewActivity and passes the
 * view and agree taps to a PrivacyDialogListener, while a DismissCallback is told of any
 * dismissal.
 */
package com.solmetec.mkzhd.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.task.TaskStatus;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.WebViewActivity;

public final class DialogUtils extends com.umeng.umzid.cache.DialogUtils {

    /**
     * Must be called on a thread with a Looper, normally the main thread. The auto-dismiss uses a
     * Handler built with no arguments, which binds to the calling thread's Looper.
     */
    public static void showFinishTaskDialog(final Activity activity,
                                            UserDailyTasks.TaskType taskType,
                                            TaskStatus taskStatus) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            // The window is sized before setContentView: 200 dp wide and as tall as its content.
            dialogWindow.setWindowAnimations(R.style.mkz_ani_alpha);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            //设置尺寸
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            p.width = DensityUtils.dpToPx(activity, 200.0F);
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(p);
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View popupView = inflater.inflate(R.layout.mkz_dialog_finish_task, null);

        TextView titleView = popupView.findViewById(R.id.finish_task_title);
        TextView awardView = popupView.findViewById(R.id.finish_task_award);

        String taskName;
        // Task types not listed below fall back to the generic label "日常任务".
        switch (taskType) {
            case READ:
                taskName = activity.getString(R.string.read_comic);
                break;
            case SHARE:
                taskName = activity.getString(R.string.share_comic);
                break;
            case SIGNIN:
                taskName = activity.getString(R.string.sign_in);
                break;
            case COMMENT:
                taskName = activity.getString(R.string.comment_comic);
                break;
            case SENDBULLET:
                taskName = activity.getString(R.string.send_bullet);
                break;
            case MONTHLYTICKET:
                taskName = activity.getString(R.string.monthly_ticket);
                break;
            case REWARDAUTHOR:
                taskName = activity.getString(R.string.reward_author);
                break;
            case COLLECT:
                taskName = activity.getString(R.string.collect_comic);
                break;
            case AVATAR:
                taskName = activity.getString(R.string.modify_avatar);
                break;
            case PHONE:
                taskName = activity.getString(R.string.bind_phone);
                break;
            case QQ:
                taskName = activity.getString(R.string.bind_qq);
                break;
            case USERNAME:
                taskName = activity.getString(R.string.modify_username);
                break;
            case WX:
                taskName = activity.getString(R.string.bind_wx);
                break;
            case WB:
                taskName = activity.getString(R.string.bind_wb);
                break;
            default:
                taskName = "日常任务";
                break;
        }

        // The task name is wrapped in a font tag, so Html.fromHtml colours only that part of the
        // title.
        titleView.setText(Html.fromHtml("恭喜完成<font color='#FF620E'>" + taskName + "</font>任务!"));
        if (taskStatus != null) {
            // A VIP award takes precedence: when both a VIP award and a coupon award are present,
            // only the VIP days are shown.
            if (taskStatus.award != null && taskStatus.award.getVip() != null) {
                awardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_vipticket, 0, 0, 0);
                awardView.setText("+" + taskStatus.award.getVip().getVip_num() + "天VIP");

            } else if (taskStatus.award != null && taskStatus.award.getCoupon() != null) {
                // Without a VIP award or a coupon award, the award line keeps whatever the layout
                // defines.
                awardView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_ticket_award, 0, 0, 0);
                awardView.setText("+" + taskStatus.award.getCoupon().getCoupon_num() + "张阅读券");
            }
        }

        dialog.setContentView(popupView);
        dialog.setCancelable(true);
        // If the activity is already finishing, the dialog is never shown and no timer is posted.
        if (!activity.isFinishing()) {
            dialog.show();
            // 2s后自动消失
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // State is checked again after the 2000 ms delay, because the user may have
                    // closed the dialog with back or the activity may be finishing. In either case
                    // dismiss is skipped.
                    if (dialog.isShowing() && !activity.isFinishing()) {
                        dialog.dismiss();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Notified when the privacy dialog is dismissed, whatever the reason.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Can be called from any thread, since all dialog work is posted with runOnUiThread. Either
     * callback may be null.
     */
    public static void showPrivacyDialog(final Activity activity, final DismissCallback dismissCallback, 
                                         final PrivacyDialogListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View popupView = inflater.inflate(R.layout.mkz_dialog_privacy, null);

                TextView viewTv = popupView.findViewById(R.id.view_tv);
                TextView agreeTv = popupView.findViewById(R.id.agree_tv);
                TextView contentTv1 = popupView.findViewById(R.id.content_tv1);
                TextView contentTv2 = popupView.findViewById(R.id.content_tv2);
                TextView userAgreementTv = popupView.findViewById(R.id.user_agreement_tv);
                TextView privacyAgreementTv = popupView.findViewById(R.id.privacy_agreement_tv);
                
                // Fires for every dismissal, including the one made by the agree button, so
                // dismissCallback runs in addition to onAgreeClick.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissCallback != null) {
                            dismissCallback.onDismissed();
                        }
                    }
                });
                // Leaves the two body texts with no click action.
                contentTv1.setOnClickListener(null);
                contentTv2.setOnClickListener(null);
                userAgreementTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            activity.startActivity(WebViewActivity.buildIntent("https://m.comic-portal.example/help/10011.html", "用户注册协议"));
                        }
                    }
                });

                privacyAgreementTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            activity.startActivity(WebViewActivity.buildIntent("https://m.comic-portal.example/help/10044.html", "隐私协议"));
                        }
                    }
                });


                // The view button does not close the dialog. The listener receives the dialog and
                // decides whether to dismiss it.
                viewTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onViewClick(dialog);
                        }
                    }
                });

                agreeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because of this guard, a tap after the dialog has closed, or while the
                        // activity is finishing, does nothing. The dialog is dismissed before the
                        // listener hears of the agreement.
                        if (dialog.isShowing() && !activity.isFinishing()) {
                            dialog.dismiss();
                            
                            if (listener != null) {
                                listener.onAgreeClick(dialog);
                            }
                        }
                    }
                });

                dialog.setContentView(popupView);
                // With both cancel paths turned off, the dialog closes only through an explicit
                // dismiss call, such as the agree button or one made by the listener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                if (!activity.isFinishing()) {
                    dialog.show();
                    // Unlike the task dialog, this window is adjusted after show(). It fills the
                    // screen and uses a semi-transparent background colour.
                    Window dialogWindow = dialog.getWindow();
                    if (null != dialogWindow) {
                        dialogWindow.setWindowAnimations(R.style.mkz_ani_alpha);
                        dialogWindow.setBackgroundDrawableResource(R.color.mkz_30_transparent);
                        //设置尺寸
                        WindowManager.LayoutParams p = dialogWindow.getAttributes();
                        p.width = WindowManager.LayoutParams.MATCH_PARENT;
                        p.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialogWindow.setAttributes(p);
                    }
                }                
            }
        });
    }
    
    /**
     * Receives the privacy dialog's button taps together with the dialog itself, so the handler
     * can dismiss or inspect it.
     */
    public interface PrivacyDialogListener {
        void onViewClick(Dialog dialog);
        
        void onAgreeClick(Dialog dialog);
    }
}
