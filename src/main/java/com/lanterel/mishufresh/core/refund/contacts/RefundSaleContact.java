/*
 * Contract for the paged after-sale list: the presenter owns the item list, binds it to the view
 * once, and reports each loaded page back.
 */
package com.lanterel.mishufresh.core.refund.contacts;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.entity.http.AfterSaleList;

import java.util.List;

public interface RefundSaleContact {
    public interface View extends BaseView {
        void onBindList(List<AfterSaleList.Item> list);

        void refresh();

        /**
         * pageId is the cursor for the next request, and count is the number of items received; 0
         * ends load-more.
         */
        void onLoadedPage(long pageId, int count);

        @Override
        void showMessage(String msg);
    }
    public interface Presenter {
        void setView(View view);

        void onStart();

        void refresh();

        void loadNextPage(long pageId);

        void onDestroy();
    }
}
