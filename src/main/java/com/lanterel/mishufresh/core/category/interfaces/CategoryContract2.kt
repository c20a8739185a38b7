/*
 * Defines the callbacks the category screen's presenters make: View gets the first-level adapter,
 * the selection and the network state, while SecondView gets second-level categories, the goods
 * adapter, refresh and add-to-cart results, and a banner that may be null.
 */
package com.lanterel.mishufresh.core.category.interfaces

import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.category.adapters.FirstCategoryAdapter
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter
import com.lanterel.mishufresh.entity.BannerItem
import com.lanterel.mishufresh.entity.Category

interface CategoryContract2 {
    interface View: BaseView {
        fun setFirstCategoryAdapter(adapter: FirstCategoryAdapter)
        fun onFirstCategorySelected(category: Category)
        /**
         * CategoryPresenter passes true only after a NoNetworkException and passes false on every
         * response.
         */
        fun onNetDisconnect(disconnect: Boolean)
    }

    interface SecondView: BaseView {
        fun setSecondCategory(categoryList : List<Category>)
        fun setGoodsAdapter(adapter: GoodsAdapter)
        fun refreshGoodsComplete()
        fun addGoodsToCarSucceed()
        fun setBanner(banner: BannerItem?)
    }
}
