/*
 * Defines the presenter and view contract for a paged list of invoiceable order items. The
 * presenter fills one list that the view binds once, then reports each loaded page's last id and
 * item count.
 */
package com.lanterel.mishufresh.core.receipt.contacts;

import com.lanterel.mishufresh.app.base.mvp.BaseView;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptOrderItem;

import java.util.List;

public class ReceiptContact {

    public interface Presenter {

        void setView(View v);

        void start();

        void destroy();

        void refresh();

        void loadNextPage(long cursor);
    }

    public interface View extends BaseView {

        void onBindList(List<ReceiptOrderItem> listData);

        void onLoadedPage(long last_id, int count);

        void refresh();
    }
}
