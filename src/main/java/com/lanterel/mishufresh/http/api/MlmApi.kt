/*
 * Wraps the c=mlm endpoints and holds the numeric codes for order categories, team sizes and
 * partner levels. Several methods share one path and differ only in a flag. getInfo and
 * getDistributeCenter both call the center action, with info 1 or 0, and expect different entity
 * classes. getMyCustomer and getMyTeam both call myTeam with is_join 0 or 1. Most calls use
 * HttpRequestManager.get; only doTakeCash uses post, and it builds its fields from the withdrawal
 * type.
 */
package com.lanterel.mishufresh.http.api

import com.lanterel.mishufresh.entity.TakeCashAccount
import com.lanterel.mishufresh.entity.http.CommissionRiverList
import com.lanterel.mishufresh.entity.http.DistributeGoods
import com.lanterel.mishufresh.entity.http.DistributeInfoD
import com.lanterel.mishufresh.entity.http.DoTakeCash
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.MCTeamListD
import com.lanterel.mishufresh.entity.http.MLOrderDetailD
import com.lanterel.mishufresh.entity.http.MLOrderListD
import com.lanterel.mishufresh.entity.http.MLUpgradeD
import com.lanterel.mishufresh.entity.http.PayParams
import com.lanterel.mishufresh.entity.http.TakeCashRecordList
import com.lanterel.mishufresh.http.HttpRequestManager
import io.reactivex.Flowable

object MlmApi {

    /**
     * Order category codes run consecutively from 0 (all) to 4 (invalid).
     */
    const val OT_ALL = 0        //全部
    const val OT_PAID = 1
    const val OT_COMPLETED = 2  //已完成
    const val OT_PROVIDED = 3   //已提供
    const val OT_INVALID = 4    //失效

    const val INTERMEDIATE_TEAM_SIZE = 200
    const val SENIOR_TEAM_SIZE = 1000

    /**
     * Partner levels are ordered integers: PARTNER_NONE is -1, below PARTNER_COMMON at 0, rising
     * to PARTNER_SENIOR at 3.
     */
    const val PARTNER_NONE = -1
    const val PARTNER_COMMON = 0
    const val PARTNER_JUNIOR = 1
    const val PARTNER_INTERMEDIATE = 2
    const val PARTNER_SENIOR = 3

    /**
     * These are the paths that several methods share; the other methods write their path inline.
     */
    private const val urlUpgrade = "/index.php?c=mlm&a=upgrade"
    private const val urlJoinTeam = "/index.php?c=mlm&a=joinTeam"
    private const val urlMyTeam = "/index.php?c=mlm&a=myTeam"
    private const val urlMLMOrderList = "/index.php?c=mlm&a=mlmOrderList"
    private const val urlMLMOrderDetail = "/index.php?c=mlm&a=mlmOrderDetail"
    private const val urlUpgradePay = "/index.php?c=mlm&a=upgradePay"
    private const val urlMInfo = "/index.php?c=mlm&a=center"

    /**
     * Uses the same urlMInfo path as getDistributeCenter; the only differences are info 1 instead
     * of 0 and DistributeInfoD instead of DistributeGoods.
     */
    fun getInfo(shopId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlMInfo),
                    mapOf("shop_id" to shopId, "info" to 1),
                    DistributeInfoD::class.java
            )

    fun upgrade(): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlUpgrade),
                    null,
                    MLUpgradeD::class.java
            )

    /**
     * terminal is fixed to app, as in the fund and vip payment calls; pay_type and level pass
     * through unchanged.
     */
    fun upgradePay(payType: Int, level: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlUpgradePay),
                    mapOf("terminal" to "app", "pay_type" to payType, "level" to level),
                    PayParams::class.java
            )

    fun getDistributeCenter(shopId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlMInfo),
                    mapOf("shop_id" to shopId, "info" to 0),
                    DistributeGoods::class.java
            )

    fun getCommissionRiver(pageId: Long): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=mlm&a=walletLog"),
                    mapOf("pageid" to pageId),
                    CommissionRiverList::class.java
            )

    /**
     * Pages by a field named page, not the pageid the other list calls in this object send.
     */
    fun getTakeCashRecord(page: Int, type: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=mlm&a=withdrawMoneyLog"),
                    mapOf("page" to page, "type" to type),
                    TakeCashRecordList::class.java
            )

    fun doTakeCash(type: Int, money: Int,  account: TakeCashAccount): Flowable<HttpEntity<*>> =
            HttpRequestManager.post(
                    HttpRequestManager.buildUrl("index.php?c=mlm&a=withdrawMoney"),
                    mutableMapOf<String, Any>().apply {
                        // payee_type and money always go first; the type then decides which
                        // account fields follow. Types 1 and 2 add payee_account and
                        // payee_show_name from account. Type 4 adds those two plus bank_type from
                        // bankName and bank_address from bankNameOther. Any other type sends only
                        // payee_type and money and never reads account. For example, type 4 with
                        // money 500 yields six fields in insertion order, because mutableMapOf
                        // keeps that order.
                        put("payee_type", type)
                        put("money", money)
                        if (type == 2){
                            put("payee_account", account.account)
                            put("payee_show_name", account.name)
                        }else if (type==4){
                            put("payee_account", account.account)
                            put("payee_show_name", account.name)
                            put("bank_type", account.bankName)
                            put("bank_address", account.bankNameOther)
                        }else if (type == 1){
                            put("payee_account", account.account)
                            put("payee_show_name", account.name)
                        }

                    },
                    DoTakeCash::class.java
            )

    /**
     * type and pageid are passed through exactly as the caller gives them.
     */
    fun getOrderList(type: Int, pageId: Long): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlMLMOrderList),
                    mapOf("type" to type, "pageid" to pageId),
                    MLOrderListD::class.java
            )

    fun getOrderDetail(orderId: Long): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlMLMOrderDetail),
                    mapOf("order_id" to orderId),
                    MLOrderDetailD::class.java
            )

    /**
     * The only difference from getMyTeam is is_join 0 here versus 1 there; both expect
     * MCTeamListD.
     */
    fun getMyCustomer(): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlMyTeam), mapOf("is_join" to 0),
                    MCTeamListD::class.java
            )

    fun getMyTeam(): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlMyTeam), mapOf("is_join" to 1),
                    MCTeamListD::class.java
            )

    /**
     * Passes null as the entity class, unlike every other call in this object.
     */
    fun joinTeam(uid: Long): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl(urlJoinTeam), mapOf("uid" to uid),
                    null
            )

    /**
     * Builds its field map with mutableMapOf and Pair, unlike the mapOf calls around it, and
     * passes HttpEntity.DataBody as the entity class.
     */
    fun takeOutPeople(uid: Long): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=mlm&a=removeTeamPeople"),
                    mutableMapOf<String, Any>(Pair("uid",uid)),
                    HttpEntity.DataBody::class.java
            )
}
