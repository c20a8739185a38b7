package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.OrderRecordAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.OrderListContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.ORListPresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.OrdRecDetailActivity
import com.lanterel.mishufresh.entity.OROrder

/**
 * 订单记录列表，每页一种订单状态（OrderRecordActivity 的 0 全部、1 已付款、2 已完成、3 已结算、4 已失效）。
 */
class ORListFragment : BaseListFragment(), OrderListContract.View<OROrder> {

    companion object {
        private const val ARG_LIST_TYPE = "list_type"
    }

    private val mPresenter = ORListPresenter(this)
    private val mAdapter = OrderRecordAdapter()
    /**
     * Cursor for the next page: the id of the last order loaded, as the presenter reports it.
     */
    private var mNextPage = 0L

    /**
     * Called before the fragment is added; the type is kept in the arguments so a recreated
     * fragment keeps it.
     */
    fun setArgs(listType: Int) {
        arguments = Bundle().apply { putInt(ARG_LIST_TYPE, listType) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.bindToRecyclerView(getRecyclerView())
        val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
        emptyView.findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_empty_order)
        emptyView.findViewById<TextView>(R.id.tv_text).text = "暂无订单记录~"
        mAdapter.emptyView = emptyView
        mAdapter.setOnLoadMoreListener({ mPresenter.loadNextPage(mNextPage) }, getRecyclerView())
        mAdapter.setOnItemClickListener { _, _, position ->
            val order = mAdapter.getItem(position) ?: return@setOnItemClickListener
            startActivity(Intent(context, OrdRecDetailActivity::class.java)
                    .putExtra(OrdRecDetailActivity.EXTRA_ORDER_ID, order.id))
        }
        mPresenter.setArgs(arguments?.getInt(ARG_LIST_TYPE) ?: 0)
        requestRefreshData()
        mPresenter.start()
    }

    override fun onRefresh() {
        mPresenter.refresh()
    }

    override fun bindListData(listData: List<OROrder>) {
        // The presenter keeps adding pages to this same list, then calls refresh().
        mAdapter.setNewData(listData)
    }

    override fun refresh() {
        stopRefresh()
        mAdapter.notifyDataSetChanged()
    }

    override fun onLoadedPage(page: Long, size: Int) {
        mNextPage = page
        // An empty page means there is nothing more to load.
        if (size <= 0) mAdapter.loadMoreEnd() else mAdapter.loadMoreComplete()
    }

    override fun onLoadError() {
        stopRefresh()
        mAdapter.loadMoreFail()
    }
}
