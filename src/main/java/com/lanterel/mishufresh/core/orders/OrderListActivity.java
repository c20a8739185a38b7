/*
 * Hosts the order list as five swipeable tabs, one OrdersFragment per TABS key, with a sliding tab
 * strip bound to the pager. The intent picks which tab opens first and whether Back goes to the
 * user page in MainActivity instead of finishing normally. Fragments ask getCurrentTab which tab
 * key is currently showing.
 */
package com.lanterel.mishufresh.core.orders;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        OrdersFragment.MasterInterface {

    public static final String EXTRA_ORDER_STATUS = "ORDER_TYPE";
    public static final String EXTRA_BACK_TO_USER_PAGE = "extra_back_to_user_page";
    /**
     * This order defines page positions: getCurrentTab indexes this array by pager position, so
     * fragments must be built in this same order.
     */
    public static final String[] TABS = {"all", "pay", "delivery", "accept", "complete"};

    private ViewPager cViewPager;
    private OrderListPagerAdapter cPagerAdapter;
    private boolean cBackToUserPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_list;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.my_orders));
        cBackToUserPage = getIntent().getBooleanExtra(EXTRA_BACK_TO_USER_PAGE, false);
        String currentTab = getIntent().getStringExtra(EXTRA_ORDER_STATUS);
        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_container);
        cViewPager = (ViewPager) findViewById(R.id.view_pages);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Defaults to the first tab; a missing or unknown status extra leaves it at 0, since
        // equals against null is false. For example, "delivery" gives index 2.
        int index = 0;
        for (int i = 0; i < TABS.length; i++) {
            String tab = TABS[i];
            fragments.add(OrdersFragment.newInstance(tab));
            titles.add(OrdersFragment.getTitle(this, tab));
            if (tab.equals(currentTab)) {
                index = i;
            }
        }
        cPagerAdapter = new OrderListPagerAdapter(getSupportFragmentManager(), fragments, titles);
        // With five tabs this is 4, so every page stays alive and none is rebuilt while swiping.
        cViewPager.setOffscreenPageLimit(fragments.size() - 1);
        cViewPager.setAdapter(cPagerAdapter);
        cViewPager.addOnPageChangeListener(this);
        // The tab strip needs the pager's adapter already set, so this must follow setAdapter.
        tabLayout.setViewPager(cViewPager);
        cViewPager.setCurrentItem(index);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "open_order_list");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        // When opened with the flag, Back jumps to the user page instead of popping this screen.
        if (cBackToUserPage) {
            MainActivity.gotoUserPage(this);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public String getCurrentTab() {
        return TABS[cViewPager.getCurrentItem()];
    }
}
