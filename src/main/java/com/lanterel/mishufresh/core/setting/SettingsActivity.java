/*
 * Builds the settings screen: it shows the app version, ties the push checkbox to AppConfig,
 * reports the size of the image cache and links the menu rows to other screens or actions. The
 * cache size is read and cleared by RxJava streams over the direct children of the "image_cache"
 * folder in the external cache directory, and clearing reads the size again when it completes. The
 * logout area is shown only for a logged-in user, and the same check runs again after a confirmed
 * logout so the area hides.
 */
package com.lanterel.mishufresh.core.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;

import io.reactivex.Observable;

import java.io.File;

/**
 * @Title: SettingsActivity
 * @Description: 设置
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Request code handed to the login check in openFeedback.
     */
    private static final int REQC_LOGIN = 1;

    private TextView cCacheSizeText;

    private CheckBox cPushSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.system_settings));

        putTextVersion((TextView) findViewById(R.id.text_version));

        cPushSwitch = (CheckBox) findViewById(R.id.cb_push_message);
        cPushSwitch.setChecked(AppConfig.isClouldPushEnable());
        // The listener is attached after setChecked, so loading the saved state does not write it
        // back to AppConfig; only user taps do.
        cPushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppConfig.setClouldPushEnable(isChecked);
        });

        cCacheSizeText = (TextView) findViewById(R.id.text_cache_size);
        // Must run after cCacheSizeText is assigned, since it writes to that view at once.
        readCacheSize();

        findViewById(R.id.menu_version_info).setOnClickListener((v -> openVersionInfo()));
        findViewById(R.id.menu_about_us).setOnClickListener((v -> openAboutUs()));
        findViewById(R.id.menu_tell_friend).setOnClickListener((v -> openTellFriends()));
        findViewById(R.id.menu_appraise).setOnClickListener((v -> openAppraise()));
        findViewById(R.id.menu_clear_cache).setOnClickListener((v -> openClearCacheDialog()));
        findViewById(R.id.menu_suggest_or_feedback).setOnClickListener(v -> openFeedback());

        // Decides whether the logout area is visible from the current login state.
        setBottleVisibility();
    }

    @NonNull
    private File getImagesCacheDir() {
        return new File(getExternalCacheDir(), "image_cache");
    }

    public void readCacheSize() {
        // Shows zero first because reduce emits nothing when there are no files, so the subscriber
        // would never replace the old text. Only direct children are summed, with no recursion;
        // for files of 100 and 200 bytes the label gets 300 bytes. No scheduler is set, so the
        // walk runs on the calling thread.
        setCacheSizeText(0);
        Observable.just(getImagesCacheDir())
                  .flatMap(this::listFiles)
                  .map(File::length)
                  .reduce((len1, len2) -> len1 + len2)
                  .subscribe(this::setCacheSizeText);
    }

    public void setCacheSizeText(long size) {
        // Converts a byte count to text through AppUtils.fBitSize before showing it.
        setCacheSizeText(AppUtils.fBitSize(size));
    }

    public void setCacheSizeText(String caches) {
        cCacheSizeText.setText(caches);
    }

    /**
     * Called from initView and again after logout, so it must set both the shown and the hidden
     * state.
     */
    private void setBottleVisibility() {
        if (UserCenterManager.isLogin()) {
            findViewById(R.id.bottle_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_logout).setOnClickListener((v -> logout()));
        } else {
            findViewById(R.id.bottle_bottom).setVisibility(View.GONE);
        }
    }

    private void openVersionInfo() {
        startActivity(new Intent(this, VersionActivity.class));
    }

    private void openAboutUs() {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    private void openTellFriends() {
        startActivity(new Intent(this, DiffuseActivity.class));
    }

    private void openAppraise() {
        AppUtils.gotoAppMarket(getContext());
    }

    private void openFeedback() {
        // The feedback screen opens only when this check returns true.
        if (UserCenterManager.isLogin(this, REQC_LOGIN)) {
            startActivity(new Intent(getContext(), FeedbackActivity.class));
        }
    }

    private void openClearCacheDialog() {
        // Clearing runs only from the positive button; the dialog itself deletes nothing.
        new ContextAlertDialog().setDialogContent("确定清除缓存？")
                                .setPositiveButton("确定", (dialog, which) -> clearCache())
                                .setNegativeButton("取消", null)
                                .show(this);
    }

    private Observable<File> listFiles(File src) {
        File[] files = src.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read; an empty
        // stream lets both pipelines finish with no items instead of failing.
        if (files == null) {
            return Observable.empty();
        }
        return Observable.fromArray(files);
    }

    private void clearCache() {
        // Deletes each direct child and ignores the result of delete. Only on completion is the
        // size read again and the message shown; after an error only the log runs.
        Observable.just(getImagesCacheDir())
                  .flatMap(this::listFiles)
                  .subscribe(File::delete, e -> L.e(e, "删除文件出错"), () -> {
                      readCacheSize();
                      showMessage("清理完成");
                  });
    }

    private void putTextVersion(TextView view) {
        try {
            // Prefixes the versionName with "v", so "1.2.0" becomes "v1.2.0"; if the package
            // lookup fails, the view keeps its layout text.
            view.setText(String.format("v%s",
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        // After a confirmed logout the visibility check runs again, which hides the logout area.
        new ContextAlertDialog().setDialogContent("确定退出登录？")
                                .setPositiveButton("确定", (dialog, which) -> {
                                    UserCenterManager.logout();
                                    setBottleVisibility();
                                })
                                .setNegativeButton("取消", null)
                                .show(this);
    }

    @Override
    public void onBackPressed() {
        // Back navigates up to the parent activity through NavUtils instead of only finishing this
        // one.
        NavUtils.navigateUpFromSameTask(this);
    }

    /**
     * Returns the activity itself as the Context for the calls above.
     */
    private Context getContext(){
        return this;
    }
}
