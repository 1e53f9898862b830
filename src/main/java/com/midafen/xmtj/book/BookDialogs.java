/*
 * Builds and shows the app's common dialogs and a toast through static helpers: a message dialog
 * with optional confirm and cancel buttons, and a bottom-anchored list picker with an optional
 * header view. Every call inflates a new layout into a new Dialog and keeps no state between
 * calls. The message dialog closes itself before calling the caller's listener, while the list
 * dialogs call the listener first and then close. A dialog is shown only when the activity is not
 * finishing.
 */
package com.midafen.xmtj.book;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.umzid.cache.DialogUtils;

public class BookDialogs extends DialogUtils {


    /**
     * 弹出通用对话框
     *
     * @param title    标题
     * @param msg      消息内容
     */
    public static void showDialog(Activity activity, String title, CharSequence msg,
                                   boolean isCancelable, String sureTxt, String cancelTxt,
                                   final DialogInterface.OnClickListener positiveListener,
                                   final DialogInterface.OnClickListener negativeListener) {
        final Dialog dialog = new Dialog(activity);
        // The window title is removed, so only the inflated layout's own title view can show a
        // title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.mkz_layout_dialog_common, null);
        TextView titleTxt = (TextView) view.findViewById(R.id.title);
        // A null or empty title sets the view to GONE, so it takes no space rather than leaving a
        // blank line; the message view below follows the same rule.
        if (TextUtils.isEmpty(title)) {
            titleTxt.setVisibility(View.GONE);
        } else {
            titleTxt.setText(title);
        }
        TextView msgTxt = (TextView) view.findViewById(R.id.msg);
        if (TextUtils.isEmpty(msg)) {
            msgTxt.setVisibility(View.GONE);
        } else {
            msgTxt.setText(msg);
        }
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final TextView sure = (TextView) view.findViewById(R.id.sure);
        // A button whose label is null or empty is hidden and gets no click handler at all.
        if (TextUtils.isEmpty(sureTxt)) {
            sure.setVisibility(View.GONE);
        } else {
            sure.setText(sureTxt);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first and then the listener is notified with which =
                    // 0 for confirm, not DialogInterface.BUTTON_POSITIVE (-1).
                    dismissDialog2(dialog);
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, 0);
                    }
                }
            });
        }
        if (TextUtils.isEmpty(cancelTxt)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelTxt);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel reports which = 1, so one listener passed for both buttons can tell
                    // them apart by 0 versus 1.
                    dismissDialog2(dialog);
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, 1);
                    }
                }
            });
        }
        dialog.setContentView(view);
        // isCancelable decides whether the back key closes the dialog; when it is false and both
        // labels are empty, the user has no way to close it.
        dialog.setCancelable(isCancelable);
        // Showing a dialog on a finishing activity can fail because its window is going away; in
        // that case the dialog is built but never displayed.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Non-cancelable two-button form of showDialog, with button labels taken from the mkz_sure and
     * mkz_cancel string resources; listeners receive 0 for confirm and 1 for cancel.
     */
    public static void showConfirmDialog2(Activity activity, String title,
                                          CharSequence msg,
                                          DialogInterface.OnClickListener positiveListener,
                                          DialogInterface.OnClickListener negativeListener) {
        showDialog(activity, title, msg, false,
                activity.getString(R.string.mkz_sure),
                activity.getString(R.string.mkz_cancel), positiveListener,
                negativeListener);
    }


    /**
     * Accepts null and a dialog that is already closed, doing nothing in either case, so button
     * handlers can call it repeatedly without checking state.
     */
    public static void dismissDialog2(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public static void showListDialog2(Activity activity, String[] items,
                                       final DialogInterface.OnClickListener listener) {
        // Uses the mkz_progress_dialog style, whereas showDialog uses the default dialog theme.
        final Dialog dialog = new Dialog(activity, R.style.mkz_progress_dialog);
        View view = LayoutInflater.from(activity).inflate(
                R.layout.mkz_layout_dialog_list, null);
        // The cancel view only closes the dialog and never calls the listener, so the caller gets
        // no callback when the user backs out.
        view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        ListView list = (ListView) view.findViewById(R.id.list);
        // Each string in items becomes one row in array order, and that row index is the position
        // later passed to the listener.
        ArrayAdapter adapter = new ArrayAdapter(activity,
                R.layout.mkz_layout_dialog_list_item, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The listener runs before dismiss, with which = row index; tapping the third of
                // {"A","B","C"} passes 2. The listener must not be null here.
                listener.onClick(dialog, position);
                dialog.dismiss();
            }

        });
        dialog.setContentView(view);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // The window settings are applied after show(). They make a full-width sheet as tall as
        // its content, pinned to the bottom and using the mkz_ani_push_top animation. The
        // background is transparent so only the layout's own drawing shows, and content behind it
        // is dimmed at 0.6.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mkz_ani_push_top);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.6f;
            window.setAttributes(params);
        }
    }

    /**
     * A null context does nothing. An Integer msg is always looked up as a string resource id and
     * never shown as a number. Any other object is shown through String.valueOf, and null shows an
     * empty toast.
     */
    public static void showToast2(Context context, Object msg, boolean isLong) {
        if (context == null) {
            return;
        }
        String str = "";
        if (msg instanceof Integer) {
            int res = (Integer) msg;
            str = context.getString(res);
        } else if (msg != null) {
            str = String.valueOf(msg);
        }
        Toast.makeText(context, str, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Same bottom sheet as showListDialog2, with an optional view placed above the rows.
     */
    public static void showListDialogWithHeader(Activity activity, View headerView, String[] items,
                                       final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.mkz_progress_dialog);
        View view = LayoutInflater.from(activity).inflate(
                R.layout.mkz_layout_dialog_list, null);
        view.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        ListView list = (ListView) view.findViewById(R.id.list);
        // The header is added before setAdapter, which older ListView versions require. It shifts
        // positions by one: the first item arrives as position 1, and tapping the header itself
        // reports position 0. Without a header the first item is 0.
        if (headerView != null) {
            list.addHeaderView(headerView);
        }
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.mkz_layout_dialog_list_item, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(dialog, position);
                dialog.dismiss();
            }

        });
        dialog.setContentView(view);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.mkz_ani_push_top);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.dimAmount = 0.6f;
            window.setAttributes(params);
        }
    }
}
