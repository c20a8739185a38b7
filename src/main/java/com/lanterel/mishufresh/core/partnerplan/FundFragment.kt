/*
 * Shows a shop-grouped list of funds under a scrollable strip of one tab per shop, and keeps the
 * tabs and the list in step. onViewCreated styles the status bar, wires up the list and its click
 * handlers, then calls requestFundData. Its success callback flattens the response into mShopList
 * and mFundList (each shop header followed by its funds), builds the tabs and attaches the scroll
 * listener. A tab tap scrolls the list to that shop's header. Scrolling the list selects the
 * matching tab, with isAutoSelectTab set so that selection does not scroll the list back.
 * mCurrentShop, shared by both paths, records the shop currently shown.
 */
package com.lanterel.mishufresh.core.partnerplan

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.app.base.mvp.BaseView
import com.lanterel.mishufresh.core.partnerplan.shopFund.adapters.ShopFundAdapter
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities.FundDetailActivity
import com.lanterel.mishufresh.entity.http.HttpEntity
import com.lanterel.mishufresh.entity.http.ShopFund
import com.lanterel.mishufresh.entity.http.ShopFundList
import com.lanterel.mishufresh.http.api.FundApi
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.FlymeUtils
import com.lanterel.mishufresh.utils.MIUIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

/**
 * The progress calls go to BaseFragment's loading bar, and the empty-view calls do nothing,
 * because the adapter's own empty view handles an empty list.
 */
class FundFragment : BaseFragment(), BaseView {

    /**
     * These lazy lookups dereference view!!, so the first access must come after onCreateView has
     * returned a view, as in onViewCreated.
     */
    private val mRecyclerView by lazy {
        view!!.findViewById<RecyclerView>(R.id.recycler_view)
    }
    private val mTabLayout by lazy {
        view!!.findViewById<TabLayout>(R.id.shop_tab)
    }
    private val mStatusBarBgView by lazy {
        view!!.findViewById<View>(R.id.status_bar_bg)
    }

    /**
     * Tabs are matched to shops by their tag rather than by index, because fillingTabs skips shops
     * that ShoppingManager does not know, so tab positions can differ from indexes here.
     */
    private val mShopList = mutableListOf<ShopFund.Shop>()
    /**
     * This is the flattened adapter data. For shop A with two funds and shop B with one, it holds
     * [A header, A fund, A fund, B header, B fund]. It is mutated in place, and the adapter picks
     * up changes on notifyDataSetChanged.
     */
    private val mFundList = mutableListOf<MultiItemEntity>()
    /**
     * This stays null until a load returns at least one shop, and the scroll listener does nothing
     * while it is null.
     */
    private var mCurrentShop: ShopFund.Shop? = null

