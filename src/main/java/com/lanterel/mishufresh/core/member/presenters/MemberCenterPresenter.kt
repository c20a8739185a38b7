/*
 * Presenter for the member center screen: start() fetches the user's assets through UserApi,
 * stores them in UserCenterManager and then, whether that call succeeds or fails, builds the
 * screen from the stored membership state. It then loads the VIP store and fills two lists that
 * are shared with their adapters, coupons with CenterCouponAdapter and goods with GoodsAdapter.
 * Later coupon claims and cart changes go through CouponsApi and ShoppingManager, and results or
 * errors are reported back to the view.
 */
package com.lanterel.mishufresh.core.member.presenters

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter
import com.lanterel.mishufresh.core.member.adapters.CenterCouponAdapter
import com.lanterel.mishufresh.core.member.interfaces.MemberCenterContract
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.UserAsset
import com.lanterel.mishufresh.entity.http.VipStore
import com.lanterel.mishufresh.http.api.CouponsApi
import com.lanterel.mishufresh.http.api.MemberApi
import com.lanterel.mishufresh.http.api.UserApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.ToastUtils

class MemberCenterPresenter(view: MemberCenterContract.View) : BasePresenter() {

    /**
     * Backing list owned by mCouponAdaper; it is only changed in place, never reassigned, so the
     * adapter keeps seeing the same list.
     */
    private val mCouponList = ArrayList<Coupon>()
    /**
     * Holds goods wrapped as GoodsAdapter.GoodsEntity; mGoodsAdapter reads this same list.
     */
    private val mGoodsList = ArrayList<MultiItemEntity>()

    internal val mCouponAdaper = CenterCouponAdapter(mCouponList)
    internal val mView = view
    private val mGoodsAdapter = GoodsAdapter(mGoodsList)

    override fun start() {
        checkVip()
    }

    /**
     * A null coupon is ignored, and a coupon whose v_is_get is 1 only gets a message, so no
     * request is sent for a coupon already marked as claimed.
     */
    fun getVipCoupon(coupon: Coupon?) {
        if (coupon != null) {
            if (coupon.v_is_get == 1) {
                mView.showMessage("优惠券已领取")
                return
            }
            requestGetCoupon(coupon)
        }
    }

    /**
     * Replaces the contents rather than the list, because the adapter holds a reference to
     * mCouponList.
     */
    fun updateCouponList(couponList: List<Coupon>) {
        mCouponList.clear()
        mCouponList.addAll(couponList)

        mCouponAdaper.notifyDataSetChanged()
    }

    fun addToShoppingCar(goods: Goods, num: Int) {
        // With no current shop the call returns silently, with no progress shown and no callback,
        // so the later `?: 0` fallback is only a type guard.
        if (ShoppingManager.getCurrentShop() == null) {
            return
        }

        mView.showProgress()
        ShoppingManager.addGoodsToSCar(goods,
                num,
                "",
                ShoppingManager.getCurrentShop()?.id ?: 0,
                object : ShoppingManager.Callback {
                    override fun onSucceed() {
                        mView.hideProgress()

                        mView.addGoodsToCarSucceed()
                    }

                    // On failure the view gets the reason string from ShoppingManager and
                    // addGoodsToCarSucceed is not called.
                    override fun onFail(errorCode: Int, reason: String) {
                        mView.hideProgress()
                        mView.showMessage(reason)
                    }
                })
    }

    fun reduceToShoppingCar(goods: Goods) {
        if (ShoppingManager.getCurrentShop() == null) {
            return
        }

        mView.showProgress()
        ShoppingManager.removeGoodsToSCar(goods, ShoppingManager.getCurrentShop()?.id ?: 0,
                object : ShoppingManager.Callback {
                    override fun onSucceed() {
                        mView.hideProgress()
                    }

                    override fun onFail(errorCode: Int, reason: String) {
                        mView.showMessage(reason)
                        mView.hideProgress()
                    }
                })
    }

