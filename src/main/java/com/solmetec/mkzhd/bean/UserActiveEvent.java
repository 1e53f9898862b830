package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

/**
 * One event of a user's timeline ({user,person}/timeline/).
 */
@Keep
public class UserActiveEvent {
}
