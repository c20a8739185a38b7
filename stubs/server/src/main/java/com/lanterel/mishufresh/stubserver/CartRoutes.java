/*
 * Part of stubs/server, the stand-in for the app's backend: the cart (per user and shop), its
 * totals, promotions and delivery fee, and the order preview and creation (order/readyOrder,
 * order/buy) with coupons and points. Pre-sale goods (seed "pre_sale_days") are carts, and orders,
 * of their own; weighed packs come in by the price labels the shop's scales print.
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lanterel.mishufresh.stubserver.Store.i;
import static com.lanterel.mishufresh.stubserver.Store.l;
import static com.lanterel.mishufresh.stubserver.Store.obj;
import static com.lanterel.mishufresh.stubserver.Store.s;

final class CartRoutes {
    private CartRoutes() {
    }

    static List<JsonObject> cart(Store st, int uid, int shopId) {
        return st.carts.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(shopId, k -> new ArrayList<>());
    }

    /** The cart lines of one goods summed (number; checked when any is; the first line's options), or null. */
    static JsonObject lineSum(Store st, int uid, int shopId, int goodsId) {
        JsonObject sum = null;
        for (JsonObject l : cart(st, uid, shopId)) {
            if (i(l, "goods_id") != goodsId) continue;
            if (sum == null) sum = l.deepCopy();
            else {
                sum.addProperty("number", i(sum, "number") + i(l, "number"));
                sum.addProperty("checked", Math.max(i(sum, "checked"), i(l, "checked")));
            }
        }
        return sum;
    }

    static JsonObject findLine(Store st, List<JsonObject> cart, int goodsId, String sel) {
        JsonObject only = null;
        int count = 0;
        for (JsonObject l : cart) {
            if (i(l, "goods_id") != goodsId) continue;
            if (s(l, "option_select").equals(sel)) return l;
            only = l;
            count++;
        }
        return count == 1 && sel.isEmpty() ? only : null;
    }

    static String selFor(Store st, JsonObject g, String raw) {
        String sel = st.normOptions(i(g, "id"), raw);
        if (sel.isEmpty()) return st.defaultOptions(g);
        String def = st.defaultOptions(g);
        // a selection of only a "处理方式" option keeps the default unit as its base
        if (!def.isEmpty() && !Store.optionIds(sel).contains(Integer.parseInt(def))) sel = def + "," + sel;
        return sel;
    }

    /** -5 with the offending goods in fq_data, as the cart screens expect. */
    static StubServer.Fail invalid(Store st, StubServer.Req r, int shopId, int goodsId, JsonObject g, String msg) {
        JsonObject fq;
        if (g == null) fq = obj("id", goodsId, "status", -1, "inventory", 0);
        else {
            fq = st.goodsJson(g, shopId, r.user, r.base, null);
        }
        return new StubServer.Fail(-5, msg, obj("fq_data", fq));
    }

    /** Sets a line's number after checking the goods: absolute, or a delta when signed. */
    static void setNumber(Store st, StubServer.Req r, int shopId, int goodsId, String rawSel, String number, JsonElement ext) throws StubServer.Fail {
        List<JsonObject> cart = cart(st, r.uid(), shopId);
        r.user.addProperty("last_shop", shopId);
        JsonObject g = st.goods.get(goodsId);
        if (g == null) throw invalid(st, r, shopId, goodsId, null, "商品不存在");
        String sel = selFor(st, g, rawSel);
        JsonObject line = findLine(st, cart, goodsId, sel);
        int now = line == null ? 0 : i(line, "number");
        String n = number.startsWith(" ") ? "+" + number.trim() : number.trim();   // a raw '+' arrives as a space
        int target;
        try {
            target = n.startsWith("+") || n.startsWith("-") ? now + Integer.parseInt(n.startsWith("+") ? n.substring(1) : n) : Integer.parseInt(n);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail(0, "数量不正确");
        }
        if (target > now) {
            int status = st.goodsStatus(g, shopId);
            if (status == -2) throw invalid(st, r, shopId, goodsId, g, "商品已下架");
            int stock = st.stockOf(shopId, goodsId);
            int inCart = 0;
            for (JsonObject l : cart) if (i(l, "goods_id") == goodsId && l != line) inCart += i(l, "number");
            if (target + inCart > stock) throw invalid(st, r, shopId, goodsId, g, "商品库存不足");
        }
        JsonObject e = ext != null && ext.isJsonObject() ? ext.getAsJsonObject() : new JsonObject();
        List<JsonObject> labels = labels(st, r.user, g, e.get("price_tag_m"));
        if (target <= 0) {
            if (line != null) cart.remove(line);
            return;
        }
        if (line == null) {
            line = obj("goods_id", goodsId, "option_select", sel, "number", 0, "checked", 1, "time", st.now(), "from", "");
            cart.add(0, line);
        }
        line.addProperty("number", target);
        if (e.has("log_storage")) line.addProperty("from", s(e.get("log_storage"), "from"));
        // weighed packs: labels scanned in come in, labels named on the way out leave; a unit taken
        // off without one ("del_max") is an unlabelled unit while there are any
        JsonArray tags = line.has("price_tags") ? line.getAsJsonArray("price_tags") : new JsonArray();
        for (JsonObject t : labels) {
            for (int k = tags.size() - 1; k >= 0; k--) if (s(tags.get(k), "m").equals(s(t, "m"))) tags.remove(k);
            if (target > now) tags.add(t);
        }
        while (tags.size() > target) {
            int heaviest = 0;
            for (int k = 1; k < tags.size(); k++) if (i(tags.get(k), "weight") > i(tags.get(heaviest), "weight")) heaviest = k;
            tags.remove(heaviest);
        }
        if (tags.size() > 0) line.add("price_tags", tags);
        else line.remove("price_tags");
    }

    /**
     * The price labels of weighed packs ("price_tag_m"): EAN-13 codes "2" + goods id (6 digits) +
     * weight in grams (5 digits) + check digit, as the shop's scales print them. Each becomes
     * {m, weight, price}: the unit price for the goods' nominal weight, scaled to the pack's.
     */
    static List<JsonObject> labels(Store st, JsonObject user, JsonObject g, JsonElement codes) throws StubServer.Fail {
        List<JsonObject> out = new ArrayList<>();
        if (codes == null || !codes.isJsonArray()) return out;
        for (JsonElement c : codes.getAsJsonArray()) {
            String m = c.isJsonPrimitive() ? c.getAsString() : "";
            int sum = 0;
            for (int k = 0; m.matches("2\\d{12}") && k < 12; k++) sum += (m.charAt(k) - '0') * (k % 2 == 0 ? 1 : 3);
            if (!m.matches("2\\d{12}") || (10 - sum % 10) % 10 != m.charAt(12) - '0' || Integer.parseInt(m.substring(1, 7)) != i(g, "id")
                    || i(g, "is_weight") != 1 || i(g, "weight") <= 0 || Integer.parseInt(m.substring(7, 12)) <= 0)
                throw new StubServer.Fail(0, "价签无效");
            int w = Integer.parseInt(m.substring(7, 12));
            out.add(obj("m", m, "weight", w, "price", (int) Math.round((double) st.unitPrice(g, "", user) * w / i(g, "weight"))));
        }
        return out;
    }

    /** The reply every cart call ends with: GoodsList (short) or ShoppingCarData (all). */
    static JsonObject reply(Store st, StubServer.Req r, int shopId) throws StubServer.Fail {
        int uid = r.uid();
        if ("short".equals(r.s("result_level"))) {
            Map<Integer, JsonObject> byGoods = new LinkedHashMap<>();
            for (JsonObject l : cart(st, uid, shopId)) byGoods.putIfAbsent(i(l, "goods_id"), lineSum(st, uid, shopId, i(l, "goods_id")));
            JsonArray a = new JsonArray();
            for (JsonObject sum : byGoods.values()) a.add(st.goodsJson(st.goods.get(i(sum, "goods_id")), shopId, r.user, r.base, sum));
            return obj("data", a);
        }
        List<JsonObject> lines = cart(st, uid, shopId);
        for (JsonObject l : lines) if (st.goodsStatus(st.goods.get(i(l, "goods_id")), shopId) != 1) l.addProperty("checked", 0);
        // pre-sale goods make orders of their own, one per shipping day: "pre_sale" holds a cart for each
        List<JsonObject> items = new ArrayList<>();
        Map<Long, List<JsonObject>> preSale = new java.util.TreeMap<>();
        for (JsonObject l : lines) {
            JsonObject it = obj("goods_id", i(l, "goods_id"), "option_select", s(l, "option_select"), "number", i(l, "number"), "checked", i(l, "checked"), "sale_id", i(l, "sale_id"));
            if (l.has("price_tags")) it.add("price_tags", l.get("price_tags"));
            long day = st.preSaleTime(st.goods.get(i(l, "goods_id")));
            if (day > 0) preSale.computeIfAbsent(day, k -> new ArrayList<>()).add(it);
            else items.add(it);
        }
        JsonObject d = cartData(st, r, shopId, items);
        JsonArray pre = new JsonArray();
        for (List<JsonObject> group : preSale.values()) pre.add(cartData(st, r, shopId, group));
        d.add("pre_sale", pre);
        d.add("top_goods", new JsonArray());
        return d;
    }

    /** ShoppingCarData of cart items: the blocks and the totals of one order. */
    private static JsonObject cartData(Store st, StubServer.Req r, int shopId, List<JsonObject> items) throws StubServer.Fail {
        Priced p = price(st, r, shopId, items, true, 1, -1, 0);
        JsonObject d = obj("data", p.blocks);
        JsonArray dg = new JsonArray();
        for (JsonObject promo : p.promos) dg.add(st.discountJson(promo));
        d.add("total", obj("goods_amount", p.goodsAmount, "order_amount", p.orderAmount, "pay_money", p.payMoney,
                "shipping", p.shipping, "discount_group", dg));
        return d;
    }

    /** A priced list of goods: blocks by promotion, totals, coupons and points. */
    static final class Priced {
        JsonArray blocks = new JsonArray();
        List<JsonObject> promos = new ArrayList<>();
        List<JsonObject> lines = new ArrayList<>();     // checked lines: {goods, number, option_select, unit, subtotal, cut}
        int goodsAmount, listAmount, promoCut, orderAmount, payMoney, fee, couponCut, points, pointsMax, weight, count;
        boolean freeShipping;
        JsonObject shipping;
        JsonArray couponList = new JsonArray();
        JsonObject coupon;
        JsonArray info = new JsonArray();
    }

    /**
     * Prices items [{goods_id, option_select, number, checked}] for the user: VIP prices, the merge
     * promotion's cut (when promos), the delivery fee (when delivery), the coupon couponId (-1 none)
     * and points (as many as asked, within the order's limit).
     */
    static Priced price(Store st, StubServer.Req r, int shopId, List<JsonObject> items, boolean promos, int delivery,
                        int couponId, int pointsAsked) throws StubServer.Fail {
        Priced p = new Priced();
        JsonObject u = r.user();
        Map<Integer, JsonArray> byPromo = new LinkedHashMap<>();
        JsonArray plain = new JsonArray();
        Map<Integer, Integer> promoSum = new HashMap<>();
        Map<Integer, List<Integer>> promoUnits = new HashMap<>();
        for (JsonObject it : items) {
            JsonObject g = st.goods.get(i(it, "goods_id"));
            if (g == null) continue;
            JsonObject view = st.goodsJson(g, shopId, u, r.base, it);
            JsonObject promo = !promos ? null : i(it, "sale_id") > 0 ? MoreRoutes.seedRow(st, "promotions", i(it, "sale_id")) : st.promotionOf(i(g, "id"));
            if (promo != null) byPromo.computeIfAbsent(i(promo, "id"), k -> new JsonArray()).add(view);
            else plain.add(view);
            if (i(it, "checked") != 1 || st.goodsStatus(g, shopId) != 1) continue;
            int unit = st.unitPrice(g, s(it, "option_select"), u), n = i(it, "number");
            // labelled packs of a weighed goods cost what their labels say; the other units the unit price
            List<Integer> units = new ArrayList<>();
            JsonArray tags = it.has("price_tags") ? it.getAsJsonArray("price_tags") : new JsonArray();
            for (int k = 0; k < n; k++) units.add(k < tags.size() ? i(tags.get(k), "price") : unit);
            int subtotal = 0;
            for (int x : units) subtotal += x;
            p.goodsAmount += subtotal;
            p.listAmount += (i(g, "price") - st.unitPrice(g, "", u)) * n + subtotal;
            p.count += n;
            p.weight += Math.max(i(g, "weight"), 0) * n;
            p.lines.add(obj("goods", g, "number", n, "option_select", s(it, "option_select"), "unit", unit, "subtotal", subtotal, "cut", 0));
            if (promo != null) {
                promoSum.merge(i(promo, "id"), subtotal, Integer::sum);
                promoUnits.computeIfAbsent(i(promo, "id"), x -> new ArrayList<>()).addAll(units);
            }
        }
        for (Map.Entry<Integer, JsonArray> e : byPromo.entrySet()) {
            JsonObject promo = null;
            for (JsonElement x : st.seed.getAsJsonArray("promotions")) if (i(x, "id") == e.getKey()) promo = x.getAsJsonObject();
            JsonObject group = st.discountJson(promo);
            int sum = promoSum.getOrDefault(e.getKey(), 0);
            List<Integer> units = promoUnits.getOrDefault(e.getKey(), new ArrayList<>());
            int cut = 0;
            String missing;
            switch (s(promo, "type")) {
                case "optional": {     // every max_num units cost amount
                    int sets = units.size() / Math.max(1, i(promo, "max_num")), full = 0;
                    for (int k = 0; k < sets * i(promo, "max_num"); k++) full += units.get(k);
                    cut = Math.max(0, full - sets * i(promo, "amount"));
                    missing = "再选" + (i(promo, "max_num") - units.size() % Math.max(1, i(promo, "max_num"))) + "件享" + s(promo, "title");
                    break;
                }
                case "redeem": {       // up to max_num units at amount each, when the rest reaches the threshold
                    int rest = p.goodsAmount - sum;
                    if (rest >= i(promo, "threshold"))
                        for (int k = 0; k < Math.min(units.size(), i(promo, "max_num")); k++) cut += Math.max(0, units.get(k) - i(promo, "amount"));
                    missing = "再买" + Store.money(Math.max(0, i(promo, "threshold") - rest)) + "元可换购";
                    break;
                }
                default:               // merge: cut once sum reaches amount
                    if (sum >= i(promo, "amount")) cut = i(promo, "cut");
                    missing = "再买" + Store.money(Math.max(0, i(promo, "amount") - sum)) + "元立减" + Store.money(i(promo, "cut")) + "元";
            }
            if (cut > 0) {
                p.promoCut += cut;
                p.promos.add(promo);
                p.info.add(obj("title", s(promo, "title"), "discount_fee", -cut));
                group.getAsJsonObject("link").addProperty("title", "已满足");
                spreadCut(p, promo, cut);
            } else {
                group.getAsJsonObject("link").addProperty("title", missing);
            }
            p.blocks.add(obj("group", group, "goods", e.getValue()));
        }
        if (plain.size() > 0) p.blocks.add(obj("group", null, "goods", plain));

        JsonObject del = st.seed.getAsJsonObject("delivery");
        int afterPromo = p.goodsAmount - p.promoCut;
        p.fee = delivery == 1 && p.goodsAmount > 0 ? i(del, "fee") : 0;
        p.freeShipping = afterPromo >= i(del, "free_over");
        int need = p.freeShipping ? 0 : i(del, "free_over") - afterPromo;
        p.shipping = obj("title", p.freeShipping ? "已满" + Store.money(i(del, "free_over")) + "元，免配送费"
                : "满" + Store.money(i(del, "free_over")) + "元免配送费，还差" + Store.money(need) + "元", "fee", p.fee, "need", need);
        p.orderAmount = p.goodsAmount + p.fee;
        int due = afterPromo + (p.freeShipping ? 0 : p.fee);
        if (p.fee > 0 && !p.freeShipping) p.info.add(obj("title", s(del, "title"), "discount_fee", p.fee));

        // coupons: every usable coupon of the user, marked usable (show_status) for this amount
        for (JsonObject c : st.table("user_coupons")) {
            if (i(c, "uid") != i(u, "uid") || i(c, "status") != 1 || l(c, "end_time") < st.now()) continue;
            JsonObject tpl = st.couponTpl.get(i(c, "coupon"));
            JsonObject cj = st.couponJson(tpl, c, r.base);
            boolean usable = afterPromo > 0 && afterPromo >= i(tpl, "discount_scale");
            cj.addProperty("show_status", usable ? 1 : 0);
            p.couponList.add(cj);
            if (i(c, "id") == couponId) {
                if (!usable) throw new StubServer.Fail(0, "该优惠券不满足使用条件");
                p.coupon = c;
                int t = i(tpl, "type");
                p.couponCut = t == 1 ? i(tpl, "discount_do")
                        : t == 2 ? Math.min(i(tpl, "discount_max") > 0 ? i(tpl, "discount_max") : Integer.MAX_VALUE, afterPromo * (100 - i(tpl, "discount_do")) / 100)
                        : due;
                p.couponCut = Math.min(p.couponCut, due);
                p.info.add(obj("title", "优惠券：" + s(tpl, "title"), "discount_fee", -p.couponCut));
            }
        }
        if (couponId > 0 && p.coupon == null) throw new StubServer.Fail(0, "优惠券不可用");
        due -= p.couponCut;
        // points: 1 point = 1 fen, at most half of what is due, in tens
        p.pointsMax = Math.min(i(u, "integral"), due / 2) / 10 * 10;
        if (pointsAsked > 0) {
            if (pointsAsked > i(u, "integral")) throw new StubServer.Fail(0, "积分不足");
            p.points = Math.min(pointsAsked / 10 * 10, p.pointsMax);
            if (p.points > 0) p.info.add(obj("title", "积分抵扣", "discount_fee", -p.points));
        }
        due -= p.points;
        p.payMoney = Math.max(0, due);
        return p;
    }

    /** Shares a promotion's cut over its lines (for refunds of single goods). */
    private static void spreadCut(Priced p, JsonObject promo, int cut) {
        int sum = 0;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject l : p.lines)
            if (promo.getAsJsonArray("goods").contains(l.getAsJsonObject("goods").get("id"))) {
                mine.add(l);
                sum += i(l, "subtotal");
            }
        int left = cut;
        for (int k = 0; k < mine.size(); k++) {
            int c = k == mine.size() - 1 ? left : (int) ((long) cut * i(mine.get(k), "subtotal") / Math.max(1, sum));
            mine.get(k).addProperty("cut", c);
            left -= c;
        }
    }

    /** The goods of readyOrder/buy: [{goods_id, number, goods_option_select, extends}]. */
    static List<JsonObject> orderItems(Store st, StubServer.Req r) throws StubServer.Fail {
        JsonElement gs = r.json("goods");
        if (gs == null || !gs.isJsonArray() || gs.getAsJsonArray().size() == 0) throw new StubServer.Fail(0, "请选择要购买的商品");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : gs.getAsJsonArray()) {
            JsonObject g = st.goods.get(i(e, "goods_id"));
            if (g == null) throw new StubServer.Fail(0, "商品不存在");
            int n = i(e, "number");
            if (n <= 0) throw new StubServer.Fail(0, "商品数量不正确");
            JsonObject it = obj("goods_id", i(g, "id"), "option_select", selFor(st, g, s(e, "goods_option_select")), "number", n, "checked", 1);
            JsonObject line = findLine(st, cart(st, r.uid(), r.i("shop_id")), i(g, "id"), s(it, "option_select"));
            if (line != null && i(line, "sale_id") > 0) it.addProperty("sale_id", i(line, "sale_id"));
            if (e.getAsJsonObject().has("extends") && e.getAsJsonObject().get("extends").isJsonObject()) {
                it.add("extends", e.getAsJsonObject().get("extends"));
                JsonArray tags = new JsonArray();
                for (JsonObject t : labels(st, r.user, g, e.getAsJsonObject().getAsJsonObject("extends").get("price_tag_m"))) tags.add(t);
                if (tags.size() > 0) it.add("price_tags", tags);
            }
            items.add(it);
        }
        return items;
    }

    static JsonObject readyOrder(Store st, StubServer.Req r, Priced p) {
        JsonObject total = obj("order_amount", p.orderAmount, "goods_amount", p.goodsAmount, "pay_money", p.payMoney,
                "coupons", obj("amount", -p.couponCut, "list", p.couponList), "has_mutexed_coupons_sale", 0,
                "shipping", p.shipping, "integral", obj("amount", p.points, "max", p.pointsMax, "all", i(r.user, "integral")));
        return obj("data", p.blocks, "total", total, "info", p.info);
    }

    static void register(StubServer srv, Store st) {
        srv.route("cart/setNumber", r -> {
            int shop = ShopRoutes.shopId(st, r);
            setNumber(st, r, shop, r.i("goods_id"), r.s("goods_option_select"), r.p.getOrDefault("number", "+1"), r.json("extends"));
            return reply(st, r, shop);
        });
        srv.route("cart/list", r -> {
            int shop = ShopRoutes.shopId(st, r);
            // a guest (sesskey "abcd") has an empty cart; an unknown or expired session is s=-2
            if (r.user == null && "abcd".equals(r.sesskey))
                return "short".equals(r.s("result_level")) ? obj("data", new JsonArray())
                        : obj("data", new JsonArray(), "total", obj("goods_amount", 0, "order_amount", 0, "pay_money", 0,
                        "shipping", obj("title", "", "fee", 0, "need", 0), "discount_group", new JsonArray()));
            return reply(st, r, shop);
        });
        srv.route("cart/del", r -> {
            int shop = ShopRoutes.shopId(st, r);
            List<JsonObject> cart = cart(st, r.uid(), shop);
            JsonElement data = r.json("data");
            if (data == null || !data.isJsonArray()) throw new StubServer.Fail(0, "请选择要删除的商品");
            for (JsonElement e : data.getAsJsonArray()) {
                JsonObject g = st.goods.get(i(e, "goods_id"));
                if (g == null) continue;
                JsonObject line = findLine(st, cart, i(g, "id"), selFor(st, g, s(e, "goods_option_select")));
                if (line == null) cart.removeIf(l -> i(l, "goods_id") == i(g, "id") && Store.optionIds(s(e, "goods_option_select")).isEmpty());
                else cart.remove(line);
            }
            return reply(st, r, shop);
        });
        srv.route("cart/choose", r -> {
            int shop = ShopRoutes.shopId(st, r);
            check(st, r, shop, r.i("goods_id"), r.s("goods_option_select"), r.i("check"));
            return reply(st, r, shop);
        });
        srv.route("cart/batchChoose", r -> {
            int shop = ShopRoutes.shopId(st, r);
            JsonElement data = r.json("data");
            if (data == null || !data.isJsonArray()) throw new StubServer.Fail(0, "参数错误");
            for (JsonElement e : data.getAsJsonArray()) check(st, r, shop, i(e, "goods_id"), s(e, "goods_option_select"), i(e, "check"));
            return reply(st, r, shop);
        });
        srv.route("cart/setGoods", r -> {
            int shop = ShopRoutes.shopId(st, r);
            JsonElement gs = r.json("goods");
            if (gs == null || !gs.isJsonArray()) throw new StubServer.Fail(0, "参数错误");
            for (JsonElement e : gs.getAsJsonArray()) {
                JsonObject ext = e.getAsJsonObject().has("extends") && e.getAsJsonObject().get("extends").isJsonObject() ? e.getAsJsonObject().getAsJsonObject("extends") : null;
                setNumber(st, r, shop, i(e, "goods_id"), s(e, "goods_option_select"), s(e, "number").isEmpty() ? "+1" : s(e, "number"), ext);
            }
            return reply(st, r, shop);
        });
        srv.route("cart/clearPriceTagM", r -> {
            int shop = ShopRoutes.shopId(st, r);
            for (String id : r.s("goods_ids").split(","))
                for (JsonObject l : cart(st, r.uid(), shop)) if (String.valueOf(i(l, "goods_id")).equals(id.trim())) l.remove("price_tags");
            return reply(st, r, shop);
        });
        srv.route("cart/getEmptyGoods", r -> {
            int shop = ShopRoutes.shopId(st, r);
            return obj("data", ShopRoutes.goodsList(st, r, shop, ShopRoutes.recommended(st, shop)));
        });

        srv.route("order/readyOrder", r -> {
            int shop = ShopRoutes.shopId(st, r);
            List<JsonObject> items = orderItems(st, r);
            Priced p = price(st, r, shop, items, r.i("descount", 1) == 1, r.s("address").isEmpty() ? 0 : 1,
                    r.i("user_coupons_id", -1), r.i("integral"));
            return readyOrder(st, r, p);
        });
        srv.route("order/buy", r -> OrderRoutes.buy(st, r));
    }

    private static void check(Store st, StubServer.Req r, int shop, int goodsId, String sel, int check) throws StubServer.Fail {
        List<JsonObject> cart = cart(st, r.uid(), shop);
        JsonObject g = st.goods.get(goodsId);
        if (goodsId == 0) {     // no goods: all of them
            for (JsonObject l : cart) l.addProperty("checked", check == 1 && st.goodsStatus(st.goods.get(i(l, "goods_id")), shop) == 1 ? 1 : 0);
            return;
        }
        if (g == null) return;
        JsonObject line = findLine(st, cart, goodsId, selFor(st, g, sel));
        List<JsonObject> targets = line != null ? Collections.singletonList(line) : new ArrayList<>();
        if (line == null) for (JsonObject l : cart) if (i(l, "goods_id") == goodsId) targets.add(l);
        for (JsonObject l : targets) l.addProperty("checked", check == 1 && st.goodsStatus(g, shop) == 1 ? 1 : 0);
    }
}
