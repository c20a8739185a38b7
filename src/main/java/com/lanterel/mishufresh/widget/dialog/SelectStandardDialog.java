/*
 * Shows a bottom sheet where the user picks one option of a Goods and a quantity, and reports that
 * pair to an OnSelectedGoodsListener on confirm. It must be built through create so that mGoods is
 * set before bindView runs. bindView caps the sheet height, sizes the cells and fills the specify
 * grid with one text cell per option, each tagged with its Option. A shared
 * SpecifyTargetClickListener handles cell taps and writes mSelectedSpecifyView and mGoodsCount
 * back here, and the confirm button reads both.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Option;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectStandardDialog extends BaseBottomDialog {

    /**
     * Selected option cell, written by SpecifyTargetClickListener; its tag is the Option passed to
     * the listener on confirm.
     */
    View mSelectedSpecifyView;
    /**
     * Quantity reported on confirm; it is set back to 1 whenever a new cell is selected.
     */
    int mGoodsCount = 1;
    @BindView(R.id.btn_confirm) TextView mConfirmBtn;
    @BindView(R.id.iv_image) ImageView mImageView;
    @BindView(R.id.tv_name) TextView mNameView;
    @BindView(R.id.tv_current_price) TextView mPriceView;
    @BindView(R.id.tv_old_price) TextView mOldPriceView;
    @BindView(R.id.iv_member_flag) ImageView mMemberFlagView;
    @BindView(R.id.grid_level_containter) GridLayout mLevelContainterView;
    @BindView(R.id.grid_specify_containter) GridLayout mSpecifyContainterView;
    @BindView(R.id.btn_reduce) TextView mReduceCountBtn;
    @BindView(R.id.tv_number) TextView mCountView;
    @BindView(R.id.btn_increate) TextView mIncreaseCountBtn;

    Goods mGoods;
    private OnSelectedGoodsListener mOnSelectedGoodsListener;
    private int mTargetWidth, mTargetHeight;
    private int mItemMargin;
    private View mSelectedLevelView;
    private View.OnClickListener mSpecifyTargetOnClickListener = new SpecifyTargetClickListener(this);

    public static SelectStandardDialog create(Goods g, OnSelectedGoodsListener listener) {
        SelectStandardDialog dialog = new SelectStandardDialog();
        dialog.mGoods = g;
        dialog.mOnSelectedGoodsListener = listener;

        return dialog;
    }

    @Override
    public void bindView(View view) {
        ButterKnife.bind(this, view);

        // Keep the dialog no taller than half the screen
        int screenHeight = AppUtils.getScreenSize((Activity) getContext()).y;
        // Runs on every layout pass and is never removed. After the cap is set, the next pass sees
        // h equal to it and changes nothing. On a 1920 px tall screen, a 1300 px sheet becomes 960
        // px.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int h  = view.getHeight();
            if (h > screenHeight / 2) {
                view.getLayoutParams().height = screenHeight / 2;
                view.setLayoutParams(view.getLayoutParams());
            }
        });

        mItemMargin = AppUtils.dp2px(getContext(), 10);
        // Fits three cells per row: the screen width minus 15 dp padding on each side and two gaps
        // between cells. If 15 dp is 45 px and 10 dp is 30 px on a 1080 px screen, each cell is
        // (1080 - 90 - 60) / 3 = 310 px.
        mTargetWidth = (AppUtils.getScreenSize(getActivity()).x - AppUtils.dp2px(getContext(), 15) * 2 - mItemMargin * 2) / 3;
        mTargetHeight = AppUtils.dp2px(getContext(), 35);

        List<Option> specifyOptions = mGoods.getAllDealwithOptions();
        // With no options the grid stays empty and the confirm button gets no listener.
        if (specifyOptions == null || specifyOptions.size() <= 0) {
            return;
        }
        setSpecifyTarget(specifyOptions);

        // Without a selection the listener is skipped, but the dialog still closes.
        mConfirmBtn.setOnClickListener(v -> {
            if (mOnSelectedGoodsListener != null && mSelectedSpecifyView != null)
                mOnSelectedGoodsListener.onSelected((Option) mSelectedSpecifyView.getTag(), mGoodsCount);

            dismiss();
        });
    }

    private void setSpecifyTarget(List<Option> ls) {
        if (ls == null || ls.size() <= 0)
            return;

        mSpecifyContainterView.removeAllViews();
        // In-stock options are listed before out-of-stock ones
        List<Option> options = new ArrayList<>();
        List<Option> usableOptions = new ArrayList<>();
        List<Option> outOfStocks = new ArrayList<>();
        for (Option o : ls) {
            if (mGoods.getFinalInventory() > 0)
                usableOptions.add(o);
            else
                outOfStocks.add(o);
        }
        options.addAll(usableOptions);
        options.addAll(outOfStocks);

        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = mTargetWidth - 2;
            layoutParams.height = mTargetHeight;
            TextView v = makeTargetView(option.getOptionName());
            v.setEnabled(mGoods.getFinalInventory() > 0);
            mSpecifyContainterView.addView(v, layoutParams);

            // A cell that does not start a row of three gets a left gap, and cells from the second
            // row on get a top gap. For example, index 3 gets only a top margin, and index 4 gets
            // both.
            if (i % 3 > 0)
                layoutParams.leftMargin = mItemMargin;

            if (i >= 3)
                layoutParams.topMargin = mItemMargin;

            // The tag carries the Option so the click listener and the confirm button can read it
            // back from the view.
            v.setTag(option);
            v.setOnClickListener(mSpecifyTargetOnClickListener);
        }

        // Preselect the first enabled option
        int count = mSpecifyContainterView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mSpecifyContainterView.getChildAt(i);
            if (view.isEnabled()) {
                // Calling the shared listener directly runs the same update as a tap: selection,
                // image, name, price and a count of 1. If no cell is enabled, nothing is selected.
                mSpecifyTargetOnClickListener.onClick(view);
                break;
            }
        }
    }

    private TextView makeTargetView(String targetName) {
        TextView view = new TextView(getContext());
        view.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.attention_text_color));
        view.setTextSize(13f);
        view.setSingleLine(true);
        view.setText(targetName);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.goods_detail_select_level_bg);

        return view;
    }

    /**
     * A V3 of zero or more wins: V3 = 890 and V2 = 990 give price 890, old price 990 and member
     * true. A negative V3 gives price V2 and old price goods.getPrice().
     */
    final HomeAdapter.PriceResult findGoodsPrice(Goods goods) {
        Goods.VipPrice vipPrice = goods.getVipPrice();
        int p = 0;
        int op = 0;
        boolean isMember = false;
        if (vipPrice.getV3() >= 0) {
            p = vipPrice.getV3();
            op = vipPrice.getV2();
            isMember = true;
        } else {
            p = vipPrice.getV2();
            op = goods.getPrice();
        }

        return new HomeAdapter.PriceResult(p, op, isMember);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_goods_detail_select;
    }

    public interface OnSelectedGoodsListener {
        void onSelected(Option option, int count);
    }
}
