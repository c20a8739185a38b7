/*
 * Holds one order as Gson builds it from the server's JSON, together with its goods lines,
 * per-goods price tags and discount entries. Two fields arrive as JSON text inside the JSON: the
 * image list and the discount info. Their getters parse that text into arrays on the first call
 * and keep the result. Each goods line resolves its chosen options lazily: it matches a
 * comma-separated id string against its nested option groups on the first getter call. It also
 * reports a list item type from its after-sale id and a caller-set over-time flag.
 */
package com.lanterel.mishufresh.entity.http;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.Option;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills the annotated fields by their SerializedName keys, so changing a key string or its
 * alternates changes which JSON keys are read, while fields without an annotation are matched by
 * their Java name.
 */
public class OrderDetail extends HttpEntity.DataBody {
    // 订单编号
    @SerializedName(value = "id",alternate = {"order_id"})
    private long cId;
    /**
     * User id from the "uid" key; zero when the key is absent, like every other numeric field
     * here.
     */
    @SerializedName("uid")
    private long cUId;
    @SerializedName("shop_id")
    private long cShopId;
    // 订单名称
    @SerializedName("title")
    private String cTitle;
    // 订单描述
    @SerializedName("description")
    private String cDescription;
    // 订单展示图片列表 (JSON 数组)
    @SerializedName(value = "short_img",alternate = {"list_img"})
    private String listImageJson;
    /**
     * Cache for getShortImgs; the server sends no key with this field's name, so it stays null
     * until that getter parses listImageJson or setShortImgs is called.
     */
    private String[] cShortImgs;
    // 规格商品数
    @SerializedName("goods_num")
    private int cGoodsNum;
    /**
     * Either "goods_amount" or "amount" fills this field, so the same class reads both response
     * shapes.
     */
    @SerializedName(value = "goods_amount",alternate = {"amount"})
    private int cGoodsAmount;
    // 商品总重量
    @SerializedName("goods_weight")
    private int cGoodsWeight;
    // 订单状态
    @SerializedName("order_status")
    private int cOrderStatus;
    // 异常状态
    @SerializedName("error_status")
    private int cErrorStatus;
    // 成交总金额 ( 单位分 )
    @SerializedName("order_amount")
    private int cOrderAmount;
    /**
     * Coupon id; a long default of zero stands for no coupon key in the response.
     */
    @SerializedName("coupons_id")
    private long cCouponId;
    /**
     * Read from "wallet_integral"; the getter exposes it as spent points.
     */
    @SerializedName("wallet_integral")
    private int cSpentPoints;
    // 折扣信息 (JSON 数组, 见 DiscountItem)
    @SerializedName("discount_info")
    private String discount_info;
    /**
     * Cache for getDiscountItems, filled from the discount_info text on first access or by
     * setDiscountItems.
     */
    private DiscountItem[] cDiscountItems;
    // ( 余额支付 + 在线支付 )
    @SerializedName("pay_money")
    private int cPayMoney;
    // 余额支付
    @SerializedName("wallet_pay")
    private int cWalletPay;
    // 在线支付
    @SerializedName("online_pay")
    private int cOnlinePay;
    // 支付类型
    @SerializedName("pay_type")
    private int cPayType;
    // 支付流水号
    @SerializedName("pay_id")
    private String cPayId;
    // 支付完成时间
    @SerializedName("pay_succ_time")
    private long cPaySuccTime;
    /**
     * Expiry time as a long; the shown code does no conversion on it or on the other long time
     * fields.
     */
    @SerializedName("expire_time")
    private long cExpireTime;
    @SerializedName("create_time")
    private long cCreateTime;
    /**
     * Nested object that carries the goods list; null when the response has no "order_model" key.
     */
    @SerializedName("order_model")
    private Model cMode;
    /**
     * Read from "ex_time"; it has no comment of its own and is only passed through its getter and
     * setter.
     */
    @SerializedName("ex_time")
    private long cExTime;
    // 物流方式
    @SerializedName("shipping_type")
    private int cShippingType;
    //  物流时间
    @SerializedName("shipping_time")
    private long cShippingTime;
    // 预约取货时间
    @SerializedName("shipping_time2")
    private long cShippingTime2;
    // 取货地址
    @SerializedName("address")
    private String cAddress;
    // 用户留言
    @SerializedName("user_msg")
    private String cUserNote;
    // 快递公司编号
    @SerializedName("ex_id")
    private String cExId;
    /**
     * Courier name, paired with the courier id in cExId.
     */
    @SerializedName("ex_name")
    private String cExName;
    // 发货联系人
    @SerializedName("ex_user")
    private String cExPerson;
    // 发货联系电话
    @SerializedName("ex_user_phone")
    private String cExPhone;
    // 退款类型
    @SerializedName("refund_type")
    private int cRefundType;
    // 退款金额
    @SerializedName("refund_money")
    private int cRefundMoney;
    // 退款说明
    @SerializedName("refund_msg")
    private String cRefundNote;
    // 售后服务单号
    @SerializedName("after_sale_id")
    private long cAfterSaleId;

