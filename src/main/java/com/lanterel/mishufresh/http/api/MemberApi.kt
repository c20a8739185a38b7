/*
 * Wraps the vip endpoints as stateless calls through HttpRequestManager.get. vipStore and
 * vipCardInfo pass an extra Boolean before the entity class (false and true, respectively), while
 * payVipCard leaves it out. Two functions also return fixed integers for payment types.
 */
package com.lanterel.mishufresh.http.api

import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.PayParams
import com.lanterel.mishufresh.entity.http.VipCardInfoList
import com.lanterel.mishufresh.entity.http.VipStore
import com.lanterel.mishufresh.http.HttpRequestManager
import io.reactivex.Flowable
import kotlin.jvm.JvmStatic

object MemberApi {

    /**
     * need_top is sent as the integer 1 when isNeedTop is true and 0 when it is false, alongside
     * shop_id.
     */
    @JvmStatic
    fun vipStore(isNeedTop: Boolean, shopId: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("index.php?c=vip&a=vipStore"),
                    mutableMapOf<String, Any>("need_top" to if (isNeedTop) 1 else 0, "shop_id" to shopId),
                    false, VipStore::class.java)

    @JvmStatic
    fun vipCardInfo(): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("/index.php?c=vip&a=vipCardInfo"),
                    null, true, VipCardInfoList::class.java
            )

    @JvmStatic
    fun payVipCard(cardId: Long, payType: Int): Flowable<HttpEntity<*>> =
            HttpRequestManager.get(
                    HttpRequestManager.buildUrl("/index.php?c=vip&a=payVipCard"),
                    mutableMapOf<String, Any>("terminal" to "app", "card_id" to cardId, "pay_type" to payType),
                    PayParams::class.java
            )

    /**
     * Returns the fixed value 3 from a function instead of a const; getPAY_WITH_ALIPAY below
     * returns 2 in the same way.
     */
    fun getPAY_WITH_WECHAT(): Int {
        return 3
    }

    fun getPAY_WITH_ALIPAY(): Int {
        return 2
    }

}
