/*
 * Wraps the invoice endpoints. These cover paged lists of orders and recharges that can still be
 * invoiced, the default template per invoice type, submitting an invoice request, the user's
 * invoice list and details, and paying the invoice fee. Each call builds a parameter map and
 * returns the HttpRequestManager Flowable; only submission is a POST. The FIELD_ constants serve
 * both as the keys of the Bundle that callers fill for fetchAddInvoice and as the parameter names
 * sent, so each Bundle key and its request field stay the same string.
 */
package com.lanterel.mishufresh.http.api;

import android.os.Bundle;

import com.lanterel.mishufresh.entity.http.AddInvoice;
import com.lanterel.mishufresh.entity.http.CanInvoiceOrderList;
import com.lanterel.mishufresh.entity.http.DefaultTemplate;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.InvoiceList;
import com.lanterel.mishufresh.entity.http.PayParams;
import com.lanterel.mishufresh.http.HttpRequestManager;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

/**
 * 发票相关api
 */
public class InvoiceApi {

    /**
     * Codes for the source_type field, which fetchAddInvoice reads from the Bundle as an int.
     */
    public static final int SOURCE_ORDER    = 1;
    public static final int SOURCE_RECHARGE = 2;

    /**
     * Codes for invoice_type, sent by both fetchGetDefaultTemplate and fetchAddInvoice.
     */
    public static final int INVOICE_ENTERPRISE = 1;
    public static final int INVOICE_PERSONAL   = 2;

    /**
     * Codes for pay_type in fetchPayInvoice; they have the same numbers, 2 and 3, as
     * OrderApi.PT_ALIPAY and PT_WECHAT.
     */
    public static final int PAY_WITH_ALIPAY  = 2;
    public static final int PAY_WITH_WECHAT  = 3;

    public static final String FIELD_SOURCE_TYPE   = "source_type";
    public static final String FIELD_SOURCE        = "source";
    public static final String FIELD_INVOICE_TYPE  = "invoice_type";
    public static final String FIELD_TITLE         = "title";
    public static final String FIELD_DUTY_ID       = "duty_id";
    public static final String FIELD_CONTENT       = "content";
    public static final String FIELD_USER_MSG      = "user_msg";
    public static final String FIELD_ADDRESS       = "address";

    /**
     * 申请可以开发票的订单列表
     */
    public static Flowable<HttpEntity> fetchGetCanInvoiceOrder(long pageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageId);
        // The third argument is true only on the first page, pageId 0.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=invoice&a=getCanInvoiceOrder"),
                params, pageId == 0, CanInvoiceOrderList.class);
    }

    /**
     * 申请可以开发票的充值记录列表
     */
    public static Flowable<HttpEntity> fetchGetCanInvoiceWallet(long pageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageId);
        // Has the same call shape as the order list and parses into the same CanInvoiceOrderList
        // type.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=invoice&a=getCanInvoiceWallet"),
                params, pageId == 0, CanInvoiceOrderList.class);
    }

    /**
     * 获取某类发票默认模板
     */
    public static Flowable<HttpEntity> fetchGetDefaultTemplate(int invoiceType) {
        Map<String, Object> params = new HashMap<>();
        params.put("invoice_type", invoiceType);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=invoice&a=getDefaultTemplate"),
                params, DefaultTemplate.class);
    }

    /**
     * 申请开发票
     */
    public static Flowable<HttpEntity> fetchAddInvoice(Bundle bundle) {

        Map<String, Object> params = new HashMap<>();
        // Bundle.getInt yields 0 for a missing key and getString yields null, so an incomplete
        // Bundle still puts all eight fields in the map with those defaults.
        params.put(FIELD_SOURCE_TYPE, bundle.getInt(FIELD_SOURCE_TYPE));
        // source is read as a string, not a number, so callers must store it in the Bundle with
        // putString.
        params.put(FIELD_SOURCE, bundle.getString(FIELD_SOURCE));
        params.put(FIELD_INVOICE_TYPE, bundle.getInt(FIELD_INVOICE_TYPE));
        params.put(FIELD_TITLE, bundle.getString(FIELD_TITLE));
        params.put(FIELD_DUTY_ID, bundle.getString(FIELD_DUTY_ID));
        params.put(FIELD_CONTENT, bundle.getString(FIELD_CONTENT));
        params.put(FIELD_USER_MSG, bundle.getString(FIELD_USER_MSG));
        params.put(FIELD_ADDRESS, bundle.getString(FIELD_ADDRESS));
        return HttpRequestManager.post(HttpRequestManager.buildUrl("/index.php?c=invoice&a=addInvoice"),
                params, AddInvoice.class);
    }

    /**
     * 获取发票列表
     */
    public static Flowable<HttpEntity> fetchGetInvoiceList(long pageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageid", pageId);
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=invoice&a=getInvoiceList"),
                params, pageId == 0, InvoiceList.class);
    }

    /**
     * 获取发票详情
     */
    public static Flowable<HttpEntity> fetchGetInvoiceDetail(long invoiceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", invoiceId);
        // The detail reply is parsed with the same DefaultTemplate class that the default-template
        // call uses.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=invoice&a=getInvoiceDetail"),
                params, DefaultTemplate.class);
    }

    /**
     * 支付费用
     */
    public static Flowable<HttpEntity> fetchPayInvoice(long invoiceId, int payType) {
        Map<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoiceId);
        params.put("pay_type", payType);
        // Payment is requested with a GET, and the reply is parsed as PayParams, the class that
        // OrderApi.pay also uses.
        return HttpRequestManager.get(HttpRequestManager.buildUrl("/index.php?c=invoice&a=payInvoice"),
                params, PayParams.class);
    }
}
