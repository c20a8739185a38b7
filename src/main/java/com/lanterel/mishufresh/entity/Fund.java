/*
 * Gson-mapped DataBody that has only public fields, so callers read and change values directly.
 * Counts and amounts are ints and only the two yield bounds are floats, so any rate calculation
 * mixes the two types.
 */
package com.lanterel.mishufresh.entity;

import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.entity.http.HttpEntity;

/**
 * 有可能是理财的具体项目，也有可能是自己购买理财得到的记录
 */
public class Fund extends HttpEntity.DataBody {
    /**
     * 理财项目id
     */
    @SerializedName("id")
    public int id;
    /**
     * 理财期限（月）
     */
    @SerializedName("run_month")
    public int runMonth;
    /**
     * 单份理财价格
     */
    @SerializedName("price")
    public int price;
    /**
     * 预期年化收益率的下界
     */
    @SerializedName("yield_rate_min")
    public float yieldRateMin;
    /**
     * 预期年化收益率的上界
     */
    @SerializedName("yield_rate_max")
    public float yieldRateMax;
    /**
     * 收益回报方式
     */
    @SerializedName("yield_type")
    public String yieldType;
    /**
     * 卖出开始时间（秒级时间戳）
     */
    @SerializedName("sale_start_time")
    public int saleStartTime;
    /**
     * 卖出结束时间（秒级时间戳）
     */
    @SerializedName("sale_end_time")
    public int saleEndTime;
    /**
     * 理财项目链接的文章id
     */
    @SerializedName("article_id")
    public int articleId;
    /**
     * 当前用户已购买次数
     */
    @SerializedName("v_current_user_status")
    public int currentUserStatus;

    /**
     * 规则购买数量
     */
    @SerializedName("rules_buy_num")
    public int rulesBuyNum;

    /**
     * 一个购买的用户的领取最大奖金
     */
    @SerializedName("rules_mlm_money")
    public int rulesMlmMoney;

    /**
     * 已参与购买人数
     */
    @SerializedName("v_buy_people_count")
    public int buyPeopleCount;

    /**
     * 已获得总奖金
     */
    @SerializedName("v_mlm_total")
    public int mTotalMlm;

    /**
     * Taken from the shop_id key, as in Feedback and Group.
     */
    @SerializedName("shop_id")
    public int shopId;

    /**
     * Int flag from is_sale; this class gives its values no meaning, and Group reads the same key.
     */
    @SerializedName("is_sale")
    public int isSale;
}
