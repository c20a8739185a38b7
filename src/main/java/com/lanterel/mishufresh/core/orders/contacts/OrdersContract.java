/*
 * Contract for a paged order list: the presenter fills one list that it hands to the view, then
 * reports each page's last id and size, or an error.
 */
package com.lanterel.mishufresh.core.orders.contacts;

import com.lanterel.mishufresh.entity.UserOrder;

import java.util.List;

public interface OrdersContract {

  interface View {

    void refresh();
    void bindListData(List<UserOrder> list);
    void onLoadedPage(long lastId, int pageCount);
    void onLoadError();
    void showMessage(String msg);

  }

  interface Presenter {
    void setView(View view);
    void start(String type);
    void refresh();
    void loadNextPage(long lastId);
    UserOrder getItem(int pos);
    void onDestroy();
  }
}
