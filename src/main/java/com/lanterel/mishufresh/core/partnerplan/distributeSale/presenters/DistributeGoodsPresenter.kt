/*
 * Backs the partner-sale goods screen by loading shop-scoped data into
 * DistributeGoodsContract.View. start() fires two independent requests, one for the distribution
 * center (user card, notices, banner ads, recommended goods) and one for goods categories, so
 * either may reach the view first. The center response is split up in fillingUserView, which sorts
 * the recommended goods by income before building adapters, and the category response is trimmed
 * by fillingCategoryGoodsView. updateUserIncome re-fetches only the user card, with no progress
 * indicator. Every request sends shop id 0 when ShoppingManager has no current shop.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters

import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeBannerPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.RecommendGoodsAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.DistributeGoodsContract
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.http.CategoryPageData
import com.lanterel.mishufresh.entity.http.DistributeGoods
import com.lanterel.mishufresh.entity.http.DistributeInfoD
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.MlmApi
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager

class DistributeGoodsPresenter(val mView: DistributeGoodsContract.View) : BasePresenter() {
    /**
     * Stored through setTarGoodsId; none of the requests in this class reads it.
     */
    private var mTarGoodsId = 0


    override fun start() {
        requestGoodsData()
        requestGoodsCategory()
    }

    fun setTarGoodsId(goodsId: Int) {
        mTarGoodsId = goodsId
    }


    /**
     * Refreshes only the user card, for use after an action that may change earnings, without
     * reloading goods, ads or categories.
     */
    fun updateUserIncome() {
        requestUserInfo()
    }

    /**
     * 更新用户信息
     */
    private fun requestUserInfo() {
        MlmApi.getInfo(ShoppingManager.getCurrentShop()?.id ?: 0)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        // Failures are silently ignored here, unlike the center request, which
                        // shows the error message.
                        if (t == null || t.statusCode != 1) return
                        val info = (t.d as DistributeInfoD).info
                        mView.setCardData(info)
                    }
                })
    }

    /**
     * 请求数据
     */
    private fun requestGoodsData() {
        MlmApi.getDistributeCenter(ShoppingManager.getCurrentShop()?.id ?: 0)
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(mView) {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (t == null || t.statusCode != 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }
                        val distributeGoods = t.d as DistributeGoods
                        fillingUserView(distributeGoods)
                    }
                })
    }

    /**
     * 获取分销商品的分类
     */
    private fun requestGoodsCategory() {
        ShoppingApi.getDistributeGoodsCategory(ShoppingManager.getCurrentShop()?.id ?: 0)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        // Any status code of 1 or above counts as success here, while the other
                        // requests require exactly 1.
                        if (t == null || t.statusCode < 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }
                        val categoryList = mutableListOf<Category>()
                        // A null data list leaves categoryList empty, so the view still receives
                        // an empty list rather than nothing.
                        if ((t?.d as CategoryPageData).data != null) {
                            val pageData = t.d as CategoryPageData
                            categoryList.addAll(pageData.data)
                        }
                        fillingCategoryGoodsView(categoryList)
                    }
                })
    }

    /**
     * 填充个人信息
     */
    private fun fillingUserView(distributeGoods: DistributeGoods) {
        val info = distributeGoods.info
        val notice = distributeGoods.tips
        val adList = distributeGoods.adList
        val recommendGoodsList = distributeGoods.recommendGoods

        // Sorts the server's list in place, so the adapter built below shows the new order.
        resortGoodsByIncome(recommendGoodsList)

        // 用户基本信息
        mView.setCardData(info)
        // 公告
        mView.setNotices(notice)
        // Viewpager广告
        if (adList == null) {
            mView.setBannerAdapter(null)
        } else {
            mView.setBannerAdapter(DistributeBannerPagerAdapter(adList))
        }
        // 商品列表
        if (recommendGoodsList != null && recommendGoodsList.size > 0) {
            mView.setRecommendGoodsAdapter(RecommendGoodsAdapter(recommendGoodsList))
        } else {
            mView.setRecommendGoodsAdapter(null)
        }
    }

    /**
     * 填充商品的分类视图
     */
    private fun fillingCategoryGoodsView(categoryList: MutableList<Category>) {
        // An explicit iterator is used because removing items from the list while looping with
        // for-each would throw ConcurrentModificationException.
        val iterator = categoryList.iterator()
        while (iterator.hasNext()) {
            val category = iterator.next()
            // Categories with null or no children are dropped, so only categories that have
            // sub-categories reach the view.
            if (category.children.isNullOrEmpty()) {
                iterator.remove()
            }
        }
        mView.setCategory(categoryList)
    }

    /**
     * 商品的排序。根据用户收益从高到低排列
     */
    private fun resortGoodsByIncome(goodsList: MutableList<Goods>?) {
        if (goodsList == null) return
        // Lists of zero or one item are left untouched.
        if (goodsList.size > 1) {
            goodsList.sortByDescending {
                // Income is price times mlmRate as a percent, cut to an Int: price 30 with mlmRate
                // 15 gives 4.5, keyed as 4. Because sortByDescending is stable, goods whose
                // truncated incomes tie, such as 4.5 and 4.2, keep the server's order.
                val income = it.price * (it.mlmRate / 100)
                income.toInt()
            }
        }
    }
}
