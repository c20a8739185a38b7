/*
 * Shows member-exclusive coupons handed in through an intent extra and lets the user claim them.
 * initView binds the adapter, wires the presenter to the same list and then starts it; the
 * presenter calls back through the view methods to rebind data, refresh the list, move the split
 * decoration and report paging. A claimed coupon gets v_is_get = 1 in the original list, and
 * pressing back returns that list as the activity result so the caller sees the claims.
 */
package com.lanterel.mishufresh.core.member

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.coupons.InvalidItemDecoration
import com.lanterel.mishufresh.core.member.adapters.ExclusiveCouponAdapter
import com.lanterel.mishufresh.core.member.interfaces.ExclusiveCouponsPresenter
import com.lanterel.mishufresh.core.member.interfaces.ExclusiveCouponsView
import com.lanterel.mishufresh.core.member.presenters.ExclusiveCouponsPresenterImpl
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class ExclusiveCouponsActivity: BaseActivity(), ExclusiveCouponsView {
    companion object {
        const val extraCoupons = "extra_coupons"
    }

    private val swipeRefreshLayout by lazyBindView<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
    private val recyclerView by lazyBindView<RecyclerView>(R.id.recycler_view)
    /**
     * Last page that returned items; an empty page leaves it unchanged.
     */
    private var currentPage: Long = 0


    private val couponAdapter = ExclusiveCouponAdapter(mutableListOf())
    /**
     * Draws the split between claimable and already-claimed coupons; its position comes from
     * resetSplitIndex.
     */
    private val invalidItemDecoration by lazy { InvalidItemDecoration(this, R.string.coupons_were_get) }
    private val handler = Handler()
    private val context: Context
        get() = this

    private val presenter: ExclusiveCouponsPresenter = ExclusiveCouponsPresenterImpl(this)

    private lateinit var originListData: MutableList<Coupon>
    /**
     * Guards onBackPressed, because reading the lateinit list before the extra set it would throw.
     */
    private var isOriginListDataInit = false

    override fun initView() {
        getToolBar().setTitleText(getString(R.string.member_coupons))
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent))
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        swipeRefreshLayout.setBackgroundColor(Color.WHITE)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context).apply {
            size(AppUtils.dp2px(context, 10f))
            color(Color.TRANSPARENT)
        }.build())
        invalidItemDecoration.setHeadMarginEnable(true)
        invalidItemDecoration.setFootMarginEnable(true)
        recyclerView.addItemDecoration(invalidItemDecoration)
        couponAdapter.bindToRecyclerView(recyclerView)
        // Pull-to-refresh and load-more start disabled; onLoadedPage re-enables load-more after a
        // refresh finishes.
        swipeRefreshLayout.isEnabled = false
        couponAdapter.setEnableLoadMore(false)
        couponAdapter.setOnItemChildClickListener { _, _, position ->
            onCouponClick(position)
        }
        val serializable = intent.getSerializableExtra(extraCoupons)
        // Only the container type is checked; the elements are assumed to be Coupon.
        if (serializable is MutableList<*>) {
            @Suppress("UNCHECKED_CAST")
            this.originListData = (serializable as MutableList<Coupon>)
            isOriginListDataInit = true
            presenter.init(this.originListData)
            // The adapter maps its positions through the presenter, which was just given the same
            // list.
            couponAdapter.fuIndexReflect = { presenter.reflectIndex(it) }
            couponAdapter.setNewData(this.originListData)
        }
        presenter.start()
    }

    private fun onCouponClick(position: Int) {
        // getItem yields null for an out-of-range position, which ends the click quietly.
        val data = couponAdapter.getItem(position) ?: return
        // Only coupons not yet claimed trigger a claim request; onGetOneCoupon sets the flag to 1
        // afterwards.
        if (data.v_is_get != 1) {
            presenter.pullVipCoupons(position, data.id)
        }
    }

    private fun onRefresh() {
        presenter.refresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exclusive_coupons
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    /**
     * Progress and empty-view callbacks are no-ops on this screen.
     */
    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun hideEmptyView() {
    }

    override fun showEmptyView() {
    }

    override fun onBackPressed() {
        if (isOriginListDataInit) {
            val intent = Intent()
            @Suppress("UNCHECKED_CAST")
            intent.putExtra(extraCoupons, this.originListData as ArrayList<Coupon>)
            // The result is set before super.onBackPressed finishes the activity, which is what
            // lets it reach the caller.
            setResult(Activity.RESULT_OK, intent)
        }
        super.onBackPressed()
    }

    override fun bindListData(coupons: List<Coupon>) {
        couponAdapter.setNewData(coupons)
    }

    override fun refresh() {
        couponAdapter.notifyDataSetChanged()
    }

    override fun onLoadedPage(page: Long, size: Int) {
        // A finished refresh stops the spinner and turns load-more back on.
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
            couponAdapter.setEnableLoadMore(true)
        }
        if (couponAdapter.isLoading) {
            couponAdapter.loadMoreComplete()
        }
        // An empty page marks the end, then load-more is switched off after 1000 ms so the end
        // footer stays visible first; e.g. page 2 with 10 items just sets currentPage to 2.
        if (size == 0) {
            couponAdapter.loadMoreEnd()
            handler.postDelayed({
                couponAdapter.setEnableLoadMore(false)
            }, 1000)
        } else {
            currentPage = page
        }
    }

    override fun onLoadError() {
        // loadMoreFail is called only while a load-more is running, so a failed refresh leaves the
        // footer alone.
        if (couponAdapter.isLoading) {
            couponAdapter.loadMoreFail()
        }
    }

    override fun onGetOneCoupon(id: Int) {
        // Marking the coupon in originListData is what onBackPressed later returns to the caller.
        originListData.find { it.id == id }?.apply { v_is_get = 1 }
    }

    override fun resetSplitIndex(splitIndex: Int) {
        invalidItemDecoration.setDividePosition(splitIndex)

    }
}
