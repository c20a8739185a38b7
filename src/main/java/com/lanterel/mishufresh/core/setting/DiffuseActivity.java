/*
 * Lets the user share the app link to four platforms and shows a QR code of that same link. The QR
 * code is built off the UI thread and then set on the UI thread. Share clicks hand the title,
 * description and link to ShareUtils, with this activity as the success and failure callback.
 * onActivityResult passes every result on to ShareUtils. Tapping the QR image enough times in
 * quick succession opens a dialog for enabling a debug environment.
 */
package com.lanterel.mishufresh.core.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.entity.enums.ThirdPlatform;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.QRCodeUtils;
import com.lanterel.mishufresh.utils.ShareUtils;
import com.lanterel.mishufresh.widget.dialog.EnableDebugDialog;

import org.greenrobot.eventbus.util.AsyncExecutor;

public class DiffuseActivity extends BaseActivity implements View.OnClickListener, ShareUtils.Callback {

    private String mTitle; // 分享的标题
    private String mDesc; // 分享的描述
    private String mUrl; // 分享的链接

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.recommend_to_friend));
        findViewById(R.id.iv_qrcode).setOnClickListener(new EnableDebugEnvClickListener());
        findViewById(R.id.text_st_wfriend).setOnClickListener(this);
        findViewById(R.id.text_st_wcricle).setOnClickListener(this);
        findViewById(R.id.text_st_qqfriend).setOnClickListener(this);
        findViewById(R.id.text_st_sina).setOnClickListener(this);

        // 分享信息初始化
        mTitle = getString(R.string.app_name);
        mDesc = "觅见更好的蔬果";
        mUrl = getString(R.string.official_website_value);

        final DiffuseActivity activity = this;
        // Encoding the QR image runs in a background task. Only the final setImageBitmap goes back
        // to the UI thread, because views may only be touched there.
        AsyncExecutor.create().execute(() -> {
            final int size = AppUtils.dp2px(activity, 200);
            Drawable logoDrawable = ContextCompat.getDrawable(activity, R.mipmap.ic_launcher);
            // The cast requires the launcher icon to resolve to a BitmapDrawable. Any other
            // drawable type throws ClassCastException inside the background task, and no QR code
            // appears.
            Bitmap logoBitmap = ((BitmapDrawable) logoDrawable).getBitmap();
            Bitmap qrBitmap = QRCodeUtils.createQRImage(mUrl, size, size, logoBitmap);
            // When createQRImage returns null, the image view keeps whatever the layout gave it.
            if (qrBitmap != null) {
                activity.runOnUiThread(()->{
                    ImageView imageView = (ImageView) activity.findViewById(R.id.iv_qrcode);
                    imageView.setImageBitmap(qrBitmap);
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_diffuse;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Each row id maps to one platform: the wcricle row sends WEIXIN_FRIEND and the wfriend
        // row sends WEIXIN. All four rows share the same title, description and link.
        switch (view.getId()) {
            case R.id.text_st_qqfriend:
                ShareUtils.shareUrl(this, mTitle, mDesc, mUrl, "", ThirdPlatform.QQ, this);
                break;
            case R.id.text_st_sina:
                ShareUtils.shareUrl(this, mTitle, mDesc, mUrl, "", ThirdPlatform.WEIBO, this);
                break;
            case R.id.text_st_wcricle:
                ShareUtils.shareUrl(this, mTitle, mDesc, mUrl, "", ThirdPlatform.WEIXIN_FRIEND, this);
                break;
            case R.id.text_st_wfriend:
                ShareUtils.shareUrl(this, mTitle, mDesc, mUrl, "", ThirdPlatform.WEIXIN, this);
                break;
        }
    }

    @Override
    public void onSucceed(ThirdPlatform platform) {
        showMessage("分享成功");
    }

    @Override
    public void onFailed(ThirdPlatform platform, String msg) {
        // The platform's message comes first in the text. For example, a msg of "未安装" shows as
        // "未安装，分享失败".
        showMessage(msg + "，分享失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.onShareActivityResult(this, requestCode, resultCode, data);// 分享的回调
    }

    /**
     * Counts taps on the QR image. Each tap restarts a one-second timer that resets the count, so
     * only taps less than a second apart add up. The target is ten taps, or three when AppConfig
     * reports debug. For example, in debug, taps at 0s, 0.8s and 1.5s show the dialog. A gap of
     * more than a second before the third tap resets the count, so that tap only counts as 1.
     */
    private class EnableDebugEnvClickListener implements View.OnClickListener {

        private Handler mHandler = new Handler();
        private int mClickCount;

        @Override
        public void onClick(View v) {
            mHandler.removeCallbacks(resetCountRunnable);// 重置拿个点击过程
            mHandler.postDelayed(resetCountRunnable, 1000);// 两次点击间隔超过一秒则重新计数
            mClickCount++;
            int targetClickCount = 10;
            if (AppConfig.isDebug()) {
                // debug环境下只需点击3次
                targetClickCount = 3;
            }
            if (mClickCount >= targetClickCount) {
                mHandler.removeCallbacks(resetCountRunnable);
                // Zeroing the count lets the sequence start over after the dialog, instead of
                // every further tap reopening it.
                mClickCount = 0;
                new EnableDebugDialog().show(getSupportFragmentManager());
            }
        }

        /**
         * The no-argument Handler runs this on the thread that built the listener, which is the
         * thread running initView. That keeps every read and write of mClickCount on one thread.
         */
        private Runnable resetCountRunnable = new Runnable() {
            @Override
            public void run() {
                mClickCount = 0;
            }
        };
    }
}