    private fun initViewData() {
        // Members get the member header filled from the cached user, which checkVip has just
        // refreshed when its call succeeded.
        if (UserCenterManager.isBuyedVip()) {
            mView.setHasBeMember(true, "", "")
            with(UserCenterManager.getUser()) {
                mView.setMemberBasic(this.avatar, this.nickname,
                        this.vipExpire, this.vipDiscountTotal)
            }
        }
        // The top banner is requested only for users who have not bought VIP, since isNeedTop is
        // the negation.
        requestMemberStore(!UserCenterManager.isBuyedVip())
    }

    private fun requestMemberStore(isNeedTop: Boolean) {
        MemberApi.vipStore(isNeedTop, ShoppingManager.getCurrentShop()?.id ?: 0)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (t != null && t.statusCode == 1) {
                            val data = t.d as VipStore

                            if (data.top != null) {
                                // A missing discount price falls back to 0, and substring(1) drops
                                // the first character of whatever AppUtils.fPriceYN returns before
                                // the price goes into the banner text.
                                val price = AppUtils.fPriceYN(data.top.button?.discountPrice ?: 0).substring(1)

                                mView.setHasBeMember(false, data.top.banner ?: "", "限时${price}开通PLUS会员")
                            }

                            // Sorts data.goodsList in place before it is wrapped, so the in-stock
                            // goods show first.
                            resortNoInventoryGoods(data.goodsList)

                            val multiGoodsItem = ArrayList<MultiItemEntity>()
                            (data.goodsList
                                    ?: ArrayList()).forEach { multiGoodsItem.add(GoodsAdapter.GoodsEntity(it)) }

                            // Appends to the shared lists, and only after both lists are filled
                            // does the view receive the adapter and the coupons.
                            mCouponList.addAll(data.couponList ?: ArrayList())
                            mGoodsList.addAll(multiGoodsItem)

                            mView.setCenterAdapter(mGoodsAdapter)
                            mView.setCoupons(mCouponList)

                            return
                        }
                        ToastUtils.showShortToast(t?.errorMessage)
                    }
                })
    }

    private fun requestGetCoupon(coupon: Coupon) {
        CouponsApi.pullVipCoupons(coupon.id.toLong()).subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
            override fun onNext(t: HttpEntity<*>?) {
                if (t != null && t.statusCode == 1) {
                    // Marks the coupon locally instead of reloading the list, so the next tap on
                    // it stops at the v_is_get check in getVipCoupon.
                    coupon.v_is_get = 1
                    mCouponAdaper.notifyDataSetChanged()
                    return
                }
                mView.showMessage(t?.errorMessage)
            }
        })
    }

    /**
     * Stable partition by finalInventory: inventories [0, 3, 0, 5] become [3, 5, 0, 0], and each
     * group keeps its original order.
     */
    private fun resortNoInventoryGoods(goodsList: MutableList<Goods>?) {
        if (goodsList == null) {
            return
        }

        val userGoods: ArrayList<Goods> = ArrayList()
        val resetGoods: ArrayList<Goods> = ArrayList()
        goodsList.forEach {
            if (it.finalInventory > 0) {
                userGoods.add(it)
            } else {
                resetGoods.add(it)
            }
        }

        goodsList.clear()
        goodsList.addAll(userGoods)
        goodsList.addAll(resetGoods)
    }

    private fun checkVip() {
        UserApi.userCount().subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
            override fun onNext(httpEntity: HttpEntity<*>) {
                // A status other than 1 skips the cache update, but the screen is still built from
                // whatever UserCenterManager already held.
                if (httpEntity.statusCode == 1) {
                    val data = httpEntity.d as UserAsset
                    UserCenterManager.updateBonusValue(data.bonusPoints)
                    UserCenterManager.updateCouponValue(data.couponCount)
                    UserCenterManager.updateWalletValue(data.walletMoney)
                    UserCenterManager.updateUserLevel(data.userLevel, data.vipExpire.toInt(), data.vipDisTotal.toInt())
                }
                initViewData()
            }

            // Errors also fall through to initViewData, so the screen is still filled when the
            // asset request fails.
            override fun onError(t: Throwable) {
                initViewData()
            }
        })
    }
}
