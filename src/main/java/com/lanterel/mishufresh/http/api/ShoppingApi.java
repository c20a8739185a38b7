/*
 * Wraps the shop's server endpoints as static calls that each return a Flowable<HttpEntity>. Each
 * method builds an endpoint URL with HttpRequestManager.buildUrl, fills a parameter map, and hands
 * it to HttpRequestManager.get or post together with the class used to parse the response.
 * Cart-changing calls put their query fields through makeGetMethodUrl and send a separate form
 * body; the private helpers turn goods lists into JSON array strings for that body. The class
 * holds no state, so calls are independent of each other. Cart calls sending result_level "short"
 * are parsed as GoodsList, and those sending "all" as ShoppingCarData.
 */
package com.lanterel.mishufresh.http.api;

import android.util.Pair;

import com.google.gson.Gson;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.CategoryPageData;
import com.lanterel.mishufresh.entity.http.GetGoodsIdByBarcode;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.entity.http.HomeData;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.PayEvent;
import com.lanterel.mishufresh.entity.http.QuickSearch;
import com.lanterel.mishufresh.entity.http.ShopListData;
import com.lanterel.mishufresh.entity.http.ShoppingCarData;
import com.lanterel.mishufresh.http.HttpRequestManager;
import com.lanterel.mishufresh.utils.AppUtils;

import io.reactivex.Flowable;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields, so nothing is shared between requests beyond what
 * HttpRequestManager keeps.
 */
public class ShoppingApi {

    /**
     * 首页数据
     */
    public static Flowable<HttpEntity> home(int shopId) {
        String url = HttpRequestManager.buildUrl("index.php?c=home&a=index");
        // Collections.singletonMap gives a one-entry read-only map; the int shop id is boxed to an
        // Integer value.
        return HttpRequestManager.get(url, Collections.singletonMap("shop_id", shopId), HomeData.class);
    }

    /**
     * 获取首页左侧分类
     */
    public static Flowable<HttpEntity> homeCategory(int shopId) {
        String url = HttpRequestManager.buildUrl("index.php?c=home&a=getCategory");
        // Uses the same shop_id map as home, but hits the home controller's category action and
        // parses into CategoryPageData.
        return HttpRequestManager.get(url, Collections.singletonMap("shop_id", shopId), CategoryPageData.class);
    }

    /**
     * 获取所有的店铺列表
     */
    public static Flowable<HttpEntity> getShops() {
        String url = HttpRequestManager.buildUrl("index.php?c=home&a=shopList");
        // Passes null instead of a parameter map; unlike the other calls in this class, no shop_id
        // is sent.
        return HttpRequestManager.get(url, null, ShopListData.class);
    }

    /**
     * 全部种类
     */
    public static Flowable<HttpEntity> getGoodsCategory(int shopId) {
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=getCategory");
        return HttpRequestManager.get(url, Collections.singletonMap("shop_id", shopId), CategoryPageData.class);
    }

    /**
     * 分销商客户端专用全部种类
     */
    public static Flowable<HttpEntity> getDistributeGoodsCategory(int shopId) {
        // Same endpoint as getGoodsCategory; the two differ only by the extra is_mlm=1 field sent
        // here.
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=getCategory");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("is_mlm", 1);
        return HttpRequestManager.get(url, params, CategoryPageData.class);
    }

    /**
     * 获取一级分类的商品列表
     */
    public static Flowable<HttpEntity> getCategoryGoods(int shopId, int[] categoryId) {
        // Joins the ids as "id," pairs and then drops the trailing comma, e.g. {3, 7, 12} builds
        // "3,7,12," and becomes "3,7,12".
        StringBuilder builder = new StringBuilder();
        for (int id : categoryId) {
            builder.append(id);
            builder.append(",");
        }
        // An empty array leaves the builder empty, so the guard skips deletion and the overload
        // receives "".
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return getCategoryGoods(shopId, builder.toString());
    }

