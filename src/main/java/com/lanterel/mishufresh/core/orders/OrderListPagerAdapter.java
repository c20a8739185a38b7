/*
 * Serves a fixed, prebuilt list of fragments and a matching list of titles to a ViewPager. Both
 * lists are kept by reference and must stay the same length, with entries aligned by index. The
 * page count comes from the fragment list alone, so a shorter title list would fail on lookup.
 */
package com.lanterel.mishufresh.core.orders;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class OrderListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> cFtList;
    private List<String> cPageTitles;

    public OrderListPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<String> titleList) {
        super(fm);
        this.cFtList = fragmentList;
        this.cPageTitles = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return cFtList.get(position);
    }

    @Override
    public int getCount() {
        return cFtList.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return cPageTitles.get(position);
    }
}
