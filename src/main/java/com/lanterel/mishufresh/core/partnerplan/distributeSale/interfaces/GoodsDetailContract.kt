/*
 * Sets what a goods detail view on BaseView shows: image pager, price, name, sales count,
 * description, income from a scale and amount, indexed extras and a web page.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces

import android.support.v4.view.PagerAdapter

import com.lanterel.mishufresh.app.base.mvp.BaseView

interface GoodsDetailContract {
    interface View : BaseView {
        fun setGoodsImageAdapter(adapter: PagerAdapter?)
        fun setPrice(price: Int)
        fun setGoodsName(googsName: CharSequence)
        fun setSellCount(count: Int)
        fun setDesc(hint: CharSequence)
        fun setImcome(scale: Float, money: Int)
        fun addGoodsExtra(index: Int, content: String)
        fun loadGoodsWebPage(uri: String)
    }
}
