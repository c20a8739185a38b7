/*
 * Declares a BaseView that shows a total and hint, hosts a pager of take-cash ways, and on success
 * receives a transfer number and amount.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import android.support.v4.view.PagerAdapter

import com.lanterel.mishufresh.app.base.mvp.BaseView

interface TakeCashContract {
    interface View : BaseView {
        fun setTotalMoney(money: Int)
        fun setHint(hintText: CharSequence)
        fun setTakeWayPagerAdapter(pagerAdapter: PagerAdapter)
        fun onTakeCashSucceed(transferNo: String, money: Int)
    }
}
