/*
 * Models a cart response parsed by Gson. "data" becomes GoodsDiscountBlock entries, each a
 * Discount group with its Goods, and "total" becomes a single Total. "top_goods" becomes a list of
 * Goods and "fq_data" a single Goods. The "pre_sale" key is parsed recursively as a list of
 * ShoppingCarData, so each element can carry its own blocks and total.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;

import java.util.List;

public class ShoppingCarData extends HttpEntity.DataBody {

    @SerializedName("data")
    private List<GoodsDiscountBlock> blockList;
    @SerializedName("total")
    private Total total;
    @SerializedName("pre_sale")
    private List<ShoppingCarData> preGoodsList;
    @SerializedName("top_goods")
    private List<Goods> shoppingBags;
    @SerializedName("fq_data")
    private Goods errorGoodsData;

    public List<GoodsDiscountBlock> getBlockList() {
        return blockList;
    }

    public Total getTotal() {
        return total;
    }

    public Goods getErrorGoodsData() {
        return errorGoodsData;
    }

    public List<ShoppingCarData> getPreGoodsList() {
        return preGoodsList;
    }

    public List<Goods> getShoppingBags() {
        return shoppingBags;
    }

    public static class GoodsDiscountBlock {

        @SerializedName("group")
        private Discount discount;
        @SerializedName("goods")
        private List<Goods> goodsList;

        public Discount getDiscount() {
            return discount;
        }

        public List<Goods> getGoodsList() {
            return goodsList;
        }
    }

    public static class Total {

        /**
         * Here amount maps to "goods_amount" and orderAmount to "order_amount", whereas
         * ReadyOrder.Total maps amount to "order_amount". getAmount therefore returns a different
         * total in each class.
         */
        @SerializedName("goods_amount")
        private int amount;
        @SerializedName("order_amount")
        private int orderAmount;
        @SerializedName("pay_money")
        private int payMoney;
        @SerializedName("shipping")
        private Shipping shipping;

        /**
         * A list of Discount groups, kept apart from the per-block discount in GoodsDiscountBlock.
         */
        @SerializedName("discount_group")
        private List<Discount> discountList;

        public int getAmount() {
            return amount;
        }

        public int getPayMoney() {
            return payMoney;
        }

        public Shipping getShipping() {
            return shipping;
        }

        public int getOrderAmount() {
            return orderAmount;
        }

        public List<Discount> getDiscountList() {
            return discountList;
        }
    }
}