    /**
     * Finish time as sent by the server; zero when absent.
     */
    @SerializedName("finish_time")
    private long cFinishTime;

    public long getExTime() {
        return cExTime;
    }

    public void setExTime(long cExTime) {
        this.cExTime = cExTime;
    }

    public long getId() {
        return cId;
    }

    public void setId(long cId) {
        this.cId = cId;
    }

    public long getUId() {
        return cUId;
    }

    public void setUId(long cUId) {
        this.cUId = cUId;
    }

    public long getShopId() {
        return cShopId;
    }

    public void setShopId(long cShopId) {
        this.cShopId = cShopId;
    }

    public String getTitle() {
        return cTitle;
    }

    public void setTitle(String cTitle) {
        this.cTitle = cTitle;
    }

    public String getDescription() {
        return cDescription;
    }

    public void setDescription(String cDescription) {
        this.cDescription = cDescription;
    }

    /**
     * Parses listImageJson with the shared Gson only while the cache is null, so for example the
     * text ["a.jpg","b.jpg"] yields a two-element array on the first call and later calls return
     * that same array. It returns null when the text is null or empty. Malformed text makes Gson
     * throw a JsonSyntaxException here, not during the outer parse.
     */
    public String[] getShortImgs() {
        if (cShortImgs == null && !AppUtils.isEmpty(listImageJson)) {
            cShortImgs = HttpRequestManager.getGson().fromJson(listImageJson, String[].class);
        }
        return cShortImgs;
    }

    /**
     * A non-null value set here replaces the parsed images, and getShortImgs no longer reads
     * listImageJson. Setting null makes the next get parse the text again.
     */
    public void setShortImgs(String[] cShortImgs) {
        this.cShortImgs = cShortImgs;
    }

    public int getGoodsNum() {
        return cGoodsNum;
    }

    public void setGoodsNum(int cGoodsNum) {
        this.cGoodsNum = cGoodsNum;
    }

    public int getGoodsWeight() {
        return cGoodsWeight;
    }

    public void setGoodsWeight(int cGoodsWeight) {
        this.cGoodsWeight = cGoodsWeight;
    }

    public int getOrderStatus() {
        return cOrderStatus;
    }

    public void setOrderStatus(int cOrderStatus) {
        this.cOrderStatus = cOrderStatus;
    }

    public int getErrorStatus() {
        return cErrorStatus;
    }

    public void setErrorStatus(int cErrorStatus) {
        this.cErrorStatus = cErrorStatus;
    }

    public int getGoodsAmount() {
        return cGoodsAmount;
    }

    public void setGoodsAmount(int cGoodsAmount) {
        this.cGoodsAmount = cGoodsAmount;
    }

    public int getOrderAmount() {
        return cOrderAmount;
    }

    public void setOrderAmount(int cOrderAmount) {
        this.cOrderAmount = cOrderAmount;
    }

    public long getCouponId() {
        return cCouponId;
    }

