/*
 * Lists the calls a confirm-order screen must accept from its presenter: the delivery address or
 * self-pickup store, the delivery way and whether it can be chosen, the delivery time window and
 * its hints, the ordered goods with invalid ones kept apart, remarks, bonus, activity discount,
 * coupon and delivery fee, the order and payable totals, and the hand-off to payment with an
 * OrderPaid. Amounts in the total and discount calls are ints, while the delivery fee arrives as a
 * string.
 */
package com.lanterel.mishufresh.core.shopping.interfaces;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.enums.DeliverWay;

import java.util.List;

public interface ConfirmOrderContract {

    interface View extends BaseView {
        void setAddress(UserAddress address);

        void setSelfMentionStore(Shop shop);

        void setCanSelectDeliverTime(boolean isCan);

        void setAddressOutRange(boolean isOutRange);

        void setHintClearWeight();

        void setShopDeliverTime(String time);

        void setDevilerWay(DeliverWay way);

        void toPayOrder(OrderPaid paid);

        void setDeliverTime(long firstTime, long lastTime);

        void hintSelectDeliverTime(String hint);

        void setOrderGoods(List<Goods> goodsList, List<Goods> invalidGoods);

        void setRemarks(CharSequence remarks);

        void setBounsValue(int bounsValue, boolean mlmBounsEnable, boolean isCanUseMlmbouns);

        void setActivityDiscountMoney(int money, boolean isEnable);

        void setCouponOff(boolean isEnable, int couponOff);

        void setDeliverMoney(boolean isLimit, String money);

        void setRefundHint(String hint);

        void setOrderTotalMoney(int totalMoney, int goodsMoney, int deliverMoney);

        void setTotalPayMoney(int moneyNumber);

        void setViewListener();

        void setEnableDevilerWay(boolean enable, boolean isSelect);

        void resetSelectPayway();

        void selectRefundType();
    }
}
