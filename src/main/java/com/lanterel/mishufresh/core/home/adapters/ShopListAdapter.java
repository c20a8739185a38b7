package com.lanterel.mishufresh.core.home.adapters;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.manager.LocationManager;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the shop list: name, address, opening hours, the distance from the current location
 * (when one is known, the nearest shop first), and a tag on the shop that is current.
 */
public class ShopListAdapter extends BaseQuickAdapter<Shop, BaseViewHolder> {

    private Shop mCurrentShop;

    public ShopListAdapter(List<Shop> data) {
        super(R.layout.item_address_capture, data);
    }

    /**
     * Marks the given shop (compared by id) as the current one; null marks none.
     */
    public void setCurrentShop(Shop currentShop) {
        mCurrentShop = currentShop;
        notifyDataSetChanged();
    }

    /**
     * Adds the shops; with a known location the whole list is then ordered nearest first.
     */
    @Override
    public void addData(@NonNull Collection<? extends Shop> newData) {
        super.addData(newData);
        Location location = LocationManager.getCurrentLocation();
        if (location != null) {
            Collections.sort(getData(), (a, b) -> Float.compare(distance(location, a), distance(location, b)));
            notifyDataSetChanged();
        }
    }

    private static float distance(Location location, Shop shop) {
        return LocationManager.caculateDistance(location.getLatitude(), location.getLongitude(),
                shop.getLatitude(), shop.getLongitude());
    }

    @Override
    protected void convert(BaseViewHolder helper, Shop shop) {
        helper.setText(R.id.tv_user_name, shop.getName());
        helper.setText(R.id.tv_address, shop.getAddress());
        String openTime = shop.getOpenTime();
        String endTime = shop.getEndTime();
        helper.setText(R.id.tv_phone, (openTime == null || endTime == null) ? ""
                : "营业时间：" + openTime + " - " + endTime);
        helper.setText(R.id.tv_tag_default, "当前门店");
        helper.setVisible(R.id.tv_tag_default, mCurrentShop != null && mCurrentShop.equals(shop));

        Location location = LocationManager.getCurrentLocation();
        if (location != null) {
            float distance = distance(location, shop);
            helper.setText(R.id.tv_deliver_status, distance >= 1000F
                    ? String.format(Locale.CHINESE, "距您 %.1fkm", distance / 1000F)
                    : String.format(Locale.CHINESE, "距您 %dm", (int) distance));
        } else {
            helper.setText(R.id.tv_deliver_status, "");
        }
    }
}
