/*
 * Declares the goods-detail screen's display calls, which ExcDetailPresenter fills from the detail
 * response: image pager, price, name, description, numbered extra lines, exchange button state,
 * web page, and the exchangeSucceed callback.
 */
package com.lanterel.mishufresh.core.bonus.interfaces;

import android.support.v4.view.PagerAdapter;

import com.lanterel.mishufresh.app.base.mvp.BaseView;

public interface ExcDetailContract {
    interface View extends BaseView {

        void setGoodsImageAdapter(PagerAdapter adapter);

        void setPrice(int value);

        void setGoodsName(CharSequence name);

        void setDesc(String value);

        void addGoodsExtra(int index, String text);

        void setCanExchange(boolean canExchange, String exchangeStr);

        void loadGoodsWebPage(String url);

        void setViewListener();

        void exchangeSucceed();
    }
}
