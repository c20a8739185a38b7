/*
 * Shows the goods of an order as a divided vertical list, using a list passed in the starting
 * intent. onCreate builds the RecyclerView, makes it the content view, fills the adapter and wires
 * the expand button. initView then sets the layout manager, the divider and the adapter, so it
 * relies on the view already having been assigned.
 */
package com.lanterel.mishufresh.core.shopping

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.shopping.adapters.OrderGoodsListAdapter
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.utils.AppUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * 订单商品清单页面
 */
class OrderGoodsListActivity : BaseActivity() {

    private val mGoodsList = ArrayList<Goods>()
    private val mAdapter = OrderGoodsListAdapter(mGoodsList)
    private lateinit var mRecyelerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRecyelerView = RecyclerView(this)

        setContentView(mRecyelerView)
        // Safe cast: if the extra is missing or is not a list, the adapter stays empty instead of
        // crashing. The element type is not checked here.
        val data = intent.getSerializableExtra(EXTRA_GOODS_LIST) as? MutableList<Goods>
        if (data != null) {
            mAdapter.addData(data)
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_view_all_goods) {
                // The click position picks the row whose expanded state is toggled.
                mAdapter.switchWeightOpen(position)
            }
        }
    }

    override fun initView() {
        setActionTitle("商品清单")
        // mRecyelerView is lateinit, so this throws unless onCreate has already assigned it.
        mRecyelerView.layoutManager = LinearLayoutManager(this)
        mRecyelerView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .margin(AppUtils.dp2px(this, 15f), AppUtils.dp2px(this, 15f))
                .color(ContextCompat.getColor(this, R.color.divider_color)).size(1).build()
        )
        mRecyelerView.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        // There is no layout resource, because the content view is the RecyclerView built in code.
        return 0
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    companion object {
        const val EXTRA_GOODS_LIST = "goods_list"
    }
}
