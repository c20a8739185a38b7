/*
 * Feeds a ViewPager from two lists matched by index. pages supplies the fragments and the page
 * count, and titles supplies the label for the same position, so titles needs at least as many
 * entries as pages.
 */
package com.lanterel.mishufresh.core.partnerplan.distributeSale.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class CusTeaPagerAdapter(fm: FragmentManager, titles: List<String>, pages: List<Fragment>) :
    FragmentPagerAdapter(fm) {
    private val mTitles = titles
    private val mPages = pages

    override fun getItem(position: Int) = mPages[position]

    override fun getCount() = mPages.size

    override fun getPageTitle(position: Int) = mTitles[position]
}
