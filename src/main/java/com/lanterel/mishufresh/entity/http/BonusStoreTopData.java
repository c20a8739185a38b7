/*
 * Response data body pairing an integral count with a banner list, renamed to bonus and banners
 * and exposed only through getters.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.BannerItem;

import java.util.List;

public class BonusStoreTopData extends HttpEntity.DataBody {

    @SerializedName("integral")
    private int bonus;                  // 当前用户积分数
    @SerializedName("banner")
    private List<BannerItem> banners;   // 当前滚动广告

    public List<BannerItem> getBanners() {
        return banners;
    }

    public int getBonus() {
        return bonus;
    }
}
