/*
 * Shows and hides the soft keyboard through InputMethodManager, and tests whether a touch falls
 * outside an EditText.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Returns what the input method manager reports, or false when the service is unavailable. The
     * view only supplies the window token, so any view attached to the window works.
     */
    public static Boolean hideKeyboard(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            return inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // The bounds are in window coordinates, so the event's x and y must be in the same
            // space. A touch exactly on an edge counts as outside because the comparisons are
            // strict. A null or non-EditText view always gives false.
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Gives the view focus and asks the input method to show the soft keyboard for it.
     */
    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
