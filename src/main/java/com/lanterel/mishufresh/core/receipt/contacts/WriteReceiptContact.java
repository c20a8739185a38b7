/*
 * Holds the contract for the invoice-writing screen: constants for pay method and title type, a
 * presenter and a view. The presenter loads title templates, tracks the invoice price and submits.
 * The view shows the content, the delivery fee, the template data and a pay-way chooser.
 */
package com.lanterel.mishufresh.core.receipt.contacts;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.receipt.SourceType;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;

public class WriteReceiptContact {

    /**
     * Pay-way codes passed to submitContent; WriteReceiptBasePresenter.getPayTypeForHttp turns 11
     * into 2 and 12 into 3 for requests.
     */
    public static final int PAY_WITH_ALIPAY = 11;

    public static final int PAY_WITH_WECHAT = 12;

    //企业抬头类型
    public static final int TITLE_TYPE_ENTERPRISE = 1;

    //个人抬头类型
    public static final int TITLE_TYPE_PERSONAL = 2;

    public interface Presenter {

        void setView(View v);

        void start();

        void onResume();

        /**
         * The ids are kept as given, and the base presenter later joins them with commas in
         * mergeIDs.
         */
        void setSource(SourceType type, long[] ids);

        void requestTemplate(int receiptType);

        void depositReceiptDetail(ReceiptDetail receipt);

        void setReceiptPrice(int price);

        int getReceiptPrice();

        void submitContent(ReceiptDetail receipt, int payWay);
    }

    public interface View extends BaseView {

        Activity getActivity();

        void showMessage(@StringRes int msg);

        void onSubmitSuccess(ReceiptDetail receipt);

        //展现运费于新页面
        void setDeliveryFeeOntoView(int shippingFee, int shippingSale);

        //加载模板内容于界面上，多半是第一次进入时调用
        void setReceiptContentOntoView(String content);

        //加载模板信息在各个编辑栏上，多半是用户用户切换模板时调用
        void setDataOnViews(ReceiptDetail receipt);

        //展现支付方式选择器
        void showPayWayChooser();
    }
}
