/*
 * Drives a cash-withdrawal screen. start fetches the wallet balance of the current shop and passes
 * it to the view. doTakeCash sends a withdrawal in hundredths through the chosen way and the
 * stored account, so setTakeCashAccount must be called first. On success it reports the transfer
 * number, posts an income-changed event and saves the account under the way that was used.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.TakeCashContract
import com.lanterel.mishufresh.entity.TakeCashAccount
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage
import com.lanterel.mishufresh.entity.http.DistributeInfoD
import com.lanterel.mishufresh.entity.http.DoTakeCash
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import org.greenrobot.eventbus.EventBus

class TakeCashPresenter(val mView:TakeCashContract.View) : BasePresenter() {

    private var mTakeCashAccount: TakeCashAccount? = null

    // 2: Alipay, 4: bank card
    var takeCashWay = 2

    override fun start() {
        requestMoney()
    }

    fun setTakeCashAccount(account: TakeCashAccount) {
        mTakeCashAccount = account
    }

    fun getTakeCashAccount() = mTakeCashAccount

    fun doTakeCash(money: Float) {
        // Scales to hundredths and drops any fraction: 12.5 gives 1250, and 12.349 gives 1234.
        val m = (money * 100).toInt()
        requestTakeCash(m)
    }

    private fun requestTakeCash(money: Int) {
        MlmApi.doTakeCash(takeCashWay, money, mTakeCashAccount!!)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        // A null response or a status below 1 counts as failure. The view then
                        // shows the error message, which may be null.
                        if ((t?.statusCode ?: 0) < 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }

                        // The cast expects every successful response to carry a DoTakeCash
                        // payload.
                        val transferNo = (t?.d as DoTakeCash).transferNo
                        // The amount reported is the scaled integer that was sent, not the
                        // original float.
                        mView.onTakeCashSucceed(transferNo, money)
                        EventBus.getDefault().post(IncomeMoneyChangedEventMessage())

                        // remember the account used for the chosen way
                        if (takeCashWay == 2) {
                            AppConfig.saveAlipayAccount(mTakeCashAccount)
                            return
                        } else if (takeCashWay == 4) {
                            AppConfig.saveBankCardAccount(mTakeCashAccount)
                        }
                    }
                })
    }

    private fun requestMoney() {
        val shop = ShoppingManager.getCurrentShop()
        // Uses shop id 0 when there is no current shop.
        MlmApi.getInfo(shop?.id?:0)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        if ((t?.statusCode ?: 0) < 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }

                        // Only the wallet figure from the info payload reaches the view.
                        val info = (t?.d as DistributeInfoD).info
                        mView.setTotalMoney(info.wallet)
                    }
                })
    }
}
