/*
 * Serializable holder for reading-page status, currently one integer favorite status.
 */
package com.solmetec.mkzhd.business.read;

import java.io.Serializable;

/**
 * Description: 阅读页状态数据
 */
public class ReadOtherData implements Serializable {
    public int favoriteStatus;
}
