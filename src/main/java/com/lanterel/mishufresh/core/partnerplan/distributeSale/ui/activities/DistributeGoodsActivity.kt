/*
 * Runs the partner-plan screen: a rotating notice line, a banner pager, a horizontal list of
 * recommended goods, a looping pager of two summary cards, and category tabs backed by fragments.
 * It implements the DistributeGoodsContract.View callbacks, and each setter either fills its
 * section or hides it when given null or empty data. onCreate builds and starts the presenter,
 * then registers with EventBus so income-change events can ask the presenter to refresh. A Handler
 * reposts the notice task every five seconds until onDestroy removes it.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeBannerPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.DistributeCardPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.RecommendGoodsAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.interfaces.DistributeGoodsContract
import com.lanterel.mishufresh.core.partnerplan.distributeSale.presenters.DistributeGoodsPresenter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.DistributeGoodsFragment
import com.lanterel.mishufresh.entity.Category
import com.lanterel.mishufresh.entity.Goods
import com.lanterel.mishufresh.entity.event.IncomeMoneyChangedEventMessage
import com.lanterel.mishufresh.entity.http.DistributeInfo
import com.lanterel.mishufresh.utils.AppUtils
import com.lanterel.mishufresh.utils.kotlin.lazyBindView
import com.lanterel.mishufresh.widget.AppToolBar

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @describe 合伙人计划
 */
class DistributeGoodsActivity : BaseActivity(), DistributeGoodsContract.View {

    /**
     * Assigned in onCreate before EventBus registration, so the event handler never sees it
     * uninitialized.
     */
    private lateinit var mPrenester: DistributeGoodsPresenter

    private val mNoticeSwitcherView: ViewSwitcher by lazyBindView(R.id.vs_notice)
    /**
     * Stays null until setNotices gets a non-empty list; the ticker task reads whichever factory
     * is current.
     */
    private var mNoticeViewFactory: NoticeFactory? = null
    private val mBannerPagerView: ViewPager by lazyBindView(R.id.layout_banner_container)
    private val mRecommendRecyclerView: RecyclerView by lazyBindView(R.id.rv_recommend_goods)
    private val mTabLayout: SlidingTabLayout by lazyBindView(R.id.sliding_tab)
    private val mDataViewPager: ViewPager by lazyBindView(R.id.vp_data)
    private val mCardViewPager: ViewPager by lazyBindView(R.id.vp_card)

    /**
     * EventBus only delivers here between register in onCreate and unregister in onDestroy.
     */
    @Subscribe
    fun onIncomeChangedEvent(message: IncomeMoneyChangedEventMessage) {
        mPrenester.updateUserIncome()
    }

