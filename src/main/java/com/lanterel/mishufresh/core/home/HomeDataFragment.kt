/*
 * Shows one home tab's data in a pull-to-refresh list and acts as the view that HomeDataPresenter
 * fills through the HomeContract.DataView callbacks. onCreateView builds the refresh layout, list
 * and presenter once and starts the presenter. The presenter then hands over an adapter and calls
 * back with banners, categories, activities and weekly recommendations, which show or hide the
 * header sections. Between onCreateView and onDestroyView the fragment listens on EventBus for
 * cart, login and location events. Taps on banners, categories and activities go to
 * AppInvokeHandler and fall back to a login request. A tap on an add button is remembered so that
 * a successful add can animate from it to the cart.
 */
package com.lanterel.mishufresh.core.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.app.glide.GlideApp
import com.lanterel.mishufresh.core.MainActivity
import com.lanterel.mishufresh.core.coupons.CouponsCenterActivity
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter
import com.lanterel.mishufresh.core.home.adapters.WeekRecommendGoodsAdapter
import com.lanterel.mishufresh.core.home.interfaces.HomeContract
import com.lanterel.mishufresh.core.home.presenters.HomeDataPresenter
import com.lanterel.mishufresh.core.member.MemberCenterActivity
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity
import com.lanterel.mishufresh.core.shopping.ScanQrcodeActivity
import com.lanterel.mishufresh.entity.BannerItem
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.HotActivity
import com.lanterel.mishufresh.entity.Option
import com.lanterel.mishufresh.entity.event.LocationChangeEventMessage
import com.lanterel.mishufresh.entity.event.LoginEventMessage
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage
import com.lanterel.mishufresh.http.api.ServerLogApi
import com.lanterel.mishufresh.manager.AppInvokeHandler
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.widget.BannerPagerView
import com.lanterel.mishufresh.widget.HomeActivityView
import com.lanterel.mishufresh.widget.HomeCategoryView
import com.lanterel.mishufresh.widget.dialog.HotActivitiesDialog
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeDataFragment : BaseFragment(), HomeContract.DataView, View.OnClickListener {
    private var mPresenter: HomeDataPresenter? = null
    /**
     * Set only by newInstances. It is passed to the presenter, and an id of -1 decides whether
     * this tab gets the header with banner, categories, activities and the scanner row.
     */
    private var mCategory: Category? = null

    /**
     * The refresh layout and list are created once and kept across view recreation, so
     * onCreateView returns the same views again.
     */
    private var mRefreshView: SwipeRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null

    private var mDataHeaderView: View? = null
    private var mDataFooterView: View? = null
    /**
     * Holds the add button tapped last. addGoodsToCarSucceed uses it as the start point of the
     * fly-to-cart animation.
     */
    private var mAddView: View? = null

    /*header*/
    private var mBannerView: BannerPagerView? = null
    private var mCategoreView: HomeCategoryView? = null
    private var mActivityView: HomeActivityView? = null
    private var mScannerView: CardView? = null
    private var mWeekRecommendRecyclerView: RecyclerView? = null
    private var mRecommendMoreBtn: View? = null

    companion object {
        /**
         * Request code passed to UserCenterManager.isLogin by each entry point that needs a
         * signed-in user.
         */
        private var REQC_LOGIN = 1
        @JvmStatic
        fun newInstances(category: Category): HomeDataFragment {
            val newFragment = HomeDataFragment()
            newFragment.mCategory = category
            return newFragment
        }


    }

    //购物车商品变化时刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSCarGoodsNumberUpdate(eventMessage: SCarGoodsUpdateEventMessage) {
        // The cast works before the presenter delivers its adapter because onCreateView installs a
        // placeholder HomeAdapter. The isAdded check skips events that arrive while the fragment
        // is detached.
        if (isAdded) {
            (mRecyclerView?.adapter as HomeAdapter).notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(eventMessage: LoginEventMessage) {
        if (isAdded) {
            (mRecyclerView?.adapter as HomeAdapter).notifyDataSetChanged()
        }
    }

    //定位改变处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLocationChangeEvent(eventMessage: LocationChangeEventMessage) {
        if (isAdded) {
            // `== true` turns a missing presenter or a null result into false, which hides the
            // scanner row.
            showScanQrcodeBtn(mPresenter?.checkOfflineScan() == true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The null check makes a second onCreateView, after onDestroyView, reuse the existing
        // views and presenter. Because of this, start runs only once per fragment instance.
        if(mRefreshView == null) {
            mRefreshView = SwipeRefreshLayout(context!!)
            mRefreshView?.setColorSchemeColors(ContextCompat.getColor(context!!, R.color.colorAccent))
            mRecyclerView = RecyclerView(context!!)
            mRecyclerView!!.setBackgroundColor(Color.WHITE)
            mRecyclerView!!.layoutManager = LinearLayoutManager(context)
            // A HomeAdapter placeholder with no data, so the HomeAdapter casts in the event
            // handlers hold until setDataAdapter replaces it.
            mRecyclerView!!.adapter = HomeAdapter(null, null)
            mRecyclerView!!.setPadding(0, AppUtils.dp2px(context, 10f), 0, 0)
            // With clipToPadding off, items can scroll up through the 10dp top padding instead of
            // being cut at it.
            mRecyclerView!!.clipToPadding = false
            // -1 is MATCH_PARENT for both width and height.
            mRefreshView?.addView(mRecyclerView, -1, -1)
            mRefreshView?.setOnRefreshListener {
                mPresenter?.refreshData()
            }
            mPresenter = HomeDataPresenter(this)
            mPresenter?.setCategory(mCategory)
            mPresenter?.start()
        }
        // Redraws on every view creation, so cart counts that changed while the view was gone are
        // shown again.
        mRecyclerView?.adapter?.notifyDataSetChanged()
        showScanQrcodeBtn(mPresenter?.checkOfflineScan()==true)
        // Each registration here is paired with the unregister in onDestroyView, so events are
        // only handled while a view exists.
        EventBus.getDefault().register(this)
        return mRefreshView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    private fun initDataHeaderView() {
        mDataHeaderView = layoutInflater.inflate(R.layout.view_home_header, null)
        mBannerView = mDataHeaderView?.findViewById(R.id.banner_view)
        mCategoreView = mDataHeaderView?.findViewById(R.id.category_view)
        mActivityView = mDataHeaderView?.findViewById(R.id.activity_view)
        mScannerView = mDataHeaderView?.findViewById(R.id.parent_scanner)
        mWeekRecommendRecyclerView = mDataHeaderView?.findViewById(R.id.recycle_view_hot_g_activity)
        mRecommendMoreBtn = mDataHeaderView?.findViewById<View>(R.id.btn_week_more) as View
        mWeekRecommendRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL,false)
        mWeekRecommendRecyclerView?.isFocusable = false
        var bannerParams = mBannerView?.layoutParams
        if (bannerParams != null) {
            val size = AppUtils.getScreenSize(activity!!)
            // The banner height is 52% of the screen width minus 15dp on each side, rounded to the
            // nearest pixel. Example: width 1080px at density 3 gives (1080 - 90) * 0.52 = 514.8,
            // then + 0.5 = 515.3, which becomes 515.
            bannerParams.height = (((size.x - AppUtils.dp2px(context!!, 15f) * 2) * 0.52f) + 0.5f).toInt()
        }
        mBannerView?.layoutParams = bannerParams

        mScannerView?.findViewById<View>(R.id.parent_vip)?.setOnClickListener(this)
        mScannerView?.findViewById<View>(R.id.parent_scan)?.setOnClickListener(this)
        mScannerView?.findViewById<View>(R.id.parent_coupon)?.setOnClickListener(this)
        mDataHeaderView?.findViewById<View>(R.id.brands_idea_view)?.setOnClickListener(this)

        mBannerView?.setOnBannerClickListener(this::clickBanner)
        mCategoreView?.setCategoryClickListener(this::clickCategory)
        mActivityView?.setAcitivtyClickListener(this::clickActivity)

        // Hidden until the presenter or a location event reports that offline scanning is
        // available.
        showScanQrcodeBtn(false)
    }

    private fun initDataFooterView() {
        mDataFooterView = layoutInflater.inflate(R.layout.view_home_footer, null)

    }

    override fun setBanners(itemList: List<BannerItem>?) {
        val pareantBanners = mDataHeaderView?.findViewById<View>(R.id.parent_banner)
        // A null or empty list hides the whole banner container, not just the pager.
        if (itemList == null || itemList.isEmpty()) {
            pareantBanners?.visibility = View.GONE
        } else {
            pareantBanners?.visibility = View.VISIBLE
            mBannerView?.setBannerItems(itemList, true)
        }
    }

    override fun setCategories(categoryList: MutableList<Category>?) {
        if (categoryList == null || categoryList.size <= 0) {
            mCategoreView?.visibility = View.GONE
        } else {
            mCategoreView?.visibility = View.VISIBLE
            mCategoreView?.setCategorys(categoryList)
        }
    }

    override fun setFloatBannerBtn(banner: BannerItem?) {

        // The floating button lives in the parent fragment's layout. It is null when that fragment
        // or its view is absent.
        val parentFragment = parentFragment
        val parentView = parentFragment?.view
        val floatBannerBtn = parentView?.findViewById<ImageView>(R.id.iv_float_banner)
        if (banner == null) {
            floatBannerBtn?.visibility = View.GONE
        } else {
            floatBannerBtn?.visibility = View.VISIBLE
            // A GIF URL takes priority over the static image.
            if (!AppUtils.isEmpty(banner.gif)) {
                GlideApp.with(floatBannerBtn as View).asGif().load(banner.gif).fitCenter().into(floatBannerBtn)
            } else {
                GlideApp.with(floatBannerBtn as View).asBitmap().load(banner.image).fitCenter().into(floatBannerBtn)
            }
            floatBannerBtn.setOnClickListener {
                if (!AppUtils.isEmpty(banner.jumpTo)) {
                    val handleResult = AppInvokeHandler.handleInvoke(activity as BaseActivity, Uri.parse(banner.jumpTo))
                    // When the only reason the jump failed is a missing login, the login flow is
                    // started with REQC_LOGIN.
                    if (!handleResult.isSucceed && handleResult.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                        //没有登录
                        UserCenterManager.isLogin(this@HomeDataFragment,REQC_LOGIN)
                    }
                }
            }
        }
    }

    override fun setWeekRecommendGoods(jumpTo: String?, adapter: WeekRecommendGoodsAdapter?) {
        // With no adapter or no items, the list's parent container is hidden, which removes the
        // whole weekly section.
        if (adapter == null || adapter.itemCount <= 0) {
            (mWeekRecommendRecyclerView?.parent as ViewGroup).visibility = View.GONE
        } else {
            (mWeekRecommendRecyclerView?.parent as ViewGroup).visibility = View.VISIBLE
            mWeekRecommendRecyclerView?.adapter = adapter
            // Each tap opens the goods detail page, passing the tapped item as a Serializable
            // extra.
            adapter.setOnItemClickListener { _, _, position ->
                startActivity(
                    Intent(context, GoodsDetailActivity::class.java)
                        .putExtra("goods", adapter.getItem(position) as Serializable)
                )
            }
            // The "more" button appears only when a jump target was given, and it opens that
            // target through AppInvokeHandler.
            if(AppUtils.isEmpty(jumpTo)){
                mRecommendMoreBtn?.visibility = View.GONE
            }else{
                mRecommendMoreBtn?.visibility = View.VISIBLE
                mRecommendMoreBtn?.setOnClickListener {
                    AppInvokeHandler.handleInvoke(activity as BaseActivity?, Uri.parse(jumpTo))
                }
            }

        }
    }

    override fun setActivities(activityList1: MutableList<HotActivity>?, activityList2: MutableList<HotActivity>?) {
        // The activity view is hidden only when both lists are null or empty. If either has items,
        // both lists are passed on.
        if ((activityList1 == null || activityList1.isEmpty())
            && (activityList2 == null || activityList2.isEmpty())
        ) {
            mActivityView?.visibility = View.GONE
        } else {
            mActivityView?.visibility = View.VISIBLE
            mActivityView?.setActivityList(activityList1, activityList2)
        }
    }

    override fun setDataAdapter(adapter: HomeAdapter) {
        // The header is built only for category id -1 and only when this adapter has none yet, so
        // reusing an adapter never adds a second header. initDataHeaderView inflates fresh views
        // and rebinds all header fields.
        if (adapter.headerLayoutCount <= 0 && mCategory?.id == -1) {
            initDataHeaderView()
            mDataHeaderView?.run {
                // Detaches the view first, because adding a view that already has a parent throws
                // IllegalStateException.
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }
            adapter.addHeaderView(mDataHeaderView)
        }
        // The footer is added once per adapter, for every category.
        if (adapter.footerLayoutCount <= 0) {
            initDataFooterView()
            mDataFooterView?.run {
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                }
            }
            adapter.addFooterView(mDataFooterView)
        }
        mRecyclerView?.adapter = adapter
        // Connects the item buttons to the cart, category and goods handlers below. This happens
        // each time an adapter is delivered.
        adapter.setListeners(
            this::clickAddToCar,
            this::clickReduceToCar,
            this::clickCategory,
            this::clickGoods
        )
    }

    override fun showScanQrcodeBtn(isShow: Boolean) {
        // mScannerView exists only after the header is built, so this does nothing for tabs
        // without a header.
        mScannerView?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showActivitiesDialog(activityList: MutableList<HotActivity>?) {
        if(activityList == null || activityList.size == 0){
            return
        }
        //距上次弹出超过一天才再次弹出
        if(AppConfig.getServerTime()-AppConfig.getLastHotActivitiesDialogShowTime() > 60*60*24){
            HotActivitiesDialog.create(activityList).show(childFragmentManager)
        }
    }

    override fun setSearchText(text: String) {
        if (isAdded) {
            // The search box belongs to the host activity's layout, not to this fragment.
            val tvSearch = activity?.findViewById<TextView>(R.id.tv_search) as TextView
            tvSearch.text = text
        }
    }

    override fun addGoodsToCarSucceed() {

        // Nothing is animated unless clickAddToCar has recorded a start view. The method also
        // returns when MainActivity reports no cart location.
        if (mAddView == null) {
            return
        }

        val shopingCarLocationInWindow = MainActivity.getShopingCarLocationInWindow() ?: return
        val startLocation = IntArray(2)
        mAddView?.getLocationInWindow(startLocation)
        val fromRect = Point(startLocation[0], startLocation[1])
        // first is used as the cart's top-left point and second as its size. The target centres
        // the add view horizontally over the cart and sits one view-height above it. Example: cart
        // at (900,1800) of size (120,100) with a 60x60 view gives x = 900 + (120-60)/2 = 930 and y
        // = 1800 - 60 = 1740.
        val toRect = Point(
            shopingCarLocationInWindow.first.x + (shopingCarLocationInWindow.second.x - (mAddView?.width
                ?: 0)) / 2,
            shopingCarLocationInWindow.first.y - (mAddView?.height ?: 0)
        )
        AppUtils.animationGoodsAddToCar(activity!!, fromRect, toRect)
    }

    override fun refreshComplete() {
        // Stops the pull-to-refresh spinner once the presenter has finished reloading.
        mRefreshView?.isRefreshing = false
    }

    /**
     * Banner, category and activity taps share the same flow: do nothing without a jump target,
     * otherwise invoke it and ask for login if that is why it failed.
     */
    private fun clickBanner(item: BannerItem) {
        if (!AppUtils.isEmpty(item.jumpTo)) {
            val handleResult =
                AppInvokeHandler.handleInvoke(activity as BaseActivity?, Uri.parse(item.jumpTo))
            if (!handleResult.isSucceed && handleResult.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                //没有登录
                UserCenterManager.isLogin(this, REQC_LOGIN)
            }
        }
    }

    private fun clickCategory(category: Category) {
        if (!AppUtils.isEmpty(category.jumpTo)) {
            val handleResult =
                AppInvokeHandler.handleInvoke(activity as BaseActivity?, Uri.parse(category.jumpTo))
            if (!handleResult.isSucceed && handleResult.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                //没有登录
                UserCenterManager.isLogin(this, REQC_LOGIN)
            }
        }
    }

    private fun clickActivity(activity: HotActivity) {
        if (!AppUtils.isEmpty(activity.jumpTo)) {
            val handleResult =
                AppInvokeHandler.handleInvoke(
                    this.activity as BaseActivity?,
                    Uri.parse(activity.jumpTo)
                )
            if (!handleResult.isSucceed && handleResult.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                //没有登录
                UserCenterManager.isLogin(this, REQC_LOGIN)
            }
        }
    }

    private fun clickGoods(goods: Goods) {
        // The HOME origin is passed along so the detail page can log where the view came from.
        startActivity(
            Intent(context, GoodsDetailActivity::class.java)
                .putExtra("goods", goods as Serializable)
                .putExtra("from", ServerLogApi.LogFrom.HOME as Serializable)
        )
    }

    private fun clickReduceToCar(v: View, goods: Goods) {
        // Cart changes need a login. The method returns early when UserCenterManager.isLogin
        // reports false.
        if (!UserCenterManager.isLogin(this, REQC_LOGIN)) {
            return
        }
        mPresenter?.reduceToShoppingCar(goods)
    }

    private fun clickAddToCar(v: View, goods: Goods) {
        if (!UserCenterManager.isLogin(this, REQC_LOGIN)) {
            return
        }
        mAddView = v
        // Goods with more than one option first open a picker. The chosen count is used, and a
        // clone gets the option id appended, for example optionSelect "12" and option 7 give
        // "12,7", so the listed goods stays unchanged.
        if (goods.allDealwithOptions?.size ?:0 > 1) {
            SelectStandardDialog.create(goods,object: SelectStandardDialog.OnSelectedGoodsListener{
                override fun onSelected(option: Option, count: Int) {
                    val newGoods =  AppUtils.clone(goods) as Goods
                    newGoods.optionSelect = goods.optionSelect+","+option.id
                    mPresenter?.addToShoppingCar(newGoods, count)
                }

            }).show(childFragmentManager)
        } else {
            // Goods with zero or one option are added directly with a count of 1.
            mPresenter?.addToShoppingCar(goods, 1)
        }
    }

    private fun gotoScanQrcode(){
        startActivity(Intent(activity, ScanQrcodeActivity::class.java))
    }

    private fun gotoVipCenter(){
        if(!UserCenterManager.isLogin(this,REQC_LOGIN)){
            return
        }
        startActivity(Intent(context, MemberCenterActivity::class.java))
    }

    private fun gotoCouponCenter(){
        if(!UserCenterManager.isLogin(this,REQC_LOGIN)){
            return
        }
        startActivity(Intent(context, CouponsCenterActivity::class.java))
    }

    override fun onClick(v: View?) {
        // Handles the header's scanner-row and brand-idea taps. The VIP and coupon entries require
        // login, while scanning and brand idea do not.
        when (v?.id) {
                R.id.parent_vip ->{ gotoVipCenter() }
                R.id.parent_scan ->{ gotoScanQrcode() }
                R.id.parent_coupon ->{ gotoCouponCenter() }
                R.id.brands_idea_view->{startActivity(Intent(context,BrandsIdeaActivity::class.java))}
        }
    }

    //忽略
    override fun showEmptyView() {

    }

    override fun hideEmptyView() {

    }

    override fun showProgress() {
        // Loading indication is delegated to the base fragment's progress bar.
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }


}
