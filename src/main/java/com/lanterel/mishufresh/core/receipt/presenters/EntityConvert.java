/*
 * Converts a server default invoice template into the ReceiptDetail object the screens show. It
 * splits the template's address through UserAddress and maps the server title type to the local
 * one.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.contacts.ReceiptDetailContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.DefaultTemplate;
import com.lanterel.mishufresh.http.api.InvoiceApi;

/**
 * Description: http数据实体类转换为本地界面实体 类工具类
 */
public class EntityConvert {

    //将默认抬头信息实体对象转化为手机端的数据
    public static ReceiptDetail convertToReceiptDetail(DefaultTemplate defaultTemplate) {
        String name, tel, prv, city, dtr, addr;
        // The template's address string is parsed by UserAddress, and its six parts become the
        // contact and address arguments at the end of the ReceiptDetail constructor.
        UserAddress userAddr = new UserAddress(defaultTemplate.getAddress());
        name = userAddr.getName();
        tel = userAddr.getNumber();
        prv = userAddr.getProvince();
        city = userAddr.getCity();
        dtr = userAddr.getDistrict();
        addr = userAddr.getEdit();
        // The title type goes through getTitleTypeForView, and the second constructor argument is
        // always an empty string.
        return new ReceiptDetail(getTitleTypeForView(defaultTemplate.getInvoiceType()), "", defaultTemplate.getTitle(), defaultTemplate.getDutyId(), defaultTemplate.getContent(), defaultTemplate.getInvoiceMoney(), defaultTemplate.getUserMsg(), defaultTemplate.getShippingFee(), defaultTemplate.getCreateTime(), name, tel, prv, city, dtr, addr);
    }

    /**
     * 将http接口的抬头类型转化为手机端所需。目前有个冲突：手机端与网站的编号有冲突
     * 手机端支持没选择，单位，和个人 ，而http只有单位与个人，手机端单位和个人为1,2
     */
    public static int getTitleTypeForView(int invoiceType) {
        switch (invoiceType) {
            case InvoiceApi.INVOICE_ENTERPRISE:
                //单位抬头类型
                return ReceiptDetailContact.TITLE_TYPE_ENTERPRISE;
            case InvoiceApi.INVOICE_PERSONAL:
                //个人抬头类型
                return ReceiptDetailContact.TITLE_TYPE_PERSONAL;
            default:
                // Any server type other than the two InvoiceApi constants gives 0, which matches
                // neither local title constant.
                return 0;
        }
    }
}
