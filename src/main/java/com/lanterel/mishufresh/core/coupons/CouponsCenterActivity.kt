/*
 * Shows the coupon center as a pull-to-refresh list backed by CCenterAdapter, with
 * CCenterPresenterImpl supplying data through the CCenterView callbacks. A tap on a row's button
 * goes to onCouponClick. A claimed coupon follows its jump_to link, while an available one asks
 * the presenter to claim it, and member-only coupons are gated on VIP status. If an in-app link
 * needs login, its action is kept and replayed when login returns OK.
 */
package com.lanterel.mishufresh.core.coupons

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.WebActivity
import com.lanterel.mishufresh.core.coupons.contacts.CCenterPresenter
import com.lanterel.mishufresh.core.coupons.contacts.CCenterView
import com.lanterel.mishufresh.core.coupons.presenters.CCenterPresenterImpl
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.manager.AppInvokeHandler
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class CouponsCenterActivity : BaseActivity(), CCenterView {

    private val swipeRefreshLayout by lazyBindView<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
    private val recyclerView by lazyBindView<RecyclerView>(R.id.recycler_view)
    /**
     * Created lazily, so the adapter first exists when initView binds it to the list.
     */
    private val couponAdapter by lazy { CCenterAdapter(context, ArrayList<Coupon>()) }
    /**
     * The presenter moves its split position through resetSplitIndex.
     */
    private val invalidItemDecoration by lazy { InvalidItemDecoration(context, R.string.coupons_were_get) }
    private val presenter: CCenterPresenter = CCenterPresenterImpl(this)


    /**
     * Holds the action from an invoke that failed for lack of login, so onActivityResult can run
     * it after login succeeds.
     */
    private var cInvokeAction: AppInvokeHandler.AppInvokeAction? = null
    /**
     * Blocks a second jump while one is under way. It is cleared in onResume, or right away when
     * an invoke does not wait for login.
     */
    private var cClickedMsg = false

    private val context: CouponsCenterActivity
        get() = this


    override fun getLayoutId(): Int {
        return R.layout.activity_exclusive_coupons
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    /**
     * The presenter starts last because its callbacks write into the adapter and refresh layout
     * set up above.
     */
    override fun initView() {
        getToolBar().setTitleText(getString(R.string.coupons_achieve_center))
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent))
        swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .size(AppUtils.dp2px(context, 10f))
                .color(Color.TRANSPARENT)
                .build())
        invalidItemDecoration.setHeadMarginEnable(true)
        invalidItemDecoration.setFootMarginEnable(true)
        recyclerView.addItemDecoration(invalidItemDecoration)
        couponAdapter.bindToRecyclerView(recyclerView)
        // The list loads no further pages on scroll; only pull-to-refresh reloads it.
        couponAdapter.setEnableLoadMore(false)
        couponAdapter.setOnItemChildClickListener { _, _, position ->
            onCouponClick(position)
        }
        presenter.start()
        // The server time is scaled by 1000, which treats it as seconds and stores the read time
        // in milliseconds.
        UserCenterManager.updateCCReadTime(AppConfig.getServerTime() * 1000L)
    }

    private fun onRefresh() {
        presenter.refresh()
    }

    /**
     * Repeats the adapter's display rules: num > 0 or -1 means available. Sold-out and other
     * counts do nothing, and a claimed coupon with an empty jump_to does nothing either.
     */
    private fun onCouponClick(position: Int) {
        val coupon = couponAdapter.getItem(position)
        if (coupon != null) {
            val isCoupon = coupon.auto == 3
            val isAchieve = coupon.v_is_get == 1
            if (isAchieve) {
                val jumpTo = coupon.jump_to
                if (!TextUtils.isEmpty(jumpTo)) {
                    executeJumpTo(jumpTo)
                }
            } else if (coupon.num > 0 || coupon.num == -1) {
                if (isCoupon) {
                    // Member-only coupons (auto == 3) are claimed only for VIP plus users; anyone
                    // else gets a message instead.
                    if (UserCenterManager.isVipPlus()) {
                        presenter.pullVipCoupons(position, coupon.id)
                    } else {
                        showMessage("会员专属，您还不是会员")
                    }
                } else {
                    presenter.pullVipCoupons(position, coupon.id)
                }
            }
        }
    }

    /**
     * Coming back to this screen allows the next jump.
     */
    override fun onResume() {
        super.onResume()
        cClickedMsg = false
    }

    private fun executeJumpTo(jumpTo: String) {
        if (cClickedMsg) {
            return
        }
        cClickedMsg = true
        if (jumpTo.toLowerCase().startsWith("http://") || jumpTo.toLowerCase().startsWith("https://")) {
            val intent = Intent(context, WebActivity::class.java)
            intent.data = Uri.parse(jumpTo)
            startActivity(intent)
        } else {
            val result = AppInvokeHandler.handleInvoke(context, Uri.parse(jumpTo))
            // failedReasion 1: the action needs a logged-in user
            if (!result.isSucceed && result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                cInvokeAction = result.action
                // cClickedMsg stays true here, so no other jump starts while login is pending.
                UserCenterManager.isLogin(this, REQUEST_LOGIN)
            } else {
                cClickedMsg = false
            }
        }
    }

    /**
     * Only REQUEST_LOGIN returning RESULT_OK replays the pending action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            if (cInvokeAction != null) {
                AppInvokeHandler.handleInvoke(context, cInvokeAction)
            }
        }
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun showEmptyView() {

    }

    override fun hideEmptyView() {
    }

    /**
     * Replaces the whole list shown by the adapter.
     */
    override fun bindListData(coupons: List<Coupon>) {
        couponAdapter.setNewData(coupons)
    }

    /**
     * Redraws all rows from the current list without replacing it.
     */
    override fun refresh() {
        couponAdapter.notifyDataSetChanged()
    }

    override fun onGetOneCoupon(id: Int) {

    }

    /**
     * Ends the refresh spinner once a page has loaded.
     */
    override fun onLoadedPage(page: Long, size: Int) {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun resetSplitIndex(splitIndex: Int) {
        invalidItemDecoration.setDividePosition(splitIndex)
    }

    override fun onLoadError() {

    }

    /**
     * The same request code links the login request in executeJumpTo with its result in
     * onActivityResult.
     */
    private val REQUEST_LOGIN = 101
}
