/*
 * Loads home screen content for one category, hands it to the view, and runs the add-to-cart and
 * remove-from-cart actions. setCategory must come before start or refreshData, because without a
 * category both do nothing. A category id of -1 requests the hot home feed with its banners,
 * activities and weekly picks. Any other id requests goods for the category's children and groups
 * them per child. In both paths, out-of-stock goods are pulled out of the groups and passed to
 * HomeAdapter as a separate list.
 */
package com.lanterel.mishufresh.core.home.presenters

import com.lanterel.mishufresh.app.base.mvp.BasePresenter
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter
import com.lanterel.mishufresh.core.home.adapters.WeekRecommendGoodsAdapter
import com.lanterel.mishufresh.core.home.interfaces.HomeContract
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.http.GoodsList
import com.lanterel.mishufresh.entity.http.HomeData
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils

class HomeDataPresenter constructor(val mView: HomeContract.DataView) : BasePresenter() {

    private var mCategory: Category? = null
    private var mAdapter: HomeAdapter? = null

    override fun start() {
        requestHomeData(false)
    }

    fun setCategory(category: Category?) {
        mCategory = category
    }

    fun refreshData() {
        requestHomeData(true)
    }

    private fun requestHomeData(refresh: Boolean) {
        if (mCategory == null) return

        if (mCategory!!.id == -1) {
            requestHotData(refresh)
        } else {
            requestCategotyData(refresh)
        }
    }


