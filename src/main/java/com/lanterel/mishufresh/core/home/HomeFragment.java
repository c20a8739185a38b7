/*
 * Runs the home screen. It builds one pager page and one custom tab per category, shows the
 * current shop name, asks for location access when the presenter requests it, and styles the
 * status bar white with dark icons. onCreateView binds the views, creates and starts a
 * HomePresenter, and registers for EventBus shop-change events. The presenter then drives the
 * screen through the HomeContract.View callbacks. Location state is checked again on resume, on
 * becoming visible, and after permission or settings results, and each outcome is passed to the
 * presenter. Analytics page start and end calls follow the fragment's visibility.
 */
package com.lanterel.mishufresh.core.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.home.adapters.SelectShopPopupAdapter;
import com.lanterel.mishufresh.core.home.interfaces.HomeContract;
import com.lanterel.mishufresh.core.home.presenters.HomePresenter;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.shopping.ScanQrcodeActivity;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.event.CurrentShopChangeEventMessage;
import com.lanterel.mishufresh.entity.event.LoginEventMessage;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.FlymeUtils;
import com.lanterel.mishufresh.utils.MIUIUtils;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements HomeContract.View, View.OnClickListener {

    /**
     * Request code for the runtime location permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQPC_LOCATION = 1;
    private static final int REQC_LOGIN = 2;
    /**
     * Request code for the system location settings screen, matched in onActivityResult.
     */
    private static final int REQC_SETTING_LOCATION = 3;
    @BindView(R.id.btn_category)
    ImageView mCategoryBtn;
    @BindView(R.id.iv_float_banner)
    ImageView mFloatBannerBtn;
    @BindView(R.id.view_net_disconnect)
    View mNetworkDisconnectView;
    @BindView(R.id.tv_app_notice)
    TextView mNoticeView;
    @BindView(R.id.btn_qrcode)
    View mQrcodeBtn;
    @BindView(R.id.btn_search)
    View mSearchBtn;
    @BindView(R.id.btn_select_shop)
    ViewGroup mSelectShopBtn;
    @BindView(R.id.view_status_bar_bg)
    View mStatusBarBgView;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * Kept so the prompt can be closed automatically once location becomes usable; set to null
     * after that dismissal.
     */
    private Dialog mNoLocationDialog;
    private HomePresenter mPresenter;
    private PopupWindow mSelectShopWindow;
    /**
     * Selected tabs get 18sp deep-colored text and a visible indicator and move the pager;
     * unselected tabs go back to 14sp dark text with no indicator. It assumes every tab has the
     * custom view built in setCategories.
     */
    private TabLayout.OnTabSelectedListener mTabSelectListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView textView = tab.getCustomView().findViewById(R.id.tv_text);
            textView.setTextSize(18);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_deep_color));
            tab.getCustomView().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            mViewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView textView = tab.getCustomView().findViewById(R.id.tv_text);
            textView.setTextSize(14);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_dark_color));
            tab.getCustomView().findViewById(R.id.indicator).setVisibility(View.GONE);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopChangedEvent(CurrentShopChangeEventMessage eventMessage) {
        // Events can arrive while the fragment is detached; skipping them then keeps the presenter
        // from updating a screen that isn't attached.
        if (!isAdded()) {
            return;
        }
        mPresenter.currentShopChanged(eventMessage.shop);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        // Marks the notice selected, which a TextView needs before marquee scrolling can run.
        mNoticeView.setSelected(true);

        // Sizes the placeholder to the status bar height so content starts below the bar;
        // changeStatusBarColor decides whether the placeholder is shown.
        ViewGroup.LayoutParams lp = mStatusBarBgView.getLayoutParams();
        lp.height = AppUtils.getStatusBarHeight(getActivity());

        mSearchBtn.setOnClickListener(this);
        mSelectShopBtn.setOnClickListener(this);
        mQrcodeBtn.setOnClickListener(this);
        mCategoryBtn.setOnClickListener(this);

        // The presenter is created before EventBus registration so onShopChangedEvent never finds
        // mPresenter null.
        mPresenter = new HomePresenter(this);
        mPresenter.start();
        changeStatusBarColor();
        // Paired with the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber, so the two must stay balanced.
        EventBus.getDefault().register(this);

        MobclickAgent.onPageStart("首页");
        MobclickAgent.onEvent(getContext(), "open_home");
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEventMessage eventMessage) {
    }

    /**
     * True only when the device's location service is on and fine-location permission is granted.
     */
    private boolean checkCanCaptureLocation() {
        return AppUtils.isLocationEnabled() && AppUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the white status bar each time this fragment is shown again.
        if (!hidden) {
            changeStatusBarColor();
        }


        if (!hidden) {
            // If the prompt is still open but the user has since enabled location elsewhere, the
            // prompt is closed and the presenter is told location can be captured.
            if (mNoLocationDialog != null && mNoLocationDialog.isShowing() && checkCanCaptureLocation()) {
                mNoLocationDialog.dismiss();
                mNoLocationDialog = null;
                mPresenter.setCanCaptureLocation(true);
            }
        }

        if (hidden) {
            MobclickAgent.onPageEnd("首页");
        } else {
            MobclickAgent.onEvent(getContext(), "open_home");
            MobclickAgent.onPageStart("首页");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning from another activity, such as settings, while this fragment is the
        // visible one; hidden fragments are handled in onHiddenChanged instead.
        if (!isHidden()) {
            if (mNoLocationDialog != null && mNoLocationDialog.isShowing() && checkCanCaptureLocation()) {
                mNoLocationDialog.dismiss();
                mNoLocationDialog = null;
                mPresenter.setCanCaptureLocation(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        MobclickAgent.onPageEnd("首页");
    }

    @Override
    public void setNetworkDisconnect(boolean disconnect) {
        mNetworkDisconnectView.setVisibility(disconnect ? View.VISIBLE : View.GONE);
        // The retry button restarts the presenter's whole load; the listener is set again on every
        // call.
        mNetworkDisconnectView.findViewById(R.id.btn_refresh).setOnClickListener(v -> mPresenter.start());
    }

    /**
     * On KitKat the window status bar can't be colored, so the white placeholder view is shown
     * under it. On Lollipop and later the placeholder is hidden and the window bar color is set
     * directly. The vendor helpers at the end run on every version.
     */
    private void changeStatusBarColor() {
        int color = ContextCompat.getColor(getActivity(), R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarBgView.setVisibility(View.VISIBLE);
            mStatusBarBgView.setBackgroundColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mStatusBarBgView.setVisibility(View.GONE);
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            //Android6.0状态栏中图标的显示控制
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Sets the flag value to only the light-status-bar flag, so the icons are drawn
                // dark on the white bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        MIUIUtils.setStatusBarLightMode(getActivity().getWindow(), true);
        FlymeUtils.setStatusBarDarkIcon(getActivity(), true);
    }

    @Override
    public void setCategories(List<Category> categories) {
        // A null or empty list leaves the current tabs and pages unchanged.
        if (categories == null || categories.size() <= 0) {
            return;
        }
        // Old page fragments are removed synchronously before the new adapter is set; otherwise
        // FragmentPagerAdapter could find and reattach them by their item-id tag. Allowing state
        // loss lets this run even after state has been saved.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments.size() > 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : fragments) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        mViewPager.setAdapter(new DataPagerAdapter(categories, getChildFragmentManager()));
        mTabLayout.removeAllTabs();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            // Inflated without a parent, so the layout params are set explicitly.
            View view = getLayoutInflater().inflate(R.layout.view_custom_tab, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView textView = view.findViewById(R.id.tv_text);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_dark_color));
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setCustomView(view);
            // Tab 0 is added as selected, but each tab's indicator is hidden right after it is
            // added, so the first tab's selected styling is applied by hand after the loop.
            mTabLayout.addTab(tab, i == 0);
            ((TextView) view.findViewById(R.id.tv_text)).setText(category.getName());
            view.findViewById(R.id.indicator).setVisibility(View.GONE);
        }
        // Clearing first stops listeners from stacking up when categories are set more than once;
        // the pager listeners below follow the same rule.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(mTabSelectListener);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in step with swipes; selecting the tab also applies its
                // selected styling through mTabSelectListener.
                mTabLayout.getTabAt(position).select();
            }
        });
        //init tab
        TabLayout.Tab tab = mTabLayout.getTabAt(0);
        TextView textView = tab.getCustomView().findViewById(R.id.tv_text);
        textView.setTextSize(18);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_content_text_deep_color));
        tab.getCustomView().findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        // Scrolls the tab strip back to its start so the first tab is visible after a rebuild.
        mTabLayout.scrollTo(0, 0);
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    @Override
    public void setShopName(CharSequence shopName, boolean showChangeShopBtn, boolean showError) {
        // Makes the shop selector visible, then shows the given name in it.
        mSelectShopBtn.setVisibility(View.VISIBLE);
        ((TextView) mSelectShopBtn.findViewById(R.id.tv_shop_text)).setText(shopName);
    }

    @Override
    public void setNeedOpenLocation(boolean prompt) {
        if (prompt) {
            showNoLocationPermissionDialog();
        }
    }

    @Override
    public void mustSelectOneShop() {
        // Opens the shop list in the mode where a shop has to be chosen.
        gotoShopList(true);
    }

    @Override
    public boolean isCanCaptureLocation() {
        return checkCanCaptureLocation();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                gotoSearchPage();
                break;
            case R.id.btn_qrcode:
                gotoScanQrcode();
                break;
            case R.id.btn_select_shop:
                gotoShopList(false);
                break;
            case R.id.btn_category:
                // Opens the category page with -1 and records one click event.
                MainActivity.gotoCategoryPage(getContext(), -1);
                MobclickAgent.onEventValue(getContext(), "click_home_category_btn", null, 1);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads the actual location state again instead of grantResults, so a service that is
        // switched off still counts as unusable.
        if (requestCode == REQPC_LOCATION) {
            mPresenter.setCanCaptureLocation(checkCanCaptureLocation());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored because the settings screen gives no useful result; the current
        // state is checked instead.
        if (requestCode == REQC_SETTING_LOCATION) {
            mPresenter.setCanCaptureLocation(checkCanCaptureLocation());
        }
    }

    private void gotoSearchPage() {
        Intent intent = new Intent(getContext(), SearchGoodsActivity.class);
        // The text in the search bar becomes the keyword; the extras are only added when it is
        // non-empty.
        String keyword = ((TextView) mSearchBtn.findViewById(R.id.tv_search)).getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra("keyword", keyword);
            intent.putExtra("is_straightway", false);
        }
        startActivity(intent);
    }

    private void gotoScanQrcode() {
        startActivity(new Intent(getActivity(), ScanQrcodeActivity.class));
    }

    private void gotoShopList(boolean mustSelectOne) {
        Intent intent = new Intent(getContext(), ShopListActivity.class);
        if (mustSelectOne) {
            // The flag is added only when true; otherwise the extra is left out.
            intent.putExtra("is_must_select_one", true);
        }
        startActivity(intent);
    }

    private void showNoLocationPermissionDialog() {
        // Non-cancelable prompt. The negative button forces shop selection. The positive button
        // opens location settings when the service is off, otherwise it requests the permission;
        // the results come back through onActivityResult or onRequestPermissionsResult. The dialog
        // reference is kept for automatic dismissal.
        mNoLocationDialog = new ContextAlertDialog()
                .setDialogContent("您还没有开启定位授权，开启后有助于提升您的购物体验")
                .setNegativeButton("选择门店", (dialog, which) -> gotoShopList(true))
                .setPositiveButton("开启定位", (dialog, which) -> {
                    if (!AppUtils.isLocationEnabled()) {
                        AppUtils.gotoLocationSetting(this, REQC_SETTING_LOCATION);
                    } else {
                        AppUtils.requestPermissions(this, REQPC_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                })
                .setCancelable(false, false)
                .show(getContext());
    }

    private void showSelectShop() {
        List<Shop> shopList = mPresenter.getValidShop();
        // With fewer than two valid shops there is nothing to choose between, so no popup is
        // shown.
        if (shopList == null || shopList.size() <= 1) {
            return;
        }
        // A second call while the popup is open just closes it, so the method toggles.
        if (mSelectShopWindow != null && mSelectShopWindow.isShowing()) {
            mSelectShopWindow.dismiss();
            return;
        }
        Point point = AppUtils.getScreenSize(getActivity());
        int halfWidth = point.x / 2;
        LinearLayout containerLayoutAll = new LinearLayout(getContext());
        containerLayoutAll.setOrientation(LinearLayout.VERTICAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            containerLayoutAll.setElevation(AppUtils.dp2px(getContext(), 8));
        }
        containerLayoutAll.setBackgroundColor(Color.WHITE);
        ListView listView = new ListView(getContext());
        listView.setDividerHeight(0);
        SelectShopPopupAdapter adapter = new SelectShopPopupAdapter(shopList);
        listView.setAdapter(adapter);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerLayoutAll.addView(listView, layoutParams);

        mSelectShopWindow = new PopupWindow(containerLayoutAll, halfWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mSelectShopWindow.setOutsideTouchable(false);
        mSelectShopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener((parent, view, position, id) -> mSelectShopWindow.dismiss());
        // The x offset centers the half-screen-wide popup under the button. For example, a 1080px
        // screen gives halfWidth 540; with a 200px button the offset is -(270 - 100) = -170, so
        // both centers sit 100px right of the button's left edge.
        mSelectShopWindow.showAsDropDown(mSelectShopBtn, -(halfWidth / 2 - mSelectShopBtn.getWidth() / 2), 0);
    }

    /**
     * Each position builds a fresh HomeDataFragment for its category. Item ids include the current
     * shop, so a shop change produces new page fragments instead of reused ones.
     */
    private static class DataPagerAdapter extends FragmentPagerAdapter {

        private List<HomeDataFragment> mFragmentList = new ArrayList<>();
        private List<Category> mCategoryList;

        public DataPagerAdapter(List<Category> categories, FragmentManager fm) {
            super(fm);
            mCategoryList = categories;
        }

        @Override
        public Fragment getItem(int position) {
            return HomeDataFragment.newInstances(mCategoryList.get(position));
        }


        @Override
        public int getCount() {
            return mCategoryList.size();
        }

        @Override
        public long getItemId(int position) {
            // Shop 7 at position 2 gives id 7002, so ids stay unique only while there are fewer
            // than 1000 categories. This also needs a current shop to be set whenever pages are
            // created.
            return ShoppingManager.getCurrentShop().getId() * 1000 + position;
        }
    }
}
