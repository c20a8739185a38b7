/*
 * Part of stubs/server, the stand-in for the app's backend: the plain web pages the app opens
 * in its WebView (H5 base URL): the goods detail page of an article_id, the rule and Q&A pages,
 * the partner pages, the invitation page and a campaign page that calls the app's JavaScript
 * bridge (window.outerInterface).
 */
package com.lanterel.mishufresh.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.lanterel.mishufresh.stubserver.Store.i;
import static com.lanterel.mishufresh.stubserver.Store.s;

final class Pages {
    private static final Map<String, String[]> TEXT = new LinkedHashMap<>();

    static {
        TEXT.put("rules/tuihuo", new String[]{"退换货问题", "生鲜商品签收后24小时内可在「我的订单」申请售后，上传照片并选择退款商品，门店核实后退款原路返回或退至钱包。"});
        TEXT.put("rules/peisong", new String[]{"配送问题", "门店3公里内送货上门，可选择配送时段；订单满39元免配送费，不足收取5元配送费。也可选择到店自提。"});
        TEXT.put("rules/youhui", new String[]{"优惠券问题", "优惠券在有效期内、订单金额满足门槛时可用，每单限用一张；取消订单后优惠券退回账户。"});
        TEXT.put("rules/jifen", new String[]{"积分问题", "签到、浏览商品、分享及完成订单可获得积分；下单时100积分抵1元，最多抵扣应付金额的一半；积分可在积分商城兑换礼品。"});
        TEXT.put("rules/huodong", new String[]{"活动问题", "活动商品以页面展示为准，满减、任选、换购等活动在购物车和结算页自动计算。"});
        TEXT.put("rules/zhanghu", new String[]{"账户问题", "使用手机号和短信验证码登录；钱包支付需设置6位数字支付密码，忘记密码可通过短信验证码找回。"});
        TEXT.put("rules/qita", new String[]{"其他问题", "如有其他问题，请拨打客服热线 400-000-0000（9:00-21:00）。"});
        TEXT.put("rules/partner", new String[]{"合伙人制度", "合伙人分为普通、银牌、金牌、钻石四级，佣金比例分别为3%、5%、8%、10%，好友通过您分享的链接下单，订单完成后佣金计入账户。"});
        TEXT.put("rules/playpartner", new String[]{"玩转合伙人", "分享商品或邀请好友加入团队，团队成员下单您即可获得佣金。"});
        TEXT.put("mlm/faq", new String[]{"常见问题", "佣金在订单完成后结算；提现最低1元，提现到钱包即时到账，支付宝和银行卡1-3个工作日到账。"});
        TEXT.put("mlm/tixian", new String[]{"提现说明", "单笔提现金额不低于1元且不超过可提现佣金；提现申请提交后可在提现记录查看进度。"});
        TEXT.put("vip/rule", new String[]{"会员规则", "开通会员后在有效期内购物享会员价，每月可领取会员专享券。"});
    }

    private Pages() {
    }

    /** The page for a path under /html/ or /h5/, or null when there is none. */
    static String page(Store st, String path, String rawQuery, String base) {
        Map<String, String> q = new LinkedHashMap<>();
        StubServer.parseForm(rawQuery, q);
        String key = path.replaceFirst("^/(html|h5)/", "").replaceFirst("\\.html?$", "");
        if (key.equals("goods_detail")) return goodsDetail(st, q.get("article_id"), base);
        if (key.equals("campaign") || key.equals("share")) return campaign(st, base);
        if (key.startsWith("newinvite/inviteteam"))
            return html("邀请好友", "<p>好友 " + esc(q.getOrDefault("uid", "")) + " 邀请您加入绿篮生鲜合伙人团队。</p>"
                    + "<p><a href=\"mishu://app?res=mlm&page=center\">打开绿篮生鲜</a></p>");
        String[] t = TEXT.get(key);
        return t == null ? null : html(t[0], "<p>" + t[1] + "</p>");
    }

    private static String goodsDetail(Store st, String articleId, String base) {
        for (JsonObject g : st.goods.values())
            if (String.valueOf(i(g, "article_id")).equals(articleId)) {
                StringBuilder b = new StringBuilder("<p>" + esc(s(g, "desc")) + "</p><table>");
                b.append("<tr><td>规格</td><td>").append(esc(s(g, "spec"))).append("</td></tr>");
                b.append("<tr><td>产地/说明</td><td>").append(esc(s(g, "desc"))).append("</td></tr>");
                b.append("<tr><td>条码</td><td>").append(s(g, "barcode")).append("</td></tr></table>");
                for (int n = 1; n <= 2; n++)
                    b.append("<img style=\"width:100%\" src=\"").append(base).append("/static/img/article_").append(i(g, "id")).append('_').append(n).append("_750x500.jpg\">");
                return html(s(g, "title"), b.toString());
            }
        for (JsonElement p : st.seed.getAsJsonArray("points_store"))
            if (String.valueOf(i(p, "article_id")).equals(articleId))
                return html(s(p, "title"), "<p>" + esc(s(p, "desc")) + "</p><p>所需积分：" + i(p, "bonus") + "</p>");
        for (JsonElement f : st.seed.getAsJsonArray("funds"))
            if (String.valueOf(i(f, "article_id")).equals(articleId))
                return html(s(f, "title"), "<p>单份" + Store.money(i(f, "price")) + "元，期限" + i(f, "run_month") + "个月，"
                        + "年化收益" + f.getAsJsonObject().get("yield_rate_min") + "%~" + f.getAsJsonObject().get("yield_rate_max") + "%，" + esc(s(f, "yield_type")) + "。</p>");
        return null;
    }

    /** A campaign page whose buttons call the app's bridge (which refuses an empty option: "0", no option, for goods without one). */
    private static String campaign(Store st, String base) {
        StringBuilder b = new StringBuilder("<p>精选好货，限时特惠：</p><ul>");
        for (JsonObject g : st.goods.values())
            if (i(g, "recommend") == 1) {
                String options = st.defaultOptions(g);
                b.append("<li>").append(esc(s(g, "title"))).append(" ￥").append(Store.money(i(g, "price")))
                        .append(" <button id=\"add_").append(i(g, "id")).append("\" onclick=\"add(").append(i(g, "id")).append(",'")
                        .append(options.isEmpty() ? "0" : options).append("')\">加入购物车</button></li>");
            }
        b.append("</ul><p><button id=\"login\" onclick=\"login()\">登录</button> <button id=\"share\" onclick=\"share()\">分享</button></p>")
                .append("<p id=\"who\"></p><script>\n")
                .append("var app = window.outerInterface;\n")
                .append("function add(id, sku){ if (app) app.addGoodsToSCar(String(id), sku); }\n")
                .append("function login(){ if (app) app.login('7'); }\n")
                .append("function nativeLoginCallback(code, ok){ document.getElementById('who').innerText = ok ? '已登录 uid=' + app.getUid() : '未登录'; }\n")
                .append("function share(){ if (app) app.share('").append(base).append("/static/img/share_300x300.png', '绿篮生鲜限时特惠', '新鲜果蔬肉禽，30分钟送到家', location.href); }\n")
                .append("if (app) { app.allowShare('1'); document.getElementById('who').innerText = 'uid=' + app.getUid() + ' shop=' + app.getShopId() + ' v' + app.getClientVersion(); }\n")
                .append("</script>");
        return html("限时特惠", b.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;padding:12px;line-height:1.6}td{padding:4px 8px;border-bottom:1px solid #eee}</style>"
                + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
