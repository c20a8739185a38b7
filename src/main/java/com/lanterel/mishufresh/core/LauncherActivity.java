/*
 * Runs the launch screen. It first asks for any missing location and phone-state permissions, then
 * schedules a jump to MainActivity that carries over the launch intent's data URI. While that
 * timer runs, it fetches a welcome ad, falling back to one stored locally. If the ad is inside its
 * time window, the jump is rescheduled to the ad's display time and the image is shown; tapping it
 * opens MainActivity at once with the ad attached. When the jump fires, it first checks whether
 * the first-install guide pager should appear instead. The last guide page's button then runs the
 * same runnable again. mHandler and mToNextActivityRunnable are shared by every path; each
 * reschedule removes the old runnable before posting a new one.
 */
package com.lanterel.mishufresh.core;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.WelcomeAd;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动页
 */
public class LauncherActivity extends BaseActivity {

    private ImageView mAdImageView;
    /**
     * Built while the activity is constructed on the main thread, so every runnable posted here
     * runs on the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The one pending jump; it is swapped out on each reschedule and removed in onDestroy.
     */
    private ToNextActivityRunnable mToNextActivityRunnable;
    private ViewGroup mGuideParent;
    private ViewPager mViewPager;
    /**
     * setIndicatorSelected indexes this view's children by page position, so it needs at least one
     * child per guide page.
     */
    private ViewGroup mPagerIndicatorView;
    private int mUnselectIndicatorPointSize;
    private int mSelectedIndicatorPointW;
    private int mSelectedIndicatorPointH;
    /**
     * -1 means no dot is highlighted yet, so the first call to setIndicatorSelected(0) has no
     * previous dot to reset.
     */
    private int mSelectedGuidePosition = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void initView() {
        mAdImageView = (ImageView) findViewById(R.id.iv_ad_image);
        mGuideParent = (ViewGroup) findViewById(R.id.pager_guide);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerIndicatorView = (ViewGroup) findViewById(R.id.pager_indicator);
        // Unselected dots are 6dp circles; the selected dot is an 18dp by 6dp pill.
        mUnselectIndicatorPointSize = AppUtils.dp2px(this, 6);
        mSelectedIndicatorPointW = AppUtils.dp2px(this, 18);
        mSelectedIndicatorPointH = mUnselectIndicatorPointSize;
        // Stays hidden unless the jump runnable decides the guide must be shown.
        mGuideParent.setVisibility(View.GONE);
    }

