/*
 * Robolectric tests for app start: the launcher's permissions, ad timing and guide, the main
 * activity's four tabs and deep links, choosing a shop by location, and the home and category
 * lists, all against the stub server. Before each test newAppProcess resets the app's static
 * singletons by reflection so the test begins like a new process, and the After hook clears the
 * mishu.location property and the location statics. The app's clock moves only through advance;
 * idleFor lets real time pass for server replies while timers stand, and TestServer.waitFor blocks
 * for asynchronous results. Helpers find screens, tabs and home pages by fragment tags, and
 * serverWith points the app at a second server built from an edited seed.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.core.LauncherActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.category.CategoryFragment2;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.home.BrandsIdeaActivity;
import com.lanterel.mishufresh.core.home.HomeFragment;
import com.lanterel.mishufresh.core.home.ShopListActivity;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.user.LoginActivity;
import com.lanterel.mishufresh.core.user.UserFragment;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.stubserver.Store;
import com.lanterel.mishufresh.stubserver.StubServer;
import com.lanterel.mishufresh.widget.dialog.AppUpdateDialog;
import com.lanterel.mishufresh.widget.dialog.HotActivitiesDialog;
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The launcher and main tabs, choosing a shop, home and categories. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /** At the 科技园 shop (id 5); 南山 (3) is 2.9 km away, 福田 (8) 7.7 km. */
    private static final String AT_KEJIYUAN = "22.5405,113.953";

    /**
     * JUnit rule around each test, giving the default stub server, its login and its logged
     * events.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Puts in a new ShoppingManager, marks the config unloaded, forgets every location, drops the
     * dialog manager, empties the activity stack and clears the user; the update test also calls
     * it mid-test to start the app a second time.
     */
    @Before
    public void newAppProcess() throws Exception {
        // The app's singletons outlive a Robolectric test; a started app has them fresh.
        Constructor<ShoppingManager> shops = ShoppingManager.class.getDeclaredConstructor();
        // The constructor is not public, so it must be opened before newInstance.
        shops.setAccessible(true);
        setStatic(ShoppingManager.class, "mInstance", shops.newInstance());
        setStatic(AppConfig.class, "sConfigOK", false);
        setStatic(LocationManager.class, "sCurrentLocation", null);
        setStatic(LocationManager.class, "sCurrentLocationLoaded", false);
        setStatic(LocationManager.class, "sLastCaptureLocation", null);
        setStatic(BaseAlertDialog.class, "mDialogManager", null);
        ((List<?>) getStatic(MishuApplication.class, "sActivityStack")).clear();
        UserCenterManager.cleanUserData();
    }

    @After
    public void noLocation() throws Exception {
        // Removing the property makes later tests start without a location unless they set one.
        System.clearProperty("mishu.location");
        setStatic(LocationManager.class, "sCurrentLocation", null);
        setStatic(LocationManager.class, "sLastCaptureLocation", null);
    }

    // ---------------------------------------------------------------- the launcher and tabs

    @Test
    public void launcherShowsTheAdAndGuideThenMainOpensTheLinkAndSwitchesItsFourTabs() {
        // The app reads its position from mishu.location; at the 科技园 coordinates the nearest shop
        // is id 5.
        System.setProperty("mishu.location", AT_KEJIYUAN);
        startApp();
        // Deep link asking for the category page of category 3, passed on to MainActivity as the
        // Intent's data.
        Uri link = Uri.parse("mishu://app?res=goods&page=category&id=3");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The launcher asks for fine location and phone state together, in that order, in one
        // request.
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(asked.requestedPermissions));
        // Robolectric does not answer the request by itself, so allow grants both and calls the
        // result callback.
        allow(launcher, asked);
        // the server's ad is shown and keeps the launcher for its 3 s instead of 2
        TestServer.waitFor(((ImageView) launcher.findViewById(R.id.iv_ad_image))::hasOnClickListeners);
        // After 2 s nothing may start, since the ad holds the launcher; the next 1 s brings the
        // total to the ad's 3000 ms.
        advance(2000);
        assertNull(nextScreen(launcher));
        advance(1000);
        // first run: the guide instead of MainActivity; its last page's button goes on
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.pager_guide).getVisibility());
        assertNull(nextScreen(launcher));
        ViewPager guide = launcher.findViewById(R.id.viewpager);
        // Jumps to the last guide page without animation; the idle lets its button be laid out
        // before the search.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle();
        TestServer.find(guide, TextView.class, t -> "立即体验".contentEquals(t.getText())).performClick();
        // The guide's button must start MainActivity with the original link as data and finish the
        // launcher.
        Intent toMain = nextScreen(launcher);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(link, toMain.getData());
        assertTrue(launcher.isFinishing());

        // This controller is kept for newIntent, which delivers an Intent as a singleTask activity
        // receives it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        MainActivity m = main.get();
        assertEquals(HomeFragment.class, shownTab(m));
        // the link asks MainActivity (singleTask) for the category page of category 3
        Intent categoryPage = nextScreen(m);
        assertEquals("com.lanterel.mishufresh.show_category_page", categoryPage.getAction());
        // Delivering the started Intent back switches to the category tab and selects its bottom
        // bar item.
        main.newIntent(categoryPage);
        idle();
        assertEquals(CategoryFragment2.class, shownTab(m));
        assertTrue(m.findViewById(R.id.ll_category_page).isSelected());

        m.findViewById(R.id.ll_home_page).performClick();
        idle();
        assertEquals(HomeFragment.class, shownTab(m));
        m.findViewById(R.id.ll_user_page).performClick();
        // Real time for the user tab's server calls while the app clock stands, before the tab and
        // toasts are checked.
        idleFor(1500);
        assertEquals(UserFragment.class, shownTab(m));
        assertFalse(ShadowToast.showedToast("登录过期，请重新登录"));     // a guest is no expired session
        // the cart tab needs a login: the login screen opens and the tab stays on "me"
        m.findViewById(R.id.ll_shopping_car_page).performClick();
        idle();
        // The cart tab starts LoginActivity for a result rather than switching, so the user tab
        // stays shown and selected.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(UserFragment.class, shownTab(m));
        assertTrue(m.findViewById(R.id.ll_user_page).isSelected());
        // 30 s after the start the log host hears of it
        advance(30_000);
        // The launch event is sent once the 30 s timer fires; the server's log is polled until it
        // holds an event named launch.
        TestServer.waitFor(() -> server.server.logEvents().stream().anyMatch(e -> "launch".equals(e.get("event").getAsString())));
    }

    @Test
    public void mainStartedForTheUserPageShowsTheUserTab() {
        // The show_user_page action alone, without a link, must open MainActivity on the user tab.
        Intent toUser = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("com.lanterel.mishufresh.show_user_page");
        MainActivity m = Robolectric.buildActivity(MainActivity.class, toUser).setup().get();
        idleFor(1500);
        assertEquals(UserFragment.class, shownTab(m));
        assertTrue(m.findViewById(R.id.ll_user_page).isSelected());
    }

    @Test
    public void leavingTheLauncherWithBackOpensNothingLater() {
        // The call uses up the first-run flag, so the launcher skips the guide and would open
        // MainActivity after its wait.
        AppConfig.isFristInstallNeedGuide();    // not the first run: the delay would open MainActivity
        grantLocation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // Real time lets the ad reply arrive, so its 3 s timer starts while the app clock stands.
        idleFor(1500);                          // the ad is shown, its 3 s running
        launcher.onBackPressed();
        // The launcher is taken through pause, stop and destroy; 6 s of app time later, past the
        // ad's 3 s, no screen may have been started.
        controller.pause().stop().destroy();
        advance(6000);
        assertNull(nextScreen(launcher));
    }

    @Test
    public void aCategoryLinkWithOnlyAKeywordOpensTheSearchForIt() {
        // The link has a search keyword but no category id, so MainActivity opens the search
        // screen with that keyword instead.
        Uri link = Uri.parse("mishu://app?res=goods&page=category&search=苹果");
        MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent search = TestServer.nextStarted(m, SearchGoodsActivity.class);
        assertEquals("苹果", search.getStringExtra(SearchGoodsActivity.EXTRA_KEYWORD));
    }

    @Test
    public void welcomeAdIsShownOnlyWithinItsTimeWindow() throws Exception {
        AppConfig.isFristInstallNeedGuide();    // not the first run: no guide
        // the seeded ad runs from yesterday for 30 days and shows 3 s
        assertEquals(3000, launcherWaitMs());
        // a tap on it opens its page of the server in the app's web screen
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestServer.waitFor(((ImageView) launcher.findViewById(R.id.iv_ad_image))::hasOnClickListeners);
        // The click handler is set only once the ad has loaded, hence the wait before clicking;
        // MainActivity is started first, and it opens the ad's page in WebActivity.
        launcher.findViewById(R.id.iv_ad_image).performClick();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, TestServer.nextStarted(launcher, MainActivity.class)).setup().get();
        assertEquals(server.server.baseUrl() + "/h5/campaign.html", TestServer.nextStarted(m, WebActivity.class).getData().toString());
        // An ad that ended yesterday (days -10 to -1) is ignored, so the launcher uses its plain
        // 2000 ms.
        StubServer ended = serverWith(seed -> {
            seed.getAsJsonObject("welcome_ad").addProperty("start_days", -10);
            seed.getAsJsonObject("welcome_ad").addProperty("end_days", -1);
        });
        try {
            assertEquals(2000, launcherWaitMs());
        } finally {
            // Stopped in finally so a failed assertion does not leave the extra server running.
            ended.stop();
        }
        // An ad starting tomorrow is not yet shown either, giving the same 2000 ms.
        StubServer notYet = serverWith(seed -> seed.getAsJsonObject("welcome_ad").addProperty("start_days", 1));
        try {
            assertEquals(2000, launcherWaitMs());
        } finally {
            notYet.stop();
        }
    }

    @Test
    public void updateDialogOnlyWhenTheServersBuildIsNewerThanThisOne() throws Exception {
        // the seed's build is this build (29): no dialog
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of app time let the start timers fire; the config load is then awaited and
        // the looper idled before checking for the dialog.
        advance(2000);
        TestServer.waitFor(AppConfig::isConfigOK);
        idle();
        // The update dialog is looked up by its fragment tag, and none may exist when the server's
        // build is 29.
        assertNull(m.getSupportFragmentManager().findFragmentByTag("app_update_dialog"));

        // Resets the singletons so the second MainActivity loads the config again from the new
        // server.
        newAppProcess();
        StubServer newer = serverWith(seed -> {
            JsonObject android = seed.getAsJsonObject("app_update").getAsJsonObject("android");
            // Build 30 is newer than this build's 29, so the dialog must appear showing this desc.
            android.addProperty("build", 30);
            android.addProperty("desc", "3.0: 新增门店自提");
        });
        try {
            MainActivity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
            advance(2000);
            TestServer.waitFor(() -> m2.getSupportFragmentManager().findFragmentByTag("app_update_dialog") != null);
            AppUpdateDialog dialog = (AppUpdateDialog) m2.getSupportFragmentManager().findFragmentByTag("app_update_dialog");
            assertEquals("3.0: 新增门店自提",
                    ((TextView) dialog.getDialog().findViewById(R.id.tv_update_content)).getText().toString());
        } finally {
            newer.stop();
        }
    }

    // ---------------------------------------------------------------- choosing a shop

    @Test
    public void choosingAShopMakesItCurrentAndHomeReloadsForIt() {
        // mainAt returns once home page 0 has loaded for the shop chosen by location.
        MainActivity m = mainAt(AT_KEJIYUAN);
        // the nearest of the server's shops was chosen by location
        assertEquals("绿篮生鲜·科技园店", text(m, R.id.tv_shop_text));

        m.findViewById(R.id.btn_select_shop).performClick();
        ActivityController<ShopListActivity> list = Robolectric.buildActivity(ShopListActivity.class, nextScreen(m)).setup();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        // Three rows: closed shops are left out of the list.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        idle();
        // open shops only, nearest first, the current one tagged
        assertEquals("绿篮生鲜·科技园店", text(rows.getChildAt(0), R.id.tv_user_name));
        // Distances are formatted from the location: 0 m at 科技园, 2.9 km to 南山 as in AT_KEJIYUAN's
        // note, with the current shop tagged.
        assertEquals("距您 0m", text(rows.getChildAt(0), R.id.tv_deliver_status));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_tag_default).getVisibility());
        assertEquals("绿篮生鲜·南山店", text(rows.getChildAt(1), R.id.tv_user_name));
        assertEquals("距您 2.9km", text(rows.getChildAt(1), R.id.tv_deliver_status));

        // Row 1 is 南山 (id 3): the list finishes and the shop is both saved as last shop and made
        // current.
        rows.getChildAt(1).performClick();
        assertTrue(list.get().isFinishing());
        assertEquals(3, AppConfig.getLastShop().getId());
        assertEquals(3, ShoppingManager.getCurrentShop().getId());
        // home reloads: its name and its category pages are now the shop's (page tags carry the shop id)
        TestServer.waitFor(() -> homePages(m).contains("3000"));
        assertEquals("绿篮生鲜·南山店", text(m, R.id.tv_shop_text));
        // Home page tags end in shopId * 1000 + position, so shop 3's first page is 3000 and shop
        // 5's, now gone, was 5000.
        assertFalse(homePages(m).contains("5000"));
    }

    @Test
    public void aLocationAwayFromTheCurrentShopBringsANoticeThatLeadsToTheShopList() {
        startApp();
        // Shop 8 is made current first; the location then puts the user 7.7 km away from it.
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(8), false);   // 福田, chosen before
        System.setProperty("mishu.location", AT_KEJIYUAN);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The title is found by id under the content view, since the banner is added into the
        // activity's content.
        TextView title = TestServer.find(m.findViewById(android.R.id.content), TextView.class, t -> t.getId() == R.id.tv_title);
        assertEquals("定位与所在门店不符", title.getText().toString());
        View notice = (View) title.getParent().getParent();     // the banner (a tap anywhere on it)
        long t = SystemClock.uptimeMillis();
        // The tap is sent as a DOWN then an UP touch event at (10, 10), 50 ms apart, to the banner
        // view.
        notice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        notice.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(ShopListActivity.class.getName(), nextScreen(m).getComponent().getClassName());
    }

    @Test
    public void withoutAShopHomeMakesTheUserPickOne() {
        // location allowed but none found: the shop list, as a choice that must be made
        grantLocation();
        // No mishu.location is set, so location is allowed yet none is found, and the shop list
        // opens with must-select set.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent forced = nextScreen(m);
        assertEquals(ShopListActivity.class.getName(), forced.getComponent().getClassName());
        // The extra is read with a false default, so a missing extra would fail the assertion.
        assertTrue(forced.getBooleanExtra(ShopListActivity.EXTRA_IS_MUST_SELECT_ONE, false));

        // location not allowed: a dialog offers to pick a shop, the same way
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The dialog's negative button is the one that opens the shop list, again with must-select
        // set.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        forced = nextScreen(m2);
        assertTrue(forced.getBooleanExtra(ShopListActivity.EXTRA_IS_MUST_SELECT_ONE, false));
        // the list can't be left without a choice; a choice is kept
        ActivityController<ShopListActivity> list = Robolectric.buildActivity(ShopListActivity.class, forced).setup();
        RecyclerView rows = list.get().findViewById(R.id.recycler_view);
        // Three rows must arrive from the server before back and a selection are tried.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 3);
        idle();
        // onKeyDown returns true for back, meaning it is consumed: only a toast, and the list
        // stays open.
        assertTrue(list.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
        assertFalse(list.get().isFinishing());
        // With no location row 0 is 南山店, which becomes the last shop and then appears as the name
        // on the first MainActivity.
        rows.getChildAt(0).performClick();
        assertTrue(list.get().isFinishing());
        assertEquals("绿篮生鲜·南山店", AppConfig.getLastShop().getName());
        TestServer.waitFor(() -> "绿篮生鲜·南山店".equals(text(m2, R.id.tv_shop_text)));
    }

    // ---------------------------------------------------------------- home

    @Test
    public void homeShowsTheShopsContentAndItsCartButtonAddsAfterALogin() {
        MainActivity m = mainAt(AT_KEJIYUAN);
        TabLayout tabs = m.findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        // Each home tab's title lives in its custom view's tv_text.
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(text(tabs.getTabAt(i).getCustomView(), R.id.tv_text));
        assertEquals(Arrays.asList("热销推荐", "水果", "蔬菜", "肉禽蛋", "海鲜水产", "乳品烘焙", "粮油调味"), names);
        RecyclerView list = homeList(m, 0);
        // the banner on screen (the first: 水果) goes through AppInvokeHandler to its category
        ViewPager banners = TestServer.find(list.findViewById(R.id.banner_view), ViewPager.class, v -> true);
        // The banner on screen is the ImageView whose left edge equals the pager's scrollX, which
        // is the current page.
        TestServer.find(banners, ImageView.class, v -> v.getLeft() == banners.getScrollX()).performClick();
        // The first banner leads to category 1 through the category page Intent's category_id
        // extra.
        assertEquals(1, nextScreen(m).getIntExtra("category_id", 0));
        assertEquals(6, ((ViewGroup) list.findViewById(R.id.category_view)).getChildCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.activity_view).getVisibility());
        // the day's activity window pops up over it
        assertTrue(homePage(m, 0).getChildFragmentManager().findFragmentByTag("hot_activity_dialog") instanceof HotActivitiesDialog);
        assertEquals("车厘子", text(m, R.id.tv_search));
        list.findViewById(R.id.brands_idea_view).performClick();
        assertEquals(BrandsIdeaActivity.class.getName(), nextScreen(m).getComponent().getClassName());

        // the cart button of the first goods: a guest is sent to log in, nothing is added
        list.scrollToPosition(2);
        idle();
        View cartButton = TestServer.find(list, View.class, v -> v.getId() == R.id.btn_scar && v.isShown());
        cartButton.performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(m).getComponent().getClassName());
        // Nothing was added for the guest, so the cart badge stays gone.
        assertEquals(View.GONE, m.findViewById(R.id.tv_goods_num).getVisibility());

        // After the login the same shown button adds goods 101; the badge becomes 1 and the last
        // logged event is addCart for shop 5.
        server.login("13800000001");
        TestServer.find(list, View.class, v -> v.getId() == R.id.btn_scar && v.isShown()).performClick();
        TestServer.waitFor(() -> "1".contentEquals(((TextView) m.findViewById(R.id.tv_goods_num)).getText()));
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_goods_num).getVisibility());
        JsonObject added = server.server.logEvents().get(server.server.logEvents().size() - 1);
        assertEquals("addCart", added.get("event").getAsString());
        assertEquals(101, added.getAsJsonArray("goods_id").get(0).getAsInt());
        assertEquals(5, added.get("shop_id").getAsInt());
        assertEquals(1, ShoppingManager.getGoodsNumberInSCar(101));
    }

    // ---------------------------------------------------------------- categories

    @Test
    public void aCategoryIconOpensTheCategoryTabWithThatCategorysGoods() {
        ActivityController<MainActivity> main = startMainAt(AT_KEJIYUAN);
        MainActivity m = main.get();
        // home's 海鲜水产 icon goes through AppInvokeHandler to MainActivity.gotoCategoryPage
        View icons = homeList(m, 0).findViewById(R.id.category_view);
        ((View) TestServer.find(icons, TextView.class, t -> "海鲜水产".contentEquals(t.getText())).getParent()).performClick();
        Intent page = nextScreen(m);
        // 海鲜水产 is category 4; newIntent hands the page Intent to the kept controller.
        assertEquals(4, page.getIntExtra("category_id", 0));
        main.newIntent(page);
        // String.valueOf turns a null name into "null", so startsWith is safe before the list
        // loads.
        TestServer.waitFor(() -> String.valueOf(firstGoodsName(m)).startsWith("三文鱼切片"));
        assertEquals(CategoryFragment2.class, shownTab(m));
        RecyclerView first = m.findViewById(R.id.parent_frist_category);
        assertEquals(6, first.getAdapter().getItemCount());
        assertEquals(Arrays.asList("热销推荐", "鱼类", "虾蟹"), secondTabs(m));

        // another first-level category
        ((View) TestServer.find(first, TextView.class, t -> "肉禽蛋".contentEquals(t.getText())).getParent()).performClick();
        TestServer.waitFor(() -> String.valueOf(firstGoodsName(m)).startsWith("猪里脊肉"));
        assertEquals(Arrays.asList("热销推荐", "猪肉", "鸡鸭"), secondTabs(m));
    }

    @Test
    public void categoryGoodsComeRecommendedFirstThenByChildWithSoldOutLast() {
        MainActivity m = mainAt(AT_KEJIYUAN);
        // the category tab (水果: 时令水果 11, 进口水果 12; 101, 103, 105 recommended; 106 sold out)
        m.findViewById(R.id.ll_category_page).performClick();
        // Waits until the category goods list shows its first name.
        TestServer.waitFor(() -> firstGoodsName(m) != null);
        RecyclerView goods = m.findViewById(R.id.recycler);
        List<String> rows = new ArrayList<>();
        // Flattens the adapter's rows into group names and goods ids so the order can be compared
        // in one list.
        for (Object o : ((GoodsAdapter) goods.getAdapter()).getData()) {
            rows.add(o instanceof GoodsAdapter.CategoryEntity ? ((GoodsAdapter.CategoryEntity) o).mCategory.getName()
                    : String.valueOf(((GoodsAdapter.GoodsEntity) o).mGoods.getId()));
        }
        // The 热销推荐 group (101, 103, 105) comes first, then each child with its goods; 106, sold
        // out, is last in 进口水果.
        assertEquals(Arrays.asList("热销推荐", "101", "103", "105", "时令水果", "101", "102", "103", "104",
                "进口水果", "105", "107", "106"), rows);

        // the same category as a home page: goods by child, sold-out ones under their own title
        m.findViewById(R.id.ll_home_page).performClick();
        ((TabLayout) m.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestServer.waitFor(() -> homeList(m, 1) != null && ((HomeAdapter) homeList(m, 1).getAdapter()).getData().size() > 0);
        List<String> home = new ArrayList<>();
        for (Object o : ((HomeAdapter) homeList(m, 1).getAdapter()).getData()) {
            home.add(o instanceof HomeAdapter.SingleGoodsEntity ? String.valueOf(((HomeAdapter.SingleGoodsEntity) o).goods.getId())
                    : o instanceof HomeAdapter.GoodsTitleEntity ? ((HomeAdapter.GoodsTitleEntity) o).title
                    : ((HomeAdapter.CategoreEntity) o).mCategory.getName());
        }
        // On home the sold-out goods 106 follow their own title row rather than their child's.
        assertEquals(Arrays.asList("时令水果", "101", "102", "103", "104", "进口水果", "105", "107", "今日售罄，明日送达", "106"), home);
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity at a location, once the app has the server's shop list (it asks at start). */
    private MainActivity mainAt(String location) {
        return startMainAt(location).get();
    }

    /**
     * Sets the location, grants it, starts the app with its shop list, then waits until home page
     * 0's list has more than one item and idles.
     */
    private ActivityController<MainActivity> startMainAt(String location) {
        System.setProperty("mishu.location", location);
        grantLocation();
        startApp();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> homeList(main.get(), 0) != null && homeList(main.get(), 0).getAdapter().getItemCount() > 1);
        idle();
        return main;
    }

    /** The app's process starts (MishuApplication.onCreate) with the server set: it loads the shop list. */
    private static void startApp() {
        // Calling onCreate again re-runs the application's start-up against the server now set.
        RuntimeEnvironment.getApplication().onCreate();
        // Shop 5 in the list is taken as the sign that the shop list has arrived.
        TestServer.waitFor(() -> ShoppingManager.getShopById(5) != null);
    }

    /** How long (app clock) a launcher with its permissions stays before opening MainActivity. */
    private static long launcherWaitMs() {
        // Both permissions are granted first, so the launcher makes no request and starts its wait
        // at once.
        grantLocation();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idleFor(1500);                          // the ad's reply, app clock standing
        // Moves the app clock 500 ms at a time up to 5000 and returns the elapsed time at the
        // first started screen; a 3 s ad gives nothing through 2500 and MainActivity at 3000, and
        // -1 means nothing by 5 s.
        for (long t = 500; t <= 5000; t += 500) {
            advance(500);
            Intent next = nextScreen(launcher);
            if (next != null) return t;
        }
        return -1;
    }

    /** A second stub server from an edited copy of the seed, used by the app from now on. */
    private StubServer serverWith(Consumer<JsonObject> edit) throws Exception {
        // The seed is parsed as JSON, edited by the caller, then written to a temporary file
        // deleted on exit.
        Gson gson = new Gson();
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(Store.findSeed().toPath(), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(r, JsonObject.class);
        }
        edit.accept(seed);
        File f = File.createTempFile("seed", ".json");
        f.deleteOnExit();
        try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(seed, w);
        }
        // Port 0 lets the system pick a free port; mishu.server then points the app at this
        // server, and the caller must stop it.
        StubServer s = StubServer.start("127.0.0.1", 0, f);
        System.setProperty("mishu.server", s.baseUrl());
        return s;
    }

    private static void allow(Activity a, ShadowActivity.PermissionsRequest asked) {
        // The shadow grants the permissions, then the callback gets the same request code and
        // PERMISSION_GRANTED for each entry, since Robolectric does not call it itself.
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The next screen an activity started (the permission dialog is not one). */
    private static Intent nextScreen(Activity a) {
        Intent i;
        // Started Intents without a component, such as the permission request, are drained and
        // skipped; each call consumes what it reads.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    private static Class<?> shownTab(MainActivity m) {
        // Tabs are shown and hidden rather than replaced, so the shown tab is the first fragment
        // in the content container that is not hidden.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.content_containter && !f.isHidden()) return f.getClass();
        }
        return null;
    }

    /** A page of the home tabs (its fragment), or null before it exists. */
    private static Fragment homePage(MainActivity m, int position) {
        // HomeFragment is found by its class-name tag and returns null until added.
        Fragment home = m.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (home == null || !home.isAdded()) return null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Pager pages are tagged android:switcher:<pager>:<item id>; the item id modulo 1000
            // is the position, so 5001 is position 1.
            if (f.getTag() != null && f.getTag().startsWith("android:switcher:")
                    && Long.parseLong(f.getTag().substring(f.getTag().lastIndexOf(':') + 1)) % 1000 == position) return f;
        }
        return null;
    }

    /** The list of a home page, or null before it exists. */
    private static RecyclerView homeList(MainActivity m, int position) {
        Fragment page = homePage(m, position);
        // Null until the page and its view exist, so callers can poll it.
        return page == null || page.getView() == null ? null : TestServer.find(page.getView(), RecyclerView.class, v -> true);
    }

    private static String homePages(MainActivity m) {
        Fragment home = m.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        StringBuilder b = new StringBuilder();
        // All home page tags joined with spaces, for substring checks on item ids such as 3000.
        for (Fragment f : home.getChildFragmentManager().getFragments()) b.append(f.getTag()).append(' ');
        return b.toString();
    }

    private static String firstGoodsName(MainActivity m) {
        // Idles first so pending list updates show before reading; null means the list or its
        // first name is not there yet.
        idle();
        RecyclerView goods = m.findViewById(R.id.recycler);
        if (goods == null) return null;
        TextView name = TestServer.find(goods, TextView.class, t -> t.getId() == R.id.tv_name);
        return name == null ? null : name.getText().toString();
    }

    private static List<String> secondTabs(MainActivity m) {
        // Looked up inside the second-level container, since tab_layout is also home's tab bar id.
        TabLayout tabs = m.findViewById(R.id.second_category_containter).findViewById(R.id.tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
        return names;
    }

    private static String text(Activity a, int id) {
        // Casts to TextView, so the id must name a TextView in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the main looper tasks already due, without moving the app clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets server replies arrive for a while (real time) without moving the app's clock. */
    private static void idleFor(long ms) {
        // Loops on the real clock, idling and sleeping 10 ms each turn; an interrupt fails the
        // test as an AssertionError.
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the app's clock (its timers) on. */
    private static void advance(long ms) {
        // Runs every task due within ms of app time, so delayed timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // Static fields are read and set with a null receiver after making them accessible, since
        // they are not public.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
