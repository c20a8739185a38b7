/*
 * Declares callbacks for listing membership card options; the two default methods return the
 * payment type codes from MemberApi, the same values the presenter compares against.
 */
package com.lanterel.mishufresh.core.member.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.entity.VipCardInfo
import com.lanterel.mishufresh.http.api.MemberApi

interface JoinMemberView : BaseView {
    fun onCardsLoaded(cards: List<VipCardInfo>)
    fun addMemberOptionView(itemInfo: VipCardInfo)
    fun clearAllOptions()

    fun getPAY_WITH_ALIPAY(): Int {
        return MemberApi.getPAY_WITH_ALIPAY()
    }

    fun getPAY_WITH_WECHAT(): Int {
        return MemberApi.getPAY_WITH_WECHAT()
    }
}
