/*
 * Builds and shows the app's dialogs and toasts from library layouts. The two-button dialog and
 * the two bottom list dialogs follow the same steps: inflate a layout, wire click handlers that
 * dismiss the dialog and report to the caller's listener, show the dialog only if the activity is
 * not finishing, and then adjust the window. The toast helpers accept either a string resource id
 * or any object rendered through String.valueOf. Loading and choice dialogs are delegated to
 * library dialog classes.
 */
package com.umeng.umzid.cache;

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

import com.solmetec.library.R;
import com.solmetec.library.views.ProgressDialog;
import com.solmetec.library.views.SexChoiceDialog;

import java.util.Arrays;
import java.util.List;

public class DialogUtils {

    /**
     * An empty title, message or button text hides that view. A hidden button gets no click
     * handler, so with both button texts empty the dialog can be closed only by the back key, and
     * only when cancelable is true.
     */
    public static void showCommonDialog(Activity context, String title, CharSequence msg,
                                        boolean cancelable, String positiveMsg, String negativeMsg,
                                        final DialogInterface.OnClickListener sureListener, final DialogInterface.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.mkz_layout_dialog_common, null);
        TextView titleTv = (TextView) root.findViewById(R.id.title);
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }

        TextView contentTv = (TextView) root.findViewById(R.id.msg);
        if (TextUtils.isEmpty(msg)) {
            contentTv.setVisibility(View.GONE);
        } else {
            contentTv.setText(msg);
        }


        TextView cancelTv = (TextView) root.findViewById(R.id.cancel);
        TextView surelTv = (TextView) root.findViewById(R.id.sure);
        if (TextUtils.isEmpty(positiveMsg)) {
            surelTv.setVisibility(View.GONE);
        } else {
            surelTv.setText(positiveMsg);
            surelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closed. The which argument is 0 here and 1 for the cancel button,
                    // not the DialogInterface button constants.
                    DialogUtils.dismissDialog(dialog);
                    if (null != sureListener) {
                        sureListener.onClick(dialog, 0);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(negativeMsg)) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setText(negativeMsg);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.dismissDialog(dialog);
                    if (null != cancelListener) {
                        cancelListener.onClick(dialog, 1);
                    }
                }
            });
        }
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        if (!context.isFinishing()) {
            dialog.show();
        }
        // The width is three fifths of the screen, so 1080 px gives 648 px. This runs even when
        // the activity was finishing and the dialog was never shown.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtils.getScreenWidth(context) * 3 / 5;
        dialog.getWindow().setAttributes(params);
    }

    public static void showConfirmDialog(Activity context, String title, CharSequence msg,
                                         final DialogInterface.OnClickListener sureListener, final DialogInterface.OnClickListener cancelListener) {
        // The dialog is not cancelable, so the user must tap one of the two buttons to close it.
        showCommonDialog(context, title, msg, false, context.getString(R.string.mkz_sure), context.getString(R.string.mkz_cancel2)
                , sureListener, cancelListener);
    }

    /**
     * An Integer is read as a string resource id; any other object goes through String.valueOf,
     * and null shows an empty toast. Nothing happens for a null context.
     */
    public static void showToast(Context context, Object obj, boolean duration_long) {
        if (context != null) {
            String msg = "";
            if (obj instanceof Integer) {
                msg = context.getString((Integer) obj);
            } else if (obj != null) {
                msg = String.valueOf(obj);
            }
            Toast.makeText(context, msg, duration_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same text rules as showToast, but the toast is returned without being shown. It
     * returns null for a null context, so callers must check before calling show.
     */
    public static Toast makeToast(Context context, Object obj, boolean duration_long) {
        if (context != null) {
            String msg = "";
            if (obj instanceof Integer) {
                msg = context.getString((Integer) obj);
            } else if (obj != null) {
                msg = String.valueOf(obj);
            }
            return Toast.makeText(context, msg, duration_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
        return null;
    }


    /**
     * Shows a centered toast built from the library's custom toast layout instead of the default
     * toast view.
     */
    public static void showCustomToast(Context context, String text, boolean duration_long) {
        if (context != null) {
            Toast toast = new Toast(context);
            if (duration_long) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.setGravity(Gravity.CENTER, 0, 0);
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_toast, null);
            ((TextView) view.findViewById(R.id.text)).setText(text);
            toast.setView(view);
            toast.show();
        }
    }

    public static Dialog createLoadingDialog(Context context, CharSequence message, boolean cancelable,
                                             DialogInterface.OnCancelListener cancelListener) {
        return ProgressDialog.show(context, message, cancelable, cancelListener);
    }
    /**
     * Returns whatever SexChoiceDialog.showSexChoice builds, passing all four arguments straight
     * through.
     */
    public static Dialog createProgressDialog(Context context, CharSequence message, int gravity,final int i) {
        return SexChoiceDialog.showSexChoice(context, message, gravity,i);
    }

    /**
     * Accepts null and already-hidden dialogs, so click handlers can call it without checking
     * first.
     */
    public static void dismissDialog(Dialog dialog) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows a list that slides in at the bottom. The listener receives the tapped row index and
     * must not be null, because it is called without a check. The cancel view only dismisses and
     * never calls the listener.
     */
    public static void showListDialog(Activity activity, final String titles[],
                                      final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.mkz_progress_dialog);
        View content = LayoutInflater.from(activity).inflate(R.layout.mkz_layout_dialog_list, null);
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) content.findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.mkz_layout_dialog_list_item, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismissal, so it can still use the dialog, for example
                // to read its context.
                listener.onClick(dialog, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // These settings place the list at the bottom edge at full width, over a transparent
        // window background, with a 0.6 dim behind it.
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
     * Works like showListDialog, but the rows come from DialogListAdapter with selectStatus. With
     * a header view, ListView counts the header as position 0, so the first title reaches the
     * listener as 1 and a tap on the header reports 0.
     */
    public static void showListDialogWithHeader(Activity activity, View headerView, final String titles[],
                                                List<Integer> selectStatus, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.mkz_progress_dialog);
        View content = LayoutInflater.from(activity).inflate(R.layout.mkz_layout_dialog_list, null);
        content.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = (ListView) content.findViewById(R.id.list);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }
        listView.setAdapter(new DialogListAdapter(activity, Arrays.asList(titles), selectStatus));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(dialog, position);
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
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

    /**
     * Centered short toast with the text in the given colour and the icon above it.
     */
    public static void showIconToast(Context context, String text, int textColor, int iconRes) {
        if (context != null) {
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_layout_toast, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(text);
            textView.setTextColor(textColor);
            // The icon goes into the top compound slot, so it sits above the text; an iconRes of 0
            // shows no icon.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            toast.setView(view);
            toast.show();
        }
    }
}
