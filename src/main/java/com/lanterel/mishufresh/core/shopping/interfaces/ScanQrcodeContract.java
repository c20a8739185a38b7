/*
 * Screen-side callbacks for scanning a code into the cart: cart count, shop switch or out-of-range
 * prompts, and a not-found result.
 */
package com.lanterel.mishufresh.core.shopping.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;

public interface ScanQrcodeContract {

    interface View extends BaseView {

        void showChangeQrShop(int shopId);

        void showQrShopOutRange();

        void setShoppingCarNumber(int num);

        void addGoodsToCar(int goodsId);

        void notFindGoods();
    }
}
