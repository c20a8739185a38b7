/*
 * Response body for the home screen, gathering banners, a floating button ad, search hints,
 * categories, two ad activity lists, recommended goods sections, hot goods, popup activities and a
 * weekly recommendation, each from its own key. Gson fills the fields; most are read-only, while
 * floating banners, the weekly recommendation and every GoodsWrapper field also have setters so
 * client code can replace them after parsing.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.HotActivity;

import java.util.List;

public class HomeData extends HttpEntity.DataBody {
    @SerializedName("banner")
    private List<BannerItem> banners;

    /**
     * Read from home_fixed_btn_ad but exposed as getFloatBanners and setFloatBanners.
     */
    @SerializedName("home_fixed_btn_ad")
    private List<BannerItem> floatBannerList;

    /**
     * Search hints as plain strings, read only through getHomeSearch.
     */
    @SerializedName("home_search")
    private List<String> homeSearch;

    @SerializedName("home_item")
    private List<Category> categories;

    /**
     * home_ad_1 and home_ad_2 are two separate activity lists of the same type, kept apart in
     * their own getters.
     */
    @SerializedName("home_ad_1")
    private List<HotActivity> activities1;

    @SerializedName("home_ad_2")
    private List<HotActivity> activities2;

    /**
     * Each entry is a titled section of goods with media and a jump target; see GoodsWrapper.
     */
    @SerializedName("home_recommend_cate")
    private List<GoodsWrapper> goodsWrappers;

    @SerializedName("hot_recommend")
    private List<Goods> hotGoods;

    /**
     * Activities from active_window, kept separate from the two ad lists though all three share
     * the HotActivity type.
     */
    @SerializedName("active_window")
    private List<HotActivity> popupActivities;

    @SerializedName("week_recommend")
    private WeekRecommend weekRecommend;


    public List<BannerItem> getFloatBanners() {
        return floatBannerList;
    }

    public void setFloatBanners(List<BannerItem> floatBannerList) {
        this.floatBannerList = floatBannerList;
    }

    /**
     * Returns the whole banner list despite the singular name.
     */
    public List<BannerItem> getBanner() {
        return banners;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<HotActivity> getActivities1() {
        return activities1;
    }

    public List<HotActivity> getActivities2() {
        return activities2;
    }

    public List<GoodsWrapper> getGoodsWrappers() {
        return goodsWrappers;
    }

    public List<Goods> getHotGoods() {
        return hotGoods;
    }

    public List<HotActivity> getPopupActivities() {
        return popupActivities;
    }

    public WeekRecommend getWeekRecommend() {
        return weekRecommend;
    }

    public void setWeekRecommend(WeekRecommend weekRecommend) {
        this.weekRecommend = weekRecommend;
    }

    public List<String> getHomeSearch() {
        return homeSearch;
    }

    /**
     * Weekly recommendation block: a jump_to string plus a goods list, both read-only.
     */
    public static class WeekRecommend {
        @SerializedName("jump_to")
        private String jumpTo;
        @SerializedName("goods")
        private List<Goods> goodsList;

        public String getJumpTo() {
            return jumpTo;
        }

        public List<Goods> getGoodsList() {
            return goodsList;
        }
    }

    public static class GoodsWrapper {
        @SerializedName("title")
        private String title;
        /**
         * Filled from img, or from background when img is absent, so either key sets the image.
         */
        @SerializedName(value = "img", alternate = "background")
        private String image;
        @SerializedName("jump_to")
        private String jumpTo;
        @SerializedName("goods")
        private List<Goods> goods;
        @SerializedName("gif")
        private String gif;
        @SerializedName("video")
        private String video;
        //提取专业标志
        @SerializedName("goods_sn")
        private String goodsSn;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getJumpTo() {
            return jumpTo;
        }

        public List<Goods> getGoods() {
            return goods;
        }

        public String getGif() {
            return gif;
        }

        public String getVideo() {
            return video;
        }

        public String getGoodsSn() {
            return goodsSn;
        }

        /**
         * Setters let client code rebuild or adjust a section after parsing; they store values as
         * given.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setGif(String gif) {
            this.gif = gif;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setJumpTo(String jumpTo) {
            this.jumpTo = jumpTo;
        }

        public void setGoodsSn(String goodsSn) {
            this.goodsSn = goodsSn;
        }

        public void setGoods(List<Goods> goods) {
            this.goods = goods;
        }
    }
}
