/*
 * Declares what the points-store screen displays: user name and avatar, current points, banners
 * and the goods adapter, each fed by BonusStorePrenester's two requests.
 */
package com.lanterel.mishufresh.core.bonus.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.bonus.adapters.StoreAdapter;
import com.lanterel.mishufresh.entity.BannerItem;

import java.util.List;

public interface BonusStoreContract {
    interface View extends BaseView {

        /**
         * 设置积分商城用户名称
         */
        void setUserName(String userName);

        void setUserHeader(String url);

        /**
         * 设置当前积分
         */
        void setBonusValue(int value);

        void setBannerList(List<BannerItem> bannerList);

        void setAdapter(StoreAdapter mAdapter);
    }
}
