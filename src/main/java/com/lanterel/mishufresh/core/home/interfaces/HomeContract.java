/*
 * Declares the two view contracts of the home screen. View carries shop, location and network
 * state plus the category list, as driven by HomePresenter. DataView receives the home page
 * content, such as banners, activities, goods adapters and search text.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.home.adapters.HomeAdapter;
import com.lanterel.mishufresh.core.home.adapters.WeekRecommendGoodsAdapter;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.HotActivity;

import java.util.List;

public interface HomeContract {
    interface View extends BaseView {
        void setNetworkDisconnect(boolean networkDisconnect);

        void setNeedOpenLocation(boolean needOpenLocation);

        /**
         * HomePresenter passes false for enableSwitch on the first load and shop.getOffline() != 1
         * after a shop change, and it passes false for removeMask in every shown call.
         */
        void setShopName(CharSequence shopName, boolean enableSwitch, boolean removeMask);

        boolean isCanCaptureLocation();

        void mustSelectOneShop();

        void setCategories(List<Category> categories);
    }

    interface DataView extends BaseView {
        void setSearchText(String text);

        void showScanQrcodeBtn(boolean visible);

        void refreshComplete();

        void setFloatBannerBtn(BannerItem banner);

        void setCategories(List<Category> categories);

        void setDataAdapter(HomeAdapter adapter);

        void setActivities(List<HotActivity> popups, List<HotActivity> activities);

        void showActivitiesDialog(List<HotActivity> popupActivities);

        void addGoodsToCarSucceed();

        void setWeekRecommendGoods(String title, WeekRecommendGoodsAdapter goodsAdapter);

        void setBanners(List<BannerItem> banners);
    }
}
