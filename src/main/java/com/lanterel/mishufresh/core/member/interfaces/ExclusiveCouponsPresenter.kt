/*
 * Declares presenter operations for the exclusive coupons list: pulling a coupon, mapping row
 * positions, paging and refreshing.
 */
package com.lanterel.mishufresh.core.member.interfaces

import com.lanterel.mishufresh.entity.Coupon

interface ExclusiveCouponsPresenter {
    fun pullVipCoupons(index: Int, id: Int)
    fun init(listData: List<Coupon>)
    fun reflectIndex(index: Int): Int
    fun loadNextPage(pId: Long)
    fun refresh()
    fun start()
}
