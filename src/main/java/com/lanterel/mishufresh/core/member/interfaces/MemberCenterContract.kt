/*
 * Groups the member center screen's view callbacks under one contract: coupons (the list may be
 * null), member header details, a goods adapter, membership state with banner and button text, and
 * add-to-cart success.
 */
package com.lanterel.mishufresh.core.member.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter
import com.lanterel.mishufresh.entity.Coupon

interface MemberCenterContract {
    interface View : BaseView {

        fun setCoupons(coupons: List<Coupon>?)
        fun addGoodsToCarSucceed()
        fun setMemberBasic(header: String, name: String, endTime: Int, totalSaveMoney: Int)
        fun setCenterAdapter(adapter: GoodsAdapter)
        fun setHasBeMember(hasBeMember: Boolean, bannerImage: String, actionBtnText: String)
    }
}
