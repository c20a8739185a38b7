/*
 * Builds a toolbar whose whole content is one inflated layout holding a left image or text menu, a
 * title and a right image or text menu. init inflates that layout, caches the five child views and
 * installs a default icon-only left item, so the left side starts as a back button whose click
 * goes to whatever listener setGoBackBtnListener stored. setLeftMenuItem and setRightMenuItem
 * attach the caller's listener to each ActionMenuItem and show the text view when AppUtils.isEmpty
 * says the item's text is not empty, otherwise the image view. The visibility, color and
 * clickability helpers then act on those same views.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的toolbar 基本满足需求
 *
 */
public class AppToolBar extends Toolbar {

    /**
     * Left image view, used both for the default back icon and for any later icon-only left item.
     */
    private ImageView mGobackBtn;//回退按钮左侧
    private TextView mLeftTextMenu;

    private TextView mRightTextMenu;
    private ImageView mRightImageMenu;

    /**
     * Set by init, so it is non-null from construction on; setLeftMenuEnable reads its text
     * without a null check.
     */
    private ActionMenuItem mLeftMenuItem;

    /**
     * Replaced by each accepted setRightMenuItem call; the right click handlers read index 0 of
     * this list at click time.
     */
    private List<ActionMenuItem> mRightMenuItems = new ArrayList<>();

    private TextView mTitleView;

    /**
     * Read only when the default back item is clicked, so it can be set or changed after
     * construction.
     */
    private View.OnClickListener mGobackListener;

    /**
     * Id given to the default back item created in init.
     */
    private static final int GOBACK_MENU_ID = Integer.MAX_VALUE;

    public AppToolBar(Context context) {
        super(context);
        init();
    }

    public AppToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // Zero insets let the inflated layout span the full toolbar width with no gap at the start
        // or end.
        setContentInsetsRelative(0, 0);

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // we will keep the LayoutParams of Toolbar
        View child = inflater.inflate(R.layout.view_toolbar, null, false);
        // The child is inflated without a parent and then added with Toolbar LayoutParams filling
        // both directions.
        addView(child, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        //allocate the view object
        mLeftTextMenu = (TextView) child.findViewById(R.id.btn_left_text_menu);
        mGobackBtn = (ImageView) child.findViewById(R.id.btn_left_image_menu);
        mRightImageMenu = (ImageView) child.findViewById(R.id.btn_right_image_menu);
        mRightTextMenu = (TextView) child.findViewById(R.id.btn_right_text_menu);
        mTitleView = (TextView) child.findViewById(R.id.tv_action_title);

        //default left menu is back icon
        setLeftMenuItem(new ActionMenuItem(GOBACK_MENU_ID, "", -1, R.drawable.ic_action_go_back), item -> {
            // Checked at click time; with no back listener set, a click does nothing. The item's
            // text is empty, so setLeftMenuItem shows the image view with the back icon.
            if (mGobackListener != null) {
                mGobackListener.onClick(mGobackBtn);
            }
        });
    }

    public void setGoBackBtnListener(View.OnClickListener listener) {
        this.mGobackListener = listener;
    }

    /**
     * 设置Toolbar的显示标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    /**
     * 是否令左侧按钮可操作
     *
     * @param enable
     */
    public void setLeftMenuEnable(boolean enable) {
        // Shows only the left view that setLeftMenuItem chose, or hides both.
        boolean textMode = !AppUtils.isEmpty(mLeftMenuItem.text);
        // Example: with left text "Done", enable=true shows the text view and hides the image
        // view; enable=false hides both.
        mLeftTextMenu.setVisibility(enable && textMode ? VISIBLE : GONE);

        mGobackBtn.setVisibility(enable && !textMode ? VISIBLE : GONE);
    }

    /**
     * toolbar右侧menu字体颜色(文本)
     * @param color
     */
    public void setRightMenuTextColor(int color) {
        // Applies only while the right text view is visible; a later setRightMenuItem sets the
        // color again from the item's textColor.
        if (mRightTextMenu.getVisibility() == VISIBLE) {
            mRightTextMenu.setTextColor(color);
        }
    }

    /**
     * toolbar左侧menu字体颜色(文本)
     * @param color
     */
    public void setLeftMenuTextColor(int color) {
        if (mLeftTextMenu.getVisibility() == VISIBLE) {
            mLeftTextMenu.setTextColor(color);
        }
    }

    /**
     * 设置左侧menu是否可点击
     */
    public void setLeftMenuClickable(boolean clickable) {
        // Both left views are changed whichever one is currently shown.
        mLeftTextMenu.setClickable(clickable);
        mGobackBtn.setClickable(clickable);
    }

    /**
     * 设置右侧menu是否可点击
     */
    public void setRightMenuClickable(boolean clickable) {
        mRightTextMenu.setClickable(clickable);
        mRightImageMenu.setClickable(clickable);
    }

