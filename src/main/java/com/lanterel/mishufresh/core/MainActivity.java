/*
 * Hosts the app's main screen: four bottom tabs (home, category, shopping cart, user), each backed
 * by a fragment that is created lazily and shown while the others are hidden. Every tab switch
 * goes through BottomTabsClickListener.onClick, whether it comes from a tap, from setTabSelected,
 * or from an intent action that a static goto method sends and handleNewIntent dispatches.
 * EventBus events on the main thread update the cart badge and the unread dot. They also drop the
 * category, cart or user fragment after a shop change, logout or login timeout, so that
 * reselecting the tab builds a new one. Navigations that need login are parked and replayed from
 * onActivityResult, and startup schedules delayed update, ad and log requests.
 */
package com.lanterel.mishufresh.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.category.CategoryFragment2;
import com.lanterel.mishufresh.core.home.HomeFragment;
import com.lanterel.mishufresh.core.home.ShopListActivity;
import com.lanterel.mishufresh.core.shopping.ShoppingCarFragment;
import com.lanterel.mishufresh.core.user.UserFragment;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.event.AutoCaptureLocationEventMessage;
import com.lanterel.mishufresh.entity.event.CurrentShopChangeEventMessage;
import com.lanterel.mishufresh.entity.event.LoginEventMessage;
import com.lanterel.mishufresh.entity.event.LoginTimeOutEventMessage;
import com.lanterel.mishufresh.entity.event.NetworkStatusEventMessage;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.entity.event.UserModuleNoticeEventMessage;
import com.lanterel.mishufresh.entity.http.AppUpdateEntity;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.WelcomeAd;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.AppInnerNotificationManager;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.AppUpdateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MainActivity extends BaseActivity{

    /**
     * Intent actions sent by the goto methods and dispatched in handleNewIntent; each one selects
     * a single tab.
     */
    private static final String ACTION_SHOW_HOME_PAGE = "com.lanterel.mishufresh.show_home_page";
    private static final String ACTION_SHOW_SHOPPING_CAR_PAGE = "com.lanterel.mishufresh.show_shopping_car_page";
    private static final String ACTION_SHOW_CATEGORY_PAGE = "com.lanterel.mishufresh.show_category_page";
    private static final String ACTION_SHOW_USER_PAGE = "com.lanterel.mishufresh.show_user_page";
    /**
     * The category id extra is written only when positive and is read with a default of 0.
     */
    private static final String EXTRA_CATEGORY_ID = "category_id";
    private static final String EXTRA_INVALID_DATA = "invalid_data";
    public static final String EXTRA_LAUNCHER_AD = "welcome_ad";

    /**
     * Request codes matched in onActivityResult: 0x1f << 8 = 7936 resumes a parked app invoke
     * after login, and 0xf << 8 = 3840 reopens the cart tab after login. They must stay distinct
     * for that switch.
     */
    private static final int REQC_LOGIN_APP_INVOKE = 0x1f << 8;
    private static final int REQC_SHOPPING_CAR_LOGIN = 0xf << 8;

    private FragmentManager mFragmentManager;
    private View mHomeTab;
    private View mCategoryTab;
    private View mShoppingCarTab;
    private View mUserTab;
    private View mUserNoReadPointView;

    /**
     * Each tab fragment is created on first selection and set back to null when removed, so the
     * next selection builds a fresh instance.
     */
    private HomeFragment mHomeFragment;
    private CategoryFragment2 mCategoryFragment;
    private ShoppingCarFragment mShoppingCarFragment;
    private UserFragment mUserFragment;
    private BottomTabsClickListener mBottomTabsClickListener = new BottomTabsClickListener();
    private TextView mShoppingCarNumView;
    private View mStatusBarBgView;
    /**
     * An invoke that failed because login was needed, kept until the REQC_LOGIN_APP_INVOKE result
     * arrives and then replayed once.
     */
    private AppInvokeHandler.InvokeResult mInvokeResult = null;

    // 获取购物车view在窗口中的位置和尺寸
    public static Pair<Point, Point> getShopingCarLocationInWindow() {
        // Uses the first MainActivity registered with the application and returns null when none
        // exists or its layout lacks the view. The first Point is the view's top-left corner in
        // window coordinates, and the second is its width and height.
        List<BaseActivity> activitys = MishuApplication.getActivity(MainActivity.class.getName());
        if (activitys == null || activitys.size() <= 0) {
            return null;
        }
        View v = activitys.get(0).findViewById(R.id.iv_landlord_icon);
        if (v == null) {
            return null;
        }
        int[] pos = new int[2];
        v.getLocationInWindow(pos);
        return Pair.create(new Point(pos[0], pos[1]), new Point(v.getWidth(), v.getHeight()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserModuleNoticeEvent(UserModuleNoticeEventMessage eventMessage) {
        // Looked up lazily because the event can arrive after registration in onCreate but before
        // onResume has bound the view.
        if (mUserNoReadPointView == null) {
            mUserNoReadPointView = findViewById(R.id.iv_user_point);
        }
        mUserNoReadPointView.setVisibility(UserCenterManager.checkUserModuelHasNoRead() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusEvent(NetworkStatusEventMessage eventMessage) {
        // A retry happens only on reconnect, and only while the config has not been fetched
        // successfully.
        if (eventMessage.isConnceted) {
            if (!AppConfig.isConfigOK()) {
                AppConfig.requestConfig();//网络状态改变时尝试同步config配置
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCarGoodsChangedEvent(SCarGoodsUpdateEventMessage eventMessage) {
        setShoppingCarNum(eventMessage.number);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentShopChangedEvent(CurrentShopChangeEventMessage eventMessage) {
        // After a shop change, the category and cart fragments still hold the old shop's data, so
        // they are removed and nulled. If one of them was the visible tab, reselecting it creates
        // a new fragment in a transaction committed after the removal.
        if (mCategoryFragment != null && mCategoryFragment.isAdded()) {
            removeFragments(mCategoryFragment);
            mCategoryFragment = null;
            if (mBottomTabsClickListener.mCurrentSelectedTab == mCategoryTab) {
                setTabSelected(mCategoryTab);
            }
        }
        //切换门店后将购物车刷新
        if (mShoppingCarFragment != null && mShoppingCarFragment.isAdded()) {
            removeFragments(mShoppingCarFragment);
            mShoppingCarFragment = null;
            if (mBottomTabsClickListener.mCurrentSelectedTab == mShoppingCarTab) {
                setTabSelected(mShoppingCarTab);
            }
        }
    }

    /**
     * 退出的时候显示首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEventMessage eventMessage) {
        // On logout the badge is cleared and the cart fragment is dropped. A visible cart tab
        // falls back to home, because reselecting the cart would require login.
        if (!eventMessage.isLogin) {
            setShoppingCarNum(0);
            removeFragments(mShoppingCarFragment);
            mShoppingCarFragment = null;
            if (mBottomTabsClickListener.mCurrentSelectedTab == mShoppingCarTab) {
                setTabSelected(mHomeTab);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginTimeOutEvent(LoginTimeOutEventMessage eventMessage) {
        // Unlike a plain logout, this also drops the user fragment. When the user tab is visible,
        // the current tab is cleared before it is reselected, so the listener records no previous
        // tab, and the nulled field makes onUserTabSelected build a new UserFragment.
        UserCenterManager.cleanUserData();
        setShoppingCarNum(0);
        removeFragments(mShoppingCarFragment, mUserFragment);
        mShoppingCarFragment = null;
        mUserFragment = null;
        if (mBottomTabsClickListener.mCurrentSelectedTab == mShoppingCarTab) {
            setTabSelected(mHomeTab);
        } else if (mBottomTabsClickListener.mCurrentSelectedTab == mUserTab) {
            mBottomTabsClickListener.mCurrentSelectedTab = null;
            setTabSelected(mUserTab);
        }
        ToastUtils.showLongToast("登录过期，请重新登录");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutoCaptureLocationEvent(AutoCaptureLocationEventMessage message) {
        // No switch is suggested while no shop is chosen, or when the nearest shop is already the
        // current one.
        Shop currentShop = ShoppingManager.getCurrentShop();
        if (currentShop == null) {
            return;
        }
        Location changedLocation = message.getLocation();
        Shop minDistanceShop = ShoppingManager.findMinDistanceShop(changedLocation);
        if (minDistanceShop.getId() == currentShop.getId()) {
            return;
        }
        int currentShopLocationDiff = (int) LocationManager.caculateDistance(currentShop.getLatitude(), currentShop.getLongitude(),
                changedLocation.getLatitude(), changedLocation.getLongitude());
        int minDiffShopLocationDiff = (int) LocationManager.caculateDistance(minDistanceShop.getLatitude(), minDistanceShop.getLongitude(),
                changedLocation.getLatitude(), changedLocation.getLongitude());
        // A switch is suggested when the current shop is beyond 3000 and the nearest is within it,
        // or when both are within 3000 and the nearest is closer. Example: current 5000 and
        // nearest 2000 notifies; current 1500 and nearest 800 notifies; current 5000 and nearest
        // 4000 does not.
        if ((currentShopLocationDiff > 3000 && minDiffShopLocationDiff <= 3000) ||
                (currentShopLocationDiff <= 3000 && minDiffShopLocationDiff < currentShopLocationDiff)) {
            /**
             * 切换门店提醒间隔
             */
            if (AppConfig.getServerTime() - AppConfig.getLastChangeShopTime() > 24 * 60 * 60) {
                AppInnerNotificationManager.showNotication("定位与所在门店不符", "可在门店列表中切换，祝您购物愉快！",
                        new Intent(this, ShopListActivity.class));
                AppConfig.saveLastChangeShopTime();
            }
        }
    }

    public static void gotoHomePage(Context context, boolean isInvalidData) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_SHOW_HOME_PAGE);
        intent.putExtra(EXTRA_INVALID_DATA, isInvalidData);
        context.startActivity(intent);
    }

    public static void gotoUserPage(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_SHOW_USER_PAGE);
        context.startActivity(intent);
    }

    public static void gotoCategoryPage(Context context, int categoryId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_SHOW_CATEGORY_PAGE);
        // Only a positive id is sent. Otherwise handleNewIntent reads the default 0, and the
        // category fragment is asked for category 0.
        if (categoryId > 0) {
            intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        }
        context.startActivity(intent);
    }

    public static void gotoShoppingCarPage(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(ACTION_SHOW_SHOPPING_CAR_PAGE);
        context.startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher instead of finishing, so this activity and its
        // fragments stay alive.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    /**
     * 解决主页fragment被杀导致的字体变小，图片点击bug
     * 异常说明：app被停留在后台，系统决定杀死后台进程，所有的资源都被回收会导致app重新布局等这些操作。
     * FragmentManagerState 是系统用来保存fragment创建过的信息，而app内部的处理并没有把这个保存的信息还原
     * 导致程序异常，所以在这方法里面需要是什么都不做，让系统处理好
     *
     * @param outState
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initView() {
        mShoppingCarNumView = findViewById(R.id.tv_goods_num);
        mStatusBarBgView = findViewById(R.id.view_statusbar_bg);
        // Sizes the view under the status bar to the device's status bar height.
        mStatusBarBgView.getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        mFragmentManager = getSupportFragmentManager();
        initBottomNavigationView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUserNoReadPointView == null) {
            mUserNoReadPointView = findViewById(R.id.iv_user_point);
        }
        mUserNoReadPointView.setVisibility(UserCenterManager.checkUserModuelHasNoRead() ? View.VISIBLE : View.GONE);
    }

    /**
     * Zero or a negative count hides the badge; a count such as 3 shows the text "3".
     */
    private void setShoppingCarNum(int carNum) {
        if (carNum <= 0) {
            mShoppingCarNumView.setVisibility(View.GONE);
        } else {
            mShoppingCarNumView.setVisibility(View.VISIBLE);
            mShoppingCarNumView.setText(carNum + "");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Translucent status is set before super.onCreate, and only for API 19 and 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        int shoppingCarNum = ShoppingManager.getShoppingCarNumber();
        setShoppingCarNum(shoppingCarNum);
        // setTabSelected ignores a null tab, so home opens here only if the tab views are already
        // bound. executePendingTransactions then commits the home fragment at once, so the isAdded
        // checks reached from handleNewIntent see it as attached.
        setTabSelected(mHomeTab);
        mFragmentManager.executePendingTransactions();
        handleNewIntent(getIntent());
        // 检测app版本升级
        getWindow().getDecorView().postDelayed(this::checkAppUpdate, 2000);
        MishuApplication.getMainHandler().postDelayed(this::getWelcomeAd, 10 * 1000);
        EventBus.getDefault().register(this);
        MishuApplication.getMainHandler().postDelayed(ServerLogApi::launch, 30 * 1000);
        LocationManager.autoCaptureLocation();
        // A launcher ad is opened only when its jump target starts with http, ignoring case, which
        // also covers https; other targets are not handled here.
        WelcomeAd.Ad ad = (WelcomeAd.Ad) getIntent().getSerializableExtra(EXTRA_LAUNCHER_AD);
        if (ad != null && !AppUtils.isEmpty(ad.getJumpTo()) && ad.getJumpTo().toLowerCase().startsWith("http")) {
            AppInvokeHandler.handleInvoke(this, Uri.parse(ad.getJumpTo()));
        }
        //在app启动时若是已登录就刷新用户数据
        if (UserCenterManager.isLogin()) {
            UserCenterManager.refreshUserData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so that events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running instance go through the same dispatch as the launch
        // intent in onCreate.
        handleNewIntent(intent);
    }

    private void handleNewIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // An empty or unknown action leaves the tab unchanged, but any data URI is still handled
        // below.
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case ACTION_SHOW_HOME_PAGE:
                    // Going home while logged out also drops a leftover cart fragment. With the
                    // invalid-data flag, the home fragment is dropped too, so setTabSelected
                    // builds a new one.
                    if (!UserCenterManager.isLogin()) {
                        removeFragments(mShoppingCarFragment);
                        mShoppingCarFragment = null;
                    }
                    if (intent.getBooleanExtra(EXTRA_INVALID_DATA, false)) {
                        removeFragments(mHomeFragment); // data invalid , just remove it
                        mHomeFragment = null;
                    }
                    setTabSelected(mHomeTab);
                    break;
                case ACTION_SHOW_CATEGORY_PAGE:
                    // The id travels on the tab's tag, which the listener reads and then clears.
                    mCategoryTab.setTag(intent.getIntExtra(EXTRA_CATEGORY_ID, 0));
                    setTabSelected(mCategoryTab);
                    break;
                case ACTION_SHOW_SHOPPING_CAR_PAGE:
                    setTabSelected(mShoppingCarTab);
                    break;
                case ACTION_SHOW_USER_PAGE:
                    setTabSelected(mUserTab);
                    break;
                default:
                    break;
            }
        }
        if (intent.getData() != null) {
            handleInvoke(intent.getData());
        }
    }

    private void handleInvoke(@NonNull Uri uri) {
        AppInvokeHandler.InvokeResult result = AppInvokeHandler.handleInvoke(this, uri);
        // 失败原因1：需要先登录
        if (!result.isSucceed && result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
            mInvokeResult = result;
            UserCenterManager.isLogin(this, REQC_LOGIN_APP_INVOKE);
        }
    }

    private void initBottomNavigationView() {
        ViewGroup navigationViewParent = findViewById(R.id.navigation_view);
        mHomeTab = navigationViewParent.findViewById(R.id.ll_home_page);
        mCategoryTab = navigationViewParent.findViewById(R.id.ll_category_page);
        mUserTab = navigationViewParent.findViewById(R.id.ll_user_page);
        mShoppingCarTab = navigationViewParent.findViewById(R.id.ll_shopping_car_page);
        // Every tab goes through the one listener; the category tab first reports an analytics
        // event.
        mHomeTab.setOnClickListener(v -> mBottomTabsClickListener.onClick(v));
        mCategoryTab.setOnClickListener(v -> {
            MobclickAgent.onEventValue(MainActivity.this, "click_root_category_tab", null, 1);
            mBottomTabsClickListener.onClick(v);
        });
        mUserTab.setOnClickListener(v -> mBottomTabsClickListener.onClick(v));
        mShoppingCarTab.setOnClickListener(v -> mBottomTabsClickListener.onClick(v));
    }

    /**
     * Programmatic selection runs the same onClick path as a tap, including the login check for
     * the cart.
     */
    private void setTabSelected(View tabView) {
        if (tabView != null) {
            mBottomTabsClickListener.onClick(tabView);
        }
    }


    private boolean onHomeTabSelected() {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        addFragment(mHomeFragment);
        return true;
    }

    private boolean onCategoryTabSelected(int category_id) {
        if (mCategoryFragment == null) {
            mCategoryFragment = new CategoryFragment2();
        }
        mCategoryFragment.selectCategory(category_id);
        addFragment(mCategoryFragment);
        return true;
    }

    private boolean onShoppingCarTabSelected() {
        // When not logged in, this returns false and the selection is refused. The request code is
        // the one onActivityResult uses to reselect the cart after RESULT_OK.
        if (!UserCenterManager.isLogin(MainActivity.this, REQC_SHOPPING_CAR_LOGIN)) {
            return false;
        }
        if (mShoppingCarFragment == null) {
            mShoppingCarFragment = new ShoppingCarFragment();
        }
        addFragment(mShoppingCarFragment);
        return true;
    }

    private boolean onUserTabSelected() {
        if (mUserFragment == null) {
            mUserFragment = new UserFragment();
        }
        addFragment(mUserFragment);
        return true;
    }

    /**
     * Every attached tab fragment is hidden and the target is shown or added in a single
     * transaction, so exactly that one is visible afterwards. The class name serves as the
     * fragment's tag in the container.
     */
    private void addFragment(BaseFragment fragment) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideAllFragments(transaction);
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.content_containter, fragment, fragment.getClass().getName()).commitAllowingStateLoss();
        }
    }

    /**
     * Only fragments that exist and are attached are hidden; nulled or removed ones are skipped.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (mHomeFragment != null && mHomeFragment.isAdded()) {
            transaction.hide(mHomeFragment);
        }
        if (mCategoryFragment != null && mCategoryFragment.isAdded()) {
            transaction.hide(mCategoryFragment);
        }
        if (mShoppingCarFragment != null && mShoppingCarFragment.isAdded()) {
            transaction.hide(mShoppingCarFragment);
        }
        if (mUserFragment != null && mUserFragment.isAdded()) {
            transaction.hide(mUserFragment);
        }
    }

    /**
     * Null and detached entries are skipped, so callers can pass fields that were never created.
     * The transaction is committed even when nothing was removed.
     */
    private void removeFragments(Fragment... fragments) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (Fragment f : fragments) {
            if (f != null) {
                if (f.isAdded()) {
                    transaction.remove(f);
                }
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQC_SHOPPING_CAR_LOGIN:
                // The cart is reopened only after a successful login.
                if (resultCode == RESULT_OK) {
                    setTabSelected(mShoppingCarTab);
                }
                break;
            case REQC_LOGIN_APP_INVOKE:
                // The parked invoke is replayed for any result code and then cleared so it runs
                // only once.
                if (mInvokeResult != null) {
                    AppInvokeHandler.handleInvoke(this, mInvokeResult.action);
                    mInvokeResult = null;
                }
                break;

        }
    }

    /**
     * Shared by real taps and setTabSelected. The tab view's id decides which fragment is shown,
     * and the selected state moves only when that tab accepts.
     */
    private class BottomTabsClickListener implements View.OnClickListener {

        private View mCurrentSelectedTab;
        private View mLastSelectedTab;

        @Override
        public void onClick(View v) {
            boolean isTabValid;
            switch (v.getId()) {
                case R.id.ll_home_page:
                    isTabValid = onHomeTabSelected();
                    break;
                case R.id.ll_category_page:
                    // The category id arrives as an Integer tag and is cleared before use, so it
                    // applies to this one selection only. Later plain clicks, or any other tag
                    // type, give 0.
                    Object objCategoryId = v.getTag();
                    v.setTag(null);
                    int categoryId = 0;
                    if (objCategoryId != null && objCategoryId instanceof Integer) {
                        categoryId = (int) objCategoryId;
                    }
                    isTabValid = onCategoryTabSelected(categoryId);
                    break;
                case R.id.ll_shopping_car_page:
                    isTabValid = onShoppingCarTabSelected();
                    break;
                case R.id.ll_user_page:
                    isTabValid = onUserTabSelected();
                    break;
                default:
                    isTabValid = false;
                    break;
            }
            // A refused tab, such as the cart while logged out, keeps the previous tab selected.
            if (!isTabValid) {
                return;
            }
            mLastSelectedTab = mCurrentSelectedTab;
            if (mLastSelectedTab != null) {
                mLastSelectedTab.setSelected(false);
            }
            mCurrentSelectedTab = v;
            mCurrentSelectedTab.setSelected(true);
        }
    }

    public void checkAppUpdate() {
        AppConfig.checkNeedUpdate(new Subscriber<AppUpdateEntity>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Asks the publisher for a single update entity.
                s.request(1);
            }

            @Override
            public void onNext(AppUpdateEntity appUpdateEntity) {
                AppUpdateEntity.Android android = appUpdateEntity.getAndroid();
                if (android == null) {
                    return;
                }
                // The dialog appears only when the reported build number exceeds 29. A missing
                // Android section or an error shows nothing.
                if (android.getBuild() > 29) {
                    AppUpdateDialog.create(android).showStatic();
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getWelcomeAd() {
        UserApi.getWelcomeAd().subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity entity) {
                // Only status code 1 counts as success. A success with no payload saves null,
                // which clears the stored welcome ad; otherwise the inner ad is saved.
                if (entity.getStatusCode() != 1) {
                    return;
                }
                WelcomeAd welcomeAd = (WelcomeAd) entity.getD();
                if (welcomeAd == null) {
                    AppConfig.savaWelcomeAd(null);
                } else {
                    AppConfig.savaWelcomeAd(welcomeAd.getWelcomeAd());
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }
}
