/*
 * Part of stubs/server, the stand-in for the app's backend: orders (creation, payment, states,
 * cancelling), the wallet and its payment password, the user's counters, delivery traces and
 * after-sale applications. Third-party payments (Alipay, WeChat Pay) are never completed here:
 * they answer "unpaid". Orders move on with the server's clock: paid -> delivering after 20
 * minutes -> complete 30 minutes later; after-sale applications are handled and refunded to the
 * wallet within the hour. Weighed goods are weighed unit by unit when the order leaves the shop
 * (v_price_tags), and a unit short of its nominal weight is refunded to the wallet. An order whose
 * delivery slot lies on a later day than its payment goes by the carrier (顺丰速运, a waybill
 * number, traced through other/expressQuery) instead of the shop's own courier. Cancelling a paid
 * order records a cancel refund (service_type 2) among the after-sales.
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.lanterel.mishufresh.stubserver.Store.data;
import static com.lanterel.mishufresh.stubserver.Store.i;
import static com.lanterel.mishufresh.stubserver.Store.l;
import static com.lanterel.mishufresh.stubserver.Store.obj;
import static com.lanterel.mishufresh.stubserver.Store.s;

/**
 * Advances orders lazily: order, myOrders and other/expressQuery call tick on an order before
 * using it, so expiry cancelling, the move to delivering with weighing refunds, and completion
 * with reward points happen only when a request touches that order; tickAfterSale does the same
 * for after-sale rows in their list and detail routes. buy checks the shop, the address, the
 * shortfall choice and stock, and prices the items through CartRoutes. It then takes stock, marks
 * any coupon used, deducts points, puts the order at the head of the orders table and trims the
 * cart, and marks a zero-pay order paid at once. order/pay spends wallet money first. When the
 * wallet covers the whole amount, it marks the order paid and reports this as a Fail with code 2
 * instead of a normal answer; otherwise thirdParty returns an unsigned order string for the rest.
 * cancel gives back wallet money, points, the coupon and stock before setting the status to -1.
 */
final class OrderRoutes {
    static final int PAY_TIMEOUT = 30 * 60, TO_DELIVERY = 20 * 60, TO_DONE = 30 * 60;
    /** How long after completion goods may be returned (order and goods after_sale_time). */
    static final int AFTER_SALE_WINDOW = 7 * 24 * 3600;

    private OrderRoutes() {
    }

