/*
 * Serializable mutable holder for a comic's favorite status code, passed around and changed by
 * reference.
 */
package com.solmetec.mkzhd.business.read;

import java.io.Serializable;

public class FavoriteState implements Serializable {

    /**
     * 0 未获取, 1 已收藏, 2 未收藏
     */
    public int status;

}