    /**
     * 获取一级分类的商品列表
     *
     * @param categoryIds 多个分类id,之间用逗号分隔
     */
    public static Flowable<HttpEntity> getCategoryGoods(int shopId, String categoryIds) {
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=getCategoryGoods");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        // The comma-separated string is sent unchanged; no check is made on its contents.
        params.put("category_ids", categoryIds);
        return HttpRequestManager.get(url, params, GoodsList.class);
    }


    /**
     * 获得分销客户端获取一级分类的商品列表
     */
    public static Flowable<HttpEntity> getDistributeCategoryGoods(int shopId, String categoryIds) {
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=getCategoryGoods");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("category_ids", categoryIds);
        // Same request as getCategoryGoods(int, String) plus is_mlm=1, mirroring
        // getDistributeGoodsCategory.
        params.put("is_mlm", 1);
        return HttpRequestManager.get(url, params, GoodsList.class);
    }


    /**
     * 商品详情 http?c=goods&a=detail
     */
    public static Flowable<HttpEntity> getGoodsDetail(int goodsId) {
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=detail");
        // Fetches a goods record by id alone and parses the data straight into a Goods entity.
        return HttpRequestManager.get(url, Collections.singletonMap("goods_id", goodsId), Goods.class);
    }


    /**
     * 商品详情 选择商品规格 http?c=goods&a=detail
     */
    public static Flowable<HttpEntity> getGoodsDetail(int goodsId, String goodsOptionSelect) {
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=detail");
        Map<String, Object> params = new HashMap<>();
        params.put("goods_id", goodsId);
        // The option-select string picks which specification's details come back for the same
        // goods id.
        params.put("goods_option_select", goodsOptionSelect);
        return HttpRequestManager.get(url, params, Goods.class);
    }


    /**
     * 添加商品到购物车
     */
    public static Flowable<HttpEntity> addGoodsToShoppingCar(int shopId, Goods goods, String priceTag) {
        // Adds a count of one with no log origin; the chain ends in the five-argument overload.
        return addGoodsToShoppingCar(shopId, goods, 1, priceTag);
    }

    /**
     * 添加商品到购物车
     */
    public static Flowable<HttpEntity> addGoodsToShoppingCar(int shopId, Goods goods, ServerLogApi.LogFrom from, String priceTag) {
        // Passes a count of one so the log origin reaches the full overload.
        return addGoodsToShoppingCar(shopId, goods, 1, from, priceTag);
    }

    /**
     * 增加购物车的商品到目标个数
     */
    public static Flowable<HttpEntity> addGoodsToShoppingCar(int shopId, Goods goods, int tarNum, String priceTag) {
        // A null from means the full overload adds no log_storage entry.
        return addGoodsToShoppingCar(shopId, goods, tarNum, null, priceTag);
    }