    static JsonObject buy(Store st, StubServer.Req r) throws StubServer.Fail {
        JsonObject u = r.user();
        int shop = ShopRoutes.shopId(st, r);
        if (i(st.shops.get(shop), "status") < 1) throw new StubServer.Fail(0, "门店暂停营业");
        List<JsonObject> items = CartRoutes.orderItems(st, r);
        String address = r.s("address");
        JsonElement addr = r.json("address");
        if (!address.isEmpty() && (addr == null || !addr.isJsonObject() || s(addr, "name").isEmpty() || !s(addr, "phone").matches("1\\d{10}")))
            throw new StubServer.Fail(0, "收货地址不完整");
        if (r.i("refund_type") <= 0) throw new StubServer.Fail(0, "请选择缺货处理方式");
        for (JsonObject it : items) {
            JsonObject g = st.goods.get(i(it, "goods_id"));
            int status = st.goodsStatus(g, shop);
            if (status == -2) throw new StubServer.Fail(0, s(g, "title") + " 已下架");
            if (st.stockOf(shop, i(g, "id")) < i(it, "number")) throw new StubServer.Fail(0, s(g, "title") + " 库存不足");
        }
        CartRoutes.Priced p = CartRoutes.price(st, r, shop, items, r.i("descount", 1) == 1, address.isEmpty() ? 0 : 1,
                r.i("user_coupons_id", -1), r.i("integral"));
        long id = st.nextId("order");
        JsonArray goodsList = new JsonArray();
        JsonArray imgs = new JsonArray();
        StringBuilder desc = new StringBuilder();
        int n = 0;
        for (JsonObject line : p.lines) {
            JsonObject g = line.getAsJsonObject("goods");
            JsonObject view = st.goodsJson(g, shop, u, r.base, obj("option_select", s(line, "option_select"), "number", i(line, "number"), "checked", 1));
            st.takeStock(shop, i(g, "id"), i(line, "number"));
            if (imgs.size() < 3) imgs.add(s(view, "list_img"));
            if (desc.length() > 0) desc.append('，');
            desc.append(s(g, "title")).append('×').append(i(line, "number"));
            String t = String.valueOf(st.now());
            JsonObject gi = obj("id", id * 100 + (++n), "order_id", id, "goods_id", i(g, "id"), "goods_status", 1, "number", i(line, "number"),
                    "goods_weight", i(g, "weight") * i(line, "number"), "title", s(g, "title"), "list_img", s(view, "list_img"),
                    "description", s(g, "spec"), "price", i(line, "unit"), "discount_price", i(line, "unit") - i(line, "cut") / Math.max(1, i(line, "number")),
                    "subtotal", i(line, "subtotal"), "discount_fee", i(line, "cut"), "refund_money", 0, "refund_weight_money", 0,
                    "standard_name", st.optionNames(s(line, "option_select")), "standard_group", "", "v_price_tags", new JsonArray(),
                    "refund_msg", "", "after_sale_id", 0, "after_sale_time", AFTER_SALE_WINDOW, "create_time", t, "update_time", t,
                    "goods_option_select", s(line, "option_select"), "v_goods_option", view.get("v_goods_option"));
            goodsList.add(gi);
        }
        if (p.lines.isEmpty()) throw new StubServer.Fail(0, "没有可购买的商品");
        String title = s(p.lines.get(0).getAsJsonObject("goods"), "title") + (p.lines.size() > 1 ? "等" + p.count + "件商品" : "");
        JsonObject o = obj("id", id, "uid", i(u, "uid"), "shop_id", shop, "title", title, "description", desc.toString(),
                "short_img", Store.GSON.toJson(imgs), "goods_num", p.count, "goods_amount", p.goodsAmount, "goods_weight", p.weight,
                "order_status", 0, "error_status", 0, "order_amount", p.orderAmount,
                "coupons_id", p.coupon == null ? 0 : i(p.coupon, "id"), "wallet_integral", p.points,
                "discount_info", Store.GSON.toJson(p.info), "pay_money", p.payMoney, "wallet_pay", 0, "online_pay", 0,
                "pay_type", 0, "pay_id", "", "pay_succ_time", 0, "expire_time", st.now() + PAY_TIMEOUT, "create_time", st.now(),
                "order_model", obj("goods_list", goodsList), "ex_time", 0, "shipping_type", address.isEmpty() ? 2 : 1,
                "shipping_time", r.l("shipping_time", 0), "shipping_time2", r.l("shipping_time2", 0), "address", address,
                "user_msg", r.s("user_msg"), "ex_id", "", "ex_name", "", "ex_user", "", "ex_user_phone", "",
                "refund_type", r.i("refund_type"), "refund_money", 0, "refund_msg", "", "after_sale_id", 0, "finish_time", 0,
                "after_sale_time", AFTER_SALE_WINDOW, "invoice_id", 0);
        if (p.coupon != null) {
            p.coupon.addProperty("status", -1);
            p.coupon.addProperty("update_time", st.now());
        }
        if (p.points > 0) st.addPoints(u, -p.points, "订单抵扣", 2, "", 0, id);
        st.table("orders").add(0, o);
        // the bought goods leave the cart
        List<JsonObject> cart = CartRoutes.cart(st, i(u, "uid"), shop);
        for (JsonObject it : items) {
            JsonObject line = CartRoutes.findLine(st, cart, i(it, "goods_id"), s(it, "option_select"));
            if (line != null) {
                int left = i(line, "number") - i(it, "number");
                if (left > 0) line.addProperty("number", left);
                else cart.remove(line);
            }
        }
        if (p.payMoney == 0) paid(st, o, 0);
        return o.deepCopy();
    }

