/*
 * Shows four OrderListFragment pages, one per source type (all, doing, waiting clear, done), in a
 * ViewPager tied to a sliding tab strip. initView fills the fragment list, then builds the adapter
 * over that list, then attaches the tab layout. The tabs come last because the tab layout reads
 * its titles from the pager's adapter.
 */
package com.lanterel.mishufresh.core.partnerplan.shopFund.ui.activities

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.shopFund.ui.fragments.OrderListFragment

class OrderListActivity : BaseActivity() {


    private val mTabLayout: SlidingTabLayout by lazy {
        findViewById<SlidingTabLayout>(R.id.status_tab_layout)
    }
    /**
     * Filled only in initView. The order of the adds must match the title order in getPageTitle.
     */
    private val mFragmentList = mutableListOf<Fragment>()
    private val mViewPager: ViewPager by lazy {
        findViewById<ViewPager>(R.id.view_pager)
    }


    override fun isShowToolBar(): Boolean = true

    override fun initView() {
        setActionTitle("门店投资")
        mFragmentList.add(OrderListFragment.newInstance(OrderListFragment.SOURCE_TYPE_ALL))
        mFragmentList.add(OrderListFragment.newInstance(OrderListFragment.SOURCE_TYPE_DOING))
        mFragmentList.add(OrderListFragment.newInstance(OrderListFragment.SOURCE_TYPE_WAITING_CLEAR))
        mFragmentList.add(OrderListFragment.newInstance(OrderListFragment.SOURCE_TYPE_DONE))
        mViewPager.adapter = OrderPagerAdapter(supportFragmentManager, mFragmentList)
        mTabLayout.setViewPager(mViewPager)
    }

    override fun getLayoutId(): Int = R.layout.activity_fund_order_list

    class OrderPagerAdapter(val fragmentManager: FragmentManager, val fragmentList: List<Fragment>) : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment = fragmentList[position]

        /**
         * Fixed at four, matching the four fragments added in initView and the four titles below.
         */
        override fun getCount(): Int = 4

        /**
         * Positions 0 to 2 each get their own title. Position 3, or any higher position, falls to
         * the else branch.
         */
        override fun getPageTitle(position: Int): String {
            return when(position){
                0->{
                    "全部"
                }
                1->{
                    "投资中"
                }
                2->{
                    "结算中"
                }
                else->{
                    "已结算"
                }
            }
        }
    }
}
