/*
 * Binds goods to rows of a discount pick list, showing a picture, name, description, a price pair,
 * stock state, a cart button and a row of discount tags. The host calls setListener to receive add
 * and reduce clicks. Click handlers are attached once per view holder in onCreateDefViewHolder.
 * Each bind in convert then stores the current Goods as the buttons' view tag, and the handlers
 * read that tag back to tell the listener which item was clicked. The inflater cached on holder
 * creation is reused by convert to inflate tag views.
 */
package com.lanterel.mishufresh.core.discount.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.core.home.interfaces.OnAddGoodsToCarListener;
import com.lanterel.mishufresh.core.home.interfaces.OnReduceGoodsToCarListener;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class ChooseAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> {

    private boolean isNeedOldPrice = false;

    /**
     * Gets cart-button clicks; may stay null, in which case clicks are ignored.
     */
    private OnAddGoodsToCarListener mOnAddGoodsToCarListener;

    private OnReduceGoodsToCarListener mOnReduceGoodsToCarListener;

    /**
     * Cached from the first parent seen in onCreateDefViewHolder; convert relies on holder
     * creation having set it before any tag is inflated.
     */
    private LayoutInflater mLayoutInflater;

    public ChooseAdapter(@Nullable List<Goods> data) {
        super(R.layout.item_discount_choose, data);
    }

    public void setDiscountType(int discountType) {
        isNeedOldPrice = discountType == 1;
        isNeedOldPrice = true;
    }

    /**
     * Either listener may be null; each click handler checks its own listener before calling it.
     */
    public void setListener(OnAddGoodsToCarListener mOnAddGoodsToCarListener, OnReduceGoodsToCarListener mOnReduceGoodsToCarListener) {
        this.mOnAddGoodsToCarListener = mOnAddGoodsToCarListener;
        this.mOnReduceGoodsToCarListener = mOnReduceGoodsToCarListener;
    }

    /**
     * The tag is null until convert has bound an item to this holder, so clicks on an unbound row
     * do nothing.
     */
    private void clickGoodsReduce(View view) {
        if (mOnReduceGoodsToCarListener != null && view.getTag() != null) {
            mOnReduceGoodsToCarListener.onReduce(view.findViewById(R.id.iv_reduce_icon), (Goods)view.getTag());
        }
    }

    private void clickGoodsIncrease(View view) {
        if (mOnAddGoodsToCarListener != null && view.getTag() != null) {
            mOnAddGoodsToCarListener.onAdded(view.findViewById(R.id.iv_increase_icon), (Goods)view.getTag());
        }
    }

    /**
     * Listeners are set here once per holder rather than per bind, so rebinding a recycled row
     * only swaps the view tags.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        holder.getView(R.id.btn_reduce).setOnClickListener((v) -> clickGoodsReduce(v));
        holder.getView(R.id.btn_increase).setOnClickListener((v) -> clickGoodsIncrease(v));
        // The cart button and the plus button both route to the add listener.
        holder.getView(R.id.btn_scar).setOnClickListener((v) -> clickGoodsIncrease(v));
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Goods item) {
        GlideApp.with(helper.itemView).asBitmap().load(item.getListImage()).transition(BitmapTransitionOptions.withCrossFade(300)).into((ImageView)helper.getView(R.id.iv_image));
        helper.setText(R.id.tv_name, item.getFullName());
        helper.setText(R.id.tv_desc, item.getDesc());
        // Member prices switch on the member badge and member colour; otherwise the old price is
        // hidden when it matches the current one.
        HomeAdapter.PriceResult result = findGoodsPrice(item);
        View ivMemberFlag = helper.getView(R.id.iv_member_flag);
        TextView tvPrice = helper.getView(R.id.tv_price);
        TextView tvOldPrice = helper.getView(R.id.tv_old_price);
        if (result.hasV3) {
            ivMemberFlag.setVisibility(View.VISIBLE);
            tvOldPrice.setVisibility(View.VISIBLE);
            tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.member_primary_color));
            tvOldPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
        } else {
            ivMemberFlag.setVisibility(View.GONE);
            if (result.price == result.oldPrice) {
                // INVISIBLE rather than GONE keeps the old price's space, so rows with and without
                // it line up.
                tvOldPrice.setVisibility(View.INVISIBLE);
            } else {
                tvOldPrice.setVisibility(View.VISIBLE);
            }
            tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
            tvOldPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.app_others_text_color));
        }
        tvPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(result.price)));
        tvOldPrice.setText(AppUtils.fPriceYN(result.oldPrice));
        int inventory = item.getInventory();
        View parentAddScar = helper.getView(R.id.parent_add_scar);
        ImageView btnScar = (ImageView) helper.getView(R.id.btn_scar);
        // Zero or negative stock covers the row and shows a disabled cart image; the stepper
        // parent is hidden in both branches, so only the cart button shows.
        helper.setVisible(R.id.inventory_mask_view, inventory <= 0);
        if (inventory <= 0) {
            parentAddScar.setVisibility(View.GONE);
            btnScar.setVisibility(View.VISIBLE);
            btnScar.setImageResource(R.drawable.ic_list_scar_invalid);
            // Listeners were attached at holder creation, so this later call keeps the
            // out-of-stock button unclickable until a bind with stock sets it back to true.
            btnScar.setClickable(false);
        } else {
            btnScar.setImageResource(R.drawable.ic_list_scar);
            btnScar.setClickable(true);
            btnScar.setVisibility(View.VISIBLE);
            parentAddScar.setVisibility(View.GONE);
        }
        List<String> tags = item.getGoodsDiscountTags();
        LinearLayout tagContainer = helper.getView(R.id.discount_containter);
        if (tags != null && tags.size() > 0) {
            tagContainer.setVisibility(View.VISIBLE);
            int margin8dp = AppUtils.dp2px(helper.itemView.getContext(), 8.0F);
            int childCount = tagContainer.getChildCount();
            // Existing child views are reused by index, and new ones are inflated only past the
            // current child count. For example, with 1 child and 3 tags, child 0 is reused and 2
            // views are inflated and added.
            for (int i = 0; i < tags.size(); i++) {
                TextView tag;
                if (i >= childCount) {
                    tag = (TextView) mLayoutInflater.inflate(R.layout.view_discount_tag, null);
                } else {
                    tag = (TextView) tagContainer.getChildAt(i);
                }
                // Freshly inflated tags have no layout params yet and still need to be attached
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tag.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Only the first tag gets no left margin. Reused tags keep the layout params
                    // they were given when first added.
                    lp.leftMargin = i == 0 ? 0 : margin8dp;
                    tag.setLayoutParams(lp);
                    tagContainer.addView(tag);
                }
                tag.setText(tags.get(i));
            }
            // Surplus views from an earlier, longer tag list are dropped. With 3 children and 1
            // tag, views 1 and 2 are removed.
            if (childCount > tags.size()) {
                tagContainer.removeViews(tags.size(), childCount - tags.size());
            }
        } else {
            tagContainer.setVisibility(View.GONE);
        }
        // The tags are refreshed on every bind so that clicks on a recycled row report the item
        // now shown.
        helper.getView(R.id.btn_reduce).setTag(item);
        helper.getView(R.id.btn_increase).setTag(item);
        helper.getView(R.id.btn_scar).setTag(item);
    }

    /**
     * A member price (v3) of zero or more yields v3 as the price and v2 as the old price, flagged
     * as a member price. Otherwise v2 is paired with the list price: with v3 = -1, v2 = 12 and
     * price = 15, the row shows 12 with 15 struck out.
     */
    private HomeAdapter.PriceResult findGoodsPrice(Goods item) {
        HomeAdapter.PriceResult result;
        Goods.VipPrice vipPrice = item.getVipPrice();
        if (vipPrice.getV3() >= 0) {
            result = new HomeAdapter.PriceResult(vipPrice.getV3(), vipPrice.getV2(), true);
        } else {
            result = new HomeAdapter.PriceResult(vipPrice.getV2(), item.getPrice(), false);
        }
        return result;
    }
}
