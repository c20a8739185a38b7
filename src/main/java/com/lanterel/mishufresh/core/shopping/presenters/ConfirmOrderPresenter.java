/*
 * Runs the order confirmation screen for the current shop. It holds the buyer's choices: delivery
 * way, address, delivery time, coupon, bonus points, activity use, refund type and remarks. Almost
 * every change clears the coupon or bonus that depends on it and asks the server for a new order
 * preview through requestReadyOrder, and initView draws the screen from that preview.
 * setOrderGoods should run before start(), because the preview requests read the goods lists it
 * fills. confirmOrder removes unavailable goods, checks the required choices and creates the
 * order; the resulting OrderPaid is then reused for every later confirm.
 */
package com.lanterel.mishufresh.core.shopping.presenters;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.shopping.interfaces.ConfirmOrderContract;
import com.lanterel.mishufresh.entity.Addition;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.enums.DeliverWay;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.Integral;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.entity.http.ReadyOrder;
import com.lanterel.mishufresh.entity.http.Shipping;
import com.lanterel.mishufresh.entity.http.UserAddresses;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ConfirmOrderPresenter extends BasePresenter {

    private ConfirmOrderContract.View mView;

    /**
     * start() and the range checks treat VISIT as needing an address within 3000 of the shop;
     * SELF_MENTION needs no address; NEXT_DAY takes an address but is never range checked.
     */
    private DeliverWay mDeliverWay = DeliverWay.VISIT;  //配送方式
    private List<UserAddress> mAllAddressList;      //全部地址列表
    private UserAddress mAddress;                   //配送地址

    /**
     * Copy of the first list given to setOrderGoods and never replaced afterwards, so it keeps the
     * weight tags that preview responses do not return; fillingOrderGoodsWeight copies them back
     * by goods id.
     */
    private List<Goods> mSourceGoodsList;                           //原始商品
    /**
     * Holds the caller's list by reference, so the caller sees later changes: confirmOrder removes
     * unavailable items from it, and every successful preview clears it and refills it with the
     * server's goods.
     */
    private List<Goods> mOrderGoodsList = new ArrayList<>();        //订单商品

    private long mOrderId;              //订单ID

    /**
     * -1 means no time is chosen, and checkCanOrder rejects any negative value. The value 0,
     * returned by makeDefaultDeliverTime when no slot fits, passes that check, and with
     * SELF_MENTION it makes the requests send weight tags.
     */
    private long mShippingTime1 = -1;    //配送时间
    private long mShippingTime2 = -1;
    private Coupon mUseCoupon;

    /**
     * Remembered across orders through AppConfig; only 1 and 2 have hint texts, and a value of 0
     * or below makes checkCanOrder ask the user to choose.
     */
    private int mRefundType = AppConfig.getOrderRefundType();
    private String mOrderRemarks;
    /**
     * Set once the server has created the order; from then on confirmOrder goes straight to
     * payment and creates no second order.
     */
    private OrderPaid mOrderPaid;
    private boolean isScanOrder;
    /**
     * Set by setGroupCoupon; initView then never offers bonus points.
     */
    private boolean isGroupOrder;
    /**
     * Coupon list from the latest preview; findMaxCutoffCoupon reads it before initView replaces
     * it, so it is always one response behind.
     */
    private List<Coupon> mCouponList;
    private int mBonusValue;
    /**
     * Largest usable bonus from the last preview, rounded down to a multiple of 10.
     */
    private int mUseBonusMaxValue;
    private int mUseBonusMinValue = 10;
    private int mPreSaleTime;
    private boolean isPreSale;
    private boolean isUseActivity = true;
    /**
     * True after the user chooses no coupon, which stops initView from picking the best coupon on
     * its own.
     */
    private boolean isUnuseCoupon;
    /**
     * Computed once in start() from the device location; it does not change when the address
     * changes.
     */
    private boolean isInShopRange = false;
    /**
     * Amount due from the latest preview, reduced by cutWalletPaidMoney.
     */
    private int mPayMoney;

    public ConfirmOrderPresenter(ConfirmOrderContract.View view) {
        mView = view;
    }

    @Override public void start() {
        Location position = LocationManager.getCurrentLocation();
        if (position != null) {
            // Distance from the shop to the device location; without a location isInShopRange
            // stays false.
            int distance = (int) LocationManager.caculateDistance(
                    ShoppingManager.getCurrentShop().getLatitude(),
                    ShoppingManager.getCurrentShop().getLongitude(),
                    position.getLatitude(),
                    position.getLongitude());
            isInShopRange = distance <= 3000;
        }

        mDeliverWay = DeliverWay.VISIT;
        mView.setEnableDevilerWay(true, false);
        mView.setDevilerWay(mDeliverWay);
        // A start time of 0 means no slot fits today (or a scanned self-pickup order), so the time
        // stays at -1 and the user must choose one.
        long[] dates = makeDefaultDeliverTime();
        if (dates[0] != 0) {
            changeDeliverTime(dates[0], dates[1]);
        }

        setShopDeliverTime();

        setViewRefundTypeText();

        // Every non-cached outcome of the address request ends in requestReadyOrder, which loads
        // the first preview.
        requestAddressList();
    }

    public void setOrderId(long orderId) {
        if (orderId > 0) {
            mOrderId = orderId;
        }
    }

    /**
     * Only an actual change resets coupon and bonus and reloads; the flag goes to the server as
     * good_recv 1 (true) or 3 (false).
     */
    public void setUseActivity(boolean useActivity) {
        if (isUseActivity != useActivity) {
            isUseActivity = useActivity;
            mUseCoupon = null;
            mBonusValue = 0;
            requestReadyOrder(mOrderGoodsList);
        }
    }

    public boolean isUseActivity() {
        return isUseActivity;
    }

    public boolean isInShopDeliverRanage() {
        return isInShopRange;
    }

    public void setIsPreSaleGoods(boolean isPreSaleGoods) {
        isPreSale = isPreSaleGoods;
    }

    public long getOrderId() {
        return mOrderId;
    }

    public int getPayMoney() {
        return mPayMoney;
    }

    public boolean isOutDeliverRange() {
        return checkOutDevilerRange();
    }

    /**
     * Keeps the local amount and the payment entity in step; for example 5000 due and 1200 from
     * the wallet leaves 3800 in both.
     */
    public void cutWalletPaidMoney(int money) {
        mPayMoney -= money;
        if (mOrderPaid != null) {
            mOrderPaid.setTotalPrice(mOrderPaid.getTotalPrice() - money);
        }
    }

    public boolean isPreSaleGoods() {
        return isPreSale;
    }

    public boolean isScanOrder() {
        return isScanOrder;
    }

    public void setIsScanOrder(boolean isScanOrder) {
        this.isScanOrder = isScanOrder;
    }

    public OrderPaid getPayOrderEntity() {
        return mOrderPaid;
    }

    public void setPayOrderEntity(OrderPaid payOrderEntity) {
        mOrderPaid = payOrderEntity;
    }

    public int getRefundType() {
        return mRefundType;
    }

    public void setRefundType(int refundType) {
        mRefundType = refundType;
        AppConfig.setOrderRefundType(refundType);

        setViewRefundTypeText();
    }

    /**
     * Refund types other than 1 and 2 leave the current hint unchanged.
     */
    private void setViewRefundTypeText() {
        if (mRefundType == 1) {
            mView.setRefundHint("当库存不足时，取消此订单，并消息通知。");
        } else if (mRefundType == 2) {
            mView.setRefundHint("当库存不足时，对订单中所缺商品进行退款，并消息通知。");
        }
    }

    public void setOrderGoods(List<Goods> goodsList) {
        // Stored by reference, not copied; only the first call sets mSourceGoodsList, so later
        // calls cannot overwrite the original weight tags.
        mOrderGoodsList = goodsList;
        if (mSourceGoodsList == null) {
            mSourceGoodsList = new ArrayList<>(goodsList);
        }

        if (mOrderGoodsList != null && mOrderGoodsList.size() > 0) {
            Goods goods = mOrderGoodsList.get(0);
            int preSetTime = goods.getPreSaleTime();
            // Only the first item's presale time is checked, and it is taken to apply to the whole
            // order.
            if (preSetTime > 0) {
                mPreSaleTime = preSetTime;

                Calendar calendar = Calendar.getInstance();
                // The presale time is in seconds; the window is 09:00 to 18:00 local time on that
                // day, for example a day's timestamp gives 09:00 and 18:00 of the same date.
                calendar.setTimeInMillis(preSetTime * 1000L);
                calendar.set(Calendar.HOUR_OF_DAY, 9);
                calendar.set(Calendar.MINUTE, 0);
                mShippingTime1 = calendar.getTimeInMillis();

                calendar.set(Calendar.HOUR_OF_DAY, 18);
                calendar.set(Calendar.MINUTE, 0);
                mShippingTime2 = calendar.getTimeInMillis();

                mView.setDeliverTime(mShippingTime1, mShippingTime2);
            }
        }
    }

    public List<Goods> getOrderGoods() {
        return mOrderGoodsList;
    }

    /**
     * Shows the new window at once; the preview is reloaded only in the weighed-goods self-pickup
     * case below.
     */
    public void changeDeliverTime(long time1, long time2) {
        long oldTimes1 = mShippingTime1;
        mShippingTime1 = time1;
        mShippingTime2 = time2;
        mView.setDeliverTime(mShippingTime1, mShippingTime2);

        boolean haveWeightGoods = false;
        for (Goods goods : mOrderGoodsList) {
            if (goods.getWeightTagList() != null && goods.getWeightTagList().size() > 0) {
                haveWeightGoods = true;
                break;
            }
        }

        // Under SELF_MENTION the requests include weight tags only when the start time is 0, so
        // changing the start time changes the request body and needs a new preview with coupon and
        // bonus reset.
        if (checkHasWeight() && mDeliverWay == DeliverWay.SELF_MENTION &&
                oldTimes1 != mShippingTime1) {
            // Moving from the 0 (no slot) state to a real time stops the weight tags from being
            // sent, so the user is warned.
            if (oldTimes1 == 0 && mShippingTime1 > 0) {
                mView.setHintClearWeight();
            }

            mBonusValue = 0;
            mUseCoupon = null;
            requestReadyOrder(mOrderGoodsList);
        }
    }

    /**
     * Selecting the current way again does nothing; otherwise time, address state, coupon and
     * bonus are all recalculated.
     */
    public void changeDeliverWay(DeliverWay deliverWay) {
        if (mDeliverWay == deliverWay) return;

        //重置配送时间
        mShippingTime1 = -1;
        mShippingTime2 = -1;
        mView.setDeliverTime(mShippingTime1, mShippingTime2);

        // The time was reset to -1 above so the view first shows no selection; a new default is
        // computed near the end of this method.
        mDeliverWay = deliverWay;
        mView.setDevilerWay(mDeliverWay);

        // Fills an address only if none is set and the new way is VISIT or NEXT_DAY.
        setDefaultAddress();

        if (mDeliverWay == DeliverWay.SELF_MENTION) {
            mView.setSelfMentionStore(ShoppingManager.getCurrentShop());
        }

        //如果下单中有称重商品并且现在的派送方式不是到店自提，则给出提示
        if (mDeliverWay != DeliverWay.SELF_MENTION && checkHasWeight()) {
            // Leaving self-pickup means the weighed tags will no longer be sent.
            mView.setHintClearWeight();
        }

        if (checkAddressOutRange()) {
            mView.setAddressOutRange(true);
        } else {
            mView.setAddressOutRange(false);

            setShopDeliverTime();
        }

        // Clearing mUseCoupon without setting isUnuseCoupon lets initView pick the best coupon
        // again on the next preview.
        mBonusValue = 0;
        mUseCoupon = null;

        // Assigned directly, unlike in start(), so a result of {0, 0} becomes a valid "no slot"
        // time rather than -1.
        long[] dates = makeDefaultDeliverTime();
        mShippingTime1 = dates[0];
        mShippingTime2 = dates[1];
        mView.setDeliverTime(mShippingTime1, mShippingTime2);
        requestReadyOrder(mOrderGoodsList);
    }

    public void setOrderRemarks(String remarks) {
        this.mOrderRemarks = remarks;
        mView.setRemarks(remarks);
    }

    public String getOrderRemarks() {
        return mOrderRemarks;
    }

    /**
     * Changing the address clears the bonus but keeps the chosen coupon, then reloads the preview.
     */
    public void setDeliverAddress(UserAddress address) {
        mAddress = address;
        mView.setAddress(mAddress);
        mBonusValue = 0;

        // NEXT_DAY addresses are never range checked, so the out-of-range flag from an earlier way
        // stays as it was.
        if (mDeliverWay != DeliverWay.NEXT_DAY) {
            if (checkAddressOutRange()) {
                mView.setAddressOutRange(true);
            } else {
                mView.setAddressOutRange(false);

                setShopDeliverTime();
            }
        }

        requestReadyOrder(mOrderGoodsList);
    }

    public DeliverWay getDeliverWay() {
        return mDeliverWay;
    }

    public UserAddress getDeliverAddress() {
        return mAddress;
    }

    /**
     * Does not reload; the coupon is sent with the next preview, and bonus stays disabled for the
     * rest of this screen.
     */
    public void setGroupCoupon(Coupon coupon) {
        isGroupOrder = true;
        mUseCoupon = coupon;
    }

    /**
     * Callers can pass reload false to set several values before a single preview request.
     */
    public void setUseBonusValue(int value, boolean reload) {
        mBonusValue = value;
        if (reload) {
            requestReadyOrder(mOrderGoodsList);
        }
    }

    /**
     * Resets bonus and redraws the bonus control from the user's full balance before the preview
     * returns.
     */
    public void setUseCoupon(Coupon coupon) {
        mUseCoupon = coupon;
        mBonusValue = 0;

        int maxBonusValue = UserCenterManager.getBonusValue();
        mView.setBounsValue(maxBonusValue, maxBonusValue >= 10, false);
        // A null coupon is taken as the user's explicit choice of no coupon and turns off auto
        // selection in initView.
        if (mUseCoupon == null) {
            isUnuseCoupon = true;
        } else {
            isUnuseCoupon = false;
        }
        requestReadyOrder(mOrderGoodsList);
    }

    public void confirmOrder() {
        // A second confirm after the order exists only reopens payment, so no duplicate order is
        // created.
        if (mOrderPaid != null) {
            mView.toPayOrder(mOrderPaid);
            return;
        }

        // Goods whose status is not 1 count as unavailable, the same rule checkHasShortageGoods
        // uses.
        boolean hasRemove = false;
        if (mOrderGoodsList != null) {
            Iterator<Goods> iterator = mOrderGoodsList.iterator();
            while (iterator.hasNext()) {
                Goods goods = iterator.next();
                if (goods.getStatus() != 1) {
                    iterator.remove();
                    hasRemove = true;
                }
            }
        }

        // When goods were dropped, the prices shown are out of date, so the preview is reloaded
        // instead of ordering; the user has to confirm again.
        if (hasRemove) {
            mUseCoupon = null;
            mBonusValue = 0;
            requestReadyOrder(mOrderGoodsList);
            return;
        }

        if (!checkCanOrder()) return;

        // Remembers address id (0 without an address) and delivery way, with null used for
        // NEXT_DAY.
        UserCenterManager.setOrderRecord(new UserCenterManager.OrderRecord(mAddress == null ? 0 : mAddress.getId(),
                mDeliverWay == DeliverWay.NEXT_DAY ? null : mDeliverWay));

        requestOrder(mOrderGoodsList);
    }

    /**
     * Copies weight tags from the original list onto matching ids, because preview responses
     * replace the goods objects; with duplicate source ids the last match wins.
     */
    private void fillingOrderGoodsWeight(List<Goods> orderGoodsList) {
        for (Goods goods : orderGoodsList) {
            for (Goods sourceGoods : mSourceGoodsList) {
                if (goods.getId() == sourceGoods.getId()) {
                    goods.setWeightTagList(sourceGoods.getWeightTagList());
                }
            }
        }
    }

    /**
     * Number of goods with status other than 1; those are the ones confirmOrder would remove.
     */
    public int checkHasShortageGoods() {
        if (mOrderGoodsList == null) return 0;

        int shortage = 0;
        for (Goods goods : mOrderGoodsList) {
            if (goods.getStatus() != 1) {
                shortage++;
            }
        }

        return shortage;
    }

    public List<Coupon> getAllCouponList() {
        return mCouponList;
    }

    /**
     * Reads mCouponList as left by the latest preview and keeps only coupons with show status 1.
     */
    public List<Coupon> getCanUseCouponList() {
        List<Coupon> list = new ArrayList<>();
        for (Coupon coupon : mCouponList) {
            if (coupon.getShow_status() == 1) {
                list.add(coupon);
            }
        }
        return list;
    }

    public Coupon getUseCoupon() {
        return mUseCoupon;
    }

    public int getUseBonus() {
        return mBonusValue;
    }

    public int getUseBonusMaxValue() {
        return mUseBonusMaxValue;
    }

    public int getUseBonusMinValue() {
        return mUseBonusMinValue;
    }

    /**
     * The text is built from the first two colon-separated parts, for example open "08:30:00" and
     * end "21:00:00" give 08:30 - 21:00.
     */
    private void setShopDeliverTime() {
        Shop shop = ShoppingManager.getCurrentShop();
        if (shop != null) {
            String openTime = shop.getOpenTime();
            String endTime = shop.getEndTime();

            String[] open = openTime.split(":");
            String[] end = endTime.split(":");
            mView.setShopDeliverTime("门店当日配送时间" + open[0] + ":" + open[1] + " - " + end[0] + ":" + end[1]);
        }
    }

    /**
     * Checks the original goods, not the current list, because preview responses may not carry
     * weight tags.
     */
    private boolean checkHasWeight() {
        if (mSourceGoodsList == null) return false;
        boolean isWeightGoods = false;
        for (Goods goods : mSourceGoodsList) {
            if (goods.getWeightTagList() != null && goods.getWeightTagList().size() > 0) {
                isWeightGoods = true;
                break;
            }
        }
        return isWeightGoods;
    }

    //生成开始时间和结束时间
    private long[] makeDefaultDeliverTime() {
        // Returns {start, end} in milliseconds for a 30 minute slot, or {0, 0} when no slot
        // applies: scanned self-pickup orders, shop hours that AppUtils cannot parse, or a server
        // time outside the opening hours.
        if (mDeliverWay == DeliverWay.SELF_MENTION && isScanOrder) {
            return new long[] { 0, 0 };
        }

        Shop shop = ShoppingManager.getCurrentShop();
        String openTime = shop.getOpenTime();
        String endTime = shop.getEndTime();

        int open[] = AppUtils.strTime2HHMMSS(openTime);
        int end[] = AppUtils.strTime2HHMMSS(endTime);
        if (open == null || end == null) {
            return new long[] { 0, 0 };
        }

        int openHour = open[0];
        int openMinute = open[1];
        int endHour = end[0];
        int endMinute = end[1];

        // Uses server time, kept by AppConfig in seconds, rather than the device clock.
        long serverTime = AppConfig.getServerTime() * 1000L;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime + 0);

        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = calendar.get(Calendar.MINUTE);

        int openTotalMinute = openHour * 60 + openMinute;
        int endTotalMinute = endHour * 60 + endMinute;
        int nowTotalMinute = nowHour * 60 + nowMinute;

        // Outside opening hours, for example 22:10 with hours 08:00 to 22:00, there is no same-day
        // slot.
        if (nowTotalMinute < openTotalMinute || nowTotalMinute > endTotalMinute) {
            return new long[] { 0, 0 };
        }

        // The start is rounded forward to a half hour: 10:10 gives 10:30, 10:40 gives 11:00, and
        // 10:58 falls through to the next block.
        int selectMinute = 0;
        if (nowMinute > 25 && nowMinute <= 55) {
            nowHour += 1;
            selectMinute = 0;
            if (nowHour == 24) {
                calendar.add(Calendar.HOUR, 24);
                nowHour = 0;
            }
        } else {
            selectMinute = 30;
        }

        // Past minute 55 the next half hour is too close, so the slot jumps to half past the next
        // hour: 10:58 gives 11:30.
        if (nowMinute > 55) {
            nowHour += 1;
            selectMinute = 30;
            if (nowHour == 24) {
                calendar.add(Calendar.HOUR, 24);
                nowHour = 0;
            }
        }

        // Only the hour is checked against the opening hours here; a rounded hour outside them
        // falls back to the opening time.
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        if (nowHour >= openHour && nowHour <= endHour) {
            calendar.set(Calendar.HOUR_OF_DAY, nowHour);
            calendar.set(Calendar.MINUTE, selectMinute);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, openHour);
            calendar.set(Calendar.MINUTE, openMinute);
        }

        // The end time is always 30 minutes after the start, for example 11:00 to 11:30.
        long time1 = calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, 30);
        long time2 = calendar.getTimeInMillis();

        return new long[] { time1, time2 };
    }

    /**
     * Measures from the device location, or from coordinates 0,0 when no location is known, and
     * compares with the 3000 limit.
     */
    private boolean checkOutDevilerRange() {
        return LocationManager.caculateDistance(
                ShoppingManager.getCurrentShop().getLatitude(),
                ShoppingManager.getCurrentShop().getLongitude(),
                LocationManager.getCurrentLocation() == null ? 0 : LocationManager.getCurrentLocation().getLatitude(),
                LocationManager.getCurrentLocation() == null ? 0 : LocationManager.getCurrentLocation().getLongitude())
                > 3000.0F;
    }

    private void requestAddressList() {
        mView.showProgress();
        AddressApi.receiverAddress().subscribe(new DefaultSubscriber<HttpEntity>() {
            @Override public void onNext(HttpEntity httpEntity) {
                // Cached emissions are ignored here, so progress and the preview wait for a
                // non-cached answer.
                if (httpEntity.isCache()) return;

                mView.hideProgress();

                // Failures and empty lists still load the preview, only without an address.
                if (httpEntity.getStatusCode() != 1) {
                    requestReadyOrder(mOrderGoodsList);
                    return;
                }

                UserAddresses addresses = (UserAddresses) httpEntity.getD();
                List<UserAddresses.Address> addressList = addresses.getData();
                if (addressList == null || addressList.size() == 0) {
                    requestReadyOrder(mOrderGoodsList);
                    return;
                }

                // The list is rebuilt from the server data on each successful answer.
                mAllAddressList = new ArrayList<>();
                for (UserAddresses.Address address : addressList) {
                    UserAddress userAddress = new UserAddress(address.getId(), address.getJson(), address.isDefault());
                    mAllAddressList.add(userAddress);
                }

                setDefaultAddress();

                requestReadyOrder(mOrderGoodsList);
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                mView.hideProgress();

                requestReadyOrder(mOrderGoodsList);
            }
        });
    }

    /**
     * An address already chosen is never replaced, so a change of delivery way keeps the user's
     * address.
     */
    private void setDefaultAddress() {
        if (mAddress != null) {
            return;
        }

        if (mDeliverWay == DeliverWay.VISIT || mDeliverWay == DeliverWay.NEXT_DAY) {
            UserAddress defaultAddress = selectDefaultAddress();
            if (defaultAddress != null) {
                mAddress = defaultAddress;
                mView.setAddress(defaultAddress);

                // Only VISIT gets a range check; NEXT_DAY addresses are accepted as they are.
                if (mDeliverWay == DeliverWay.VISIT) {
                    if (checkAddressOutRange()) {
                        mView.setAddressOutRange(true);
                    } else {
                        mView.setAddressOutRange(false);

                        setShopDeliverTime();
                    }
                }
            }
        }
    }

    /**
     * A flagged default address wins; otherwise the address used for the last order (saved by
     * requestOrder) is chosen; otherwise null.
     */
    private UserAddress selectDefaultAddress() {
        if (mAllAddressList == null || mAllAddressList.size() <= 0) {
            return null;
        }

        for (UserAddress userAddress : mAllAddressList) {
            if (userAddress.isDefault()) {
                return userAddress;
            }
        }

        for (UserAddress userAddress : mAllAddressList) {
            if (userAddress.getId() == AppConfig.getLastOrderAddress()) {
                return userAddress;
            }
        }

        return null;
    }

    private void requestReadyOrder(final List<Goods> orderGoodsList) {
        // Restores weight tags first, so self-pickup requests can include them.
        fillingOrderGoodsWeight(orderGoodsList);

        List<Goods> list = new ArrayList<>();
        for (Goods goods : orderGoodsList) {
            Goods order = new Goods();
            order.setId(goods.getId());
            order.setCarNumber(goods.getCarNumber());
            order.setOptionSelect(goods.getOptionSelect());
            order.setExtend(goods.getExtend());

            // Each request item carries only id, cart count, option and extend; weight tags are
            // added only for self-pickup with start time 0.
            if (mDeliverWay == DeliverWay.SELF_MENTION && mShippingTime1 == 0) {
                order.setWeightTagList(goods.getWeightTagList());
            }

            list.add(order);
        }

        int shopId = ShoppingManager.getCurrentShop().getId();
        UserAddress body = mDeliverWay == DeliverWay.SELF_MENTION ? null : mAddress;
        // Presale orders send the stored presale seconds; otherwise milliseconds become seconds,
        // and -1 (unset) becomes 0 because integer division truncates toward zero.
        int time1 = isPreSale ? mPreSaleTime : (int) (mShippingTime1 / 1000);
        int time2 = (int) (mShippingTime2 / 1000);
        // -1 tells the server no coupon is chosen.
        int couponId = mUseCoupon == null ? -1 : mUseCoupon.getId();
        int bonus = mBonusValue;
        String memo = mOrderRemarks;
        int refundType = mRefundType;
        int good_recv = isUseActivity ? 1 : 3;
        OrderApi.readyOrder(shopId, list, body, time1, time2, couponId, bonus, memo, refundType, good_recv)
                .subscribe(new ProgressSubscriber<HttpEntity>(mView) {
                    @Override public void onNext(HttpEntity httpEntity) {
                        if (httpEntity.getStatusCode() != 1) {
                            mView.showMessage(httpEntity.getErrorMessage());
                            return;
                        }

                        mView.setViewListener();
                        mView.setCanSelectDeliverTime(!isPreSale);

                        ReadyOrder data = (ReadyOrder) httpEntity.getD();
                        // The order list is replaced with the main goods of each block; additions
                        // and discount items are kept only in the flattened list that initView
                        // builds.
                        mOrderGoodsList.clear();
                        List<ReadyOrder.GoodsBlock> goodsBlocks = data.getBlockList();
                        if (goodsBlocks != null) {
                            for (ReadyOrder.GoodsBlock goodsBlock : goodsBlocks) {
                                mOrderGoodsList.addAll(goodsBlock.getGoodsList() == null ? Collections.emptyList() : goodsBlock.getGoodsList());
                            }
                        }

                        // The server's bonus total replaces the locally stored balance that later
                        // bonus checks read.
                        if (data.getTotal() != null &&
                                data.getTotal().getIntegral() != null) {
                            UserCenterManager.updateBonusValue(data.getTotal().getIntegral().getAll());
                        }

                        // initView may start another preview at once to apply a coupon it picked.
                        initView(data);
                    }
                });
    }

    /**
     * Sends the same payload as requestReadyOrder, but this call creates the order.
     */
    private void requestOrder(final List<Goods> orderGoodsList) {
        mView.showProgress();

        fillingOrderGoodsWeight(orderGoodsList);

        List<Goods> list = new ArrayList<>();
        for (Goods goods : orderGoodsList) {
            Goods order = new Goods();
            order.setId(goods.getId());
            order.setCarNumber(goods.getCarNumber());
            order.setOptionSelect(goods.getOptionSelect());
            order.setExtend(goods.getExtend());

            if (mDeliverWay == DeliverWay.SELF_MENTION && mShippingTime1 == 0) {
                order.setWeightTagList(goods.getWeightTagList());
            }

            list.add(order);
        }

        int shopId = ShoppingManager.getCurrentShop().getId();
        UserAddress body = mDeliverWay == DeliverWay.SELF_MENTION ? null : mAddress;
        int time1 = isPreSale ? mPreSaleTime : (int) (mShippingTime1 / 1000);
        int time2 = (int) (mShippingTime2 / 1000);
        int couponId = mUseCoupon == null ? -1 : mUseCoupon.getId();
        int bonus = mBonusValue;
        String memo = mOrderRemarks;
        int refundType = mRefundType;
        int good_recv = isUseActivity ? 1 : 3;
        OrderApi.order(shopId, list, body, time1, time2, couponId, bonus, memo, refundType, good_recv)
                .subscribe(new DefaultSubscriber<HttpEntity>() {
                    @Override public void onNext(HttpEntity httpEntity) {
                        mView.hideProgress();

                        if (httpEntity.getStatusCode() != 1) {
                            mView.showMessage(httpEntity.getErrorMessage());
                            return;
                        }

                        OrderDetail orderDetail = (OrderDetail) httpEntity.getD();
                        if (orderDetail == null) return;

                        // Runs without waiting and removes the ordered goods from the shopping
                        // cart; it reads mOrderGoodsList as it stands now.
                        requestRemoveGoodsFromCar();

                        if (mAddress != null) {
                            AppConfig.saveOrderAddress(mAddress.getId());
                        }

                        // The total price is the server's pay money; the order number is just the
                        // order id as text.
                        OrderPaid orderPaid = new OrderPaid();
                        orderPaid.setGoodsPics(orderDetail.getShortImgs());
                        orderPaid.setOrderId(orderDetail.getId());
                        orderPaid.setOrderNumber("" + orderDetail.getId());
                        orderPaid.setTotalCount(orderDetail.getGoodsNum());
                        orderPaid.setTotalPrice(orderDetail.getPayMoney());
                        orderPaid.setBuyInShop(mDeliverWay == DeliverWay.SELF_MENTION);

                        mView.toPayOrder(orderPaid);

                        // Stored after navigation; from now on confirmOrder and cutWalletPaidMoney
                        // work on this entity.
                        mOrderPaid = orderPaid;

                        // Logs the source of each goods item by id; with repeated ids the last one
                        // wins, and nothing is sent when no item has log info.
                        Map<Integer, String> goodsPosMap = new HashMap<>();
                        for (Goods goods : orderGoodsList) {
                            if (goods.getExtend() != null &&
                                    goods.getExtend().getLogInfo() != null) {
                                goodsPosMap.put(goods.getId(), goods.getExtend().getLogInfo().getFrom());
                            }
                        }
                        if (goodsPosMap.size() > 0) {
                            ServerLogApi.createOrder(orderDetail.getId(), goodsPosMap);
                        }
                    }

                    @Override public void onError(Throwable e) {
                        mView.hideProgress();
                        super.onError(e);
                    }
                });
    }

    /**
     * On success the local cart is replaced with the server's remaining goods; failures and errors
     * are ignored.
     */
    private void requestRemoveGoodsFromCar() {
        int shop_id = ShoppingManager.getCurrentShop().getId();
        List<Goods> goodsList = mOrderGoodsList;

        ShoppingApi.delGoodsFromCarResShort(shop_id, goodsList)
                .subscribe(new DefaultSubscriber<HttpEntity>() {
            @Override public void onNext(HttpEntity httpEntity) {
                if (httpEntity.getStatusCode() != 1) {
                    return;
                }

                GoodsList goodsListData = (GoodsList) httpEntity.getD();
                List<Goods> goodsList = goodsListData.getData();
                ShoppingManager.updateShoppingCar(
                        ShoppingManager.getCurrentShop().getId(),
                        goodsList, true);
            }

            // Errors are left unhandled so the order flow is not interrupted.
            @Override public void onError(Throwable e) {

            }
        });
    }

    /**
     * Draws one preview: it may auto-apply a coupon, groups weighed goods into bundles, then
     * updates money, coupon, bonus and totals and stores the amount due.
     */
    private void initView(final ReadyOrder data) {
        ReadyOrder.Total total = data.getTotal();
        Integral bonusData = total.getIntegral();
        ReadyOrder.CouponData couponData = total.getCouponData();
        Shipping shipping = total.getShipping();

        // Runs only when the user has not chosen "no coupon". With no coupon in use, the best one
        // is applied and the preview reloaded; once mUseCoupon is set this does not run again. On
        // the first response mCouponList is still null, so nothing is picked.
        if (!isUnuseCoupon) {
            Coupon coupon = findMaxCutoffCoupon(total.getPayMoney());
            if (coupon != null && mUseCoupon == null) {
                mUseCoupon = coupon;
                requestReadyOrder(mOrderGoodsList);
                return;
            }
        }

        int orderGoodsCount = 0;    //商品数量
        int orderWeight = 0;        //总重量

        // Includes additions and discount items next to the main goods; bundles are attached to
        // the goods objects the view receives.
        List<Goods> goodsList = flatMapOrderGoods(data.getBlockList());
        for (Goods g : goodsList) {
            List<Goods.WeightTag> weightTagList = g.getWeightTagList();
            if (weightTagList != null && weightTagList.size() > 0) {
                int sizes = weightTagList.size();

                // Distinct weights sorted from heaviest down, so tags 500, 300, 500 give the
                // bundles 500 (count 2) and 300 (count 1).
                TreeSet<Integer> weightTree = new TreeSet<>(new Comparator<Integer>() {
                    @Override public int compare(Integer i1, Integer i2) {
                        return i2 - i1;
                    }
                });
                for (Goods.WeightTag wt : weightTagList) {
                    weightTree.add(wt.getWeight());
                }

                List<Goods.WeightGoodsBundle> weightGoodsBundleList = new ArrayList<>();
                g.setWeightBundleList(weightGoodsBundleList);

                for (Integer weight : weightTree) {
                    Goods.WeightGoodsBundle weightGoodsBundle = new Goods.WeightGoodsBundle();
                    List<Goods.WeightTag> tags = new ArrayList<>();
                    weightGoodsBundle.setGoods(g);
                    weightGoodsBundle.setWeight(weight);
                    weightGoodsBundle.setTagList(tags);
                    weightGoodsBundle.setNum(0);
                    // Each bundle counts its matching tags and takes the price of the last
                    // matching tag.
                    for (Goods.WeightTag w : weightTagList) {
                        if (w.getWeight() == weight.intValue()) {
                            tags.add(w);
                            weightGoodsBundle.setNum(weightGoodsBundle.getNum() + 1);
                            weightGoodsBundle.setPrice(w.getPrice());
                        }
                    }

                    weightGoodsBundleList.add(weightGoodsBundle);
                }

                // Units in the cart beyond the tagged ones are added to the bundle with the goods'
                // own weight; for example cart count 5 with 3 tags adds 2.
                if (g.getCarNumber() > sizes) {
                    Goods.WeightGoodsBundle finded = null;
                    for (Goods.WeightGoodsBundle weightGoodsBundle : weightGoodsBundleList) {
                        if (weightGoodsBundle.getWeight() == g.getWeight()) {
                            finded = weightGoodsBundle;
                        }
                    }

                    // When no bundle has that weight, a new one goes first, priced from the plain
                    // price or the VIP price.
                    if (finded == null) {
                        finded = new Goods.WeightGoodsBundle();
                        weightGoodsBundleList.add(0, finded);
                        Goods.VipPrice vipPrice = g.getVipPrice();
                        if (vipPrice == null) {
                            finded.setPrice(g.getPrice());
                        } else {
                            // The v3 price applies only if it is not negative and the user is VIP
                            // level 3 with an expiry after server time; in every other case v2 is
                            // used.
                            if (vipPrice.getV3() >= 0 &&
                                    UserCenterManager.getUser().getVipLevel() == 3 &&
                                    UserCenterManager.getUser().getVipExpire() > AppConfig.getServerTime()) {
                                finded.setPrice(vipPrice.getV3());
                            } else {
                                finded.setPrice(vipPrice.getV2());
                            }
                        }
                    }
                    finded.setGoods(g);
                    finded.setNum(finded.getNum() + (g.getCarNumber() - sizes));
                    finded.setWeight(g.getWeight());
                }
            }
        }

        mView.setOrderGoods(mOrderGoodsList, goodsList);
        mView.setAddress(mAddress);

        if (mDeliverWay == DeliverWay.SELF_MENTION) {
            mView.setSelfMentionStore(ShoppingManager.getCurrentShop());
        }

        mView.setDeliverTime(mShippingTime1, mShippingTime2);

        mView.setRemarks(mOrderRemarks);

        // Shipping counts as an activity saving only when the server's need value is 0, and then
        // it is the fee.
        int activityShipping = total.getShipping() == null ? 0 :
                total.getShipping().getNeed() == 0 ? total.getShipping().getFee() : 0;
        int activityDiscount = 0;
        // Activity savings are whatever the total loses beyond bonus, coupon and free shipping,
        // with 0 as the lowest value: amount 10000, pay 8000, bonus 500, coupon 1000, free
        // shipping 300 gives 200.
        activityDiscount = total.getAmount() -
                total.getPayMoney() -
                (bonusData == null ? 0 : bonusData.getAmount()) -
                (couponData == null ? 0 : couponData.getAmount()) -
                activityShipping;
        activityDiscount = activityDiscount < 0 ? 0 : activityDiscount;

        mView.setActivityDiscountMoney(activityDiscount, total.getHasMutexedCouponsSale() == 1);

        // Self-pickup hides the delivery fee; a shipping title is shown only with an address under
        // VISIT or NEXT_DAY.
        boolean askShipping = false;
        if (mDeliverWay == DeliverWay.SELF_MENTION) {
            mView.setDeliverMoney(false, "");
            askShipping = true;
        } else if (shipping != null && mAddress != null && (mDeliverWay == DeliverWay.NEXT_DAY || mDeliverWay == DeliverWay.VISIT)) {
            mView.setDeliverMoney(true, shipping.getTitle());
            askShipping = true;
        } else {
            mView.setDeliverMoney(true, "");
        }

        if (couponData == null) {
            mView.setCouponOff(mUseCoupon != null, 0);
        } else {
            // Kept for the next preview's auto selection and for the coupon pickers.
            mCouponList = couponData.getCouponList();
            mView.setCouponOff(mUseCoupon != null, Math.abs(couponData.getAmount()));
        }
        if (bonusData != null) {
            // Rounds down to a multiple of 10, for example 137 gives 130.
            mUseBonusMaxValue = bonusData.getMax() / 10 * 10;
            mUseBonusMinValue = 10;

            int maxBonusValue = UserCenterManager.getBonusValue();
            // Bonus can be used if the balance is at least 10, or some bonus is already applied,
            // and the cap is at least 10; group orders never allow it.
            boolean hasbonusAble = (maxBonusValue >= 10 || mBonusValue > 0) && mUseBonusMaxValue >= 10;
            hasbonusAble = isGroupOrder ? false : hasbonusAble;
            mView.setBounsValue(maxBonusValue,
                    hasbonusAble,
                    mBonusValue <= 0 ? false : true);
        }

        // Counts only main goods; for example 2 × 250 and 1 × 500 give count 3 and weight 1000.
        for (Goods goods : mOrderGoodsList) {
            orderGoodsCount += goods.getCarNumber();
            orderWeight += goods.getWeight() * goods.getCarNumber();
        }

        mView.setOrderTotalMoney(orderGoodsCount, orderWeight, total.getPayMoney());

        mView.setTotalPayMoney(total.getPayMoney());
        // Kept so payment can read it and wallet deductions can lower it.
        mPayMoney = total.getPayMoney();

        mView.resetSelectPayway();
    }

    /**
     * Each goods item is followed by its additions, and each block ends with its discount
     * additions; null blocks or lists give nothing.
     */
    private List<Goods> flatMapOrderGoods(List<ReadyOrder.GoodsBlock> goodsBlocks) {
        List<Goods> ret = new ArrayList<>();
        if (goodsBlocks == null) {
            return ret;
        }

        for (ReadyOrder.GoodsBlock goodsBlock : goodsBlocks) {
            List<Goods> goodsList = goodsBlock.getGoodsList();
            if (goodsList != null) {
                for (Goods goods : goodsList) {
                    ret.add(goods);

                    List<Addition> additionList = goods.getAdditionList();
                    if (additionList != null) {
                        ret.addAll(additionList);
                    }
                }
            }

            Discount discount = goodsBlock.getDiscount();
            if (discount != null) {
                if (discount.getAdditionList() != null) {
                    ret.addAll(discount.getAdditionList());
                }
            }
        }

        return ret;
    }

    /**
     * Only VISIT can be out of range (distance above 3000 from the shop); no address, NEXT_DAY and
     * SELF_MENTION all give false.
     */
    private boolean checkAddressOutRange() {
        if (mAddress == null) return false;

        if (mDeliverWay != DeliverWay.NEXT_DAY) {
            switch (mDeliverWay) {
                case VISIT:
                    Shop shop = ShoppingManager.getCurrentShop();
                    int distance = (int) LocationManager.caculateDistance(
                            shop.getLatitude(),
                            shop.getLongitude(),
                            mAddress.getLat(),
                            mAddress.getLon());
                    // Debug builds show the computed distance.
                    if (AppConfig.isDebug()) {
                        mView.showMessage("距离 -- " + distance);
                    }
                    return distance > 3000;
                case SELF_MENTION:
                    break;
            }
        }

        return false;
    }

    /**
     * Checks run in this order, and the first one that fails shows its prompt: address (not needed
     * for self-pickup), a time of 0 or more, then refund type.
     */
    private boolean checkCanOrder() {
        if (mDeliverWay != DeliverWay.SELF_MENTION && mAddress == null) {
            mView.showMessage("请选择配送地址");
            return false;
        }

        if (mShippingTime1 < 0) {
            mView.hintSelectDeliverTime("请选择时间");
            return false;
        }

        if (mRefundType <= 0) {
            mView.selectRefundType();
            return false;
        }

        return true;
    }

    /**
     * Returns a new list of coupons with show status 1; a null input gives an empty list.
     */
    private List<Coupon> findCanUseCoupon(List<Coupon> couponList) {
        List<Coupon> list = new ArrayList<>();
        if (couponList != null) {
            for (Coupon coupon : couponList) {
                if (coupon.getShow_status() == 1) {
                    list.add(coupon);
                }
            }
        }
        return list;
    }

    /**
     * Looks only at coupons with show status 1. A type 3 coupon is taken at once; otherwise the
     * largest saving wins, ties keep the earlier coupon, and if no saving is above 0 the result is
     * null.
     */
    private Coupon findMaxCutoffCoupon(int payMoney) {
        Coupon used = null;
        int maxCutoff = 0;
        if (mCouponList != null && mCouponList.size() > 0) {
            for (Coupon coupon : mCouponList) {
                if (coupon.getShow_status() != 1) continue;     //不可使用

                if (coupon.getType() == 3) {
                    used = coupon;
                    break;
                } else if (coupon.getType() == 2) {  //折扣
                    // Percentage coupon: discount_do 80 on payMoney 1000 saves about 20% of it,
                    // about 200, truncated to an int and then capped at discount_max, for example
                    // 150.
                    int cutoff = (int) (0.01f * (100 - coupon.getDiscount_do()) * payMoney);

                    if (cutoff > coupon.getDiscount_max()) {
                        cutoff = coupon.getDiscount_max();
                    }

                    if (cutoff > maxCutoff) {
                        maxCutoff = cutoff;
                        used = coupon;
                    }
                } else if (coupon.getType() == 1) {    //满减券
                    // For type 1 coupons, discount_do itself is the saving compared.
                    if (coupon.getDiscount_do() > maxCutoff) {
                        maxCutoff = coupon.getDiscount_do();
                        used = coupon;
                    }
                }
            }
        }
        return used;
    }
}
