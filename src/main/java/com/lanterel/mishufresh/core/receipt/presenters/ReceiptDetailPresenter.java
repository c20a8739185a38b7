/*
 * Fetches one invoice's details by id and shows them. setView and setDetailId must be called
 * before start. start requests the detail, converts the returned DefaultTemplate into a
 * ReceiptDetail and passes it to the view, or shows the server's error message.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.contacts.ReceiptDetailContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.DefaultTemplate;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.InvoiceApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

public class ReceiptDetailPresenter implements ReceiptDetailContact.Presenter {

    private ReceiptDetailContact.View cView;

    /**
     * Detail id sent by start; it stays 0 if setDetailId was never called.
     */
    private long cId;

    @Override
    public void setView(ReceiptDetailContact.View v) {
        cView = v;
    }

    @Override
    public void setDetailId(long id) {
        cId = id;
    }

    @Override
    public void start() {
        //只是针对本用例的订单详情界面进行的订单获取
        InvoiceApi.fetchGetInvoiceDetail(cId).subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                if (httpEntity.isSuccess()) {
                    // The payload is cast to DefaultTemplate, and a null payload on a successful
                    // response leaves the view untouched.
                    DefaultTemplate defaultTemplate = (DefaultTemplate)
                            httpEntity.getD();
                    if (defaultTemplate != null) {
                        ReceiptDetail receipt = convertToReceiptDetail
                                (defaultTemplate);
                        cView.setDataOntoView(receipt);
                    }
                } else {
                    // A failed response only shows the error message; nothing is bound to the
                    // view.
                    cView.showMessage(httpEntity.getErrorMessage());
                }
            }
        });
    }

    /**
     * Builds the same ReceiptDetail as EntityConvert.convertToReceiptDetail, except that the title
     * type is mapped by this class's own literal switch.
     */
    private ReceiptDetail convertToReceiptDetail(DefaultTemplate defaultTemplate) {
        String name, tel, prv, city, dtr, addr;
        UserAddress userAddr = new UserAddress(defaultTemplate.getAddress());
        name = userAddr.getName();
        tel = userAddr.getNumber();
        prv = userAddr.getProvince();
        city = userAddr.getCity();
        dtr = userAddr.getDistrict();
        addr = userAddr.getEdit();
        return new ReceiptDetail(getTitleTypeForView(defaultTemplate
                .getInvoiceType()), "", defaultTemplate.getTitle(), defaultTemplate
                .getDutyId(), defaultTemplate.getContent(), defaultTemplate
                .getInvoiceMoney(), defaultTemplate.getUserMsg(), defaultTemplate
                .getShippingFee(), defaultTemplate.getCreateTime(), name, tel,
                prv, city, dtr, addr);
    }

    /**
     * 将http接口的抬头类型转化为手机端所需。目前有个冲突：手机端与网站的编号有冲突
     * 手机端支持没选择，单位，和个人 ，而http只有单位与个人，手机端单位和个人为1,2
     */
    private int getTitleTypeForView(int invoiceType) {
        // Server type 1 maps to the enterprise title constant and 2 to the personal one; any other
        // value, for example 3, returns 0.
        switch (invoiceType) {
            case 1:
                //单位抬头类型
                return ReceiptDetailContact.TITLE_TYPE_ENTERPRISE;
            case 2:
                //个人抬头类型
                return ReceiptDetailContact.TITLE_TYPE_PERSONAL;
            default:
                return 0;
        }
    }
}
