/*
 * Shows one order's progress and cancels it, either locally when a timeout is reported or through
 * the server when the user cancels an order whose status is 0. start stores the id and loads the
 * detail, which cancel and getOrderId later read, so both expect a successful load first. A
 * successful cancel broadcasts the status change over EventBus.
 */
package com.lanterel.mishufresh.core.orders.presenters;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.core.orders.contacts.ProgressContract;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.event.WalletUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import org.greenrobot.eventbus.EventBus;

public class ProgressPresenter implements ProgressContract.Presenter {

  private long cOrderId;
  private ProgressContract.View cView;
  private OrderDetail cOrderDetail;

  private void notifyOrderCanceled() {
    EventBus.getDefault().post(
        new OrderStatusChangedMessage(
            cOrderId,
            0,
            -1,
            false
        )
    );

    // A wallet update is posted only when part of the order was paid from the wallet; without a
    // loaded detail it is skipped.
    if (cOrderDetail != null
        && cOrderDetail.getWalletPay() > 0) {
      EventBus.getDefault().post(new WalletUpdateEventMessage());
    }
  }

  /**
   * Needs setView to have run, since the string comes from the view's context.
   */
  private String getString(int strId) {
    return cView.getContext().getString(strId);
  }

  @Override
  public void cancel(boolean overtime) {
    // A timeout cancels only locally: the order is marked -1 with a timeout note and redrawn, and
    // the event is posted even when no detail was loaded.
    if (overtime) {
      if (cOrderDetail != null) {
        cOrderDetail.setOrderStatus(-1);
        final String refundNote = getString(R.string.oi_tip_overtime_canceled);
        cOrderDetail.setRefundNote(refundNote);

        cView.showOrderDetail(cOrderDetail);
      }

      notifyOrderCanceled();
    } else {
      final String refundNote = getString(R.string.oi_tip_user_canceled);

      // Only status 0 can be cancelled by the user; for any other status this call does nothing.
      if (cOrderDetail.getOrderStatus() == 0) {
        OrderApi.setStatus(cOrderId, -1, refundNote).subscribe(new DefaultSubscriber() {
          @Override
          public void onNext(HttpEntity httpEntity) {
            if (httpEntity.getStatusCode() == 1) {
              cOrderDetail.setOrderStatus(-1);
              cOrderDetail.setRefundNote(refundNote);

              cView.showOrderDetail(cOrderDetail);
              notifyOrderCanceled();
            } else {
              cView.showMessage(httpEntity.getErrorMessage());
            }
          }
        });
      }
    }
  }

  private void requestOrderDetail(long orderId) {
    OrderApi.detail(orderId).subscribe(new DefaultSubscriber() {
      @Override
      public void onNext(HttpEntity httpEntity) {
        if (httpEntity.getStatusCode() == 1) {
          OrderDetail orderDetail = (OrderDetail) httpEntity.getD();
          cOrderDetail = orderDetail;
          cView.showOrderDetail(orderDetail);
        } else {
          cView.showMessage(httpEntity.getErrorMessage());
        }
      }
    });
  }

  @Override
  public void refresh() {
    requestOrderDetail(cOrderId);
  }

  @Override
  public long getOrderId() {
    // Returns the loaded detail's id, not the id given to start, so it requires a loaded detail.
    return cOrderDetail.getId();
  }

  @Override
  public void start(long orderId) {
    cOrderId = orderId;
    requestOrderDetail(orderId);
  }

  @Override
  public void setView(ProgressContract.View view) {
    this.cView = view;
  }
}
