/*
 * Builds a partner page: a white status bar, a rotating notice strip, a banner, a looping pair of
 * summary cards, a horizontal row of recommended goods and category tabs that page between goods
 * lists. DistributeGoodsPresenter is created and started in onViewCreated and fills each section
 * through the View callbacks, and a null or empty value hides that section. onIncomeChangedEvent
 * asks the presenter to update income when an event arrives. onViewCreated registers with EventBus
 * and onDestroyView unregisters it and stops the notice timer, so the two must stay paired.
 */
package com.lanterel.mishufresh.core.partnerplan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher

import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseFragment
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeBannerPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeCardPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.RecommendGoodsAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.DistributeGoodsContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.DistributeGoodsPresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.GoodsDetailActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.MyCustomersActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.DistributeGoodsFragment
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage
import com.lanterel.mishufresh.entity.http.DistributeInfo
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.FlymeUtils
import com.lanterel.mishufresh.utils.MIUIUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FindFragment : BaseFragment(), DistributeGoodsContract.View {
    /**
     * Set in onViewCreated before EventBus registration, so onIncomeChangedEvent can never touch
     * it uninitialized.
     */
    private lateinit var mPrenester: DistributeGoodsPresenter

    /**
     * Each view is looked up on first use, so these must only be read after onCreateView has
     * returned a view.
     */
    private val mNoticeSwitcherView by lazy { view!!.findViewById<ViewSwitcher>(R.id.notice_switcher_view) }
    private val mBannerPagerView by lazy { view!!.findViewById<ViewPager>(R.id.banner_pager_view) }
    private val mRecommendRecyclerView by lazy { view!!.findViewById<RecyclerView>(R.id.recommend_recycler_view) }
    private val mTabLayout by lazy { view!!.findViewById<SlidingTabLayout>(R.id.goods_category_tab) }
    private val mDataViewPager by lazy { view!!.findViewById<ViewPager>(R.id.view_pager) }
    private val mCardViewPager by lazy { view!!.findViewById<ViewPager>(R.id.card_view_pager) }
    private val mStatusBarBgView by lazy { view!!.findViewById<View>(R.id.status_bar_bg) }

    private var mNoticeFactory: NoticeFactory? = null

    /**
     * Created without a Looper argument, so it posts to the thread that built the fragment.
     */
    private val mHandler = Handler()
    /**
     * Each run swaps in the next notice and reschedules itself, giving an endless rotation until
     * onDestroyView removes it. At most two children are kept: the oldest is dropped before the
     * new one is added, so showNext always moves to the fresh view.
     */
    private val mShowNextNoticeTask = Runnable {
        if (mNoticeSwitcherView.childCount >= 2) {
            mNoticeSwitcherView.removeViewAt(0)
        }
        mNoticeSwitcherView.addView(mNoticeFactory?.makeView())
        mNoticeSwitcherView.showNext()
        showNextNoticeDelayed()
    }

    @Subscribe
    fun onIncomeChangedEvent(message: IncomeMoneyChangedEventMessage) {
        mPrenester.updateUserIncome()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partner_find, container, false)
    }

    /**
     * The window's status bar is shared with the activity, so its color is reapplied whenever this
     * fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            changeStatusBarColor()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sizes the placeholder view to the real status bar height; it is only shown on KitKat
        // (see changeStatusBarColor).
        mStatusBarBgView.layoutParams.height = AppUtils.getStatusBarHeight(activity!!)
        changeStatusBarColor()

        this.view!!.findViewById<ImageView>(R.id.btn_goback)
            .setOnClickListener {
                this@FindFragment.activity?.finish()
            }

        mRecommendRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Banner height is 35% of screen width, e.g. a 1080 px wide screen gives 378 px.
        mBannerPagerView.layoutParams = mBannerPagerView.layoutParams.apply {
            height = (AppUtils.getScreenSize(activity).x * 0.35f).toInt()
        }

        mPrenester = DistributeGoodsPresenter(this)

        mPrenester.start()

        // Registered last, after the presenter exists; unregistered in onDestroyView.
        EventBus.getDefault().register(this)
    }

    private fun changeStatusBarColor() {
        val color = Color.parseColor("#FFFFFF")

        // KitKat cannot color the status bar itself, so the placeholder view is painted instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
        ) {
            mStatusBarBgView.visibility = View.VISIBLE
            mStatusBarBgView.setBackgroundColor(color)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarBgView.visibility = View.GONE

            // On Lollipop and later the window draws its own status bar background, so the
            // placeholder is hidden and the color set directly.
            activity!!.window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = color

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Asks for dark status bar icons on the white bar; this assignment replaces
                    // any other systemUiVisibility flags on the decor view.
                    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
        MIUIUtils.setStatusBarLightMode(activity!!.window, true)
        FlymeUtils.setStatusBarDarkIcon(activity, true)
    }

    override fun onDestroyView() {
        // Stops the self-rescheduling notice task so it no longer runs against a destroyed view.
        mHandler.removeCallbacks(mShowNextNoticeTask)

        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    /**
     * Null or empty input hides the whole notice container, which also keeps NoticeFactory from
     * indexing an empty list.
     */
    override fun setNotices(notices: MutableList<String>?) {
        if (notices == null || notices.size == 0) {
            (mNoticeSwitcherView.parent as ViewGroup).visibility = View.GONE
        } else {
            mNoticeFactory = NoticeFactory(notices, context!!)
            (mNoticeSwitcherView.parent as ViewGroup).visibility = View.VISIBLE
            // Clears views from an earlier call before showing the first notice at once; the
            // rotation starts 5 seconds later.
            mNoticeSwitcherView.removeAllViews()
            mNoticeSwitcherView.addView(mNoticeFactory?.makeView())
            showNextNoticeDelayed()
        }
    }

    private fun showNextNoticeDelayed() {
        // Delay is in milliseconds, so notices change every 5 seconds.
        mHandler.postDelayed(mShowNextNoticeTask, 5000)
    }

    override fun setBannerAdapter(adapter: DistributeBannerPagerAdapter?) {
        if (adapter == null) {
            mBannerPagerView.visibility = View.GONE
        } else {
            mBannerPagerView.visibility = View.VISIBLE
            mBannerPagerView.adapter = adapter
        }
    }

    override fun setCurrMoney(money: Int) {

    }

    override fun setTotalMoney(money: Int) {
    }

    override fun setExpectMoney(money: Int) {
    }

    override fun setCardData(info: DistributeInfo) {
        // Zero or negative amounts show "0.00"; otherwise the first character of the
        // AppUtils.fPriceYN result is dropped.
        val currMoney = if (info.wallet <= 0) "0.00" else AppUtils.fPriceYN(info.wallet).substring(1)
        val totalMoney = if (info.mlm_total <= 0) "0.00" else AppUtils.fPriceYN(info.mlm_total).substring(1)
        val expectMoney = if (info.virtual_money <= 0) "0.00" else AppUtils.fPriceYN(info.virtual_money).substring(1)

        val infoList1Color1 = Color.parseColor("#FF4E34")
        val infoList1Color2 = Color.parseColor("#F0A16D")
        // Each card holds three label/value pairs and two colors.
        val card1 = DistributeCardPagerAdapter.CardInfo("当前余额", currMoney, "累计佣金", totalMoney, "预估佣金", expectMoney, infoList1Color1, infoList1Color2)

        val infoList2Color1 = Color.parseColor("#EE2963")
        val infoList2Color2 = Color.parseColor("#FA9E6A")
        // Counts of zero or below show "0".
        val card2 = DistributeCardPagerAdapter.CardInfo("今日新增客户", if (info.v_today_invite_num <= 0) "0" else info.v_today_invite_num.toString(),
            "我的客户", if (info.sub_num <= 0) "0" else info.sub_num.toString(),
            "我的团队", if (info.team_num <= 0) "0" else info.team_num.toString(), infoList2Color1, infoList2Color2)

        // Two real cards padded at both ends for looping: index 0 copies index 2 and index 3
        // copies index 1.
        val list = mutableListOf(card2, card1, card2, card1)

        mCardViewPager.pageMargin = AppUtils.dp2px(context, 10f)
        // Removes a listener from an earlier call so repeated updates do not stack jump handlers.
        mCardViewPager.clearOnPageChangeListeners()
        // Jump between the duplicated edge pages so the cards loop endlessly
        mCardViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Jumps only when scrolling stops, without animation. With size 4: settling on 0
                // jumps to 2 (same card), settling on 3 jumps to 1, so swiping never reaches an
                // edge.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mCardViewPager.currentItem == 0) {
                        mCardViewPager.setCurrentItem(list.size - 2, false)
                    } else if (mCardViewPager.currentItem == list.size - 1) {
                        mCardViewPager.setCurrentItem(1, false)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        val adapter = DistributeCardPagerAdapter(list)
        mCardViewPager.adapter = adapter
        // Starts on index 1, the first real card, so both directions can be swiped.
        mCardViewPager.setCurrentItem(1, false)

        adapter.setOnCardClickListener(object : DistributeCardPagerAdapter.OnCardClickListener {
            override fun onClicked(card: DistributeCardPagerAdapter.CardInfo) {
                // The first card opens the partner's own page; any other card opens the customer
                // list.
                if (card == card1) {
                    PartnerMainActivity.gotoMyPage(context!!)
                } else {
                    startActivity(Intent(context, MyCustomersActivity::class.java))
                }
            }
        })
    }

    override fun setRecommendGoodsAdapter(adapter: RecommendGoodsAdapter?) {
        // A null adapter hides the whole section container, not just the list.
        if (adapter == null) {
            (mRecommendRecyclerView.parent as ViewGroup).visibility = View.GONE
        } else {
            (mRecommendRecyclerView.parent as ViewGroup).visibility = View.VISIBLE
            mRecommendRecyclerView.adapter = adapter
            // Tapping an item opens its detail page with the goods object passed as the "goods"
            // extra.
            adapter.setOnItemClickListener { _, _, position ->
                gotoGoodsDetail(adapter.getItem(position)!!)
            }
        }
    }

    private fun gotoGoodsDetail(goods: Goods) {
        startActivity(Intent(context, GoodsDetailActivity::class.java)
            .putExtra("goods", goods))
    }

    override fun setCategory(categoryList: List<Category>?) {
        val barLayout = view!!.findViewById<AppBarLayout>(R.id.app_bar_layout)
        // The first child of the app bar is the header whose scrolling is controlled here.
        val header = barLayout.getChildAt(0)
        val headerLayoutParams = header.layoutParams as AppBarLayout.LayoutParams

        if (categoryList != null && categoryList.size > 0) {
            // With categories the header scrolls away until collapsed, leaving the tabs above the
            // paged lists.
            headerLayoutParams.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED)
            // Drops listeners left by an earlier adapter before the tab layout attaches its own.
            mDataViewPager.clearOnPageChangeListeners()

            val adapter = CategoryGoodsPagerAdapter(childFragmentManager, categoryList)
            mDataViewPager.adapter = adapter
            mTabLayout.setViewPager(mDataViewPager)
        } else {
            // With no categories the flags are cleared, so the header stays fixed and no tabs are
            // bound.
            headerLayoutParams.scrollFlags = 0
        }
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }

    /**
     * Hands out TextViews with the notices in order, wrapping at the end. The list must not be
     * empty, or the first call fails on index 0.
     */
    class NoticeFactory(val notices: MutableList<String>, val context: Context) : ViewSwitcher.ViewFactory {
        private var mCurrentIndex = 0

        override fun makeView(): View {
            val noticeView = TextView(context)
            noticeView.textSize = 14f
            noticeView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            noticeView.gravity = Gravity.CENTER_VERTICAL
            // Reads the current index and then advances it. With three notices the calls show 0,
            // 1, 2, 0, and so on.
            noticeView.text = notices[mCurrentIndex]

            mCurrentIndex++
            if (mCurrentIndex >= notices.size) {
                mCurrentIndex = 0
            }
            return noticeView
        }

    }

    /**
     * Creates one DistributeGoodsFragment per category, with tab titles taken from the category
     * names.
     */
    class CategoryGoodsPagerAdapter(val manager: FragmentManager, val categoryList: List<Category>) : FragmentPagerAdapter(manager) {
        /**
         * One slot per category, filled on first request.
         */
        private var mFragmentList: Array<DistributeGoodsFragment?> = arrayOfNulls(categoryList.size)

        init {
            for (i in mFragmentList.indices) {
                mFragmentList[i] = null
            }
        }

        override fun getItem(position: Int): Fragment {
            // Creates the fragment for a position only once and returns the same instance on later
            // calls.
            if (mFragmentList[position] == null) {
                mFragmentList[position] = DistributeGoodsFragment.newInstance(categoryList[position])
            }
            return mFragmentList[position]!!
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return categoryList[position].name
        }

        override fun getCount(): Int {
            return categoryList.size
        }
    }
}
