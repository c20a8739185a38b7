/*
 * Part of stubs/server, the stand-in for the app's backend: the in-memory state, seeded from
 * data/seed.json, and the JSON shapes the app's entity classes read (Goods, Shop, Category, User,
 * Coupon...). Every route reads and changes this state under the server's lock.
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the stub backend's state in memory, built by the constructor from the seed JSON. It
 * indexes shops, top categories with a child-to-top map, goods with their options flattened by
 * option id, coupon templates, and users whose vip_expire and create_time are set from now().
 * now() is wall-clock seconds plus clockOffset, and sessions, coupons and VIP checks all read it.
 * Stock per shop is filled lazily from the seed's shop_stock override, else from the goods' own
 * stock. The public accessors lock on the Store and return deep copies, while the package helpers
 * build the JSON shapes the routes return.
 */
public class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final int DAY = 86400;

    final JsonObject seed;
    final long startTime = System.currentTimeMillis() / 1000;
    long clockOffset;

    final Map<Integer, JsonObject> shops = new LinkedHashMap<>();
    final Map<Integer, JsonObject> goods = new LinkedHashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();   // top level, in order
    final Map<Integer, Integer> parentOf = new HashMap<>();             // child category -> top
    final Map<Integer, JsonObject> options = new HashMap<>();            // option id -> {id, goods_id, group, name, fee}
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> couponTpl = new LinkedHashMap<>();
    final Map<String, Map<Integer, Integer>> stock = new HashMap<>();    // shop -> goods -> qty
    final Map<String, JsonObject> sessions = new HashMap<>();            // key -> {uid, expire}
    final Map<String, JsonObject> smsTokens = new HashMap<>();           // token -> {phone, code, expire, used}
    final Map<String, String> lastSms = new HashMap<>();
    /** uid -> shop -> cart lines {goods_id, option_select, number, checked, from, time} */
    final Map<Integer, Map<Integer, List<JsonObject>>> carts = new HashMap<>();
    /** every table that grows with use: "user_coupons", "orders", "wallet_log"... */
    final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> ids = new HashMap<>();
    /** Alipay/WeChat payments the app started and nobody has paid, by kind + id ("F" + fund order id, "M" + level, "V" + VIP card): what paying does. */
    final Map<String, Runnable> unpaid = new HashMap<>();

    public Store(File seedFile) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, JsonObject.class);
        }
        for (JsonElement e : seed.getAsJsonArray("shops")) shops.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            categories.put(i(c, "id"), c);
            for (JsonElement ch : c.getAsJsonArray("children")) parentOf.put(i(ch, "id"), i(c, "id"));
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            goods.put(i(g, "id"), g);
            if (g.has("options"))
                for (JsonElement grp : g.getAsJsonArray("options"))
                    for (JsonElement o : grp.getAsJsonObject().getAsJsonArray("list")) {
                        JsonObject op = o.getAsJsonObject().deepCopy();
                        op.addProperty("goods_id", i(g, "id"));
                        op.addProperty("group", s(grp, "group"));
                        options.put(i(op, "id"), op);
                    }
        }
        for (JsonElement e : seed.getAsJsonArray("coupons")) couponTpl.put(i(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            int days = i(u, "vip_days");
            u.addProperty("vip_expire", days > 0 ? now() + (long) days * DAY : 0);
            u.addProperty("create_time", now() - 30 * DAY);
            users.put(i(u, "uid"), u);
            ids.put("uid", Math.max(ids.getOrDefault("uid", 0), i(u, "uid")));
        }
        ids.put("order", 20190000);
    }

    /** The seed file: -Dstubserver.seed, else stubs/server/data/seed.json under the working folder or a parent. */
    public static File findSeed() {
        String prop = System.getProperty("stubserver.seed");
        if (prop != null) return new File(prop);
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/server/data/seed.json");
            if (f.isFile()) return f;
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/server/data/seed.json not found from " + new File("").getAbsolutePath());
    }

    public long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    int nextId(String kind) {
        int n = ids.getOrDefault(kind, 0) + 1;
        ids.put(kind, n);
        return n;
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A copy of the rows of a table (tests read what the app did). */
    public List<JsonObject> rows(String name) {
        synchronized (this) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : table(name)) out.add(o.deepCopy());
            return out;
        }
    }

    /** Sets a shop's stock of a goods, as the shop's staff would after a count (tests: goods selling out). */
    public void setStock(int shopId, int goodsId, int qty) {
        synchronized (this) {
            stockOf(shopId, goodsId);
            stock.get(String.valueOf(shopId)).put(goodsId, qty);
        }
    }

    /** A copy of a user's cart lines in a shop ({goods_id, option_select, number, checked, ...}). */
    public List<JsonObject> cartLines(int uid, int shopId) {
        synchronized (this) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : carts.getOrDefault(uid, new HashMap<>()).getOrDefault(shopId, new ArrayList<>())) out.add(o.deepCopy());
            return out;
        }
    }

    /** A copy of a user ({uid, phone, money, integral, ...}), or null. */
    public JsonObject user(int uid) {
        synchronized (this) {
            JsonObject u = users.get(uid);
            return u == null ? null : u.deepCopy();
        }
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---------------------------------------------------------------- sessions, SMS

    JsonObject userForSession(String key) {
        JsonObject s = key == null ? null : sessions.get(key);
        if (s == null) return null;
        if (l(s, "expire") < now()) {
            sessions.remove(key);
            return null;
        }
        return users.get(i(s, "uid"));
    }

    String newSession(int uid) {
        String key = hex(16);
        JsonObject s = new JsonObject();
        s.addProperty("uid", uid);
        s.addProperty("expire", now() + i(seed, "session_ttl_seconds"));
        sessions.put(key, s);
        return key;
    }

    String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    // ---------------------------------------------------------------- JSON helpers

    static int i(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static long l(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double dbl(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String s(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n + 1 < kv.length; n += 2) o.add((String) kv[n], el(kv[n + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonObject data(Iterable<? extends JsonElement> items) {
        return obj("data", arr(items));
    }

    /** Cursor paging: rows after the one whose key equals cursor (0 = from the start), at most size. */
    static List<JsonObject> page(List<JsonObject> rows, String key, long cursor, int size) {
        List<JsonObject> out = new ArrayList<>();
        boolean on = cursor <= 0;
        for (JsonObject r : rows) {
            if (on) {
                if (out.size() >= size) break;
                out.add(r);
            } else if (l(r, key) == cursor) {
                on = true;
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- shops, stock, prices

    JsonObject shop(int id) {
        JsonObject s = shops.get(id);
        return s != null ? s : shops.get(3);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    JsonObject shopJson(JsonObject sh, String base) {
        JsonObject o = obj("id", i(sh, "id"), "name", s(sh, "name"), "address", s(sh, "address"),
                "lat", dbl(sh, "lat"), "lon", dbl(sh, "lng"), "offline", i(sh, "offline"), "status", i(sh, "status"),
                "open_time", s(sh, "open_time"), "end_time", s(sh, "end_time"), "phone", s(sh, "phone"),
                "img", base + "/static/img/shop_" + i(sh, "id") + "_600x300.jpg", "jump_to", "");
        JsonArray hot = new JsonArray();
        for (JsonElement w : seed.getAsJsonObject("home").getAsJsonArray("search")) hot.add(w);
        o.add("hot_search", hot);
        JsonArray ads = new JsonArray();
        ads.add(obj("img", base + "/static/img/my_ad_" + i(sh, "id") + "_750x200.jpg", "jump_to", "mishu://app?res=vip&page=vipStore"));
        o.add("my_ads", ads);
        return o;
    }

    int stockOf(int shopId, int goodsId) {
        Map<Integer, Integer> m = stock.computeIfAbsent(String.valueOf(shopId), k -> new HashMap<>());
        Integer q = m.get(goodsId);
        if (q == null) {
            JsonObject over = seed.has("shop_stock") ? seed.getAsJsonObject("shop_stock").getAsJsonObject(String.valueOf(shopId)) : null;
            q = over != null && over.has(String.valueOf(goodsId)) ? i(over, String.valueOf(goodsId)) : i(goods.get(goodsId), "stock");
            m.put(goodsId, q);
        }
        return q;
    }

    void takeStock(int shopId, int goodsId, int n) {
        stock.get(String.valueOf(shopId)).put(goodsId, stockOf(shopId, goodsId) - n);
    }

    boolean isVip(JsonObject user) {
        return user != null && l(user, "vip_expire") > now();
    }

    /** The price the user pays for one unit: v2, the price the app shows everyone (v3 for a plus member, level 3), plus option fees. */
    int unitPrice(JsonObject g, String optionSelect, JsonObject user) {
        JsonArray vip = g.getAsJsonArray("vip");
        int p = isVip(user) && i(user, "vip_level") >= 3 && vip.get(1).getAsInt() >= 0 ? vip.get(1).getAsInt() : vip.get(0).getAsInt();
        for (int id : optionIds(optionSelect)) {
            JsonObject op = options.get(id);
            if (op != null && i(op, "goods_id") == i(g, "id")) p += i(op, "fee");
        }
        return p;
    }

    static List<Integer> optionIds(String sel) {
        List<Integer> out = new ArrayList<>();
        if (sel == null) return out;
        for (String part : sel.split(",")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (id > 0 && !out.contains(id)) out.add(id);
            } catch (NumberFormatException ignored) {
                // "null", "" and "0" select nothing
            }
        }
        return out;
    }

    /** The goods' option selection as the app keeps it: "" or ids joined by ',' (only ids of this goods). */
    String normOptions(int goodsId, String sel) {
        StringBuilder sb = new StringBuilder();
        for (int id : optionIds(sel)) {
            JsonObject op = options.get(id);
            if (op == null || i(op, "goods_id") != goodsId) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    /** Default selection of a goods with options: its first "单位" option. */
    String defaultOptions(JsonObject g) {
        if (!g.has("options")) return "";
        for (JsonElement grp : g.getAsJsonArray("options"))
            if (s(grp, "group").contains("单位"))
                return String.valueOf(i(grp.getAsJsonObject().getAsJsonArray("list").get(0), "id"));
        return "";
    }

    String optionNames(String sel) {
        StringBuilder sb = new StringBuilder();
        for (int id : optionIds(sel)) {
            JsonObject op = options.get(id);
            if (op == null) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(s(op, "name"));
        }
        return sb.toString();
    }

    /** 1 on sale, -1 no such goods, -2 off the shelf, -3 out of stock (for this shop). */
    int goodsStatus(JsonObject g, int shopId) {
        if (g == null) return -1;
        if (i(g, "status") < 1) return i(g, "status");
        return stockOf(shopId, i(g, "id")) <= 0 ? -3 : 1;
    }

    // ---------------------------------------------------------------- entity shapes

    /** entity.Goods, as seen from a shop by a user; cart number and check from the cart line. */
    JsonObject goodsJson(JsonObject g, int shopId, JsonObject user, String base, JsonObject cartLine) {
        int id = i(g, "id");
        String sel = cartLine != null ? s(cartLine, "option_select") : defaultOptions(g);
        int inv = Math.max(0, stockOf(shopId, id));
        JsonArray vip = g.getAsJsonArray("vip");
        JsonObject o = obj("id", id, "goods_sn", s(g, "sn"), "category_id", i(g, "cat"), "article_id", i(g, "article_id"),
                "title", s(g, "title"), "full_name", s(g, "title") + " " + s(g, "spec"), "description", s(g, "desc"),
                "list_img", base + "/static/img/goods_" + id + "_" + s(g, "img") + ".png",
                "price", i(g, "price") + feeOf(id, sel), "discount_price", i(g, "market_price"),
                "vip_price", obj("v2", vip.get(0).getAsInt() + feeOf(id, sel), "v3", vip.get(1).getAsInt() + feeOf(id, sel)),
                "vip_plus_ad", "开通VIP+再省" + money(vip.get(0).getAsInt() - vip.get(1).getAsInt()) + "元",
                "mlm_rate", 5, "inventory", inv, "final_inventory", inv, "inventory_type", s(g, "unit"),
                "status", goodsStatus(g, shopId), "sell_count", i(g, "sell"), "pre_sale_time", preSaleTime(g),
                "shop_recommend", i(g, "recommend"), "weight", i(g, "weight"), "is_weight", i(g, "is_weight"),
                "v_cart_number", cartLine != null ? i(cartLine, "number") : 0,
                "v_cart_check", cartLine != null ? i(cartLine, "checked") : 0,
                "goods_option_select", sel);
        JsonArray detail = new JsonArray();
        for (int n = 1; n <= 3; n++)
            detail.add(obj("img", base + "/static/img/detail_" + id + "_" + s(g, "img") + "_" + n + "_750x750.jpg", "gif", "", "type", 1));
        o.add("detail_img", detail);
        JsonArray optGroups = new JsonArray();
        if (g.has("options"))
            for (JsonElement grp : g.getAsJsonArray("options")) {
                JsonArray list = new JsonArray();
                int sort = 0;
                for (JsonElement op : grp.getAsJsonObject().getAsJsonArray("list"))
                    list.add(obj("id", i(op, "id"), "goods_id", id, "finished_option_id", 0, "option_group", s(grp, "group"),
                            "option_name", s(op, "name"), "fee", i(op, "fee"), "inventory_do", 1, "is_list_split", 0,
                            "sort_order", sort++, "list_img", "", "detail_img", ""));
                optGroups.add(list);
            }
        o.add("v_goods_option", optGroups);
        JsonArray tags = new JsonArray();
        if (g.has("tags")) tags = g.getAsJsonArray("tags").deepCopy();
        JsonObject promo = promotionOf(id);
        if (promo != null) {
            o.addProperty("discount_icon", "促");
            o.addProperty("discount_title", s(promo, "title"));
            tags.add(s(promo, "title"));
            JsonArray dl = new JsonArray();
            dl.add(discountJson(promo));
            o.add("discount_list", dl);
        }
        o.add("discount_tags", tags);
        JsonArray extra = new JsonArray();
        extra.add(el(java.util.Arrays.asList("规格", s(g, "spec"))));
        extra.add(el(java.util.Arrays.asList("条码", s(g, "barcode"))));
        o.add("extra", extra);
        if (cartLine != null && cartLine.has("price_tags")) o.add("v_price_tags", cartLine.get("price_tags"));
        return o;
    }

    /** A pre-sale goods ("pre_sale_days" in the seed) ships on the day that many days ahead (0:00 in the shops' time zone, unix s); 0 otherwise. */
    long preSaleTime(JsonObject g) {
        int days = i(g, "pre_sale_days");
        if (days <= 0) return 0;
        long local = now() + 8 * 3600 + (long) days * DAY;
        return local - Math.floorMod(local, (long) DAY) - 8 * 3600;
    }

    private int feeOf(int goodsId, String sel) {
        int fee = 0;
        for (int oid : optionIds(sel)) {
            JsonObject op = options.get(oid);
            if (op != null && i(op, "goods_id") == goodsId) fee += i(op, "fee");
        }
        return fee;
    }

    static String money(int fen) {
        return String.format(java.util.Locale.ROOT, "%.2f", fen / 100.0);
    }

    /** The merge ("满减") promotion a goods belongs to, if any. */
    JsonObject promotionOf(int goodsId) {
        for (JsonElement p : seed.getAsJsonArray("promotions"))
            if ("merge".equals(s(p, "type")) && p.getAsJsonObject().getAsJsonArray("goods").contains(new JsonPrimitive(goodsId)))
                return p.getAsJsonObject();
        return null;
    }

    /** entity.Discount of a promotion. */
    JsonObject discountJson(JsonObject promo) {
        String page = s(promo, "type") + ("redeem".equals(s(promo, "type")) ? "_goods_list" : "_goods_list");
        String jump = "mishu://app?res=sale&page=" + page + "&sale_id=" + i(promo, "id");
        return obj("name", s(promo, "title"), "tag", "merge".equals(s(promo, "type")) ? "满减" : "optional".equals(s(promo, "type")) ? "N元任选" : "换购",
                "title", s(promo, "txt"), "jump_to", jump, "link", obj("title", "去凑单", "jump_to", jump));
    }

    JsonObject categoryJson(JsonObject c, String base, boolean withChildren) {
        int id = i(c, "id");
        JsonObject o = obj("id", id, "parent_id", parentOf.getOrDefault(id, 0), "name", s(c, "name"),
                "img", base + "/static/img/cat_" + id + "_120x120.png", "large_img", base + "/static/img/cat_" + id + "_large_750x300.jpg",
                "gif", "", "jump_to", "mishu://app?res=goods&page=category&id=" + id);
        if (categories.containsKey(id))
            o.add("banner", obj("img", base + "/static/img/cat_banner_" + id + "_750x240.jpg", "gif", "", "jump_to", "mishu://app?res=goods&page=category&id=" + id));
        if (withChildren && c.has("children")) {
            JsonArray ch = new JsonArray();
            for (JsonElement x : c.getAsJsonArray("children")) ch.add(categoryJson(x.getAsJsonObject(), base, false));
            o.add("children", ch);
        }
        return o;
    }

    JsonObject bannerJson(JsonElement b, String base) {
        return obj("img", base + "/static/img/" + s(b, "img"), "gif", "", "jump_to", s(b, "jump_to"));
    }

    /** entity.User; key only at login and refresh. */
    JsonObject userJson(JsonObject u, String key) {
        JsonObject o = obj("uid", i(u, "uid"), "phone", s(u, "phone"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"),
                "sex", i(u, "sex"), "birthday", s(u, "birthday"), "user_level", isVip(u) ? Math.max(2, i(u, "vip_level")) : 0,
                "vip_expire", l(u, "vip_expire"), "vip_dis_total", i(u, "vip_dis_total"), "integral", i(u, "integral"));
        if (key != null) o.addProperty("key", key);
        return o;
    }

    /** entity.Coupon of a user's coupon row (or of a template when row is null). */
    JsonObject couponJson(JsonObject tpl, JsonObject row, String base) {
        JsonObject o = obj("id", row != null ? i(row, "id") : i(tpl, "id"), "coupons_id", i(tpl, "id"), "title", s(tpl, "title"),
                "type", i(tpl, "type"), "discount_scale", i(tpl, "discount_scale"), "discount_do", i(tpl, "discount_do"),
                "discount_max", i(tpl, "discount_max"), "desc", s(tpl, "desc"), "pull_once", Math.max(1, i(tpl, "pull_once")),
                "pull_max", i(tpl, "pull_max"), "num", 1, "for_goods", "", "auto", i(tpl, "vip") == 1 ? 3 : i(tpl, "new_user"),   // the app marks members-only coupons by auto 3
                "background_img", base + "/static/img/coupon_bg_" + i(tpl, "type") + "_690x200.png", "good_solid_scope", "全场通用",
                "jump_to", "mishu://app?res=home", "show_status", 1);
        if (row != null) {
            int status = i(row, "status");
            if (status == 1 && l(row, "end_time") < now()) status = 0;
            o.addProperty("status", status);
            o.addProperty("pull_time", l(row, "pull_time"));
            o.addProperty("start_time", l(row, "start_time"));
            o.addProperty("end_time", l(row, "end_time"));
            o.addProperty("is_pull", 1);
            o.addProperty("v_is_get", 1);
            o.addProperty("create_time", String.valueOf(l(row, "pull_time")));
            o.addProperty("update_time", String.valueOf(l(row, "update_time")));
        } else {
            o.addProperty("status", 1);
            o.addProperty("start_time", now());
            o.addProperty("end_time", now() + (long) i(tpl, "days") * DAY);
        }
        return o;
    }

    /** Gives a user a coupon of a template; returns the row. */
    JsonObject giveCoupon(int uid, int tplId, String source) {
        JsonObject tpl = couponTpl.get(tplId);
        JsonObject row = obj("id", nextId("user_coupon"), "uid", uid, "coupon", tplId, "status", 1, "pull_time", now(),
                "start_time", now(), "end_time", now() + (long) i(tpl, "days") * DAY, "update_time", now(), "source", source, "seen", 0);
        table("user_coupons").add(row);
        return row;
    }

    // ---------------------------------------------------------------- wallet, points, notices

    void addMoney(JsonObject u, int delta, String mark) {
        u.addProperty("money", i(u, "money") + delta);
        table("wallet_log").add(0, obj("id", nextId("wallet_log"), "uid", i(u, "uid"), "mark", mark, "money", i(u, "money"),
                "money_do", delta, "create_time", now()));
    }

    void addPoints(JsonObject u, int delta, String mark, int type, String bindKey, int goodsId, long orderId) {
        u.addProperty("integral", i(u, "integral") + delta);
        table("points_log").add(0, obj("id", nextId("points_log"), "uid", i(u, "uid"), "type", type, "mark", mark,
                "integral", i(u, "integral"), "bind_key", bindKey, "integral_do", delta, "goods_id", goodsId,
                "order_id", orderId, "create_time", now()));
    }

    void notify(int uid, String type, String title, String summary, String jumpTo) {
        table("notices").add(0, obj("id", nextId("notice"), "uid", uid, "title", title, "type", type, "icon", "",
                "summary", summary, "jump_to", jumpTo, "create_time", now()));
    }

    /** The remote config file AppConfig reads. */
    JsonObject config(String base) {
        return Routes.config(this, base);
    }
}
