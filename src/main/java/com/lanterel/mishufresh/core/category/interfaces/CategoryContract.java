/*
 * Declares the callbacks a category screen must implement, so whatever drives it can push shop
 * validity, first- and second-level category lists, selection positions, network and location
 * state, a goods adapter, and the outcome of refresh and add-to-cart actions.
 */
package com.lanterel.mishufresh.core.category.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.entity.Category;

import java.util.List;

/**
 * description：分类的接口约定
 */
public interface CategoryContract {

    interface View extends BaseView {
        /**
         * 设置店铺是否失效
         */
        void setShopInvalid(boolean invalid);

        /**
         * 设置一级分类
         */
        void setFirstCategorys(List<Category> categorys);

        /**
         * 设置二级分类
         */
        void setSecondCategorys(List<Category> second);

        /**
         * 刷新商品数据完毕
         */
        void refreshGoodsComplete();

        /**
         * 设置网络状况，true为断网
         */
        void setNetworkDisconnect(boolean isDisconnect);

        /**
         * These calls carry only a flag or a position; they do not hand over category data.
         */
        void setLocationOutRange();
        void setFirstCategorySelected(int selectedPosition);
        void setSecondCategorySelected(int position);

        /**
         * The view receives a ready-built adapter instead of building its own list of goods.
         */
        void setGoodsAdapter(GoodsAdapter adapter);

        void addGoodsToCarSucceed();

    }

}
