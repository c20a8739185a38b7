/*
 * Shows the user's coupons in one of two modes, chosen from the launching intent's action. Browse
 * mode pages through three coupon lists (unused, used, expired) in tabs. Pick mode shows one list
 * built from coupons passed in the intent and returns the chosen coupon as the activity result. In
 * both modes the visible list fragment is registered on a shared Observable. When the exchange
 * screen reports success, that Observable tells the fragment to refresh.
 */
package com.lanterel.mishufresh.core.coupons;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.AppToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * action 为 ACTION_SELECT 时为选择优惠券模式，否则为浏览模式
 */
public class CouponActivity extends BaseActivity implements AppToolBar.ActionMenuOnClickListener, CouponsListFragment.OnCouponsSelectedListener {

    /**
     * Intent extra keys: the list extra must hold an ArrayList of Coupon, and the id extra is an
     * int that defaults to -1 when absent.
     */
    public static final String EXTRA_COUPON_LIST = "4kUKCVxW";
    public static final String EXTRA_COUPON_ID = "whz8SFzj";

    public static final String ACTION_SELECT = "0M9WeSXQ";
    public static final String ACTION_BROWSE = "Pyyg66Oy";

    public static final String OUT_SELECTED_COUPON = "6xMCPXtw";

    /**
     * Local ids for the toolbar's exchange button and for the exchange screen's request code; they
     * only need to stay distinct within this activity.
     */
    private final int ACTION_RIGHT_BTN_ID = 501;
    private final int REQUEST_EXCHANGE = 601;

    /**
     * Set in getLayoutId and read again in initView, so initView relies on getLayoutId having run
     * first.
     */
    private String cAction;

    private Observable cObservable;

    @Override
    protected int getLayoutId() {
        cAction = getIntent().getAction();
        // A missing action falls back to browse mode. Any other unknown action gets layout id 0,
        // and initView then builds neither view.
        if (cAction == null)
            cAction = ACTION_BROWSE;
        switch (cAction) {
            case ACTION_BROWSE:
                return R.layout.activity_coupon_browse;
            case ACTION_SELECT:
                return R.layout.activity_coupon;
        }
        return 0;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.coupon));
        super.setActionRightMenu(
                new AppToolBar.ActionMenuItem(ACTION_RIGHT_BTN_ID, "兑换", ContextCompat.getColor(this, R.color.action_bar_title_text_colr), 0),
                this);


        // java.util.Observable only notifies when changed (its own flag, not hasChanged()), and
        // setChanged is protected. Setting it before each notify lets this activity reach every observer.
        cObservable = new Observable() {
            @Override
            public void notifyObservers(Object arg) {
                setChanged();
                super.notifyObservers(arg);
            }
        };
        //创建视图
        switch (cAction) {
            case ACTION_BROWSE: //查看列表
                createBrowseView();
                break;
            case ACTION_SELECT: //选择列表
                createPickView();
                break;
        }

        // Server time is in seconds; multiplying by 1000L does the math in long. For example,
        // 1,700,000,000 × 1000 would overflow an int.
        UserCenterManager.updateCouponReadTime(AppConfig.getServerTime() * 1000L);
    }

    private void createBrowseView() {
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tab_container);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_coupon_page);
        //准备三个视图
        List<Fragment> views = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        titles.add("未使用");
        views.add(CouponsListFragment.newInstance(1));
        titles.add("已使用");
        views.add(CouponsListFragment.newInstance(2));
        titles.add("已过期");
        views.add(CouponsListFragment.newInstance(3));

        // Only the first tab (unused coupons) observes, so a successful exchange refreshes only
        // that list. The cast requires the fragment to implement Observer.
        this.cObservable.addObserver((Observer) views.get(0));
        BrowsePagerAdapter pagerAdapter = new BrowsePagerAdapter(getSupportFragmentManager(), titles, views);

        // With three pages the limit is 2, so all pages stay alive and none is rebuilt when
        // switching tabs.
        pager.setOffscreenPageLimit(views.size() - 1); //预加载
        pager.setAdapter(pagerAdapter);

        mSlidingTabLayout.setViewPager(pager);
    }

    private void createPickView() {
        // Null if the launcher omitted the list extra; it is passed on unchanged to the fragment.
        ArrayList<Coupon> coupons = (ArrayList<Coupon>) getIntent().getSerializableExtra(EXTRA_COUPON_LIST);
        int couponId = getIntent().getIntExtra(EXTRA_COUPON_ID, -1);

        CouponsListFragment fragment = CouponsListFragment.newPickInstance(coupons, couponId);

        // In pick mode the single fragment is the only observer, so an exchange refreshes this
        // list.
        this.cObservable.addObserver((Observer) fragment);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Only delegates; it is the exit path after a coupon is selected.
     */
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onItemClick(AppToolBar.ActionMenuItem actionMenuItem) {
        switch (actionMenuItem.Id) {
            case ACTION_RIGHT_BTN_ID:
                startActivityForResult(new Intent(this, ExchangeActivity.class), REQUEST_EXCHANGE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EXCHANGE:
                // The no-argument notifyObservers forwards to notifyObservers(null), which hits
                // the override above and so always reaches the registered fragment.
                if (RESULT_OK == resultCode) {
                    //刷新列表
                    cObservable.notifyObservers();
                }
                break;
        }
    }

    @Override
    public void onCouponsSelected(ArrayList<Coupon> coupon, Coupon selectedCoupon) {
        Intent i = new Intent();
        i.putExtra(OUT_SELECTED_COUPON, selectedCoupon);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 浏览模式下的分页适配器
     */
    private class BrowsePagerAdapter extends FragmentPagerAdapter {

        /**
         * Titles and pages are parallel lists matched by index. getCount uses the page list, so
         * the titles list must be at least as long.
         */
        private List<String> cTitles;
        private List<Fragment> cPages;

        private BrowsePagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> pages) {
            super(fm);
            cTitles = titles;
            cPages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            return cPages.get(position);
        }

        @Override
        public int getCount() {
            return cPages.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return cTitles.get(position);
        }
    }
}
