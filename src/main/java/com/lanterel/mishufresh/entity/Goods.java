/*
 * Gson model of a goods item. The annotated fields are read from their JSON keys, and most have
 * only getters. The few setters let client code change cart numbers, stock, status and options and
 * attach client data. The one piece of logic handles options: getAllDealwithOptions collects the
 * options whose group name contains DEALWITH_GROUP, and getDealwithOption matches the
 * comma-separated ids in optionSelect against that list. clone gives a shallow copy, and the
 * nested types hold member prices and weighed pieces.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.http.HttpEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品. The body of goods/detail and the element of every goods list (home, category, search,
 * cart, order preview). Prices are in fen. It travels as a Serializable intent extra ("goods").
 * Fields without @SerializedName are filled on the client only.
 */
public class Goods extends HttpEntity.DataBody implements Cloneable {

    /**
     * Option groups whose name contains this text are the "处理方式" choices of a goods item.
     */
    private static final String DEALWITH_GROUP = "处理方式";

    @SerializedName("id")
    private int id;
    @SerializedName("goods_sn")
    private String sn;
    @SerializedName("category_id")
    private int categoryId;
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("title")
    private String title;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("description")
    private String desc;
    @SerializedName("list_img")
    private String listImage;
    @SerializedName("detail_img")
    private List<Image> detailImage;
    // 商品单价(单位分)
    @SerializedName("price")
    private int price;
    /**
     * Read from discount_price. This class never compares it with price, so which of the two
     * applies is left to the caller.
     */
    @SerializedName("discount_price")
    private int discountPrice;
    /**
     * A missing vip_price key leaves this null, so callers must check it before reading v2 or v3.
     */
    @SerializedName("vip_price")
    private VipPrice vipPrice;
    @SerializedName("vip_plus_ad")
    private String vipPlusAd;
    @SerializedName("mlm_rate")
    private float mlmRate;
    /**
     * Only inventory has a setter, so client code that changes the stock changes this field and
     * leaves finalInventory as the server sent it.
     */
    @SerializedName("inventory")
    private int inventory;
    @SerializedName("final_inventory")
    private int finalInventory;
    // 库存单位文字
    @SerializedName("inventory_type")
    private String inventoryType;
    /**
     * 1 on sale; -1 missing, -2 off the shelf, -3 out of stock.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("sell_count")
    private int sellCount;
    @SerializedName("pre_sale_time")
    private int preSaleTime;
    @SerializedName("shop_recommend")
    private int shopRecommend;
    // 重量(克)
    @SerializedName("weight")
    private int weight;
    /**
     * A 0/1 flag, read by isWeight.
     */
    @SerializedName("is_weight")
    private int isWeight;
    // 购物车中的数量
    @SerializedName("v_cart_number")
    private int carNumber;
    /**
     * Kept as the raw int, unlike is_weight, which isWeight turns into a boolean.
     */
    @SerializedName("v_cart_check")
    private int isCarChecked;
    // 选中的选项 id, 以逗号分隔
    @SerializedName("goods_option_select")
    private String optionSelect;
    /**
     * An outer list of option groups, each an inner list of options. The scans below skip a null
     * group and a null option.
     */
    @SerializedName("v_goods_option")
    private List<List<Option>> options;
    /**
     * Each entry is a group whose own standardList holds the choices; client code picks
     * defaultStandard from here.
     */
    @SerializedName("standard_list")
    private List<GoodsStandard> standardList;
    /**
     * Has a setter, so the client may replace the tags it receives.
     */
    @SerializedName("v_price_tags")
    private List<WeightTag> weightTagList;
    @SerializedName("discount_icon")
    private String discountIcon;
    @SerializedName("discount_title")
    private String discountTitle;
    /**
     * Like the other lists, Gson leaves this null when the key is absent; it does not become an
     * empty list.
     */
    @SerializedName("discount_list")
    private List<Discount> discountList;
    @SerializedName("discount_tags")
    private List<String> goodsDiscountTags;
    @SerializedName("coupons")
    private List<Coupon> couponList;
    @SerializedName("addition_list")
    private List<Addition> additionList;
    /**
     * Rows of text shown on the detail page, each row a list of cells.
     */
    @SerializedName("extra")
    private List<List<String>> extra;
    /**
     * Settable, unlike most fields, so client code can attach or replace the log data.
     */
    @SerializedName("extends")
    private Extend extend;

    /**
     * Chosen on the client from standardList.
     */
    private GoodsStandard defaultStandard;
    /**
     * Built on the client from weightTagList and carNumber.
     */
    private List<WeightGoodsBundle> weightBundleList;

