/*
 * Describes a goods view on BaseView that receives ready-made banner and recommendation adapters,
 * optional notices and categories, card info and three money amounts as Ints.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeBannerPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.RecommendGoodsAdapter
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.http.DistributeInfo

interface DistributeGoodsContract {

    interface View: BaseView {
        fun setBannerAdapter(adapter: DistributeBannerPagerAdapter?)
        /**
         * Nullable parameters here and below let callers pass a missing list or adapter.
         */
        fun setNotices(notices: MutableList<String>?)
        fun setCategory(categoryList: List<Category>?)
        fun setRecommendGoodsAdapter(adapter: RecommendGoodsAdapter?)
        fun setCardData(info: DistributeInfo)
        fun setCurrMoney(money: Int)
        fun setTotalMoney(money: Int)
        fun setExpectMoney(money: Int)
    }
}
