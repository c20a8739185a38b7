/*
 * Declares the contract for showing one invoice's details. The presenter gets a view and a detail
 * id before start, then hands a converted ReceiptDetail to the view.
 */
package com.lanterel.mishufresh.core.receipt.contacts;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;

public class ReceiptDetailContact {

    //编辑页面标题：企业抬头类型
    public static final int TITLE_TYPE_ENTERPRISE = 1;

    //编辑页面标题：个人抬头类型
    public static final int TITLE_TYPE_PERSONAL = 2;

    public interface Presenter {

        void setView(View v);

        void setDetailId(long id);

        void start();
    }

    public interface View extends BaseView {

        void setDataOntoView(ReceiptDetail receipt);
    }
}