    /**
     * scrollToTargetTab sets this just before tab.select(), so that onTabSelected skips scrolling
     * the list. onTabSelected then resets it.
     */
    private var isAutoSelectTab = false
    /**
     * When this is false, a global-layout listener is already pending for a target below the
     * visible range, and further such requests are dropped.
     */
    private var isScrollTargetFinish = true
    private val mAdapter = ShopFundAdapter(mFundList)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop_fund, container, false)
    }

    /**
     * The status bar styling is applied to the activity's window, so it is reapplied each time
     * this fragment is shown again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            changeStatusBarColor()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This changes the existing LayoutParams object so the placeholder view matches the system
        // status bar height. The view is only visible on API 19–20.
        val params = mStatusBarBgView.layoutParams
        params.height = AppUtils.getStatusBarHeight(activity!!)
        changeStatusBarColor()
        this.view!!.findViewById<ImageView>(R.id.btn_goback).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.finish()
            }
        })
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(context)
                        .size(resources.getDimensionPixelSize(R.dimen.dp_10))
                        .color(Color.TRANSPARENT)
                        .build()
        )
        mRecyclerView.adapter = mAdapter
        // The view is inflated without a parent. The adapter displays it whenever mFundList is
        // empty.
        val emptyView = layoutInflater.inflate(R.layout.view_empty_default, null)
        val emptyImage = emptyView.findViewById<ImageView>(R.id.iv_image)
        emptyImage.setImageResource(R.drawable.ic_empty_shop_fund)
        val tips = emptyView.findViewById<TextView>(R.id.tv_text)
        tips.text = "售卖结束了，下次再来~"
        mAdapter.setEmptyView(emptyView)
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // Only the fund button is handled, and only on type-2 (fund) rows, so header rows
                // are ignored. This opens FundDetailActivity with "fund_id", the same as a row
                // tap.
                when (view?.id) {
                    R.id.btn_shop_fund -> {
                        // 2 = fund item
                        if (mAdapter.getItem(position) == null
                                || mAdapter.getItem(position)?.itemType != 2
                        ) {
                            return
                        }

                        val intent = Intent(context, FundDetailActivity::class.java)
                        intent.putExtra("fund_id", (mAdapter.getItem(position) as ShopFundAdapter.FundEntity).fund.id)
                        startActivity(intent)

                    }
                }
            }
        })
        // A tap anywhere on a fund row does the same as its button, and a tap on a header row does
        // nothing.
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                if (mAdapter.getItem(position) != null
                        && mAdapter.getItem(position)?.itemType == 2) {
                    val fund = (mAdapter.getItem(position) as ShopFundAdapter.FundEntity).fund
                    val intent = Intent(context, FundDetailActivity::class.java)
                    intent.putExtra("fund_id", fund.id)
                    startActivity(intent)
                }
            }
        })
        // The request is sent last, so the adapter, decoration and listeners are all in place
        // before data can arrive.
        requestFundData()
    }

    /**
     * 改变状态栏背景色
     */
    private fun changeStatusBarColor() {
        // The bar is white. On API 19–20 the placeholder view is painted behind the bar. On 21+
        // the view is hidden and the window's bar is colored directly. On 23+ the light-status-bar
        // flag asks for dark icons; assigning systemUiVisibility this way replaces any other flags
        // set on the decor view.
        var color = "#FFFFFF"
        if (19 <= Build.VERSION.SDK_INT && 20 >= Build.VERSION.SDK_INT) {
            mStatusBarBgView.visibility = View.VISIBLE
            mStatusBarBgView.setBackgroundColor(Color.parseColor(color))
        } else if (Build.VERSION.SDK_INT >= 21) {
            mStatusBarBgView.visibility = View.GONE
            val window = activity!!.window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(color)
            if (Build.VERSION.SDK_INT >= 23) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
        // These vendor helpers run on every API level, after the branch above.
        MIUIUtils.setStatusBarLightMode(activity!!.window, true)
        FlymeUtils.setStatusBarDarkIcon(activity, true)
    }

    override fun hideEmptyView() {

    }

    override fun showEmptyView() {

    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }


    /**
     * This maps the first visible row to a shop id, using the header's own shop or the owning shop
     * of a fund, and moves the tab only when that shop changes. For example, scrolling from A's
     * last fund onto B's header gives shop B, which differs from A, so B's tab is selected and
     * mCurrentShop becomes B.
     */
    private val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (mCurrentShop == null) return
            val firstVisible = (mRecyclerView.layoutManager as LinearLayoutManager)
                    .findFirstVisibleItemPosition()
            val item = mFundList[firstVisible]


            // The id stays 0 for any item type other than 1 or 2.
            var shopId = 0
            // 1 = shop item, 2 = fund item
            when(item.itemType){
                1 -> {
                    shopId = (item as ShopFundAdapter.ShopEntity).shop.shopId
                }
                2 -> {
                    shopId = (item as ShopFundAdapter.FundEntity).shop.shopId
                }
            }

            if (mCurrentShop?.shopId != shopId) {
                scrollToTargetTab(shopId)
                mCurrentShop = mShopList[findShopIndexById(shopId)]
            }
        }


        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        }
    }

    /**
     * An unselected tab gets gray text and a hidden indicator. A selected tab gets accent text and
     * a shown indicator, replacing TabLayout's built-in indicator, which fillingTabs removes.
     */
    private val mTabSelectListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val customView = tab?.customView
            val tv = (customView?.findViewById<TextView>(R.id.tv_text))
            tv?.setTextColor(Color.parseColor("#4D4D4D"))
            customView?.findViewById<View>(R.id.indicator)?.visibility = View.GONE
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // The shop comes from the tab's tag when present, and falls back to mShopList at the
            // tab position, or index 0 when tab is null.
            val selectedShop = (tab?.tag as? ShopFund.Shop) ?: mShopList[tab?.position ?: 0]
            mCurrentShop = selectedShop
            val shopId = selectedShop.shopId
            if (!isAutoSelectTab) {
                scrollToTargetShop(shopId)
            }
            val customView = tab?.customView
            val tv = (customView?.findViewById<TextView>(R.id.tv_text))
            tv?.setTextColor(ContextCompat.getColor(context!!, R.color.colorAccent))
            customView?.findViewById<View>(R.id.indicator)?.visibility = View.VISIBLE
            isAutoSelectTab = false
        }
    }


    private fun requestFundData() {
        FundApi.getShopFundList()
                .subscribe(object : ProgressSubscriber<HttpEntity<*>>(this) {
                    override fun onNext(t: HttpEntity<*>?) {
                        // A missing response or a statusCode below 1 shows the error message and
                        // leaves the current lists and tabs untouched.
                        if ((t?.statusCode ?: 0) < 1) {
                            showMessage(t?.errorMessage)
                            return
                        }
                        val fundList = ArrayList<ShopFund>()
                        val content = t?.d
                        if (content != null) {
                            fundList.addAll((content as ShopFundList).fundBundleList)
                        }
                        // Both lists are cleared before refilling, so a repeated load does not
                        // duplicate entries in the adapter.
                        mShopList.clear()
                        mFundList.clear()
                        fundList.forEach {
                            mShopList.add(it.shop)
                            mFundList.add(ShopFundAdapter.ShopEntity(it.shop))
                            val bundleList = it.fundList
                            if (bundleList != null) {
                                // When a shop's saleMoney has reached fundMax, each of its funds
                                // has currentUserStatus set to -2 on the fund object itself before
                                // it is wrapped.
                                bundleList.forEach {fund ->
                                    if (it.shop.saleMoney >= it.shop.fundMax){
                                        //店铺已售金额达到众筹上限
                                        fund.currentUserStatus = -2
                                    }
                                    mFundList.add(ShopFundAdapter.FundEntity(fund, it.shop))
                                }
                            }
                        }
                        // fillingTabs appends tabs without removing existing ones.
                        fillingTabs()
                        mAdapter.notifyDataSetChanged()
                        if (mShopList.size > 0) {
                            mCurrentShop = mShopList[0]
                            // The listener is only attached when there is at least one shop, so
                            // the onScrolled check on mCurrentShop passes from then on.
                            mRecyclerView.addOnScrollListener(mScrollListener)
                        }
                    }
                })
    }


    /**
     * Each shop known to ShoppingManager gets a tab with a custom view showing its name, and the
     * Shop object is stored as the tab's tag for later lookup.
     */
    private fun fillingTabs() {
        mShopList.forEach {
            val shop = ShoppingManager.getShopById(it.shopId)
            if (shop != null) {
                val customView = layoutInflater.inflate(
                        R.layout.view_custom_tab, null)
                customView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
                mTabLayout.addTab(mTabLayout.newTab().setCustomView(customView).setTag(it))
                val tvText = customView.findViewById<TextView>(R.id.tv_text)
                tvText.text = shop.name
                customView.findViewById<View>(R.id.indicator)?.visibility = View.GONE
            }
        }
        if (mShopList.size > 0) {
            mTabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            mTabLayout.setSelectedTabIndicator(null)
            // Clearing first keeps exactly one copy of the listener. Because the listener is added
            // only after the tabs exist, the first tab's selected styling is applied by hand
            // below.
            mTabLayout.clearOnTabSelectedListeners()
            mTabLayout.addOnTabSelectedListener(mTabSelectListener)
            val customView = mTabLayout.getTabAt(0)?.customView
            var tv = customView?.findViewById<TextView>(R.id.tv_text)
            tv?.setTextColor(ContextCompat.getColor(context!!, R.color.colorAccent))
            customView?.findViewById<View>(R.id.indicator)?.visibility = View.VISIBLE
        } else {
            mTabLayout.visibility = View.GONE
        }
    }

    /**
     * This is a linear search for the header row (type 1) of the given shop. If none matches,
     * nothing scrolls.
     */
    private fun scrollToTargetShop(id: Int) {
        val dataSize = mFundList.size
        for (i in 0 until dataSize) {
            val item = mFundList[i]
            if (item.itemType == 1
                    && (item as ShopFundAdapter.ShopEntity).shop.shopId == id) {
                scrollToRecyclerTagetPosition(i)
                return
            }
        }
    }


    /**
     * This returns without changes when the shop is not in mShopList, and returns after updating
     * mCurrentShop when no tab carries that shop as its tag.
     */
    private fun scrollToTargetTab(id: Int) {
        val position = findShopIndexById(id)
        if (position < 0 || position >= mShopList.size) return
        mCurrentShop = mShopList[position]
        val tab = (0 until mTabLayout.tabCount).mapNotNull { mTabLayout.getTabAt(it) }
                .firstOrNull { (it.tag as? ShopFund.Shop)?.shopId == id } ?: return
        isAutoSelectTab = true
        tab.select()
    }

    /**
     * This returns the first index in mShopList with a matching shopId, or -1 when none matches.
     */
    private fun findShopIndexById(id: Int): Int {
        val dataSize = mShopList.size
        for (i in 0 until dataSize) {
            if (mShopList[i].shopId == id) {
                return i
            }
        }
        return -1
    }

    /**
     * There are three cases. A target above the visible range is brought to the top by
     * scrollToPosition. A visible target is scrolled by its child's top offset so it lands at the
     * top; for position 7 with first visible 5, that is child 2. A target below the visible range
     * only becomes visible at the bottom after scrollToPosition, so the method runs again after
     * the next layout, when the visible-range case aligns it.
     */
    private fun scrollToRecyclerTagetPosition(position: Int) {
        val firstPosition = (mRecyclerView.layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()
        val lastPosition = (mRecyclerView.layoutManager as LinearLayoutManager)
                .findLastVisibleItemPosition()
        if (position < firstPosition) {
            mRecyclerView.scrollToPosition(position)
        } else if (firstPosition <= position && lastPosition >= position) {
            val top = mRecyclerView.getChildAt(position - firstPosition).top
            mRecyclerView.scrollBy(0, top)
        } else {
            if (!isScrollTargetFinish) return
            isScrollTargetFinish = false
            val vto = mRecyclerView.viewTreeObserver
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself before the recursive call, so it runs once per
                    // pending scroll.
                    if (vto.isAlive) {
                        vto.removeOnGlobalLayoutListener(this)
                    }
                    scrollToRecyclerTagetPosition(position)
                    isScrollTargetFinish = true
                }
            })
            mRecyclerView.scrollToPosition(position)
        }
    }


}
