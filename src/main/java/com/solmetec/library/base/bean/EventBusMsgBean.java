/*
 * Immutable message object whose only state is an int code, set in the constructor, which lets
 * subscribers tell messages apart.
 */
package com.solmetec.library.base.bean;

import android.support.annotation.Keep;

/**
 * An EventBus message identified by a code.
 */
@Keep
public class EventBusMsgBean {

    private final int code;

    public EventBusMsgBean(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
