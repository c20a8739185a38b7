/*
 * Implements the shared logic of the invoice-writing screen, leaving submitContent to subclasses.
 * setView, setSource and setReceiptPrice are expected before start. start builds the Alipay and
 * WeChat clients, shows the configured invoice content and shows the delivery fee when the price
 * is under the free-shipping line. requestTemplate fetches and caches each title type's server
 * default, and depositReceiptDetail keeps user edits in that cache. Helpers join the source ids,
 * map codes for HTTP requests and launch the WeChat or Alipay payment of the delivery fee.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.core.payment.PayFor;
import com.lanterel.mishufresh.core.payment.PayWay;
import com.lanterel.mishufresh.core.payment.ReceiptPaid;
import com.lanterel.mishufresh.core.payment.Result;
import com.lanterel.mishufresh.core.payment.SimpleAlipay;
import com.lanterel.mishufresh.core.receipt.SourceType;
import com.lanterel.mishufresh.core.receipt.contacts.ReceiptDetailContact;
import com.lanterel.mishufresh.core.receipt.contacts.WriteReceiptContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;
import com.lanterel.mishufresh.entity.http.DefaultTemplate;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.InvoiceApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.L;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 对接口进行了工具类性质的抽象
 */
public abstract class WriteReceiptBasePresenter implements
        WriteReceiptContact.Presenter {

    private WriteReceiptContact.View cView;

    /**
     * Ids of the orders or recharges to invoice, as passed to setSource; mergeIDs needs them to be
     * set.
     */
    private long[] cSourceIds;

    /**
     * Holds InvoiceApi.SOURCE_ORDER or SOURCE_RECHARGE once setSource receives one of those types;
     * it is 0 before that.
     */
    private int cSourceType;

    /**
     * Enterprise-title data, filled from the server template and then replaced by
     * depositReceiptDetail once that template request has finished.
     */
    private ReceiptDetail cEnterpriseDetail;

    private ReceiptDetail cPersonalDetail;

    /**
     * Created in start, so isWXInstalled and payWithWX need start to have run.
     */
    private IWXAPI cIWXAPI;

    private SimpleAlipay cAlipay;

    //是否已向服务器请求企业抬头的默认数据
    private volatile boolean cIsEnterpriseTemplateRequested;

    //是否已向服务器请求个人抬头的默认数据
    private volatile boolean cIsPersonalTemplateRequested;

    /**
     * Invoice price, compared with the free-shipping line in start; setReceiptPrice must run
     * before start for that check to use it.
     */
    private int cReceiptPrice;

    /**
     * Default invoice content read from AppConfig in start; it is null before start.
     */
    private String cCfgContent;

    public WriteReceiptContact.View getView() {
        return cView;
    }

    String getCfgContent() {
        return cCfgContent;
    }

    int getSourceType() {
        return cSourceType;
    }

    /**
     * Joins the source ids with commas, for example {12, 34, 56} gives "12,34,56"; an empty array
     * gives an empty string.
     */
    String mergeIDs() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < cSourceIds.length; ++i) {
            if (i != 0) {
                ids.append(",");
            }
            ids.append(String.valueOf(cSourceIds[i]));
        }
        return ids.toString();
    }

    /**
     * Hook called at the end of start with the price, the delivery fee and the free-shipping line;
     * it is empty here so subclasses can override it.
     */
    protected void onGetFreePriceLine(int receiptPrice, int shippingFee, int shippingSale) {

    }

    @Override
    public void onResume() {

    }

    final boolean isWXInstalled() {
        return cIWXAPI.isWXAppInstalled();
    }

    /**
     * The paid record is attached before paying so the Alipay client carries it; cAlipay exists
     * only after start.
     */
    final void payWithAlipay(String infoForAlipay, ReceiptPaid receiptPaid) {
        cAlipay.setReceiptPaid(receiptPaid);
        cAlipay.pay(infoForAlipay);
    }

    final void payWithWX(String prepayId, ReceiptPaid paid) {
        try {
            // prepayId is parsed as a JSON string of WeChat order fields. A missing key throws
            // JSONException, which is only logged, so no payment starts.
            JSONObject wxJsonObject = new JSONObject(prepayId);
            PayReq payReq = new PayReq();
            payReq.appId = wxJsonObject.getString("appid");
            payReq.partnerId = wxJsonObject.getString("partnerid");
            payReq.prepayId = wxJsonObject.getString("prepayid");
            payReq.packageValue = wxJsonObject.getString("package");
            payReq.nonceStr = wxJsonObject.getString("noncestr");
            payReq.timeStamp = wxJsonObject.getString("timestamp");
            payReq.sign = wxJsonObject.getString("sign");

            // The Result marks a WeChat payment for the receipt delivery fee, carries the paid
            // record as JSON and is attached to the request as extData.
            Result result = new Result();
            result.setPayWay(PayWay.wechat);
            result.setPayFor(PayFor.RECEIPT_DELIVERY_FEE);
            result.setData(paid.toJSONObject());
            payReq.extData = result.toString();
            // The start-of-payment message is shown before the request is sent to WeChat.
            cView.showMessage(cView.getActivity().getString(R.string.start_pay_with_wx));
            cIWXAPI.sendReq(payReq);
        } catch (JSONException e) {
            L.e(e, "开票支付邮费微信支付发起支付时出错");
        }
    }

    @Override
    public void setSource(SourceType type, long[] ids) {
        // Source types other than ORDER and RECHARGE leave the previous source code unchanged,
        // while the ids are always replaced.
        switch (type) {
            case ORDER:
                cSourceType = InvoiceApi.SOURCE_ORDER;
                break;
            case RECHARGE:
                cSourceType = InvoiceApi.SOURCE_RECHARGE;
                break;
        }
        cSourceIds = ids;
    }

    @Override
    public void start() {
        // Needs setView first, since both payment clients are built from the view's Activity.
        cAlipay = new SimpleAlipay(cView.getActivity(), PayFor
                .RECEIPT_DELIVERY_FEE);
        cIWXAPI = WXAPIFactory.createWXAPI(cView.getActivity(),
                "YOUR_WECHAT_APP_ID");

        int receiptDeliveryFee = AppConfig.getInvoiceShippingFee();
        int receiptFreePriceLine = AppConfig.getInvoiceShippingSale();
        cCfgContent = AppConfig.getInvoiceDefaultContent();

        //加载开票内容
        cView.setReceiptContentOntoView(cCfgContent);

        //只有小于免邮费价格线设置邮费
        if (cReceiptPrice < receiptFreePriceLine) {
            // Only prices under the free-shipping line show a fee; for example, with a line of
            // 100, a price of 99 shows it and a price of 100 does not.
            cView.setDeliveryFeeOntoView(receiptDeliveryFee, receiptFreePriceLine);
        }

        // The hook runs whether or not the fee was shown.
        onGetFreePriceLine(cReceiptPrice, receiptDeliveryFee, receiptFreePriceLine);
    }

    @Override
    public void requestTemplate(int titleType) {
        // Title types other than the two constants do nothing.
        switch (titleType) {
            case WriteReceiptContact.TITLE_TYPE_ENTERPRISE:
                // A cached detail is shown at once. Otherwise a request is sent unless an earlier
                // one has already finished or failed. The flag is set only then, so each call made
                // while a request is pending sends another one. After a finished request that
                // produced no detail, later calls neither request nor show anything.
                if (cEnterpriseDetail == null) {
                    //此处防止循环请求
                    //有可能点击完的瞬间，请求还未到，故而需要两次判断
                    if (!cIsEnterpriseTemplateRequested) {
                        //当企业模板ReceiptDetail为空的情况下，如果之前的请求还未完成，再次发起请求
                        getView().showProgress();
                        //发起请求发票头的默认信息，只要请求一次就可以了
                        InvoiceApi.fetchGetDefaultTemplate(ReceiptDetailContact
                                .TITLE_TYPE_ENTERPRISE)
                                .subscribe(new GetTemplateSubscriber(WriteReceiptContact.TITLE_TYPE_ENTERPRISE));
                    }
                } else {
                    getView().setDataOnViews(cEnterpriseDetail);
                }
                break;
            case WriteReceiptContact.TITLE_TYPE_PERSONAL:
                if (cPersonalDetail == null) {
                    if (!cIsPersonalTemplateRequested) {
                        //当个人模板ReceiptDetail为空的情况下，如果之前的请求还未完成，再次发起请求
                        getView().showProgress();
                        //发起请求发票头的默认信息，只要请求一次就可以了
                        InvoiceApi.fetchGetDefaultTemplate(ReceiptDetailContact
                                .TITLE_TYPE_PERSONAL)
                                .subscribe(new GetTemplateSubscriber(WriteReceiptContact.TITLE_TYPE_PERSONAL));
                    }
                } else {
                    getView().setDataOnViews(cPersonalDetail);
                }
                break;
        }
    }

    @Override
    public void depositReceiptDetail(ReceiptDetail receipt) {
        // Edits are kept only after that title's template request has finished or failed. Before
        // that they are dropped, and any other title type is ignored.
        switch (receipt.getTitleTypeInt()) {
            case WriteReceiptContact.TITLE_TYPE_ENTERPRISE:
                if (cIsEnterpriseTemplateRequested) {
                    cEnterpriseDetail = receipt;
                }
                break;
            case WriteReceiptContact.TITLE_TYPE_PERSONAL:
                if (cIsPersonalTemplateRequested) {
                    cPersonalDetail = receipt;
                }
                break;
        }
    }

    @Override
    public void setView(WriteReceiptContact.View v) {
        cView = v;
    }

    @Override
    public void setReceiptPrice(int price) {
        cReceiptPrice = price;
    }

    @Override
    public int getReceiptPrice() {
        return cReceiptPrice;
    }

    /**
     * 将本地的抬头类型转化为http接口的抬头类型。目前有个冲突：手机端与网站的编号有冲突
     * 手机端支持没选择，单位，和个人 ，而http只有单位与个人，手机端单位和个人为1,2
     */
    int getInvoiceTypeForHttp(int titleType) {
        // Both constant sets use the same values, so 1 maps to 1 and 2 maps to 2; anything else
        // gives 0.
        switch (titleType) {
            case WriteReceiptContact.TITLE_TYPE_ENTERPRISE:
                //单位抬头类型
                return ReceiptDetailContact.TITLE_TYPE_ENTERPRISE;
            case WriteReceiptContact.TITLE_TYPE_PERSONAL:
                //个人抬头类型
                return ReceiptDetailContact.TITLE_TYPE_PERSONAL;
            default:
                return 0;
        }
    }

    int getPayTypeForHttp(int payType) {
        // Maps pay way 11 to 2 and 12 to 3 for the server; any other pay way gives 0.
        switch (payType) {
            case WriteReceiptContact.PAY_WITH_ALIPAY:
                return 2;
            case WriteReceiptContact.PAY_WITH_WECHAT:
                return 3;
        }
        return 0;
    }

    /**
     * Handles one template response for the title type it was made with. The cache slot is picked
     * by the response's invoice type, while the requested flag is picked by cTitleType.
     */
    private class GetTemplateSubscriber extends DefaultSubscriber {

        private final int cTitleType;

        private GetTemplateSubscriber(int titleType) {
            cTitleType = titleType;
        }

        /**
         * Runs on completion or error. It hides the progress shown in requestTemplate and marks
         * this title type as requested, which stops requestTemplate from asking again.
         */
        private void requested() {
            getView().hideProgress();
            switch (cTitleType) {
                case WriteReceiptContact.TITLE_TYPE_ENTERPRISE:
                    cIsEnterpriseTemplateRequested = true;
                    break;
                case WriteReceiptContact.TITLE_TYPE_PERSONAL:
                    cIsPersonalTemplateRequested = true;
                    break;
            }
        }

        @Override
        public void onNext(HttpEntity httpEntity) {
            // Only a successful DefaultTemplate payload is used; a failure or another payload
            // caches nothing, and the progress is still hidden when the stream ends.
            if (httpEntity.isSuccess()) {
                if (httpEntity.getD() != null && httpEntity.getD() instanceof
                        DefaultTemplate) {
                    DefaultTemplate dataObj = (DefaultTemplate) httpEntity.getD();
                    if (dataObj != null) {
                        // The slot follows the server's invoice type compared with the
                        // ReceiptDetailContact constants, so a type other than 1 or 2 caches and
                        // shows nothing.
                        switch (dataObj.getInvoiceType()) {
                            //企业抬头模板
                            case ReceiptDetailContact.TITLE_TYPE_ENTERPRISE:
                                cEnterpriseDetail = EntityConvert.convertToReceiptDetail
                                        (dataObj);
                                cView.setDataOnViews(cEnterpriseDetail);
                                break;

                            //个人抬头模板
                            case ReceiptDetailContact.TITLE_TYPE_PERSONAL:
                                cPersonalDetail = EntityConvert.convertToReceiptDetail(dataObj);
                                cView.setDataOnViews(cPersonalDetail);
                                break;
                        }

                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // The parent handler runs first and then requested, so an error still hides the
            // progress and stops later requests.
            super.onError(e);
            requested();
        }

        @Override
        public void onComplete() {
            super.onComplete();
            requested();
        }

    }
}
