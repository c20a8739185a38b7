/*
 * Shows a list of BannerItem images in a ViewPager it creates itself, with a PagerIndicatorView
 * laid over the bottom when there is more than one item. setBannerItems rebuilds both the adapter
 * and the indicator. In auto-play mode the adapter reports many copies of the list and maps each
 * position back to an item by modulo, so the timer can keep moving one page forward. The runnable
 * is posted only while mAutoPlay and mAttached are both true, and touch, attach and detach events
 * stop or restart it. Taps on a page go to the OnBannerClickListener.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.interfaces.OnBannerClickListener;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 加底部指示点。自动播放时循环滚动，手指按下时暂停
 */
public class BannerPagerView extends FrameLayout {

    /**
     * Milliseconds between automatic page moves, used both for the first post and for every
     * repost.
     */
    private static final long AUTO_PLAY_INTERVAL = 4000;
    /** In loop mode the pager gets this many copies of the list, starting in the middle. */
    private static final int LOOP_COPIES = 1000;

    private final ViewPager mViewPager;
    private PagerIndicatorView mIndicatorView;
    private final List<BannerItem> mItems = new ArrayList<>();
    private boolean mAutoPlay;
    private boolean mAttached;
    private OnBannerClickListener mOnBannerClickListener;

    /**
     * Each run moves one page forward with animation and then reposts itself, so it keeps going
     * until removeCallbacks clears it. Since the pager starts in the middle of the copies, for 3
     * items it takes 1500 moves to reach the last page.
     */
    private final Runnable mAutoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BannerPagerView(Context context) {
        this(context, null);
    }

    public BannerPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages map to dots by modulo: with 3 items, page 1501 selects dot 1. The empty
                // check keeps the modulo from dividing by zero.
                if (mIndicatorView != null && !mItems.isEmpty()) {
                    mIndicatorView.setSelected(position % mItems.size());
                }
            }
        });
    }

    /**
     * @param autoPlay true to scroll round the items on a timer, in an endless loop; false shows
     *                 them once each, as plain pages. A single item never moves.
     */
    public void setBannerItems(List<BannerItem> items, boolean autoPlay) {
        // The pending run is cleared before the list changes, and startAutoPlay at the end reposts
        // it only if the new state allows.
        stopAutoPlay();
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        // Looping needs at least two items. With one item the pager stays a single plain page, and
        // with none it is empty.
        mAutoPlay = autoPlay && mItems.size() > 1;
        mViewPager.setAdapter(new BannerAdapter());
        if (mAutoPlay) {
            // Starts at a multiple of the list size in the middle of the copies, so the first page
            // shown is item 0 and there is room to swipe both ways. For 3 items this is 3 * 500 =
            // 1500.
            mViewPager.setCurrentItem(mItems.size() * (LOOP_COPIES / 2), false);
        }
        // A fresh indicator each time, since PagerIndicatorView keeps its selected position.
        if (mIndicatorView != null) {
            removeView(mIndicatorView);
            mIndicatorView = null;
        }
        if (mItems.size() > 1) {
            mIndicatorView = new PagerIndicatorView(getContext());
            mIndicatorView.setCount(mItems.size());
            mIndicatorView.setPointSize(AppUtils.dp2px(getContext(), 6));
            mIndicatorView.setUnselectColor(Color.parseColor("#CCCCCC"));
            mIndicatorView.setGradientColor(Color.parseColor("#FF8A78"));
            mIndicatorView.setSelectedColor(Color.parseColor("#FF4F35"));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = AppUtils.dp2px(getContext(), 8);
            addView(mIndicatorView, lp);
        }
        startAutoPlay();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.mOnBannerClickListener = listener;
    }

    private void startAutoPlay() {
        // Removing first keeps at most one run pending, so repeated calls from attach, touch
        // release and new items do not stack timers.
        removeCallbacks(mAutoPlayRunnable);
        if (mAutoPlay && mAttached) {
            postDelayed(mAutoPlayRunnable, AUTO_PLAY_INTERVAL);
        }
    }

    private void stopAutoPlay() {
        removeCallbacks(mAutoPlayRunnable);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The timer waits while the user holds or drags the banner, and restarts on release.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before startAutoPlay, which posts only when attached.
        mAttached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first, so no later touch event restarts the timer while the view is detached.
        mAttached = false;
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // In loop mode, 3 items give 3000 pages. With no items the count is 0, so
            // instantiateItem is never asked for a page of an empty list.
            return mAutoPlay ? mItems.size() * LOOP_COPIES : mItems.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The same modulo mapping as the page listener, so page 1501 of 3 items shows item 1.
            final BannerItem item = mItems.get(position % mItems.size());
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundResource(R.color.image_placeholder);
            // A gif, when present, is shown instead of the still image.
            if (!AppUtils.isEmpty(item.getGif())) {
                GlideApp.with(imageView).asGif().load(item.getGif()).into(imageView);
            } else {
                GlideApp.with(imageView).load(item.getImage()).into(imageView);
            }
            // The listener is read at tap time, so a listener set after the pages were built still
            // receives clicks.
            imageView.setOnClickListener(v -> {
                if (mOnBannerClickListener != null) {
                    mOnBannerClickListener.onBannerClicked(item);
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object is the ImageView that instantiateItem returned.
            container.removeView((View) object);
        }
    }
}
