/*
 * Lays out up to ten category items in a GridLayout of five columns and two rows, each item with a
 * fixed width derived from the screen width. Taps are passed to a listener, and a MobclickAgent
 * event is logged with the category name and its position in the list. setCategorys clears and
 * rebuilds every child on each call.
 */
package com.lanterel.mishufresh.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.interfaces.OnCategoryClickListener;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeCategoryView extends GridLayout {
    private final static int COLUMN_COUNT = 5;

    private OnCategoryClickListener mOnCategoryClickListener;
    private List<Category> mCategoryList;
    private int mChildSize;
    private int mChildMargin;

    public HomeCategoryView(Context context) {
        this(context, null);
    }

    public HomeCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChildMargin = AppUtils.dp2px(context, 10);
        // Cell width is the screen width minus 15dp on each side and four 10dp gaps, divided by
        // five. At density 3 on a 1080 px screen, (1080 − 90 − 120) / 5 = 174. The context must be
        // an Activity, because it is cast.
        mChildSize = (AppUtils.getScreenSize(((Activity) context)).x - AppUtils.dp2px(context, 15) * 2 - (4 * mChildMargin)) / COLUMN_COUNT;
        setColumnCount(COLUMN_COUNT);
        setRowCount(2);
    }

    public void setCategorys(List<Category> categoryList) {
        mCategoryList = categoryList;

        removeAllViews();

        // Views are removed first, so a null or empty list leaves the grid empty.
        if (mCategoryList == null || mCategoryList.size() == 0) return;
        // at most two rows of COLUMN_COUNT items
        for (int i = 0; i < mCategoryList.size() && i < 10; i++) {
            // Items fill the first row left to right, then the second; items beyond ten are
            // skipped.
            int row = i / COLUMN_COUNT;
            int column = i % COLUMN_COUNT;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec(row, GridLayout.CENTER), spec(column, GridLayout.CENTER));
            params.width = mChildSize;
            // Margins go only between cells, so the outer cells line up with the edges.
            if (column > 0) params.leftMargin = mChildMargin;
            if (row > 0) params.topMargin = mChildMargin;
            View itemView = makeItemView(mCategoryList.get(i));
            addView(itemView, params);
        }
    }

    public void setCategoryClickListener(OnCategoryClickListener listener) {
        mOnCategoryClickListener = listener;
    }

    private void clickCategory(Category category) {
        if (mOnCategoryClickListener != null) {
            mOnCategoryClickListener.onCategoryClick(category);
        }
        // The logged position comes from the current list via indexOf; the listener is called
        // before logging.
        int index = mCategoryList.indexOf(category);
        Map<String, String> eventValue = new HashMap<>();
        eventValue.put("label", category.getName());
        eventValue.put("index", index + "");
        MobclickAgent.onEventValue(getContext(), "click_home_category_item", eventValue, 1);
    }

    private View makeItemView(Category category) {
        @SuppressLint("InflateParams") View v = LayoutInflater.from(getContext()).inflate(R.layout.item_home_category, null);
        v.setOnClickListener(view -> clickCategory(category));
        int imageSize = AppUtils.dp2px(getContext(), 50);
        // The image is 50dp square but never wider than a cell.
        if (imageSize > mChildSize) imageSize = mChildSize;
        ImageView ivImage = v.findViewById(R.id.iv_image);
        ivImage.getLayoutParams().width = imageSize;
        ivImage.getLayoutParams().height = imageSize;
        GlideApp.with(this)
                .load(category.getImage())
                .into(ivImage);
        ((TextView) (v.findViewById(R.id.tv_text))).setText(category.getName());
        return v;
    }
}
