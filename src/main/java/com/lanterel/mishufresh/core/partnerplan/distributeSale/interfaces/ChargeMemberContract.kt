/*
 * Defines the screen and presenter sides of a member upgrade flow. The presenter receives the
 * user's upgrade info and level options, then pushes avatar, option dates and price into the view,
 * and starts payment by level and pay type.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import android.app.Activity

import com.lanterel.mishufresh.entity.http.MLUpgradeInfo
import com.lanterel.mishufresh.entity.http.MLUpgradeOption

interface ChargeMemberContract {
    interface View {
        val activity: Activity
        fun displayHeadImage(url: String)
        fun displayNickname(name: String)
        fun displayPeriodGet(period: String)
        fun displayOptionExpireDate(start: Long, end: Long)
        fun displayLabelPrice(price: Int)
        fun displayPeriodGot(period: String)
        fun displayRemind(remind: String?)
        fun showMessage(msg: String)
        fun inflateLevelOptions(levelOptions: List<MLUpgradeOption>, userLevelInfo: MLUpgradeInfo)
        /**
         * Default getters return 1, 2 and 3; implementations may override them.
         */
        val option_junior: Int
            get() = 1
        val option_intermedia: Int
            get() = 2
        val option_senior: Int
            get() = 3
    }

    interface Presenter {
        fun setArgs(userLevelInfo: MLUpgradeInfo, levelOptions: List<MLUpgradeOption>)
        fun start()
        fun onOptionSelected(partnerOption: Int)
        fun pay(level: Int, payType: Int)
        fun onActivityResume()
    }
}
