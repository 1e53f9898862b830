/*
 * Favorite-check reply whose isFavorite is true only when status is exactly "1".
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

@Keep
public class FavoriteCheckResult {
    private String status;

    public boolean isFavorite() {
        return "1".equals(status);
    }

}
