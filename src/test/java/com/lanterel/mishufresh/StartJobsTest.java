package com.lanterel.mishufresh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.mishufresh.core.LauncherActivity;
import com.lanterel.mishufresh.core.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Rule
    public TestServer server = new TestServer();

    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String txt = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v.getVisibility() == View.VISIBLE ? "" : " vis=" + v.getVisibility()) + txt);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    static void idle(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void freshProcess() throws Exception {
        java.lang.reflect.Constructor<com.lanterel.mishufresh.manager.ShoppingManager> k = com.lanterel.mishufresh.manager.ShoppingManager.class.getDeclaredConstructor();
        k.setAccessible(true);
        java.lang.reflect.Field f = com.lanterel.mishufresh.manager.ShoppingManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, k.newInstance());
        com.lanterel.mishufresh.manager.UserCenterManager.cleanUserData();
    }

    static <T> T find(View root, Class<T> cls, java.util.function.Predicate<T> p) {
        if (cls.isInstance(root) && root.isShown() && p.test(cls.cast(root))) return cls.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) { T t = find(((ViewGroup) root).getChildAt(i), cls, p); if (t != null) return t; }
        return null;
    }

    @Test
    public void explore3() throws Exception {
        freshProcess();
        System.setProperty("mishu.location", "22.5405,113.953,科技园");
        try {
        com.lanterel.mishufresh.manager.ShoppingManager.updateShopList();
        TestServer.waitFor(() -> com.lanterel.mishufresh.manager.ShoppingManager.getShopById(5) != null);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = mc.get();
        idle(2000); idle(500);
        System.out.println("MAIN NEXT " + shadowOf(m).getNextStartedActivity());
        System.out.println("SHOP " + com.lanterel.mishufresh.manager.ShoppingManager.getCurrentShop().getName()+ " text=" + ((TextView) m.findViewById(R.id.tv_shop_text)).getText());
        m.findViewById(R.id.btn_select_shop).performClick();
        Intent si = shadowOf(m).getNextStartedActivity();
        ActivityController<com.lanterel.mishufresh.core.home.ShopListActivity> sc = Robolectric.buildActivity(com.lanterel.mishufresh.core.home.ShopListActivity.class, si).setup();
        idle(1500);
        RecyclerView rv = sc.get().findViewById(R.id.recycler_view);
        dump(rv, "");
        rv.getChildAt(1).performClick();
        idle(500);
        System.out.println("finishing " + sc.get().isFinishing() + " last=" + com.lanterel.mishufresh.app.AppConfig.getLastShop().getName());
        idle(1500); idle(500);
        System.out.println("text=" + ((TextView) m.findViewById(R.id.tv_shop_text)).getText());
        for (Fragment f : m.getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + f + " hidden=" + f.isHidden()); for (Fragment g : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + g + " " + g.getTag()); }
        // J04: + without login
        View plus = find(m.findViewById(R.id.view_pager), View.class, v -> v.getId() == R.id.btn_scar);
        plus.performClick();
        System.out.println("PLUS NEXT " + shadowOf(m).getNextStartedActivity());
        String phone = "13800000001";
        java.util.concurrent.atomic.AtomicReference<com.lanterel.mishufresh.entity.http.HttpEntity> reply = new java.util.concurrent.atomic.AtomicReference<>();
        com.lanterel.mishufresh.http.api.UserApi.getVerifyCode(phone).subscribe(new com.lanterel.mishufresh.http.subscriber.DefaultSubscriber<com.lanterel.mishufresh.entity.http.HttpEntity>() { public void onNext(com.lanterel.mishufresh.entity.http.HttpEntity e) { reply.set(e); } });
        TestServer.waitFor(() -> reply.get() != null);
        java.util.concurrent.atomic.AtomicBoolean in = new java.util.concurrent.atomic.AtomicBoolean();
        com.lanterel.mishufresh.manager.UserCenterManager.login(phone, server.server.lastSmsCode(phone), ((com.lanterel.mishufresh.entity.http.VerifyCodeData) reply.get().getD()).getToken(), new com.lanterel.mishufresh.manager.UserCenterManager.Callback() {
            public void onSucceed(Object d) { in.set(true); } public void onFailed(String msg) { throw new AssertionError(msg); } });
        TestServer.waitFor(in);
        idle(1000);
        plus = find(m.findViewById(R.id.view_pager), View.class, v -> v.getId() == R.id.btn_scar);
        plus.performClick();
        idle(1000); idle(300);
        System.out.println("BADGE " + ((TextView) m.findViewById(R.id.tv_goods_num)).getText() + " vis=" + m.findViewById(R.id.tv_goods_num).getVisibility());
        dump(m.findViewById(R.id.view_pager), "");
        // J05
        m.findViewById(R.id.ll_category_page).performClick();
        idle(1500); idle(500);
        for (Fragment f : m.getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + f + " hidden=" + f.isHidden()); for (Fragment g : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + g + " " + g.getTag()); }
        dump(m.findViewById(R.id.content_containter), "");
        MainActivity.gotoCategoryPage(m, 3);
        Intent ci = shadowOf(m).getNextStartedActivity();
        mc.newIntent(ci);
        idle(1500); idle(500);
        dump(m.findViewById(R.id.content_containter), "");
        } finally { System.clearProperty("mishu.location"); }
    }

    @Test
    public void explore2() {
        System.setProperty("mishu.location", "22.5405,113.953,科技园");
        try {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = mc.get();
        idle(2000); idle(500);
        System.out.println("MAIN NEXT " + shadowOf(m).getNextStartedActivity());
        System.out.println("SHOP " + com.lanterel.mishufresh.manager.ShoppingManager.getCurrentShop().getName());
        dump(m.findViewById(R.id.content_containter), "");
        m.findViewById(R.id.btn_select_shop).performClick();
        Intent si = shadowOf(m).getNextStartedActivity();
        System.out.println("SHOPLIST " + si);
        ActivityController<com.lanterel.mishufresh.core.home.ShopListActivity> sc = Robolectric.buildActivity(com.lanterel.mishufresh.core.home.ShopListActivity.class, si).setup();
        idle(1500);
        RecyclerView rv = sc.get().findViewById(R.id.recycler_view);
        dump(rv, "");
        rv.getChildAt(2).performClick();
        idle(500);
        System.out.println("finishing " + sc.get().isFinishing() + " last=" + com.lanterel.mishufresh.app.AppConfig.getLastShop().getName());
        idle(1500); idle(500);
        dump(m.findViewById(R.id.content_containter), "");
        for (Fragment f : m.getSupportFragmentManager().getFragments()) { System.out.println("FRAG " + f + " hidden=" + f.isHidden()); for (Fragment g : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + g + " " + g.getTag()); }
        } finally { System.clearProperty("mishu.location"); }
    }

    @Test
    public void explore() {
        ActivityController<LauncherActivity> c = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity a = c.get();
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(a).getNextStartedActivity();
        try { Thread.sleep(1500); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ViewPager vp = a.findViewById(R.id.viewpager);
        System.out.println("guide pages " + vp.getAdapter().getCount());
        vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        dump(a.findViewById(R.id.pager_guide), "");
        ViewGroup page = (ViewGroup) vp.getChildAt(vp.getChildCount() - 1);
        TextView btn = null;
        for (int i = 0; i < vp.getChildCount(); i++) { ViewGroup p = (ViewGroup) vp.getChildAt(i); if (p.getChildCount() > 1) btn = (TextView) p.getChildAt(1); }
        btn.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next + " finishing=" + a.isFinishing());
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity m = mc.get();
        try { Thread.sleep(2000); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("MAIN NEXT " + shadowOf(m).getNextStartedActivity());
        for (Fragment f : m.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f + " hidden=" + f.isHidden());
        dump(m.getWindow().getDecorView(), "");
    }
}
