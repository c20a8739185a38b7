/*
 * Declares the view and presenter for cancelling an order and showing an after-sale refund's
 * progress. The presenter loads an order or an after-sale record and switches the view's layout.
 */
package com.lanterel.mishufresh.core.orders.contacts;

import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.OrderDetail;

public interface CancelContact {

  interface View {
    void changeToSubmitLayout(OrderDetail orderDetail);
    void changeToProgressLayout(AfterSaleDetail afterSaleDetail);
    void showMessage(String msg);
  }

  interface Presenter {
    void setView(View view);
    void startOrder(long orderId);
    void startAfter(long afterId);
    /**
     * @param msg the refund message
     */
    void submit(String msg);
  }
}
