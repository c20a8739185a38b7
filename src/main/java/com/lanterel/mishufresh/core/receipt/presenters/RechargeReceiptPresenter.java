/*
 * Loads the invoiceable wallet-recharge list from InvoiceApi's wallet endpoint. ReceiptPresenter's
 * shared subscriber fills the list and reports paging.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.contacts.ReceiptContact;
import com.lanterel.mishufresh.http.api.InvoiceApi;

/**
 * Description: 从充值开票页面的逻辑
 */

public class RechargeReceiptPresenter extends ReceiptPresenter implements ReceiptContact.Presenter {

    @Override
    public void refresh() {
        // Cursor 0 makes the subscriber clear the list first.
        loadNextPage(0);
    }

    @Override
    public void loadNextPage(long cursor) {
        //获取钱包充值历史
        InvoiceApi.fetchGetCanInvoiceWallet(cursor)
                .subscribe(new InternalDefaultSubscriber(cursor));
    }
}
