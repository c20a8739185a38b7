/*
 * Declares the callbacks a coupons screen receives: list data, refreshes, a pulled coupon id, the
 * split position, paging results and errors.
 */
package com.lanterel.mishufresh.core.member.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.entity.Coupon

interface ExclusiveCouponsView : BaseView {
    fun bindListData(coupons: List<Coupon>)
    fun refresh()
    fun onGetOneCoupon(id: Int)
    fun resetSplitIndex(splitIndex: Int)
    fun onLoadedPage(page: Long, size: Int)
    fun onLoadError()
}
