package com.solmetec.mkzhd.common.views.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * 页卡指示器，监听ViewPager的页面变化
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
