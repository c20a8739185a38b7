/*
 * Pairs an order-list presenter with its view for paged loading. onLoadedPage gives the view a
 * cursor to pass back to loadNextPage, and onLoadError reports a failed request.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import com.lanterel.mishufresh.entity.UserOrder;

import java.util.List;

public interface OrdersContract {
    interface Presenter {
        void setView(View view);

        void start(String orderType);

        void refresh();

        void loadNextPage(long currentPage);

        UserOrder getItem(int position);

        void onDestroy();
    }

    interface View {
        void refresh();

        void onLoadedPage(long currentPage, int pageItemCount);

        void onLoadError();

        void bindListData(List<UserOrder> userOrderList);

        void showMessage(String msg);
    }
}
