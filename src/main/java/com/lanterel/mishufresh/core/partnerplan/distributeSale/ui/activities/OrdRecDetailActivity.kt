/*
 * Shows the goods of one order together with the commission earned on it. The order id comes from
 * the intent extra; it is printed in a header row and handed to the presenter, which loads the
 * detail and calls back into onGetData. The header and footer are attached before the adapter is
 * bound to the list, and the presenter is started only after its argument is set.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.GoodsListAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.OrdRecContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.OrdRecPresenter
import com.lanterel.mishufresh.entity.http.MLOrderDetailD
import com.lanterel.mishufresh.utils.AppUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class OrdRecDetailActivity : BaseActivity(), OrdRecContract.View {

    companion object {
        const val EXTRA_ORDER_ID = "extra_order_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ord_rec_detail
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    private lateinit var recyclerView: RecyclerView
    private val adapter = GoodsListAdapter()
    /**
     * Built with the activity as its view, so loaded data comes back through onGetData.
     */
    private val presenter: OrdRecContract.Presenter = OrdRecPresenter(this)

    override fun initView() {
        setActionTitle(getString(R.string.order_detail))
        recyclerView = findViewById(R.id.recycler_order_goods)
        val ctx = this
        // A transparent 0.5dp divider acts only as a gap between goods rows.
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(ctx)
                .size(AppUtils.dp2px(ctx, 0.5f)).color(Color.TRANSPARENT).build())
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        val headerView = TextView(ctx)
        headerView.textSize = 13f
        headerView.setTextColor(Color.BLACK)
        headerView.gravity = Gravity.CENTER_VERTICAL
        val dp15 = AppUtils.dp2px(ctx, 15f)
        // Holds 35dp in pixels and sets the header row height, with -1 (MATCH_PARENT) as the
        // width.
        val dp45 = AppUtils.dp2px(ctx, 35f)
        headerView.setPadding(dp15, 0, dp15, 0)
        headerView.layoutParams = LinearLayout.LayoutParams(-1, dp45)
        headerView.setBackgroundColor(Color.WHITE)
        // A missing extra yields 0, which is both displayed and sent to the presenter.
        val orderId = intent.getLongExtra(EXTRA_ORDER_ID, 0)
        headerView.text = getString(R.string.label_order_number, orderId.toString())
        adapter.addHeaderView(headerView)
        val footerView = LayoutInflater.from(ctx).inflate(R.layout.patch_brokerage_total, null)
        adapter.addFooterView(footerView)
        adapter.bindToRecyclerView(recyclerView)
        presenter.setArgument(orderId)
        presenter.start()
    }

    override fun onGetData(detailData: MLOrderDetailD) {
        adapter.setNewData(detailData.order_model.goods_list)
        // The brokerage label is looked up inside the footer added in initView, so this relies on
        // that footer being attached first.
        val tvTotal = adapter.footerLayout.findViewById<TextView>(R.id.text_brokerage)
        tvTotal.text = AppUtils.fPriceYN(detailData.mlm_money)
    }
}