    static JsonObject order(Store st, StubServer.Req r, long id) throws StubServer.Fail {
        int uid = r.uid();
        for (JsonObject o : st.table("orders"))
            if (l(o, "id") == id && i(o, "uid") == uid) {
                tick(st, o);
                return o;
            }
        throw new StubServer.Fail(0, "订单不存在");
    }

    /** Moves an order on with the clock. */
    static void tick(Store st, JsonObject o) {
        long now = st.now();
        int status = i(o, "order_status");
        if (status == 0 && now > l(o, "expire_time")) cancel(st, o, "超时未支付，订单已自动取消");
        if (status == 1 && now >= l(o, "pay_succ_time") + TO_DELIVERY) {
            o.addProperty("order_status", 2);
            o.addProperty("ex_time", l(o, "pay_succ_time") + TO_DELIVERY);
            weigh(st, o);
            if (l(o, "shipping_time") > 0 && MoreRoutes.day(l(o, "shipping_time")) > MoreRoutes.day(l(o, "pay_succ_time"))) {
                o.addProperty("ex_name", "顺丰速运");
                o.addProperty("ex_id", "SF" + (1000000000L + l(o, "id")));
            } else {
                o.addProperty("ex_name", "绿篮配送");
                o.addProperty("ex_id", "MS" + l(o, "id"));
                o.addProperty("ex_user", "配送员张师傅");
                o.addProperty("ex_user_phone", "13900000000");
            }
            status = 2;
        }
        if (status == 2 && now >= l(o, "ex_time") + TO_DONE) {
            o.addProperty("order_status", 3);
            o.addProperty("finish_time", l(o, "ex_time") + TO_DONE);
            JsonObject u = st.users.get(i(o, "uid"));
            int pts = i(o, "pay_money") / 100;
            if (u != null && pts > 0) st.addPoints(u, pts, "订单完成奖励", 1, "", 0, l(o, "id"));
        }
    }

    /**
     * The shop weighs each unit of a weighed goods line: unit k weighs (100 - 2 * (k % 5))% of the
     * nominal weight, and the shortfall of its paid price is refunded to the wallet.
     */
    static void weigh(Store st, JsonObject o) {
        int refunded = 0;
        for (JsonElement e : o.getAsJsonObject("order_model").getAsJsonArray("goods_list")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject g = st.goods.get(i(line, "goods_id"));
            int nominal = g == null ? 0 : i(g, "weight");
            if (g == null || i(g, "is_weight") != 1 || nominal <= 0 || line.getAsJsonArray("v_price_tags").size() > 0) continue;
            int n = i(line, "number"), unitPay = i(line, "discount_price"), lineRefund = 0;
            JsonArray tags = new JsonArray();
            for (int k = 0; k < n; k++) {
                int weight = nominal * (100 - 2 * (k % 5)) / 100;
                int amount = (int) ((long) unitPay * weight / nominal);
                tags.add(obj("order_goods_id", l(line, "id"), "m", "PT" + l(line, "id") + "-" + (k + 1), "order_id", l(o, "id"),
                        "weight", weight, "amount", amount, "pay_money", unitPay, "refund_money", unitPay - amount,
                        "create_from", "shop", "create_time", String.valueOf(st.now())));
                lineRefund += unitPay - amount;
            }
            line.add("v_price_tags", tags);
            line.addProperty("refund_weight_money", lineRefund);
            refunded += lineRefund;
        }
        JsonObject u = st.users.get(i(o, "uid"));
        if (refunded > 0 && u != null) st.addMoney(u, refunded, "订单" + l(o, "id") + "缺重退款");
    }

    static void paid(Store st, JsonObject o, int payType) {
        o.addProperty("order_status", 1);
        o.addProperty("pay_type", payType);
        o.addProperty("pay_succ_time", st.now());
        o.addProperty("pay_id", "P" + l(o, "id"));
    }

