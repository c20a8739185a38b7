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
