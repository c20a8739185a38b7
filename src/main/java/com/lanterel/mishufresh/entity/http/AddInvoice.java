/*
 * Response data body holding the invoice id read from the invoice_id key, with a getter and
 * setter.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class AddInvoice extends HttpEntity.DataBody {
    @SerializedName("invoice_id")
    private long cInvoiceId;

    public long getInvoiceId() {
        return cInvoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.cInvoiceId = invoiceId;
    }
}
