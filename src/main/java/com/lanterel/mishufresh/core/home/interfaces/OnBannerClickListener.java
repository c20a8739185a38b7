/*
 * Callback receiving the banner item that was tapped.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import com.lanterel.mishufresh.entity.BannerItem;

public interface OnBannerClickListener {
    void onBannerClicked(BannerItem itemInfo);
}
