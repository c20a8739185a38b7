package com.lanterel.mishufresh.core.member

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.style.AbsoluteSizeSpan
import android.util.Pair
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener
import com.lanterel.mishufresh.core.member.interfaces.MemberCenterContract
import com.lanterel.mishufresh.core.member.presenters.MemberCenterPresenter
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity
import com.lanterel.mishufresh.entity.Coupon
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.TimeUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for the PLUS member area that the MemberCenterPresenter drives through
 * MemberCenterContract.View: the presenter pushes member status, coupons and the goods adapter,
 * and this class turns them into a header view plus a RecyclerView list.
 */
class MemberCenterActivity : BaseActivity(), MemberCenterContract.View {
    companion object {
        /**
         * Request code passed to UserCenterManager.isLogin when an add or reduce cart action needs
         * the user to sign in first.
         */
        const val REQC_LOGIN = 1
        /**
         * Request code for the coupon list screen; onActivityResult matches it to hand the
         * returned coupons to the presenter.
         */
        const val REQC_SELECT_COUPON = 2
    }

    private val mRecyclerView: RecyclerView by lazyBindView(R.id.recyclerView)

    /**
     * Inflated once in initView with no parent, then attached as the adapter's header in
     * setCenterAdapter; the status, coupon and action views below are looked up inside it.
     */
    private lateinit var mMemberHeaderView: View
    private lateinit var mMemberStatusContainter: FrameLayout
    private lateinit var mCouponGridLayout: GridLayout

    private lateinit var mActionBtn: TextView

    /**
     * Rebuilt on each setCenterAdapter call that finds the adapter without a footer.
     */
    private var mDataFooterView: View? = null
    private lateinit var mPersenter: MemberCenterPresenter