    /**
     * 增加购物车的商品到目标个数
     */
    public static Flowable<HttpEntity> addGoodsToShoppingCar(int shopId, Goods goods, int tarNum, ServerLogApi.LogFrom from, String priceTag) {
        // The cart/setNumber endpoint is shared by add, remove, increase, reduce and set; they
        // differ in the number field, result_level and extras.
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setNumber");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        // "short" here pairs with parsing the reply as GoodsList rather than ShoppingCarData.
        urlParams.put("result_level", "short");
        urlParams.put("descount", 1);
        // The count is sent with a leading plus sign, e.g. tarNum 3 gives "+3"; the remove and
        // reduce calls use a minus sign on the same field.
        urlParams.put("number", "+" + tarNum);
        urlParams.put("goods_id", goods.getId());
        urlParams.put("goods_option_select", goods.getOptionSelect());

        // Optional extras are collected here and sent together as a single JSON string under
        // "extends".
        Map<String, Object> extend = new HashMap<>();
        if (from != null) {
            // Produces the nested entry {"log_storage":{"from":...}} from the origin's getFrom
            // value.
            extend.put("log_storage", Collections.singletonMap("from", from.getFrom()));
        }
        if (!AppUtils.isEmpty(priceTag)) {
            // The price tag goes in as a one-element list, giving {"price_tag_m":["tag"]}.
            extend.put("price_tag_m", Collections.singletonList(priceTag));
        }

        Map<String, Object> params = new HashMap<>();
        if (extend.size() > 0) {
            // Gson serializes the whole map, e.g. both extras give
            // {"log_storage":{"from":...},"price_tag_m":["tag"]}; HashMap key order may vary.
            params.put("extends", new Gson().toJson(extend));
        }

        // With no extras the form would be empty, so a placeholder field body=nothing is posted
        // instead.
        if (params.size() <= 0) {
            params.put("body", "nothing");
        }
        // urlParams go through makeGetMethodUrl to form the target URL, and only params is passed
        // as the POST payload.
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, GoodsList.class);
    }

    /**
     * 商品从购物车移除
     */
    public static Flowable<HttpEntity> removeGoodsToShoppingCar(int shopId, Goods goods) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setNumber");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "short");
        urlParams.put("descount", 1);
        // Always a decrement of exactly one, with no extras, so the placeholder body is always
        // sent.
        urlParams.put("number", "-1");
        urlParams.put("goods_id", goods.getId());
        urlParams.put("goods_option_select", goods.getOptionSelect());

        Map<String, Object> params = new HashMap<>();
        params.put("body", "nothing");
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, GoodsList.class);
    }


    /**
     * 增加购物车的商品
     */
    public static Flowable<HttpEntity> increaseShoppingCarGoods(int shopId, Goods goods) {
        // Unlike addGoodsToShoppingCar, this path asks for result_level "all" and parses the full
        // ShoppingCarData.
        return increaseShoppingCarGoodsTarNum(shopId, goods, 1);
    }

    /**
     * 减少购物车的商品
     */
    public static Flowable<HttpEntity> reduceShoppingCarGoods(int shopId, Goods goods, String priceTag, boolean delMax) {
        // Delegates with a count of one; priceTag and delMax pass through unchanged.
        return reduceShoppingCarGoodsTarNum(shopId, goods, 1, priceTag, delMax);
    }

    /**
     * 增加购物车的商品到目标个数
     */
    public static Flowable<HttpEntity> increaseShoppingCarGoodsTarNum(int shopId, Goods goods, int tarNum) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setNumber");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "all");
        urlParams.put("descount", 1);
        urlParams.put("number", "+" + tarNum);
        urlParams.put("goods_id", goods.getId());
        urlParams.put("goods_option_select", goods.getOptionSelect());

        Map<String, Object> params = new HashMap<>();
        params.put("body", "nothing");
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, ShoppingCarData.class);
    }

    /**
     * 减少购物车的商品到目标个数
     */
    public static Flowable<HttpEntity> reduceShoppingCarGoodsTarNum(int shopId, Goods goods, int tarNum, String priceTag, boolean delMax) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setNumber");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "all");
        urlParams.put("descount", 1);
        // The count is sent with a minus sign, e.g. tarNum 2 gives "-2".
        urlParams.put("number", "-" + tarNum);
        urlParams.put("goods_id", goods.getId());
        urlParams.put("goods_option_select", goods.getOptionSelect());

        Map<String, Object> extend = new HashMap<>();
        // A non-empty priceTag takes precedence: when both are given, only price_tag_m is sent and
        // delMax is ignored.
        if (!AppUtils.isEmpty(priceTag)) {
            extend.put("price_tag_m", Collections.singletonList(priceTag));
        } else if (delMax) {
            // Reached only with an empty priceTag and delMax true, giving
            // {"price_tag_rule":{"del_max":1}}; with neither, the placeholder body is used.
            extend.put("price_tag_rule", Collections.singletonMap("del_max", 1));
        }

        Map<String, Object> params = new HashMap<>();
        if (extend.size() > 0) {
            params.put("extends", new Gson().toJson(extend));
        }

        if (params.size() <= 0) {
            params.put("body", "nothing");
        }
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, ShoppingCarData.class);
    }


    /**
     * 修改购物车的商品数量
     */
    public static Flowable<HttpEntity> setShoppingCarGoodsNumber(int shopId, int goodsId, int number) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setNumber");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("goods_id", goodsId);
        urlParams.put("result_level", "all");
        urlParams.put("descount", 1);
        // The number goes out as a bare int with no sign, unlike the other setNumber calls, and no
        // goods_option_select is sent.
        urlParams.put("number", number);

        Map<String, Object> params = new HashMap<>();
        params.put("body", "nothing");
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, ShoppingCarData.class);
    }

    /**
     * 获取购物车的商品
     */
    public static Flowable<HttpEntity> getShoppingCarGoods(int shopId) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=list");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "all");
        urlParams.put("descount", 1);
        // A plain GET with no body; "all" pairs with ShoppingCarData parsing.
        return HttpRequestManager.get(url, urlParams, ShoppingCarData.class);
    }

    /**
     * 获取购物车的商品
     */
    public static Flowable<HttpEntity> getShoppingCarGoodsShort(int shopId) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=list");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "short");
        urlParams.put("descount", 1);
        // Same list endpoint as getShoppingCarGoods, but "short" yields a GoodsList.
        return HttpRequestManager.get(url, urlParams, GoodsList.class);
    }

    /**
     * 购物车中删除商品
     */
    public static Flowable<HttpEntity> delGoodsFromCar(int shopId, List<Goods> goodsList) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=del");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "all");
        urlParams.put("descount", 1);

        Map<String, Object> params = new HashMap<>();
        // The data field holds a JSON array of goods_id and goods_option_select pairs; a null or
        // empty list sends "".
        params.put("data", makeDelSCarGoodsParams(goodsList));
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, ShoppingCarData.class);
    }

    /**
     * 购物车中删除商品。但是仅要求返回“短”类型结果
     */
    public static Flowable<HttpEntity> delGoodsFromCarResShort(int shopId, List<Goods> goodsList) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=del");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "short");
        urlParams.put("descount", 1);

        Map<String, Object> params = new HashMap<>();
        params.put("data", makeDelSCarGoodsParams(goodsList));
        // Same deletion as delGoodsFromCar, differing only in result_level "short" and GoodsList
        // parsing.
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, GoodsList.class);
    }

    /**
     * 设置购物车中商品的check状态
     */
    public static Flowable<HttpEntity> setGoodsChecked(int shopId, Goods goods, boolean checked) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=choose");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("result_level", "all");
        params.put("descount", 1);
        // A null goods is sent as goods_id 0 with an empty option string rather than failing.
        params.put("goods_id", goods != null ? goods.getId() : 0);
        params.put("goods_option_select", goods != null ? goods.getOptionSelect() : "");
        // The boolean is encoded as 1 or 0.
        params.put("check", checked ? 1 : 0);
        return HttpRequestManager.get(url, params, ShoppingCarData.class);
    }


    /**
     * 批量设置购物车中商品的check状态
     */
    public static Flowable<HttpEntity> setBatchGoodsChecked(int shopId, List<Goods> goodsList, boolean checked) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=batchChoose");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "all");
        urlParams.put("descount", 1);
        Map<String, Object> params = new HashMap<>();
        // Every item in the list gets the same check value via makeGoodsCheckParams.
        params.put("data", makeGoodsCheckParams(goodsList, checked));
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, ShoppingCarData.class);
    }


    /**
     * 获取搜索
     */
    public static Flowable<HttpEntity> quickSearch(int shopId, String goodsName) {
        String url = HttpRequestManager.buildUrl("index.php?c=search&a=association");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("goods_name", goodsName);
        // Suggestion lookup keyed by goods_name; quickSearch2 calls a different action with a q
        // field but parses into the same QuickSearch type.
        return HttpRequestManager.get(url, params, QuickSearch.class);
    }


    /**
     * 获取搜索
     */
    public static Flowable<HttpEntity> quickSearch2(int shopId, String q) {
        String url = HttpRequestManager.buildUrl("index.php?c=search&a=Suggest");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("q", q);
        // Uses the Suggest action and the q field; the response type matches quickSearch.
        return HttpRequestManager.get(url, params, QuickSearch.class);
    }


    /**
     * 搜索商品
     */
    public static Flowable<HttpEntity> searchGoods(int shopId, String goodsName) {
        String url = HttpRequestManager.buildUrl("index.php?c=search&a=list");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("goods_name", goodsName);
        // Full search results by goods_name, parsed as GoodsList; searchGoods2 does the same
        // through the query action with q.
        return HttpRequestManager.get(url, params, GoodsList.class);
    }

    /**
     * 搜索商品
     */
    public static Flowable<HttpEntity> searchGoods2(int shopId, String q) {
        String url = HttpRequestManager.buildUrl("index.php?c=search&a=query");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        params.put("q", q);
        // Uses the query action with q; results parse into GoodsList like searchGoods.
        return HttpRequestManager.get(url, params, GoodsList.class);
    }

    /**
     * 构造多个goodsId的字符串
     */
    private static String makeGoodsIds(int[] ids) {
        // A null array yields "" before any building starts.
        if (ids == null)
            return "";

        StringBuilder builder = new StringBuilder();
        for (int id : ids) {
            builder.append(id);
            builder.append(',');
        }
        // Drops the final comma appended in the loop, e.g. {5, 9} builds "5,9," and becomes "5,9".
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * 添加商品到购物车参数
     */
    private static String makeAddSCarGoodsParams(List<Goods> goodsList) {
        // Null and empty lists both give "" rather than "[]".
        if (goodsList == null || goodsList.size() <= 0)
            return "";

        try {
            JSONArray array = new JSONArray();
            for (Goods goods : goodsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", goods.getId());
                // Each item's cart count is sent with a plus sign, e.g. 2 gives "+2"; extends is
                // an empty object and no option select is included.
                jsonObject.put("number", "+" + goods.getCarNumber());
                jsonObject.put("extends", new JSONObject());
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            // On a JSONException the whole payload becomes "", not a partial array.
            return "";
        }
    }

    /**
     * 添加商品到购物车参数
     */
    private static String makeAddSCarGoodsParamsWithFrom(List<Pair<Goods, ServerLogApi.LogFrom>> list) {
        if (list == null || list.size() <= 0)
            return "";

        try {
            JSONArray array = new JSONArray();
            for (Pair<Goods, ServerLogApi.LogFrom> pair : list) {
                Goods goods = pair.first;
                ServerLogApi.LogFrom from = pair.second;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", goods.getId());
                jsonObject.put("number", "+" + goods.getCarNumber());
                // Each item carries its own origin as extends {"log_storage":{"from":...}}, unlike
                // makeAddSCarGoodsParams where extends is empty.
                jsonObject.put("extends", new JSONObject().put("log_storage", new JSONObject().put("from", from.getFrom())));
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            return "";
        }
    }


    /**
     * 添加商品到购物车列表数量
     */
    public static Flowable<HttpEntity> setSCarMultipleGoodsNumbser(int shopId, List<Goods> goodsList) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setGoods");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "short");
        urlParams.put("descount", 1);

        Map<String, Object> params = new HashMap<>();
        // The setGoods endpoint takes the whole list in one request under the goods field instead
        // of one setNumber call per item.
        params.put("goods", makeAddSCarGoodsParams(goodsList));
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, GoodsList.class);
    }

    /**
     * 添加商品到购物车列表数量
     */
    public static Flowable<HttpEntity> setSCarMultipleGoodsNumbserWithFrom(int shopId, List<Pair<Goods, ServerLogApi.LogFrom>> list) {
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=setGoods");
        Map<String, Object> urlParams = new HashMap<>();
        urlParams.put("shop_id", shopId);
        urlParams.put("result_level", "short");
        urlParams.put("descount", 1);

        Map<String, Object> params = new HashMap<>();
        // Same request as setSCarMultipleGoodsNumbser, but each item carries its own log origin.
        params.put("goods", makeAddSCarGoodsParamsWithFrom(list));
        return HttpRequestManager.post(HttpRequestManager.makeGetMethodUrl(url, urlParams), params, GoodsList.class);
    }

    /**
     * 删除购物车的商品的参数
     */
    private static String makeDelSCarGoodsParams(List<Goods> goodsList) {
        if (goodsList == null || goodsList.size() <= 0)
            return "";

        try {
            JSONArray array = new JSONArray();
            for (Goods goods : goodsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", goods.getId());
                // Each array entry identifies a cart line by goods id plus option select, e.g.
                // [{"goods_id":5,"goods_option_select":"..."}].
                jsonObject.put("goods_option_select", goods.getOptionSelect());
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 批量设置购物车check标签参数
     */
    private static String makeGoodsCheckParams(List<Goods> goodsList, boolean checked) {
        if (goodsList == null || goodsList.size() <= 0)
            return "";

        try {
            JSONArray array = new JSONArray();
            for (Goods goods : goodsList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("goods_id", goods.getId());
                jsonObject.put("goods_option_select", goods.getOptionSelect());
                // The same flag is written on every entry, so one call checks or unchecks all
                // listed goods together.
                jsonObject.put("check", checked ? 1 : 0);
                array.put(jsonObject);
            }
            return array.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 根据商品条码barcode输出商品id
     */
    public static Flowable<HttpEntity> getGoodsIdByBarcode(int shopId, String qrcode) {
        String url = HttpRequestManager.buildUrl("index.php?c=goods&a=getGoodsIdByQRCode");
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        // The scanned code is sent as qrcode to the getGoodsIdByQRCode action and parsed as
        // GetGoodsIdByBarcode.
        params.put("qrcode", qrcode);
        return HttpRequestManager.get(url, params, GetGoodsIdByBarcode.class);
    }

    /**
     * 检查支付结果
     */
    public static Flowable<HttpEntity> checkPayResult(long orderId) {
        String url = HttpRequestManager.buildUrl("index.php?c=order&a=payEventListener");
        // The order id is a long, boxed into the singleton map as a Long value.
        return HttpRequestManager.get(url, Collections.singletonMap("order_id", orderId), PayEvent.class);
    }

    /**
     * 清理称重商品
     */
    public static Flowable<HttpEntity> clearWeightGoods(int shopId, List<Integer> tempIds) {
        Map<String, Object> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        // Ids are joined with commas and the trailing comma is removed, e.g. [4, 8] gives "4,8";
        // an empty list sends "".
        for (Integer goodsId : tempIds) {
            builder.append(goodsId).append(",");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        params.put("shop_id", shopId);
        params.put("result_level", "all");
        params.put("descount", 1);
        params.put("goods_ids", builder.toString());
        String url = HttpRequestManager.buildUrl("index.php?c=cart&a=clearPriceTagM");
        // Sent as a GET with every field in the query, and the reply is parsed as the full
        // ShoppingCarData.
        return HttpRequestManager.get(url, params, ShoppingCarData.class);
    }

    /**
     * 浏览商品任务
     */
    public static Flowable<HttpEntity> viewGoodsTask(String goodsSn) {
        Map<String, Object> params = new HashMap<>();
        params.put("goods_sn", goodsSn);
        // Only goods_sn is posted, with no shop id; the reply is parsed as the generic
        // HttpEntity.DataBody.
        return HttpRequestManager.post(HttpRequestManager.buildUrl("index.php?c=integral&a=viewGoodsTask"),
                params, HttpEntity.DataBody.class);
    }

    /**
     * 获得购物车推荐商品列表
     */
    public static Flowable<HttpEntity> getScarRecommed(int shopId) {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        // Cart-controller getEmptyGoods with just shop_id, parsed as GoodsList.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=cart&a=getEmptyGoods"),
                params, GoodsList.class);
    }


    /**
     * 获得搜索页推荐商品列表
     */
    public static Flowable<HttpEntity> getSearchRecommed(int shopId) {
        Map<String, Object> params = new HashMap<>();
        params.put("shop_id", shopId);
        // Same shape as getScarRecommed, but served by the search controller's getEmptyGoods
        // action.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("index.php?c=search&a=getEmptyGoods"),
                params, GoodsList.class);
    }
}
