/*
 * Loads membership cards and starts a card purchase through Alipay or WeChat Pay. initialize must
 * run before pay, because it sets the activity and both payment clients that pay uses.
 * loadVipCards replaces cards with the server list and rebuilds the view's option rows. pay asks
 * the server for an order string and hands it to the chosen payment client. isPayExecuted blocks
 * repeat pay calls until a response fails or onResume runs.
 */
package com.lanterel.mishufresh.core.member.presenters

import android.app.Activity

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.core.member.interfaces.JoinMemberPresenter
import com.lanterel.mishufresh.core.member.interfaces.JoinMemberView
import com.lanterel.mishufresh.core.payment.PayFor
import com.lanterel.mishufresh.core.payment.PayWay
import com.lanterel.mishufresh.core.payment.Result
import com.lanterel.mishufresh.core.payment.SimpleAlipay
import com.lanterel.mishufresh.entity.VipCardInfo
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.PayParams
import com.lanterel.mishufresh.entity.http.VipCardInfoList
import com.lanterel.mishufresh.http.api.MemberApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.utils.AppUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONObject

class JoinMemberPresenterImpl(val view: JoinMemberView) : JoinMemberPresenter {
    override fun loadVipCards() {
        // Response bodies that are not a VipCardInfoList are ignored silently; only a failed
        // response shows a message.
        MemberApi.vipCardInfo().subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                if (t == null) return
                if (t.isSuccess) {
                    val d = t.d

                    if (d is VipCardInfoList) {
                        // Clearing first makes a reload replace the cards rather than append to
                        // them, matching clearAllOptions on the view.
                        cards.clear()
                        cards.addAll(d.data)

                        //clear all item
                        view.clearAllOptions()

                        cards.forEach {
                            view.addMemberOptionView(it)
                        }
                        // The view receives a snapshot copy, so later reloads do not change the
                        // list it holds.
                        view.onCardsLoaded(cards.toList())
                    }
                } else {
                    view.showMessage(t.errorMessage)
                }
            }
        })
    }

    private lateinit var activity: Activity
    private lateinit var alipay: SimpleAlipay
    private lateinit var wechatpay: IWXAPI
    /**
     * Must be called before pay or any payment helper; otherwise the lateinit fields throw when
     * they are read.
     */
    override fun initialize(activity: Activity) {
        this.activity = activity
        alipay = SimpleAlipay(activity, PayFor.VIP)
        wechatpay = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
    }

    override fun pay(cardId: Long, payType: Int) {
        // The installed-app check runs before the flag is set, so a missing WeChat app leaves
        // isPayExecuted untouched.
        if (payType == MemberApi.getPAY_WITH_WECHAT()) {
            if (!wechatpay.isWXAppInstalled) {
                view.showMessage(activity.getString(R.string.no_wechat_tip))
                return
            }
        }

        // Prevents a second payment request while one is in flight. The flag is cleared on a null,
        // failed or empty-order response, on a request error and in onResume, after the user
        // returns from the payment app.
        if (isPayExecuted) return
        isPayExecuted = true
        MemberApi.payVipCard(cardId, payType).subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
            override fun onNext(t: HttpEntity<*>?) {
                if (t == null) {
                    isPayExecuted = false
                    return
                }
                val d = t.d
                if (t.isSuccess) {
                    // An order string is required; a success with no usable PayParams clears the
                    // flag so the user can retry.
                    if (d is PayParams && !AppUtils.isEmpty(d.orderStr)) {
                        // A payType matching neither code starts no payment and keeps the flag set
                        // until onResume.
                        when (payType) {
                            MemberApi.getPAY_WITH_WECHAT() -> {
                                payWithWechat(d.orderStr!!)
                            }
                            MemberApi.getPAY_WITH_ALIPAY() -> {
                                payWithAli(d.orderStr!!)
                            }
                        }
                    } else {
                        isPayExecuted = false
                    }
                } else {
                    isPayExecuted = false
                    view.showMessage(t.errorMessage)
                }
            }

            // Clears the flag before delegating, so a network failure does not block later
            // attempts.
            override fun onError(e: Throwable?) {
                isPayExecuted = false
                super.onError(e)
            }
        })
    }

    private fun payWithAli(params: String) {
        alipay.pay(params)
    }

    private fun payWithWechat(params: String) {
        // The order string is parsed as a JSON object; JSONObject.getString throws if any of the
        // listed keys is missing.
        val weChatParam = JSONObject(params)
        val request = PayReq()
        request.appId = weChatParam.getString("appid")
        request.partnerId = weChatParam.getString("partnerid")
        request.prepayId = weChatParam.getString("prepayid")
        request.packageValue = weChatParam.getString("package")
        request.nonceStr = weChatParam.getString("noncestr")
        request.timeStamp = weChatParam.getString("timestamp")
        request.sign = weChatParam.getString("sign")
        val result = Result()
        result.payWay = PayWay.wechat
        result.payFor = PayFor.VIP
        // extData carries a Result tagged as a WeChat Pay payment for VIP, so the payment result
        // handler can tell what was paid for.
        request.extData = result.toString()
        view.showMessage(activity.getString(R.string.start_pay_with_wx))
        wechatpay.sendReq(request)
    }

    /**
     * Current card list; it is replaced whole on each successful load.
     */
    val cards = mutableListOf<VipCardInfo>()

    /**
     * Set when a payment request starts; cleared on a null, failed or empty-order response, on a
     * request error, and on resume.
     */
    private var isPayExecuted = false

    override fun onResume() {
        isPayExecuted = false
    }
}
