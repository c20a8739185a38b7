/*
 * Drives the coupon center screen. start hands the presenter's own coupon list to the view, then
 * refresh fetches the current shop's coupons. onGetList replaces that list only when an MD5 over
 * the serialized coupons differs from the previous response. Claiming a coupon marks it locally,
 * and refreshListItemPosition then re-sorts unclaimed coupons ahead of claimed ones and resets the
 * view's split index. All coupons arrive in one page.
 */
package com.lanterel.mishufresh.core.coupons.presenters

import com.lanterel.mishufresh.core.coupons.contacts.CCenterPresenter
import com.lanterel.mishufresh.core.coupons.contacts.CCenterView
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.entity.http.CouponList
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.CouponsApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.math.BigInteger
import java.security.MessageDigest

class CCenterPresenterImpl(val view: CCenterView) : CCenterPresenter {


    /**
     * This list is changed in place and never reassigned, so the reference passed to bindListData
     * stays current.
     */
    private val listData = mutableListOf<Coupon>()

    override fun init(listData: List<Coupon>) {
        /* no-op*/
    }

    override fun reflectIndex(index: Int): Int {
        return 0
    }

    override fun loadNextPage(pId: Long) {
        throw UnsupportedOperationException("不需要分页")
    }

    override fun start() {
        view.bindListData(this.listData)
        this.refresh()
    }

    override fun refresh() {
        val currentShop = ShoppingManager.getCurrentShop()
        // With no current shop the request sends id 0. A null entity is ignored, and a successful
        // payload that is not a CouponList counts as a load error.
        CouponsApi
                .getCouponsCenterList(currentShop?.id ?: 0)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (t == null) return
                        if (t.isSuccess) {
                            t.d.let {
                                if (it is CouponList)
                                    onGetList(t.isCache, it)
                                else view.onLoadError()
                            }

                        } else {
                            view.onLoadError()
                            view.showMessage(t.errorMessage)
                        }
                    }
                })
    }

    /**
     * Coupon must be Serializable, or writeObject throws NotSerializableException.
     */
    private fun couponToBytes(coupon: Coupon): ByteArray {
        val baos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(baos)
        oos.writeObject(coupon)
        oos.close()
        baos.close()
        return baos.toByteArray()
    }

    /**
     * It starts empty and a hex digest is never empty, so the first list, even an empty one,
     * always counts as changed.
     */
    private var lastlistmd5: String = ""
    private val messageDigest = MessageDigest.getInstance("MD5")

    private fun onGetList(isCache: Boolean, list: CouponList) {
        messageDigest.reset()
        list.data.forEach { coupon -> messageDigest.update(couponToBytes(coupon)) }
        val currentlistmd5 = BigInteger(1, messageDigest.digest()).toString(16)
        if (currentlistmd5 != lastlistmd5) {
            this.lastlistmd5 = currentlistmd5
            this.listData.clear()
            this.listData.addAll(list.data)
            refreshListItemPosition()
        }

        // A cached response updates the list silently; only a non-cached one reports page 0 with
        // list.data.size items.
        if (!isCache) {
            view.onLoadedPage(0, list.data.size)
        }
    }


    override fun pullVipCoupons(index: Int, id: Int) {
        // For an out-of-range index this is null: the server claim still goes out by id, but no
        // local coupon is marked.
        val coupon = listData.getOrNull(index)
        CouponsApi
                .pullVipCoupons(id.toLong())
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (t == null) return
                        if (t.isSuccess) {
                            // The coupon was taken at claim time, as later re-sorts can move it.
                            coupon?.v_is_get = 1
                            refreshListItemPosition()
                            view.onGetOneCoupon(id)
                        } else {
                            view.showMessage(t.errorMessage)
                        }
                    }
                })
    }

    private fun refreshListItemPosition() {

        if (listData.size > 1)
            // Claimed adds 10 and auto other than 3 adds 1, giving auto-3 unclaimed (0), other
            // unclaimed (1), auto-3 claimed (10), other claimed (11); sortBy is stable, so ties
            // keep server order.
            listData.sortBy {
                (if (it.v_is_get == 1) 10 else 0) + (if (it.auto == 3) 0 else 1)
            }

        val size = listData.size
        val count = listData.count { it.v_is_get == 1 }
        // The split index is the first claimed position; for example, 5 coupons with 2 claimed
        // gives 3.
        view.resetSplitIndex(size - count)
        view.refresh()
    }
}
