/*
 * Declares what a shopping-cart screen must show: money totals, store name and activity, delivery
 * fee, network state, hints, bag purchase state, and three list adapters for cart goods, shopping
 * bags and recommendations that the presenter builds and hands over.
 */
package com.lanterel.mishufresh.core.shopping.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.shopping.adapters.RecommedAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.ShoppingBagAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.ShoppingCarAdapter;

public interface ShoppingCarContract {

    interface View extends BaseView {

        /**
         * The payable total is passed in next to original and discount, so the view shows it
         * rather than deriving it.
         */
        void setPayTotalMoney(int original, int discount, int totalPayMoney);

        void setListViewAdapter(ShoppingCarAdapter adapter);

        void setOrderGoodsAllSelected(boolean isSelected);

        void setStoreName(String storeName);

        void setStoreActivity(String activity);

        void setDeliverMoney(int deliverMoney);

        void setShoppingBagAdapter(ShoppingBagAdapter adapter);

        void setNetworkDisconnect(boolean isDisconnect);

        void setRecommedAdapter(RecommedAdapter adapter);

        void updateGoods();

        void setHintMessage(String hint);

        void removeGoodsFinish();

        void setBuyedShoppingBag(boolean hasBuyed);
    }
}
