/*
 * Wraps each fund endpoint as a one-line call. HttpRequestManager.buildUrl turns the path with its
 * c=fund and a=... query into a full URL, and any extra fields go in a map. HttpRequestManager.get
 * then receives the entity class that belongs to that endpoint. No state is kept here, so the
 * calls have no required order, and each returns the Flowable that get gives back.
 */
package com.lanterel.mishufresh.http.api

import com.lanterel.mishufresh.entity.Fund
import com.lanterel.mishufresh.entity.http.FundOrder
import com.lanterel.mishufresh.entity.http.FundOrderList
import com.lanterel.mishufresh.entity.http.FundPayData
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.QuitFund
import com.lanterel.mishufresh.entity.http.ShopFundList
import com.lanterel.mishufresh.http.HttpRequestManager
import io.reactivex.Flowable

object FundApi {

    fun getShopFundList(): Flowable<HttpEntity<*>> = HttpRequestManager.get(
            HttpRequestManager.buildUrl("index.php?c=fund&a=index"),
            null, ShopFundList::class.java)

    /**
     * fund_id is the only field sent; getShopFundList above passes null instead of a map because
     * it sends no fields.
     */
    fun getFundDetail(fundId: Int): Flowable<HttpEntity<*>> = HttpRequestManager.get(
            HttpRequestManager.buildUrl("index.php?c=fund&a=detail"),
            mutableMapOf<String, Any>(Pair("fund_id", fundId)), Fund::class.java)

    fun getFundOrderList(pageId: Long, type: Int): Flowable<HttpEntity<*>> = HttpRequestManager.get(
            HttpRequestManager.buildUrl("index.php?c=fund&a=fundOrderList"),
            mutableMapOf<String, Any>(Pair("type", type), Pair("pageid", pageId)), FundOrderList::class.java)

    /**
     * terminal is always the fixed string app, and pay_type and fund_id are passed through
     * unchanged.
     */
    fun getFundPayData(payType: Int, fundId: Int): Flowable<HttpEntity<*>> = HttpRequestManager.get(
            HttpRequestManager.buildUrl("index.php?c=fund&a=pay"),
            mutableMapOf<String, Any>(Pair("terminal", "app"), Pair("pay_type", payType), Pair("fund_id", fundId)),
            FundPayData::class.java)

    fun getFundOrderDetial(orderId: Long): Flowable<HttpEntity<*>> = HttpRequestManager.get(
            HttpRequestManager.buildUrl("index.php?c=fund&a=fundOrderDetail"),
            mutableMapOf<String, Any>(Pair("order_id", orderId)), FundOrder::class.java)

    /**
     * isConfirm goes out as a string flag under is_prepare, next to order_id: true gives "1" and
     * false gives "0".
     */
    fun quitFund(orderId: Long, isConfirm: Boolean): Flowable<HttpEntity<*>> = HttpRequestManager.get(
            HttpRequestManager.buildUrl("index.php?c=fund&a=cancelOrder"),
            mutableMapOf<String, Any>(Pair("order_id", orderId), Pair("is_prepare", if (isConfirm) "1" else "0")),
            QuitFund::class.java)

}
