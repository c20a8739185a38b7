/*
 * Wraps the order endpoints: paged order lists, a pre-order call (readyOrder), placing the order
 * (order), order detail, status changes, payment and courier tracking. readyOrder and order build
 * the same set of fields in the same way and differ only in endpoint and reply class, so a field
 * added to one is not sent by the other unless it is added there too. The goods list goes out as a
 * JSON string built by makeGoodsParams with Gson, and the address as the JSON returned by
 * UserAddress.extractJsonWithIsDef.
 */
package com.lanterel.mishufresh.http.api;

import com.google.gson.Gson;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.ExpressTrace;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.entity.http.OrderList;
import com.lanterel.mishufresh.entity.http.PayParams;
import com.lanterel.mishufresh.entity.http.ReadyOrder;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单相关API
 */

public class OrderApi {
    /**
     * Named pay_type codes for pay, using the same numbers as InvoiceApi.PAY_WITH_ALIPAY and
     * PAY_WITH_WECHAT.
     */
    public static final int PT_ALIPAY = 2;
    public static final int PT_WECHAT = 3;

    /**
     * 获取对应tab的订单列表
     * @param type 订单类型
     * @param pageid 页码
     */
    public static Flowable<HttpEntity> list(int type, long pageid) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("pageid", pageid);
        // The third argument is true only for the first page, pageid 0.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=order&a=list"),
                params, pageid == 0, OrderList.class);
    }

    /**
     * 预下单
     * @param shopId 商铺Id
     * @param goods 商品列表
     * @param shippingTime 收货时间
     */
    public static Flowable<HttpEntity> readyOrder(int shopId,
                                                  List<Goods> goods, UserAddress address,
                                                  int shippingTime, int shippingTime2, int userCouponsId,
                                                  int integral, String userMsg, int refund_type, int descount) {
        Map<String, Object> params = new HashMap<>();
        // Fixed order_from and order_type markers; order sends the same two strings.
        params.put("order_from", "android");
        params.put("order_type", "online");
        params.put("shop_id", shopId);
        // A null or empty goods list becomes an empty string, not "[]".
        params.put("goods", makeGoodsParams(goods));
        String address_params = "";
        // A null address is sent as an empty string instead of being left out of the map.
        if(address != null) address_params = address.extractJsonWithIsDef();
        params.put("address", address_params);
        params.put("shipping_time", shippingTime);
        params.put("shipping_time2", shippingTime2);
        params.put("user_coupons_id", userCouponsId);
        params.put("integral", integral);
        // Any message that AppUtils.isEmpty reports as empty is replaced by an empty string, so
        // user_msg is always sent.
        userMsg = AppUtils.isEmpty(userMsg) ? "" : userMsg;
        params.put("user_msg", userMsg);
        params.put("refund_type", refund_type);
        // The key is spelled descount, and order sends the same key.
        params.put("descount", descount);

        // Posts to readyOrder and parses the reply as ReadyOrder, while order posts the same
        // fields to buy.
        return HttpRequestManager.post(HttpRequestManager.buildUrl("index.php?c=order&a=readyOrder"),
                params, ReadyOrder.class);
    }

    /**
     * 下单
     * @param shopId 商铺Id
     * @param goods 商品列表
     * @param shippingTime 收货时间
     */
    public static Flowable<HttpEntity> order(int shopId,
                                             List<Goods> goods, UserAddress address,
                                             int shippingTime, int shippingTime2,
                                             int userCouponsId, int integral, String userMsg,
                                             int refoundType, int descount) {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("order_from", "android");
        params.put("order_type", "online");
        params.put("goods", makeGoodsParams(goods));
        String address_params = "";
        if(address != null) address_params = address.extractJsonWithIsDef();
        params.put("address", address_params);
        params.put("shipping_time", shippingTime);
        params.put("shipping_time2", shippingTime2);
        params.put("user_coupons_id", userCouponsId);
        params.put("integral", integral);
        userMsg = AppUtils.isEmpty(userMsg) ? "" : userMsg;
        params.put("user_msg", userMsg);
        // refoundType is sent under refund_type, the key readyOrder also uses.
        params.put("refund_type", refoundType);
        params.put("descount", descount);
        // Parses the reply as OrderDetail, the same class the detail call returns.
        return HttpRequestManager.post(HttpRequestManager.buildUrl("index.php?c=order&a=buy"),
                params, OrderDetail.class);
    }

    /**
     * Turns each Goods into a map of goods_id, number (from getCarNumber), goods_option_select and
     * extends, then serializes the list with Gson. For example, one item with id 12, cart number 3
     * and two weight tags yields a one-element JSON array whose extends holds price_tag_m with
     * those two tags' getM values.
     */
    private static String makeGoodsParams(List<Goods> goods) {
        if(goods != null && goods.size() > 0) {
            List<Map<String, Object>> params = new ArrayList<>();
            for(Goods good : goods) {
                Map<String, Object> goodInfo = new HashMap<>();
                goodInfo.put("goods_id", good.getId());
                goodInfo.put("number", good.getCarNumber());
                goodInfo.put("goods_option_select", good.getOptionSelect());
                Map<String, Object> option = new HashMap<>();
                // extends is always added; when there are no weight tags it is an empty map and
                // serializes as {}.
                if(good.getWeightTagList() != null && good.getWeightTagList().size() > 0) {
                    List<Object> m = new ArrayList<>();
                    for(Goods.WeightTag tag : good.getWeightTagList()) {
                        m.add(tag.getM());
                    }
                    option.put("price_tag_m", m);
                }
                goodInfo.put("extends", option);
                params.add(goodInfo);
            }
            return new Gson().toJson(params);
        }
        // Null or empty input gives an empty string, not an empty JSON array.
        return "";
    }

    /**
     * 获取订单信息
     * @param id 订单ID
     */
    public static Flowable<HttpEntity> detail(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("order_id", id);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=order&a=detail"),
                params, OrderDetail.class);
    }

    /**
     * 设置订单状态
     * @param id 订单ID
     * @param status 订单状态
     * @param mark 理由
     */
    public static Flowable<HttpEntity> setStatus(long id, int status, String mark) {

        Map<String, Object> params = new HashMap<>();
        params.put("order_id", id);
        params.put("status", status);
        params.put("mark", mark);
        // Status changes go out as a GET with the reason in mark, and null is passed in place of a
        // result class.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=order&a=setStatus"),
                params, null);
    }
    /**
     * 支付
     * @param id 订单ID
     * @param wallet_pay 是否使用余额支付
     * @param pay_type 支付方式 2:支付宝 3:微信
     * @param password 支付密码，为空时不提交
     */
    public static Flowable<HttpEntity> pay(long id, int wallet_pay, int pay_type, String password) {
        Map<String, Object> params = new HashMap<>();
        // terminal is fixed to app on every payment call.
        params.put("terminal", "app");
        params.put("order_id", id);
        params.put("wallet_pay", wallet_pay);
        params.put("pay_type", pay_type);
        // Whether the key is added depends on AppUtils.isEmpty, unlike user_msg in the order
        // calls, which is always sent.
        if (!AppUtils.isEmpty(password))
            params.put("password", password);
        return HttpRequestManager.post(HttpRequestManager.buildUrl("index.php?c=order&a=pay"),
                params, PayParams.class);
    }

    /**
     * 查询快递信息
     * @param name 快递名称
     * @param id 单号
     */
    public static Flowable<HttpEntity> expressQuery(String name, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("id", id);
        // Tracking uses c=other rather than c=order, and the reply is parsed as ExpressTrace.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=other&a=expressQuery"),
                params, ExpressTrace.class);
    }
}
