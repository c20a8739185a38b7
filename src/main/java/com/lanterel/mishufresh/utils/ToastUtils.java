/*
 * Shows app-wide toasts, moving the call to the main thread through the application's main Handler
 * when needed. At most one toast is kept: each new one cancels the previous toast held in mToast.
 * The vertical offset is computed once, as 30 dp, and is then used with whichever gravity the
 * caller picks.
 */
package com.lanterel.mishufresh.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lanterel.mishufresh.app.MishuApplication;

/**
 * Toast Util
 */

public class ToastUtils {
    private static Toast mToast;

    /**
     * -1 means the 30 dp offset has not been converted to pixels yet.
     */
    private static int mBottomOffset = -1;


    /**
     * short toast
     */
    public static void showShortToast(String toastText) {
        if (ToastUtils.isMainThread()) {
            showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_SHORT);
        } else {
            MishuApplication.getMainHandler().post(() -> showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_SHORT));
        }
    }

    /**
     * long toast
     */
    public static void showLongToast(String toastText) {
        if (ToastUtils.isMainThread()) {
            showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_LONG);
        } else {
            MishuApplication.getMainHandler().post(() -> showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_LONG));
        }
    }

    /**
     * short toast
     */
    public static void showShortToast(String toastText, int toastGravity) {
        if (ToastUtils.isMainThread()) {
            showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_SHORT, toastGravity);
        } else {
            MishuApplication.getMainHandler().post(() -> showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_SHORT, toastGravity));
        }
    }

    /**
     * long toast
     */
    public static void showLongToast(String toastText, int toastGravity) {
        if (ToastUtils.isMainThread()) {
            showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_LONG, toastGravity);
        } else {
            MishuApplication.getMainHandler().post(() -> showToast(MishuApplication.getInstance(), toastText, Toast.LENGTH_LONG, toastGravity));
        }
    }

    private static boolean isMainThread() {
        // The check relies on the thread being named "main"; any other thread name takes the
        // posting path.
        return "main".equals(Thread.currentThread().getName());
    }

    /**
     * 默认居中显示
     */
    private static void showToast(Context context, String strContent, int iDuration) {
        showToast(context, strContent, iDuration, Gravity.CENTER);
    }

    private static void showToast(Context context, String strContent, int iDuration, int iGravity) {
        if (ToastUtils.mToast != null) {
            ToastUtils.mToast.cancel();
        }
        // dp2px needs a Context, so the offset is computed on the first show rather than at class
        // load.
        if (ToastUtils.mBottomOffset == -1) {
            ToastUtils.mBottomOffset = AppUtils.dp2px(context, 30);
        }
        Toast toast = Toast.makeText(context, strContent, iDuration);
        // The offset is passed as the y value for every gravity, including the default CENTER, so
        // centered toasts also sit 30 dp lower.
        toast.setGravity(iGravity, 0, ToastUtils.mBottomOffset);
        toast.show();
        ToastUtils.mToast = toast;
    }
}
