/*
 * Loads orders of one list type in pages and keeps them in a single list shared with the view.
 * start creates that list and binds it once, so later pages and refreshes only change its contents
 * and call view.refresh. Each request runs a chain that clears the list on a first-page load and
 * applies cached responses separately. The chain then rejects failures, flattens the order items
 * into UserOrder rows and reports the page's last id and size.
 */
package com.lanterel.mishufresh.core.orders.presenters;

import com.lanterel.mishufresh.core.orders.contacts.OrdersContract;
import com.lanterel.mishufresh.entity.UserOrder;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderList;
import com.lanterel.mishufresh.http.api.OrderApi;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrdersPresenter implements OrdersContract.Presenter {
  /**
   * The same instance is bound to the view in start; onDestroy sets it to null, and only start
   * creates a new one.
   */
  private List<UserOrder> cOrderList;
  private OrdersContract.View cView;
  private String cOrderType;
  private static final String TAG = "AppTrace";

  @Override
  public void setView(OrdersContract.View view) {
    this.cView = view;
  }

  @Override
  public void start(String type) {
    this.cOrderType = type;
    cOrderList = new ArrayList<>();
    cView.bindListData(cOrderList);
    refresh();
  }

  /**
   * Maps the type string given to start onto an OrderList list constant; an unknown string such as
   * "refund" falls back to the full list.
   */
  private int getReqType(String type) {
    int ret;
    switch (type) {
      case "all":
        ret = OrderList.LIST_ALL;
        break;

      case "pay":
        ret = OrderList.LIST_PAY;
        break;

      case "delivery":
        ret = OrderList.LIST_DEL;
        break;

      case "accept":
        ret = OrderList.LIST_ACC;
        break;

      case "complete":
        ret = OrderList.LIST_COM;
        break;

      default:
        ret = OrderList.LIST_ALL;
        break;
    }
    return ret;
  }

  /**
   * A lastId of 0 requests the first page; any other value is the id of the last row already
   * loaded, as reported through onLoadedPage.
   */
  private void requestListData(final long lastId) {
    final OrdersPresenter that = this;
    OrderApi.list(getReqType(this.cOrderType), lastId)
        .filter(new Predicate<HttpEntity>() {
          @Override
          public boolean test(HttpEntity httpEntity) throws Exception {
            // Runs for every response, cached or not, so on a first-page load the fresh data
            // replaces any cached rows added just before it.
            if (lastId == 0) {
              that.cOrderList.clear();
            }
            return true;
          }
        })
        .filter(new Predicate<HttpEntity>() {
    @Override
    public boolean test(HttpEntity httpEntity) throws Exception {
      // Cached responses are rendered through applyCache and stopped here, so they do not count
      // toward the page reported to the view.
      if (httpEntity.isCache()) {
        that.applyCache(httpEntity);
        return false;
      }
      return true;
    }
  })
        .filter(new Predicate<HttpEntity>() {
    @Override
    public boolean test(HttpEntity httpEntity) throws Exception {
      // A failed response ends the page with zero items and shows the server's message.
      if (!httpEntity.isSuccess()) {
        that.cView.onLoadedPage(lastId, 0);
        that.cView.showMessage(httpEntity.getErrorMessage());

        return false;
      }
      return true;
    }
  })
        .filter(new Predicate<HttpEntity>() {
    @Override
    public boolean test(HttpEntity httpEntity) throws Exception {
      // A success whose payload is not an OrderList is treated as an empty page, with no message.
      if (!(httpEntity.getD() instanceof OrderList)) {
        that.cView.onLoadedPage(lastId, 0);

        return false;
      }
      return true;
    }
  })
        .map(new Function<HttpEntity, OrderList>() {
    @Override
    public OrderList apply(HttpEntity httpEntity) throws Exception {
      return (OrderList) httpEntity.getD();
    }
  })
        .filter(new Predicate<OrderList>() {
    @Override
    public boolean test(OrderList orderList) throws Exception {
      return orderList.getData() != null;
    }
  })
        .flatMap(new Function<OrderList, Publisher<OrderList.OrderItem>>() {
    @Override
    public Publisher<OrderList.OrderItem> apply(OrderList orderList) throws Exception {
      return Flowable.fromIterable(orderList.getData());
    }
  })
        .map(new Function<OrderList.OrderItem, UserOrder>() {
    @Override
    public UserOrder apply(OrderList.OrderItem orderItem) throws Exception {
      return that.createFromOrderItem(orderItem);
    }
  })
        .collect(LinkedList<UserOrder>::new, LinkedList<UserOrder>::add)
        .filter(new Predicate<LinkedList<UserOrder>>() {
    @Override
    public boolean test(LinkedList<UserOrder> userOrders) throws Exception {
      // collect waits for the source to complete and emits a list even when every response was
      // filtered out. This branch therefore also runs after a failure or an empty page, and it
      // resets the page cursor to 0.
      if (userOrders.isEmpty()) {
        that.cView.refresh();
        that.cView.onLoadedPage(0, 0);

        return false;
      }
      return true;
    }
  })
        .subscribe(new Consumer<LinkedList<UserOrder>>() {
          @Override
          public void accept(LinkedList<UserOrder> userOrders) throws Exception {
            that.cOrderList.addAll(userOrders);
            that.cView.refresh();
            // The last row's id becomes the cursor for loadNextPage; for example, 20 rows ending
            // with id 5012 report (5012, 20).
            that.cView.onLoadedPage(userOrders.getLast().getId(), userOrders.size());
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // Any error in the chain ends the load through onLoadError.
            that.cView.onLoadError();
          }
        });
  }

  /**
   * Appends the rows from a cached response only when it is a successful OrderList, then redraws;
   * a cached failure adds nothing.
   */
  private void applyCache(HttpEntity httpEntity) {
    final OrdersPresenter that = this;
    Flowable
        .just(httpEntity)
        .filter(new Predicate<HttpEntity>() {
          @Override
          public boolean test(HttpEntity httpEntity) throws Exception {
            return httpEntity.isSuccess() && httpEntity.getD() instanceof OrderList;
          }
        }).map(new Function<HttpEntity, OrderList>() {
      @Override
      public OrderList apply(HttpEntity httpEntity) throws Exception {
        return (OrderList) httpEntity.getD();
      }
    })
        .filter(new Predicate<OrderList>() {
          @Override
          public boolean test(OrderList orderList) throws Exception {
            return orderList.getData() != null;
          }
        })
        .concatMap(new Function<OrderList, Publisher<OrderList.OrderItem>>() {
          @Override
          public Publisher<OrderList.OrderItem> apply(OrderList orderList) throws Exception {
            return Flowable.fromIterable(orderList.getData());
          }
        })
        .map(new Function<OrderList.OrderItem, UserOrder>() {
          @Override
          public UserOrder apply(OrderList.OrderItem orderItem) throws Exception {
            return that.createFromOrderItem(orderItem);
          }
        })
        .collect(ArrayList<UserOrder>::new, List<UserOrder>::add)
        .subscribe(new Consumer<ArrayList<UserOrder>>() {
          @Override
          public void accept(ArrayList<UserOrder> userOrders) throws Exception {
            that.cOrderList.addAll(userOrders);
            that.cView.refresh();
          }
        });
  }

  /**
   * Copies an order item field by field; the displayed order number is the id as a decimal string,
   * so id 1024 becomes "1024".
   */
  private UserOrder createFromOrderItem(OrderList.OrderItem orderItem) {
    UserOrder userOrder = new UserOrder();
    userOrder.setId(orderItem.getId());
    userOrder.setNo(String.valueOf(orderItem.getId()));
    userOrder.setGoodsCount(orderItem.getGoodsNum());
    userOrder.setGoodsPics(orderItem.getImgs());
    userOrder.setPrice(orderItem.getPayMoney());
    userOrder.setStatus(orderItem.getOrderStatus());
    userOrder.setExId(orderItem.getExId());
    userOrder.setExName(orderItem.getExName());
    userOrder.setAfterId(orderItem.getAfterSaleId());
    userOrder.setWalletPaid(orderItem.getWalletPay());
    userOrder.setShippingType(orderItem.getShippingType());
    userOrder.setFinishTime(orderItem.getFinishTime());
    userOrder.setAfterSaleTime(orderItem.getAfterSaleTime());
    userOrder.setShopId(orderItem.getShopId());
    userOrder.setInvoiceId(orderItem.getInvoiceId());
    userOrder.setExTime(orderItem.getExTime());
    userOrder.setExUser(orderItem.getExUser());
    userOrder.setExUserPhone(orderItem.getExUserPhone());
    userOrder.setCreateTime(orderItem.getCreateTime());

    return userOrder;
  }

  @Override
  public void refresh() {
    // Reloading from id 0 clears the list when the first response arrives, not at once.
    requestListData(0);
  }

  @Override
  public void loadNextPage(long lastId) {
    requestListData(lastId);
  }

  @Override
  public UserOrder getItem(int pos) {
    // Throws for a position outside the list, and after onDestroy until start runs again.
    return cOrderList.get(pos);
  }

  @Override
  public void onDestroy() {
    // Clears the list before dropping it, so the view's reference to the same list also ends up
    // empty.
    this.cOrderList.clear();
    this.cOrderList = null;
  }
}
