package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

/**
 * The top/exclusive/ list; the same shape as ComicBeanNoCountResult.
 */
@Keep
public class RecommendComicBeans extends ComicBeanNoCountResult {
}
