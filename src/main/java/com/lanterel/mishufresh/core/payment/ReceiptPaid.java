/*
 * Wraps a JSONObject that carries the invoice id for a receipt payment, and can be rebuilt from
 * that object's JSON text.
 */
package com.lanterel.mishufresh.core.payment;

import com.lanterel.mishufresh.utils.L;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptPaid implements Serializable {

    private static final long serialVersionUID = -1484653738073860933L;

    private final String FIELD_INVOICE_ID = "extra_invoice_id";

    private JSONObject jo;

    public ReceiptPaid() {
        jo = new JSONObject();
    }

    public ReceiptPaid(String json) {
        try {
            jo = new JSONObject(json);
        } catch (JSONException ex) {
            L.e(ex, "使用json实例化ReceiptPaid时");
        }
    }

    public void setInvoiceId(long invoiceId) {
        try {
            jo.put(FIELD_INVOICE_ID, invoiceId);
        } catch (JSONException ex) {
            L.e(ex, "将invoiceId存储json对象时");
        }
    }

    /**
     * Returns 0 when the key is absent or not a number, because getLong then throws and the catch
     * supplies the default.
     */
    public long getInvoiceId() {
        try {
            return jo.getLong(FIELD_INVOICE_ID);
        } catch (JSONException ex) {
            L.e(ex, "从json对象中读取invoiceId时");
            return 0;
        }
    }

    @Override
    public String toString() {
        return jo.toString();
    }

    /**
     * Returns the wrapped object itself, not a copy, so edits made through either reference are
     * seen by both.
     */
    public JSONObject toJSONObject() {
        return jo;
    }
}
