package com.lanterel.mishufresh.app;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.lanterel.mishufresh.BuildConfig;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.TakeCashAccount;
import com.lanterel.mishufresh.entity.event.ConfigUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.AppUpdateEntity;
import com.lanterel.mishufresh.entity.http.WelcomeAd;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.manager.SharedPreferenceManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;

/**
 * App settings. Three kinds live here:
 * <ul>
 * <li>the server addresses. Their defaults come from Java system properties, all derived from
 * {@code mishu.server} (default {@code http://127.0.0.1:8080}): {@code mishu.api.base},
 * {@code mishu.log.base} and {@code mishu.config.url} override one each; {@code mishu.oss.endpoint}
 * (default {@code http://127.0.0.1:8081}, the stub server's OSS port) is set apart.
 * The config URL may also be changed in the debug dialog, which is then kept in the preferences;</li>
 * <li>the remote config, a JSON document served at {@link #getConfigUrl()} (update info, recharge
 * options, invoice fees, menus shown ...). The last one received is kept in the preferences and
 * used until a new one arrives;</li>
 * <li>small local state (last shop, welcome ad, take-cash accounts, debug switches ...), kept in the
 * "app_config" preferences file.</li>
 * </ul>
 */
public class AppConfig {

    private static final String PREFS = "app_config";

    private static final String KEY_CONFIG_URL = "config_url";
    private static final String KEY_REMOTE_CONFIG = "remote_config";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEBUG = "enable_debug";
    private static final String KEY_AES = "enable_aes";
    private static final String KEY_CLOUD_PUSH = "cloud_push_enable";
    private static final String KEY_GUIDE_VERSION = "guide_version_code";
    private static final String KEY_CURR_SHOP = "curr_shop";
    private static final String KEY_WELCOME_AD = "welcome_ad";
    private static final String KEY_ALIPAY_ACCOUNT = "alipay_account";
    private static final String KEY_BANK_CARD_ACCOUNT = "bank_card_account";
    private static final String KEY_ORDER_ADDRESS = "last_order_address";
    private static final String KEY_ORDER_REFUND_TYPE = "order_refund_type";
    private static final String KEY_ADD_ADDRESS_PHONE = "last_add_address_phone";
    private static final String KEY_CHANGE_SHOP_TIME = "last_change_shop_time";
    private static final String KEY_HOT_ACTIVITIES_TIME = "last_hot_activities_dialog_time";
    private static final String KEY_SCAN_ADD_GOODS_TIME = "scan_qrcode_add_goods_time";

    /**
     * One recharge option of the wallet: the amount in fen and the text shown under it.
     */
    public static class AddMoney {
        @SerializedName("price")
        public int price;
        @SerializedName("tip")
        public String tip;
    }

    /**
     * The JSON document served at the config URL. Missing keys keep the defaults below.
     */
    private static class RemoteConfig {
        @SerializedName("data_aes_password")
        String dataAesPassword;
        @SerializedName("goods_detail_url")
        String goodsDetailUrl;
        @SerializedName("share_text")
        String shareText;
        @SerializedName("share_jump_to")
        String shareJumpTo;
        @SerializedName("wallet_charge_options")
        List<AddMoney> walletChargeOptions;
        @SerializedName("invoice_shipping_fee")
        int invoiceShippingFee;
        @SerializedName("invoice_shipping_sale")
        int invoiceShippingSale;
        @SerializedName("invoice_default_content")
        String invoiceDefaultContent;
        @SerializedName("show_fund_center")
        int showFundCenter;
        @SerializedName("show_coupon_center_menu")
        int showCouponCenterMenu;
        @SerializedName("show_my_group_menu")
        int showMyGroupMenu;
        @SerializedName("app_update")
        AppUpdateEntity appUpdate;
    }

    private static final Gson sGson = new Gson();

    private static volatile RemoteConfig sRemoteConfig = new RemoteConfig();
    private static volatile boolean sConfigOK;
    /**
     * Server clock minus device clock, in ms, from the last response Date header.
     */
    private static volatile long sServerTimeOffset;

    private static SharedPreferenceManager prefs() {
        return SharedPreferenceManager.newInstance(PREFS);
    }

    /**
     * Loads the last remote config received. Called once from MishuApplication.onCreate.
     */
    static void init() {
        String json = prefs().getString(KEY_REMOTE_CONFIG);
        if (!AppUtils.isEmpty(json)) {
            try {
                RemoteConfig config = sGson.fromJson(json, RemoteConfig.class);
                if (config != null) {
                    sRemoteConfig = config;
                }
            } catch (Exception e) {
                L.e(e, "读取本地配置出错");
            }
        }
    }

    // region server addresses

    private static String serverBase() {
        String server = System.getProperty("mishu.server", "http://127.0.0.1:8080");
        return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
    }

    public static String getApiBaseUrl() {
        return System.getProperty("mishu.api.base", serverBase() + "/");
    }

