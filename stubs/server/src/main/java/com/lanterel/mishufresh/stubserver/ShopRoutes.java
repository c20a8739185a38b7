/*
 * Part of stubs/server, the stand-in for the app's backend: shops, the home page, categories,
 * goods lists and details, search and barcode look-up.
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.lanterel.mishufresh.stubserver.Store.DAY;
import static com.lanterel.mishufresh.stubserver.Store.arr;
import static com.lanterel.mishufresh.stubserver.Store.data;
import static com.lanterel.mishufresh.stubserver.Store.dbl;
import static com.lanterel.mishufresh.stubserver.Store.i;
import static com.lanterel.mishufresh.stubserver.Store.obj;
import static com.lanterel.mishufresh.stubserver.Store.s;

/**
 * Registers the shop, home-page, category, goods-detail, barcode and search routes on the
 * StubServer, each reading the shared Store. shopId rejects an unknown shop_id with a Fail. Each
 * goods row goes through goodsView, which adds the user's cart-line sum from CartRoutes.lineSum to
 * Store.goodsJson and falls back to the default option selection when there is no line. When
 * pageid is given, rows are wrapped as {id, g} so that Store.page can cursor on the goods id.
 * Search keeps goods whose title, description, barcode or category names contain every
 * space-separated word, ignoring case.
 */
final class ShopRoutes {
    private ShopRoutes() {
    }

    static int shopId(Store st, StubServer.Req r) throws StubServer.Fail {
        int id = r.i("shop_id");
        JsonObject sh = st.shops.get(id);
        if (sh == null) throw new StubServer.Fail(0, "门店不存在");
        return id;
    }

