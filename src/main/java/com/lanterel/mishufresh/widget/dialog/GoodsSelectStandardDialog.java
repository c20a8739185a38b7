/*
 * Bottom dialog for choosing a goods variant in two tiers plus a quantity. bindView sizes the grid
 * cells and builds one button per level. It then simulates a click on the first enabled level,
 * which fills the second grid with that level's specifications and clicks the first in-stock one.
 * Selecting a specification refreshes the image, name and prices, resets the count to 1 and
 * rewires the stepper to that specification's inventory. Confirm hands the selected
 * specification's GoodsStandard and the count to the listener. The selected views and mGoodsCount
 * are the state shared between these handlers.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.GoodsStandard;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

import java.util.List;

public class GoodsSelectStandardDialog extends BaseBottomDialog {
    /**
     * Stores the inputs on the new instance for bindView to read. A null or empty list leaves both
     * grids empty and confirm unwired.
     */
    public static GoodsSelectStandardDialog create(List<GoodsStandard> goodsStandardList, String image,
                                                   String goodsName, OnSelectedGoodsListener onSelectedGoodsListener) {
        GoodsSelectStandardDialog dialog = new GoodsSelectStandardDialog();
        dialog.mGoodsStandardList = goodsStandardList;
        dialog.mImage = image;
        dialog.mGoodsName = goodsName;
        dialog.mOnSelectedGoodsListener = onSelectedGoodsListener;
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_goods_detail_select;
    }

    @BindView(R.id.btn_confirm)
    TextView mConfirmBtn;
    @BindView(R.id.iv_image)
    ImageView mImageView;
    @BindView(R.id.tv_name)
    TextView mNameView;
    @BindView(R.id.tv_current_price)
    TextView mPriceView;
    @BindView(R.id.tv_old_price)
    TextView mOldPriceView;
    @BindView(R.id.iv_member_flag)
    ImageView mMemberFlagView;
    @BindView(R.id.grid_level_containter)
    GridLayout mLevelContainterView;

    @BindView(R.id.grid_specify_containter)
    GridLayout mSpecifyContainterView;

    @BindView(R.id.btn_reduce)
    TextView mReduceCountBtn;
    @BindView(R.id.tv_number)
    TextView mCountView;
    @BindView(R.id.btn_increate)
    TextView mIncreaseCountBtn;

    /**
     * Sizes in pixels, computed in bindView before any grid cell is built.
     */
    private int mItemMargin;
    private int mTargetWidth;
    private int mTargetHeight;

    private List<GoodsStandard> mGoodsStandardList;
    private String mImage;
    private String mGoodsName;
    private OnSelectedGoodsListener mOnSelectedGoodsListener;

    /**
     * Currently selected button in each grid. Each button's tag holds its GoodsStandard.
     */
    private View mSelectedLevelView;
    private View mSelectedSpecifyView;
    /**
     * Quantity reported on confirm; kept between 1 and the selected specification's inventory.
     */
    private int mGoodsCount = 1;

    @Override
    public void bindView(View view) {
        ButterKnife.bind(this, view);

        mItemMargin = AppUtils.dp2px(getContext(), 15);
        Point point = AppUtils.getScreenSize(getActivity());
        // Fits four columns and five margins across the screen width. With a 1080px screen and a
        // 45px margin, (1080 - 225) / 4 = 213px per cell.
        mTargetWidth = (point.x - 5 * mItemMargin) / 4;
        mTargetHeight = AppUtils.dp2px(getContext(), 35);

        // Returning here also skips wiring the confirm button, so it does nothing in this case.
        if(mGoodsStandardList == null || mGoodsStandardList.size() <= 0) {
            return;
        }

        setLevelTarget(mGoodsStandardList);
        // Nothing is reported until a specification is selected; the tag cast relies on
        // setSpecifyTarget tagging each button.
        mConfirmBtn.setOnClickListener(v -> {
            if(mOnSelectedGoodsListener != null && mSelectedSpecifyView != null) {
                mOnSelectedGoodsListener.onSelected((GoodsStandard)mSelectedSpecifyView.getTag(), mGoodsCount);
            }
        });
    }

    /**
     * A level is enabled only when at least one of its specifications has inventory above 0. A
     * null or empty specification list therefore disables it.
     */
    private void setLevelTarget(List<GoodsStandard> goodsStandardList) {
        for(int i=0; i<goodsStandardList.size(); i++) {
            GoodsStandard goodsStandard = goodsStandardList.get(i);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = mTargetWidth - 2;
            layoutParams.height = mTargetHeight;

            TextView textView = makeTargetView(goodsStandard.getGroup());
            boolean noGoods = true;
            List<GoodsStandard> specifyStandardList = goodsStandard.getStandardList();
            if(specifyStandardList != null) {
                for(GoodsStandard gs : specifyStandardList) {
                    if(gs.getInventory() > 0) {
                        noGoods = false;
                        break;
                    }
                }
            }
            textView.setEnabled(!noGoods);
            mLevelContainterView.addView(textView, layoutParams);
            // The margins are set on the same params object after addView, so they still take
            // effect at layout. Example: i = 5 is column 1 of row 2 and gets both margins. The i %
            // 4 assumes four columns, matching mTargetWidth.
            if(i%4 > 0) {
                layoutParams.leftMargin = mItemMargin;
            }
            if(i >= 4) {
                layoutParams.topMargin = mItemMargin;
            }
            textView.setTag(goodsStandard);
            textView.setOnClickListener(mLevelTargetOnClickListener);
        }

        // The simulated click selects the first enabled level and fills the specification grid. If
        // every level is out of stock, nothing is selected and confirm stays inert.
        int count = mLevelContainterView.getChildCount();
        for(int i=0; i<count; i++) {
            View view = mLevelContainterView.getChildAt(i);
            if(view.isEnabled()) {
                mLevelTargetOnClickListener.onClick(view);
                break;
            }
        }

    }

    /**
     * Only enabled levels reach this through the level listener, and those always have a non-empty
     * list, so the early return is not hit on that path.
     */
    private void setSpecifyTarget(List<GoodsStandard> goodsStandardList) {
        if(goodsStandardList == null || goodsStandardList.size() <= 0) {
            return;
        }

        // mSelectedSpecifyView may still point at a removed button; the next click clears its
        // selected state and replaces it.
        mSpecifyContainterView.removeAllViews();
        for(int i=0; i<goodsStandardList.size(); i++) {
            GoodsStandard goodsStandard = goodsStandardList.get(i);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = mTargetWidth - 2;
            layoutParams.height = mTargetHeight;

            TextView textView = makeTargetView(goodsStandard.getName());
            textView.setEnabled(goodsStandard.getInventory() > 0);
            mSpecifyContainterView.addView(textView, layoutParams);
            if(i%4 > 0) {
                layoutParams.leftMargin = mItemMargin;
            }
            if(i >= 4) {
                layoutParams.topMargin = mItemMargin;
            }
            textView.setTag(goodsStandard);
            textView.setOnClickListener(mSpecifyTargetOnClickListener);
        }

        // An enabled level guarantees at least one in-stock specification, so this loop always
        // selects one on that path.
        int count = mSpecifyContainterView.getChildCount();
        for(int i=0; i<count; i++) {
            View view = mSpecifyContainterView.getChildAt(i);
            if(view.isEnabled()) {
                mSpecifyTargetOnClickListener.onClick(view);
                break;
            }
        }
    }

    /**
     * Text colour comes from a colour state list, so it follows the button's enabled and selected
     * states.
     */
    private TextView makeTargetView(String title) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.attention_text_color));
        textView.setTextSize(14f);
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.goods_detail_select_level_bg);
        return textView;
    }

    /**
     * Clicking the already selected level does nothing; otherwise the selection moves and the
     * specification grid is rebuilt for the new level.
     */
    private View.OnClickListener mLevelTargetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mSelectedLevelView == v) {
                return;
            }
            if(mSelectedLevelView != null) {
                mSelectedLevelView.setSelected(false);
            }
            v.setSelected(true);
            mSelectedLevelView = v;
            GoodsStandard goodsStandard = (GoodsStandard)mSelectedLevelView.getTag();
            List<GoodsStandard> standardList = goodsStandard.getStandardList();
            setSpecifyTarget(standardList);
        }
    };

    /**
     * Clicking the already selected specification does nothing, so the count is not reset by a
     * repeat click.
     */
    private View.OnClickListener mSpecifyTargetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mSelectedSpecifyView == v) {
                return;
            }
            if(mSelectedSpecifyView != null) {
                mSelectedSpecifyView.setSelected(false);
            }
            v.setSelected(true);
            mSelectedSpecifyView = v;
            GoodsStandard goodsStandard = (GoodsStandard)v.getTag();

            // The same image and name are shown for every specification.
            GlideApp.with(v)
                    .asBitmap()
                    .load(mImage)
                    .into(mImageView);
            mNameView.setText(mGoodsName);

            HomeAdapter.PriceResult result= findGoodsPrice(goodsStandard);
            // With a member price, the member price is shown in the member colour and the regular
            // price is shown as the old price. Otherwise the regular price is shown against the
            // market price, prefixed with a market-price label.
            if(result.hasV3) {
                mMemberFlagView.setVisibility(View.VISIBLE);
                mOldPriceView.setVisibility(View.VISIBLE);
                mPriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.member_primary_color));
                mOldPriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                mPriceView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(result.price)));
                mOldPriceView.setText(AppUtils.fPriceYN(result.oldPrice));
            } else {
                mMemberFlagView.setVisibility(View.GONE);
                mOldPriceView.setVisibility(View.VISIBLE);
                mPriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                mOldPriceView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_others_text_color));
                mPriceView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(result.price)));
                mOldPriceView.setText("市场价" + AppUtils.fPriceYN(result.oldPrice));
            }

            // The count restarts at 1 for each newly selected specification.
            mGoodsCount = 1;
            mCountView.setText("" + mGoodsCount);
            // Decrease stops at 1.
            mReduceCountBtn.setOnClickListener((View view) -> {
                if(mGoodsCount > 1) {
                    mGoodsCount --;
                }
                mCountView.setText("" + mGoodsCount);
            });
            // The lambda captures this specification's inventory. Example: with inventory 3 and
            // count 3, a click gives 4, which is pulled back to 3 and shows the low-stock toast.
            mIncreaseCountBtn.setOnClickListener((View view) -> {
                mGoodsCount ++;
                if(mGoodsCount > goodsStandard.getInventory()) {
                    mGoodsCount = goodsStandard.getInventory();
                    ToastUtils.showShortToast("商品库存不足");
                }
                mCountView.setText("" + mGoodsCount);
            });
        }
    };

    /**
     * A v3 value of 0 or more counts as a member price. With v3 = 880 and v2 = 990, the result is
     * price 880, old price 990, member true. A negative v3 gives price v2 and old price
     * marketPrice. getVipPrice must not return null here.
     */
    private HomeAdapter.PriceResult findGoodsPrice(GoodsStandard goodsStandard) {
        boolean hasVip = false;
        Goods.VipPrice vipPrice = goodsStandard.getVipPrice();
        int price;
        int oldPrice;
        if(vipPrice.getV3() >= 0) {
            price = vipPrice.getV3();
            oldPrice = vipPrice.getV2();
            hasVip = true;
        } else {
            price = vipPrice.getV2();
            oldPrice = goodsStandard.getMarketPrice();
        }

        return new HomeAdapter.PriceResult(price, oldPrice, hasVip);
    }

    /**
     * Receives the chosen specification and its quantity when confirm is pressed.
     */
    public interface OnSelectedGoodsListener {
        void onSelected(GoodsStandard goodsStandard, int count);
    }
}
