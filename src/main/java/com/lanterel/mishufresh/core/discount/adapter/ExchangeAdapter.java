/*
 * Binds goods to rows of a discount exchange list. Each row shows a picture, name, description, a
 * price pair and a fixed quantity of one. A per-row checkbox appears only after setOver(true)
 * switches the list into select mode, and only for items in stock. The checkbox click handler is
 * attached once per holder. The handler reads the item from the view tag set during convert and
 * reports it with its new checked state to the listener set by setGoodsSelectListener.
 */
package com.lanterel.mishufresh.core.discount.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class ExchangeAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> {

    /**
     * Select mode, read by convert to decide whether checkboxes show; changed only through
     * setOver.
     */
    private boolean isOver;

    private OnGoodsSelectedListener mOnGoodsSelectedListener;

    public ExchangeAdapter(@Nullable List<Goods> data) {
        super(R.layout.item_discount_exchange, data);
    }

    public void setOver(boolean over) {
        // Skips a full refresh when the mode does not change.
        if (isOver != over) {
            isOver = over;
            notifyDataSetChanged();
        }
    }

    public void setGoodsSelectListener(OnGoodsSelectedListener mOnGoodsSelectedListener) {
        this.mOnGoodsSelectedListener = mOnGoodsSelectedListener;
    }

    private void clickSelectCB(View view) {
        if (mOnGoodsSelectedListener != null && view.getTag() != null) {
            // A CheckBox has already toggled when its click listener runs, so isChecked gives the
            // state after this click.
            CheckBox cb = (CheckBox) view;
            mOnGoodsSelectedListener.onSelected(cb, (Goods) view.getTag(), cb.isChecked());
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        holder.itemView.findViewById(R.id.cb_goods_select).setOnClickListener((v) -> clickSelectCB(v));
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Goods item) {
        GlideApp.with(helper.itemView).asBitmap().load(item.getListImage()).transition(BitmapTransitionOptions.withCrossFade(300)).into((ImageView)helper.getView(R.id.iv_image));
        helper.setText(R.id.tv_name, item.getFullName());
        helper.setText(R.id.tv_desc, item.getDesc());
        HomeAdapter.PriceResult result = findGoodsPrice(item);
        View ivMemberFlag = helper.getView(R.id.iv_member_flag);
        TextView tvPrice = helper.getView(R.id.tv_price);
        TextView tvOldPrice = helper.getView(R.id.tv_old_price);
        // Same price pair and colour rules as ChooseAdapter: member price uses member colours,
        // otherwise the old price is hidden when equal.
        if (result.hasV3) {
            ivMemberFlag.setVisibility(View.VISIBLE);
            tvOldPrice.setVisibility(View.VISIBLE);
            tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.member_primary_color));
            tvOldPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
        } else {
            ivMemberFlag.setVisibility(View.GONE);
            if (result.price == result.oldPrice) {
                tvOldPrice.setVisibility(View.INVISIBLE);
            } else {
                tvOldPrice.setVisibility(View.VISIBLE);
            }
            tvPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.colorAccent));
            tvOldPrice.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), R.color.app_others_text_color));
        }
        tvPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(result.price)));
        tvOldPrice.setText(AppUtils.fPriceYN(result.oldPrice));
        // The bound Goods is changed in place, so its cart number is 1 after any bind and the
        // label always reads x1.
        item.setCarNumber(1);
        helper.setText(R.id.tv_number, "x" + item.getCarNumber());
        if (isOver) {
            helper.setVisible(R.id.cb_goods_select, true);
            // The checkbox mirrors the item's cart flag, where 1 means checked, and the tag links
            // later clicks back to this item.
            helper.setChecked(R.id.cb_goods_select, item.getIsCarChecked() == 1);
            helper.getView(R.id.cb_goods_select).setTag(item);
        } else {
            helper.setVisible(R.id.cb_goods_select, false);
        }
        int inventory = item.getInventory();
        // These run after the isOver branch, so the checkbox shows only in select mode with stock left.
        helper.setVisible(R.id.inventory_mask_view, inventory <= 0);
        helper.setVisible(R.id.cb_goods_select, isOver && !(inventory <= 0));
    }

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

    public interface OnGoodsSelectedListener {
        void onSelected(CheckBox view, Goods goods, boolean isChecked);
    }
}
