/*
 * Binds BonusGoods into item_bonus_goods rows: it loads the list image through GlideApp using the
 * row's context, then shows the title and the bonus cost followed by "积分". The list passed in
 * becomes the adapter's data, so anything added to that list is what the adapter shows.
 */
package com.lanterel.mishufresh.core.bonus.adapters;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.entity.BonusGoods;

import java.util.List;

public class StoreAdapter extends BaseQuickAdapter<BonusGoods, BaseViewHolder> {

    public StoreAdapter(List<BonusGoods> data) {
        super(R.layout.item_bonus_goods, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BonusGoods item) {
        GlideApp.with(helper.itemView.getContext()).load(item.getListImage()).into((ImageView)helper.getView(R.id.iv_image));
        helper.setText(R.id.tv_goods_name, item.getTitle());
        helper.setText(R.id.tv_bonus_num, item.getBonus() + "积分");
    }
}