    public void setCouponId(long cCouponId) {
        this.cCouponId = cCouponId;
    }

    public int getSpentPoints() {
        return cSpentPoints;
    }

    public void setSpentPoints(int cSpentPoints) {
        this.cSpentPoints = cSpentPoints;
    }

    /**
     * Works like getShortImgs: it parses discount_info into DiscountItem objects once, caches
     * them, and returns null when the text is null or empty. For example,
     * [{"title":"t","discount_fee":100}] gives one item with fee 100.
     */
    public DiscountItem[] getDiscountItems() {
        if (cDiscountItems == null && !AppUtils.isEmpty(discount_info)) {
            cDiscountItems = HttpRequestManager.getGson().fromJson(discount_info, DiscountItem[].class);
        }
        return cDiscountItems;
    }

    /**
     * A non-null array here stands in for the discount_info text from then on; null lets the next
     * get parse the text again.
     */
    public void setDiscountItems(DiscountItem[] cDiscountItems) {
        this.cDiscountItems = cDiscountItems;
    }

    public int getPayMoney() {
        return cPayMoney;
    }

    public void setPayMoney(int cPayMoney) {
        this.cPayMoney = cPayMoney;
    }

    public int getWalletPay() {
        return cWalletPay;
    }

    public void setWalletPay(int cWalletPay) {
        this.cWalletPay = cWalletPay;
    }

    public int getOnlinePay() {
        return cOnlinePay;
    }

    public void setOnlinePay(int cOnlinePay) {
        this.cOnlinePay = cOnlinePay;
    }

    public int getPayType() {
        return cPayType;
    }

    public void setPayType(int cPayType) {
        this.cPayType = cPayType;
    }

    public String getPayId() {
        return cPayId;
    }

    public void setPayId(String cPayId) {
        this.cPayId = cPayId;
    }

    public long getPaySuccTime() {
        return cPaySuccTime;
    }

    public void setPaySuccTime(long cPaySuccTime) {
        this.cPaySuccTime = cPaySuccTime;
    }

    public int getShippingType() {
        return cShippingType;
    }

    public void setShippingType(int cShippingType) {
        this.cShippingType = cShippingType;
    }

    public long getShippingTime() {
        return cShippingTime;
    }

    public void setShippingTime(long cShippingTime) {
        this.cShippingTime = cShippingTime;
    }

    public long getShippingTime2() {
        return cShippingTime2;
    }

    public void setShippingTime2(long cShippingTime2) {
        this.cShippingTime2 = cShippingTime2;
    }

    public String getAddress() {
        return cAddress;
    }

    public void setAddress(String cAddress) {
        this.cAddress = cAddress;
    }

    public String getUserNote() {
        return cUserNote;
    }

    public void setUserNote(String cUserNote) {
        this.cUserNote = cUserNote;
    }

    public String getExName() {
        return cExName;
    }

    public void setExName(String cExName) {
        this.cExName = cExName;
    }

    public String getExId() {
        return cExId;
    }

    public void setExId(String cExId) {
        this.cExId = cExId;
    }

    public String getExPerson() {
        return cExPerson;
    }

    public void setExPerson(String cExPerson) {
        this.cExPerson = cExPerson;
    }

    public String getExPhone() {
        return cExPhone;
    }

    public void setExPhone(String cExPhone) {
        this.cExPhone = cExPhone;
    }

    public int getRefundType() {
        return cRefundType;
    }

    public void setRefundType(int cRefundType) {
        this.cRefundType = cRefundType;
    }

    public int getRefundMoney() {
        return cRefundMoney;
    }

    public void setRefundMoney(int cRefundMoney) {
        this.cRefundMoney = cRefundMoney;
    }

    public String getRefundNote() {
        return cRefundNote;
    }

    public void setRefundNote(String cRefundNote) {
        this.cRefundNote = cRefundNote;
    }

    public long getAfterSaleId() {
        return cAfterSaleId;
    }

    public void setAfterSaleId(long cAfterSaleId) {
        this.cAfterSaleId = cAfterSaleId;
    }

