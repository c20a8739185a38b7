/*
 * Part of stubs/server, the stand-in for the app's backend: the remote config, the start-up
 * routes and the user's account (SMS login, session, profile, red dots, coupons, feedback,
 * sharing callbacks, join-us applications). The other areas are in ShopRoutes, CartRoutes and
 * MoreRoutes.
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.lanterel.mishufresh.stubserver.Store.DAY;
import static com.lanterel.mishufresh.stubserver.Store.arr;
import static com.lanterel.mishufresh.stubserver.Store.data;
import static com.lanterel.mishufresh.stubserver.Store.i;
import static com.lanterel.mishufresh.stubserver.Store.l;
import static com.lanterel.mishufresh.stubserver.Store.obj;
import static com.lanterel.mishufresh.stubserver.Store.s;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer srv, Store st) {
        register(srv, st);
        ShopRoutes.register(srv, st);
        CartRoutes.register(srv, st);
        OrderRoutes.register(srv, st);
        MoreRoutes.register(srv, st);
    }

    /** The JSON of AppConfig.RemoteConfig. */
    static JsonObject config(Store st, String base) {
        JsonObject o = obj("data_aes_password", "", "goods_detail_url", base + "/h5/goods_detail.html",
                "share_text", "绿篮生鲜：新鲜果蔬肉禽，30分钟送到家", "share_jump_to", base + "/html/share.html",
                "invoice_shipping_fee", i(st.seed.getAsJsonObject("invoice"), "shipping_fee"),
                "invoice_shipping_sale", i(st.seed.getAsJsonObject("invoice"), "free_over"),
                "invoice_default_content", s(st.seed.getAsJsonObject("invoice"), "default_content"),
                "show_fund_center", 1, "show_coupon_center_menu", 1, "show_my_group_menu", 1);
        o.add("wallet_charge_options", st.seed.get("recharge").deepCopy());
        o.add("app_update", st.seed.get("app_update").deepCopy());
        return o;
    }

    private static void register(StubServer srv, Store st) {
        // ------------------------------------------------------------ start-up
        srv.route("other/getAD", r -> {
            JsonObject ad = st.seed.getAsJsonObject("welcome_ad");
            long day0 = st.startTime - st.startTime % DAY;
            JsonObject screen = obj("img", r.img(s(ad, "img")), "gif", s(ad, "gif").isEmpty() ? "" : r.img(s(ad, "gif")),
                    "start_time", day0 + (long) i(ad, "start_days") * DAY, "end_time", day0 + (long) i(ad, "end_days") * DAY,
                    "show_time", i(ad, "show_time"), "jump_to", r.base + s(ad, "jump_to"));   // a page of this server: the app follows only http(s) ad links
            return obj("screen_ad", screen, "mlm_ad", st.bannerJson(st.seed.get("mlm_ad"), r.base));
        });

        // ------------------------------------------------------------ SMS and login
        srv.route("sms/send", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) throw new StubServer.Fail(0, "请输入正确的手机号");
            for (JsonObject t : st.smsTokens.values())
                if (s(t, "phone").equals(phone) && l(t, "sent") > st.now() - 60)
                    throw new StubServer.Fail(0, "验证码发送太频繁，请稍后再试");
            String code = String.format("%04d", Store.RANDOM.nextInt(10000));
            String token = Store.hex(8);
            st.smsTokens.put(token, obj("phone", phone, "code", code, "sent", st.now(),
                    "expire", st.now() + i(st.seed, "sms_code_ttl_seconds"), "used", 0));
            st.lastSms.put(phone, code);
            System.out.println("[stub-server] SMS to " + phone + ": 验证码 " + code + " (token " + token + ")");
            return obj("token", token);
        });
        srv.route("sms/check", r -> {
            checkCode(st, r, false);
            return null;
        });
        srv.route("user/login", r -> {
            String phone = r.s("p1");
            if (!phone.matches("1\\d{10}")) throw new StubServer.Fail(0, "请输入正确的手机号");
            JsonObject t = checkCode(st, r, true);
            if (!s(t, "phone").equals(phone)) throw new StubServer.Fail(0, "验证码错误");
            JsonObject u = null;
            for (JsonObject x : st.users.values()) if (s(x, "phone").equals(phone)) u = x;
            JsonArray coupons = new JsonArray();
            if (u == null) {
                int uid = st.nextId("uid");
                u = obj("uid", uid, "phone", phone, "nickname", "用户" + phone.substring(7), "avatar", "", "sex", 0,
                        "birthday", "", "money", 0, "integral", 0, "pay_password", "", "vip_level", 0, "vip_expire", 0,
                        "mlm_level", 0, "parent_uid", 0, "create_time", st.now());
                st.users.put(uid, u);
                for (JsonObject tpl : st.couponTpl.values())
                    if (i(tpl, "new_user") == 1) coupons.add(st.couponJson(tpl, st.giveCoupon(uid, i(tpl, "id"), "new_user"), r.base));
                st.notify(uid, "1", "欢迎来到绿篮生鲜", "新人券已放入您的账户，下单即可使用", "mishu://app?res=my&page=coupons");
            }
            u.addProperty("device_id", r.s("device_id"));
            return obj("userinfo", st.userJson(u, st.newSession(i(u, "uid"))), "coupons", coupons);
        });
        srv.route("user/logout", r -> {
            st.sessions.remove(r.sesskey);
            return null;
        });
        srv.route("user/refresh", r -> {
            JsonObject u = r.user();
            JsonObject sess = st.sessions.get(r.sesskey);
            sess.addProperty("expire", st.now() + i(st.seed, "session_ttl_seconds"));
            if (!r.s("device_id").isEmpty()) u.addProperty("device_id", r.s("device_id"));
            return st.userJson(u, r.sesskey);
        });
        srv.route("user/updateUserInfo", r -> {
            JsonObject u = r.user();
            JsonElement f = r.json("fields");
            if (f == null || !f.isJsonObject() || f.getAsJsonObject().size() == 0) throw new StubServer.Fail(0, "参数错误");
            for (Map.Entry<String, JsonElement> e : f.getAsJsonObject().entrySet()) {
                String k = e.getKey(), v = e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim();
                switch (k) {
                    case "nickname":
                        if (v.isEmpty() || v.length() > 20) throw new StubServer.Fail(0, "昵称长度不正确");
                        u.addProperty(k, v);
                        break;
                    case "sex":
                        if (!v.matches("[012]")) throw new StubServer.Fail(0, "性别不正确");
                        u.addProperty(k, Integer.parseInt(v));
                        break;
                    case "birthday":
                        if (!v.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new StubServer.Fail(0, "生日格式不正确");
                        u.addProperty(k, v);
                        break;
                    case "avatar":
                        if (!v.startsWith("http")) throw new StubServer.Fail(0, "头像地址不正确");
                        u.addProperty(k, v);
                        break;
                    case "phone":
                        if (!v.matches("1\\d{10}")) throw new StubServer.Fail(0, "请输入正确的手机号");
                        u.addProperty(k, v);
                        break;
                    default:
                        throw new StubServer.Fail(0, "不支持修改 " + k);
                }
            }
            return null;
        });

        // ------------------------------------------------------------ red dots, messages
        srv.route("notice/newMap", r -> {
            int uid = r.uid();
            long coupons = 0, withdraw = 0;
            for (JsonObject c : st.table("user_coupons")) if (i(c, "uid") == uid) coupons = Math.max(coupons, l(c, "pull_time"));
            for (JsonObject w : st.table("withdrawals")) if (i(w, "payee_uid") == uid) withdraw = Math.max(withdraw, l(w, "update_time"));
            return obj("vip", st.startTime, "coupons_center", st.startTime, "mlm_withdrawMoney", withdraw, "coupons", coupons);
        });
        srv.route("notice/index", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : st.table("notices")) if (i(n, "uid") == uid) mine.add(n);
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
        srv.route("notice/clear", r -> {
            int uid = r.uid();
            st.table("notices").removeIf(n -> i(n, "uid") == uid);
            return null;
        });

        // ------------------------------------------------------------ coupons
        srv.route("coupons/pullForAuto", r -> {
            int uid = r.uid();
            JsonArray got = new JsonArray();
            for (JsonObject tpl : st.couponTpl.values()) {
                if (i(tpl, "vip") != 1 || !st.isVip(r.user)) continue;       // members get their monthly coupon by themselves
                boolean has = false;
                for (JsonObject c : st.table("user_coupons"))
                    if (i(c, "uid") == uid && i(c, "coupon") == i(tpl, "id") && l(c, "pull_time") > st.now() - 30L * DAY) has = true;
                if (!has) got.add(st.couponJson(tpl, st.giveCoupon(uid, i(tpl, "id"), "auto"), r.base));
            }
            int fresh = 0;
            for (JsonObject c : st.table("user_coupons"))
                if (i(c, "uid") == uid && i(c, "seen") == 0) {
                    fresh++;
                    c.addProperty("seen", 1);
                }
            JsonObject d = data(toList(got));
            d.addProperty("new_coupons_num", fresh);
            return d;
        });
        srv.route("coupons/list", r -> {
            int uid = r.uid();
            List<JsonObject> out = new ArrayList<>();
            int fresh = 0;
            for (JsonObject c : st.table("user_coupons"))
                if (i(c, "uid") == uid && i(c, "status") == 1 && l(c, "end_time") >= st.now()) {
                    out.add(st.couponJson(st.couponTpl.get(i(c, "coupon")), c, r.base));
                    if (i(c, "seen") == 0) fresh++;
                }
            JsonObject d = data(out);
            d.addProperty("new_coupons_num", fresh);
            return d;
        });
        srv.route("coupons/history", r -> {
            int uid = r.uid();
            int type = r.i("type", 1);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.table("user_coupons")) {
                if (i(c, "uid") != uid) continue;
                boolean used = i(c, "status") == -1, expired = i(c, "status") == 1 && l(c, "end_time") < st.now();
                if (type == 1 ? used : expired) out.add(st.couponJson(st.couponTpl.get(i(c, "coupon")), c, r.base));
            }
            int page = r.i("page", 0), size = 10, from = page <= 0 ? 0 : (page - 1) * size;
            return data(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
        });
        srv.route("coupons/cdkey", r -> {
            int uid = r.uid();
            String key = r.need("key", "请输入兑换码").toUpperCase();
            for (JsonElement k : st.seed.getAsJsonArray("cdkeys")) {
                JsonObject ck = k.getAsJsonObject();
                if (!s(ck, "key").equalsIgnoreCase(key)) continue;
                for (JsonObject c : st.table("user_coupons"))
                    if (i(c, "uid") == uid && key.equals(s(c, "source"))) throw new StubServer.Fail(0, "您已兑换过该兑换码");
                if (i(ck, "uses") <= 0) throw new StubServer.Fail(0, "兑换码已被使用");
                ck.addProperty("uses", i(ck, "uses") - 1);
                JsonObject row = st.giveCoupon(uid, i(ck, "coupon"), key);
                return data(java.util.Collections.singletonList(st.couponJson(st.couponTpl.get(i(ck, "coupon")), row, r.base)));
            }
            throw new StubServer.Fail(0, "兑换码不存在");
        });
        srv.route("coupons/pullForPkg", r -> {
            int uid = r.uid();
            JsonObject tpl = st.couponTpl.get(r.i("id"));
            if (tpl == null) throw new StubServer.Fail(0, "优惠券不存在");
            return data(java.util.Collections.singletonList(st.couponJson(tpl, st.giveCoupon(uid, i(tpl, "id"), "pkg"), r.base)));
        });
        srv.route("coupons/getCouponsCenterList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject tpl : st.couponTpl.values()) {
                if (i(tpl, "center") != 1 && i(tpl, "vip") != 1) continue;
                JsonObject c = st.couponJson(tpl, null, r.base);
                int got = r.loggedIn() ? countCoupons(st, r.user, i(tpl, "id")) : 0;
                c.addProperty("v_is_get", got > 0 ? 1 : 0);
                c.addProperty("is_pull", got > 0 ? 1 : 0);
                out.add(c);
            }
            return data(out);
        });
        srv.route("coupons/pullVipCoupons", r -> {
            JsonObject u = r.user();
            JsonObject tpl = st.couponTpl.get(r.i("coupons_id"));
            if (tpl == null || (i(tpl, "center") != 1 && i(tpl, "vip") != 1)) throw new StubServer.Fail(0, "优惠券不存在");
            if (i(tpl, "vip") == 1 && !st.isVip(u)) throw new StubServer.Fail(0, "开通会员后才能领取");
            int max = Math.max(1, i(tpl, "pull_max"));
            if (countCoupons(st, u, i(tpl, "id")) >= max) throw new StubServer.Fail(0, "您已领取过该优惠券");
            st.giveCoupon(i(u, "uid"), i(tpl, "id"), "center");
            return null;
        });

        // ------------------------------------------------------------ feedback, sharing, join us
        srv.route("feedBack/add", r -> {
            int uid = r.uid();
            String content = r.s("content");
            if (content.isEmpty()) throw new StubServer.Fail(0, "请填写反馈内容");
            JsonElement pics = r.json("pics");
            JsonObject fb = obj("id", st.nextId("feedback"), "uid", uid, "shop_id", r.i("shop_id"), "type", r.i("type"),
                    "content", content, "admin_comment", "", "phone", r.s("phone"), "create_time", st.now());
            fb.add("pics", pics != null && pics.isJsonArray() ? pics : new JsonArray());
            st.table("feedback").add(0, fb);
            return null;
        });
        srv.route("feedBack/list", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject f : st.table("feedback")) if (i(f, "uid") == uid) mine.add(f);
            int from = r.i("pageid") * 10;
            return data(mine.subList(Math.min(from, mine.size()), Math.min(from + 10, mine.size())));
        });
        srv.route("feedBack/clear", r -> {
            int uid = r.uid();
            st.table("feedback").removeIf(f -> i(f, "uid") == uid);
            return null;
        });
        srv.route("other/sharePageCallBack", r -> {
            st.table("shares").add(obj("uid", r.loggedIn() ? r.uid() : 0, "time", st.now()));
            return null;
        });
        srv.route("integral/shareFriendTask", r -> {
            JsonObject u = r.user();
            once(st, r, u, "share", "分享好友");
            return null;
        });
        srv.route("joinUs/add", r -> {
            int uid = r.uid();
            JsonElement d = r.json("data");
            if (d == null || !d.isJsonArray() || d.getAsJsonArray().size() == 0) throw new StubServer.Fail(0, "请填写申请信息");
            for (JsonElement e : d.getAsJsonArray())
                if (!e.isJsonObject() || s(e, "key").isEmpty()) throw new StubServer.Fail(0, "申请信息格式不正确");
                else if (s(e, "text").isEmpty() && (!e.getAsJsonObject().has("images") || e.getAsJsonObject().getAsJsonArray("images").size() == 0))
                    throw new StubServer.Fail(0, "请填写" + s(e, "key"));
            st.table("joinus").add(0, obj("id", st.nextId("joinus"), "uid", uid, "content", Store.GSON.toJson(d), "create_time", st.now()));
            return null;
        });
        srv.route("joinUs/lists", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject j : st.table("joinus")) if (i(j, "uid") == uid) mine.add(j);
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
    }

    static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static int countCoupons(Store st, JsonObject u, int tplId) {
        int n = 0;
        for (JsonObject c : st.table("user_coupons")) if (i(c, "uid") == i(u, "uid") && i(c, "coupon") == tplId) n++;
        return n;
    }

    /** A points task done at most once a day: adds its points and reports them in globals_integral. */
    static boolean once(Store st, StubServer.Req r, JsonObject u, String task, String mark) {
        long day = st.now() - Math.floorMod(st.now() + 8 * 3600, DAY);    // China day
        for (JsonObject t : st.table("tasks_done"))
            if (i(t, "uid") == i(u, "uid") && s(t, "task").equals(task) && l(t, "time") >= day) return false;
        int pts = 0;
        for (JsonElement t : st.seed.getAsJsonArray("tasks")) if (s(t, "key").equals(task)) pts = i(t, "integral");
        st.table("tasks_done").add(obj("uid", i(u, "uid"), "task", task, "time", st.now()));
        if (pts > 0) {
            st.addPoints(u, pts, mark, 1, "", 0, 0);
            r.earn(pts, mark);
        }
        return true;
    }

    private static JsonObject checkCode(Store st, StubServer.Req r, boolean consume) throws StubServer.Fail {
        String verify = r.s("verify"), token = r.s("token");
        if (verify.isEmpty()) throw new StubServer.Fail(0, "请输入验证码");
        JsonObject t = st.smsTokens.get(token);
        if (t == null) throw new StubServer.Fail(0, "请先获取验证码");
        if (r.p.containsKey("phone") && !s(t, "phone").equals(r.s("phone"))) throw new StubServer.Fail(0, "验证码错误");
        if (i(t, "used") == 1 || l(t, "expire") < st.now()) throw new StubServer.Fail(0, "验证码已过期，请重新获取");
        if (!s(t, "code").equals(verify)) {
            t.addProperty("fails", i(t, "fails") + 1);
            if (i(t, "fails") >= 5) t.addProperty("used", 1);     // no guessing: five wrong codes end the token
            throw new StubServer.Fail(0, "验证码错误");
        }
        if (consume) t.addProperty("used", 1);
        return t;
    }

    static JsonObject checkCodeFor(Store st, StubServer.Req r) throws StubServer.Fail {
        return checkCode(st, r, true);
    }

    static JsonArray arrOf(List<JsonObject> l) {
        return arr(l);
    }
}
