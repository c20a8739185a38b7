/*
 * Packs the outcome of a payment into one JSONObject, under keys a, b and c: the pay way and the
 * pay purpose as enum names, plus a data object. SimpleAlipay builds one and sends its toString
 * through an Intent extra, and the String constructor reads text of that form back.
 */
package com.lanterel.mishufresh.core.payment;

import com.lanterel.mishufresh.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {

    private JSONObject cResult;

    public Result() {
        cResult = new JSONObject();
    }

    public Result(String json) {
        try {
            cResult = new JSONObject(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public void setPayWay(PayWay payWay) {
        try {
            cResult.put("a", payWay.name());
        } catch (JSONException ex) {
            L.e(ex, ex.getMessage());
        }
    }

    public PayWay getPayWay() {
        try {
            // valueOf needs the stored text to match a PayWay constant name exactly, as setPayWay
            // writes it; a missing key throws JSONException and yields unknown.
            return PayWay.valueOf(cResult.getString("a"));
        } catch (JSONException ex) {
            L.e(ex, ex.getMessage());
        }
        return PayWay.unknown;
    }

    public void setPayFor(PayFor payFor) {
        try {
            cResult.put("b", payFor.name());
        } catch (JSONException ex) {
            L.e(ex, ex.getMessage());
        }
    }

    public PayFor getPayFor() {
        try {
            return PayFor.valueOf(cResult.getString("b"));
        } catch (JSONException ex) {
            L.e(ex, ex.getMessage());
        }
        return PayFor.unknown;
    }

    public void setData(JSONObject data) {
        try {
            cResult.put("c", data);
        } catch (JSONException ex) {
            L.e(ex, ex.getMessage());
        }
    }

    public JSONObject getData() {
        try {
            return cResult.getJSONObject("c");
        } catch (JSONException ex) {
            L.e(ex, ex.getMessage());
        }
        // Null when no data was set; for example, SimpleAlipay leaves c unset for purposes other
        // than ORDER, RECEIPT_DELIVERY_FEE, PARTNER and FUND.
        return null;
    }

    @Override
    public String toString() {
        return cResult.toString();
    }
}
