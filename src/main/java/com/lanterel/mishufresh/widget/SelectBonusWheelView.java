/*
 * Shows a list of bonus rows as a snapping vertical wheel on a white panel and hands the chosen
 * row to a listener when the confirm button is tapped. setBonusItems refills the list the adapter
 * is bound to, clamps the starting index and jumps to that row. The scroll listener snaps each
 * stop to a whole row, and when a stop lands exactly on a row boundary it stores that row index in
 * mSelectedPosition. The confirm handler reads that index from the same list, and onMeasure pads
 * the list top and bottom once the top mask has a measured height.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectBonusWheelView extends FrameLayout {

    private View mMiddleView;
    private RecyclerView mRecyclerView;
    private TextView mConfirmBtn;
    private View mTopMaskView;

    /**
     * Row height in pixels (40dp). The adapter sizes every row to it and the scroll listener
     * divides scroll offsets by it, so both must agree for snapping to land on rows.
     */
    private int mItemHeight;

    private List<BonusItem> mItemList = new ArrayList<>();

    /**
     * Bound to mItemList itself, so setBonusItems changes that list in place and then notifies the
     * adapter.
     */
    private BaseQuickAdapter<BonusItem, BaseViewHolder> mAdapter =
            new BaseQuickAdapter<BonusItem, BaseViewHolder>(R.layout.item_select_bonus_wheel, mItemList) {
                @Override
                protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
                    BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
                    // Replaces whatever height the row layout declares so every row is exactly
                    // mItemHeight tall, creating params when the inflated view has none.
                    ViewGroup.LayoutParams layoutParams = baseViewHolder.itemView.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
                    }
                    layoutParams.height = mItemHeight;
                    baseViewHolder.itemView.setLayoutParams(layoutParams);
                    return baseViewHolder;
                }

                @Override
                protected void convert(BaseViewHolder helper, BonusItem item) {
                    helper.setText(R.id.tv_bonus, "" + item.bonus);
                    // money is divided by ten and shown with one decimal, so 125 displays as 12.5.
                    helper.setText(R.id.tv_money, String.format(Locale.getDefault(), "%.1f", item.money / 10f));
                }
            };
    /**
     * Index of the selected row, set by setBonusItems or by a scroll that comes to rest exactly on
     * a row boundary.
     */
    private int mSelectedPosition = 0;

    private OnSelectBonusListener mOnSelectBonusListener;

    public SelectBonusWheelView(@NonNull Context context) {
        this(context, null);
    }

    public SelectBonusWheelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mItemHeight = AppUtils.dp2px(context, 40f);

        this.setBackgroundColor(Color.WHITE);

        LayoutInflater.from(context).inflate(R.layout.view_select_bonus_wheel, this, true);

        mMiddleView = findViewById(R.id.view_middle_select);
        mRecyclerView = findViewById(R.id.view_option_list);
        mConfirmBtn = findViewById(R.id.btn_confirm);
        mTopMaskView = findViewById(R.id.top_mask_view);

        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 回弹代码
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // A zero height means layout has not run yet, so no snapping is attempted.
                    if (mMiddleView.getHeight() > 0) {
                        // 获取整数位滑动距离
                        int offset = recyclerView.computeVerticalScrollOffset() / mItemHeight;
                        // 获取小数位滑动距离
                        int remainOffset = recyclerView.computeVerticalScrollOffset() % mItemHeight;
                        // Snaps to the nearer row. With 120px rows, an offset of 290 gives row 2
                        // and remainder 50, below half, so the list scrolls back 50. An offset of
                        // 310 leaves 70 and scrolls forward 50 to row 3.
                        if (remainOffset != 0) {
                            if (remainOffset >= mItemHeight / 2) {
                                offset ++;
                                recyclerView.smoothScrollBy(0, mItemHeight - remainOffset);
                            } else {
                                recyclerView.smoothScrollBy(0, -remainOffset);
                            }
                        } else {
                            // Only an exact stop records the selection; a snap scroll ends in
                            // another idle state that arrives here.
                            mSelectedPosition = offset;
                        }
                    }
                }
            }
        });

        mConfirmBtn.setOnClickListener(v -> {
            // Keeps the list lookup below from running on an empty list.
            if (SelectBonusWheelView.this.mItemList.size() <= 0) {
                return;
            }

            if (mOnSelectBonusListener != null) {
                mOnSelectBonusListener.onSelected(mItemList.get(mSelectedPosition));
            }
        });

    }

    /**
     * A null list is ignored and the previous rows stay. Otherwise the index is clamped, so -3
     * becomes 0 and 7 with three rows becomes 2.
     */
    public void setBonusItems(List<BonusItem> itemList, int selectedIndex) {
        if (itemList != null) {
            mItemList.clear();
            mItemList.addAll(itemList);
            mAdapter.notifyDataSetChanged();

            if (selectedIndex < 0) {
                mSelectedPosition = 0;
            } else {
                mSelectedPosition = selectedIndex >= mItemList.size() ? mItemList.size() - 1 : selectedIndex;
            }
            mRecyclerView.scrollToPosition(mSelectedPosition);
        }
    }

    public void setOnSelectListener(OnSelectBonusListener listener) {
        mOnSelectBonusListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only while a padding is still zero. The +1 keeps the padding positive even if the
        // mask measures zero, so it is set once, after super.onMeasure has given the mask its
        // height.
        if (mRecyclerView.getPaddingTop() <= 0 || mRecyclerView.getPaddingBottom() <= 0) {
            int maskHeight = mTopMaskView.getMeasuredHeight() + 1;
            mRecyclerView.setPadding(0, maskHeight, 0, maskHeight);
        }
    }

    /**
     * Bonus amount and money value for one row; money is held in tenths of the displayed amount.
     */
    public static class BonusItem {
        private int bonus;
        private int money;

        public BonusItem(int bonus, int money) {
            this.bonus = bonus;
            this.money = money;
        }

        public int getBonus() {
            return bonus;
        }

        public void setBonus(int bonus) {
            this.bonus = bonus;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }
    }

    public interface OnSelectBonusListener {
        void onSelected(BonusItem item);
    }
}
