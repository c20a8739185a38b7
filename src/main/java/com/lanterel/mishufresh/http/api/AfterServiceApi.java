/*
 * Wraps the after-sale endpoints: applying for after-sale service on an order, a paged list of the
 * user's requests, and one request's detail. The apply call flattens its arrays into text before
 * posting. The goods ids become a comma-joined string, and the picture entries become a hand-built
 * JSON-style array string. The other two calls are plain GETs.
 */
package com.lanterel.mishufresh.http.api;

import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.AfterSaleList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

/**
 * 售后服务相关item
 */

public class AfterServiceApi {

    /**
     * 申请售后
     */
    public static Flowable<HttpEntity> afterSale(long orderId, long[] goodsId,
                                                 int refoundMoney, String errorTitle,
                                                 String errorDescription, String[] errorPicJsonarray) {

        Map<String, Object> params = new HashMap<>();
        params.put("order_id", orderId);

        // 商品
        StringBuilder goodsIdStr = new StringBuilder();
        // A null array counts as length 0, so goods_ids is sent as an empty string.
        int len = (goodsId == null) ? 0 : goodsId.length;
        int i = 0;
        // Appends every id except the last, each followed by a comma; for {5, 7, 9}, this loop
        // produces "5,7," and the step below completes it as "5,7,9".
        for (; (goodsId != null) && (i < len - 1); i++) {
            goodsIdStr.append(goodsId[i]);
            goodsIdStr.append(",");
        }
        if (len > 0) {
            // When the loop ends, i equals len - 1, so this picks the last id; with a single id
            // the loop never runs and i stays 0.
            goodsIdStr.append(goodsId[i]); // 最后一个不加逗号
        }
        params.put("goods_ids", goodsIdStr.toString());
        params.put("refund_money", refoundMoney);
        params.put("error_title", errorTitle);
        params.put("error_description", errorDescription);

        // 图片
        StringBuilder errorPicStr = new StringBuilder();
        // Builds array text by hand: {"a.jpg", "b.jpg"} becomes ["a.jpg", "b.jpg"] with a space
        // after each comma, and a null or empty array gives "[]".
        errorPicStr.append("[");
        i = 0;
        for (; (errorPicJsonarray != null) && (i < errorPicJsonarray.length); i++) {
            errorPicStr.append("\"");
            errorPicStr.append(errorPicJsonarray[i]);

            if (i < errorPicJsonarray.length - 1) { // 最后一个元素末尾不添加逗号分隔
                errorPicStr.append("\", ");
            }else {
                errorPicStr.append("\"");
            }
        }
        errorPicStr.append("]");
        params.put("error_pics", errorPicStr.toString());
        return HttpRequestManager.post(HttpRequestManager.buildUrl("/index.php?c=afterService&a=afterSale"), params, null);
    }

    /**
     * 获取我的售后列表
     */
    public static Flowable<HttpEntity> afterSaleList(long pageid) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageid);
        // The third argument is true only for the first page, pageid 0.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=afterService&a=afterSaleList"),
                params, pageid == 0, AfterSaleList.class);
    }

    /**
     * 售后详情
     */
    public static Flowable<HttpEntity> afterSaleDetail(long order_id) {
        Map<String, Object> params = new HashMap<>();
        // The order id is sent under the key id, not order_id.
        params.put("id", order_id);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=afterService&a=afterSaleDetail"),
                params, AfterSaleDetail.class);
    }
}
