package com.lanterel.mishufresh.utils;

import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Status bar helpers of Xiaomi's MIUI ROM. They do nothing on other ROMs.
 */
public class MIUIUtils {

    private static Boolean sIsMIUI;

    /**
     * True when the build props carry an MIUI version name.
     */
    public static boolean isMIUI() {
        if (sIsMIUI == null) {
            String versionName = getSystemProperty("ro.miui.ui.version.name");
            sIsMIUI = !AppUtils.isEmpty(versionName);
        }
        return sIsMIUI;
    }

    /**
     * Light mode = dark status bar text and icons, through MIUI's extra window flag.
     */
    public static void setStatusBarLightMode(Window window, boolean light) {
        if (window == null || !isMIUI()) {
            return;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, light ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            L.e(e, "设置MIUI状态栏模式出错");
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
