/*
 * Lists the distribution goods of one category for the current shop and opens each item's detail
 * or share page. onViewCreated binds the adapter, sets its empty view and click handlers, and
 * sends the first request. Pull-to-refresh repeats the same request. Each successful response
 * replaces the whole list, so nothing is paged or appended.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeGoodsAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.GoodsDetailActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.ShareGoodsActivity
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.http.GoodsList
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.ShoppingApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.manager.UserCenterManager

/**
 * 分销商品列表：一个一级分类下的分销商品，每页一个分类（FindFragment、DistributeGoodsActivity）。
 */
class DistributeGoodsFragment : BaseListFragment(), BaseView {

    companion object {
        private const val ARG_CATEGORY = "category"
        /**
         * Request code given to isLogin before a share is opened.
         */
        private const val REQC_LOGIN = 1

        @JvmStatic
        fun newInstance(category: Category): DistributeGoodsFragment {
            // Kept in the arguments so a recreated fragment still knows its category.
            return DistributeGoodsFragment().apply {
                arguments = Bundle().apply { putSerializable(ARG_CATEGORY, category) }
            }
        }
    }

    /**
     * Starts empty and is filled only through setNewData when a response succeeds.
     */
    private val mAdapter = DistributeGoodsAdapter(mutableListOf())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.bindToRecyclerView(getRecyclerView())
        // The adapter shows this view while its list is empty, for example after a response with
        // no data.
        val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
        emptyView.findViewById<TextView>(R.id.tv_text).text = "暂无分销商品~"
        mAdapter.emptyView = emptyView
        mAdapter.setOnItemClickListener { _, _, position ->
            val goods = mAdapter.getItem(position) ?: return@setOnItemClickListener
            startActivity(Intent(context, GoodsDetailActivity::class.java)
                    .putExtra(GoodsDetailActivity.EXTRA_GOODS, goods))
        }
        mAdapter.setOnItemChildClickListener { _, v, position ->
            val goods = mAdapter.getItem(position) ?: return@setOnItemChildClickListener
            // Of the row's child views, only the share button acts, and only once isLogin reports
            // a login.
            if (v.id == R.id.btn_share && UserCenterManager.isLogin(this, REQC_LOGIN)) {
                startActivity(Intent(context, ShareGoodsActivity::class.java)
                        .putExtra(ShareGoodsActivity.EXTRA_GOODS, goods)
                        .putExtra(ShareGoodsActivity.EXTRA_IS_DISTRIBUTE, true))
            }
        }
        requestGoodsData()
    }

    override fun onRefresh() {
        requestGoodsData()
    }

    /**
     * 获取分类下的分销商品。The goods are asked for by the ids of the category's children (the
     * categories shown here all have children), or by its own id when it has none.
     */
    private fun requestGoodsData() {
        // Without the category argument the method returns before sending any request.
        val category = arguments?.getSerializable(ARG_CATEGORY) as Category? ?: return
        val children = category.children
        // A category with children 12 and 15 sends "12,15". One with a null or empty children list
        // sends only its own id.
        val categoryIds = if (children.isNullOrEmpty()) category.id.toString()
                else children.joinToString(",") { it.id.toString() }
        // With no current shop, 0 is sent as the shop id.
        ShoppingApi.getDistributeCategoryGoods(ShoppingManager.getCurrentShop()?.id ?: 0, categoryIds)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override fun onNext(t: HttpEntity<*>?) {
                        // The refresh indicator is stopped on every response, whether it succeeds
                        // or fails, and again in onError.
                        stopRefresh()
                        // A null response or a statusCode below 1 counts as failure, shows the
                        // error message and leaves the list unchanged.
                        if ((t?.statusCode ?: 0) < 1) {
                            showMessage(t?.errorMessage)
                            return
                        }
                        val list = mutableListOf<Goods>()
                        // A null d gives an empty list, which brings up the empty view. A d of
                        // another type throws on the cast.
                        val data = (t?.d as GoodsList?)?.data
                        if (data != null) list.addAll(data)
                        // setNewData swaps in this fresh list, replacing any goods shown before.
                        mAdapter.setNewData(list)
                    }

                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        stopRefresh()
                    }
                })
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    /**
     * These hooks do nothing; the adapter's own emptyView covers the empty case.
     */
    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }
}