    static void cancel(Store st, JsonObject o, String why) {
        int refund = i(o, "wallet_pay") + i(o, "online_pay");
        JsonObject u = st.users.get(i(o, "uid"));
        if (i(o, "wallet_pay") > 0 && u != null) st.addMoney(u, i(o, "wallet_pay"), "订单" + l(o, "id") + "取消退款");
        if (i(o, "wallet_integral") > 0 && u != null) st.addPoints(u, i(o, "wallet_integral"), "订单取消退回", 1, "", 0, l(o, "id"));
        for (JsonObject c : st.table("user_coupons"))
            if (i(c, "id") == i(o, "coupons_id")) c.addProperty("status", 1);
        for (JsonElement g : o.getAsJsonObject("order_model").getAsJsonArray("goods_list"))
            st.takeStock(i(o, "shop_id"), i(g, "goods_id"), -i(g, "number"));
        o.addProperty("order_status", -1);
        o.addProperty("refund_money", refund);
        o.addProperty("refund_msg", why);
        o.addProperty("finish_time", st.now());
        if (refund > 0) {
            int id = st.nextId("after_sale");
            String t = String.valueOf(st.now());
            JsonArray ids = new JsonArray();
            StringBuilder goodsIds = new StringBuilder();
            for (JsonElement g : o.getAsJsonObject("order_model").getAsJsonArray("goods_list"))
                goodsIds.append(goodsIds.length() > 0 ? "," : "").append(l(g, "id"));
            st.table("after_sales").add(0, obj("id", id, "uid", i(o, "uid"), "service_type", 2, "service_status", 2, "order_id", l(o, "id"),
                    "goods_ids", goodsIds.toString(), "refund_money", refund, "error_title", why, "error_description", "", "error_pics", Store.GSON.toJson(ids),
                    "create_time", t, "update_time", t, "short_img", s(o, "short_img"), "goods_num", i(o, "goods_num"),
                    "goods_amount", i(o, "goods_amount"), "pay_money", i(o, "pay_money"), "refund_msg", why, "x_time", st.now()));
            o.addProperty("after_sale_id", id);
        }
    }

    static boolean passwordOk(JsonObject u, String pwd) {
        return !s(u, "pay_password").isEmpty() && s(u, "pay_password").equals(pwd);
    }

    static void checkNewPassword(String p) throws StubServer.Fail {
        if (!p.matches("\\d{6}")) throw new StubServer.Fail(0, "支付密码须为6位数字");
    }

    /** The "unpaid" answer of a third-party payment: what its SDK would be handed. */
    static JsonObject thirdParty(Store st, int payType, String what, long id, int amount) throws StubServer.Fail {
        String no = what + id + "_" + Store.hex(4);
        if (payType == 2)
            return obj("order_str", "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                    + "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + Store.money(amount) + "\"}&sign=unsigned");
        if (payType == 3)
            return obj("order_str", Store.GSON.toJson(obj("appid", "stub", "partnerid", "stub", "prepayid", no, "package", "Sign=WXPay",
                    "noncestr", Store.hex(8), "timestamp", String.valueOf(st.now()), "sign", "unsigned")));
        throw new StubServer.Fail(0, "请选择支付方式");
    }

