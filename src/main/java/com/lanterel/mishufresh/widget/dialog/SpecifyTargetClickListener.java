/*
 * Handles a tap on an option cell of SelectStandardDialog. It moves the selected state to the
 * tapped cell, then refreshes the dialog's image, name, prices and quantity from the dialog's
 * goods. It reads and writes the owner's package-private fields directly, so the owner must have
 * bound its views before any click.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.entity.Option;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;

class SpecifyTargetClickListener implements View.OnClickListener {
    final SelectStandardDialog owner;

    SpecifyTargetClickListener(SelectStandardDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps on the selected cell return early, so the chosen quantity is not reset to 1.
        if (owner.mSelectedSpecifyView == v)
            return;

        if (owner.mSelectedSpecifyView != null)
            owner.mSelectedSpecifyView.setSelected(false);

        v.setSelected(true);
        owner.mSelectedSpecifyView = v;

        Option option = (Option) v.getTag();

        GlideApp.with(v).asBitmap().load(owner.mGoods.getListImage()).into(owner.mImageView);

        owner.mNameView.setText(owner.mGoods.getFullName());
        HomeAdapter.PriceResult priceResult = owner.findGoodsPrice(owner.mGoods);

        // When the price result reports hasV3, both prices show in member colors along with the
        // flag; otherwise the flag is hidden.
        if (priceResult.hasV3) {
            owner.mMemberFlagView.setVisibility(View.VISIBLE);
            owner.mOldPriceView.setVisibility(View.VISIBLE);
            owner.mPriceView.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.member_primary_color));
            owner.mOldPriceView.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.colorAccent));

            SpannableString sps = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price));
            owner.mPriceView.setText(sps);
            owner.mOldPriceView.setText(AppUtils.fPriceYN(priceResult.oldPrice));
        } else {
            owner.mMemberFlagView.setVisibility(View.GONE);
            owner.mOldPriceView.setVisibility(View.VISIBLE);
            owner.mPriceView.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.colorAccent));
            owner.mOldPriceView.setTextColor(ContextCompat.getColor(owner.getContext(), R.color.app_others_text_color));

            SpannableString sps = AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(priceResult.price));
            owner.mPriceView.setText(sps);
            owner.mOldPriceView.setText(AppUtils.fPriceYN(priceResult.oldPrice));

            // When the two prices are equal, the old price is hidden with INVISIBLE, which keeps
            // its space in the layout.
            if (priceResult.price == priceResult.oldPrice)
                owner.mOldPriceView.setVisibility(View.INVISIBLE);
            else
                owner.mOldPriceView.setVisibility(View.VISIBLE);
        }

        owner.mGoodsCount = 1;
        owner.mCountView.setText(owner.mGoodsCount + "");
        // The count listeners are replaced on each new selection. Minus stops at 1.
        owner.mReduceCountBtn.setOnClickListener(ee -> {
            if (owner.mGoodsCount > 1)
                owner.mGoodsCount--;

            owner.mCountView.setText(owner.mGoodsCount + "");
        });

        owner.mIncreaseCountBtn.setOnClickListener(ee -> {
            owner.mGoodsCount++;

            // Plus is clamped to the final inventory. With 3 in stock and a count of 3, a tap
            // makes 4, which is set back to 3, and a toast is shown.
            if (owner.mGoodsCount > owner.mGoods.getFinalInventory()) {
                owner.mGoodsCount = owner.mGoods.getFinalInventory();

                ToastUtils.showShortToast("商品库存不足");
            }

            owner.mCountView.setText(owner.mGoodsCount + "");
        });
    }
}
