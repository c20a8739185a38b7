/*
 * Loads one investment fund's detail and pushes its fields to the view. setFundId must come before
 * start(), which sends the request with the stored id, or 0 if it was never set. A successful
 * response is kept for getFund() and then spread over the view setters. A failure only shows the
 * server's error message.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.presenters

import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.partnerplan.shopFund.interfaces.FundDetailContract
import com.lanterel.mishufresh.entity.Fund
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.FundApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber

/**
 * 门店投资项目详情：按 fund_id 请求 fund/detail，再把结果交给视图。
 */
class FundDetailPresenter(val mView: FundDetailContract.View) : BasePresenter() {

    private var mFundId = 0
    private var mFund: Fund? = null

    fun setFundId(fundId: Int) {
        mFundId = fundId
    }

    /**
     * Null until the detail request has succeeded.
     */
    fun getFund(): Fund? {
        return mFund
    }

    override fun start() {
        requestFundDetail()
    }

    /**
     * 获取投资项目详情
     */
    private fun requestFundDetail() {
        FundApi.getFundDetail(mFundId)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        // A null response or a statusCode below 1 counts as failure.
                        if ((t?.statusCode ?: 0) < 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }
                        // A null payload ends here silently and leaves mFund as it was; a payload
                        // of another type throws on the cast.
                        val fund = t?.d as Fund? ?: return
                        // The fund is stored before the view is filled, so getFund() already
                        // returns it during the setter calls.
                        mFund = fund
                        initView(fund)
                    }
                })
    }

    /**
     * This runs only after a successful response. setBuyStatus receives the whole fund as well as
     * currentUserStatus, and the article URL is built from articleId.
     */
    private fun initView(fund: Fund) {
        // 单份价格
        mView.setPrice(fund.price)
        // 预期年化收益率区间
        mView.setIncomeRange(fund.yieldRateMin, fund.yieldRateMax)
        // 收益说明：收益率区间和期限（月）
        mView.setIncomeDescription(fund.yieldRateMin, fund.yieldRateMax, fund.runMonth)
        // 购买条件：佣金满多少
        mView.setMlmCondition(fund.rulesMlmMoney)
        // 限购次数
        mView.setMaxBuyTimes(fund.rulesBuyNum)
        // 购买按钮状态
        mView.setBuyStatus(fund.currentUserStatus, fund)
        // 项目介绍文章
        mView.loadFundDetail(AppConfig.getGoodsDetailUrl(fund.articleId))
    }
}
