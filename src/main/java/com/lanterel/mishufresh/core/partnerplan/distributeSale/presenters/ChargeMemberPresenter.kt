/*
 * Drives a member level upgrade screen: setArgs stores the upgrade info and options, start creates
 * both payment clients and fills the view, onOptionSelected shows a chosen level's dates and
 * price, and pay runs payment. Paying first fetches order parameters from MlmApi.upgradePay, then
 * the private overload hands the order string to WeChat Pay or Alipay. The payRequested flag
 * blocks repeat requests; failure paths and onActivityResume clear it.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import android.text.TextUtils

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.ChargeMemberContract
import com.lanterel.mishufresh.core.payment.PayFor
import com.lanterel.mishufresh.core.payment.PayWay
import com.lanterel.mishufresh.core.payment.Result
import com.lanterel.mishufresh.core.payment.SimpleAlipay
import com.lanterel.mishufresh.entity.User
import com.lanterel.mishufresh.entity.http.MLUpgradeInfo
import com.lanterel.mishufresh.entity.http.MLUpgradeOption
import com.lanterel.mishufresh.entity.http.PayParams
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.manager.UserCenterManager
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONException
import org.json.JSONObject

class ChargeMemberPresenter(val view: ChargeMemberContract.View) : ChargeMemberContract.Presenter {

    /**
     * Read in start and onOptionSelected, so setArgs must run first or access throws.
     */
    private lateinit var userLevelInfo: MLUpgradeInfo
    private lateinit var levelOptions: List<MLUpgradeOption>
    /**
     * Created in start; pay needs start to have run.
     */
    private lateinit var alipay: SimpleAlipay
    private lateinit var wechat: IWXAPI
    /**
     * While true, pay returns at once.
     */
    private var payRequested = false
    /**
     * Shared by both payment branches; each payment overwrites its level key.
     */
    private val resultData = JSONObject()

    override fun setArgs(userLevelInfo: MLUpgradeInfo, levelOptions: List<MLUpgradeOption>) {
        this.userLevelInfo = userLevelInfo
        this@ChargeMemberPresenter.levelOptions = levelOptions
    }

    override fun start() {
        alipay = SimpleAlipay(view.activity, PayFor.PARTNER)
        wechat = WXAPIFactory.createWXAPI(view.activity, "YOUR_WECHAT_APP_ID")
        val user: User? = UserCenterManager.getUser()
        if (user != null) {
            view.displayHeadImage(user.avatar)
        }
        view.inflateLevelOptions(levelOptions, userLevelInfo)
    }

    override fun onOptionSelected(partnerOption: Int) {
        // Matches by level, not position: with levels 1, 2 and 3, partnerOption 4 finds none and
        // the view gets an empty period and price -1.
        val levelOption = levelOptions.firstOrNull { it.level == partnerOption }
        if (levelOption == null) {
            view.displayPeriodGet("")
            view.displayLabelPrice(-1)
        } else {
            view.displayOptionExpireDate(levelOption.level_start, levelOption.level_expire)
            view.displayLabelPrice(levelOption.pay_money)
        }
    }

    override fun pay(level: Int, payType: Int) {
        if (payRequested) {
            return
        }
        payRequested = true
        // Example: pay(2, 3) sets the flag, requests parameters for level 2 with pay type 3, and
        // on success sends data.orderStr to the WeChat branch.
        MlmApi.upgradePay(payType, level)
                .subscribe({
                    if (it.isSuccess) {
                        // A successful response may still lack a payload or an order string; both
                        // cases clear the flag so a retry is possible.
                        val data: PayParams? = it.getD() as PayParams?
                        if (data == null) {
                            payRequested = false
                            view.showMessage("D IS NULL")
                            return@subscribe
                        }
                        if (TextUtils.isEmpty(data.orderStr)) {
                            payRequested = false
                            view.showMessage("D.O IS EMPTY")
                            return@subscribe
                        }
                        pay(level, payType, data.orderStr)
                    } else {
                        payRequested = false
                        // A null errorMessage with status 500 shows S:500.
                        view.showMessage(if (it.errorMessage == null) {
                            "S:" + it.statusCode
                        } else {
                            it.errorMessage
                        })
                    }

                }, {
                    payRequested = false
                    view.showMessage(it.message ?: "error")
                })
    }

    // payType: 2 = Alipay, 3 = WeChat Pay
    private fun pay(level: Int, payType: Int, data: String) {
        // Stored before branching so either client carries the level; pay types other than 2 and 3
        // match no branch.
        resultData.put("level", level)
        when (payType) {
            3 -> {
                // Without the WeChat app, the flag is cleared and a tip is shown instead of the
                // request.
                if (!wechat.isWXAppInstalled) {
                    payRequested = false
                    view.activity.getString(R.string.no_wechat_tip).also { view.showMessage(it) }
                    return
                }
                try {
                    // orderStr must be a JSON object with these seven keys; a missing one throws
                    // JSONException, caught below.
                    val o = JSONObject(data)
                    val p = PayReq()
                    p.appId = o.getString("appid")
                    p.partnerId = o.getString("partnerid")
                    p.prepayId = o.getString("prepayid")
                    p.packageValue = o.getString("package")
                    p.nonceStr = o.getString("noncestr")
                    p.timeStamp = o.getString("timestamp")
                    p.sign = o.getString("sign")
                    // Way, purpose and level travel with the request as the Result's string form
                    // in extData.
                    val rt = Result()
                    rt.payWay = PayWay.wechat
                    rt.payFor = PayFor.PARTNER
                    rt.data = resultData
                    p.extData = rt.toString()
                    view.activity.getString(R.string.start_pay_with_wx).also { view.showMessage(it) }
                    wechat.sendReq(p)
                } catch (e: JSONException) {
                    payRequested = false
                }
            }
            2 -> {
                // The flag is not cleared here; it stays set until onActivityResume.
                alipay.setData(resultData)
                alipay.pay(data)
            }
        }
    }

    override fun onActivityResume() {
        payRequested = false
    }
}