    // region onCreate
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 权限检查
        Pair<List<String>, List<String>> check = AppUtils.checkSelfPermissions(
                Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE));
        // Only permissions not yet granted are requested, and the flow resumes in
        // onRequestPermissionsResult. If none are missing, it goes straight on.
        if (check.first != null && check.first.size() > 0) {
            AppUtils.requestPermissions(this, REQPC_LOCATION_PHONE, check.first.toArray(new String[check.first.size()]));
        } else {
            delayGotoNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a pending jump from starting MainActivity or calling finish after the activity is
        // destroyed.
        mHandler.removeCallbacks(mToNextActivityRunnable);
        super.onDestroy();
    }
    // endregion

    /**
     * 延时打开其他页面
     */
    // region delayGotoNextActivity
    private void delayGotoNextActivity() {
        // 获取定位
        if (AppUtils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The location fix is stored when it arrives, but the navigation below never waits for
            // it.
            LocationManager.captureLocationOnce((success, loc) -> {
                if (success) {
                    LocationManager.setCurrentLocation(loc, false);
                    LocationManager.setLastCaptureLocation(loc);
                }
            });
        }
        // Removing the old runnable first means a repeated call cannot leave two jumps queued.
        mHandler.removeCallbacks(mToNextActivityRunnable);
        mToNextActivityRunnable = new ToNextActivityRunnable(MainActivity.class);
        mToNextActivityRunnable.setData(getIntent().getData());
        // Default wait of two seconds, used when no ad replaces it.
        mHandler.postDelayed(mToNextActivityRunnable, 2000L);
        // 更新欢迎广告
        UserApi.getWelcomeAd().subscribe(new DefaultSubscriber<HttpEntity>(mSubscriptionContainter) {
            @Override
            public void onNext(HttpEntity httpEntity) {
                // Any status other than 1 is treated as "no ad from the server", which falls back
                // to the locally stored ad.
                if (httpEntity.getStatusCode() != 1) {
                    showWelcomeAd(null);
                } else {
                    showWelcomeAd(((WelcomeAd) httpEntity.getD()).getWelcomeAd());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request takes the same local-ad fallback, so the launch is never
                // blocked by the network.
                showWelcomeAd(null);
            }
        });
    }

    private void showWelcomeAd(WelcomeAd.Ad ad) {
        if (ad == null) {
            ad = AppConfig.getLocalWelcomeAd();
        }
        if (ad == null) {
            return;
        }
        // Start and end times are in seconds and are converted to milliseconds before comparing;
        // for example, a startTime of 100 becomes 100000 ms. Outside the window, the two-second
        // jump stays in place.
        long t = System.currentTimeMillis();
        if (t < ad.getStartTime() * 1000L || t > ad.getEndTime() * 1000L) {
            return;
        }
        int showTime = ad.getShowTime();
        // A zero or negative show time skips the ad and keeps the default jump.
        if (showTime <= 0) {
            return;
        }
        // 设置显示启动图时间
        mHandler.removeCallbacks(mToNextActivityRunnable);
        mToNextActivityRunnable = new ToNextActivityRunnable(MainActivity.class);
        mToNextActivityRunnable.setData(getIntent().getData());
        mHandler.postDelayed(mToNextActivityRunnable, showTime * 1000);
        showAdImage(ad);
    }

    private void showAdImage(WelcomeAd.Ad ad) {
        // A non-empty GIF address takes priority over the still image.
        boolean adGif = !AppUtils.isEmpty(ad.getGif());
        String adUrl = adGif ? ad.getGif() : ad.getImage();
        (adGif ? GlideApp.with(mAdImageView).asGif() : GlideApp.with(mAdImageView).asBitmap()).load(adUrl).into(mAdImageView);
        // TODO 测试
        if (AppConfig.isDebug()) {
            // In debug builds, the ad's jump target is overwritten with a fixed http address.
            ad.setJumpTo("http://www.baidu.com");
        }
        mAdImageView.setOnClickListener((view) -> {
            // Only targets starting with "http", in any letter case, react to a tap; otherwise the
            // tap is ignored and the timed jump proceeds.
            if (AppUtils.isEmpty(ad.getJumpTo()) || !ad.getJumpTo().toLowerCase().startsWith("http")) {
                return;
            }
            // Cancels the timed jump so MainActivity is not started twice.
            mHandler.removeCallbacks(mToNextActivityRunnable);
            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
            // Passing the ad as an extra requires WelcomeAd.Ad to be Serializable or Parcelable.
            intent.putExtra("welcome_ad", ad);
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
        });
    }
    // endregion

    // region 安装新版本引导页
    private boolean showFirstInstallGuide() {
        // Returns true when the guide is shown, which tells the caller to stay on this screen.
        boolean showGuide = AppConfig.isFristInstallNeedGuide();
        if (showGuide) {
            mGuideParent.setVisibility(View.VISIBLE);
            // Highlights the first dot before the adapter is attached, because page 0 may not
            // trigger onPageSelected.
            setIndicatorSelected(0);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    setIndicatorSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            mViewPager.setAdapter(new SimplePagerAdapter());
        }
        return showGuide;
    }

    /**
     * Shrinks the previously selected dot back to a circle and widens the new one. Reselecting the
     * same position does nothing.
     */
    private void setIndicatorSelected(int position) {
        if (mSelectedGuidePosition == position) {
            return;
        }
        if (mSelectedGuidePosition >= 0) {
            View childAt = mPagerIndicatorView.getChildAt(this.mSelectedGuidePosition);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
            childAt.setBackgroundResource(R.drawable.ic_indicator_unselect);
            layoutParams.width = layoutParams.height = mUnselectIndicatorPointSize;
            childAt.setLayoutParams(layoutParams);
        }
        View childAt = mPagerIndicatorView.getChildAt(position);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childAt.getLayoutParams();
        childAt.setBackgroundResource(R.drawable.ic_launcher_indicator_selected);
        layoutParams.width = mSelectedIndicatorPointW;
        layoutParams.height = mSelectedIndicatorPointH;
        childAt.setLayoutParams(layoutParams);
        this.mSelectedGuidePosition = position;
    }
    // endregion

    // region 权限相关
    private static final int REQPC_LOCATION_PHONE = 1;

    /**
     * Continues after any answer, granted or not; delayGotoNextActivity checks the location
     * permission again itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQPC_LOCATION_PHONE: {
                delayGotoNextActivity();
                break;
            }
        }
    }
    // endregion

    private class SimplePagerAdapter extends PagerAdapter {

        /**
         * Every guide drawable is loaded up front in the constructor, so the page count is fixed
         * once the adapter exists.
         */
        private List<Drawable> mGuideImageResidList = new ArrayList<>();

        SimplePagerAdapter() {
            // The TypedArray is recycled once the drawables have been copied out.
            TypedArray typedArray = getResources().obtainTypedArray(R.array.install_guide_resids);
            int len = typedArray.length();
            for (int i = 0; i < len; i++) {
                mGuideImageResidList.add(typedArray.getDrawable(i));
            }
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            return mGuideImageResidList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page object returned by instantiateItem is the page's view itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RelativeLayout layout = new RelativeLayout(container.getContext());
            ImageView imageView = new ImageView(container.getContext());
            // -1 is MATCH_PARENT for both width and height.
            layout.addView(imageView, -1, -1);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageDrawable(mGuideImageResidList.get(position));
            // Only the last guide page gets the button that leaves the guide.
            if (position == mGuideImageResidList.size() - 1) {
                TextView nextBtn = new TextView(container.getContext());
                nextBtn.setBackgroundResource(R.drawable.ic_launcher_guide_next_btn_bg);
                nextBtn.setTextSize(16);
                nextBtn.setTextColor(Color.WHITE);
                nextBtn.setGravity(Gravity.CENTER);
                nextBtn.setText("立即体验");
                nextBtn.setOnClickListener((view) -> {
                    // Runs the jump directly, with no delay; run checks the guide flag again
                    // before starting the next activity.
                    mToNextActivityRunnable.run();
                });
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        AppUtils.dp2px(container.getContext(), 200),
                        AppUtils.dp2px(container.getContext(), 40));
                rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl.bottomMargin = AppUtils.dp2px(container.getContext(), 70);
                layout.addView(nextBtn, rl);
            }
            container.addView(layout, -1, -1);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are removed as the pager discards them and are rebuilt from the drawable list
            // when needed.
            container.removeView((View) object);
        }
    }

    /**
     * Opens the target activity, unless the first-install guide takes over, and then finishes the
     * launcher.
     */
    private class ToNextActivityRunnable implements Runnable {

        private Class<?> mNextActivity;
        private Uri mData;

        ToNextActivityRunnable(Class<?> nextActivity) {
            this.mNextActivity = nextActivity;
        }

        public void setData(Uri data) {
            this.mData = data;
        }

        @Override
        public void run() {
            // While the guide is required, the runnable shows the pager and stays on this screen.
            if (showFirstInstallGuide()) {
                return;
            }
            Intent intent = new Intent(LauncherActivity.this, mNextActivity);
            // The data URI is forwarded only when the launch intent had one.
            if (mData != null) {
                intent.setData(mData);
            }
            startActivity(intent);
            // Finishing keeps the launcher out of the back stack.
            finish();
        }
    }
}