    static List<JsonObject> myOrders(Store st, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.table("orders")) if (i(o, "uid") == uid) {
            tick(st, o);
            out.add(o);
        }
        return out;
    }

    static void register(StubServer srv, Store st) {
        srv.route("order/pay", r -> {
            JsonObject u = r.user();
            JsonObject o = order(st, r, r.l("order_id", 0));
            if (i(o, "order_status") == -1) throw new StubServer.Fail(0, "订单已取消");
            if (i(o, "order_status") != 0) throw new StubServer.Fail(2, "订单已支付");
            int due = i(o, "pay_money") - i(o, "wallet_pay");
            int payType = r.i("pay_type");
            int wallet = r.i("wallet_pay");
            if (wallet > 0) {
                if (!s(u, "pay_password").isEmpty() && !passwordOk(u, r.s("password"))) throw new StubServer.Fail(0, "支付密码错误");
                int use = Math.min(due, i(u, "money"));
                if (use < due && payType == 0) throw new StubServer.Fail(0, "钱包余额不足");
                if (use > 0) {
                    st.addMoney(u, -use, "订单" + l(o, "id") + "支付");
                    o.addProperty("wallet_pay", i(o, "wallet_pay") + use);
                    due -= use;
                }
                if (due == 0) {
                    paid(st, o, 1);
                    throw new StubServer.Fail(2, "订单已支付");
                }
            } else if (payType == 0) {
                throw new StubServer.Fail(0, "请选择支付方式");
            }
            return thirdParty(st, payType, "O", l(o, "id"), due);
        });
        srv.route("order/payEventListener", r -> {
            JsonObject o = order(st, r, r.l("order_id", 0));
            return obj("payEvent", i(o, "order_status") >= 1 ? 0 : 1);
        });
        srv.route("order/list", r -> {
            int type = r.i("type");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : myOrders(st, r.uid())) {
                int s = i(o, "order_status");
                if (type == 0 || (type == 1 && s == 0) || (type == 2 && s == 1) || (type == 3 && s == 2) || (type == 4 && s == 3)) out.add(o);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : Store.page(out, "id", r.l("pageid", 0), 10)) {
                JsonObject c = o.deepCopy();
                c.remove("order_model");
                rows.add(c);
            }
            return data(rows);
        });
        srv.route("order/detail", r -> order(st, r, r.l("order_id", 0)).deepCopy());
        srv.route("order/setStatus", r -> {
            JsonObject o = order(st, r, r.l("order_id", 0));
            int to = r.i("status"), now = i(o, "order_status");
            if (to == -1) {
                if (now == -1) throw new StubServer.Fail(0, "订单已取消");
                if (now >= 2) throw new StubServer.Fail(0, "订单已在配送中，无法取消");
                cancel(st, o, r.s("mark").isEmpty() ? "用户取消" : r.s("mark"));
            } else if (to == 3) {
                if (now != 2) throw new StubServer.Fail(0, "订单还未配送");
                o.addProperty("ex_time", st.now() - TO_DONE);
                tick(st, o);
            } else {
                throw new StubServer.Fail(0, "不支持的订单状态");
            }
            return null;
        });
        srv.route("other/expressQuery", r -> {
            String waybill = r.need("id", "运单号为空");
            for (JsonObject o : st.table("orders")) {
                tick(st, o);
                if (!s(o, "ex_id").equals(waybill)) continue;
                JsonArray trace = new JsonArray();
                if (s(o, "ex_user").isEmpty()) {
                    // the carrier's own scans: picked up, then at the sorting centre ten minutes later
                    trace.add(obj("remark", "【" + s(o, "ex_name") + "】已揽收，运单号" + waybill, "time", l(o, "ex_time")));
                    if (st.now() >= l(o, "ex_time") + 600 || i(o, "order_status") == 3)
                        trace.add(obj("remark", "【" + s(o, "ex_name") + "】快件已到达深圳南山集散中心", "time", l(o, "ex_time") + 600));
                } else {
                    trace.add(obj("remark", "订单已支付，门店备货中", "time", l(o, "pay_succ_time")));
                    trace.add(obj("remark", "【" + s(o, "ex_name") + "】" + s(o, "ex_user") + "（" + s(o, "ex_user_phone") + "）已取货，正在配送", "time", l(o, "ex_time")));
                }
                if (i(o, "order_status") == 3) trace.add(obj("remark", "已送达，感谢您的惠顾", "time", l(o, "finish_time")));
                JsonArray newest = new JsonArray();
                for (int k = trace.size() - 1; k >= 0; k--) newest.add(trace.get(k));
                return obj("trace_list", newest);
            }
            throw new StubServer.Fail(0, "未查询到物流信息");
        });

        // ------------------------------------------------------------ user counters, wallet
        srv.route("user/userCount", r -> {
            JsonObject u = r.user();
            int[] byStatus = new int[3];
            for (JsonObject o : myOrders(st, i(u, "uid"))) if (i(o, "order_status") >= 0 && i(o, "order_status") <= 2) byStatus[i(o, "order_status")]++;
            int coupons = 0;
            for (JsonObject c : st.table("user_coupons")) if (i(c, "uid") == i(u, "uid") && i(c, "status") == 1 && l(c, "end_time") >= st.now()) coupons++;
            return obj("user_level", st.isVip(u) ? Math.max(2, i(u, "vip_level")) : 0, "vip_expire", l(u, "vip_expire"),
                    "vip_dis_total", i(u, "vip_dis_total"), "coupons_num", coupons, "money", i(u, "money"), "integral", i(u, "integral"),
                    "is_set_password", s(u, "pay_password").isEmpty() ? 0 : 1,
                    "v_order_status_0", byStatus[0], "v_order_status_1", byStatus[1], "v_order_status_2", byStatus[2]);
        });
        srv.route("wallet/checkPassword", r -> {
            JsonObject u = r.user();
            if (s(u, "pay_password").isEmpty()) throw new StubServer.Fail(0, "您还没有设置支付密码");
            if (!passwordOk(u, r.s("old_password"))) throw new StubServer.Fail(-5, "支付密码错误");
            return null;
        });
        srv.route("wallet/initPassword", r -> {
            JsonObject u = r.user();
            if (!s(u, "pay_password").isEmpty()) throw new StubServer.Fail(0, "您已设置过支付密码");
            checkNewPassword(r.s("new_password"));
            u.addProperty("pay_password", r.s("new_password"));
            return null;
        });
        srv.route("wallet/updatePassword", r -> {
            JsonObject u = r.user();
            if (!passwordOk(u, r.s("old_password"))) throw new StubServer.Fail(-5, "原支付密码错误");
            checkNewPassword(r.s("new_password"));
            u.addProperty("pay_password", r.s("new_password"));
            return null;
        });
        srv.route("wallet/findPassword", r -> {
            JsonObject u = r.user();
            if (!r.s("phone").equals(s(u, "phone"))) throw new StubServer.Fail(0, "手机号与账号不符");
            Routes.checkCodeFor(st, r);
            checkNewPassword(r.s("new_password"));
            u.addProperty("pay_password", r.s("new_password"));
            return null;
        });
        srv.route("wallet/walletDetail", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : st.table("wallet_log")) if (i(w, "uid") == uid) mine.add(w);
            return data(Store.page(mine, "id", r.l("pageid", 0), 10));
        });
        srv.route("wallet/addMoney", r -> {
            JsonObject u = r.user();
            int money = r.i("money");
            if (money <= 0) throw new StubServer.Fail(0, "充值金额不正确");
            int id = st.nextId("recharge");
            st.table("recharges").add(0, obj("id", id, "uid", i(u, "uid"), "money", money, "pay_type", r.i("pay_type"), "status", 0, "create_time", st.now()));
            return thirdParty(st, r.i("pay_type"), "R", id, money);
        });

        // ------------------------------------------------------------ after-sale
        srv.route("afterService/afterSale", r -> {
            JsonObject u = r.user();
            JsonObject o = order(st, r, r.l("order_id", 0));
            if (i(o, "order_status") < 1) throw new StubServer.Fail(0, "该订单不能申请售后");
            String title = r.s("error_title");
            if (title.isEmpty()) throw new StubServer.Fail(0, "请选择问题类型");
            List<JsonObject> chosen = new ArrayList<>();
            for (String gid : r.s("goods_ids").split(","))
                for (JsonElement g : o.getAsJsonObject("order_model").getAsJsonArray("goods_list"))
                    if (String.valueOf(l(g, "id")).equals(gid.trim())) chosen.add(g.getAsJsonObject());
            if (chosen.isEmpty()) throw new StubServer.Fail(0, "请选择售后商品");
            int max = 0, num = 0, amount = 0;
            JsonArray imgs = new JsonArray();
            for (JsonObject g : chosen) {
                if (l(g, "after_sale_id") > 0) throw new StubServer.Fail(0, s(g, "title") + " 已申请过售后");
                max += i(g, "subtotal") - i(g, "refund_money");
                num += i(g, "number");
                amount += i(g, "subtotal");
                imgs.add(s(g, "list_img"));
            }
            max = Math.min(max, i(o, "pay_money"));
            int money = r.i("refund_money");
            if (money <= 0 || money > max) throw new StubServer.Fail(0, "退款金额不能超过" + Store.money(max) + "元");
            JsonElement pics = r.json("error_pics");
            int id = st.nextId("after_sale");
            String t = String.valueOf(st.now());
            JsonObject a = obj("id", id, "uid", i(u, "uid"), "service_type", 1, "service_status", 0, "order_id", l(o, "id"),
                    "goods_ids", r.s("goods_ids"), "refund_money", money, "error_title", title, "error_description", r.s("error_description"),
                    "error_pics", pics != null && pics.isJsonArray() ? Store.GSON.toJson(pics) : "[]", "create_time", t, "update_time", t,
                    "short_img", Store.GSON.toJson(imgs), "goods_num", num, "goods_amount", amount, "pay_money", i(o, "pay_money"),
                    "refund_msg", "已提交，等待门店处理", "x_time", st.now());
            st.table("after_sales").add(0, a);
            for (JsonObject g : chosen) g.addProperty("after_sale_id", id);
            o.addProperty("after_sale_id", id);
            return null;
        });
        srv.route("afterService/afterSaleList", r -> {
            int uid = r.uid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : st.table("after_sales")) if (i(a, "uid") == uid) {
                tickAfterSale(st, a);
                mine.add(a);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : Store.page(mine, "id", r.l("pageid", 0), 10)) rows.add(stripX(a));
            return data(rows);
        });
        srv.route("afterService/afterSaleDetail", r -> {
            int uid = r.uid();
            for (JsonObject a : st.table("after_sales"))
                if (i(a, "id") == r.i("id") && i(a, "uid") == uid) {
                    tickAfterSale(st, a);
                    JsonObject d = stripX(a);
                    JsonArray goods = new JsonArray();
                    for (JsonObject o : st.table("orders"))
                        if (l(o, "id") == l(a, "order_id"))
                            for (JsonElement g : o.getAsJsonObject("order_model").getAsJsonArray("goods_list"))
                                if (("," + s(a, "goods_ids") + ",").contains("," + l(g, "id") + ",")) goods.add(g);
                    d.add("goods_list", goods);
                    return d;
                }
            throw new StubServer.Fail(0, "售后单不存在");
        });
    }

    static JsonObject stripX(JsonObject a) {
        JsonObject c = a.deepCopy();
        c.remove("x_time");
        return c;
    }

    /** applied -> handling after 10 minutes -> refunded to the wallet after an hour. */
    static void tickAfterSale(Store st, JsonObject a) {
        long t = l(a, "x_time"), now = st.now();
        if (i(a, "service_status") == 0 && now >= t + 600) {
            a.addProperty("service_status", 1);
            a.addProperty("refund_msg", "门店处理中");
            a.addProperty("update_time", String.valueOf(t + 600));
        }
        if (i(a, "service_status") == 1 && now >= t + 3600) {
            a.addProperty("service_status", 2);
            a.addProperty("refund_msg", "已退款" + Store.money(i(a, "refund_money")) + "元到钱包");
            a.addProperty("update_time", String.valueOf(t + 3600));
            JsonObject u = st.users.get(i(a, "uid"));
            if (u != null) st.addMoney(u, i(a, "refund_money"), "售后退款");
            for (JsonObject o : st.table("orders"))
                if (l(o, "id") == l(a, "order_id")) {
                    o.addProperty("refund_money", i(o, "refund_money") + i(a, "refund_money"));
                    for (JsonElement g : o.getAsJsonObject("order_model").getAsJsonArray("goods_list"))
                        if (l(g, "after_sale_id") == i(a, "id")) g.getAsJsonObject().addProperty("refund_msg", "已退款");
                }
        }
    }
}
