/*
 * Fills in the installed version name and runs an update check through AppConfig.checkNeedUpdate,
 * whose Reactive Streams callbacks write the status text. A silent check runs when the view is set
 * up. After that, a tap either opens the dialog for a build already found or starts a check that
 * also reports through the progress bar, a dialog or a message. mChecking keeps checks from
 * overlapping. mNewVersion, set only in onNext, decides what a tap does and whether onComplete
 * reports the app as current.
 */
package com.lanterel.mishufresh.core.setting;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.http.AppUpdateEntity;
import com.lanterel.mishufresh.widget.dialog.AppUpdateDialog;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Version screen: shows the installed version and checks the remote config for a newer build.
 * A newer build opens the update dialog, which leads to the app market.
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextUpdateStatus;
    /**
     * The newest build found by the last check, or null when none is newer.
     */
    private AppUpdateEntity.Android mNewVersion;
    /**
     * True from the start of checkUpdate until onError or onComplete; onNext does not clear it.
     */
    private boolean mChecking;

    @Override
    protected void initView() {
        getToolBar().setTitleText("版本信息");
        TextView textVersion = findViewById(R.id.text_version);
        try {
            // If the package lookup fails, the text keeps its layout value.
            textVersion.setText(String.format("v%s",
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mTextUpdateStatus = findViewById(R.id.text_update_status);
        findViewById(R.id.menu_check_update).setOnClickListener(this);
        checkUpdate(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.menu_check_update) {
            if (mNewVersion != null) {
                AppUpdateDialog.create(mNewVersion).show(getSupportFragmentManager());
            } else {
                checkUpdate(true);
            }
        }
    }

    /**
     * userAsked: the user tapped the row, so the result is also told by a dialog or a message.
     */
    private void checkUpdate(final boolean userAsked) {
        // A second call while a check runs returns here, so there is never a second subscription
        // or a second progress bar.
        if (mChecking) {
            return;
        }
        mChecking = true;
        mTextUpdateStatus.setText("正在检查…");
        if (userAsked) {
            showLoadingProgressBar();
        }
        AppConfig.checkNeedUpdate(new Subscriber<AppUpdateEntity>() {
            @Override
            public void onSubscribe(Subscription s) {
                // One item is requested, so the publisher may deliver at most one onNext before it
                // completes.
                s.request(1);
            }

            @Override
            public void onNext(AppUpdateEntity appUpdateEntity) {
                AppUpdateEntity.Android android = appUpdateEntity.getAndroid();
                // When the reply has no Android part, mNewVersion stays as it was. onComplete then
                // reports the app as current if no build was found before.
                if (android == null || isFinishing()) {
                    return;
                }
                mNewVersion = android;
                mTextUpdateStatus.setText(android.getVersion() == null ? "发现新版本"
                        : String.format("发现新版本 v%s", android.getVersion()));
                if (userAsked) {
                    AppUpdateDialog.create(android).show(getSupportFragmentManager());
                }
            }

            @Override
            public void onError(Throwable t) {
                // finishCheck runs before the isFinishing return, so the guard is reset even when
                // the screen is closing.
                finishCheck();
                if (isFinishing()) {
                    return;
                }
                mTextUpdateStatus.setText("检查失败，点击重试");
                if (userAsked) {
                    showMessage("检查更新失败，请稍后重试");
                }
            }

            @Override
            public void onComplete() {
                finishCheck();
                // When onNext found a build, its status text is kept instead of the up-to-date
                // text.
                if (isFinishing() || mNewVersion != null) {
                    return;
                }
                mTextUpdateStatus.setText("已是最新版本");
                if (userAsked) {
                    showMessage("当前已是最新版本");
                }
            }

            private void finishCheck() {
                mChecking = false;
                if (userAsked && !isFinishing()) {
                    hideLoadingProgressBar();
                }
            }
        });
    }
}
