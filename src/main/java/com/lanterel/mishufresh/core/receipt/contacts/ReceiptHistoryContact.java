/*
 * Defines the presenter and view contract for the paged invoice-history list, carrying
 * ReceiptHistory items. A cursor of 0 asks for the first page, and onLoadedPage reports the next
 * cursor and the page size.
 */
package com.lanterel.mishufresh.core.receipt.contacts;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptHistory;

import java.util.List;

public class ReceiptHistoryContact {

    public interface Presenter {

        void setView(View v);

        void start();

        void destroy();

        void refresh();

        void loadNextPage(long cursor);
    }

    public interface View extends BaseView {

        void onBindList(List<ReceiptHistory> listData);

        void onLoadedPage(long last_id, int count);

        void refresh();
    }
}
