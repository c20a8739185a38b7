/*
 * Binds saved user addresses to rows of item_address_capture, showing name, phone, a default tag
 * and the full address. Each row also shows a delivery status, worked out from the distance
 * between the address and the current shop.
 */
package com.lanterel.mishufresh.core.address.adapters;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;

import java.util.List;

public class CaptureLocationAddressAdapter extends BaseQuickAdapter<UserAddress, BaseViewHolder> {
    public CaptureLocationAddressAdapter(@Nullable List<UserAddress> list) {
        super(R.layout.item_address_capture, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserAddress addressEntity) {
        helper.setText(R.id.tv_user_name, addressEntity.getName());
        helper.setText(R.id.tv_phone, addressEntity.getNumber());
        helper.setVisible(R.id.tv_tag_default, addressEntity.isDefault());
        helper.setText(R.id.tv_address, addressEntity.getFullAddress());

        // A current shop is required here; because the status depends on it, the same address can
        // change label when the shop changes.
        Shop currentShop = ShoppingManager.getCurrentShop();
        float distance = LocationManager.caculateDistance(currentShop.getLatitude(),
                currentShop.getLongitude(), addressEntity.getLat(), addressEntity.getLon());

        // A distance over 3000 shows store pickup only; exactly 3000 still shows same-day
        // delivery.
        if (distance > 3000.0F){
            helper.setText(R.id.tv_deliver_status, "仅限门店自提");
        }else {
            helper.setText(R.id.tv_deliver_status, "可配送：今日达");
        }

    }
}
