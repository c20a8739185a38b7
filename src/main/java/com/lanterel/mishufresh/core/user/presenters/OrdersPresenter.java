/*
 * Loads the user's orders of one type in pages and keeps them in a list shared with the view.
 * start sets the type, binds the list and loads the first page. loadNextPage passes back the
 * cursor the view got from onLoadedPage, which is the id of the last order loaded. Each response
 * goes through filters that handle cached data, errors and a wrong payload type before new orders
 * are appended.
 */
package com.lanterel.mishufresh.core.user.presenters;

import com.lanterel.mishufresh.core.user.interfaces.OrdersContract;
import com.lanterel.mishufresh.entity.UserOrder;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderList;
import com.lanterel.mishufresh.http.api.OrderApi;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OrdersPresenter implements OrdersContract.Presenter {

    private static final String TAG = "Carter";
    private List<UserOrder> cOrderList;
    private OrdersContract.View cView;
    private String cOrderType;

    @Override
    public void setView(OrdersContract.View view) {
        this.cView = view;
    }

    @Override
    public void start(String orderType) {
        cOrderType = orderType;
        cOrderList = new ArrayList<>();
        cView.bindListData(cOrderList);
        refresh();
    }

    /**
     * Maps the type name to a request code: "all" 0, "pay" 1, "delivery" 2, "accept" 3, "complete"
     * 4. Any other name falls back to 0, the same as "all".
     */
    private int getReqType(String orderType) {
        int type;
        switch (orderType) {
            case "all":
                type = 0;
                break;
            case "pay":
                type = 1;
                break;
            case "delivery":
                type = 2;
                break;
            case "accept":
                type = 3;
                break;
            case "complete":
                type = 4;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    private void requestListData(final long page) {
        OrderApi.list(getReqType(cOrderType), page)
                .filter(httpEntity -> {
                    // Runs for every emitted response, not when the request is sent, so old rows
                    // stay visible until data arrives. On page 0 a later live response also clears
                    // rows that a cached response added.
                    if (page == 0) {
                        cOrderList.clear();
                    }
                    return true;
                })
                .filter(httpEntity -> {
                    boolean ret = true;
                    // Cached responses are shown through applyCache and stop here, so only live
                    // responses reach the paging calls below.
                    if (httpEntity.isCache()) {
                        applyCache(httpEntity);
                        ret = false;
                    }
                    return ret;
                })
                .filter(httpEntity -> {
                    boolean ret = true;
                    if (!httpEntity.isSuccess()) {
                        // Reports zero items for this page and shows the server's message.
                        cView.onLoadedPage(page, 0);
                        cView.showMessage(httpEntity.getErrorMessage());
                        ret = false;
                    }
                    return ret;
                })
                .filter(httpEntity -> {
                    boolean ret = true;
                    if (!(httpEntity.getD() instanceof OrderList)) {
                        cView.onLoadedPage(page, 0);
                        ret = false;
                    }
                    return ret;
                })
                .map(httpEntity -> (OrderList) httpEntity.getD())
                .filter(orderList -> orderList.getData() != null)
                .flatMap(orderList -> Flowable.fromIterable(orderList.getData()))
                .map(this::createFromOrderItem)
                .collect(LinkedList<UserOrder>::new, LinkedList<UserOrder>::add)
                .filter(userOrders -> {
                    boolean ret = true;
                    if (userOrders.isEmpty()) {
                        cView.refresh();
                        cView.onLoadedPage(0, 0);
                        ret = false;
                    }
                    return ret;
                })
                .subscribe(userOrders -> {
                    cOrderList.addAll(userOrders);
                    cView.refresh();
                    // The last order's id becomes the next cursor. Example: a 20-item page ending
                    // with order 5012 reports (5012, 20), and loadNextPage(5012) then sends 5012
                    // as the page value.
                    cView.onLoadedPage(userOrders.getLast().getId(), userOrders.size());
                }, throwable -> cView.onLoadError());
    }

    private void applyCache(HttpEntity httpEntity) {
        Flowable.just(httpEntity)
                .filter(result -> result.isSuccess() && (result.getD() instanceof OrderList))
                .map(entity -> ((OrderList) entity.getD()))
                .filter(orderList -> orderList.getData() != null)
                .concatMap(orderList -> Flowable.fromIterable(orderList.getData()))
                .map(this::createFromOrderItem)
                .collect(ArrayList<UserOrder>::new, List<UserOrder>::add)
                .subscribe(userOrders -> {
                    cOrderList.addAll(userOrders);
                    cView.refresh();
                });
    }

    /**
     * Copies one server item into a UserOrder. The order number is the id as text, so id 5012
     * gives "5012".
     */
    private UserOrder createFromOrderItem(OrderList.OrderItem item) {
        UserOrder one = new UserOrder();
        one.setId(item.getId());
        one.setNo(String.valueOf(item.getId()));
        one.setGoodsCount(item.getGoodsNum());
        one.setGoodsPics(item.getImgs());
        one.setPrice(item.getPayMoney());
        one.setStatus(item.getOrderStatus());
        one.setExId(item.getExId());
        one.setExName(item.getExName());
        one.setAfterId(item.getAfterSaleId());
        return one;
    }

    @Override
    public void refresh() {
        requestListData(0);
    }


    @Override
    public void loadNextPage(long currentPage) {
        requestListData(currentPage);
    }

    @Override
    public UserOrder getItem(int position) {
        return cOrderList.get(position);
    }

    @Override
    public void onDestroy() {
        cOrderList.clear();
        cOrderList = null;
    }
}
