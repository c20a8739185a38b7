/*
 * Runs a camera scanner screen that passes each decoded code to ScanQrcodePresenter and plays a
 * beep, but only when the user is logged in. The presenter answers through the view methods here,
 * which show progress, update the cart badge, report misses or offer a store switch. A quick-scan
 * checkbox keeps the presenter's flag and the scanner's continuous mode in step. The camera is
 * opened in onResume only when permission is held and released in onPause, and isLightingOn
 * restores the torch each time. Cart counts posted on EventBus also refresh the badge.
 */
package com.lanterel.mishufresh.core.shopping;

import android.Manifest;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.shopping.interfaces.ScanQrcodeContract;
import com.lanterel.mishufresh.core.shopping.presenters.ScanQrcodePresenter;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.dalrizo.scannerlibrary.utils.CameraUtil;
import com.dalrizo.scannerlibrary.view.ScannerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class ScanQrcodeActivity extends BaseActivity implements ScanQrcodeContract.View,
        ScannerView.OnScanListener, View.OnClickListener{
    private static final int REQPC_CAMERA = 1;
    /**
     * Request code for the login check; it has the same value, 1, as the camera permission request
     * code.
     */
    private static final int REQC_LOGIN = REQPC_CAMERA;
    /**
     * Spacing given to the scanner view for continuous scanning, applied once in initView.
     */
    private int mContinuousSpace = 2000;
    private ScanQrcodePresenter mPresenter;
    @BindView(R.id.scanner_view)
    protected ScannerView mScannerView;

    /**
     * Id of the beep loaded in initSoundPool and played by playSound.
     */
    private int mSoundId;
    private SoundPool mSoundPool;
    @BindView(R.id.cb_quick_scan)
    protected CheckBox mQuickScanCB;
    @BindView(R.id.btn_search_goods)
    protected TextView mSearchGoodsBtn;
    @BindView(R.id.btn_lighting)
    protected View mLightingBtn;
    @BindView(R.id.btn_shopping_car)
    protected View mShoppingCarBtn;
    @BindView(R.id.tv_goods_num)
    protected TextView mGoodsNumView;
    @BindView(R.id.btn_go_back)
    protected View mGobackBtn;
    /**
     * Torch state chosen by the user; it outlives onPause so onResume can turn the light back on
     * after reopening the camera.
     */
    private boolean isLightingOn;

    /**
     * Runs on the main thread because it touches the badge view; the activity registers in
     * onCreate and unregisters in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCarGoodsChangedEvent(SCarGoodsUpdateEventMessage eventMsg){
        setShoppingCarNumber(eventMsg.number);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void initView() {
        initSoundPool();
        ButterKnife.bind(this);
        mScannerView.setOnScanResultListener(this);
        mScannerView.setContinuousSpace(mContinuousSpace);
        mScannerView.setContinuous(true);
        // Checked before the listener is attached, so this first state never calls the presenter;
        // onCreate sets the presenter's quick-scan flag to true to match.
        mQuickScanCB.setChecked(true);
        mSearchGoodsBtn.setOnClickListener(this);
        // Checked means quick scan and continuous scanning are on, unchecked turns both off.
        mQuickScanCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ScanQrcodeActivity.this.mPresenter.setQuickScan(isChecked);
            ScanQrcodeActivity.this.mScannerView.setContinuous(isChecked);
        });
        mLightingBtn.setOnClickListener(this);
        mGobackBtn.setOnClickListener(this);
        mShoppingCarBtn.setOnClickListener(this);
        mLightingBtn.setSelected(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before any user toggle, and the checkbox listener reads it only
        // then.
        mPresenter = new ScanQrcodePresenter(this);
        mPresenter.setQuickScan(true);
        mPresenter.start();
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(this, "open_scanner");
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShortToast(message, Gravity.BOTTOM);
    }

    @Override
    public void hideEmptyView() {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps cart events from reaching a destroyed activity; the sound pool
        // is then released.
        EventBus.getDefault().unregister(this);
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!AppUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
            AppUtils.requestPermissions(this, REQPC_CAMERA, Manifest.permission.CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while in the foreground; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AppUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
            // Opens the default camera; scanning starts only on success, while the saved torch
            // state is reapplied either way.
            mScannerView.handleCamera(CameraUtil.getDefaultCameraId(), (success) -> {
                if (success) mScannerView.startScan();
                if(isLightingOn){
                    mScannerView.turnOnLight();
                    mLightingBtn.setSelected(true);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mScannerView.stopScan();
        // The camera is released on every pause, so onResume must reopen it.
        mScannerView.releaseCamera();
    }

    @Override
    public void showProgress() {
        // Stopping the scanner during a request keeps new codes from reaching the presenter;
        // hideProgress restarts it.
        mScannerView.stopScan();
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        mScannerView.startScan();
        hideLoadingProgressBar();
    }

    @Override
    public void addGoodsToCar(int num) {
        // A count of 0 or less hides the badge; a count of 3 shows the text "3".
        if(num <= 0){
            mGoodsNumView.setVisibility(View.GONE);
        }else{
            mGoodsNumView.setVisibility(View.VISIBLE);
            mGoodsNumView.setText(num+"");
        }
        AppConfig.setScanQrCodeAddGoodsLastTime(AppConfig.getServerTime());
        // With quick scan off the scanner is in single mode, so a successful add goes straight to
        // the cart page.
        if( !mScannerView.isContinuous())
            MainActivity.gotoShoppingCarPage(this);
        MobclickAgent.onEvent(this, "click_add_scar");
    }

    @Override
    public void notFindGoods() {
        // Only single mode restarts scanning here, 2000 ms after a miss; continuous mode is left
        // alone.
        if(!mScannerView.isContinuous()){
            mScannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 启动扫描
                    ScanQrcodeActivity.this.mScannerView.startScan();
                }
            }, 2000);
        }
    }

    @Override
    public void setShoppingCarNumber(int num) {
        if(num <= 0){
            mGoodsNumView.setVisibility(View.GONE);
        }else{
            mGoodsNumView.setVisibility(View.VISIBLE);
            mGoodsNumView.setText(num+"");
        }
    }

    @Override
    public void showQrShopOutRange() {
        // No store matches the user's location; both buttons close the scanner.
        new ContextAlertDialog().setDialogContent("很抱歉，根据您的定位没有找到相对应的门店信息")
                .setPositiveButton("确定", (dialog, which) -> ScanQrcodeActivity.this.finish())
                .setNegativeButton("取消", (dialog, which) -> ScanQrcodeActivity.this.finish())
                .show(this);
    }

    @Override
    public void showChangeQrShop(final int shopId) {
        // Confirming the store switch passes shopId to the presenter; cancelling closes the
        // scanner.
        new ContextAlertDialog().setDialogContent("是否切换当前位置所在门店？")
                .setPositiveButton("确定", (dialog, which) -> ScanQrcodeActivity.this.mPresenter.changeShop(shopId))
                .setNegativeButton("取消", (dialog, which) -> ScanQrcodeActivity.this.finish())
                .show(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_shopping_car: {
                if(UserCenterManager.isLogin(this, REQC_LOGIN))
                    startActivity(new Intent(this, ShoppingCarActivity.class));
                break;
            }
            case R.id.btn_lighting: {
                // Flips the flag and mirrors it in the button's selected state before switching
                // the light.
                isLightingOn = !isLightingOn;
                mLightingBtn.setSelected(isLightingOn);
                if(isLightingOn)
                    mScannerView.turnOnLight();
                else
                    mScannerView.turnOffLight();
                break;
            }
            case R.id.btn_search_goods: {
                startActivity(new Intent(this, SearchGoodsActivity.class));
                break;
            }
            case R.id.btn_go_back:{
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onScanResult(String qrcode) {
        L.d("扫描结果 -- " + qrcode);
        // Codes scanned while logged out are dropped with no presenter call and no beep.
        if(!UserCenterManager.isLogin(this, REQC_LOGIN)){
            return;
        }
        mPresenter.setScanResult(qrcode);
        playSound();
    }

    private void initSoundPool() {
        // API 21 and later use SoundPool.Builder with media audio attributes, older versions the
        // legacy constructor on the music stream; both allow one stream.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            attrBuilder.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);

            mSoundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attrBuilder.build())
                    .build();

        } else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        }
        // SoundPool loads in the background, so a scan right after opening may find the sample not
        // yet ready.
        mSoundId = mSoundPool.load(this, R.raw.scan_qrcode, 1);
    }

    private void playSound() {
        // Full volume on both channels, priority 0, no loop, normal rate.
        mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
    }
}
