/*
 * Treats a purchase as already done only when getCode returns the text "201".
 */
package com.solmetec.mkzhd.bean;

import com.solmetec.library.base.bean.BaseResult;

public class ChapterBuyResult extends BaseResult {

    public boolean hasBought() {
        if ("201".equals(getCode())) {
            return true;
        }
        return false;
    }
}
