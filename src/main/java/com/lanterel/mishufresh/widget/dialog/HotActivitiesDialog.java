/*
 * Shows a pop-up pager of hot-activity images with one indicator dot per page. create stores the
 * list, and show records the show time in AppConfig before displaying. bindView adds the dots,
 * attaches the adapter and page listener, highlights the first dot, and sizes the pager from the
 * screen width. Tapping a page with a non-empty jumpTo routes it through AppInvokeHandler and
 * closes the dialog.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.app.glide.GlideRequest;
import com.lanterel.mishufresh.entity.HotActivity;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog;

import java.util.List;

/**
 * 热点活动弹窗
 */
public class HotActivitiesDialog extends BaseAlertDialog {

    private static final String DIALOG_TAG = "hot_activity_dialog";
    /**
     * The dot currently marked selected, kept so the next page change can clear it.
     */
    private View mIndicatorPointView;
    private LinearLayout mIndicatorContainter;
    private List<HotActivity> mItemList;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Returns null when the position has no matching dot, such as page 0 of an empty list;
            // in that case the highlight is left as it is.
            View indicator = mIndicatorContainter.getChildAt(position);
            if (indicator == null) {
                return;
            }
            if (mIndicatorPointView != null) {
                mIndicatorPointView.setSelected(false); // 先取消上一次指示器特效
            }
            indicator.setSelected(true);    // 给当前的指示器添加特效
            mIndicatorPointView = indicator;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    public HotActivitiesDialog() {

    }

    public static HotActivitiesDialog create(List<HotActivity> itemList) {
        HotActivitiesDialog dialog = new HotActivitiesDialog();
        dialog.mItemList = itemList;
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        AppConfig.recordHotActivitiesDialogShowTime();
        super.show(fragmentManager);
    }

    @Override
    public int getPriority() {
        return 10;
    }

    @Override
    public String getFragmentTag() {
        return DIALOG_TAG;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_activities;
    }

    @Override
    public void bindView(View dialogView) {
        ViewPager viewPager = (ViewPager) dialogView.findViewById(R.id.view_page);
        mIndicatorContainter = (LinearLayout) dialogView.findViewById(R.id.parent_indicator);
        // Calls size() on mItemList, so create must have been given a non-null list.
        addIndicatorPoints(mItemList.size());
        viewPager.setAdapter(new ActivitiesAdapter());
        viewPager.addOnPageChangeListener(mPageChangeListener);
        viewPager.setCurrentItem(0);
        // The listener is called directly so the first dot is highlighted as soon as the dialog
        // opens.
        mPageChangeListener.onPageSelected(0);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The integer division happens first. For example, with a 1080px-wide screen, 1080/4*3 =
        // 810 wide and (int)(810*1.3) = 1053 high.
        layoutParams.width = AppUtils.getScreenSize(getActivity()).x / 4 * 3;
        layoutParams.height = (int) (layoutParams.width * 1.3f);
        viewPager.setLayoutParams(layoutParams);
        final HotActivitiesDialog _this = this;
        dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _this.dismiss();
            }
        });
    }

    /**
     * 添加ViewPager下面的指示器
     *
     * @param size 指示器个数
     */
    private void addIndicatorPoints(final int size) {
        // With zero or one item the container is hidden, but the loop below still adds the dots.
        if (size <= 1) {
            // 只有一张图片不显示指示器
            mIndicatorContainter.setVisibility(View.GONE);
        } else {
            mIndicatorContainter.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < size; i++) {
            mIndicatorContainter.addView(makeIndicatorPoint(i == 0));
        }
    }

    /**
     * 创建一个指示点
     *
     * @return ImageView
     */
    private View makeIndicatorPoint(boolean isFirst) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.vpage_indicator_point);
        int pointSize = AppUtils.dp2px(getContext(), 6);    // 指示器大小
        int spacing = AppUtils.dp2px(getContext(), 8);  // 间隔大小
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSize, pointSize);
        //第一个不需要往左间隔
        if (!isFirst) {
            // Each dot after the first gets 8dp of left margin, so the gaps fall only between
            // dots.
            layoutParams.leftMargin = spacing;
        }
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    private void clickPager(HotActivity element) {
        // A missing element or an empty jumpTo does nothing, and the dialog stays open.
        if (element == null || TextUtils.isEmpty(element.getJumpTo())) {
            return;
        }
        AppInvokeHandler.handleInvoke((BaseActivity) getActivity(), Uri.parse(element.getJumpTo()));
        dismiss();
    }

    private class ActivitiesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItemList == null ? 0 : mItemList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout frameLayout = new FrameLayout(container.getContext());
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameLayout.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The element is stored as the page's tag so the click listener can read it back from
            // the clicked view.
            frameLayout.setTag(mItemList.get(position));
            final HotActivity element = mItemList.get(position);
            // A non-empty gif takes precedence and is loaded as an animation; otherwise the static
            // image is loaded as a bitmap.
            GlideRequest glideRequest = AppUtils.isEmpty(element.getGif()) ?
                    GlideApp.with(imageView).asBitmap().load(element.getImage()) :
                    GlideApp.with(imageView).asGif().load(element.getGif());
            glideRequest.fitCenter().into(imageView);
            container.addView(frameLayout);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final HotActivity element = (HotActivity) v.getTag();
                    clickPager(element);
                }
            });
            return frameLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the FrameLayout returned by instantiateItem, which is also why
            // isViewFromObject compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
