/*
 * Response body for a distribution page, combining a DistributeInfo summary, text tips, banner ads
 * and recommended goods, each read from its own key.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.Goods;

import java.util.List;

public class DistributeGoods extends HttpEntity.DataBody {
    @SerializedName("info")
    private DistributeInfo info;
    /**
     * Tips arrive as plain strings in list order; null when the tip key is missing.
     */
    @SerializedName("tip")
    private List<String> tips;
    @SerializedName("ad")
    private List<BannerItem> adList;
    @SerializedName("recommend_goods")
    private List<Goods> recommendGoods;

    public DistributeInfo getInfo() {
        return info;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<BannerItem> getAdList() {
        return adList;
    }

    public List<Goods> getRecommendGoods() {
        return recommendGoods;
    }
}
