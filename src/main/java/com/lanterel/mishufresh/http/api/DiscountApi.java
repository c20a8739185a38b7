/*
 * Wraps three promotion flows (redeem, optional and merge), each as a paged goods list read by GET
 * plus an add call made by POST. The list calls send sale, shop and page with a fixed page size,
 * and parse into DiscountData. The add calls put sale, goods, quantity and option into the URL
 * query through makeGetMethodUrl. They send a POST body whose only entry, extends, carries a
 * ServerLogApi.LogFrom value naming the flow. Apart from the endpoint and that log value, the
 * three pairs are built identically.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.http.DiscountData;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠活动相关API
 */

public class DiscountApi {

    /**
     * 兑换列表商品列表
     */
    public static Flowable<HttpEntity> exchangeGoodsList(int saleId, int shopId, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("sale_id", saleId);
        params.put("shop_id", shopId);
        params.put("page", page);
        // The page size is fixed at 20 in all three list calls; callers choose only the page.
        params.put("pagesize", 20);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=sale&a=redeemGoodsList"),
                params, DiscountData.class);
    }

    /**
     * 兑换单一商品
     */
    public static Flowable<HttpEntity> exchangeSelectGoods(int saleId, int goodsId, String goodsOptions, int number) {

        // These values go into the URL query string through makeGetMethodUrl below, not into the
        // POST body.
        Map<String, Object> params = new HashMap<>();
        params.put("sale_id", saleId);
        params.put("goods_id", goodsId);
        params.put("number", number);
        params.put("option_select", goodsOptions);
        // The POST body has one key, extends, whose value nests as log_storage, then from, and
        // then the flow's log value.
        Map<String, Object> jsonParams = new HashMap<>();
        JSONObject logJson = new JSONObject();
        try {
            // REDEEM marks this add as coming from the redeem flow; the other two add methods
            // differ only in this value and the endpoint.
            logJson.put("from", ServerLogApi.LogFrom.REDEEM.getFrom());
            JSONObject extendJson = new JSONObject();
            extendJson.put("log_storage", logJson);
            // If a JSONException is thrown before this put, the empty catch leaves jsonParams
            // empty, and the request is still sent without the log entry.
            jsonParams.put("extends", extendJson);
        } catch (JSONException exc) {
        }

        // The reply is parsed as the nested DiscountData.DiscountInfo type, not the DiscountData
        // list type.
        return HttpRequestManager.post(
                HttpRequestManager.makeGetMethodUrl(
                        HttpRequestManager.buildUrl("index.php?c=sale&a=addRedeem"), params),
                jsonParams,
                DiscountData.DiscountInfo.class
        );
    }

    /**
     * 活动详情 选择商品中的可选商品列表
     */
    public static Flowable<HttpEntity> chooseGoodsList(int saleId, int shopId, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("sale_id", saleId);
        params.put("shop_id", shopId);
        params.put("page", page);
        params.put("pagesize", 20);
        // Uses the same fixed page size and result type as the redeem list; only the action
        // differs.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=sale&a=optionalGoodsList"),
                params, DiscountData.class);
    }

    /**
     * 可选商品加购
     */
    public static Flowable<HttpEntity> chooseAddGoods(int saleId, int goodsId, String goodsOptions, int number) {
        Map<String, Object> params = new HashMap<>();
        params.put("sale_id", saleId);
        params.put("goods_id", goodsId);
        params.put("number", number);
        params.put("option_select", goodsOptions);
        Map<String, Object> jsonParams = new HashMap<>();
        JSONObject logJson = new JSONObject();
        try {
            // OPTIONAL marks this add as coming from the optional-goods flow.
            logJson.put("from", ServerLogApi.LogFrom.OPTIONAL.getFrom());
            JSONObject extendJson = new JSONObject();
            extendJson.put("log_storage", logJson);
            jsonParams.put("extends", extendJson);
        } catch (JSONException exc) {
        }
        // Posts to addOptional with the query built from params and the logging body as the POST
        // body.
        return HttpRequestManager.post(
                HttpRequestManager.makeGetMethodUrl(
                        HttpRequestManager.buildUrl("index.php?c=sale&a=addOptional"), params), jsonParams,
                DiscountData.DiscountInfo.class);
    }

    /**
     * 合并活动商品列表
     */
    public static Flowable<HttpEntity> mergeGoodsList(int saleId, int shopId, int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("sale_id", saleId);
        params.put("shop_id", shopId);
        params.put("page", page);
        params.put("pagesize", 20);
        // Lists goods for the merge flow with the same parameters and page size as the other two
        // lists.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=sale&a=mergeGoodsList"),
                params, DiscountData.class);
    }

    /**
     * 活动商品加购
     */
    public static Flowable<HttpEntity> mergeAddGoods(int saleId, int goodsId, String goodsOptions, int number) {
        Map<String, Object> params = new HashMap<>();
        params.put("sale_id", saleId);
        params.put("goods_id", goodsId);
        params.put("number", number);
        params.put("option_select", goodsOptions);
        Map<String, Object> jsonParams = new HashMap<>();
        JSONObject logJson = new JSONObject();
        try {
            // MERGE marks this add as coming from the merge flow.
            logJson.put("from", ServerLogApi.LogFrom.MERGE.getFrom());
            JSONObject extendJson = new JSONObject();
            extendJson.put("log_storage", logJson);
            jsonParams.put("extends", extendJson);
        } catch (JSONException exc) {
        }
        // Posts to addMerge with the query built from params and the logging body as the POST
        // body.
        return HttpRequestManager.post(
                HttpRequestManager.makeGetMethodUrl(
                        HttpRequestManager.buildUrl("index.php?c=sale&a=addMerge"), params), jsonParams,
                DiscountData.DiscountInfo.class);
    }
}
