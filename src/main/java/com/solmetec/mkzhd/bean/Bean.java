package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.BaseResult;

/**
 * An answer with nothing but code and message, for calls whose data the app ignores.
 */
@Keep
public class Bean extends BaseResult {
}