    /**
     * Cart counts changed elsewhere are shown again by redrawing the whole goods list; it runs on
     * the main thread because it touches the adapter, and it does nothing before a GoodsAdapter
     * has been set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSCarGoodsNumberUpdate(eventMessage: SCarGoodsUpdateEventMessage) {
        if (mRecyclerView.adapter is GoodsAdapter) {
            mRecyclerView.adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Builds the header and sets up the list; the header is not shown until setCenterAdapter adds
     * it to an adapter.
     */
    override fun initView() {
        setActionTitle("PLUS会员专区")
        mMemberHeaderView = layoutInflater.inflate(R.layout.view_member_center_header, null)
        mMemberStatusContainter = mMemberHeaderView.findViewById<FrameLayout>(R.id.status_containter)
        mActionBtn = mMemberHeaderView.findViewById<TextView>(R.id.btn_action)

        mCouponGridLayout = mMemberHeaderView.findViewById<GridLayout>(R.id.coupon_layout)

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .color(ContextCompat.getColor(this, R.color.divider_color))
                        .size(1)
                        .showLastDivider()
                        .visibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {
                            // No divider under the header, nor on the last two rows
                            override fun shouldHideDivider(i: Int, view: RecyclerView): Boolean {
                                // Example: with 10 items (header, 8 goods, footer), dividers are
                                // hidden at position 0 and at positions 8 and 9, so only goods
                                // rows 1 to 7 get a line.
                                val totalItemCount = view.adapter?.itemCount ?: 0
                                val footerViewCount = 1
                                if (i == 0 || i >= totalItemCount - footerViewCount - 1) return true
                                else return false
                            }
                        })
                        .build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created and started before the EventBus registration, so cart events
        // sent during start are not received here.
        mPersenter = MemberCenterPresenter(this)
        mPersenter.start()
        EventBus.getDefault().register(this)
        // Server time is in seconds; it is scaled to milliseconds for the read-time record.
        UserCenterManager.updateVipReadTime(AppConfig.getServerTime() * 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the bus no longer holds this activity after
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    private fun initDataFooterView() {
        mDataFooterView = layoutInflater.inflate(R.layout.view_home_footer, null)
    }

    /**
     * Replaces whatever status view the container held with the member or non-member layout, so
     * calling it again swaps the view instead of stacking a second one.
     */
    override fun setHasBeMember(hasBeMember: Boolean, bannerImage: String, actionBtnText: String) {
        mMemberStatusContainter.removeAllViews()
        val containterHasBeMember: View
        if (hasBeMember) {
            containterHasBeMember = layoutInflater.inflate(R.layout.view_become_member, mMemberStatusContainter, false)
        } else {
            containterHasBeMember = layoutInflater.inflate(R.layout.view_not_become_member, mMemberStatusContainter, false)
        }

        if (hasBeMember) {
            containterHasBeMember.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            containterHasBeMember.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Only the member layout makes the whole container clickable.
            mMemberStatusContainter.setOnClickListener {
                startActivity(Intent(this, JoinMemberActivity::class.java))
            }
        } else {
            // The banner height is 0.6 of the screen width less 30dp; e.g. a 1080px screen at 3x
            // density gives (1080 - 90) * 0.6 = 594px.
            val screenWidth = AppUtils.getScreenSize(this).x - AppUtils.dp2px(this, 30f)
            containterHasBeMember.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            containterHasBeMember.layoutParams.height = (screenWidth.toFloat() * 0.6f).toInt()
            // The banner image is loaded only when the non-member layout's root is itself an
            // ImageView.
            if (containterHasBeMember is ImageView) {
                GlideApp.with(this).asBitmap()
                        .load(bannerImage)
                        .into(containterHasBeMember)
            }

            mActionBtn.visibility = View.VISIBLE
            mActionBtn.text = actionBtnText
        }
        mMemberStatusContainter.addView(containterHasBeMember)
        // Set in both branches, so the action button always opens the benefit screen, even when
        // the member branch leaves its visibility unchanged.
        mActionBtn.setOnClickListener {
            startActivity(Intent(this, MemberBenefitActivity::class.java))
        }

    }

    /**
     * Attaches the header to the adapter, adds a footer only if the adapter has none, then hooks
     * up cart and item-click callbacks.
     */
    override fun setCenterAdapter(adapter: GoodsAdapter) {
        adapter.addHeaderView(mMemberHeaderView)

        if (adapter.footerLayoutCount <= 0) {
            initDataFooterView()
            // A view may have just one parent, so the footer is detached from any old parent
            // before it is added.
            if (mDataFooterView?.parent != null) {
                (mDataFooterView?.parent as ViewGroup).removeView(mDataFooterView)
            }
            adapter.addFooterView(mDataFooterView)
        }

        mRecyclerView.setAdapter(adapter)
        // The goods section title inside the header is hidden while the adapter holds no data.
        if (adapter.data.size <= 0) {
            mMemberHeaderView.findViewById<View>(R.id.tv_member_goods)?.visibility = View.GONE
        } else {
            mMemberHeaderView.findViewById<View>(R.id.tv_member_goods)?.visibility = View.VISIBLE
        }


        adapter.setListeners(OnAddGoodsToCarListener { view, goods ->
            addGoodsToSCar(view, goods)
        }, OnReduceGoodsToCarListener { view, goods ->
            reduceGoodsToSCar(view, goods)
        })

        // Only rows that are GoodsEntity items open the goods detail screen; other rows ignore the
        // click.
        adapter.setOnItemClickListener { quickAdapter, view, i ->
            val item = adapter.getItem(i)
            if (item is GoodsAdapter.GoodsEntity) {
                gotoGoodsDetail(item.mGoods)
            }

        }
    }

    /**
     * Lays out at most four coupons in a two-column grid and links the section title to the full
     * coupon list; a null or empty list hides the grid's parent.
     */
    override fun setCoupons(coupons: List<Coupon>?) {
        if (coupons != null && coupons.size > 0) {
            (mCouponGridLayout.parent as ViewGroup).visibility = View.VISIBLE
            mCouponGridLayout.useDefaultMargins = true

            mMemberHeaderView.findViewById<View>(R.id.parent_coupon_title).setOnClickListener {
                gotoSelectCoupon(coupons)
            }

            var i = 0
            coupons.forEach { coupon ->
                if (i >= 4) return
                val screenWidth = AppUtils.getScreenSize(this).x
                // Two columns share the screen width less a 5dp gap and 15dp on each side; e.g. at
                // 1080px and 3x density, (1080 - 15 - 90) / 2 = 487px per cell.
                val gridWidth = (screenWidth - AppUtils.dp2px(this, 5f) - 2 * AppUtils.dp2px(this, 15f)) / 2

                // Index to cell: 0 goes to row 0 col 0, 1 to row 0 col 1, 2 to row 1 col 0 and 3
                // to row 1 col 1.
                val rowSpec = GridLayout.spec(i / 2)
                val columnSpec = GridLayout.spec(i % 2)

                val tempView = makeCouponItem(coupon)
                val layoutParams = GridLayout.LayoutParams(rowSpec, columnSpec)
                layoutParams.width = gridWidth
                layoutParams.height = AppUtils.dp2px(this, 80f)
                layoutParams.setGravity(Gravity.CENTER)
                mCouponGridLayout.addView(tempView, layoutParams)

                i++
            }
        } else {
            (mCouponGridLayout.parent as ViewGroup).visibility = View.GONE
        }
    }

    /**
     * Builds one coupon cell: a tap asks the presenter to claim it, the status area shows whether
     * it is taken, and the description and big value text depend on type and on whether a spend
     * threshold exists.
     */
    private fun makeCouponItem(item: Coupon): View {
        val tempView = layoutInflater.inflate(R.layout.item_member_center_coupon, null)
        tempView.setOnClickListener { mPersenter.getVipCoupon(item) }

        val tempStatusParent = tempView.findViewById<ViewGroup>(R.id.parent_coupon_status)
        // A v_is_get of 1 shows the taken flag and the taken text and hides the second status
        // child; any other value shows the claim state.
        tempView.findViewById<View>(R.id.tv_status_flag).visibility = if (item.v_is_get == 1) View.VISIBLE else View.INVISIBLE
        if (item.v_is_get == 1) {
            (tempStatusParent.getChildAt(0) as TextView).text = "已领取"
            tempStatusParent.getChildAt(1).visibility = View.GONE
        } else {
            (tempStatusParent.getChildAt(0) as TextView).text = "立即领取"
            tempStatusParent.getChildAt(1).visibility = View.VISIBLE
        }

        var desc = ""
        // A discount_scale of 0 means no minimum spend, so the text leaves out the threshold.
        if (item.discount_scale == 0) {
            when (item.type) {
                1 -> desc = String.format(Locale.CHINA, "%s元优惠券", moneyValue(item.discount_do))
                2 -> desc = String.format(Locale.CHINA, "%s折优惠券", discountValue(item.discount_do))
                3 -> desc = String.format(Locale.CHINA, "单笔订单免单券")
            }
        } else {
            when (item.type) {
                1 -> desc = String.format(Locale.CHINA, "满%s减%s元优惠券", moneyValue(item.discount_scale), moneyValue(item.discount_do))
                2 -> desc = String.format(Locale.CHINA, "满%s打%s折优惠券", moneyValue(item.discount_scale), discountValue(item.discount_do))
                3 -> desc = String.format(Locale.CHINA, "单笔订单超过%s元免单券", moneyValue(item.discount_scale))
            }
        }
        tempView.findViewById<TextView>(R.id.tv_title).text = item.title
        tempView.findViewById<TextView>(R.id.tv_desc).text = desc

        val tvValue1 = tempView.findViewById<TextView>(R.id.tv_momey_value1)
        val tvValue2 = tempView.findViewById<TextView>(R.id.tv_momey_value2)

        // Type 1 puts the currency sign before the amount, type 2 puts the rate before its unit,
        // type 3 shows a single word, and unknown types leave both value texts blank.
        when (item.type) {
            1 -> {
                tvValue1.textSize = 24f
                tvValue1.text = "￥"

                tvValue2.textSize = 40f
                tvValue2.text = moneyValue(item.discount_do)
            }
            2 -> {
                tvValue1.textSize = 40f
                tvValue1.text = discountValue(item.discount_do)

                tvValue2.textSize = 24f
                tvValue2.text = "折"
            }
            3 -> {
                tvValue1.textSize = 35f
                tvValue1.text = "免单"

                tvValue2.text = ""
            }
            else -> {
                tvValue1.text = ""
                tvValue2.text = ""
            }
        }
        return tempView
    }

    /**
     * discount_do is the rate times ten: 80 gives "8" and 85 gives "8.5".
     */
    private fun discountValue(discountDo: Int) = if (discountDo % 10 == 0) (discountDo / 10).toString() else (discountDo / 10f).toString()

    /**
     * Converts cents to a money string without a needless decimal: 1500 gives "15" and 1550 gives
     * "15.5".
     */
    private fun moneyValue(cent: Int) = if (cent % 100 == 0) (cent / 100).toString() else (cent / 100f).toString()

    /**
     * Fills in the member view that setHasBeMember added, so it must run after that call; with no
     * child in the container it returns and changes nothing.
     */
    override fun setMemberBasic(header: String, name: String, endTime: Int, totalSaveMoney: Int) {
        var containter: View?
        if (mMemberStatusContainter.childCount > 0) {
            containter = mMemberStatusContainter.getChildAt(0)
            if (containter == null) {
                return
            }
        } else {
            return
        }

        val tvHeader = containter!!.findViewById<ImageView>(R.id.iv_header)
        val tvName = containter!!.findViewById<TextView>(R.id.tv_name)
        val tvTime = containter!!.findViewById<TextView>(R.id.tv_time)
        val totalSave = containter!!.findViewById<TextView>(R.id.tv_discount_total)

        GlideApp.with(tvHeader).asBitmap()
                .load(header)
                .placeholder(R.drawable.ic_head_unknown)
                .into(tvHeader)

        tvName.text = name
        // endTime and server time are both in seconds; only the display date is converted to
        // milliseconds.
        if (endTime < AppConfig.getServerTime()) {
            tvTime.text = "您的会员已过期"
        } else {
            tvTime.text = TimeUtils.formatDate(Date(endTime * 1000L), "yyyy-MM-dd到期")
        }
        // The first character of the formatted price is dropped, and the rest is both shown in the
        // sentence and used as the text to enlarge.
        val formatMoneyYN = AppUtils.fPriceYN(totalSaveMoney).substring(1)
        // The saved amount is drawn at 24dp, because the span's second argument makes the size
        // density-independent.
        val saveFlagNumber = Pair.create<String, Any>(formatMoneyYN, AbsoluteSizeSpan(24, true))
        totalSave.text = AppUtils.makeTextStyleSpannableString("已为您节省".plus(formatMoneyYN).plus("元"), mutableListOf(saveFlagNumber))

        // Within 604800 seconds (7 days) of the end, and for any date already past, the button
        // turns into a renew action; otherwise it is hidden.
        if (endTime - AppConfig.getServerTime() < 7 * 24 * 60 * 60) {
            mActionBtn.visibility = View.VISIBLE
            mActionBtn.text = "立即续费"
            mActionBtn.setOnClickListener {
                startActivity(Intent(this, MemberBenefitActivity::class.java))
            }
        } else {
            mActionBtn.visibility = View.GONE
        }
    }

    override fun showEmptyView() {
        TODO("not implemented")
    }

    override fun hideEmptyView() {
        TODO("not implemented")
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    /**
     * If the user is not signed in, nothing happens. Goods with no option list or just one option
     * are added directly with 1 as the second argument. Otherwise a picker dialog asks for an
     * option first.
     */
    private fun addGoodsToSCar(view: View, goods: Goods) {
        if (!UserCenterManager.isLogin(this, REQC_LOGIN)) return
        if (goods.allDealwithOptions == null || goods.allDealwithOptions.size <= 1) {
            mPersenter.addToShoppingCar(goods, 1)
            return
        }
        SelectStandardDialog.create(goods, SelectStandardDialog.OnSelectedGoodsListener { option, optionId ->
            val cloneGoods = AppUtils.clone(goods) as Goods
            cloneGoods.optionSelect = goods.optionSelect.plus(",").plus(option.id)
            mPersenter.addToShoppingCar(cloneGoods, optionId)
        }).show(supportFragmentManager)
    }

    private fun reduceGoodsToSCar(view: View, goods: Goods) {
        // Removal needs a signed-in user just like adding does.
        if (!UserCenterManager.isLogin(this, REQC_LOGIN)) return
        mPersenter.reduceToShoppingCar(goods)
    }

    private fun gotoGoodsDetail(goods: Goods) {
        startActivity(Intent(this, GoodsDetailActivity::class.java).putExtra("goods", goods))
    }

    /**
     * The shown coupons go to the coupon screen, and whatever it returns is read in
     * onActivityResult under REQC_SELECT_COUPON.
     */
    private fun gotoSelectCoupon(couponList: List<Coupon>) {
        startActivityForResult(
                Intent(this, ExclusiveCouponsActivity::class.java)
                        .putExtra("extra_coupons", couponList as ArrayList<Coupon>),
                REQC_SELECT_COUPON)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result that carries data for the coupon request updates the presenter;
        // a cancelled or empty result is ignored.
        if (requestCode == REQC_SELECT_COUPON && resultCode == Activity.RESULT_OK && data != null) {
            // The extra holds the serialized coupon list, read back through the untyped list accessor
            mPersenter.updateCouponList(data.getStringArrayListExtra("extra_coupons") as MutableList<Coupon>)
        }
    }

    override fun addGoodsToCarSucceed() {
        // Called by the presenter after an add succeeds, to show a short confirmation.
        showMessage("已加入购物车")
    }

    override fun getLayoutId() = R.layout.activity_member_center

    override fun isShowToolBar() = true
}
