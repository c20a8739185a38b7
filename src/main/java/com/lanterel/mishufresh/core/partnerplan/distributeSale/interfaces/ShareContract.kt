/*
 * A BaseView that shows an income hint built from a scale and an amount.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView

interface ShareContract {
    interface View: BaseView{
        fun setIncomeHint(scale: Float, money: Int)
    }
}