    /** Goods as the user sees them in a shop, with their cart numbers. */
    static JsonArray goodsList(Store st, StubServer.Req r, int shopId, Collection<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject g : list) a.add(goodsView(st, r, shopId, g));
        return a;
    }

    static JsonObject goodsView(Store st, StubServer.Req r, int shopId, JsonObject g) {
        JsonObject line = r.user == null ? null : CartRoutes.lineSum(st, i(r.user, "uid"), shopId, i(g, "id"));
        JsonObject o = st.goodsJson(g, shopId, r.user, r.base, line);
        if (line == null) o.addProperty("goods_option_select", st.defaultOptions(g));
        return o;
    }

    static List<JsonObject> recommended(Store st, int shopId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods.values()) if (i(g, "recommend") == 1 && st.goodsStatus(g, shopId) == 1) out.add(g);
        return out;
    }

    static void register(StubServer srv, Store st) {
        srv.route("home/shopList", r -> {
            List<JsonObject> list = new ArrayList<>(st.shops.values());
            String lat = r.s("lat"), lng = r.s("lng").isEmpty() ? r.s("lon") : r.s("lng");
            JsonArray out = new JsonArray();
            if (!lat.isEmpty() && !lng.isEmpty()) {
                double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
                list.sort((a, b) -> Double.compare(Store.distance(la, lo, dbl(a, "lat"), dbl(a, "lng")), Store.distance(la, lo, dbl(b, "lat"), dbl(b, "lng"))));
                for (JsonObject sh : list) {
                    JsonObject o = st.shopJson(sh, r.base);
                    o.addProperty("distance", Math.round(Store.distance(la, lo, dbl(sh, "lat"), dbl(sh, "lng"))));
                    out.add(o);
                }
            } else {
                for (JsonObject sh : list) out.add(st.shopJson(sh, r.base));
            }
            return obj("data", out);
        });
        StubServer.Route categories = r -> {
            shopId(st, r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.categories.values()) out.add(st.categoryJson(c, r.base, true));
            return data(out);
        };
        srv.route("home/getCategory", categories);
        srv.route("goods/getCategory", categories);
        srv.route("goods/getCategoryGoods", r -> {
            int shop = shopId(st, r);
            Set<Integer> cats = new HashSet<>();
            for (String c : r.s("category_ids").split(",")) {
                try {
                    int id = Integer.parseInt(c.trim());
                    cats.add(id);
                    JsonObject top = st.categories.get(id);
                    if (top != null) for (JsonElement ch : top.getAsJsonArray("children")) cats.add(i(ch, "id"));
                } catch (NumberFormatException ignored) {
                    // an empty list of ids selects nothing
                }
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : st.goods.values()) if (cats.contains(i(g, "cat")) && (r.i("is_mlm") == 0 || i(g, "status") == 1)) found.add(g);
            List<JsonObject> pageRows = found;
            if (r.p.containsKey("pageid")) {     // optional cursor paging: pageid = id of the last goods shown
                List<JsonObject> ids = new ArrayList<>();
                for (JsonObject g : found) ids.add(obj("id", i(g, "id"), "g", g));
                pageRows = new ArrayList<>();
                for (JsonObject x : Store.page(ids, "id", r.l("pageid", 0), r.i("pagesize", 20))) pageRows.add(x.getAsJsonObject("g"));
            }
            JsonObject d = obj("data", goodsList(st, r, shop, pageRows));
            if (r.i("is_mlm") == 1) for (JsonElement g : d.getAsJsonArray("data")) mlmRate(st, r, g.getAsJsonObject());
            return d;
        });
        srv.route("home/index", r -> {
            int shop = shopId(st, r);
            JsonObject home = st.seed.getAsJsonObject("home");
            JsonObject d = new JsonObject();
            d.add("banner", banners(st, r, home.getAsJsonArray("banner")));
            d.add("home_fixed_btn_ad", banners(st, r, home.getAsJsonArray("fixed_btn")));
            d.add("home_search", home.getAsJsonArray("search").deepCopy());
            JsonArray items = new JsonArray();
            for (JsonObject c : st.categories.values()) items.add(st.categoryJson(c, r.base, true));
            d.add("home_item", items);
            d.add("home_ad_1", activities(st, r, home.getAsJsonArray("ad_1")));
            d.add("home_ad_2", activities(st, r, home.getAsJsonArray("ad_2")));
            d.add("active_window", activities(st, r, home.getAsJsonArray("active_window")));
            JsonArray rc = new JsonArray();
            for (JsonElement e : home.getAsJsonArray("recommend_cate")) {
                int cat = i(e, "cat");
                List<JsonObject> gs = new ArrayList<>();
                for (JsonObject g : st.goods.values())
                    if (st.parentOf.getOrDefault(i(g, "cat"), 0) == cat && gs.size() < 6) gs.add(g);
                rc.add(obj("title", s(e, "title"), "img", r.img(s(e, "img")), "jump_to", s(e, "jump_to"), "gif", "", "video", "",
                        "goods_sn", "", "goods", goodsList(st, r, shop, gs)));
            }
            d.add("home_recommend_cate", rc);
            d.add("hot_recommend", goodsList(st, r, shop, recommended(st, shop)));
            List<JsonObject> week = new ArrayList<>();
            for (JsonObject g : st.goods.values()) if (st.parentOf.getOrDefault(i(g, "cat"), 0) == 5) week.add(g);
            d.add("week_recommend", obj("jump_to", s(home, "week_jump_to"), "goods", goodsList(st, r, shop, week)));
            return d;
        });
        srv.route("goods/detail", r -> {
            JsonObject g = st.goods.get(r.i("goods_id"));
            if (g == null) throw new StubServer.Fail(0, "商品不存在");
            int shop = r.p.containsKey("shop_id") && st.shops.containsKey(r.i("shop_id")) ? r.i("shop_id") : 3;
            JsonObject o = goodsView(st, r, shop, g);
            String sel = st.normOptions(i(g, "id"), r.s("goods_option_select"));
            if (!sel.isEmpty()) {
                JsonObject v = st.goodsJson(g, shop, r.user, r.base, obj("option_select", sel, "number", i(o, "v_cart_number"), "checked", i(o, "v_cart_check")));
                o = v;
            }
            JsonArray coupons = new JsonArray();
            for (JsonObject tpl : st.couponTpl.values()) if (i(tpl, "center") == 1) coupons.add(st.couponJson(tpl, null, r.base));
            o.add("coupons", coupons);
            return o;
        });
        srv.route("goods/getGoodsIdByQRCode", r -> {
            int shop = shopId(st, r);
            String code = r.need("qrcode", "条码为空");
            for (JsonObject g : st.goods.values())
                if (s(g, "barcode").equals(code) || s(g, "sn").equalsIgnoreCase(code)) {
                    int status = st.goodsStatus(g, shop);
                    if (status == -2) throw new StubServer.Fail(0, "该商品已下架");
                    return obj("goods_id", i(g, "id"));
                }
            throw new StubServer.Fail(0, "未找到该条码对应的商品");
        });
        StubServer.Route suggest = r -> {
            String q = r.s("q").isEmpty() ? r.s("goods_name") : r.s("q");
            List<String> out = new ArrayList<>();
            if (!q.isEmpty()) {
                for (JsonObject c : st.categories.values()) {
                    if (s(c, "name").contains(q) && !out.contains(s(c, "name"))) out.add(s(c, "name"));
                    for (JsonElement ch : c.getAsJsonArray("children")) if (s(ch, "name").contains(q) && !out.contains(s(ch, "name"))) out.add(s(ch, "name"));
                }
                for (JsonObject g : st.goods.values())
                    if ((s(g, "title").contains(q) || s(g, "desc").contains(q)) && !out.contains(s(g, "title"))) out.add(s(g, "title"));
            }
            return obj("data", Store.el(out.subList(0, Math.min(10, out.size()))));
        };
        srv.route("search/Suggest", suggest);
        srv.route("search/association", suggest);
        StubServer.Route query = r -> {
            int shop = shopId(st, r);
            String q = r.s("q").isEmpty() ? r.s("goods_name") : r.s("q");
            if (q.isEmpty()) throw new StubServer.Fail(0, "请输入搜索内容");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject g : st.goods.values()) if (matches(st, g, q)) found.add(g);
            if (r.p.containsKey("pageid")) {
                List<JsonObject> ids = new ArrayList<>();
                for (JsonObject g : found) ids.add(obj("id", i(g, "id"), "g", g));
                found = new ArrayList<>();
                for (JsonObject x : Store.page(ids, "id", r.l("pageid", 0), r.i("pagesize", 20))) found.add(x.getAsJsonObject("g"));
            }
            return obj("data", goodsList(st, r, shop, found));
        };
        srv.route("search/query", query);
        srv.route("search/list", query);
        srv.route("search/getEmptyGoods", r -> {
            int shop = shopId(st, r);
            return obj("data", goodsList(st, r, shop, recommended(st, shop)));
        });
        srv.route("integral/viewGoodsTask", r -> {
            if (r.user != null) Routes.once(st, r, r.user, "view", "浏览商品");
            return null;
        });
    }

    /** Words of the query (split on spaces) must all be found in the title, description, category or barcode. */
    static boolean matches(Store st, JsonObject g, String q) {
        int top = st.parentOf.getOrDefault(i(g, "cat"), 0);
        StringBuilder hay = new StringBuilder(s(g, "title")).append(' ').append(s(g, "desc")).append(' ').append(s(g, "barcode"));
        JsonObject c = st.categories.get(top);
        if (c != null) {
            hay.append(' ').append(s(c, "name"));
            for (JsonElement ch : c.getAsJsonArray("children")) if (i(ch, "id") == i(g, "cat")) hay.append(' ').append(s(ch, "name"));
        }
        for (String w : q.trim().split("\\s+")) if (!hay.toString().toLowerCase().contains(w.toLowerCase())) return false;
        return true;
    }

    static void mlmRate(Store st, StubServer.Req r, JsonObject g) {
        int level = r.user == null ? 1 : Math.max(1, i(r.user, "mlm_level"));
        for (JsonElement l : st.seed.getAsJsonArray("mlm_levels"))
            if (i(l, "level") == level) g.addProperty("mlm_rate", dbl(l, "rate") * 100);   // the app reads a percent
    }

    static JsonArray banners(Store st, StubServer.Req r, JsonArray in) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement b : in) out.add(st.bannerJson(b, r.base));
        return arr(out);
    }

    static JsonArray activities(Store st, StubServer.Req r, JsonArray in) {
        JsonArray out = new JsonArray();
        long start = st.startTime - st.startTime % DAY, end = start + 7L * DAY;
        for (JsonElement b : in)
            out.add(obj("img", r.img(s(b, "img")), "gif", "", "jump_to", s(b, "jump_to"), "title", s(b, "tag"),
                    "start_time", start, "end_time", end, "clock", obj("start_time", start, "end_time", end, "title", "距结束")));
        return out;
    }
}
