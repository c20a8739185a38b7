/*
 * Pairs an order-progress presenter, which loads one order's detail by id and can cancel that
 * order, with a view that shows the detail, messages and a QR code.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import android.content.Context;

import com.lanterel.mishufresh.entity.http.OrderDetail;

public interface ProgressContract {

    interface Presenter {
        void refresh();

        void setView(View view);

        void cancel(boolean isTimeout);

        long getOrderId();

        void start(long id);
    }

    interface View {
        void showMessage(String msg);

        void showOrderDetail(OrderDetail orderDetail);

        void closeQRCode();

        void showQRCode();

        Context getContext();
    }
}