    public static String getLogBaseUrl() {
        return System.getProperty("mishu.log.base", serverBase() + "/log/");
    }

    /**
     * Endpoint of the object storage that FileManager's OSS client talks to.
     */
    public static String getOssEndpoint() {
        return System.getProperty("mishu.oss.endpoint", "http://127.0.0.1:8081");
    }

    /**
     * The URL set in the debug dialog, else the default.
     */
    public static String getConfigUrl() {
        String url = prefs().getString(KEY_CONFIG_URL);
        if (!AppUtils.isEmpty(url)) {
            return url;
        }
        return System.getProperty("mishu.config.url", serverBase() + "/config");
    }

    public static void setConfigUrl(String configUrl) {
        prefs().put(KEY_CONFIG_URL, configUrl);
    }

    // endregion

    // region remote config

    /**
     * Fetches the remote config in the background and posts a ConfigUpdateEventMessage when it
     * arrives. Failures are logged only; the last config received stays in use.
     */
    public static void requestConfig() {
        Schedulers.io().scheduleDirect(() -> {
            try {
                loadRemoteConfig();
            } catch (Exception e) {
                L.e(e, "获取配置出错");
            }
        });
    }

    private static void loadRemoteConfig() throws IOException {
        Request request = new Request.Builder()
                .url(getConfigUrl())
                .addHeader("User-Agent", "mishufresh")
                .build();
        try (Response response = HttpRequestManager.getHttpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("配置请求出错 -- " + response.code());
            }
            String json = body.string();
            RemoteConfig config = sGson.fromJson(json, RemoteConfig.class);
            if (config == null) {
                throw new IOException("配置数据为空");
            }
            sRemoteConfig = config;
            sConfigOK = true;
            prefs().put(KEY_REMOTE_CONFIG, json);
        }
        EventBus.getDefault().post(new ConfigUpdateEventMessage());
    }

    /**
     * True once the remote config has been received in this run.
     */
    public static boolean isConfigOK() {
        return sConfigOK;
    }

    /**
     * Emits the update info of the remote config (fetched first if this run has none yet) when its
     * android build is newer than this one; otherwise it only completes. Delivered on the main
     * thread.
     */
    public static void checkNeedUpdate(Subscriber<AppUpdateEntity> subscriber) {
        Flowable.<AppUpdateEntity>create(e -> {
            if (!sConfigOK) {
                loadRemoteConfig();
            }
            AppUpdateEntity update = sRemoteConfig.appUpdate;
            if (update != null && update.getAndroid() != null
                    && update.getAndroid().getBuild() > BuildConfig.VERSION_CODE) {
                e.onNext(update);
            }
            e.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public static String getServerInterfaceDataAesPassword() {
        return sRemoteConfig.dataAesPassword;
    }

    /**
     * The web page of a goods' details: the configured page with article_id added to its query.
     */
    public static String getGoodsDetailUrl(int articleId) {
        String url = sRemoteConfig.goodsDetailUrl;
        if (AppUtils.isEmpty(url)) {
            url = HttpRequestManager.buildUrl("h5/goods_detail.html");
        }
        return url + (url.contains("?") ? "&" : "?") + "article_id=" + articleId;
    }

    public static CharSequence getShareContentText() {
        String text = sRemoteConfig.shareText;
        return text == null ? "" : text;
    }

    public static String getShareContentJumpTo() {
        return sRemoteConfig.shareJumpTo;
    }

    /**
     * Null when the config has no options.
     */
    public static List<AddMoney> getWalletChargeOptions() {
        return sRemoteConfig.walletChargeOptions;
    }

    /**
     * Invoice delivery fee, in fen.
     */
    public static int getInvoiceShippingFee() {
        return sRemoteConfig.invoiceShippingFee;
    }

    /**
     * Invoice amount, in fen, from which delivery is free.
     */
    public static int getInvoiceShippingSale() {
        return sRemoteConfig.invoiceShippingSale;
    }

    public static String getInvoiceDefaultContent() {
        String content = sRemoteConfig.invoiceDefaultContent;
        return content == null ? "" : content;
    }

    public static boolean isShowFundCenter() {
        return sRemoteConfig.showFundCenter == 1;
    }

    public static boolean isShowCouponCenterMenu() {
        return sRemoteConfig.showCouponCenterMenu == 1;
    }

    public static boolean isShowMyGroupMenu() {
        return sRemoteConfig.showMyGroupMenu == 1;
    }

    // endregion

    // region server time

    /**
     * Called with the Date header of every successful response.
     */
    public static void updateServerMilleTime(long serverMilleTime) {
        sServerTimeOffset = serverMilleTime - System.currentTimeMillis();
    }

    /**
     * Server time in unix seconds (the device clock until a response has been seen).
     */
    public static int getServerTime() {
        return (int) ((System.currentTimeMillis() + sServerTimeOffset) / 1000);
    }

    // endregion

    // region request identity

    /**
     * The user-param header of every request.
     */
    public static String getUserParams() {
        return UserCenterManager.getEncryptSesskey();
    }

    /**
     * A random id made on first use and kept afterwards.
     */
    public static String getDeviceId() {
        String deviceId = prefs().getString(KEY_DEVICE_ID);
        if (AppUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs().put(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    // endregion

    // region switches

    public static boolean isDebug() {
        return prefs().getBoolean(KEY_DEBUG, false);
    }

    public static void setEnableDebug(boolean enable) {
        prefs().put(KEY_DEBUG, enable);
    }

    public static boolean isAes() {
        return prefs().getBoolean(KEY_AES, true);
    }

    public static void setEnableAes(boolean enable) {
        prefs().put(KEY_AES, enable);
    }

    public static boolean isClouldPushEnable() {
        return prefs().getBoolean(KEY_CLOUD_PUSH, true);
    }

    public static void setClouldPushEnable(boolean enable) {
        prefs().put(KEY_CLOUD_PUSH, enable);
    }

    /**
     * True once per installed version: the first call after an install or update answers true
     * and records this version, later calls answer false.
     */
    public static boolean isFristInstallNeedGuide() {
        if (prefs().getInt(KEY_GUIDE_VERSION, 0) == BuildConfig.VERSION_CODE) {
            return false;
        }
        prefs().put(KEY_GUIDE_VERSION, BuildConfig.VERSION_CODE);
        return true;
    }

    // endregion

    // region local state

    public static void saveCurrShop(Shop shop) {
        putJson(KEY_CURR_SHOP, shop);
    }

    public static Shop getLastShop() {
        return getJson(KEY_CURR_SHOP, Shop.class);
    }

    /**
     * A null ad removes the saved one.
     */
    public static void savaWelcomeAd(WelcomeAd.Ad ad) {
        putJson(KEY_WELCOME_AD, ad);
    }

    public static WelcomeAd.Ad getLocalWelcomeAd() {
        return getJson(KEY_WELCOME_AD, WelcomeAd.Ad.class);
    }

    public static void saveAlipayAccount(TakeCashAccount account) {
        putJson(KEY_ALIPAY_ACCOUNT, account);
    }

    public static TakeCashAccount getAlipayAccount() {
        return getJson(KEY_ALIPAY_ACCOUNT, TakeCashAccount.class);
    }

    public static void saveBankCardAccount(TakeCashAccount account) {
        putJson(KEY_BANK_CARD_ACCOUNT, account);
    }

    public static TakeCashAccount getBankCardAccount() {
        return getJson(KEY_BANK_CARD_ACCOUNT, TakeCashAccount.class);
    }

    public static void saveOrderAddress(long addressId) {
        prefs().put(KEY_ORDER_ADDRESS, addressId);
    }

    public static long getLastOrderAddress() {
        return prefs().getLong(KEY_ORDER_ADDRESS, 0L);
    }

    /**
     * 0 until the user has picked one (1 cancel the order, 2 refund the missing part).
     */
    public static int getOrderRefundType() {
        return prefs().getInt(KEY_ORDER_REFUND_TYPE, 0);
    }

    public static void setOrderRefundType(int refundType) {
        prefs().put(KEY_ORDER_REFUND_TYPE, refundType);
    }

    public static void saveAddAddressPhone(String phone) {
        prefs().put(KEY_ADD_ADDRESS_PHONE, phone);
    }

    public static String getLastAddAddressPhone() {
        return prefs().getString(KEY_ADD_ADDRESS_PHONE);
    }

    /**
     * Records the current server time (s) as the last shop-change reminder.
     */
    public static void saveLastChangeShopTime() {
        prefs().put(KEY_CHANGE_SHOP_TIME, getServerTime());
    }

    public static int getLastChangeShopTime() {
        return prefs().getInt(KEY_CHANGE_SHOP_TIME, 0);
    }

    public static void recordHotActivitiesDialogShowTime() {
        prefs().put(KEY_HOT_ACTIVITIES_TIME, getServerTime());
    }

    public static int getLastHotActivitiesDialogShowTime() {
        return prefs().getInt(KEY_HOT_ACTIVITIES_TIME, 0);
    }

    public static void setScanQrCodeAddGoodsLastTime(int serverTime) {
        prefs().put(KEY_SCAN_ADD_GOODS_TIME, serverTime);
    }

    public static int getScanQrCodeAddGoodsLastTime() {
        return prefs().getInt(KEY_SCAN_ADD_GOODS_TIME, 0);
    }

    // endregion

    private static void putJson(String key, Object value) {
        if (value == null) {
            prefs().remove(key);
        } else {
            prefs().put(key, sGson.toJson(value));
        }
    }

    private static <T> T getJson(String key, Class<T> clazz) {
        String json = prefs().getString(key);
        if (AppUtils.isEmpty(json)) {
            return null;
        }
        try {
            return sGson.fromJson(json, clazz);
        } catch (Exception e) {
            L.e(e, "读取本地数据出错");
            return null;
        }
    }
}
