/*
 * Declares the methods a fund detail view, extending BaseView, must implement to show a Fund's buy
 * status, price, income range and description, purchase limits and detail URL.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.entity.Fund

interface FundDetailContract {
    interface View : BaseView{
        fun setBuyStatus(status: Int, fund: Fund)
        fun setIncomeDescription(min: Float, max: Float, total: Int)
        fun loadFundDetail(url: String)
        fun setPrice(money: Int)
        fun setIncomeRange(min: Float, max: Float)
        fun setMlmCondition(money: Int)
        fun setMaxBuyTimes(times: Int)

    }
}