    /**
     * 给toolbar左侧添加menu(包含文本，图片)
     *
     * @param item     menu对象
     * @param listener 回调监听
     */
    public void setLeftMenuItem(ActionMenuItem item, final ActionMenuOnClickListener listener) {
        // A null item leaves the previous item, listener and views as they were.
        if (item == null) {
            return;
        }
        this.mLeftMenuItem = item;
        // The click handlers call getListener().onItemClick with no null check, so a listener must
        // be passed for clicks to work.
        this.mLeftMenuItem.setListener(listener);

        // Icon branch: uses iconResId, which the (id, text, textColor) constructor leaves at 0.
        if (AppUtils.isEmpty(mLeftMenuItem.text)) {
            mGobackBtn.setVisibility(VISIBLE);

            mLeftTextMenu.setVisibility(GONE);
            mGobackBtn.setImageResource(mLeftMenuItem.iconResId);
            // The handler reads the mLeftMenuItem field when clicked, so a later setLeftMenuItem
            // redirects clicks to the new item.
            mGobackBtn.setOnClickListener(v -> mLeftMenuItem.getListener().onItemClick(mLeftMenuItem));
        } else {
            mGobackBtn.setVisibility(GONE);
            mLeftTextMenu.setVisibility(VISIBLE);
            mLeftTextMenu.setTextColor(mLeftMenuItem.textColor);
            mLeftTextMenu.setText(mLeftMenuItem.text);
            mLeftTextMenu.setOnClickListener(v -> mLeftMenuItem.getListener().onItemClick(mLeftMenuItem));
        }
    }

    /**
     * 给toolbar右侧添加menu(包含文本，图片)
     *
     * @param items    menu对象
     * @param listener 回调事件
     */
    public void setRightMenuItem(List<ActionMenuItem> items, final ActionMenuOnClickListener listener) {
        // A null or empty list returns early, keeping the previous items and right-side views.
        if (items == null || items.size() == 0) {
            return;
        }

        if (mRightMenuItems.size() > 0) {
            mRightMenuItems.clear();
        }
        // The caller's items are copied into the field's own list, so later changes to the
        // caller's list do not alter it.
        mRightMenuItems.addAll(items);

        // set listener to MenuItem
        for (final ActionMenuItem item : mRightMenuItems) {
            // All right items share the one listener; it can tell them apart by the item it
            // receives.
            item.setListener(listener);
        }

        // only show one action item
        if (mRightMenuItems.size() == 1) {
            final ActionMenuItem item = mRightMenuItems.get(0);
            if (AppUtils.isEmpty(item.text)) {
                mRightTextMenu.setVisibility(GONE);
                mRightImageMenu.setVisibility(VISIBLE);
                mRightImageMenu.setImageResource(item.iconResId);
                mRightImageMenu.setOnClickListener(v -> {
                    // Re-checked at click time because a later call may have stored a list with
                    // more than one item.
                    if (mRightMenuItems.size() == 1) {
                        mRightMenuItems.get(0).getListener().onItemClick(mRightMenuItems.get(0));
                    }
                });
            } else {
                mRightTextMenu.setVisibility(VISIBLE);
                mRightImageMenu.setVisibility(GONE);
                mRightTextMenu.setTextColor(item.textColor);
                mRightTextMenu.setText(item.text);
                mRightTextMenu.setOnClickListener(v -> {
                    if (mRightMenuItems.size() == 1) {
                        mRightMenuItems.get(0).getListener().onItemClick(mRightMenuItems.get(0));
                    }
                });
            }
        }
    }

    /**
     * Only hides the views; the stored items and click listeners stay in place.
     */
    public void removeRightMenu() {
        mRightImageMenu.setVisibility(GONE);
        mRightTextMenu.setVisibility(GONE);
    }

    /**
     * Items stay stored, so setLeftMenuEnable(true) can show the left menu again.
     */
    public void removeLeftMenu() {
        mLeftTextMenu.setVisibility(GONE);
        mGobackBtn.setVisibility(GONE);
    }

    /**
     * menu的实体对象，包含文本类，图片
     */
    public static class ActionMenuItem {
        private ActionMenuOnClickListener mListener;

        /**
         * Kept on the item and passed back through onItemClick; nothing in the toolbar reads it.
         */
        public int Id;
        public String text;
        public int iconResId;
        public int textColor;

        /**
         * Text item: iconResId stays 0.
         */
        public ActionMenuItem(int id, String text, int textColor) {
            this.Id = id;
            this.text = text;
            this.textColor = textColor;
        }

        /**
         * Icon item: text stays null and textColor 0.
         */
        public ActionMenuItem(int id, int iconResId) {
            this.Id = id;
            this.iconResId = iconResId;
        }

        public ActionMenuItem(int id, String text, int textColor, int iconResId) {
            this.Id = id;
            this.text = text;
            this.textColor = textColor;
            this.iconResId = iconResId;
        }

        /**
         * Package-private; only the toolbar sets the listener, when the item is handed to
         * setLeftMenuItem or setRightMenuItem.
         */
        void setListener(ActionMenuOnClickListener listener) {
            mListener = listener;
        }

        ActionMenuOnClickListener getListener() {
            return mListener;
        }
    }

    /**
     * 用户menu的点击回调
     */
    public interface ActionMenuOnClickListener {
        /**
         * Receives the clicked item so one shared listener can branch on its Id.
         */
        void onItemClick(ActionMenuItem item);
    }

}
