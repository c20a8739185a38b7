/*
 * Holds the current user's session and per-user values in one static instance, which is built when
 * the class loads. The constructor restores the user, the session key, the bonus, coupon and
 * wallet counts, the last order choice and the search history from shared preferences. login and
 * refreshUserData store the new user through saveUserData, reload per-user values with
 * readUserOtherData, pull coupons, fetch notice times and post a LoginEventMessage; logout and
 * cleanUserData undo this. Per-user values live in a preferences file named USER_SHARED_PRE plus
 * "_" plus getUserId(), so each read or write depends on who is logged in at that moment, and id 0
 * is used when nobody is. Count changes are posted on the default EventBus only when the stored
 * value actually changes.
 */
package com.lanterel.mishufresh.manager;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.core.user.LoginActivity;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.entity.User;
import com.lanterel.mishufresh.entity.enums.DeliverWay;
import com.lanterel.mishufresh.entity.event.BonusUpdateEventMessage;
import com.lanterel.mishufresh.entity.event.CouponUpdateEventMessage;
import com.lanterel.mishufresh.entity.event.LoginEventMessage;
import com.lanterel.mishufresh.entity.event.UserModuleNoticeEventMessage;
import com.lanterel.mishufresh.entity.event.VipStatusChangedEventMessage;
import com.lanterel.mishufresh.entity.http.CouponList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.LoginData;
import com.lanterel.mishufresh.entity.http.NoticePoint;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.http.api.CouponsApi;
import com.lanterel.mishufresh.http.api.NoticeApi;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.AEScrypt;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.widget.dialog.GetCouponDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserCenterManager {

    /**
     * Used by login: onSucceed receives a map whose "user" key holds the logged-in User, and
     * onFailed receives the server's error message, a fixed message for an empty payload, or the
     * exception message.
     */
    public interface Callback {
        void onSucceed(Object data);
        void onFailed(String message);
    }

    /**
     * Persisted as Gson JSON under ORDER_RECORD in the per-user file and read back with fromJson,
     * so its field names form the stored format.
     */
    public static class OrderRecord {

        public OrderRecord(long addressId, DeliverWay way) {
            this.addressId = addressId;
            this.way = way;
        }

        final public long addressId;
        final public DeliverWay way;
    }

    /**
     * Returns null when logged out; otherwise returns mLoginUser.clone() instead of the held
     * field.
     */
    public static User getUser() {
        if (!isLogin()) return null;
        return mInstance.mLoginUser.clone();
    }

    /**
     * Returns 0 when logged out, which is also the id suffix of the preferences file used for
     * logged-out data, for example "user_shared_pre_0".
     */
    public static int getUserId() {
        if (!isLogin()) return 0;
        return mInstance.mLoginUser.getUid();
    }

    public static boolean isVipPlus() {
        if (!isLogin()) return false;
        return mInstance.mLoginUser.getVipLevel() == 3;
    }

    /**
     * Only checks that the cached expire value is positive; it is not compared with the current
     * time.
     */
    public static boolean isBuyedVip() {
        if (!isLogin()) return false;
        return mInstance.mLoginUser.getVipExpire() > 0;
    }

    /**
     * Returns the held list itself, which is null when no history is stored, so callers see later
     * changes made by addSearchRecord.
     */
    public static List<String> getSearchRecord() {
        return mInstance.mSearchRecord;
    }

    public static OrderRecord getOrderRecord() {
        return mInstance.mOrderRecord;
    }

    /**
     * Keeps the history most-recent-first with no duplicates and at most 10 entries, then saves
     * the whole list as JSON; empty keys are ignored.
     */
    public static void addSearchRecord(String key) {
        if (AppUtils.isEmpty(key)) return;

        if (mInstance.mSearchRecord == null) {
            mInstance.mSearchRecord = new ArrayList<>();
        }
        int exist;
        // A repeated key moves to the front: with ["b","a"], adding "a" gives ["a","b"] and the
        // size stays the same.
        if ((exist = mInstance.mSearchRecord.indexOf(key)) >= 0) {
            mInstance.mSearchRecord.remove(exist);
            mInstance.mSearchRecord.add(0, key);
        } else {
            // A new key on a full list drops the oldest entry at the end first, so the size stays
            // at 10.
            if (mInstance.mSearchRecord.size() >= 10) {
                mInstance.mSearchRecord.remove(mInstance.mSearchRecord.size() - 1);
            }
            mInstance.mSearchRecord.add(0, key);
        }

        // Written to the current user's file, so searches made while logged out go to the id 0
        // file.
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(SEARCH_RECORD, HttpRequestManager.getGson().toJson(mInstance.mSearchRecord));
    }

    /**
     * Clears the in-memory list and removes the stored key from the current user's file; other
     * users' histories are kept.
     */
    public static void clearSearchRecord() {

        mInstance.mSearchRecord = null;
        int userId = 0;
        if (isLogin()) {
            userId = mInstance.mLoginUser.getUid();
        }
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).remove(SEARCH_RECORD);
    }

    /**
     * Ignored when logged out, so an order choice is only remembered per real user.
     */
    public static void setOrderRecord(OrderRecord orderRecord) {
        if (!isLogin()) return;

        mInstance.mOrderRecord = orderRecord;
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(ORDER_RECORD, HttpRequestManager.getGson().toJson(mInstance.mOrderRecord));
    }

    /**
     * Builds "crc32(mac),serverTime,sesskey" and AES-encrypts it; if encryption throws, the plain
     * joined string is logged and returned instead. When logged out, the third part is the
     * no-session marker.
     */
    public static String getEncryptSesskey() {
        final String sesskey = mInstance.mSessionKey;
        String user_params = AppUtils.crc32(AppUtils.getMacAddress()) + "," + AppConfig.getServerTime() + "," + sesskey;
        try {
            return AEScrypt.encryptString(user_params, "YOUR_AES_KEY", "0102030405060708");
        } catch (Exception e) {
            L.e(e, "构造user_params时加密出错", e);
            return user_params;
        }

    }

    /**
     * Both parts are needed: a user can be restored from preferences while the stored session key
     * is missing, and that still counts as logged out.
     */
    public static boolean isLogin() {
        return mInstance.mLoginUser != null && !"abcd".equals(mInstance.mSessionKey);
    }

    /**
     * When logged out, opens LoginActivity for a result and returns false at once, so the caller
     * must continue in onActivityResult with reqCode.
     */
    public static boolean isLogin(BaseActivity activity, int reqCode) {
        boolean loggedIn = isLogin();
        if (!loggedIn) activity.startActivityForResult(new Intent(activity, LoginActivity.class), reqCode);
        return loggedIn;
    }

    /**
     * Same as the activity variant, but the result is delivered to the fragment.
     */
    public static boolean isLogin(Fragment fragment, int reqCode) {
        boolean loggedIn = isLogin();
        if (!loggedIn) fragment.startActivityForResult(new Intent(fragment.getActivity(), LoginActivity.class), reqCode);
        return loggedIn;
    }

    /**
     * Negative values are clamped to 0. Saving and the event only happen on change: setting 5 when
     * the bonus is already 5 does nothing.
     */
    public static void updateBonusValue(int value) {
        if (value < 0) value = 0;
        final int old_value = mInstance.mBonusValue;
        mInstance.mBonusValue = value;
        if (old_value != value) {
            SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(BONUS_VALUE, value);
            EventBus.getDefault().post(new BonusUpdateEventMessage(value));
        }
    }

    /**
     * The delta is added and the result floored at 0, for example bonus 3 with delta -5 becomes 0
     * and an event with 0 is posted.
     */
    public static void modifyBonus(int delta) {
        final int old_value = mInstance.mBonusValue;
        mInstance.mBonusValue += delta;
        if (mInstance.mBonusValue < 0) mInstance.mBonusValue = 0;
        if (old_value != mInstance.mBonusValue) {
            SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(BONUS_VALUE, mInstance.mBonusValue);
            EventBus.getDefault().post(new BonusUpdateEventMessage(mInstance.mBonusValue));
        }
    }

    public static int getBonusValue() {
        return mInstance.mBonusValue;
    }

    /**
     * Same rules as updateBonusValue, applied to the coupon count and CouponUpdateEventMessage.
     */
    public static void updateCouponValue(int value) {
        if (value < 0) value = 0;

        final int old_value = mInstance.mCouponValue;
        mInstance.mCouponValue = value;
        if (old_value != value) {
            SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(COUPON_VALUE, value);
            EventBus.getDefault().post(new CouponUpdateEventMessage(value));
        }
    }

    /**
     * Coupon counterpart of modifyBonus, for example 2 with delta +1 saves 3 and posts 3.
     */
    public static void modifyCoupon(int delta) {
        final int old_value = mInstance.mCouponValue;
        mInstance.mCouponValue += delta;
        if (mInstance.mCouponValue < 0) mInstance.mCouponValue = 0;
        if (old_value != mInstance.mCouponValue) {
            SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(COUPON_VALUE, mInstance.mCouponValue);
            EventBus.getDefault().post(new CouponUpdateEventMessage(mInstance.mCouponValue));
        }
    }

    /**
     * Clamped and saved on change like the other counts, but no event is posted for the wallet.
     */
    public static void updateWalletValue(int value) {
        if (value < 0) value = 0;

        final int old_value = mInstance.cWalletValue;
        mInstance.cWalletValue = value;
        if (old_value != value) {
            SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(WALLET_VALUE, value);
        }
    }

    /**
     * All three fields are set on the cached user, but the user JSON is saved and the VIP event
     * posted only when the level changes. A new expire or discount with the same level stays in
     * memory only, until something else saves the user. Nothing happens if no user is held.
     */
    public static void updateUserLevel(int level, int expire, int vip_discount_total) {
        if (mInstance.mLoginUser != null) {
            final int old_level = mInstance.mLoginUser.getVipLevel();
            mInstance.mLoginUser.setVipLevel(level);
            mInstance.mLoginUser.setVipExpire(expire);
            mInstance.mLoginUser.setVipDiscountTotal(vip_discount_total);
            if (old_level != mInstance.mLoginUser.getVipLevel()) {
                SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_USER_DATA, HttpRequestManager.getGson().toJson(mInstance.mLoginUser));
                EventBus.getDefault().post(new VipStatusChangedEventMessage(isVipPlus()));
            }
        }
    }

    public static int getCouponValue() {
        return mInstance.mCouponValue;
    }

    public static int getWalletValue() {
        return mInstance.cWalletValue;
    }

    /**
     * Returns "" instead of null when no phone was ever stored; saveUserData writes it and
     * cleanUserData leaves it in place.
     */
    public static String getLastUserPhone() {
        String phone = SharedPreferenceManager.newInstance(USER_CONFIT).getString(LAST_USER_PHONE);
        if (AppUtils.isEmpty(phone)) return "";
        else return phone;
    }

    /**
     * Replaces the held user and its stored JSON; the session key is left as it was.
     */
    public static void updateUserOnLocal(User user) {
        mInstance.mLoginUser = user;
        SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_USER_DATA, new Gson().toJson(user));
    }

    /**
     * Runs the same post-login steps as login, without a callback: only status 1 is handled, and
     * errors are ignored.
     */
    public static void refreshUserData() {
        UserApi.updateSesskeyOrUpdateDeviceId("", 1).subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                if (httpEntity.getStatusCode() != 1) return;

                final User user = (User)httpEntity.getD();
                final String sesskey = user.getKey();
                // The key is read before being blanked, so the stored user JSON carries no key and
                // the session is kept separately under LAST_SESSKEY.
                user.setKey("");
                MobclickAgent.onEvent(MishuApplication.getInstance(), "login", Collections.singletonMap("uid", user.getUid() + ""));

                // Must run before readUserOtherData, which reads per-user values using the id of
                // the user set here.
                saveUserData(user, sesskey);
                readUserOtherData();
                requestPullCoupons(null);
                // Creates a cart for the current shop only if none exists and a shop is selected.
                if (ShoppingManager.getShoppingCar() == null && ShoppingManager.getCurrentShop() != null) {
                    ShoppingManager.setShoppingCar(new ShoppingManager.ShoppingCar(ShoppingManager.getCurrentShop().getId()));
                }
                requestAppPoint();
                EventBus.getDefault().post(new LoginEventMessage(true));
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public static void login(String phone, String password, String verifyCode, final Callback callback) {

        UserApi.login(phone, password, verifyCode, AppConfig.getDeviceId()).subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                // Any status other than 1 is reported with the server's error message.
                if (httpEntity.getStatusCode() != 1) {
                    callback.onFailed(httpEntity.getErrorMessage());
                    return;
                } else {
                    LoginData loginData = (LoginData)httpEntity.getD();
                    if (httpEntity.getD() == null || loginData.getUser() == null) {
                        callback.onFailed("服务器异常");
                        return;
                    }
                    User user = loginData.getUser();
                    final String sesskey = user.getKey();
                    user.setKey("");
                    MobclickAgent.onEvent(MishuApplication.getInstance(), "login", Collections.singletonMap("uid", user.getUid() + ""));

                    saveUserData(user, sesskey);
                    Map<String, Object> ret_data = new HashMap<>();
                    ret_data.put("user", user);
                    // onSucceed runs before per-user values are reloaded, so counts read inside it
                    // may still hold earlier values.
                    callback.onSucceed(ret_data);
                    readUserOtherData();
                    // Coupons returned with the login response are merged with those pulled
                    // automatically and shown together.
                    requestPullCoupons(loginData.getCouponsList());
                    if (ShoppingManager.getShoppingCar() == null && ShoppingManager.getCurrentShop() != null) {
                        ShoppingManager.setShoppingCar(new ShoppingManager.ShoppingCar(ShoppingManager.getCurrentShop().getId()));
                    }
                    requestAppPoint();
                    EventBus.getDefault().post(new LoginEventMessage(true));
                }

            }

            @Override
            public void onError(Throwable e) {
                // A transport error reports the exception message.
                if (callback != null) callback.onFailed(e.getMessage());
            }
        });
    }

    /**
     * Clears local state and posts a logged-out LoginEventMessage after calling the logout API.
     */
    public static void logout() {
        UserApi.logout();
        cleanUserData();
        EventBus.getDefault().post(new LoginEventMessage(false));
    }

    /**
     * The session key is stored under its own key, apart from the user JSON; the phone is kept for
     * getLastUserPhone.
     */
    private static void saveUserData(User user, String sesskey) {
        mInstance.mLoginUser = user;
        mInstance.mSessionKey = sesskey;
        SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_USER_PHONE, user.getPhone());
        SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_USER_DATA, new Gson().toJson(user));
        SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_SESSKEY, mInstance.mSessionKey);
    }

    /**
     * The user is cleared first, so getUserId() returns 0 for the rest of the method. The zeroed
     * counts are therefore written to the id 0 file, and the previous user's file keeps its values
     * for the next login.
     */
    public static void cleanUserData() {
        mInstance.mLoginUser = null;
        mInstance.mSessionKey = "abcd";
        SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_USER_DATA, "");
        SharedPreferenceManager.newInstance(USER_CONFIT).put(LAST_SESSKEY, "");
        // Clears the cart contents, then drops the cart itself.
        ShoppingManager.clearShoppingCar();
        ShoppingManager.setShoppingCar(null);
        updateBonusValue(0);
        updateCouponValue(0);
        updateWalletValue(0);

        mInstance.mOrderRecord = null;
        // Loads the history from the id 0 file, so the logged-out history replaces the previous
        // user's history in memory.
        String order_record_cache = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getString(SEARCH_RECORD);
        if (!AppUtils.isEmpty(order_record_cache)) {
            mInstance.mSearchRecord = HttpRequestManager.getGson().fromJson(order_record_cache, new TypeToken<List<String>>() {}.getType());
        } else mInstance.mSearchRecord = null;
    }

    /**
     * Reloads counts and the order choice for the user now logged in and posts bonus and coupon
     * events; the wallet gets no event.
     */
    private static void readUserOtherData() {

        if (isLogin()) {
            mInstance.mBonusValue = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getInt(BONUS_VALUE, 0);
            EventBus.getDefault().post(new BonusUpdateEventMessage(mInstance.mBonusValue));
            mInstance.mCouponValue = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getInt(COUPON_VALUE, 0);
            EventBus.getDefault().post(new CouponUpdateEventMessage(mInstance.mCouponValue));
            mInstance.cWalletValue = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getInt(WALLET_VALUE, 0);


            String order_record_cache = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getString(ORDER_RECORD);
            if (!AppUtils.isEmpty(order_record_cache)) {
                // Resetting to null when nothing is stored keeps the previous user's order choice
                // from lingering.
                mInstance.mOrderRecord = HttpRequestManager.getGson().fromJson(order_record_cache, OrderRecord.class);
            } else mInstance.mOrderRecord = null;
        }

        // Runs whether or not a user is logged in, loading history from the current id's file.
        String search_record_cache = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getString(SEARCH_RECORD);
        if (!AppUtils.isEmpty(search_record_cache)) {
            mInstance.mSearchRecord = HttpRequestManager.getGson().fromJson(search_record_cache, new TypeToken<List<String>>() {}.getType());
        } else mInstance.mSearchRecord = null;
    }

    /**
     * Pulls coupons automatically and merges them with any passed in from login. Cached responses
     * and any status other than 1 are skipped, so only a fresh successful reply shows anything.
     */
    private static void requestPullCoupons(final List<Coupon> login_coupon_s) {
        CouponsApi.pullForAuto().subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                if (httpEntity.isCache())
                    return;
                if (httpEntity.getStatusCode() != 1)
                    return;

                List<Coupon> pull_coupon_s = new ArrayList<>();
                if (login_coupon_s != null) pull_coupon_s.addAll(login_coupon_s);
                // The payload is cast to CouponList; a null coupon list adds nothing.
                if (((CouponList)httpEntity.getD()).getData() != null) pull_coupon_s.addAll(((CouponList)httpEntity.getD()).getData());

                if (pull_coupon_s.size() > 0) {
                    showCoupons(pull_coupon_s);
                }
                // New-coupon count comes from the same payload; when it is positive, an in-app
                // notification opens CouponActivity from the top activity.
                int new_num = ((CouponList)httpEntity.getD()).getNewCouponsNum();
                if (new_num > 0) {
                    AppInnerNotificationManager.showNotication("", "您获得" + new_num + "张优惠券，立即使用",
                            new Intent(MishuApplication.getTopActivity(), CouponActivity.class));
                }

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Accepts any status of 1 or more, stores the notice times, then posts
     * UserModuleNoticeEventMessage so badges can be rechecked.
     */
    private static void requestAppPoint() {
        NoticeApi.noticePoint().subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                if (httpEntity.getStatusCode() < 1) return;
                updateAppNoticeTime((NoticePoint)httpEntity.getD());
                EventBus.getDefault().post(new UserModuleNoticeEventMessage());
            }
        });
    }

    /**
     * Waits 3000 ms on the main handler and shows the dialog only if some activity is on top by
     * then.
     */
    private static void showCoupons(final List<Coupon> coupons) {
        MishuApplication.getMainHandler().postDelayed(() -> {
            if (MishuApplication.getTopActivity() != null) {
                List<Coupon> every_coupon_s = new ArrayList<>();
                for (Coupon coupon : coupons) {
                    // Each coupon is repeated getPull_once times: A with 2 and B with 1 gives [A,
                    // A, B]; a count of 0 or less adds nothing.
                    for (int p=1; p<=coupon.getPull_once(); ++ p) {
                        every_coupon_s.add(coupon);
                    }
                }
                if (every_coupon_s.size() > 0) {
                    GetCouponDialog.create(every_coupon_s).showStatic();
                }
            }
        }, 3000);

    }

    /**
     * Unread when the server's latest time is greater than the stored read time; both default to
     * 0, so missing data gives false.
     */
    public static boolean checkCouponHasNoRead() {
        return SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(COUPON_N_TIME, 0l)
                > SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(COUPON_READ_TIME, 0l);
    }

    public static boolean checkTakeCashHasNoRead() {
        return SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(TAKE_CASH_N_TIME, 0l)
                > SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(TAKE_CASH_READ_TIME, 0l);
    }

    public static boolean checkVipHasNoRead() {
        return SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(VIP_N_TIME, 0l)
                > SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(VIP_READ_TIME, 0l);
    }

    public static boolean checkCouponCenterHasNoRead() {
        return SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(CC_N_TIME, 0l)
                > SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).getLong(CC_READ_TIME, 0l);
    }

    /**
     * True if any of the four sections has unread items, checked in this order.
     */
    public static boolean checkUserModuelHasNoRead() {
        if (checkCouponHasNoRead()) return true;
        if (checkTakeCashHasNoRead()) return true;
        if (checkVipHasNoRead()) return true;
        if (checkCouponCenterHasNoRead()) return true;
        return false;
    }

    /**
     * Compared against the millisecond values stored by updateAppNoticeTime, so the time passed
     * should be in milliseconds.
     */
    public static void updateCouponReadTime(long time) {
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(COUPON_READ_TIME, time);
    }

    public static void updateTakeCashReadTime(long time) {
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(TAKE_CASH_READ_TIME, time);
    }

    public static void updateVipReadTime(long time) {
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(VIP_READ_TIME, time);
    }

    public static void updateCCReadTime(long time) {
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(CC_READ_TIME, time);
    }

    /**
     * Each server value is multiplied by 1000L in long arithmetic, for example 1500 becomes
     * 1500000, matching the read times; a null argument leaves the stored values unchanged.
     */
    public static void updateAppNoticeTime(NoticePoint noticePoint) {
        if (noticePoint == null) return;
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(COUPON_N_TIME, noticePoint.coupons*1000L);
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(TAKE_CASH_N_TIME, noticePoint.mlmTakeCash*1000L);
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(VIP_N_TIME, noticePoint.vip*1000L);
        SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + getUserId()).put(CC_N_TIME, noticePoint.couponCenter*1000L);
    }

    /**
     * USER_CONFIT names one file shared by all users (last user, phone, session); USER_SHARED_PRE
     * is the prefix of the per-user files.
     */
    private static final String USER_CONFIT = "user_data";
    private static final String LAST_USER_DATA = "last_user_data";
    private static final String LAST_USER_PHONE = "last_user_phone";
    private static final String LAST_SESSKEY = "last_sesskey";
    private static final String USER_SHARED_PRE = "user_shared_pre";
    private static final String SEARCH_RECORD = "search_record";
    private static final String BONUS_VALUE = "last_bouns_value";
    private static final String COUPON_VALUE = "last_coupon_value";
    private static final String WALLET_VALUE = "last_wallet_value";
    private static final String ORDER_RECORD = "order_record";
    private static final String COUPON_N_TIME = "coupon_n_time";
    private static final String TAKE_CASH_N_TIME = "take_cash_n_time";
    private static final String VIP_N_TIME = "vip_n_time";
    private static final String CC_N_TIME = "cc_n_time";
    private static final String COUPON_READ_TIME = "coupon_read_time";
    private static final String TAKE_CASH_READ_TIME = "take_cash_read_time";
    private static final String VIP_READ_TIME = "vip_read_time";
    private static final String CC_READ_TIME = "cc_read_time";

    /**
     * Can be non-null while the session key is the no-session marker, which is why isLogin checks
     * both.
     */
    private User mLoginUser;
    private List<String> mSearchRecord;
    // "abcd" marks that there is no valid session
    private String mSessionKey;
    private int mBonusValue;
    private int mCouponValue;
    private int cWalletValue;
    private OrderRecord mOrderRecord;


    /**
     * Restores state saved by saveUserData and the per-user setters; missing entries leave fields
     * at their defaults, except the session key, which falls back to the marker.
     */
    private UserCenterManager() {

        String last_user_data = SharedPreferenceManager.newInstance(USER_CONFIT).getString(LAST_USER_DATA);
        if (!AppUtils.isEmpty(last_user_data)) {
            mLoginUser = HttpRequestManager.getGson().fromJson(last_user_data, User.class);
        }
        String sesskey = SharedPreferenceManager.newInstance(USER_CONFIT).getString(LAST_SESSKEY);
        if (!AppUtils.isEmpty(sesskey)) {
            mSessionKey = sesskey;
        } else mSessionKey = "abcd";

        // Repeats the isLogin test inline and uses mLoginUser.getUid() directly, because mInstance
        // is still unassigned while the constructor runs.
        if (mLoginUser != null && !"abcd".equals(mSessionKey)) {
           // These events are posted during class loading, before any screen may be registered to
           // receive them.
           mBonusValue = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + mLoginUser.getUid()).getInt(BONUS_VALUE, 0);
           EventBus.getDefault().post(new BonusUpdateEventMessage(mBonusValue));
           mCouponValue = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + mLoginUser.getUid()).getInt(COUPON_VALUE, 0);
           EventBus.getDefault().post(new CouponUpdateEventMessage(mCouponValue));
           cWalletValue = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + mLoginUser.getUid()).getInt(WALLET_VALUE, 0);
           String order_record_cache = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + mLoginUser.getUid()).getString(ORDER_RECORD);
           if (!AppUtils.isEmpty(order_record_cache)) {
               mOrderRecord = HttpRequestManager.getGson().fromJson(order_record_cache, OrderRecord.class);
           }
        }

        // Uses id 0 when no user was restored, matching getUserId() for logged-out searches.
        String search_record_cache = SharedPreferenceManager.newInstance(USER_SHARED_PRE + "_" + (mLoginUser != null ? mLoginUser.getUid() : 0)).getString(SEARCH_RECORD);
        if (!AppUtils.isEmpty(search_record_cache)) {
            mSearchRecord = HttpRequestManager.getGson().fromJson(search_record_cache, new TypeToken<List<String>>() {}.getType());
        }
    }

    /**
     * Built eagerly when the class loads; every static method reads and writes through this single
     * instance.
     */
    private static UserCenterManager mInstance = new UserCenterManager();
}