    public long getExpireTime() {
        return cExpireTime;
    }

    public void setExpireTime(long cExpireTime) {
        this.cExpireTime = cExpireTime;
    }

    public long getCreateTime() {
        return cCreateTime;
    }

    public void setCreateTime(long cCreateTime) {
        this.cCreateTime = cCreateTime;
    }

    /**
     * Returns the nested model, whose goods array is the way callers reach each GoodsItem.
     */
    public Model getMode() {
        return cMode;
    }

    public void setMode(Model cMode) {
        this.cMode = cMode;
    }

    public long getFinishTime() {
        return cFinishTime;
    }

    public void setFinishTime(long cFinishTime) {
        this.cFinishTime = cFinishTime;
    }

    /**
     * Wrapper for the "goods_list" array inside "order_model"; the array is null if that key is
     * missing.
     */
    public static class Model {
        @SerializedName("goods_list")
        private GoodsItem[] cGoodsList;

        public GoodsItem[] getGoodsList() {
            return cGoodsList;
        }

        public void setGoodsList(GoodsItem[] cGoodsList) {
            this.cGoodsList = cGoodsList;
        }
    }

    /**
     * One price tag entry of a goods line. It is Serializable because GoodsItem, which holds an
     * array of these, is Serializable too, and Java serialization needs every element to be.
     */
    public static class GoodsWeight implements Serializable {
        @SerializedName(value = "order_goods_id")
        private long order_goods_id;
        @SerializedName(value = "m")
        private String m;
        @SerializedName(value = "order_id")
        private long order_id;
        /**
         * Weight, amount and money fields are plain ints with no unit conversion in this class.
         */
        @SerializedName(value = "weight")
        private int weight;
        @SerializedName(value = "amount")
        private int amount;
        @SerializedName(value = "pay_money")
        private int pay_money;
        @SerializedName(value = "refund_money")
        private int refund_money;
        @SerializedName(value = "create_from")
        private String create_from;
        /**
         * Kept as a String, unlike the long time fields of the order itself.
         */
        @SerializedName(value = "create_time")
        private String create_time;

        public long getOrder_goods_id() {
            return order_goods_id;
        }

        public void setOrder_goods_id(long order_goods_id) {
            this.order_goods_id = order_goods_id;
        }

        public String getM() {
            return m;
        }

        public void setM(String m) {
            this.m = m;
        }

        public long getOrder_id() {
            return order_id;
        }

