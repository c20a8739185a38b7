/*
 * Loads either an order, so the user can request a refund, or an existing after-sale record, and
 * submits a cancel request. startOrder stores the order id and detail that submit later reads, so
 * submit does nothing until a startOrder load has succeeded. On success, submit shows a progress
 * layout built locally from the cached order and broadcasts order-status and wallet updates over
 * EventBus.
 */
package com.lanterel.mishufresh.core.orders.presenters;

import com.lanterel.mishufresh.core.orders.contacts.CancelContact;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.event.WalletUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.AfterServiceApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import org.greenrobot.eventbus.EventBus;

public class CancelPresenter implements CancelContact.Presenter {

  private CancelContact.View cView;
  private OrderDetail cOrderDetail;
  private long cOrderId;

  @Override
  public void setView(CancelContact.View view) {
    this.cView = view;
  }

  @Override
  public void startOrder(long orderId) {
    this.cOrderId = orderId;
    OrderApi.detail(orderId).subscribe(new DefaultSubscriber() {
      @Override
      public void onNext(HttpEntity httpEntity) {
        // A status code of 1 marks success in every response handled here; any other code shows
        // the server's error message.
        if (httpEntity.getStatusCode() == 1) {
          cOrderDetail = (OrderDetail) httpEntity.getD();
          cView.changeToSubmitLayout(cOrderDetail);
        } else {
          cView.showMessage(httpEntity.getErrorMessage());
        }
      }
    });
  }

  @Override
  public void startAfter(long afterId) {
    AfterServiceApi.afterSaleDetail(afterId).subscribe(new DefaultSubscriber() {
      @Override
      public void onNext(HttpEntity httpEntity) {
        if (httpEntity.getStatusCode() == 1) {
          AfterSaleDetail afterSaleDetail = (AfterSaleDetail) httpEntity.getD();
          cView.changeToProgressLayout(afterSaleDetail);
        } else {
          cView.showMessage(httpEntity.getErrorMessage());
        }
      }
    });
  }

  @Override
  public void submit(String msg) {
    // No detail means startOrder was not called or its request has not succeeded yet, so there is
    // nothing to refund.
    if (cOrderDetail == null) {
      return;
    }

    // The record shown after submit is assembled from the cached order rather than fetched, and
    // the refund amount equals the full paid amount.
    final AfterSaleDetail afterSaleDetail = new AfterSaleDetail();
    afterSaleDetail.setOrderId(cOrderId);
    afterSaleDetail.setPayMoney(cOrderDetail.getPayMoney());
    afterSaleDetail.setGoodsCount(cOrderDetail.getGoodsNum());
    afterSaleDetail.setGoodsImgs(cOrderDetail.getShortImgs());
    afterSaleDetail.setRefundMsg(msg);
    afterSaleDetail.setRefundMoney(cOrderDetail.getPayMoney());

    // Sets status -1 with the message as its note; the same -1 appears as the new status in the
    // event posted below.
    OrderApi.setStatus(cOrderId, -1, msg).subscribe(new DefaultSubscriber() {
      @Override
      public void onNext(HttpEntity httpEntity) {
        if (httpEntity.getStatusCode() == 1) {

          cView.changeToProgressLayout(afterSaleDetail);

          EventBus.getDefault().post(
              new OrderStatusChangedMessage(
                  cOrderId,
                  1,
                  -1,
                  true
              )
          );
          EventBus.getDefault().post(new WalletUpdateEventMessage());
        } else {
          cView.showMessage(httpEntity.getErrorMessage());
        }
      }
    });
  }
}
