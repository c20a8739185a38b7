/*
 * Lists the calls a goods detail screen must accept: image pager, name, description, price pair,
 * sales text, extras and discount rows, coupons, pre-sale and sold-out state, cart count and
 * add-button state. Only getFrom returns a value, and GoodsDetailPresenter reads it for the view
 * log.
 */
package com.lanterel.mishufresh.core.shopping.interfaces;

import android.support.v4.view.PagerAdapter;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.http.api.ServerLogApi;

import java.util.List;

public interface GoodsDetailContract {

    interface View extends BaseView {
        void setViewListener();

        ServerLogApi.LogFrom getFrom();

        void loadGoodsWebPage(String url);

        /**
         * GoodsDetailPresenter passes null here when the goods has no detail images.
         */
        void setGoodsImageAdapter(PagerAdapter adapter);

        void addGoodsDiscount(int icon, String tag, String discount);

        void addGoodsExtra(int icon, String extra);

        void setGoodsName(CharSequence goodsName);

        void setDesc(CharSequence desc);

        void setPrice(boolean isVip, int price, int oldPrice);

        void setSellCount(String count);

        void setTransportDesc(CharSequence desc);

        void setAddBtnEnable(boolean enable);

        /**
         * GoodsDetailPresenter passes 0 for remainingTime when isPreSale is false.
         */
        void setIsPreSaleGoods(boolean isPreSale, int remainingTime);

        void setShoppingCarNum(int num);

        void setGoodsSaleOut();

        void setMemberDesc(String desc);

        void setMlmDesc(String desc);

        void setCoupons(List<Coupon> coupons);

        void setDiscountIcon(String url);
    }
}
