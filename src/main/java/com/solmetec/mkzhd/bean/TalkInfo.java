package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.BaseTalkInfo;

/**
 * One bullet comment on a chapter page.
 */
@Keep
public class TalkInfo extends BaseTalkInfo {
}
