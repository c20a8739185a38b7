/*
 * Shows one tab of fund orders as a pull-to-refresh, paged list, filtered by a source type that
 * goes with every request to FundApi.getFundOrderList. The view is built once and cached, and the
 * first page is fetched at that time. Pull-to-refresh and the adapter's load-more both call
 * requestOrderData. A refresh sends cursor 0 and replaces the list. A load-more sends the id of
 * the last loaded order and appends. Tapping an order opens OrderDetailActivity with that order's
 * id.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.ui.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.core.partnerplan.shopFund.adapters.OrderListAdapter
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.OrderDetailActivity
import com.lanterel.mishufresh.entity.http.FundOrder
import com.lanterel.mishufresh.entity.http.FundOrderList
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.http.api.FundApi
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

@Suppress("UNCHECKED_CAST")
class OrderListFragment : BaseFragment() {

    /**
     * Cached root view; once it is non-null, onCreateView returns it as is, with no rebuild and no
     * reload.
     */
    private var mRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Filter sent with every request, normally one of the SOURCE_TYPE constants.
     */
    private var mSourceType: Int = 0
    /**
     * Backing list given to the adapter; its last element is the paging cursor for the next
     * load-more.
     */
    private val mOrderList = ArrayList<FundOrder>()
    private val mAdapter = OrderListAdapter(mOrderList)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (null == mRefreshLayout) {
            // The "source_type" argument wins over the field, and the current field value is the
            // fallback when it is absent.
            mSourceType = arguments?.getInt("source_type", mSourceType) ?: mSourceType
            mRefreshLayout = SwipeRefreshLayout(context!!)
            mRefreshLayout?.setColorSchemeColors(
                    ContextCompat.getColor(context!!, R.color.colorAccent))
            val swipeRefreshLayoutCoveredView = RecyclerView(context!!)
            swipeRefreshLayoutCoveredView.setLayoutManager(LinearLayoutManager(context))
            swipeRefreshLayoutCoveredView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                    .size(resources.getDimensionPixelSize(R.dimen.dp_10))
                    .color(Color.TRANSPARENT)
                    .build())
            swipeRefreshLayoutCoveredView.setAdapter(mAdapter)
            mRefreshLayout?.addView(swipeRefreshLayoutCoveredView)

            mRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refreshOrderData()
                }
            })

            // Load-more is bound to the recycler view so the adapter can fire it when the list
            // nears its end.
            mAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    loadMoreOrderData()
                }
            }, swipeRefreshLayoutCoveredView)

            mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    gotoOrderDetail(mAdapter.getItem(i))
                }
            })

            // Shown by the adapter when it has no orders to display.
            val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
            val ivImage = emptyView.findViewById<ImageView>(R.id.iv_image)
            val tvText = emptyView.findViewById<TextView>(R.id.tv_text)
            ivImage.setImageResource(R.drawable.ic_empty_order)
            tvText.text = "您还没有订单~"
            mAdapter.setEmptyView(emptyView)

            // The first load counts as a refresh, so it sends cursor 0.
            requestOrderData(true)
        }
        return mRefreshLayout
    }

    private fun refreshOrderData() {
        requestOrderData(true)
    }

    private fun loadMoreOrderData() {
        requestOrderData(false)
    }

    private fun gotoOrderDetail(order: FundOrder?) {
        order?: return
        val intent = Intent(context, OrderDetailActivity::class.java)
        intent.putExtra("order_id", order.id)
        startActivity(intent)
    }

    private fun requestOrderData(isRefresh: Boolean) {
        // Zero asks for the first page; refreshes always send it, even when orders are already
        // loaded.
        var orderId: Long = 0
        // Example: after a first page of 20 orders, load-more sends the id of the 20th order.
        if (!isRefresh && mOrderList.size > 0) {
            orderId = mOrderList[mOrderList.size - 1].id
        }
        FundApi.getFundOrderList(orderId, mSourceType)
                .subscribe(object : DefaultSubscriber<HttpEntity<*>>() {
                    override

                    fun onNext(t: HttpEntity<*>?) {
                        /**
                         * 刷新结束
                         */
                        if (isRefresh) {
                            // The spinner or load-more footer is stopped before the status check,
                            // so it ends on both a failed and a successful response.
                            mRefreshLayout?.isRefreshing = false
                        } else {
                            mAdapter.loadMoreComplete()
                        }

                        // A missing entity counts as status 0, so it takes this error path.
                        if ((t?.statusCode ?: 0) < 1) { //错误
                            showMessage(t?.errorMessage ?: "")
                            return
                        }
                        val orderList = ArrayList<FundOrder>()
                        // The payload of a successful response is assumed to be a FundOrderList; a
                        // null orderList inside it gives an empty page.
                        val data = t?.d as FundOrderList
                        if (null != data.orderList) {
                            orderList.addAll(data.orderList!!)
                        }
                        // On a refresh, old orders are cleared and load-more is turned back on
                        // before the new page is added.
                        if (isRefresh) {
                            mOrderList.clear()
                            mAdapter.setEnableLoadMore(true)
                        }
                        mAdapter.addData(orderList)
                        // Example: a load-more returning 7 orders disables further loading, while
                        // a page of 20 keeps it enabled.
                        if (orderList.size < 20) { //小于20条没有更多了
                            mAdapter.setEnableLoadMore(false)
                        }
                    }

                    override fun onError(t: Throwable?) {
                        super.onError(t)
                        showMessage(t?.message ?: "")

                        // A failed request ends the same indicator that onNext would have ended.
                        if (isRefresh) {
                            mRefreshLayout?.isRefreshing = false
                        } else {
                            mAdapter.loadMoreComplete()
                        }

                    }
                })
    }

    companion object {
        const val SOURCE_TYPE_ALL = 0
        const val SOURCE_TYPE_DOING = 1
        const val SOURCE_TYPE_WAITING_CLEAR = 2
        const val SOURCE_TYPE_DONE = 3

        @JvmStatic
        fun newInstance(type: Int): OrderListFragment {
            val fragment = OrderListFragment()
            fragment.mSourceType = type
            val args = Bundle()
            args.putInt("source_type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
