/*
 * One hot search keyword, exposed through getKeyWord from the title field.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

@Keep
public class HotKeyWord {
    private String title;

    public String getKeyWord() {
        return title;
    }
}
