/*
 * Renders a mixed list in which shop header rows and fund rows alternate by item type. ShopEntity
 * rows show a shop's participant count, a progress bar of sold against maximum funding, and the
 * remaining amount. FundEntity rows show sale end date, yield range, price and purchase limits.
 * Their action button's text and enabled state come from the server time and the current user's
 * status. Item types map to layouts in init, and convert dispatches on getItemType, so each entity
 * class must report the type whose layout matches its views.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.adapters

import android.text.style.AbsoluteSizeSpan
import android.util.Pair
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.entity.Fund
import com.lanterel.mishufresh.entity.http.ShopFund
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import java.util.Date

/**
 * Fund列表适配器
 */
class ShopFundAdapter(data: MutableList<MultiItemEntity>?) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * These values must match what FundEntity and ShopEntity return from getItemType, or convert
     * and the layouts will not line up.
     */
    companion object {
        const val VIEW_TYPE_SHOP = 1
        const val VIEW_TYPE_FUND = 2
    }

    /**
     * Registers the layout for each item type; the base adapter uses these when it creates view
     * holders.
     */
    init {
        addItemType(VIEW_TYPE_FUND, R.layout.item_shop_fund)
        addItemType(VIEW_TYPE_SHOP, R.layout.item_fund_shop)
    }

    /**
     * A null item, or a type other than the two constants, binds nothing.
     */
    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        when (item?.itemType) {
            VIEW_TYPE_SHOP -> {

                // A SHOP-type item is expected to be a ShopEntity; any other class here fails the
                // cast.
                val shopFund = (item as ShopEntity).shop
                helper?.setText(R.id.tv_shop_name, ShoppingManager.getShopById(shopFund.shopId)?.name)
                if (shopFund.joinPeople > 0) {
                    helper?.setText(R.id.tv_people_num, "参与人数：${shopFund.joinPeople}人")
                } else {
                    helper?.setText(R.id.tv_people_num, "参与人数：--")
                }
                // Sold out or over the maximum caps at 100; otherwise it is the truncated
                // percentage, e.g. 250 of 1000 gives 25. If fundMax is 0 and saleMoney is not
                // negative, the first branch also keeps this from dividing by zero.
                val scale = if (shopFund.saleMoney >= shopFund.fundMax) {
                    100
                } else {
                    (shopFund.saleMoney.toFloat() / shopFund.fundMax.toFloat() * 100).toInt()
                }
                helper?.setProgress(R.id.pb_scale, scale, 100)
                val remainingMoney = shopFund.fundMax - shopFund.saleMoney
                // Below 1000000 the value is remainingMoney / 1000000 × 100 (500000 → 50);
                // otherwise remainingMoney / 10000 (2500000 → 250). Each result is truncated
                // before fPriceYN, and substring(1) drops its first character.
                val remaining = "${AppUtils.fPriceYN(
                        if (remainingMoney < 1000000) {
                            remainingMoney / 1000000f * 100
                        } else {
                            remainingMoney / 10000f
                        }.toInt())
                        .substring(1)}万"
                helper?.setText(R.id.tv_remaining, "仅剩$remaining")
            }
            VIEW_TYPE_FUND -> {
                val fund = (item as FundEntity).fund
                // saleEndTime is in seconds and is converted to milliseconds for Date.
                val endTime = "截止\n${TimeUtils.formatDate(Date(fund.saleEndTime * 1000L), "MM.dd")}"
                helper?.setText(R.id.tv_end_time, endTime)
                val income = "${AppUtils.fPriceYN((fund.yieldRateMin * 100).toInt()).substring(1)}%" +
                        " ~ ${AppUtils.fPriceYN((fund.yieldRateMax * 100).toInt()).substring(1)}%"

                helper?.setText(R.id.tv_income, income)
                val minIncome = "保底年化收益率${AppUtils.fPriceYN((fund.yieldRateMin * 100).toInt()).substring(1)}%"
                helper?.setText(R.id.tv_min_income, minIncome)
                helper?.setText(R.id.tv_invest_amount, "佣金满${AppUtils.fPriceNY(fund.rulesMlmMoney)}")
                helper?.setText(R.id.tv_price, AppUtils.fPriceNY(fund.price))
                helper?.setText(R.id.tv_limit, "限购${fund.rulesBuyNum}次")
                var label = ""
                val button: String
                val enable: Boolean
                // Branches are checked in order, so a fund whose sale has not yet started shows
                // its start date and stays disabled whatever currentUserStatus says. The label is
                // set only when buyPeopleCount is positive, and the final branch never sets it.
                when {
                    AppConfig.getServerTime() < fund.saleStartTime -> {
                        button = "${TimeUtils.formatDate(Date(fund.saleStartTime * 1000L), "yyyy.MM.dd")}发售"
                        enable = false
                    }
                    // Statuses 1 and -3 are the only ones that enable the button.
                    fund.currentUserStatus == 1 || fund.currentUserStatus == -3 -> {
                        button = "立即购买"
                        enable = true
                        if (fund.buyPeopleCount > 0) label = "已有${fund.buyPeopleCount}人购买"
                    }
                    fund.currentUserStatus == -2 -> {
                        button = "已售罄"
                        enable = false
                        if (fund.buyPeopleCount > 0) label = "已有${fund.buyPeopleCount}人购买"
                    }
                    fund.currentUserStatus == -4 -> {
                        button = "限购${fund.rulesBuyNum}次"
                        enable = false
                        if (fund.buyPeopleCount > 0) label = "已有${fund.buyPeopleCount}人购买"
                    }
                    else -> {
                        // Any other status, including unknown values, falls back to the same
                        // disabled text as -2.
                        enable = false
                        button = "已售罄"
                    }
                }
                val action = helper?.getView<TextView>(R.id.tv_action_btn)
                action?.isEnabled = enable
                // With a label, the button shows two lines and only the label part is shrunk to
                // 9dp; otherwise the plain button text is shown.
                if (!AppUtils.isEmpty(label)) {
                    action?.text = AppUtils.makeTextStyleSpannableString("$button\n$label", mutableListOf(Pair.create(label, AbsoluteSizeSpan(9, true))))
                } else {
                    action?.text = button
                }
                // Registers the button as a child view, so clicks reach the adapter's item-child
                // click listener rather than the row click.
                helper?.addOnClickListener(R.id.tv_action_btn)
            }
        }
    }

    /**
     * Carries the fund together with its shop; convert reads only the fund.
     */
    class FundEntity(val fund: Fund, val shop: ShopFund.Shop) : MultiItemEntity {
        override fun getItemType(): Int = VIEW_TYPE_FUND
    }

    /**
     * Header entry that wraps only the shop data.
     */
    class ShopEntity(val shop: ShopFund.Shop) : MultiItemEntity {
        override fun getItemType(): Int = VIEW_TYPE_SHOP
    }
}
