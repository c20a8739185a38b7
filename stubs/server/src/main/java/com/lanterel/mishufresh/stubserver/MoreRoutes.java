/*
 * Part of stubs/server, the stand-in for the app's backend: delivery addresses, promotions
 * (sale/*), points and the points store, daily sign-in, VIP cards, group buying, invoices, the
 * store fund and the partner plan (mlm/*). Payments by Alipay or WeChat Pay answer "unpaid";
 * pay_type 1 pays from the wallet for real.
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static com.lanterel.mishufresh.stubserver.Store.DAY;
import static com.lanterel.mishufresh.stubserver.Store.data;
import static com.lanterel.mishufresh.stubserver.Store.dbl;
import static com.lanterel.mishufresh.stubserver.Store.i;
import static com.lanterel.mishufresh.stubserver.Store.l;
import static com.lanterel.mishufresh.stubserver.Store.obj;
import static com.lanterel.mishufresh.stubserver.Store.s;

final class MoreRoutes {
    private MoreRoutes() {
    }

    static JsonObject seedRow(Store st, String table, int id) {
        for (JsonElement e : st.seed.getAsJsonArray(table)) if (i(e, "id") == id) return e.getAsJsonObject();
        return null;
    }

    /** Day number in China time (UTC+8). */
    static long day(long t) {
        return Math.floorDiv(t + 8 * 3600, DAY);
    }

    static String date(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(t * 1000));
    }

    /** Wallet payment for real (pay_type 1, password when one is set), or the unpaid third-party answer. */
    static JsonObject pay(Store st, StubServer.Req r, JsonObject u, int amount, String mark, String what, long id, Runnable onPaid) throws StubServer.Fail {
        int payType = r.i("pay_type");
        if (payType == 1) {
            if (!s(u, "pay_password").isEmpty() && !OrderRoutes.passwordOk(u, r.s("password"))) throw new StubServer.Fail(0, "支付密码错误");
            if (i(u, "money") < amount) throw new StubServer.Fail(0, "钱包余额不足");
            st.addMoney(u, -amount, mark);
            onPaid.run();
            return obj("order_str", "");
        }
        JsonObject answer = OrderRoutes.thirdParty(st, payType, what, id, amount);
        st.unpaid.put(what + id, onPaid);
        return answer;
    }

    static void register(StubServer srv, Store st) {
        addresses(srv, st);
        sales(srv, st);
        points(srv, st);
        vipAndGroups(srv, st);
        invoices(srv, st);
        funds(srv, st);
        mlm(srv, st);
    }

    // ------------------------------------------------------------------ addresses

    static JsonObject checkAddress(StubServer.Req r) throws StubServer.Fail {
        return checkAddress(r, true);
    }

    /** onMap: a delivery address is a point picked on the map; an invoice's is a postal one (the app sends no point). */
    static JsonObject checkAddress(StubServer.Req r, boolean onMap) throws StubServer.Fail {
        JsonElement a = r.json("address");
        if (a == null || !a.isJsonObject()) throw new StubServer.Fail(0, "地址格式不正确");
        if (s(a, "name").isEmpty()) throw new StubServer.Fail(0, "请填写收货人");
        if (!s(a, "phone").matches("1\\d{10}")) throw new StubServer.Fail(0, "请填写正确的手机号");
        if (onMap ? dbl(a, "lat") == 0 || dbl(a, "lon") == 0 || s(a, "street").isEmpty() : s(a, "street").isEmpty() && s(a, "edit").isEmpty())
            throw new StubServer.Fail(0, "请选择收货地址");
        return a.getAsJsonObject();
    }

    static void addresses(StubServer srv, Store st) {
        srv.route("user/receiverAddress", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : st.table("addresses")) if (i(a, "uid") == uid) mine.add(a);
            return data(mine);
        });
        srv.route("user/addRecAddress", r -> {
            int uid = r.uid();
            JsonObject a = checkAddress(r);
            int def = r.i("default");
            if (def == 1) for (JsonObject x : st.table("addresses")) if (i(x, "uid") == uid) x.addProperty("is_default", 0);
            long id = st.nextId("address");
            st.table("addresses").add(0, obj("id", id, "uid", uid, "address", Store.GSON.toJson(a), "time", String.valueOf(st.now()), "is_default", def == 1 ? 1 : 0));
            return obj("address_id", id);
        });
        srv.route("user/editRecAddress", r -> {
            int uid = r.uid();
            JsonObject a = checkAddress(r);
            for (JsonObject x : st.table("addresses"))
                if (l(x, "id") == r.l("id", 0) && i(x, "uid") == uid) {
                    if (r.i("default") == 1) for (JsonObject y : st.table("addresses")) if (i(y, "uid") == uid) y.addProperty("is_default", 0);
                    x.addProperty("address", Store.GSON.toJson(a));
                    x.addProperty("is_default", r.i("default") == 1 ? 1 : 0);
                    x.addProperty("time", String.valueOf(st.now()));
                    return null;
                }
            throw new StubServer.Fail(0, "地址不存在");
        });
        srv.route("user/deleteRecAddress", r -> {
            int uid = r.uid();
            if (!st.table("addresses").removeIf(x -> l(x, "id") == r.l("id", 0) && i(x, "uid") == uid)) throw new StubServer.Fail(0, "地址不存在");
            return null;
        });
    }

    // ------------------------------------------------------------------ promotions

    static JsonObject saleInfo(Store st, StubServer.Req r, JsonObject promo, int shop) {
        int selected = 0, rest = 0;
        if (r.user != null)
            for (JsonObject l : CartRoutes.cart(st, i(r.user, "uid"), shop))
                if (promo.getAsJsonArray("goods").contains(l.get("goods_id")) && ("merge".equals(s(promo, "type")) || i(l, "sale_id") == i(promo, "id")))
                    selected += i(l, "number");
                else if (i(l, "checked") == 1 && st.goods.containsKey(i(l, "goods_id")))
                    rest += st.unitPrice(st.goods.get(i(l, "goods_id")), s(l, "option_select"), r.user) * i(l, "number");
        // redeem: is_over tells whether the rest of the cart reaches the threshold (the app offers its goods only then)
        int over = "redeem".equals(s(promo, "type")) ? (rest >= i(promo, "threshold") ? 1 : 0) : selected >= i(promo, "max_num") ? 1 : 0;
        return obj("title", s(promo, "title"), "txt", s(promo, "txt"), "selected_num", selected, "max_num", i(promo, "max_num"),
                "is_over", over, "v_cart_number", selected, "amount", i(promo, "amount"));
    }

    static JsonObject promo(Store st, StubServer.Req r, String type) throws StubServer.Fail {
        JsonObject p = seedRow(st, "promotions", r.i("sale_id"));
        if (p == null || !type.equals(s(p, "type"))) throw new StubServer.Fail(0, "活动不存在");
        if (st.now() > st.startTime + (long) i(p, "days") * DAY) throw new StubServer.Fail(-4, "活动已结束");
        return p;
    }

    static void sales(StubServer srv, Store st) {
        for (String[] t : new String[][]{{"redeem", "Redeem"}, {"optional", "Optional"}, {"merge", "Merge"}}) {
            String type = t[0];
            srv.route("sale/" + type + "GoodsList", r -> {
                JsonObject p = promo(st, r, type);
                int shop = ShopRoutes.shopId(st, r);
                List<JsonObject> gs = new ArrayList<>();
                for (JsonElement id : p.getAsJsonArray("goods")) gs.add(st.goods.get(id.getAsInt()));
                int size = r.i("pagesize", 20), from = (Math.max(1, r.i("page", 1)) - 1) * size;
                List<JsonObject> pg = gs.subList(Math.min(from, gs.size()), Math.min(from + size, gs.size()));
                JsonArray list = ShopRoutes.goodsList(st, r, shop, pg);
                if ("redeem".equals(type)) for (JsonElement g : list) g.getAsJsonObject().addProperty("discount_price", i(p, "amount"));
                return obj("sale_info", saleInfo(st, r, p, shop), "data", list);
            });
            srv.route("sale/add" + t[1], r -> {
                JsonObject u = r.user();
                JsonObject p = promo(st, r, type);
                int shop = st.shops.containsKey(i(u, "last_shop")) ? i(u, "last_shop") : 3;
                int goodsId = r.i("goods_id"), n = r.i("number");
                if (!p.getAsJsonArray("goods").contains(new com.google.gson.JsonPrimitive(goodsId)))
                    throw new StubServer.Fail(0, "该商品不参与此活动");
                JsonObject info = saleInfo(st, r, p, shop);
                if (n > 0 && !"merge".equals(type) && i(info, "selected_num") + n > i(p, "max_num"))
                    throw new StubServer.Fail("redeem".equals(type) ? -5 : 0, "redeem".equals(type) ? "换购商品限购" + i(p, "max_num") + "件" : "最多可选" + i(p, "max_num") + "件");
                CartRoutes.setNumber(st, r, shop, goodsId, r.s("option_select"), (n >= 0 ? "+" : "") + n, r.json("extends"));
                if (!"merge".equals(type))
                    for (JsonObject l : CartRoutes.cart(st, i(u, "uid"), shop)) if (i(l, "goods_id") == goodsId) l.addProperty("sale_id", i(p, "id"));
                return saleInfo(st, r, p, shop);
            });
        }
    }

    // ------------------------------------------------------------------ points, store, sign-in

    static JsonObject bonusGoods(Store st, StubServer.Req r, JsonObject p) {
        JsonArray imgs = new JsonArray();
        imgs.add(obj("img", r.img("pts_" + i(p, "id") + "_" + s(p, "img") + "_750x750.jpg"), "gif", "", "type", 1));
        return obj("id", i(p, "id"), "title", s(p, "title"), "description", s(p, "desc"), "list_img", r.img("pts_" + i(p, "id") + "_" + s(p, "img") + ".png"),
                "detail_img", imgs, "integral", i(p, "bonus"), "article_id", i(p, "article_id"), "extra", p.get("extras").deepCopy(),
                "stock", i(p, "stock"));
    }

    /** Sign-in days of a user, newest first (day numbers). */
    static List<Long> signDays(Store st, int uid) {
        List<Long> out = new ArrayList<>();
        for (JsonObject s : st.table("signins")) if (i(s, "uid") == uid) out.add(l(s, "day"));
        return out;
    }

    /** Length of the run of consecutive days ending on day d (0 when d is not signed). */
    static int streak(List<Long> days, long d) {
        int n = 0;
        while (days.contains(d - n)) n++;
        return n;
    }

    static void points(StubServer srv, Store st) {
        srv.route("integral/top", r -> obj("integral", r.loggedIn() ? i(r.user, "integral") : 0,
                "banner", ShopRoutes.banners(st, r, st.seed.getAsJsonArray("points_banner"))));
        srv.route("integral/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement p : st.seed.getAsJsonArray("points_store")) a.add(bonusGoods(st, r, p.getAsJsonObject()));
            return obj("data", a);
        });
        srv.route("integral/detail", r -> {
            JsonObject p = seedRow(st, "points_store", r.i("goods_id"));
            if (p == null) throw new StubServer.Fail(0, "商品不存在");
            return bonusGoods(st, r, p);
        });
        srv.route("integral/exchange", r -> {
            JsonObject u = r.user();
            JsonObject p = seedRow(st, "points_store", r.i("goods_id"));
            if (p == null) throw new StubServer.Fail(0, "商品不存在");
            if (i(p, "stock") <= 0) throw new StubServer.Fail(0, "已兑完");
            if (i(u, "integral") < i(p, "bonus")) throw new StubServer.Fail(0, "积分不足");
            p.addProperty("stock", i(p, "stock") - 1);
            String key = String.format("%08d", Store.RANDOM.nextInt(100000000));
            st.addPoints(u, -i(p, "bonus"), "兑换" + s(p, "title"), 3, key, i(p, "id"), 0);
            if (i(p, "coupon") > 0) st.giveCoupon(i(u, "uid"), i(p, "coupon"), "points");
            return obj("bind_key", key);
        });
        srv.route("integral/integralTask", r -> {
            JsonObject u = r.user();
            JsonArray list = new JsonArray();
            long today = day(st.now());
            for (JsonElement t : st.seed.getAsJsonArray("tasks")) {
                boolean done = false;
                for (JsonObject d : st.table("tasks_done"))
                    if (i(d, "uid") == i(u, "uid") && s(d, "task").equals(s(t, "key")) && day(l(d, "time")) == today) done = true;
                if ("signin".equals(s(t, "key"))) done = signDays(st, i(u, "uid")).contains(today);
                list.add(obj("title", s(t, "title"), "integral", i(t, "integral"), "lock", done ? 1 : 0, "jump_to", s(t, "jump_to"),
                        "step", 1, "task_status", done ? 1 : 0));
            }
            return obj("list", list, "myIntegral", i(u, "integral"), "data", list.deepCopy());
        });
        srv.route("integral/myIntegral", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : st.table("points_log")) if (i(p, "uid") == uid) mine.add(p);
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
        srv.route("integral/exchangeLog", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : st.table("points_log")) if (i(p, "uid") == uid && i(p, "type") == 3) mine.add(p);
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });

        srv.route("signin/index", r -> {
            int uid = r.uid();
            List<Long> days = signDays(st, uid);
            long today = day(st.now());
            long monday = today - Math.floorMod(today + 3, 7);      // day 0 (1970-01-01) was a Thursday
            JsonArray info = new JsonArray();
            for (long d = monday; d < monday + 7; d++) {
                int k = days.contains(d) ? streak(days, d) : 0;
                JsonObject row = null;
                for (JsonObject s : st.table("signins")) if (i(s, "uid") == uid && l(s, "day") == d) row = s;
                info.add(obj("step_day", k, "signin_day", row == null ? "" : date(d * DAY), "integral", row == null ? 0 : i(row, "integral")));
            }
            int run = Math.max(streak(days, today), streak(days, today - 1));
            JsonArray awards = new JsonArray();
            for (JsonElement a : st.seed.getAsJsonObject("signin").getAsJsonArray("awards")) {
                boolean got = false;
                for (JsonObject g : st.table("signin_awards")) if (i(g, "uid") == uid && i(g, "award") == i(a, "id") && l(g, "since") == today - run + 1) got = true;
                JsonObject tpl = st.couponTpl.get(i(a, "coupon"));
                JsonObject model = obj("id", i(a, "id"), "title", s(a, "title"), "desc", i(a, "type") == 1 ? i(a, "num") + "积分" : tpl == null ? "" : s(tpl, "title"),
                        "background_img", r.img("award_" + i(a, "id") + "_300x150.png"), "status", 1, "type", i(a, "type"),
                        "discount_scale", tpl == null ? 0 : i(tpl, "discount_scale"), "discount_do", tpl == null ? 0 : i(tpl, "discount_do"),
                        "discount_max", tpl == null ? 0 : i(tpl, "discount_max"), "jump_to", "", "num", i(a, "num"), "pull_once", 1, "pull_max", 1,
                        "auto", 0, "integral", i(a, "type") == 1 ? i(a, "num") : 0);
                JsonArray one = new JsonArray();
                // v_status as SignInAwardAdapter reads it: 1 open (the app enables it once the run reaches signin_num), -1 claimed
                one.add(obj("id", i(a, "id"), "v_status", got ? -1 : 1, "signin_num", i(a, "signin_num"),
                        "type", i(a, "type"), "num", i(a, "num"), "source", i(a, "coupon"), "model", model));
                awards.add(obj("group", obj("title", s(a, "title"), "signin_num", i(a, "signin_num")), "award", one));
            }
            return obj("signin_info", info, "signin_award", awards);
        });
        srv.route("signin/signin", r -> {
            JsonObject u = r.user();
            List<Long> days = signDays(st, i(u, "uid"));
            long today = day(st.now());
            if (days.contains(today)) throw new StubServer.Fail(0, "今天已经签到过了");
            int run = streak(days, today - 1) + 1;
            JsonArray steps = st.seed.getAsJsonObject("signin").getAsJsonArray("steps");
            int pts = steps.get(Math.min(run, steps.size()) - 1).getAsInt();
            st.table("signins").add(0, obj("uid", i(u, "uid"), "day", today, "integral", pts, "time", st.now()));
            st.addPoints(u, pts, "签到", 1, "", 0, 0);
            r.earn(pts, "签到");
            return null;
        });
        srv.route("signin/getAward", r -> {
            JsonObject u = r.user();
            JsonObject a = null;
            for (JsonElement x : st.seed.getAsJsonObject("signin").getAsJsonArray("awards")) if (i(x, "id") == r.i("id")) a = x.getAsJsonObject();
            if (a == null) throw new StubServer.Fail(0, "奖励不存在");
            List<Long> days = signDays(st, i(u, "uid"));
            long today = day(st.now());
            int run = Math.max(streak(days, today), streak(days, today - 1));
            if (run < i(a, "signin_num")) throw new StubServer.Fail(0, "连续签到" + i(a, "signin_num") + "天才能领取");
            long since = today - run + 1;
            for (JsonObject g : st.table("signin_awards"))
                if (i(g, "uid") == i(u, "uid") && i(g, "award") == i(a, "id") && l(g, "since") == since) throw new StubServer.Fail(0, "已经领取过了");
            st.table("signin_awards").add(obj("uid", i(u, "uid"), "award", i(a, "id"), "since", since, "time", st.now()));
            if (i(a, "type") == 1) {
                st.addPoints(u, i(a, "num"), s(a, "title"), 1, "", 0, 0);
                r.earn(i(a, "num"), s(a, "title"));
            } else {
                st.giveCoupon(i(u, "uid"), i(a, "coupon"), "signin");
            }
            return null;
        });
    }

    // ------------------------------------------------------------------ VIP, group buying

    static JsonObject groupJson(Store st, StubServer.Req r, JsonObject gb, JsonObject mine) {
        JsonObject g = st.goods.get(i(gb, "goods"));
        long start = st.startTime - Math.floorMod(st.startTime, DAY), end = start + (long) i(gb, "days") * DAY;
        JsonObject o = obj("id", i(gb, "id"), "title", s(g, "title"), "list_img", r.img("goods_" + i(g, "id") + "_" + s(g, "img") + ".png"),
                "market_price", i(g, "price"), "gbuy_price", i(gb, "gbuy_price"), "description", s(g, "desc"), "coupons_id", 100 + i(gb, "id"),
                "start_time", start, "end_time", end, "coupons_destroy_time", end, "shop_id", i(gb, "shop_id"), "people", i(gb, "people"),
                "gbuy_type", i(gb, "type"), "gbuy_status", mine == null ? 0 : i(mine, "gbuy_status"), "gbuy_people_id", mine == null ? 0 : i(mine, "id"),
                "title_ico_txt", s(gb, "title_ico_txt"), "title_tip", s(gb, "title_tip"), "is_sale", st.now() <= end ? 1 : 0,
                "v_goods_model", ShopRoutes.goodsView(st, r, i(gb, "shop_id"), g));
        JsonArray people = new JsonArray();
        if (mine != null) {
            int leader = i(mine, "parent_id") == 0 ? i(mine, "id") : i(mine, "parent_id");
            for (JsonObject p : st.table("gbuy_people"))
                if (i(p, "id") == leader || i(p, "parent_id") == leader) {
                    JsonObject u = st.userJson(st.users.get(i(p, "uid")), null);
                    for (String k : new String[]{"id", "parent_id", "gbuy_id", "gbuy_status", "coupons_destroy_time", "user_coupons_id"}) u.add(k, p.get(k));
                    people.add(u);
                }
        }
        o.add("v_gbuy_people", people);
        return o;
    }

    static JsonObject myGroupRow(Store st, int uid, int gbuyId) {
        for (JsonObject p : st.table("gbuy_people")) if (i(p, "uid") == uid && i(p, "gbuy_id") == gbuyId) return p;
        return null;
    }

    static void vipAndGroups(StubServer srv, Store st) {
        srv.route("vip/vipCardInfo", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement c : st.seed.getAsJsonArray("vip_cards"))
                a.add(obj("id", i(c, "id"), "title", s(c, "title"), "description", s(c, "description"), "price", i(c, "price"), "discount_price", i(c, "discount_price")));
            return obj("data", a);
        });
        srv.route("vip/vipStore", r -> {
            int shop = ShopRoutes.shopId(st, r);
            JsonObject d = new JsonObject();
            if (r.i("need_top") == 1) {
                JsonElement c = st.seed.getAsJsonArray("vip_cards").get(0);
                d.add("top", obj("banner", r.img(st.seed.get("vip_banner").getAsString()), "button", obj("id", i(c, "id"), "title", s(c, "title"),
                        "description", s(c, "description"), "price", i(c, "price"), "discount_price", i(c, "discount_price"), "vip_time", i(c, "days"))));
            }
            JsonArray coupons = new JsonArray();
            for (JsonObject tpl : st.couponTpl.values())
                if (i(tpl, "vip") == 1) {
                    JsonObject c = st.couponJson(tpl, null, r.base);
                    c.addProperty("v_is_get", r.loggedIn() && Routes.countCoupons(st, r.user, i(tpl, "id")) > 0 ? 1 : 0);
                    coupons.add(c);
                }
            d.add("coupons", coupons);
            d.add("goods", ShopRoutes.goodsList(st, r, shop, ShopRoutes.recommended(st, shop)));
            return d;
        });
        srv.route("vip/payVipCard", r -> {
            JsonObject u = r.user();
            JsonObject c = seedRow(st, "vip_cards", r.i("card_id"));
            if (c == null) throw new StubServer.Fail(0, "会员卡不存在");
            return pay(st, r, u, i(c, "discount_price"), "购买" + s(c, "title"), "V", i(c, "id"), () -> {
                long from = Math.max(st.now(), l(u, "vip_expire"));
                u.addProperty("vip_expire", from + (long) i(c, "days") * DAY);
                u.addProperty("vip_level", 3);   // the app counts level 3 as a plus member
                st.notify(i(u, "uid"), "2", "会员开通成功", "您的会员有效期至" + date(l(u, "vip_expire")), "mishu://app?res=vip&page=vipStore");
            });
        });

        srv.route("gbuy/index", r -> {
            int shop = ShopRoutes.shopId(st, r);
            JsonArray list = new JsonArray();
            for (JsonElement gb : st.seed.getAsJsonArray("group_buys"))
                if (i(gb, "shop_id") == shop || shop == 0)
                    list.add(groupJson(st, r, gb.getAsJsonObject(), r.loggedIn() ? myGroupRow(st, i(r.user, "uid"), i(gb, "id")) : null));
            long start = st.startTime - Math.floorMod(st.startTime, DAY);
            JsonArray wrap = new JsonArray();
            wrap.add(obj("data", list, "group", obj("start_time", start, "end_time", start + 7L * DAY)));
            return obj("data", wrap, "banner", r.img(st.seed.get("gbuy_banner").getAsString()));
        });
        srv.route("gbuy/detail", r -> {
            JsonObject gb = seedRow(st, "group_buys", r.i("gbuy_id"));
            if (gb == null) throw new StubServer.Fail(0, "拼团不存在");
            return groupJson(st, r, gb, r.loggedIn() ? myGroupRow(st, i(r.user, "uid"), i(gb, "id")) : null);
        });
        srv.route("gbuy/create", r -> {
            JsonObject u = r.user();
            JsonObject gb = seedRow(st, "group_buys", r.i("gbuy_id"));
            if (gb == null) throw new StubServer.Fail(0, "拼团不存在");
            if (myGroupRow(st, i(u, "uid"), i(gb, "id")) != null) throw new StubServer.Fail(0, "您已参加过该拼团");
            // join the oldest group still open, else start one; a member's gbuy_status: 1 inviting, 2 full (GroupDetailPresenter, GroupAdapter)
            JsonObject leader = null;
            for (JsonObject p : st.table("gbuy_people"))
                if (i(p, "gbuy_id") == i(gb, "id") && i(p, "parent_id") == 0 && i(p, "gbuy_status") == 1) leader = p;
            // the coupon brings the price the server charges this user (v2, v3 for a plus member) down to the group price: one per price
            JsonObject g = st.goods.get(i(gb, "goods"));
            int price = st.unitPrice(g, "", u), couponTpl = (price == st.unitPrice(g, "", null) ? 100 : 200) + i(gb, "id");
            if (!st.couponTpl.containsKey(couponTpl)) {
                st.couponTpl.put(couponTpl, obj("id", couponTpl, "title", "拼团券：" + s(g, "title"), "type", 1, "discount_scale", price,
                        "discount_do", price - i(gb, "gbuy_price"), "discount_max", 0, "days", i(gb, "days"), "desc", "拼团成功后可用"));
            }
            JsonObject coupon = st.giveCoupon(i(u, "uid"), couponTpl, "gbuy");
            coupon.addProperty("status", 0);      // usable once the group is full
            int id = st.nextId("gbuy_people");
            JsonObject row = obj("id", id, "parent_id", leader == null ? 0 : i(leader, "id"), "gbuy_id", i(gb, "id"), "uid", i(u, "uid"),
                    "gbuy_status", 1, "coupons_destroy_time", l(coupon, "end_time"), "user_coupons_id", i(coupon, "id"));
            st.table("gbuy_people").add(0, row);
            int lid = leader == null ? id : i(leader, "id");
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject p : st.table("gbuy_people")) if (i(p, "id") == lid || i(p, "parent_id") == lid) members.add(p);
            if (members.size() >= i(gb, "people"))
                for (JsonObject p : members) {
                    p.addProperty("gbuy_status", 2);
                    for (JsonObject c : st.table("user_coupons")) if (i(c, "id") == i(p, "user_coupons_id")) c.addProperty("status", 1);
                    st.notify(i(p, "uid"), "3", "拼团成功", "拼团券已可使用，快去下单吧", "mishu://app?res=gbuy&page=detail&id=" + i(gb, "id"));
                }
            return obj("gbuy_people_id", id);
        });
        srv.route("gbuy/myGBuyLists", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject p : st.table("gbuy_people")) if (i(p, "uid") == uid) mine.add(p);
            JsonArray out = new JsonArray();
            for (JsonObject p : Store.page(mine, "id", r.l("pageid", 0), 10)) out.add(groupJson(st, r, seedRow(st, "group_buys", i(p, "gbuy_id")), p));
            return obj("data", out);
        });
    }

    // ------------------------------------------------------------------ invoices

    static void invoices(StubServer srv, Store st) {
        srv.route("invoice/getCanInvoiceOrder", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : OrderRoutes.myOrders(st, r.uid()))
                if (i(o, "order_status") >= 1 && i(o, "invoice_id") == 0 && i(o, "pay_money") > 0)
                    rows.add(obj("id", l(o, "id"), "title", s(o, "title"), "invoice_money", i(o, "pay_money") - i(o, "refund_money"), "create_time", l(o, "create_time")));
            return data(Store.page(rows, "id", r.l("pageid", 0), 10));
        });
        srv.route("invoice/getCanInvoiceWallet", r -> {
            int uid = r.uid();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : st.table("recharges"))
                if (i(c, "uid") == uid && i(c, "status") == 1 && i(c, "invoice_id") == 0)
                    rows.add(obj("id", i(c, "id"), "title", "钱包充值", "invoice_money", i(c, "money"), "create_time", l(c, "create_time")));
            return data(Store.page(rows, "id", r.l("pageid", 0), 10));
        });
        srv.route("invoice/getDefaultTemplate", r -> {
            int uid = r.uid();
            for (JsonObject v : st.table("invoices")) if (i(v, "uid") == uid && i(v, "invoice_type") == r.i("invoice_type")) return v.deepCopy();
            // no invoice yet: every field of the template (the app reads them as non-null), the address from the default delivery address
            String address = Store.GSON.toJson(obj("name", "", "phone", "", "province", "", "city", "", "district", "", "street", "", "edit", ""));
            for (JsonObject a : st.table("addresses")) if (i(a, "uid") == uid && i(a, "is_default") == 1) address = s(a, "address");
            return obj("invoice_type", r.i("invoice_type"), "title", r.i("invoice_type") == 2 ? "个人" : "", "duty_id", "",
                    "content", s(st.seed.getAsJsonObject("invoice"), "default_content"), "user_msg", "", "invoice_money", 0,
                    "shipping_fee", i(st.seed.getAsJsonObject("invoice"), "shipping_fee"), "create_time", 0, "address", address);
        });
        srv.route("invoice/addInvoice", r -> {
            int uid = r.uid();
            int type = r.i("invoice_type"), source = r.i("source_type");
            if (type != 1 && type != 2) throw new StubServer.Fail(0, "请选择发票类型");
            if (r.s("title").isEmpty()) throw new StubServer.Fail(0, "请填写发票抬头");
            if (type == 1 && !r.s("duty_id").matches("[0-9A-Za-z]{15,20}")) throw new StubServer.Fail(0, "请填写正确的税号");
            JsonObject addr = checkAddress(r, false);
            List<JsonObject> src = new ArrayList<>();
            int money = 0;
            for (String id : r.s("source").split(",")) {
                if (id.trim().isEmpty()) continue;
                JsonObject found = null;
                if (source == 1) {
                    for (JsonObject o : OrderRoutes.myOrders(st, uid)) if (String.valueOf(l(o, "id")).equals(id.trim()) && i(o, "order_status") >= 1) found = o;
                } else {
                    for (JsonObject c : st.table("recharges")) if (i(c, "uid") == uid && String.valueOf(i(c, "id")).equals(id.trim()) && i(c, "status") == 1) found = c;
                }
                if (found == null || i(found, "invoice_id") > 0) throw new StubServer.Fail(0, "所选订单不能开票");
                src.add(found);
                money += source == 1 ? i(found, "pay_money") - i(found, "refund_money") : i(found, "money");
            }
            if (src.isEmpty()) throw new StubServer.Fail(0, "请选择开票订单");
            JsonObject cfg = st.seed.getAsJsonObject("invoice");
            int fee = money >= i(cfg, "free_over") ? 0 : i(cfg, "shipping_fee");
            int id = st.nextId("invoice");
            for (JsonObject x : src) x.addProperty("invoice_id", id);
            st.table("invoices").add(0, obj("id", id, "uid", uid, "invoice_status", fee == 0 ? 1 : 0, "invoice_type", type, "title", r.s("title"),
                    "duty_id", r.s("duty_id"), "content", r.s("content").isEmpty() ? s(cfg, "default_content") : r.s("content"), "source_type", source,
                    "source", r.s("source"), "invoice_money", money, "user_msg", r.s("user_msg"), "address", Store.GSON.toJson(addr), "ex_id", "",
                    "ex_name", "", "shipping_fee", fee, "pay_money", 0, "sys_msg", fee == 0 ? "已提交，等待开票" : "请支付发票邮寄费",
                    "pay_succ_time", "", "create_time", st.now(), "update_time", String.valueOf(st.now()), "v_title", r.s("title")));
            return obj("invoice_id", id);
        });
        srv.route("invoice/payInvoice", r -> {
            JsonObject u = r.user();
            for (JsonObject v : st.table("invoices"))
                if (i(v, "id") == r.i("invoice_id") && i(v, "uid") == i(u, "uid")) {
                    if (i(v, "invoice_status") >= 1) throw new StubServer.Fail(2, "已支付");
                    return pay(st, r, u, i(v, "shipping_fee"), "发票邮寄费", "I", i(v, "id"), () -> {
                        v.addProperty("invoice_status", 1);
                        v.addProperty("pay_money", i(v, "shipping_fee"));
                        v.addProperty("pay_succ_time", String.valueOf(st.now()));
                        v.addProperty("sys_msg", "已提交，等待开票");
                    });
                }
            throw new StubServer.Fail(0, "发票不存在");
        });
        srv.route("invoice/getInvoiceList", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject v : st.table("invoices"))
                if (i(v, "uid") == uid) mine.add(obj("id", i(v, "id"), "v_title", s(v, "title"), "invoice_money", i(v, "invoice_money"), "create_time", l(v, "create_time")));
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
        srv.route("invoice/getInvoiceDetail", r -> {
            int uid = r.uid();
            for (JsonObject v : st.table("invoices")) if (i(v, "id") == r.i("id") && i(v, "uid") == uid) return v.deepCopy();
            throw new StubServer.Fail(0, "发票不存在");
        });
    }

    // ------------------------------------------------------------------ store fund

    /** 1 may buy, -3 may buy again, -2 sold out, -4 bought as many times as allowed. */
    static int fundUserStatus(JsonObject f, int sold, int mine) {
        if (sold + i(f, "price") > i(f, "fund_max")) return -2;
        if (mine >= i(f, "rules_buy_num")) return -4;
        return mine > 0 ? -3 : 1;
    }

    static JsonObject fundJson(Store st, StubServer.Req r, JsonObject f) {
        int people = 0, sold = 0;
        int mine = 0;
        for (JsonObject o : st.table("fund_orders"))
            if (i(o, "fund_id") == i(f, "id") && i(o, "order_status") == 1) {
                people++;
                sold += i(o, "price");
                if (r.user != null && i(o, "uid") == i(r.user, "uid")) mine++;
            }
        long start = st.startTime - Math.floorMod(st.startTime, DAY);
        return obj("id", i(f, "id"), "run_month", i(f, "run_month"), "price", i(f, "price"), "yield_rate_min", dbl(f, "yield_rate_min"),
                "yield_rate_max", dbl(f, "yield_rate_max"), "yield_type", s(f, "yield_type"), "sale_start_time", start,
                "sale_end_time", start + (long) i(f, "days") * DAY, "article_id", i(f, "article_id"), "v_current_user_status", fundUserStatus(f, sold, mine),
                "rules_buy_num", i(f, "rules_buy_num"), "rules_mlm_money", i(f, "rules_mlm_money"), "v_buy_people_count", people,
                "v_mlm_total", sold, "shop_id", i(f, "shop_id"), "is_sale", sold + i(f, "price") <= i(f, "fund_max") ? 1 : 0);
    }

    static JsonObject fundOrder(Store st, StubServer.Req r) throws StubServer.Fail {
        int uid = r.uid();
        for (JsonObject o : st.table("fund_orders")) if (l(o, "id") == r.l("order_id", 0) && i(o, "uid") == uid) return o;
        throw new StubServer.Fail(0, "订单不存在");
    }

    static void funds(StubServer srv, Store st) {
        srv.route("fund/index", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("funds")) {
                JsonObject f = fundJson(st, r, e.getAsJsonObject());
                JsonArray one = new JsonArray();
                one.add(f);
                out.add(obj("info", obj("sale_money", i(f, "v_mlm_total"), "join_people", i(f, "v_buy_people_count"),
                        "fund_max", i(e, "fund_max"), "shop_id", i(e, "shop_id")), "data", one));
            }
            return obj("data", out);
        });
        srv.route("fund/detail", r -> {
            JsonObject f = seedRow(st, "funds", r.i("fund_id"));
            if (f == null) throw new StubServer.Fail(0, "基金不存在");
            return fundJson(st, r, f);
        });
        srv.route("fund/pay", r -> {
            JsonObject u = r.user();
            JsonObject f = seedRow(st, "funds", r.i("fund_id"));
            if (f == null) throw new StubServer.Fail(0, "基金不存在");
            JsonObject fj = fundJson(st, r, f);
            if (i(fj, "is_sale") != 1) throw new StubServer.Fail(0, "基金已售罄");
            int bought = 0;
            for (JsonObject o : st.table("fund_orders")) if (i(o, "uid") == i(u, "uid") && i(o, "fund_id") == i(f, "id") && i(o, "order_status") == 1) bought++;
            if (bought >= i(f, "rules_buy_num")) throw new StubServer.Fail(0, "每人限购" + i(f, "rules_buy_num") + "份");
            long id = st.nextId("fund_order") + 30190000L;
            JsonObject o = obj("id", id, "uid", i(u, "uid"), "fund_id", i(f, "id"), "shop_id", i(f, "shop_id"), "user_coupons_id", 0,
                    "price", i(f, "price"), "pay_money", i(f, "price"), "parent_order_id", 0, "yield_type", s(f, "yield_type"),
                    "yield_rate_min", dbl(f, "yield_rate_min"), "yield_rate_max", dbl(f, "yield_rate_max"), "user_yield", 0, "shop_yield", 0,
                    "run_num", 0, "run_month", i(f, "run_month"), "start_time", 0, "end_time", 0, "create_time", st.now(), "order_status", 0);
            st.table("fund_orders").add(0, o);
            return pay(st, r, u, i(f, "price"), "购买" + s(f, "title"), "F", id, () -> {
                o.addProperty("order_status", 1);
                o.addProperty("start_time", st.now());
                o.addProperty("end_time", st.now() + (long) i(f, "run_month") * 30 * DAY);
            });
        });
        srv.route("fund/fundOrderList", r -> {
            int uid = r.uid(), type = r.i("type");
            List<JsonObject> mine = new ArrayList<>();
            // the app's tabs: 0 all paid, 1 investing (paid, before its end), 2 settling (paid, past its end), 3 settled (2: at the end, or quit)
            for (JsonObject o : st.table("fund_orders"))
                if (i(o, "uid") == uid && ((type == 0 && i(o, "order_status") > 0) || (i(o, "order_status") == 1 && type == (st.now() < l(o, "end_time") ? 1 : 2))
                        || (type == 3 && i(o, "order_status") == 2))) {
                    long months = Math.max(0, (st.now() - l(o, "start_time")) / (30L * DAY));
                    if (i(o, "order_status") == 1) {
                        o.addProperty("run_num", Math.min(months, i(o, "run_month")));
                        o.addProperty("user_yield", (int) (i(o, "price") * dbl(o, "yield_rate_min") / 100 / 12 * i(o, "run_num")));
                    }
                    mine.add(o);
                }
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
        srv.route("fund/fundOrderDetail", r -> fundOrder(st, r).deepCopy());
        srv.route("fund/cancelOrder", r -> {
            JsonObject o = fundOrder(st, r);
            if (i(o, "order_status") != 1) throw new StubServer.Fail(0, "该订单不能退出");
            int refund = i(o, "pay_money");
            if ("1".equals(r.s("is_prepare")))
                return obj("warning_msg", "提前退出将不再计算收益，退还本金" + Store.money(refund) + "元到可提现余额", "refund_money", refund);
            // settled with no yield (the app shows "quit"); the principal can then be withdrawn (the app opens TakeCashActivity)
            JsonObject me = r.user();
            o.addProperty("order_status", 2);
            o.addProperty("user_yield", 0);
            o.addProperty("end_time", st.now());
            me.addProperty("mlm_wallet", i(me, "mlm_wallet") + refund);
            st.table("mlm_log").add(0, obj("id", st.nextId("mlm_log"), "uid", i(me, "uid"), "mark", "基金退出退还本金", "money_do", refund, "create_time", st.now()));
            return obj("warning_msg", "已退出", "refund_money", refund);
        });
    }

    // ------------------------------------------------------------------ partner plan

    static double rate(Store st, JsonObject u) {
        for (JsonElement l : st.seed.getAsJsonArray("mlm_levels")) if (i(l, "level") == Math.max(1, i(u, "mlm_level"))) return dbl(l, "rate");
        return 0;
    }

    /** Commissions of a partner's customers' and team's orders, settled when an order completes. */
    static void settle(Store st, JsonObject me) {
        for (JsonObject o : st.table("orders")) {
            JsonObject buyer = st.users.get(i(o, "uid"));
            if (buyer == null || i(buyer, "parent_uid") != i(me, "uid")) continue;
            OrderRoutes.tick(st, o);
            if (!o.has("mlm_money")) o.addProperty("mlm_money", (int) Math.round(i(o, "pay_money") * rate(st, me)));
            // mlm_status as the app reads it: 1 paid (commission to come), 2 settled (commission paid), -1 void
            int s = i(o, "order_status");
            if (i(o, "mlm_status") != 2) o.addProperty("mlm_status", s == -1 ? -1 : s >= 1 ? 1 : 0);
            if (s == 3 && i(o, "mlm_status") == 1) {
                o.addProperty("mlm_status", 2);
                me.addProperty("mlm_wallet", i(me, "mlm_wallet") + i(o, "mlm_money"));
                me.addProperty("mlm_total", i(me, "mlm_total") + i(o, "mlm_money"));
                st.table("mlm_log").add(0, obj("id", st.nextId("mlm_log"), "uid", i(me, "uid"), "mark", "订单" + l(o, "id") + "佣金",
                        "money_do", i(o, "mlm_money"), "create_time", st.now()));
            }
        }
        for (JsonObject w : st.table("withdrawals")) {
            if (i(w, "payee_uid") != i(me, "uid")) continue;
            long t = l(w, "create_time");
            if (i(w, "transfer_status") == 0 && st.now() >= t + 600) {   // reviewed and passed
                w.addProperty("transfer_status", 2);
                w.addProperty("check_in_time", t + 600);
                w.addProperty("check_out_time", t + 600);
            }
            if (i(w, "transfer_status") == 2 && st.now() >= t + 3600) {
                w.addProperty("transfer_status", 3);
                w.addProperty("transfer_time", t + 3600);
                w.addProperty("update_time", t + 3600);
            }
        }
    }

    static JsonObject distributeInfo(Store st, JsonObject me) {
        settle(st, me);
        int subs = 0, team = 0, todayInvite = 0;
        for (JsonObject u : st.users.values())
            if (i(u, "parent_uid") == i(me, "uid")) {
                subs++;
                if (i(u, "in_parent_team") == 1) team++;
                if (MoreRoutes.day(l(u, "create_time")) == MoreRoutes.day(st.now())) todayInvite++;
            }
        return obj("sub_num", subs, "v_today_invite_num", todayInvite, "wallet", i(me, "mlm_wallet"), "virtual_money", 0,
                "mlm_total", i(me, "mlm_total"), "level", Math.max(1, i(me, "mlm_level")), "uid", i(me, "uid"),
                "level_start", l(me, "level_start"), "level_expire", l(me, "level_expire"), "team_num", team, "mlm_status", 1);
    }

    static void mlm(StubServer srv, Store st) {
        srv.route("mlm/center", r -> {
            // the user centre asks for the partner level also when nobody is logged in: a plain
            // failure then, as s=-2 (session expired) would log out and reopen the user centre again
            if ("abcd".equals(r.sesskey)) throw new StubServer.Fail(0, "请先登录");
            JsonObject me = r.user();
            JsonObject d = obj("info", distributeInfo(st, me));
            if (r.i("info") == 0) {
                d.add("tip", st.seed.get("mlm_tips").deepCopy());
                JsonArray ad = new JsonArray();
                ad.add(st.bannerJson(st.seed.get("mlm_ad"), r.base));
                d.add("ad", ad);
                int shop = st.shops.containsKey(r.i("shop_id")) ? r.i("shop_id") : 3;
                JsonArray gs = ShopRoutes.goodsList(st, r, shop, ShopRoutes.recommended(st, shop));
                for (JsonElement g : gs) ShopRoutes.mlmRate(st, r, g.getAsJsonObject());
                d.add("recommend_goods", gs);
            }
            return d;
        });
        srv.route("mlm/upgrade", r -> {
            JsonObject me = r.user();
            JsonObject info = distributeInfo(st, me);
            JsonObject up = obj("uid", i(me, "uid"), "parent_uid", i(me, "parent_uid"), "level", i(info, "level"), "level_start", l(me, "level_start"),
                    "level_expire", l(me, "level_expire"), "in_parent_team", i(me, "in_parent_team"), "wallet", i(me, "mlm_wallet"),
                    "mlm_total", i(me, "mlm_total"), "push_money", i(me, "mlm_total"), "team_num", i(info, "team_num"), "mlm_status", 1,
                    "create_time", String.valueOf(l(me, "create_time")), "update_time", String.valueOf(st.now()));
            JsonArray list = new JsonArray();
            for (JsonElement l : st.seed.getAsJsonArray("mlm_levels"))
                list.add(obj("is_sale", i(l, "level") > i(info, "level") ? 1 : 0, "level", i(l, "level"), "title", s(l, "title"),
                        "description", s(l, "description"), "pay_money", i(l, "pay_money"), "level_start", st.now(),
                        "level_expire", st.now() + (long) i(l, "days") * DAY));
            return obj("info", up, "list", list);
        });
        srv.route("mlm/upgradePay", r -> {
            JsonObject me = r.user();
            JsonObject lv = null;
            for (JsonElement l : st.seed.getAsJsonArray("mlm_levels")) if (i(l, "level") == r.i("level")) lv = l.getAsJsonObject();
            if (lv == null || i(lv, "level") <= Math.max(1, i(me, "mlm_level"))) throw new StubServer.Fail(0, "请选择更高的等级");
            JsonObject level = lv;
            return pay(st, r, me, i(lv, "pay_money"), "升级" + s(lv, "title"), "M", i(lv, "level"), () -> {
                me.addProperty("mlm_level", i(level, "level"));
                me.addProperty("level_start", st.now());
                me.addProperty("level_expire", st.now() + (long) i(level, "days") * DAY);
            });
        });
        srv.route("mlm/walletLog", r -> {
            JsonObject me = r.user();
            settle(st, me);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject x : st.table("mlm_log")) if (i(x, "uid") == i(me, "uid")) mine.add(x);
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
        srv.route("mlm/withdrawMoney", r -> {
            JsonObject me = r.user();
            settle(st, me);
            int type = r.i("payee_type"), money = r.i("money");
            if (type != 1 && type != 2 && type != 4) throw new StubServer.Fail(0, "请选择提现方式");
            if (money < i(st.seed, "mlm_withdraw_min")) throw new StubServer.Fail(0, "提现金额不能低于" + Store.money(i(st.seed, "mlm_withdraw_min")) + "元");
            if (money > i(me, "mlm_wallet")) throw new StubServer.Fail(0, "可提现佣金不足");
            if (type != 1 && (r.s("payee_account").isEmpty() || r.s("payee_show_name").isEmpty())) throw new StubServer.Fail(0, "请填写收款账户");
            if (type == 4 && r.s("bank_type").isEmpty()) throw new StubServer.Fail(0, "请选择银行");
            me.addProperty("mlm_wallet", i(me, "mlm_wallet") - money);
            String no = "T" + st.now() + st.nextId("withdraw");
            st.table("withdrawals").add(0, obj("transfer_no", no, "transfer_status", type == 1 ? 3 : 0, "payee_uid", i(me, "uid"),
                    "payee_account", type == 1 ? "钱包" : r.s("payee_account"), "payee_show_name", type == 1 ? s(me, "nickname") : r.s("payee_show_name"),
                    "payee_type", type, "money", money, "remark", "", "payer_admin", 0, "payer_show_name", "绿篮生鲜", "transaction_id", "",
                    "error_msg", "", "transfer_time", type == 1 ? st.now() : 0, "check_out_time", 0, "check_in_time", 0, "create_time", st.now(),
                    "update_time", st.now()));
            st.table("mlm_log").add(0, obj("id", st.nextId("mlm_log"), "uid", i(me, "uid"), "mark", "佣金提现", "money_do", -money, "create_time", st.now()));
            if (type == 1) st.addMoney(me, money, "佣金提现");
            return obj("transfer_no", no);
        });
        srv.route("mlm/withdrawMoneyLog", r -> {
            JsonObject me = r.user();
            settle(st, me);
            int type = r.i("type");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : st.table("withdrawals"))
                if (i(w, "payee_uid") == i(me, "uid") && (type == 0 || type == (i(w, "transfer_status") < 0 ? 4 : i(w, "transfer_status") == 0 ? 1
                        : i(w, "transfer_status") == 3 ? 3 : 2))) mine.add(w);   // tabs: 1 to review (0), 2 in review (1, 2), 3 done, 4 failed (< 0)
            int page = Math.max(1, r.i("page", 1)), from = (page - 1) * 10;
            return data(mine.subList(Math.min(from, mine.size()), Math.min(from + 10, mine.size())));
        });
        srv.route("mlm/mlmOrderList", r -> {
            JsonObject me = r.user();
            settle(st, me);
            int type = r.i("type");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : st.table("orders")) {
                JsonObject buyer = st.users.get(i(o, "uid"));
                if (buyer == null || i(buyer, "parent_uid") != i(me, "uid")) continue;
                int s = i(o, "order_status");
                boolean ok = type == 0 || (type == 1 && s >= 1 && s < 3) || (type == 2 && s == 3) || (type == 3 && i(o, "mlm_status") == 2) || (type == 4 && s == -1);
                if (!ok) continue;
                JsonObject c = o.deepCopy();
                c.remove("order_model");
                rows.add(c);
            }
            return data(Store.page(rows, "id", r.l("pageid", 0), 10));
        });
        srv.route("mlm/mlmOrderDetail", r -> {
            JsonObject me = r.user();
            settle(st, me);
            for (JsonObject o : st.table("orders")) {
                JsonObject buyer = st.users.get(i(o, "uid"));
                if (l(o, "id") != r.l("order_id", 0) || buyer == null || i(buyer, "parent_uid") != i(me, "uid")) continue;
                JsonArray goods = new JsonArray();
                for (JsonElement g : o.getAsJsonObject("order_model").getAsJsonArray("goods_list"))
                    goods.add(obj("id", l(g, "id"), "list_img", s(g, "list_img"), "title", s(g, "title"), "description", s(g, "description"),
                            "price", i(g, "price"), "discount_price", i(g, "discount_price"), "number", i(g, "number"),
                            "mlm_money", (int) Math.round((i(g, "subtotal") - i(g, "discount_fee")) * rate(st, me))));
                return obj("id", l(o, "id"), "mlm_money", i(o, "mlm_money"), "order_model", obj("goods_list", goods));
            }
            throw new StubServer.Fail(0, "订单不存在");
        });
        srv.route("mlm/myTeam", r -> {
            JsonObject me = r.user();
            int join = r.i("is_join");
            JsonArray out = new JsonArray();
            for (JsonObject u : st.users.values()) {
                // customers (is_join 0) are all invited users, those in the team too (the app shows them "已加入")
                if (i(u, "parent_uid") != i(me, "uid") || (join == 1 && i(u, "in_parent_team") != 1)) continue;
                int pushed = 0;
                for (JsonObject o : st.table("orders")) if (i(o, "uid") == i(u, "uid") && i(o, "mlm_status") == 2) pushed += i(o, "mlm_money");
                out.add(obj("uid", i(u, "uid"), "in_parent_team", i(u, "in_parent_team"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"),
                        "push_money", pushed, "team_num", 0));
            }
            return obj("data", out);
        });
        StubServer.Route join = r -> {
            JsonObject me = r.user();
            JsonObject u = st.users.get(r.i("uid"));
            if (u == null || i(u, "parent_uid") != i(me, "uid")) throw new StubServer.Fail(0, "该用户不是您的客户");
            u.addProperty("in_parent_team", "mlm/joinTeam".equals(r.path) ? 1 : 0);
            return null;
        };
        srv.route("mlm/joinTeam", join);
        srv.route("mlm/removeTeamPeople", join);
    }
}