        public void setOrder_id(long order_id) {
            this.order_id = order_id;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getPay_money() {
            return pay_money;
        }

        public void setPay_money(int pay_money) {
            this.pay_money = pay_money;
        }

        public int getRefund_money() {
            return refund_money;
        }

        public void setRefund_money(int refund_money) {
            this.refund_money = refund_money;
        }

        public String getCreate_from() {
            return create_from;
        }

        public void setCreate_from(String create_from) {
            this.create_from = create_from;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }

    /**
     * One purchased goods line. The MultiItemEntity type it reports through getItemType lets a
     * multi-type list adapter pick a layout per row.
     */
    public static class GoodsItem implements Serializable, MultiItemEntity {
        /**
         * The three values getItemType can return; each selects one row layout.
         */
        public static final int TYPE_IN_AFTER_SERVICE = 1;
        public static final int TYPE_NORMAL = 2;
        public static final int TYPE_OVER_TIME = 3;
        // 该订单商品编号
        @SerializedName("id")
        private long cId;
        // 订单编号
        @SerializedName("order_id")
        private long cOrderId;
        // 商品编号
        @SerializedName("goods_id")
        private long cGoodsId;
        // 商品状态
        @SerializedName("goods_status")
        private int cGoodsStatus;
        // 购买商品数量
        @SerializedName("number")
        private int cNumber;
        // 商品购买总重量
        @SerializedName("goods_weight")
        private int cGoodsWeight;
        // 商品名称
        @SerializedName("title")
        private String cTitle;
        // 商品图片列表
        @SerializedName("list_img")
        private String cListImg;
        // 商品描述
        @SerializedName("description")
        private String cDescription;
        // 商品单价(单位分)
        @SerializedName("price")
        private int cPrice;
        // 商品折扣单价(单位分)
        @SerializedName("discount_price")
        private int cDiscountPrice;
        // 小计金额 ( 单位分 )
        @SerializedName("subtotal")
        private int cSubtotal;
        // 商品折扣金额 ( 单位分 )
        @SerializedName("discount_fee")
        private int cDiscountFee;
        // 退款金额
        @SerializedName("refund_money")
        private int cRefundMoney;
        /**
         * Refund tied to weight, read from "refund_weight_money" and kept apart from cRefundMoney.
         */
        @SerializedName("refund_weight_money")
        private int refundWeightMoney;
        @SerializedName("standard_name"  )
        private String standard_name ;
        @SerializedName("standard_group")
        private String standard_group;
        /**
         * Price tag records for this line; null when the key is absent.
         */
        @SerializedName("v_price_tags"   )
        private GoodsWeight [] v_price_tags;
        // 退款说明
        @SerializedName("refund_msg")
        private String cRefundNote;
        // 售后服务单号
        @SerializedName("after_sale_id")
        private long cAfterSaleId;
        /**
         * A long, while the create and update times below are Strings, so the two kinds cannot be
         * compared without conversion.
         */
        @SerializedName("after_sale_time")
        private long cAfterSaleTime;
        @SerializedName("create_time")
        private String cCreateTime;
        @SerializedName("update_time")
        private String cUpdateTime;
        // 选中的选项 id, 以逗号分隔
        @SerializedName("goods_option_select")
        private String optionSelect;
        /**
         * Option groups as a list of lists, searched by findDefaultOption for the ids in
         * optionSelect.
         */
        @SerializedName("v_goods_option")
        private List<List<Option>> options;
        /**
         * Holds the resolved selected options and also marks resolution as done. Once it is
         * non-null, findDefaultOption returns at once and never runs again.
         */
        private List<Option> defaultOptionList;

        /**
         * Selected option from a group whose name contains "单位"; set only by findDefaultOption or
         * the setter.
         */
        private Option standardOption;
        /**
         * Selected option from a group whose name contains "处理方式".
         */
        private Option dealwithOption;
        /**
         * Every option in a "处理方式" group, whether selected or not, gathered by findDefaultOption.
         */
        private List<Option> dealwithOptionList;

        /**
         * Gson calls this no-argument constructor, so optionSelect stays an empty string, not
         * null, when the key is missing.
         */
        public GoodsItem() {
            this.optionSelect = "";
        }

        /**
         * Resolves options first, so a value given to setStandardOption before the first get can
         * be overwritten when a matching option is selected. After resolution, the setter's value
         * sticks.
         */
        public Option getStandardOption() {
            findDefaultOption();
            return standardOption;
        }

        public void setStandardOption(Option standardOption) {
            this.standardOption = standardOption;
        }

        /**
         * Same lazy resolution as getStandardOption, for the "处理方式" option.
         */
        public Option getDealwithOption() {
            findDefaultOption();
            return dealwithOption;
        }

        public void setDealwithOption(Option dealwithOption) {
            this.dealwithOption = dealwithOption;
        }

        /**
         * Resolves the selected options once, from optionSelect and options. Example: groups [[{id
         * 3, group "单位"}], [{id 7, group "处理方式"}]] and optionSelect "3,7" give standardOption 3,
         * dealwithOption 7 and dealwithOptionList [7]. Nothing is chosen when the id string or
         * groups are empty, when an id does not parse, or when no id matches.
         */
        private void findDefaultOption() {
            if (defaultOptionList != null)
                return;
            // Returns before the lists are created, so a later call can still resolve once
            // setOptionSelect or setOptions supplies data.
            if (AppUtils.isEmpty(optionSelect) || options == null || options.size() <= 0)
                return;
            // The lists are made before parsing, so from this point the method counts as done even
            // if parsing fails or nothing matches.
            defaultOptionList = new ArrayList<>();
            dealwithOptionList = new ArrayList<>();
            // "3,7" splits into ["3","7"] and parses to [3,7]. A trailing comma is dropped by
            // split, but a space (as in "3, 7") or an empty leading part makes Integer.valueOf
            // throw.
            String[] contents = optionSelect.split(",");
            int[] index = new int[contents.length];
            try {
                for (int i = 0; i < contents.length; i++)
                    index[i] = Integer.valueOf(contents[i]);
            } catch (NumberFormatException e) {
                // Leaves both lists empty and no option chosen; since defaultOptionList is already
                // non-null, this result is permanent.
                return;
            }
            List<Option> defaultOptionSelect = new ArrayList<>();
            // Checks every option in every group against every id, so an id listed twice adds its
            // option twice.
            for (List<Option> optionItem : options) {
                for (Option option : optionItem) {
                    for (int id : index) {
                        if (option.getId() == id) {
                            defaultOptionSelect.add(option);
                        }
                    }
                    // The "处理方式" options are collected here for all options, selected or not.
                    if(!AppUtils.isEmpty(option.getOptionGroup()) && option.getOptionGroup().contains("处理方式")) {
                        dealwithOptionList.add(option);
                    }
                }
            }
            // With no match, defaultOptionList stays empty but non-null, and both chosen options
            // stay null.
            if (defaultOptionSelect.size() <= 0)
                return;
            defaultOptionList.addAll(defaultOptionSelect);
            // If several selected options share a "单位" group, the last one in group order wins. A
            // group name containing both substrings sets both fields.
            for (Option option : defaultOptionSelect) {
                if(!AppUtils.isEmpty(option.getOptionGroup()) && option.getOptionGroup().contains("单位")) {
                    standardOption = option;
                }

                if(!AppUtils.isEmpty(option.getOptionGroup()) && option.getOptionGroup().contains("处理方式")) {
                    dealwithOption = option;
                }
            }
        }

        public String getOptionSelect() {
            return optionSelect;
        }

        /**
         * Only changes the result if no resolution has happened yet, or if the last attempt
         * returned before the lists were created.
         */
        public void setOptionSelect(String optionSelect) {
            this.optionSelect = optionSelect;
        }

        public List<List<Option>> getOptions() {
            return options;
        }

        /**
         * Same rule as setOptionSelect: replacing the groups after a finished resolution leaves
         * the chosen options as they were.
         */
        public void setOptions(List<List<Option>> options) {
            this.options = options;
        }

        public int getRefundWeightMoney() {
            return refundWeightMoney;
        }

        public void setRefundWeightMoney(int refundWeightMoney) {
            this.refundWeightMoney = refundWeightMoney;
        }

        public String getStandard_name() {
            return standard_name;
        }

        public void setStandard_name(String standard_name) {
            this.standard_name = standard_name;
        }

        public String getStandard_group() {
            return standard_group;
        }

        public void setStandard_group(String standard_group) {
            this.standard_group = standard_group;
        }

        public GoodsWeight [] getV_price_tags() {
            return v_price_tags;
        }

        public void setV_price_tags(GoodsWeight [] v_price_tags) {
            this.v_price_tags = v_price_tags;
        }

        /**
         * The over-time flag has no server key; the caller sets it through setOverTime, and only
         * getItemType reads it.
         */
        private boolean cIsOverTime;

        public long getId() {
            return cId;
        }

        public void setId(long cId) {
            this.cId = cId;
        }

        public long getOrderId() {
            return cOrderId;
        }

        public void setOrderId(long cOrderId) {
            this.cOrderId = cOrderId;
        }

        public long getGoodsId() {
            return cGoodsId;
        }

        public void setGoodsId(long cGoodsId) {
            this.cGoodsId = cGoodsId;
        }

        public int getGoodsStatus() {
            return cGoodsStatus;
        }

        public void setGoodsStatus(int cGoodsStatus) {
            this.cGoodsStatus = cGoodsStatus;
        }

        public int getNumber() {
            return cNumber;
        }

        public void setNumber(int cNumber) {
            this.cNumber = cNumber;
        }

        public int getGoodsWeight() {
            return cGoodsWeight;
        }

        public void setGoodsWeight(int cGoodsWeight) {
            this.cGoodsWeight = cGoodsWeight;
        }

        public String getTitle() {
            return cTitle;
        }

        public void setTitle(String cTitle) {
            this.cTitle = cTitle;
        }

        public String getListImg() {
            return cListImg;
        }

        public void setListImg(String cListImg) {
            this.cListImg = cListImg;
        }

        public String getDescription() {
            return cDescription;
        }

        public void setDescription(String cDescription) {
            this.cDescription = cDescription;
        }

        public int getPrice() {
            return cPrice;
        }

        public void setPrice(int cPrice) {
            this.cPrice = cPrice;
        }

        public int getDiscountPrice() {
            return cDiscountPrice;
        }

        public void setDiscountPrice(int cDiscountPrice) {
            this.cDiscountPrice = cDiscountPrice;
        }

        public int getSubtotal() {
            return cSubtotal;
        }

        public void setSubtotal(int cSubtotal) {
            this.cSubtotal = cSubtotal;
        }

        public int getDiscountFee() {
            return cDiscountFee;
        }

        public void setDiscountFee(int cDiscountFee) {
            this.cDiscountFee = cDiscountFee;
        }

        public int getRefundMoney() {
            return cRefundMoney;
        }

        public void setRefundMoney(int cRefundMoney) {
            this.cRefundMoney = cRefundMoney;
        }

        public String getRefundNote() {
            return cRefundNote;
        }

        public void setRefundNote(String cRefundNote) {
            this.cRefundNote = cRefundNote;
        }

        public long getAfterSaleId() {
            return cAfterSaleId;
        }

        public void setAfterSaleId(long cAfterSaleId) {
            this.cAfterSaleId = cAfterSaleId;
        }

        public String getCreateTime() {
            return cCreateTime;
        }

        public void setCreateTime(String cCreateTime) {
            this.cCreateTime = cCreateTime;
        }

        public String getUpdateTime() {
            return cUpdateTime;
        }

        public void setUpdateTime(String cUpdateTime) {
            this.cUpdateTime = cUpdateTime;
        }

        public long getAfterSaleTime() {
            return cAfterSaleTime;
        }

        public void setAfterSaleTime(long cAfterSaleTime) {
            this.cAfterSaleTime = cAfterSaleTime;
        }

        /**
         * Must be called before the adapter asks for the item type, or the row shows as normal or
         * after-sale.
         */
        public void setOverTime(boolean cIsOverTime) {
            this.cIsOverTime = cIsOverTime;
        }

        @Override
        public int getItemType() {
            // A positive after-sale id wins over the over-time flag. Id 12 with the flag set gives
            // 1; id 0 with the flag set gives 3; id 0 without it gives 2.
            return cAfterSaleId > 0 ? TYPE_IN_AFTER_SERVICE : cIsOverTime ? TYPE_OVER_TIME : TYPE_NORMAL;
        }
    }

    /**
     * One discount line, a title and a fee, built by Gson from the discount_info text or through
     * the two-argument constructor.
     */
    public static class DiscountItem {
        // 标题
        @SerializedName("title")
        private String cTitle;
        /**
         * Fee read from "discount_fee"; zero when the key is absent.
         */
        @SerializedName("discount_fee")
        private int cFee;

        /**
         * Kept beside the two-argument constructor so the class still has a no-argument
         * constructor for Gson to call.
         */
        public DiscountItem() {

        }

        /**
         * Builds a discount entry in code, without the JSON text.
         */
        public DiscountItem(String title, int fee) {
            cTitle = title;
            cFee = fee;
        }

        public String getTitle() {
            return cTitle;
        }

        public void setTitle(String cTitle) {
            this.cTitle = cTitle;
        }

        public int getFee() {
            return cFee;
        }

        public void setFee(int cFee) {
            this.cFee = cFee;
        }
    }
}
