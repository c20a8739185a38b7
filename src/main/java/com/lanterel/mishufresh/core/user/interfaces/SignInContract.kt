/*
 * Declares the view side of the sign-in screen, which the presenter fills with the award adapter,
 * the signed-in and gift weekdays, and today's status text.
 */
package com.lanterel.mishufresh.core.user.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.user.adapters.SignInAwardAdapter

interface SignInContract {

    interface View : BaseView {

        fun setSignInAwardAdapter(adapter: SignInAwardAdapter)

        /**
         * 设置已经签到和已领取礼包的数据
         *
         * @param hasSignInDays 已经签到的日期
         * @param hasGiftDays   已经领取礼包的日期
         */
        fun setSignInData(hasSignInDays: MutableList<Int>?, hasGiftDays: MutableList<Int>?)

        /**
         * The presenter passes false with an empty signinDesc, and true with the text to show.
         */
        fun setTodaySignin(isSignin: Boolean, signinDesc: String)
    }
}