    //region override
    override fun initView() {
        setActionTitle("合伙人计划")
        setActionRightMenu(AppToolBar.ActionMenuItem(1, R.drawable.ic_distribute_user), object : AppToolBar.ActionMenuOnClickListener {
            override fun onItemClick(item: AppToolBar.ActionMenuItem) {
                startActivity(Intent(this@DistributeGoodsActivity, DistributeCenterActivity::class.java))
            }
        })
        mRecommendRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val layoutParams = mBannerPagerView.layoutParams
        // Banner height is 35% of screen width, e.g. 1080 px wide gives 378 px.
        layoutParams.height = (AppUtils.getScreenSize(this).x * 0.35f).toInt()
        mBannerPagerView.layoutParams = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPrenester = DistributeGoodsPresenter(this)
        mPrenester.start()
        // Registered after the presenter exists, because an event arriving earlier would read the
        // lateinit presenter before it is set.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // The notice task reposts itself, so without this removal it would keep running every five
        // seconds against a destroyed activity.
        mHandler.removeCallbacks(mShowNextNoticeTask)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * super is not called, so neither view nor fragment state is written to outState.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun showProgress() {
        showLoadingProgressBar()
    }

    override fun hideProgress() {
        hideLoadingProgressBar()
    }

    override fun setTotalMoney(money: Int) {
    }

    override fun setExpectMoney(money: Int) {
    }

    override fun setCurrMoney(money: Int) {
    }

    //endregion

    //region NoticeScroller
    override fun setNotices(notices: MutableList<String>?) {
        // Null or empty input hides the whole notice row and returns before any ticker task is
        // posted.
        if (notices == null || notices.size == 0) {
            (mNoticeSwitcherView.parent as ViewGroup).visibility = View.GONE
            return
        } else {
            (mNoticeSwitcherView.parent as ViewGroup).visibility = View.VISIBLE
        }
        mNoticeViewFactory = NoticeFactory(notices, this)
        // Only the first notice is added here; the delayed task adds the second child and starts
        // switching.
        mNoticeSwitcherView.addView(mNoticeViewFactory?.makeView())
        showNextNoticeDelayed()
    }

    private val mHandler = Handler()
    private val mShowNextNoticeTask = object : Runnable {
        override fun run() {
            // Removing the oldest child keeps the switcher at two children, the outgoing and the
            // incoming notice, so views do not pile up.
            if (mNoticeSwitcherView.childCount >= 2) {
                mNoticeSwitcherView.removeViewAt(0)
            }
            mNoticeSwitcherView.addView(mNoticeViewFactory?.makeView())
            mNoticeSwitcherView.showNext()
            showNextNoticeDelayed()
        }
    }

    private fun showNextNoticeDelayed() {
        // The task calls this again at the end of each run, which makes a repeating five-second
        // ticker.
        mHandler.postDelayed(mShowNextNoticeTask, 5000)
    }

    //endregion

    //region BannerScroller
    override fun setBannerAdapter(adapter: DistributeBannerPagerAdapter?) {
        // A null adapter hides the banner but leaves any earlier adapter attached.
        if (adapter == null) {
            mBannerPagerView.visibility = View.GONE
        } else {
            mBannerPagerView.visibility = View.VISIBLE
            mBannerPagerView.adapter = adapter
        }
    }

    //endregion

    //region CardScroller
    override fun setCardData(info: DistributeInfo) {
        // Zero or negative amounts show as "0.00"; otherwise the formatted price is used with its
        // first character dropped by substring(1).
        val userAvailableMoney: String = if (info.wallet <= 0) "0.00" else AppUtils.fPriceYN(info.wallet).substring(1)
        val userTotalMoney: String = if (info.mlm_total <= 0) "0.00" else AppUtils.fPriceYN(info.mlm_total).substring(1)
        val userExpectIncome: String = if (info.virtual_money <= 0) "0.00" else AppUtils.fPriceYN(info.virtual_money).substring(1)
        val color1 = Color.parseColor("#FF4E34")
        val color2 = Color.parseColor("#F0A16D")
        val card1 = DistributeCardPagerAdapter.CardInfo("当前余额", userAvailableMoney, "累计佣金", userTotalMoney, "预估佣金", userExpectIncome, color1, color2)
        // Counts are shown as plain integers, with zero or negative values shown as "0".
        val todayCustomer = if (info.v_today_invite_num <= 0) "0" else info.v_today_invite_num.toString()
        val totalCustomer = if (info.sub_num <= 0) "0" else info.sub_num.toString()
        val totalTeam = if (info.team_num <= 0) "0" else info.team_num.toString()
        val color3 = Color.parseColor("#EE2963")
        val color4 = Color.parseColor("#FA9E6A")
        val card2 = DistributeCardPagerAdapter.CardInfo("今日新增客户", todayCustomer, "我的客户", totalCustomer, "我的团队", totalTeam, color3, color4)
        // the first and last pages duplicate the inner ones so the pager can loop
        val list = mutableListOf(card2, card1, card2, card1)
        mCardViewPager.pageMargin = AppUtils.dp2px(this, 10f)
        // Clearing first stops listeners from stacking when setCardData runs again with fresh
        // data.
        mCardViewPager.clearOnPageChangeListeners()
        mCardViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // With four pages, idling on index 0 (card2) jumps silently to index 2, the same
                // card2, and idling on index 3 (card1) jumps to index 1, so swiping never hits an
                // end.
                if (state == ViewPager.SCROLL_STATE_IDLE && mCardViewPager.currentItem == 0) {
                    mCardViewPager.setCurrentItem(list.size - 2, false)
                } else if (state == ViewPager.SCROLL_STATE_IDLE && mCardViewPager.currentItem == list.size - 1) {
                    mCardViewPager.setCurrentItem(1, false);
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        val adapter = DistributeCardPagerAdapter(list)
        mCardViewPager.adapter = adapter
        // Starting on index 1 gives the pager a neighbour on both sides.
        mCardViewPager.setCurrentItem(1, false)
        adapter.setOnCardClickListener(object : DistributeCardPagerAdapter.OnCardClickListener {
            override fun onClicked(card: DistributeCardPagerAdapter.CardInfo) {
                // Indices 1 and 3 both hold the card1 instance itself, so either opens the
                // distribution center; the card2 pages open the customer list.
                if (card == card1) {
                    startActivity(Intent(this@DistributeGoodsActivity, DistributeCenterActivity::class.java))
                } else {
                    startActivity(Intent(this@DistributeGoodsActivity, MyCustomersActivity::class.java))
                }
            }
        })
    }
    //endregion

    //region Recommend Goods List
    override fun setRecommendGoodsAdapter(adapter: RecommendGoodsAdapter?) {
        // A null adapter hides the list's parent and returns, leaving any adapter set earlier in
        // place.
        if (adapter == null) {
            (mRecommendRecyclerView.parent as ViewGroup).visibility = View.GONE
            return
        } else {
            (mRecommendRecyclerView.parent as ViewGroup).visibility = View.VISIBLE
        }
        mRecommendRecyclerView.adapter = adapter
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(quickAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // The !! makes the click throw if the adapter has no item at that position.
                val goods = adapter.getItem(i)!!
                gotoGoodsDetail(goods)
            }
        }
    }

    private fun gotoGoodsDetail(goods: Goods) {
        // The cast selects the Serializable overload of putExtra, and the goods are sent under the
        // key "goods".
        startActivity(Intent(this@DistributeGoodsActivity, GoodsDetailActivity::class.java).putExtra("goods", goods as Serializable))
    }

    //endregion

    //region Category
    override fun setCategory(categoryList: List<Category>?) {
        // Null is ignored, leaving any tabs already shown.
        if (categoryList == null) return
        // Clears listeners left by an earlier setCategory call before the tab layout attaches to
        // the new adapter.
        mDataViewPager.clearOnPageChangeListeners()
        val adapter = CategoryGoodsPagerAdapter(supportFragmentManager, categoryList)
        mDataViewPager.adapter = adapter
        mTabLayout.setViewPager(mDataViewPager)
    }
    //endregion

    override fun getLayoutId(): Int {
        return R.layout.activity_distribute_goods
    }

    override fun isShowToolBar(): Boolean {
        return true
    }

    override fun showEmptyView() {
    }

    override fun hideEmptyView() {
    }

    private var mLastTabPosition = -1

    //region internal type
    class CategoryGoodsPagerAdapter(val manager: FragmentManager, val categoryList: List<Category>) : FragmentPagerAdapter(manager) {
        /**
         * Caches one fragment per position, sized from the list given at construction, so asking
         * for the same position again returns the same fragment instead of a new one.
         */
        private var mFragmentList = arrayOfNulls<DistributeGoodsFragment>(categoryList.size)
        override fun getItem(position: Int): Fragment {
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

    /**
     * Each makeView call returns a TextView holding the next notice in order, wrapping to the
     * start: with three notices the views show 0, 1, 2, 0 and so on. The list must not be empty,
     * since notices[0] is read on the first call; setNotices checks this.
     */
    class NoticeFactory(val notices: List<String>, val context: Context) : ViewSwitcher.ViewFactory {
        override fun makeView(): View {
            val textView = TextView(context)
            textView.textSize = 14f
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.text = notices[mCurrentIndex]
            mCurrentIndex++
            if (mCurrentIndex >= notices.size) {
                mCurrentIndex = 0;
            }
            return textView
        }

        /**
         * Kept across calls, so the rotation carries on between ticker runs.
         */
        private var mCurrentIndex = 0
    }
//endregion
}
