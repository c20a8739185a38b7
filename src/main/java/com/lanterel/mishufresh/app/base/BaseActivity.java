/*
 * Gives every screen a shared frame: on create it registers the activity with MishuApplication,
 * builds one loading dialog, resets the resource configuration to defaults and, when the subclass
 * layout id is positive, wraps that layout in a base layout with a toolbar. Subclasses supply
 * getLayoutId, isShowToolBar and initView, and initView runs inside setContentView once the
 * toolbar and root view exist. Each lifecycle event is passed on to the registered
 * LifecycleCallback objects. On destroy the callbacks are notified and then dropped, subscriptions
 * are cancelled and the dialog is hidden.
 */
package com.lanterel.mishufresh.app.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.http.SubscriptionContainter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.maning.mndialoglibrary.MProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {


    //生命周期回调
    private List<LifecycleCallback> mLifecycleCallbackList = new ArrayList<>();


    public interface LifecycleCallback {
        void onCreate();

        void onDestory();

        void onPause();

        void onResume();

        void onStart();

        void onStop();

        void onWindowFocusChanged(boolean hasFocus);
    }


    /**
     * Empty implementation, so a caller overrides only the events it needs.
     */
    public static class SimpleLifecycleCallback implements LifecycleCallback {


        @Override
        public void onCreate() {

        }

        @Override
        public void onDestory() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }
    }


    /**
     * To receive onCreate, a callback must be added before the subclass calls super.onCreate,
     * since the onCreate notification happens inside it.
     */
    public void addLifecycleCallback(LifecycleCallback lifecycleCallback) {
        mLifecycleCallbackList.add(lifecycleCallback);
    }


    /**
     * List.remove(Object) drops only the first equal entry.
     */
    public void removeLifecycleCallback(LifecycleCallback lifecycleCallback) {
        mLifecycleCallbackList.remove(lifecycleCallback);
    }

    public void clearLifecycleCallback() {
        mLifecycleCallbackList.clear();
    }

    /**
     * Shared with subclasses, which add their requests here so that onDestroy can cancel them all
     * with cancleAll.
     */
    protected SubscriptionContainter mSubscriptionContainter = new SubscriptionContainter();


    /**
     * Assigned only by initToolBar, which runs inside setContentView(View), so the toolbar helpers
     * below require a content view to have been set first.
     */
    private AppToolBar mToolBar;
    private MProgressDialog mProgressDialog;
    /**
     * The activity_content container from activity_base; the subclass view is inserted at index 0,
     * so it is drawn beneath any later siblings.
     */
    protected RelativeLayout mRootView;
    protected View mContentView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with the application before any other setup.
        MishuApplication.pushActivity(this);
        super.onCreate(savedInstanceState);
        createProgressDialog();
        // Runs before the layout is inflated, so views are built with the default configuration.
        setAppTextSizeDefault();
        // With a layout id of 0 or less, no base layout, toolbar or initView call happens here;
        // the subclass must call setContentView itself.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

        // Runs after the content view and initView, so callbacks see a fully built screen.
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onCreate();
        }
    }

    /**
     * Built once per activity and reused by show and hide; touching outside never closes it, and
     * the rim colour and width are 0.
     */
    private void createProgressDialog() {
        mProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(false)
                .setBackgroundWindowColor(ContextCompat.getColor(this, R.color.loading_pb_window_bg))
                .setBackgroundViewColor(ContextCompat.getColor(this, R.color.loading_pb_bg))
                .setCornerRadius(5f)
                .setStrokeColor(ContextCompat.getColor(this, R.color.transparent))
                .setStrokeWidth(2f)
                .setProgressColor(ContextCompat.getColor(this, R.color.white))
                .setProgressWidth(3f)
                .setProgressRimColor(0)
                .setProgressRimWidth(0)
                .setTextColor(ContextCompat.getColor(this, R.color.white))
                .build();


    }

    protected abstract boolean isShowToolBar();

    @Override
    protected void onDestroy() {
        // Unregisters before notifying callbacks and tearing down.
        MishuApplication.removeActivity(this);
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onDestory();
        }
        // Clears the list after the final notification so that no callback outlives the activity.
        clearLifecycleCallback();
        mSubscriptionContainter.cancleAll();
        // Dismisses the dialog before super.onDestroy, while the window still exists.
        hideLoadingProgressBar();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onStop();
        }
    }

    protected abstract int getLayoutId();

    @Override
    public <T extends View> T findViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException at
        // the caller's assignment, not here.
        View view = super.findViewById(id);
        return (T) view;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics session matches the
        // foreground time.
        MobclickAgent.onResume(this);
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (LifecycleCallback l : mLifecycleCallbackList) {
            l.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflated with a null parent, so the layout's own root layout params are discarded; the
        // MATCH_PARENT params added in setContentView(View) replace them.
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        // The base layout must be set first, because initToolBar and the activity_content lookup
        // both search it.
        super.setContentView(R.layout.activity_base);
        initToolBar();
        mContentView = view;
        mRootView = (RelativeLayout) findViewById(R.id.activity_content);
        mRootView.addView(mContentView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Called only after mContentView and mRootView are assigned, so subclasses can look up
        // their views inside initView.
        initView();
    }

    protected abstract void initView();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies defaults after every configuration change; setToDefaults sets fontScale to 1,
        // so a system font scale such as 1.3 is replaced by 1.
        setAppTextSizeDefault();
    }

    protected void removeRightMenu() {
        mToolBar.removeRightMenu();
    }

    protected void removeLeftMenu() {
        mToolBar.removeLeftMenu();
    }

    public void showMessage(String message) {
        ToastUtils.showShortToast(message);
    }

    /**
     * The isShowing check makes repeated calls harmless: a second show while the dialog is open
     * does nothing.
     */
    public void showLoadingProgressBar() {
        if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }


    public void hideLoadingProgressBar() {
        if (!mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.dismiss();
    }

    private void initToolBar() {
        mToolBar = (AppToolBar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // The toolbar back button behaves like the system back key.
        mToolBar.setGoBackBtnListener(view -> onBackPressed());
        // Visibility comes from the subclass: GONE when isShowToolBar returns false, so it takes
        // no space.
        setToolBarEnable(isShowToolBar());
    }

    public void setAppTextSizeDefault() {
        Resources res = getResources();
        Configuration cfg = new Configuration();
        cfg.setToDefaults();
        res.updateConfiguration(cfg, res.getDisplayMetrics());
    }

    /**
     * Creates a new spinner dialog on each call, separate from mProgressDialog; onDestroy does not
     * dismiss it, so the caller must keep the returned Dialog and dismiss it. Touching outside
     * never cancels it, and the back key cancels it only when cancelable is true.
     */
    public Dialog showProgressDialog(String title, String message, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        if (!AppUtils.isEmpty(title))
            progressDialog.setTitle(title);
        if (!AppUtils.isEmpty(message))
            progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(cancelable);
        if (onCancelListener != null)
            progressDialog.setOnCancelListener(onCancelListener);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        return progressDialog;
    }

    protected AppToolBar getToolBar() {
        return mToolBar;
    }

    protected void setToolBarEnable(boolean enable) {
        mToolBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    protected void setActionTitle(String title) {
        mToolBar.setTitleText(title);
    }

    protected void setActionLeftMenuEnable(boolean enable) {
        mToolBar.setLeftMenuEnable(enable);
    }

    protected void setActionLeftMenu(AppToolBar.ActionMenuItem actionMenuItem, AppToolBar.ActionMenuOnClickListener actionMenuOnClickListener) {
        mToolBar.setLeftMenuItem(actionMenuItem, actionMenuOnClickListener);
    }

    protected void setActionRightMenu(AppToolBar.ActionMenuItem actionMenuItem, AppToolBar.ActionMenuOnClickListener actionMenuOnClickListener) {
        // Wraps the single item in a one-element list for the toolbar's list-based API.
        mToolBar.setRightMenuItem(Arrays.asList(actionMenuItem), actionMenuOnClickListener);
    }

    protected void setActionLeftMenuTextColor(int color) {
        mToolBar.setLeftMenuTextColor(color);
    }

    protected void setActionLeftMenuClickable(boolean enable) {
        mToolBar.setLeftMenuClickable(enable);
    }

    protected void setActionRightMenuTextColor(int color) {
        mToolBar.setRightMenuTextColor(color);
    }

    protected void setActionRightMenuClickable(boolean enable) {
        mToolBar.setRightMenuClickable(enable);
    }


}
