/*
 * Contract between the refund apply/progress screen and its presenter. The presenter loads the
 * order or after-sale detail and passes it to the view. The view supplies the progress dialog used
 * while images upload.
 */
package com.lanterel.mishufresh.core.refund.contacts;

import android.app.Dialog;
import android.content.DialogInterface;

import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.OrderDetail;

import java.util.ArrayList;

public interface RefundProgressContact {
    public interface View {
        void showProgress();
        void showMessage(String msg);
        void setOrderDetailForSubmit(OrderDetail orderDetail);
        void setOrderDetailForProgress(AfterSaleDetail afterSaleDetail);
        void onSubmitComplete();

        Dialog showProgressDialog2(String title, String content, DialogInterface.OnCancelListener listener);
    }
    public interface Presenter {
        void setView(View view);
        void startApply(long orderId);
        void startProgress(long afterSaleId);
        /**
         * refundMoney is a whole-number amount. The presenter uploads pics before it sends the
         * application.
         */
        void submit(long[] goodsIds, int refundMoney, String label,
                    String description, String[] pics);
        ArrayList<OrderDetail.GoodsItem> getGoodsItems();

        int getGoodsSelectedPrice(long[] goodsIds);

        boolean justSubmitted();
    }
}
