/*
 * Keeps a display order for coupon rows that is separate from the order of the coupon data. init
 * builds couponIndexList with not-yet-pulled coupons placed before splitIndex. reflectIndex maps a
 * row to its data index. A successful pull moves that coupon across the split and refreshes the
 * view.
 */
package com.lanterel.mishufresh.core.member.presenters

import com.lanterel.mishufresh.core.member.interfaces.ExclusiveCouponsPresenter
import com.lanterel.mishufresh.core.member.interfaces.ExclusiveCouponsView
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.CouponsApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber

class ExclusiveCouponsPresenterImpl(val view: ExclusiveCouponsView) : ExclusiveCouponsPresenter {
    /**
     * Row position to index in the list given to init; the view reads it through reflectIndex.
     */
    private val couponIndexList = mutableListOf<Int>()
    // positions before splitIndex hold coupons not yet pulled, the rest are already pulled
    private var splitIndex = 0
    override fun pullVipCoupons(index: Int, id: Int) {
        // The data index is captured before the request, so that on success its current row can be
        // found with indexOf even if another pull has reordered the list meanwhile.
        val couponIndex = couponIndexList[index]
        CouponsApi.pullVipCoupons(id.toLong())
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (t == null) return
                        if (t.isSuccess) {
                            translate(couponIndexList.indexOf(couponIndex))
                            view.onGetOneCoupon(id)
                        } else {
                            view.showMessage(t.errorMessage)
                        }
                    }
                })
    }

    override fun init(listData: List<Coupon>) {
        listData.forEachIndexed { index, coupon ->
            if (coupon.v_is_get == 1) {
                couponIndexList.add(index)
            } else {
                // Coupons with v_is_get other than 1 are inserted at the split, which keeps their
                // original order. Example: flags [1,0,0] give [0], then [1,0], then [1,2,0], with
                // splitIndex 2.
                couponIndexList.add(splitIndex++, index)
            }
        }
        view.resetSplitIndex(splitIndex)
    }

    override fun start() {
    }

    override fun loadNextPage(pId: Long) {
    }

    override fun refresh() {
    }


    override fun reflectIndex(index: Int): Int {
        return couponIndexList[index]
    }

    private fun translate(couponIndex: Int) {
        val index = couponIndexList.removeAt(couponIndex)
        // Removing the row first and then inserting at the decremented split makes it the first
        // row after the split. Example: [1,2,0] with split 2, pulling row 0, gives [2,1,0] with
        // split 1.
        couponIndexList.add(--splitIndex, index)
        view.resetSplitIndex(splitIndex)
        view.refresh()
    }
}
