/*
 * Shows withdrawal records in five tabs, each a TakeCashRecordFragment for one source type.
 * onCreate fills the fragment list in tab order, hands it to RecordPagerAdapter and links the tab
 * strip to the pager, which takes its labels from getPageTitle. The list order, the fixed page
 * count and the title positions must stay in step.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.os.Bundle
import android.os.PersistableBundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.TakeCashRecordFragment
import com.lanterel.mishufresh.utils.kotlin.lazyBindView

class TakeCashRecordActivity : BaseActivity() {


    private val mTabLayout: SlidingTabLayout by lazyBindView(this, R.id.tab_layout)
    private val mViewPager: ViewPager by lazyBindView(this, R.id.view_pager)
    /**
     * Holds the five fragments in tab order, and its positions match the titles in getPageTitle.
     */
    private val mFragmentList = mutableListOf<TakeCashRecordFragment>()

    override fun getLayoutId(): Int = R.layout.activity_take_cash_record

    override fun initView() {
        setActionTitle("提现记录")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFragmentList.add(TakeCashRecordFragment.newInstance(TakeCashRecordFragment.SOURCE_TYPE_ALL))
        mFragmentList.add(TakeCashRecordFragment.newInstance(TakeCashRecordFragment.SOURCE_TYPE_REVIEW))
        mFragmentList.add(TakeCashRecordFragment.newInstance(TakeCashRecordFragment.SOURCE_TYPE_REVIEWING))
        mFragmentList.add(TakeCashRecordFragment.newInstance(TakeCashRecordFragment.SOURCE_TYPE_COMPLETE))
        mFragmentList.add(TakeCashRecordFragment.newInstance(TakeCashRecordFragment.SOURCE_TYPE_FAILED))
        mViewPager.adapter = RecordPagerAdapter(supportFragmentManager, mFragmentList)
        // Set after the adapter because the tab strip builds its tabs from the pager's adapter.
        mTabLayout.setViewPager(mViewPager)
    }
    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
    }

    override fun isShowToolBar(): Boolean { return true }

    /**
     * getItem returns the prebuilt instances rather than creating a new one per position.
     */
    class RecordPagerAdapter(val manager: FragmentManager, val fragmentList: List<TakeCashRecordFragment>) : FragmentStatePagerAdapter(manager) {
        override fun getItem(position: Int): TakeCashRecordFragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            // Fixed at 5 rather than taken from the list size, so adding a fragment also means
            // changing this.
            return 5
        }

        override fun getPageTitle(position: Int): String {
            // Any position past 3 falls through to the last title, so position 4 is the failed
            // tab.
            return if (position == 0) {
                "全部记录"
            } else if (position == 1) {
                "待审核"
            } else if (position == 2) {
                "审核中"
            } else if (position == 3) {
                "已完成"
            } else {
                "失败"
            }
        }
    }
}
