package com.lanterel.mishufresh.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.event.NetworkStatusEventMessage;
import com.lanterel.mishufresh.manager.ShoppingManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the stack of live screens (BaseActivity pushes itself in onCreate and
 * removes itself in onDestroy), a main-thread Handler, loads the app settings and the shop list, and reports
 * connectivity changes on EventBus as NetworkStatusEventMessage.
 */
public class MishuApplication extends Application {

    private static MishuApplication sInstance;
    private static Handler sMainHandler;
    private static final List<BaseActivity> sActivityStack = new ArrayList<>();

    private String mLastNetworkState;

    public static MishuApplication getInstance() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sMainHandler = new Handler(Looper.getMainLooper());
        AppConfig.init();
        AppConfig.requestConfig();
        // The server's shops, so the shop found nearest at start is one of them.
        ShoppingManager.updateShopList();
        registerReceiver(new NetworkChangedReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The screen created last that is not destroyed yet, or null when there is none.
     */
    public static BaseActivity getTopActivity() {
        synchronized (sActivityStack) {
            return sActivityStack.isEmpty() ? null : sActivityStack.get(sActivityStack.size() - 1);
        }
    }

    /**
     * Every live screen of the given class name, oldest first; empty when there is none.
     */
    public static List<BaseActivity> getActivity(String className) {
        List<BaseActivity> result = new ArrayList<>();
        synchronized (sActivityStack) {
            for (BaseActivity activity : sActivityStack) {
                if (activity.getClass().getName().equals(className)) {
                    result.add(activity);
                }
            }
        }
        return result;
    }

    public static void pushActivity(BaseActivity activity) {
        synchronized (sActivityStack) {
            sActivityStack.add(activity);
        }
    }

    public static void removeActivity(BaseActivity activity) {
        synchronized (sActivityStack) {
            sActivityStack.remove(activity);
        }
    }

    /**
     * Finishes every live screen of the given class name.
     */
    public static void finishActivity(String className) {
        for (BaseActivity activity : getActivity(className)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes all screens and starts the app again from its launcher screen in a new process, so
     * the settings (for example a new config URL) are read afresh.
     */
    public static void restartApplication() {
        MishuApplication app = getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pending = PendingIntent.getActivity(app, 0, launch,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pending);
            }
        }
        List<BaseActivity> activities;
        synchronized (sActivityStack) {
            activities = new ArrayList<>(sActivityStack);
        }
        for (BaseActivity activity : activities) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Posts a NetworkStatusEventMessage whenever connectivity goes up or down or the network type
     * changes (not for the sticky broadcast that repeats the current state at registration).
     */
    private class NetworkChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            int type = connected ? info.getType() : -1;
            String state = connected + ":" + type;
            if (state.equals(mLastNetworkState)) {
                return;
            }
            boolean first = mLastNetworkState == null;
            mLastNetworkState = state;
            if (!first) {
                EventBus.getDefault().post(new NetworkStatusEventMessage(connected, type));
            }
        }
    }
}
