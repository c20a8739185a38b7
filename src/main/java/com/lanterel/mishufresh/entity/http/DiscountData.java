/*
 * Response body for a discount page: a goods list under data plus a sale_info block about the
 * promotion, both filled by Gson and exposed through getters only.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Goods;

import java.util.List;

public class DiscountData extends HttpEntity.DataBody {
    @SerializedName("sale_info")
    private DiscountInfo info;

    @SerializedName("data")
    private List<Goods> goodsList;

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public DiscountInfo getInfo() {
        return info;
    }

    /**
     * Also extends DataBody, so the nested sale_info object can carry its own globals_integral
     * block separate from the outer one.
     */
    public static class DiscountInfo extends HttpEntity.DataBody {
        @SerializedName("title")
        private String title;
        /**
         * 满减标题
         */
        @SerializedName("txt")
        private String text;

        /**
         * 满减用户已加入数量
         */
        @SerializedName("selected_num")
        private int selectedNum;

        /**
         * 最大可加入数量
         */
        @SerializedName("max_num")
        private int selectMaxNum;

        /**
         * 满减是否完结
         */
        @SerializedName("is_over")
        private int isOver;

        /**
         * 购物车数量
         */
        @SerializedName("v_cart_number")
        private int scarNum;

        /**
         * 满多少，可优惠多少
         */
        @SerializedName("amount")
        private int amount;

        public String getTitle() {
            return title;
        }

        /**
         * max_num and selected_num are returned as parsed; nothing here compares them or keeps one
         * within the other.
         */
        public int getSelectMaxNum() {
            return selectMaxNum;
        }

        public int getSelectedNum() {
            return selectedNum;
        }

        /**
         * Returns the raw is_over int; no boolean conversion happens here, so callers compare it
         * themselves.
         */
        public int getIsOver() {
            return isOver;
        }

        public int getScarNum() {
            return scarNum;
        }

        public int getAmount() {
            return amount;
        }

        public String getText() {
            return text;
        }
    }
}
