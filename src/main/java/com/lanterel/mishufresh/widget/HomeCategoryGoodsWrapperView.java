/*
 * Builds one vertical home-screen block for a category: a wide banner image, the first goods as a
 * wide row, then a divider over a horizontal list of the remaining goods. setGoodsData splits the
 * incoming list and creates each child view the first time it has data. On later calls it reuses
 * those views, refilling them or hiding them with GONE. The horizontal adapter holds the same
 * mSquareGoodsList instance that setGoodsData refills, so a refresh only needs
 * notifyDataSetChanged. Banner, goods and add-to-cart clicks pass through private click methods to
 * the listeners set by the setters, and a click with no listener set does nothing.
 */
package com.lanterel.mishufresh.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener;
import com.lanterel.mishufresh.core.home.interfaces.OnCategoryClickListener;
import com.lanterel.mishufresh.core.home.interfaces.OnGoodsClickListener;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页类别商品布局，结构以及点击事件封装在该类中。
 */
public class HomeCategoryGoodsWrapperView extends LinearLayout {

    /**
     * Category last passed to setGoodsData, which the banner click listener reads at click time.
     */
    private Category mCategory;
    private Goods mRectGoods;
    /**
     * Shared with GoodsAdapter as its data list, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<Goods> mSquareGoodsList = new ArrayList<>();

    private View mDividerView;

    private ImageView mCategoryView;
    private View mRectGoodsView;
    private RecyclerView mRecyclerView;
    private GoodsAdapter mSquareAdapter;

    /**
     * Cached screen width in pixels, used to size each horizontal list item.
     */
    private int mScreenWidth;

    private OnCategoryClickListener mOnCategoryClickListener;
    private OnGoodsClickListener mOnGoodsClickListener;
    private OnAddGoodsToCarListener mOnAddGoodsToCarListener;

    public HomeCategoryGoodsWrapperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        mScreenWidth = AppUtils.getScreenSize((Activity) context).x;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.dp_15));
    }

    public HomeCategoryGoodsWrapperView(Context context) {
        this(context, null);
    }

    public void setAddGoodsToCarListener(OnAddGoodsToCarListener onAddGoodsToCarListener) {
        mOnAddGoodsToCarListener = onAddGoodsToCarListener;
    }

    public void setCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
        mOnCategoryClickListener = onCategoryClickListener;
    }

    public void setGoodsClickListener(OnGoodsClickListener onGoodsClickListener) {
        mOnGoodsClickListener = onGoodsClickListener;
    }

    public void setGoodsData(Category category, List<Goods> goodsList) {
        mCategory = category;
        // For a list of four goods, index 0 becomes the wide row and the other three go to the
        // horizontal list; a null or empty list leaves both empty.
        mRectGoods = goodsList != null && goodsList.size() > 0 ? goodsList.get(0) : null;
        mSquareGoodsList.clear();
        // addAll copies the subList elements into the shared list, so later changes to the
        // caller's list do not reach the adapter.
        mSquareGoodsList.addAll(goodsList != null && goodsList.size() > 1 ?
                goodsList.subList(1, goodsList.size()) : Collections.emptyList());
        int marginLeftRight = AppUtils.dp2px(getContext(), 15);
        // 大类别
        if (mCategory != null) {
            // Banner width is screen width minus 15dp on each side; at 1080px and 3x density that
            // is 1080 - 45*2 = 990px.
            int width = AppUtils.getScreenSize((Activity) getContext()).x - AppUtils.dp2px(getContext(), 15) * 2;
            // Fixed aspect: 990 * 0.29 = 287.1, truncated to 287px high.
            int height = (int) (width * 0.29f);
            // These params apply only when the banner is first added; reused banners keep their
            // original size.
            LayoutParams mRectParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
            mRectParams.leftMargin = marginLeftRight;
            mRectParams.rightMargin = marginLeftRight;
            // Child views are created on the first call that has data and reused later, only
            // toggling visibility. The category image always goes on top; the others stack in the
            // order they were first added.
            if (mCategoryView == null) {
                addView(makeCategoryView(mCategory), 0, mRectParams);
            } else {
                mCategoryView.setVisibility(View.VISIBLE);
                // Reloads the image for the new category into the existing view.
                initCategoryView(mCategory, mCategoryView);
            }
        } else if (mCategoryView != null) {
            mCategoryView.setVisibility(View.GONE);
        }
        // 单个商品
        if (mRectGoods != null) {
            if (mRectGoodsView == null) {
                addView(makeRectGoodsItem(mRectGoods));
            } else {
                mRectGoodsView.setVisibility(View.VISIBLE);
                initRectGoodsView(mRectGoods, mRectGoodsView);
            }
        } else if (mRectGoodsView != null) {
            mRectGoodsView.setVisibility(View.GONE);
        }
        // 多个商品
        if (mSquareGoodsList != null && mSquareGoodsList.size() > 0) {
            if (mRecyclerView == null) {
                // The divider is only made together with the recycler view, which is why the reuse
                // branch below shows it without a null check.
                if (mDividerView == null) {
                    mDividerView = new View(getContext());
                    mDividerView.setBackgroundResource(R.color.divider_color);
                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    lp.leftMargin = marginLeftRight;
                    lp.rightMargin = marginLeftRight;
                    mDividerView.setLayoutParams(lp);
                    addView(mDividerView);
                }
                mRecyclerView = new RecyclerView(getContext());
                // Not focusable, so the horizontal list does not take focus.
                mRecyclerView.setFocusable(false);
                mRecyclerView.setClipToPadding(false);
                // Horizontal, not reversed.
                LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(llm);
                mRecyclerView.setAdapter(mSquareAdapter = new GoodsAdapter(mSquareGoodsList));
                addView(mRecyclerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            } else {
                mDividerView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                // The list was refilled in place above, so the adapter only needs a full refresh.
                mSquareAdapter.notifyDataSetChanged();
            }
        } else {
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
            }
            if (mDividerView != null) {
                mDividerView.setVisibility(View.GONE);
            }
        }
    }

    private void clickAddtoSCar(View v) {
        // Acts only when the clicked view carries a Goods tag, which initRectGoodsView and convert
        // set on each add-to-cart button.
        if (mOnAddGoodsToCarListener != null && v.getTag() != null && (v.getTag() instanceof Goods)) {
            // findViewById searches the button and its descendants; if the icon is found there it
            // is passed to the listener, otherwise the button itself is.
            View target = v.findViewById(R.id.iv_add_car_icon);
            if (target == null) {
                target = v;
            }
            mOnAddGoodsToCarListener.onAdded(target, (Goods) v.getTag());
        }
    }

    private void clickCategory(Category category) {
        if (mOnCategoryClickListener != null) {
            mOnCategoryClickListener.onCategoryClick(category);
        }
    }

    private void clickGoods(Goods goods) {
        if (mOnGoodsClickListener != null) {
            mOnGoodsClickListener.onGoodsClick(goods);
        }
    }

    private ImageView makeCategoryView(final Category data) {
        mCategoryView = new ImageView(getContext());
        mCategoryView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 使用当前类别，视图复用时也能回调最新数据
        mCategoryView.setOnClickListener((v) -> clickCategory(mCategory));
        initCategoryView(data, mCategoryView);
        return mCategoryView;
    }

    private void initCategoryView(final Category data, ImageView categoryView) {
        // Glide is bound to this view, so loads follow its lifecycle.
        GlideApp.with(this)
                .load(data.getLargeImage())
                .into(categoryView);
    }

    private View makeRectGoodsItem(final Goods goods) {
        // attachToRoot is false so the item gets layout params from this LinearLayout; the caller
        // adds it.
        mRectGoodsView = LayoutInflater.from(getContext()).inflate(R.layout.item_rect_goods, this, false);
        initRectGoodsView(goods, mRectGoodsView);
        return mRectGoodsView;
    }

    private void initRectGoodsView(final Goods goods, View rectGoodsView) {
        ImageView goodsImg = rectGoodsView.findViewById(R.id.iv_image);
        TextView goodsName = rectGoodsView.findViewById(R.id.tv_name);
        TextView goodsDesc = rectGoodsView.findViewById(R.id.tv_desc);
        TextView goodsPrice = rectGoodsView.findViewById(R.id.tv_price);
        View goodsAppend = rectGoodsView.findViewById(R.id.btn_add_to_scar);
        GlideApp.with(goodsImg)
                .load(goods.getListImage())
                .into(goodsImg);
        goodsName.setText(goods.getTitle());
        goodsDesc.setText(goods.getDesc());
        goodsPrice.setText(AppUtils.makeGoodsPriceSpannableString(
                AppUtils.fPriceYN(goods.getDiscountPrice()), 18));
        // The tag is what clickAddtoSCar reads to find the goods.
        goodsAppend.setTag(goods);
        // Both listeners are set again on each refill, so reused views report the current goods
        // and not the first ones.
        goodsAppend.setOnClickListener(HomeCategoryGoodsWrapperView.this::clickAddtoSCar);
        rectGoodsView.setTag(goods);
        // The lambda captures this call's goods; the next refill replaces it.
        rectGoodsView.setOnClickListener((v) -> clickGoods(goods));
    }

    /**
     * 横向商品列表适配器
     */
    private class GoodsAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> {

        public GoodsAdapter(@Nullable List<Goods> data) {
            // Passes the shared list in, so adapter data and mSquareGoodsList are the same object.
            super(R.layout.item_square_goods, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
            // Each item is two-sevenths of the screen width with integer division: 1080 / 7 = 154,
            // times 2 = 308px, so about three and a half items fit across.
            holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(mScreenWidth / 7 * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            View btnAddToSCar = holder.itemView.findViewById(R.id.btn_add_to_scar);
            // Listeners are attached once per holder; because they read tags at click time,
            // recycled holders still report the goods bound last.
            btnAddToSCar.setOnClickListener(HomeCategoryGoodsWrapperView.this::clickAddtoSCar);
            // Reads the Goods from the item view tag that convert sets.
            holder.itemView.setOnClickListener(v -> HomeCategoryGoodsWrapperView.this.clickGoods((Goods) v.getTag()));
            return holder;
        }

        @Override
        protected void convert(BaseViewHolder helper, Goods item) {
            // Glide is bound to the item view, so loads follow its lifecycle.
            GlideApp.with(helper.itemView).load(item.getListImage())
                    .into((ImageView) helper.getView(R.id.iv_image));
            helper.setText(R.id.tv_name, item.getTitle());
            // Same price format as the wide row, at size 14 instead of 18.
            helper.setText(R.id.tv_price, AppUtils.makeGoodsPriceSpannableString(
                    AppUtils.fPriceYN(item.getDiscountPrice()), 14));
            // Updates the button tag for each bind, since the button's click listener was fixed
            // when the holder was created.
            helper.getView(R.id.btn_add_to_scar).setTag(item);
            // 给整个ItemView设置Tag
            helper.itemView.setTag(item);
        }

        @Override
        public int getItemCount() {
            // Counts the shared list directly; a null list yields zero items.
            return mSquareGoodsList == null ? 0 : mSquareGoodsList.size();
        }

    }
}
