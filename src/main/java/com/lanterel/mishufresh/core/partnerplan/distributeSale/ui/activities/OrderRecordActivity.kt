/*
 * Builds five order-record tabs, each an ORListFragment given its tab position through setArgs.
 * They are bound to the pager and sliding tab strip using the same layout as the customers screen.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities

import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.lanterel.mishufresh.R
import com.lanterel.mishufresh.app.base.BaseActivity
import com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters.CusTeaPagerAdapter
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.fragments.ORListFragment

class OrderRecordActivity : BaseActivity() {

    override fun initView() {
        setActionTitle(getString(R.string.order_record))
        val tab_container = findViewById<SlidingTabLayout>(R.id.tab_container)
        val view_pager = findViewById<ViewPager>(R.id.view_pager)
        val fLst = mutableListOf<Fragment>()
        val titles = mutableListOf<String>()
        // Post-increment hands each fragment the current value, so the tabs get 0 through 4 in
        // title order. Reordering a block changes which argument a title pairs with.
        var i = 0
        titles.add(getString(R.string.label_all))
        fLst.add(ORListFragment().apply {
            setArgs(i++)
        })
        titles.add(getString(R.string.label_paid))
        fLst.add(ORListFragment().apply {
            setArgs(i++)
        })
        titles.add(getString(R.string.label_finished))
        fLst.add(ORListFragment().apply {
            setArgs(i++)
        })
        titles.add(getString(R.string.label_brokerage_paid))
        fLst.add(ORListFragment().apply {
            setArgs(i++)
        })

        titles.add(getString(R.string.label_invalid))
        fLst.add(ORListFragment().apply {
            setArgs(i++)
        })
        val adapter = CusTeaPagerAdapter(supportFragmentManager, titles, fLst)
        // This first sets the limit to 4, but the later assignment to 2 is the one that holds, so
        // pages more than two away from the current one may be dropped and rebuilt.
        view_pager.offscreenPageLimit = fLst.size -1
        view_pager.adapter = adapter
        view_pager.offscreenPageLimit = 2
        tab_container.setViewPager(view_pager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_customers
    }

    override fun isShowToolBar(): Boolean {
        return true
    }
}
