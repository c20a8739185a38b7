package com.lanterel.mishufresh.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Status bar helpers of Meizu's Flyme ROM. They do nothing on other ROMs.
 */
public class FlymeUtils {

    public static boolean isFlyme() {
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    /**
     * Turns the status bar icons dark (or back to light) through Flyme's window flag.
     */
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null || !isFlyme()) {
            return;
        }
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? (value | bit) : (value & ~bit));
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            L.e(e, "设置Flyme状态栏图标出错");
        }
    }
}
