/*
 * Keeps the context passed to its constructor in a private field and offers nothing else.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.content.Context;

public class RecommendContextHolder {

    private Context context;

    public RecommendContextHolder(Context context) {
        this.context = context;
    }
}