    /**
     * A shallow copy: lists and nested objects are shared with the original.
     */
    @Override
    public Goods clone() {
        try {
            // Goods implements Cloneable, so Object.clone copies the fields one by one and the
            // catch cannot be reached; the AssertionError only marks that.
            return (Goods) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getTitle() {
        return title;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDesc() {
        return desc;
    }

    public String getListImage() {
        return listImage;
    }

    public List<Image> getDetailImage() {
        return detailImage;
    }

    public int getPrice() {
        return price;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public VipPrice getVipPrice() {
        return vipPrice;
    }

    public String getVipPlusAd() {
        return vipPlusAd;
    }

    public float getMlmRate() {
        return mlmRate;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getFinalInventory() {
        return finalInventory;
    }

    public String getInventoryType() {
        return inventoryType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSellCount() {
        return sellCount;
    }

    public int getPreSaleTime() {
        return preSaleTime;
    }

    public int getShopRecommend() {
        return shopRecommend;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isWeight() {
        // Any nonzero value counts as true, for example 2, not just 1.
        return isWeight != 0;
    }

    public int getCarNumber() {
        return carNumber;
    }

    /**
     * On a clone, changing the count leaves the original alone because ints are copied, unlike the
     * shared lists.
     */
    public void setCarNumber(int carNumber) {
        this.carNumber = carNumber;
    }

    public int getIsCarChecked() {
        return isCarChecked;
    }

    public void setIsCarChecked(int isCarChecked) {
        this.isCarChecked = isCarChecked;
    }

    public String getOptionSelect() {
        return optionSelect;
    }

    public void setOptionSelect(String optionSelect) {
        this.optionSelect = optionSelect;
    }

    /**
     * Every option of the "处理方式" groups, selected or not. Null when the goods has no options.
     */
    public List<Option> getAllDealwithOptions() {
        // A null options list gives null, while options with no matching group give an empty list,
        // so callers can tell the two apart.
        if (options == null) {
            return null;
        }
        List<Option> dealwithOptions = new ArrayList<>();
        for (List<Option> group : options) {
            if (group == null) continue;
            for (Option option : group) {
                if (isDealwithOption(option)) {
                    dealwithOptions.add(option);
                }
            }
        }
        return dealwithOptions;
    }

    /**
     * The "处理方式" option whose id is in optionSelect, or null. When several are selected, the
     * last one wins.
     */
    public Option getDealwithOption() {
        List<Option> dealwithOptions = getAllDealwithOptions();
        // A null or empty optionSelect means nothing is selected.
        if (dealwithOptions == null || optionSelect == null || optionSelect.isEmpty()) {
            return null;
        }
        Option selected = null;
        // Example: optionSelect "12, 15" splits into "12" and " 15", and trim lets " 15" match id
        // 15. If both ids belong to such options, 15 wins because it comes later. The inner loop
        // does not break either, so among options with equal ids the last one in the list is kept.
        for (String part : optionSelect.split(",")) {
            for (Option option : dealwithOptions) {
                if (part.trim().equals(String.valueOf(option.getId()))) {
                    selected = option;
                }
            }
        }
        return selected;
    }

    private static boolean isDealwithOption(Option option) {
        // contains is a substring test, so a group named 选择处理方式 also matches. The null checks let
        // a missing option or group name fall through as false.
        return option != null && option.getOptionGroup() != null
                && option.getOptionGroup().contains(DEALWITH_GROUP);
    }

    public List<GoodsStandard> getStandardList() {
        return standardList;
    }

    public GoodsStandard getDefaultStandard() {
        // Null until client code sets it; nothing in this class picks it from standardList.
        return defaultStandard;
    }

    public void setDefaultStandard(GoodsStandard defaultStandard) {
        this.defaultStandard = defaultStandard;
    }

    public List<WeightTag> getWeightTagList() {
        return weightTagList;
    }

    public void setWeightTagList(List<WeightTag> weightTagList) {
        this.weightTagList = weightTagList;
    }

    public List<WeightGoodsBundle> getWeightBundleList() {
        return weightBundleList;
    }

    /**
     * Used when client code builds the bundles. A clone shares this list with its original.
     */
    public void setWeightBundleList(List<WeightGoodsBundle> weightBundleList) {
        this.weightBundleList = weightBundleList;
    }

    public String getDiscountIcon() {
        return discountIcon;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public List<Discount> getDiscountList() {
        return discountList;
    }

    public List<String> getGoodsDiscountTags() {
        return goodsDiscountTags;
    }

    public List<Coupon> getCouponList() {
        return couponList;
    }

    public List<Addition> getAdditionList() {
        return additionList;
    }

    public List<List<String>> getExtra() {
        return extra;
    }

    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    /**
     * 会员价: v2 the member price, v3 the VIP plus price (negative when there is none).
     */
    public static class VipPrice implements Serializable {
        @SerializedName("v2")
        private int v2;
        @SerializedName("v3")
        private int v3;

        public int getV2() {
            return v2;
        }

        public int getV3() {
            return v3;
        }
    }

    /**
     * One weighed piece of a weight goods in the cart. m identifies the price tag.
     */
    public static class WeightTag implements Serializable {
        @SerializedName("m")
        private String m;
        @SerializedName("price")
        private int price;
        @SerializedName("weight")
        private int weight;

        public String getM() {
            return m;
        }

        public int getPrice() {
            return price;
        }

        public int getWeight() {
            return weight;
        }
    }

    /**
     * Weighed pieces of one goods grouped by equal weight; built on the client.
     */
    public static class WeightGoodsBundle implements Serializable {
        private Goods goods;
        private int num;
        private int weight;
        private int price;
        private List<WeightTag> tagList;

        public Goods getGoods() {
            return goods;
        }

        /**
         * The bundle keeps a reference to the goods, not a copy of it.
         */
        public void setGoods(Goods goods) {
            this.goods = goods;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public List<WeightTag> getTagList() {
            return tagList;
        }

        public void setTagList(List<WeightTag> tagList) {
            this.tagList = tagList;
        }
    }

    /**
     * Client data sent along with the goods ("extends" of cart and order requests).
     */
    public static class Extend implements Serializable {
        /**
         * Serialized under log_storage, so the JSON holds {"log_storage": {"from": ...}}.
         */
        @SerializedName("log_storage")
        private LogInfo logInfo;

        public LogInfo getLogInfo() {
            return logInfo;
        }

        public void setLogInfo(LogInfo logInfo) {
            this.logInfo = logInfo;
        }
    }

    /**
     * Where the goods was picked (a ServerLogApi.LogFrom value).
     */
    public static class LogInfo implements Serializable {
        @SerializedName("from")
        private String from;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }
    }
}
