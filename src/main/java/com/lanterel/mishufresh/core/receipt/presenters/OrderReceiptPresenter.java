/*
 * Loads the invoiceable-order list from InvoiceApi's order endpoint. ReceiptPresenter's shared
 * subscriber then fills the list and reports paging.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.contacts.ReceiptContact;
import com.lanterel.mishufresh.http.api.InvoiceApi;

/**
 * Description: 从订单开票页面的逻辑
 */

public class OrderReceiptPresenter extends ReceiptPresenter implements ReceiptContact.Presenter {

    @Override
    public void refresh() {
        // Cursor 0 marks the first page, so the subscriber clears the list before adding to it.
        loadNextPage(0);
    }

    @Override
    public void loadNextPage(long cursor) {
        //获取订单
        InvoiceApi.fetchGetCanInvoiceOrder(cursor)
                .subscribe(new InternalDefaultSubscriber(cursor));
    }
}
