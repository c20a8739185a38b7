/*
 * Holds one invoice record as Gson decodes it from a response body: ids, status and type codes,
 * title, duty id, content, source, amounts, shipping details, messages and times. Every field has
 * a plain getter and setter with no checks, so an instance can be read after parsing and then
 * edited by client code. Extending HttpEntity.DataBody adds the shared globals_integral bonus
 * block to the same object.
 */
package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

public class DefaultTemplate extends HttpEntity.DataBody {
    /**
     * Field names carry a c prefix that the accessors drop; JSON keys come only from the
     * annotations, so renaming a field leaves parsing unchanged while editing an annotation
     * changes which key is read.
     */
    @SerializedName("id")
    private long cId;
    @SerializedName("uid")
    private long cUId;
    /**
     * Status and type stay raw int codes; nothing here maps them to meanings, and a missing key
     * leaves 0.
     */
    @SerializedName("invoice_status")
    private int cInvoiceStatus;
    @SerializedName("invoice_type")
    private int cInvoiceType;
    @SerializedName("title")
    private String cTitle;
    /**
     * Kept as a String, so leading zeros or letters in the duty id survive parsing.
     */
    @SerializedName("duty_id")
    private String cDutyId;
    @SerializedName("content")
    private String cContent;
    /**
     * source_type is an int code while source is free text; the two are read independently.
     */
    @SerializedName("source_type")
    private int cSourceType;
    @SerializedName("source")
    private String cSource;
    /**
     * Money values are ints, so a JSON value with a fractional part makes Gson fail the whole
     * parse instead of rounding.
     */
    @SerializedName("invoice_money")
    private int cInvoiceMoney;
    @SerializedName("user_msg")
    private String cUserMsg;
    @SerializedName("address")
    private String cAddress;
    @SerializedName("ex_id")
    private String cExId;
    @SerializedName("ex_name")
    private String cExName;
    @SerializedName("shipping_fee")
    private int cShippingFee;
    @SerializedName("pay_money")
    private int cPayMoney;
    @SerializedName("sys_msg")
    private String cSysMsg;
    @SerializedName("pay_succ_time")
    private String cPaySuccTime;
    /**
     * create_time is parsed as a long number while pay_succ_time and update_time stay strings, so
     * the three times reach callers in different forms.
     */
    @SerializedName("create_time")
    private long cCreateTime;
    @SerializedName("update_time")
    private String cUpdateTime;

    public long getId() {
        return cId;
    }

    /**
     * Setters store values as given, with no range or null checks.
     */
    public void setId(long id) {
        this.cId = id;
    }

    public long getUId() {
        return cUId;
    }

    public void setUId(long UId) {
        this.cUId = UId;
    }

    public int getInvoiceStatus() {
        return cInvoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.cInvoiceStatus = invoiceStatus;
    }

    public int getInvoiceType() {
        return cInvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        this.cInvoiceType = invoiceType;
    }

    public String getTitle() {
        return cTitle;
    }

    public void setTitle(String title) {
        this.cTitle = title;
    }

    public String getDutyId() {
        return cDutyId;
    }

    public void setDutyId(String dutyId) {
        this.cDutyId = dutyId;
    }

    public String getContent() {
        return cContent;
    }

    public void setContent(String content) {
        this.cContent = content;
    }

    public int getSourceType() {
        return cSourceType;
    }

    public void setSourceType(int sourceType) {
        this.cSourceType = sourceType;
    }

    public String getSource() {
        return cSource;
    }

    public void setSource(String source) {
        this.cSource = source;
    }

    public int getInvoiceMoney() {
        return cInvoiceMoney;
    }

    public void setInvoiceMoney(int invoiceMoney) {
        this.cInvoiceMoney = invoiceMoney;
    }

    public String getUserMsg() {
        return cUserMsg;
    }

    public void setUserMsg(String userMsg) {
        this.cUserMsg = userMsg;
    }

    public String getAddress() {
        return cAddress;
    }

    public void setAddress(String address) {
        this.cAddress = address;
    }

    public String getExId() {
        return cExId;
    }

    public void setExId(String exId) {
        this.cExId = exId;
    }

    public String getExName() {
        return cExName;
    }

    public void setExName(String exName) {
        this.cExName = exName;
    }

    public int getShippingFee() {
        return cShippingFee;
    }

    public void setShippingFee(int shippingFee) {
        this.cShippingFee = shippingFee;
    }

    public int getPayMoney() {
        return cPayMoney;
    }

    public void setPayMoney(int payMoney) {
        this.cPayMoney = payMoney;
    }

    public String getSysMsg() {
        return cSysMsg;
    }

    public void setSysMsg(String sysMsg) {
        this.cSysMsg = sysMsg;
    }

    public String getPaySuccTime() {
        return cPaySuccTime;
    }

    public void setPaySuccTime(String paySuccTime) {
        this.cPaySuccTime = paySuccTime;
    }

    public long getCreateTime() {
        return cCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.cCreateTime = createTime;
    }

    public String getUpdateTime() {
        return cUpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.cUpdateTime = updateTime;
    }
}