    private fun requestHotData(refresh: Boolean) {
        // A refresh shows no progress indicator. The matching hideProgress or refreshComplete in
        // onNext and onError ends whichever state was started.
        if (!refresh) {
            mView.showProgress()
        }
        val shop = ShoppingManager.getCurrentShop()
        ShoppingApi.home(shop?.id ?: 0)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        // The loading state is ended before the status check, so a failed response
                        // still clears it.
                        if (!refresh) {
                            mView.hideProgress()
                        } else {
                            mView.refreshComplete()
                        }

                        // A null entity or missing status counts as 0 and is treated as a failure,
                        // showing the entity's error message, which may be null.
                        if ((t?.statusCode ?: 0) < 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }

                        val data = t?.d as HomeData
                        val goodsList = mutableListOf<Goods>()
                        // Each wrapper's goods list is stripped of out-of-stock goods in place,
                        // and the removed goods are gathered into goodsList for HomeAdapter.
                        data.goodsWrappers?.forEach {
                            goodsList.addAll(filterNoInventoryGoods(it.goods))
                        }
                        mView.setDataAdapter(HomeAdapter(data.goodsWrappers, goodsList))

                        mView.setBanners(data.banner)
                        mView.setCategories(data.categories)
                        mView.setActivities(data.activities1, data.activities2)
                        // Without a weekly recommendation, the view gets an empty jump target and
                        // a null adapter.
                        if (data.weekRecommend != null) {
                            mView.setWeekRecommendGoods(data.weekRecommend.jumpTo, WeekRecommendGoodsAdapter(data.weekRecommend.goodsList))
                        } else {
                            mView.setWeekRecommendGoods("", null)
                        }

                        // Only the first float banner is used; an empty or missing list clears the
                        // button with null.
                        mView.setFloatBannerBtn(if (AppUtils.isListEmpty(data.floatBanners)) null else data.floatBanners[0])
                        mView.showActivitiesDialog(data.popupActivities)
                        // The first search entry becomes the hint text, falling back to an empty
                        // string.
                        val keyword = data.homeSearch?.firstOrNull() ?: ""
                        mView.setSearchText(keyword)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if (!refresh) {
                            mView.hideProgress()
                        } else {
                            mView.refreshComplete()
                        }
                    }
                })
    }

    /**
     * Mutates its argument: every goods with finalInventory of zero or less is removed from
     * goodsList and returned. For inventories [3, 0, -1, 5], the list keeps [3, 5] and [0, -1] is
     * returned. A null list yields an empty result.
     */
    private fun filterNoInventoryGoods(goodsList: MutableList<Goods>?): List<Goods> {
        val noInventoryGoods = mutableListOf<Goods>()
        goodsList ?: return noInventoryGoods
        val itr = goodsList.iterator()
        while (itr.hasNext()) {
            val goods = itr.next()
            if (goods.finalInventory <= 0) {
                noInventoryGoods.add(goods)
                itr.remove()
            }
        }
        return noInventoryGoods
    }

    private fun requestCategotyData(refresh: Boolean) {
        if (!refresh) {
            mView.showProgress()
        }
        // The request carries only the children's ids, so a category with no children sends an
        // empty array.
        val categories = mutableListOf<Int>()
        mCategory?.children?.forEach {
            categories.add(it.id)
        }
        val shop = ShoppingManager.getCurrentShop()
        ShoppingApi.getCategoryGoods(shop?.id ?: 0, categories.toIntArray())
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        if (!refresh) {
                            mView.hideProgress()
                        } else {
                            mView.refreshComplete()
                        }

                        if ((t?.statusCode ?: 0) < 1) {
                            mView.showMessage(t?.errorMessage)
                            return
                        }

                        val data = t?.d as GoodsList
                        val goodsList = data.data

                        var goodsWrappers = mutableListOf<HomeData.GoodsWrapper>()
                        // Builds one wrapper per child, holding the response goods whose
                        // categoryId equals that child's id, in response order. Goods matching no
                        // child are left out, and goods matching two children with the same id
                        // appear in both wrappers.
                        mCategory?.children?.forEach {
                            val wrapper = HomeData.GoodsWrapper()
                            wrapper.title = it.name
                            wrapper.image = it.image
                            wrapper.gif = it.gif
                            wrapper.jumpTo = it.jumpTo
                            wrapper.goods = mutableListOf()
                            goodsList.forEach { goods ->
                                if (it.id == goods.categoryId) {
                                    wrapper.goods.add(goods)
                                }
                            }
                            goodsWrappers.add(wrapper)
                        }

                        // As in the hot feed, wrappers keep only in-stock goods, and the removed
                        // ones form the second list for HomeAdapter.
                        val noInventoryGoods = mutableListOf<Goods>()
                        goodsWrappers.forEach {
                            noInventoryGoods.addAll(filterNoInventoryGoods(it.goods))
                        }
                        mView.setDataAdapter(HomeAdapter(goodsWrappers, noInventoryGoods))
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        if (!refresh) {
                            mView.hideProgress()
                        } else {
                            mView.refreshComplete()
                        }
                    }
                })
    }

    fun checkOfflineScan(): Boolean {
        return false
    }


    fun reduceToShoppingCar(goods: Goods) {
        mView.showProgress()
        // With no current shop, the removal is sent with shop id 0.
        val shop = ShoppingManager.getCurrentShop()
        ShoppingManager.removeGoodsToSCar(goods, shop?.id
                ?: 0, object : ShoppingManager.Callback {
            override fun onSucceed() {
                mView.hideProgress()
            }

            // Progress is hidden on both outcomes, and a failure also shows the reason text.
            override fun onFail(errorCode: Int, reason: String) {
                mView.showMessage(reason)
                mView.hideProgress()
            }
        })
    }

    fun addToShoppingCar(goods: Goods, num: Int) {
        // The add is logged to the server before the cart call, so it is recorded whether or not
        // the cart call succeeds.
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.HOME, goods.id)
        mView.showProgress()
        ShoppingManager.addGoodsToSCar(goods, num, "", ShoppingManager.getCurrentShop()!!.id, ServerLogApi.LogFrom.HOME, object : ShoppingManager.Callback {
            override fun onSucceed() {
                mView.hideProgress()
                mView.addGoodsToCarSucceed()
            }

            override fun onFail(errorCode: Int, reason: String) {
                mView.showMessage(reason)
                mView.hideProgress()
            }
        })
    }

}
