/*
 * Contract for an order progress screen: the presenter loads, refreshes and cancels one order's
 * detail, and the view also exposes methods to show or close a QR code.
 */
package com.lanterel.mishufresh.core.orders.contacts;

import android.content.Context;

import com.lanterel.mishufresh.entity.http.OrderDetail;

public interface ProgressContract {

  interface Presenter {
    void setView(View view);
    void start(long id);
    void refresh();
    long getOrderId();
    void cancel(boolean isTimeout);
  }

  interface View {
    public void showQRCode();
    public void closeQRCode();
    public void showMessage(String msg);
    public void showOrderDetail(OrderDetail orderDetail);
    public Context getContext();
  }
}
