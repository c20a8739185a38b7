/*
 * Base for list screens: a swipe-to-refresh layout around a vertical RecyclerView with a thin
 * default divider. Subclasses supply the adapter and respond to onRefresh. The adapter and
 * decoration are held in fields, so they can be set before or after the view exists and are
 * attached once it does.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.utils.AppUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

abstract class BaseListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var mItemDecoration: RecyclerView.ItemDecoration? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_base_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        mRecyclerView = view.findViewById(R.id.recycler_list)

        mRefreshLayout?.setColorSchemeResources(R.color.colorAccent)
        mRefreshLayout?.setOnRefreshListener(this)

        // 布局管理器
        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        // Default divider is 0.5 dp high in colour 0, which is fully transparent, so rows get
        // spacing but no visible line.
        mItemDecoration = HorizontalDividerItemDecoration.Builder(context)
                .size(AppUtils.dp2px(context, 0.5f))
                .color(0)
                .build()
        mRecyclerView?.addItemDecoration(mItemDecoration!!)
        // Attaches an adapter given through setAdapter before the view existed; otherwise this is
        // null.
        mRecyclerView?.adapter = mAdapter
    }

    // 设置分割线
    fun setItemDecoration(decor: RecyclerView.ItemDecoration) {
        // Removes the current divider first so that decorations replace each other instead of
        // stacking.
        mItemDecoration?.also { mRecyclerView?.removeItemDecoration(it) }
        mRecyclerView?.addItemDecoration(decor)
        mItemDecoration = decor
    }

    fun getRecyclerView() = mRecyclerView

    fun requestRefreshData() {
        // Only shows the spinner: setting isRefreshing does not call onRefresh, so the caller must
        // start loading itself.
        mRefreshLayout?.isRefreshing = true
    }

    fun setAdapter(adapter: BaseQuickAdapter<*, *>) {
        mAdapter = adapter
        mRecyclerView?.adapter = mAdapter
    }

    fun isRefreshing() = mRefreshLayout?.isRefreshing ?: false

    fun stopRefresh() {
        mRefreshLayout?.isRefreshing = false
    }

}
