/*
 * Wraps the points-store endpoints: the store's top banners, the goods list and a goods item's
 * detail, exchanging points for a goods item, the points task list, and two paged histories of
 * points records and exchanges. Each method hands a URL and an optional parameter map to
 * HttpRequestManager and returns its Flowable. Only exchange is a POST.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.entity.http.BonusExchangeResult;
import com.lanterel.mishufresh.entity.http.BonusGoodsList;
import com.lanterel.mishufresh.entity.http.BonusIOList;
import com.lanterel.mishufresh.entity.http.BonusStoreTopData;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.IntegralTaskList;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分相关API
 */

public class BonusApi {

    /**
     * 获取两个banner
     */
    public static Flowable<HttpEntity> getBonusStoreBanners() {
        // The first four paths start with index.php and no leading slash, while the last three
        // start with /index.php; both forms are passed to buildUrl as written.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=integral&a=top"),
                null, BonusStoreTopData.class);
    }

    /**
     * 积分商品列表
     */
    public static Flowable<HttpEntity> getBonusGoodsList() {
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=integral&a=list"),
                null, BonusGoodsList.class);
    }

    /**
     * 获取积分商品详情
     */
    public static Flowable<HttpEntity> getBonusGoodsDetail(int goodsId) {
        // Uses Collections.singletonMap for the single goods_id parameter instead of building a
        // HashMap.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=integral&a=detail"),
                Collections.<String, Object>singletonMap("goods_id", goodsId),
                BonusGoods.class);
    }

    /**
     * 积分兑换商品
     */
    public static Flowable<HttpEntity> exchange(int goodsId) {
        // Exchanging is a POST with the same one-key map, and the reply is parsed as
        // BonusExchangeResult.
        return HttpRequestManager.post(HttpRequestManager.buildUrl("index.php?c=integral&a=exchange"),
                Collections.<String, Object>singletonMap("goods_id", goodsId),
                BonusExchangeResult.class);
    }

    /**
     * 获取积分做任务列表
     */
    public static Flowable<HttpEntity> integralTask() {
        // Sends no parameters and always passes true as the third argument.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=integral&a=integralTask"),
                null, true, IntegralTaskList.class);
    }

    /**
     * 我的积分
     */
    public static Flowable<HttpEntity> myIntegral(long pageid) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageid);
        // The third argument is true only when pageid is 0, that is, on the first page.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=integral&a=myIntegral"),
                params, pageid == 0, BonusIOList.class);
    }

    /**
     * 兑换列表
     */
    public static Flowable<HttpEntity> exchangeLog(long pageid) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageid);
        // Has the same shape as myIntegral and also parses into BonusIOList, differing only in the
        // action.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=integral&a=exchangeLog"),
                params, pageid == 0, BonusIOList.class);
    }
}
