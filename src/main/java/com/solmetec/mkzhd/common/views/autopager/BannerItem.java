/*
 * Supplies the two values a banner page needs: an image address and a link.
 */
package com.solmetec.mkzhd.common.views.autopager;

/**
 * An item shown by the auto-paging banners: an image that opens a link.
 */
public interface BannerItem {

    String getImageUrl();

    String getLink();
}
