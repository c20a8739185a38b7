/*
 * Reports analytics events to a logging server: app launch, product detail views, add-to-cart
 * actions and order creation. Each public method builds a flat map that starts with a device id, a
 * fixed version string and the OS type. It then adds the user, location and shop where relevant,
 * plus fields specific to the event. makeParamsToJsonStr turns the map into one JSON string, which
 * is posted as the form field "data" to an index.php action on AppConfig's log base URL. Nothing
 * is returned to the caller. LogFrom supplies the page-source codes that the server receives.
 */
package com.lanterel.mishufresh.http.api

import com.google.gson.Gson
import com.lanterel.mishufresh.app.AppConfig
import com.lanterel.mishufresh.http.HttpRequestManager
import com.lanterel.mishufresh.manager.LocationManager
import com.lanterel.mishufresh.manager.ShoppingManager
import com.lanterel.mishufresh.manager.UserCenterManager
import com.lanterel.mishufresh.utils.AppUtils
import org.json.JSONObject
import org.json.JSONArray
import java.io.Serializable

/**
 * 埋点
 */
object ServerLogApi {

    /**
     * 发起购物车
     */
    @JvmStatic
    fun addGoodsToScar(from: LogFrom, vararg goodsId: Int) {
        val params = mutableMapOf<String, Any>()
        // The device is identified by AppUtils.crc32 of the MAC address rather than by the raw
        // address, and every event in this object sends it.
        params["device_id"] = AppUtils.crc32(AppUtils.getMacAddress())
        params["version"] = "1.7.0"
        // Logged-out users are reported with uid 0.
        params["uid"] = if (UserCenterManager.isLogin()) UserCenterManager.getUser().uid else 0
        params["os_type"] = "android"
        // Without a current location, both lon and lat fall back to the integer 0 rather than a
        // double, and the location is looked up again for each read.
        params["lon"] = if (LocationManager.getCurrentLocation() != null) LocationManager.getCurrentLocation().longitude else 0
        params["lat"] = if (LocationManager.getCurrentLocation() != null) LocationManager.getCurrentLocation().latitude else 0
        params["shop_id"] = ShoppingManager.getCurrentShop()?.id ?: 0
        // Gson turns the vararg IntArray into text such as "[3,7]", and wrapping that in JSONArray
        // makes goods_id a nested array in the final JSON instead of a quoted string.
        params["goods_id"] = JSONArray(Gson().toJson(goodsId))
        params["from"] = from.from

        val url = HttpRequestManager.buildUrl(AppConfig.getLogBaseUrl(), "index.php?a=addCart")
        val data = makeParamsToJsonStr(params)
        HttpRequestManager.postNoRes(url, mutableMapOf<String, Any>("data" to data))
    }

    /**
     * 发起下单
     */
    @JvmStatic
    fun createOrder(orderId: Long, goodsFrom: Map<Int, String>) {
        val params = mutableMapOf<String, Any?>()
        params["device_id"] = AppUtils.crc32(AppUtils.getMacAddress())
        params["version"] = "1.7.0"
        params["os_type"] = "android"
        params["order_id"] = orderId
        // goods_from maps each goods id to its source code, so {12: "index"} becomes
        // {"12":"index"}. An empty map gives null, which makeParamsToJsonStr then sends as "".
        params["goods_from"] = makeGoodsFormToJsonStr(goodsFrom)


        val url = HttpRequestManager.buildUrl(AppConfig.getLogBaseUrl(), "index.php?a=createOrder")
        val data = makeParamsToJsonStr(params)
        HttpRequestManager.postNoRes(url, mutableMapOf<String, Any>("data" to data))
    }


    /**
     * 访问商品详情
     */
    @JvmStatic
    fun viewGoodsDetail(goodsId: Int, goodsSn: String, cateId: Int, from: LogFrom?) {
        val params = mutableMapOf<String, Any>()
        params["device_id"] = AppUtils.crc32(AppUtils.getMacAddress())
        params["version"] = "1.7.0"
        params["uid"] = if (UserCenterManager.isLogin()) UserCenterManager.getUser().uid else 0
        params["os_type"] = "android"
        params["lon"] = if (LocationManager.getCurrentLocation() != null) LocationManager.getCurrentLocation().longitude else 0
        params["lat"] = if (LocationManager.getCurrentLocation() != null) LocationManager.getCurrentLocation().latitude else 0
        params["shop_id"] = ShoppingManager.getCurrentShop()?.id ?: 0
        params["goods_id"] = goodsId
        params["goods_sn"] = goodsSn
        params["cate_id"] = cateId
        // A null source is sent as the literal "unknow".
        params["from"] = from?.from ?: "unknow"

        val url = HttpRequestManager.buildUrl(AppConfig.getLogBaseUrl(), "index.php?a=goodsView")
        val data = makeParamsToJsonStr(params)
        HttpRequestManager.postNoRes(url, mutableMapOf<String, Any>("data" to data))
    }

    /**
     * 启动
     */
    @JvmStatic
    fun launch() {
        val params = mutableMapOf<String, Any>()
        params["device_id"] = AppUtils.crc32(AppUtils.getMacAddress())
        params["version"] = "1.7.0"
        params["uid"] = if (UserCenterManager.isLogin()) UserCenterManager.getUser().uid else 0
        params["os_type"] = "android"
        params["lon"] = if (LocationManager.getCurrentLocation() != null) LocationManager.getCurrentLocation().longitude else 0
        params["lat"] = if (LocationManager.getCurrentLocation() != null) LocationManager.getCurrentLocation().latitude else 0
        params["shop_id"] = ShoppingManager.getCurrentShop()?.id ?: 0

        val url = HttpRequestManager.buildUrl(AppConfig.getLogBaseUrl(), "index.php?a=launch")
        val data = makeParamsToJsonStr(params)
        HttpRequestManager.postNoRes(url, mutableMapOf<String, Any>("data" to data))
    }

    @JvmStatic
    private fun makeParamsToJsonStr(params: Map<String, Any?>?) : String {
        // A null or empty map produces an empty string instead of "{}".
        if (params.isNullOrEmpty())
            return ""
        val json = JSONObject()
        params.forEach {
            // Null values are written as empty strings, so every key in the map appears in the
            // output.
            json.put(it.key, it.value?:"")
        }
        return json.toString()
    }

    /**
     * 商品来源Map,转json对象
     */
    @JvmStatic
    private fun makeGoodsFormToJsonStr(map: Map<Int, String>?): JSONObject?{
        if (map.isNullOrEmpty())
            return null
        return JSONObject().also {
            // JSON object keys must be strings, so each Int goods id is converted with toString.
            map.forEach {goods ->
                it.put(goods.key.toString(), goods.value)
            }
        }
    }



    /**
     * 商品添加到购物车的页面来源
     */
    enum class LogFrom(var from: String) : Serializable{
        //categroy-分类 index-首页 redeem-兑换商城 merge-主题馆 detail-详情页 scan-扫码自取 rebuy-再次购买 search-搜索 cart-购物车 mishu://xxxx-jump_to跳转 optional-精选 gbuy-拼团 h5-h5
        CATEGORY("categroy"),HOME("index"),REDEEM("redeem"),MERGE("merge"), DETAIL("detail"), SCAN("scan"),
        /**
         * The constructor string, not the constant name, is what reaches the server, so SCAR is
         * logged as "cart" and HOME as "index".
         */
        REBUY("rebuy"), SEARCH("search"), SCAR("cart"), JUMP("mishu://xxxx-jump_to"), OPTIONAL("optional"), GROUP("gbuy"), H5("h5")
    }
}
