/*
 * Loads one order's detail and handles cancelling it for an order progress view. start stores the
 * id and fetches the detail, which later calls to cancel and getOrderId read. A completed cancel
 * sets status -1 on the held detail, redraws it and posts an OrderStatusChangedMessage on the
 * default EventBus so other listeners learn of the change.
 */
package com.lanterel.mishufresh.core.user.presenters;

import com.lanterel.mishufresh.core.user.interfaces.ProgressContract;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import org.greenrobot.eventbus.EventBus;

public class ProgressPresenter implements ProgressContract.Presenter {

    private long cOrderId;
    private OrderDetail cOrderDetail;
    private ProgressContract.View cView;

    private void notifyOrderCanceled() {
        EventBus.getDefault().post(new OrderStatusChangedMessage(cOrderId, 0, -1, false));
    }

    @Override
    public void cancel(boolean isTimeout) {
        // A timeout cancel is applied only locally, with no server call, and the event is posted
        // even when no detail has loaded.
        if (isTimeout) {
            if (cOrderDetail != null) {
                cOrderDetail.setOrderStatus(-1);
                cView.showOrderDetail(cOrderDetail);
            }
            notifyOrderCanceled();
        } else {
            // A manual cancel goes to the server only for an order whose status is 0. The local
            // status and the event change only after the server returns status code 1.
            if (cOrderDetail.getOrderStatus() == 0) {
                OrderApi.setStatus(cOrderId, -1, "用户手动取消订单")
                          .subscribe(new DefaultSubscriber() {
                              @Override
                              public void onNext(HttpEntity httpEntity) {
                                  if (httpEntity.getStatusCode() == 1) {
                                      cOrderDetail.setOrderStatus(-1);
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
        // Reads the id from the loaded detail, not from cOrderId, so it needs a successful detail
        // request first.
        return cOrderDetail.getId();
    }

    @Override
    public void start(long id) {
        cOrderId = id;
        requestOrderDetail(id);
    }

    @Override
    public void setView(ProgressContract.View view) {
        this.cView = view;
    }
}
