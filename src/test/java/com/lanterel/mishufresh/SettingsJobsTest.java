/*
 * Robolectric tests that drive the settings-side screens end to end against the local server held
 * by the TestServer rule. They cover customer service and feedback, the web page bridge, the
 * two-step join application, the franchise picture grid, the settings rows, the tell-friends share
 * and the goods share tabs. Tests that need a shop call loginInShop first, and the After hook
 * resets the debug switch and the user. Each screen is built in a try-with-resources
 * ActivityController, and an Intent taken from one screen's started activities builds the next.
 * Results are checked on the screen (toasts, adapters, enabled buttons) and in the server's store
 * rows.
 */
package com.lanterel.mishufresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import com.flyco.tablayout.SlidingTabLayout;
import com.lanterel.mishufresh.core.partnerplan.distributeSale.ui.activities.ShareGoodsActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.widget.dialog.ShareDialog;
import com.lanterel.mishufresh.core.setting.AgreementActivity;
import com.lanterel.mishufresh.core.setting.DiffuseActivity;
import com.lanterel.mishufresh.core.user.CustomerServiceActivity;
import com.lanterel.mishufresh.widget.dialog.EnableDebugDialog;
import com.lanterel.mishufresh.core.setting.SettingsActivity;
import com.lanterel.mishufresh.core.setting.VersionActivity;
import com.lanterel.mishufresh.utils.AppUtils;
import java.io.File;
import java.nio.file.Files;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import com.lanterel.mishufresh.core.joinus.adapters.JoinRecordAdapter;
import com.lanterel.mishufresh.core.joinus.ui.activities.JoinRecordActivity;
import com.lanterel.mishufresh.core.joinus.ui.activities.JoinUs1Activity;
import com.lanterel.mishufresh.core.joinus.ui.activities.JoinUs2JiamengActivity;
import com.lanterel.mishufresh.core.joinus.ui.activities.JoinUs2TexuActivity;
import com.lanterel.mishufresh.entity.http.JoinApply;
import com.lanterel.mishufresh.widget.dialog.BottomListMenuDialog;
import android.net.Uri;
import android.app.AlertDialog;
import android.webkit.WebView;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.core.WebActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import java.lang.reflect.Method;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanterel.mishufresh.core.setting.FeedbackActivity;
import com.lanterel.mishufresh.core.setting.FeedbackHistoryActivity;
import com.lanterel.mishufresh.core.setting.adapters.FeedbackHistoryAdapter;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.SelectAttentionView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Account signed in by server.login; the join form types the same number as its phone field.
     */
    private static final String PHONE = "13800000001";

    /**
     * JUnit rule around each test; its server field is the backing server whose store() tables,
     * cart lines and baseUrl() the assertions read.
     */
    @Rule
    public TestServer server = new TestServer();

    /**
     * Runs after every test because debug mode and the logged-in user live in static app state,
     * and one test left on would change the bridge and cart behaviour of later ones.
     */
    @After
    public void forgetUser() {
        AppConfig.setEnableDebug(false);
        UserCenterManager.cleanUserData();
    }

    /**
     * Logs in, asks for the shop list and blocks until shopId is in it, then makes that shop
     * current so cart, goods and feedback calls carry it.
     */
    private void loginInShop(int shopId) {
        server.login(PHONE);
        ShoppingManager.updateShopList();
        // updateShopList returns before the reply arrives, so without this wait getShopById could
        // still give null to setCurrentShop in the next step.
        TestServer.waitFor(() -> ShoppingManager.getShopById(shopId) != null);
        ShoppingManager.setCurrentShop(ShoppingManager.getShopById(shopId), false);
    }

    /** Customer service's question rows open their answer page; its feedback row opens feedback, which needs a type and a description, is sent to feedBack/add and shows in the history. */
    @Test
    public void feedbackIsRefusedWithoutTextThenSentAndSeenInHistory() {
        loginInShop(3);
        Intent feedback;
        try (ActivityController<CustomerServiceActivity> c = Robolectric.buildActivity(CustomerServiceActivity.class).setup()) {
            CustomerServiceActivity a = c.get();
            // Rows are found by their visible string resource in the decor view; the click must
            // start AgreementActivity with a Source extra whose title is the question's own.
            findText(a.getWindow().getDecorView(), a.getString(R.string.cs_deliver_troubles)).performClick();
            AgreementActivity.Source answer = (AgreementActivity.Source) TestServer.nextStarted(a, AgreementActivity.class).getSerializableExtra("extra_load_source");
            assertEquals("配送问题", answer.title);
            findText(a.getWindow().getDecorView(), a.getString(R.string.cs_feedback_service)).performClick();
            feedback = TestServer.nextStarted(a, FeedbackActivity.class);
        }
        try (ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class, feedback).setup()) {
            FeedbackActivity a = c.get();
            SelectAttentionView types = a.findViewById(R.id.select_trouble_view);
            // Child index 1 of the selector is picked; the stored row later has type 2, so the
            // sent type is this index plus one.
            types.getChildAt(1).performClick();
            // First commit has a type but no description: the screen must only toast and stay
            // open, so nothing reaches the server.
            a.findViewById(R.id.btn_commit).performClick();
            shadowOf(Looper.getMainLooper()).idle();                  // ToastUtils posts from a thread not named "main"
            assertEquals("请提供问题描述", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());

            ((EditText) a.findViewById(R.id.et_trouble_desc)).setText("  菜叶发黄  ");
            a.findViewById(R.id.btn_commit).performClick();
            // The screen finishes only after the server's reply, so finishing is the sign the
            // feedback was accepted.
            TestServer.waitFor(a::isFinishing);
            assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        }
        // Row 0 of the server's feedback table must be the one just sent, with trimmed text and
        // type 2.
        List<JsonObject> rows = server.server.store().rows("feedback");
        assertEquals("菜叶发黄", rows.get(0).get("content").getAsString());
        assertEquals(2, rows.get(0).get("type").getAsInt());

        try (ActivityController<FeedbackHistoryActivity> c = Robolectric.buildActivity(FeedbackHistoryActivity.class).setup()) {
            RecyclerView list = c.get().findViewById(R.id.recycler_view);
            FeedbackHistoryAdapter adapter = (FeedbackHistoryAdapter) list.getAdapter();
            // The history list loads from the server asynchronously; its adapter is polled until
            // it has at least one row.
            TestServer.waitFor(() -> adapter.getData().size() > 0);
            assertEquals("菜叶发黄", adapter.getData().get(0).getContent());
        }
    }
    /** A page served from the H5 base calls the outerInterface bridge; only trusted hosts (or debug) reach the cart; tel: links ask before dialling. */
    @Test
    public void webPageBridgeAddsGoodsToTheCartAndTelLinksAskBeforeDialling() throws Exception {
        loginInShop(3);
        // Page URL on the test server's own /h5/ path, so the page is served from the H5 base
        // while its host is 127.0.0.1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.setData(Uri.parse(server.server.baseUrl() + "/h5/campaign.html"));
        try (ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, intent).setup()) {
            WebView web = c.get().findViewById(R.id.web_view);
            // The object registered under "outerInterface" is taken from the WebView shadow and
            // its method called by reflection, as the page's script would call it.
            Object bridge = shadowOf(web).getJavascriptInterface("outerInterface");
            Method add = bridge.getClass().getMethod("addGoodsToSCar", String.class, String.class);
            // Lets the reflective call work even when the bridge's class or method is not public.
            add.setAccessible(true);

            // With debug off the host is refused, so user 10001's cart in shop 3 must stay empty.
            add.invoke(bridge, "301", "9001");                       // 127.0.0.1 is not the app's host
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(server.server.store().cartLines(10001, 3).isEmpty());

            AppConfig.setEnableDebug(true);                           // as EnableDebugDialog's switch does
            // the page's first two buttons, called as their onclick calls the bridge
            Matcher button = Pattern.compile("onclick=\"add\\((\\d+),'([^']*)'\\)").matcher(new okhttp3.OkHttpClient().newCall(
                    new okhttp3.Request.Builder().url(server.server.baseUrl() + "/h5/campaign.html").build()).execute().body().string());
            // Stops after two buttons, or earlier if the page has fewer; after the n-th call it
            // waits for n cart lines, so each add is confirmed before the next.
            for (int n = 1; n <= 2 && button.find(); n++) {
                add.invoke(bridge, button.group(1), button.group(2));
                // A final copy of n for the lambda, which cannot capture the changing loop
                // variable.
                int lines = n;
                TestServer.waitFor(() -> server.server.store().cartLines(10001, 3).size() == lines);
            }
            assertEquals(2, server.server.store().cartLines(10001, 3).size());

            // true means the WebView does not load the tel: link itself; the client shows a
            // confirmation dialog instead.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4001234567"));
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // Confirming the dialog and idling the main looper lets the dial Intent be started
            // with the same tel: URI.
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent dial = shadowOf(c.get()).getNextStartedActivity();
            assertEquals("tel:4001234567", dial.getData().toString());
        }
    }
    /** Step one needs name, phone and a type; the 加盟合作 form needs every field, goes to joinUs/add and shows in the records. */
    @Test
    public void franchiseApplicationNeedsEveryFieldThenIsSentAndListedInRecords() {
        // Only a login is needed here: the join screens use no current shop.
        server.login(PHONE);
        Intent next;
        try (ActivityController<JoinUs1Activity> c = Robolectric.buildActivity(JoinUs1Activity.class).setup()) {
            JoinUs1Activity a = c.get();
            ((EditText) a.findViewById(R.id.et_input_name)).setText("张三");
            ((EditText) a.findViewById(R.id.et_phone)).setText("13800000001");
            // Name and phone alone keep Next disabled until a cooperation type is chosen.
            assertFalse(a.findViewById(R.id.btn_next).isEnabled());          // no cooperation type yet
            a.findViewById(R.id.menu_select_way).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            BottomListMenuDialog menu = null;
            // The menu is a fragment dialog; the last BottomListMenuDialog among the activity's
            // fragments is used.
            for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof BottomListMenuDialog) menu = (BottomListMenuDialog) f;
            // The items live in the fragment's view when it has one, otherwise in its dialog's
            // window.
            View root = menu.getView() != null ? menu.getView() : menu.getDialog().getWindow().getDecorView();
            ((ViewGroup) root.findViewById(R.id.menu_items_container)).getChildAt(0).performClick();
            assertTrue(a.findViewById(R.id.btn_next).isEnabled());
            a.findViewById(R.id.btn_next).performClick();
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(JoinUs2JiamengActivity.class.getName(), next.getComponent().getClassName());
        }
        Intent records;
        try (ActivityController<JoinUs2JiamengActivity> c = Robolectric.buildActivity(JoinUs2JiamengActivity.class, next).setup()) {
            JoinUs2JiamengActivity a = c.get();
            ((EditText) a.findViewById(R.id.et_address)).setText("长宁路1号");
            ((EditText) a.findViewById(R.id.et_money)).setText("300000");
            ((EditText) a.findViewById(R.id.et_acreage)).setText("120");
            a.findViewById(R.id.rb_shop_community).performClick();
            a.findViewById(R.id.rb_experience_yes).performClick();
            // Every field is filled except the area, and that alone still disables Next.
            assertFalse(a.findViewById(R.id.btn_next).isEnabled());          // no area picked
            a.findViewById(R.id.menu_select_area).performClick();
            // Pressing the picker's complete button without changing it accepts its first choice;
            // the content checked below holds "上海市 黄浦区" from it.
            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.complete)).performClick();
            assertTrue(a.findViewById(R.id.btn_next).isEnabled());
            a.findViewById(R.id.btn_next).performClick();
            TestServer.waitFor(a::isFinishing);
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            // On success the form finishes and starts the records screen; that Intent builds
            // JoinRecordActivity below.
            records = shadowOf(a).getNextStartedActivity();
        }
        // The application is stored as one content string, so fields are checked by substring; the
        // acreage 120 is sent as "120平方米".
        String sent = server.server.store().rows("joinus").get(0).get("content").getAsString();
        assertTrue(sent, sent.contains("上海市 黄浦区") && sent.contains("张三") && sent.contains("120平方米") && sent.contains("社区店"));

        try (ActivityController<JoinRecordActivity> c = Robolectric.buildActivity(JoinRecordActivity.class, records).setup()) {
            // The first RecyclerView in the window is taken, found by type rather than id.
            RecyclerView list = findView(c.get().getWindow().getDecorView(), RecyclerView.class);
            JoinRecordAdapter adapter = (JoinRecordAdapter) list.getAdapter();
            TestServer.waitFor(() -> adapter.getData().size() > 0);
            // Entry 2 of the record's infoList holds the cooperation type chosen in step one.
            assertEquals("加盟合作", adapter.getData().get(0).getJoinUsApply().infoList.get(2).text);
        }
    }

    /** Nine pictures fill the 特许经营 form's grid and take its add button away; deleting one brings the button back. */
    @Test
    public void franchisePicturesDeletedFromAFullGridBringTheAddButtonBack() {
        // The step-one result is built by hand so the franchise form can be started directly with
        // its EXTRA_APPLY.
        JoinApply apply = new JoinApply();
        apply.addEntity("合作方式", "特许经营");
        try (ActivityController<JoinUs2TexuActivity> c = Robolectric.buildActivity(JoinUs2TexuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JoinUs2TexuActivity.class).putExtra(JoinUs1Activity.EXTRA_APPLY, apply)).setup()) {
            JoinUs2TexuActivity a = c.get();
            ViewGroup grid = a.findViewById(R.id.select_image_containter);
            View add = a.findViewById(R.id.btn_select_image);
            // Nine paths reach the grid's limit in one call.
            a.addSelectedImage(Arrays.asList("/p1.jpg", "/p2.jpg", "/p3.jpg", "/p4.jpg", "/p5.jpg", "/p6.jpg", "/p7.jpg", "/p8.jpg", "/p9.jpg"));
            assertEquals(9, grid.getChildCount());
            // At nine pictures the add button is detached from the grid, so its parent is null.
            assertNull(add.getParent());
            // Deleting the first picture must reattach the add button, so the count stays nine:
            // eight pictures plus the button.
            grid.getChildAt(0).findViewById(R.id.btn_delete).performClick();
            assertEquals(grid, add.getParent());
            assertEquals(9, grid.getChildCount());
        }
    }

    /**
     * First TextView under v whose text matches; contentEquals compares characters, so styled
     * CharSequence text also matches.
     */
    private static View findText(View v, String text) {
        return TestServer.find(v, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /**
     * First view under v of the given class, matching any instance.
     */
    private static <T extends View> T findView(View v, Class<T> type) {
        return TestServer.find(v, type, found -> true);
    }
    /** Settings shows the image cache size and clears it, keeps the push switch in AppConfig, and the version screen checks the server's app_update. */
    @Test
    public void settingsClearsImageCacheSwitchesPushAndChecksForUpdate() throws Exception {
        // One 2048-byte file in image_cache gives the size row a known value.
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "image_cache");
        cache.mkdirs();
        Files.write(new File(cache, "a.jpg").toPath(), new byte[2048]);
        try (ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            SettingsActivity a = c.get();
            TextView size = a.findViewById(R.id.text_cache_size);
            // The expected text comes from the app's own AppUtils.fBitSize, so the test does not
            // fix its unit format.
            assertEquals(AppUtils.fBitSize(2048), size.getText().toString());
            a.findViewById(R.id.menu_clear_cache).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
            assertEquals(AppUtils.fBitSize(0), size.getText().toString());
            // The folder stays but holds no files.
            assertEquals(0, cache.list().length);

            // Push starts enabled, and one click on the check box turns it off in AppConfig at
            // once.
            assertTrue(AppConfig.isClouldPushEnable());
            a.findViewById(R.id.cb_push_message).performClick();
            assertFalse(AppConfig.isClouldPushEnable());

            // The version row starts VersionActivity, whose status text is polled until the
            // server's answer is shown.
            a.findViewById(R.id.menu_version_info).performClick();
            Intent version = shadowOf(a).getNextStartedActivity();
            try (ActivityController<VersionActivity> v = Robolectric.buildActivity(VersionActivity.class, version).setup()) {
                TextView status = v.get().findViewById(R.id.text_update_status);
                TestServer.waitFor(() -> "已是最新版本".equals(status.getText().toString()));   // server's build 29 = this build
            }
        }
    }
    /** Sharing from "tell friends" goes through ShareUtils to the share stand-in, whose failure the screen reports; ten taps on the QR code open EnableDebugDialog. */
    @Test
    public void tellFriendsShareReportsFailureAndTenQrTapsOpenDebugDialog() {
        try (ActivityController<DiffuseActivity> c = Robolectric.buildActivity(DiffuseActivity.class).setup()) {
            DiffuseActivity a = c.get();
            // The share runs through the main looper, so the toast is read only after idling.
            a.findViewById(R.id.text_st_wfriend).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("分享失败"));

            View qr = a.findViewById(R.id.iv_qrcode);
            // Nine taps must not open the dialog; the idle after each batch lets any pending
            // fragment commit run before the check.
            for (int i = 0; i < 9; i++) qr.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(hasDebugDialog(a));
            qr.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(hasDebugDialog(a));
        }
    }

    /** Switching ShareGoodsActivity to the poster or the QR code tab draws that page into an image and offers it in ShareDialog; a platform's share reaches the share stand-in, whose failure the dialog reports. */
    @Test
    public void posterAndQrTabsShareTheirImage() {
        loginInShop(3);
        // Goods 101 is fetched through the app's own API call, so the activity gets the server's
        // full goods object.
        Goods goods = TestServer.d(ShoppingApi.getGoodsDetail(101));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareGoodsActivity.class).putExtra(ShareGoodsActivity.EXTRA_GOODS, goods);
        try (ActivityController<ShareGoodsActivity> c = Robolectric.buildActivity(ShareGoodsActivity.class, intent).setup()) {
            ShareGoodsActivity a = c.get();
            // Tabs 1 and 2 are the poster and QR code pages; tab 0 is not shared here.
            for (int tab : new int[]{1, 2}) {
                // Clears earlier toasts so each tab's assertion sees only its own share result.
                ShadowToast.reset();
                ((SlidingTabLayout) a.findViewById(R.id.tab_share_way)).getTitleView(tab).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The ShareDialog that the tab switch added to the activity's fragment manager.
                ShareDialog share = TestServer.dialog(a.getSupportFragmentManager(), ShareDialog.class);
                share.getView().findViewById(R.id.btn_weixin).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(tab + ": " + ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("分享失败"));
                // Dismissed so the next tab opens and checks a new dialog.
                share.dismiss();
            }
        }
    }

    /**
     * True when any fragment of the activity is an EnableDebugDialog; used after idling, so
     * committed fragments are visible.
     */
    private static boolean hasDebugDialog(DiffuseActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof EnableDebugDialog) return true;
        return false;
    }
}
