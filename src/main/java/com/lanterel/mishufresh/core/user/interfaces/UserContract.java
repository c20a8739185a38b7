/*
 * Declares the callbacks of the user-center screen: navigation methods that open other screens,
 * and paired set and unset methods that either show account figures or clear them. A presenter
 * calls the setters with cached or freshly fetched values when logged in and the unset methods on
 * logout.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.Shop;

import java.util.List;

public interface UserContract {

    interface View extends BaseView {

        void goTo(Class targetClass);

        void goToLogin();

        void openMessages();

        void openSettings();

        void openOrders(String type);

        void openUserDatum();

        void openWallet();

        void openAddresses();

        void openFeedback();

        void openCoupons();

        void openPoints();

        void openAfter();

        void openReceipt();

        void setNickname(String nickname);

        void unsetNickname();

        void setHeadImage(String imageUrl);

        void unsetHeadImage();

        void setAccountMoney(int money);

        void unsetAccountMoney();

        void setCouponsCount(int count);

        void unsetCouponsCount();

        void setTotalOfPoints(int totalPoints);

        void unsetTotalOfPoints();

        void openBonusStore();

        void setUserCode(long code);

        void unsetUserCode();

        void setUserAds(List<Shop.AD> ads);

        void setMlmAd(BannerItem mlmAd);

        void setNumOrdersDelivery(int num);

        void setNumOrdersAccepting(int num);

        void setNumOrdersPay(int num);

        void setUserLevel(int level);

        /**
         * Receives 0 when logged out or when the asset response carries no payload.
         */
        void setVipExpire(long expire);

        /**
         * Receives -1 from the user presenter whenever no partner level 2 or 3 applies.
         */
        void setPartnerExpire(long expire);

        /**
         * Takes a raw List, so the compiler does not check the element type.
         */
        void setHHRActions(List actions);

    }

}
