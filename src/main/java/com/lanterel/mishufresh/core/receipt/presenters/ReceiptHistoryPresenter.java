/*
 * Loads the user's invoice history page by page into a list that the view binds once in start.
 * Each loadNextPage call fetches from a cursor and clears the list when the cursor is 0. It then
 * appends converted ReceiptHistory items and refreshes the view. For non-cached responses it also
 * reports the last id and the count, so the view can ask for the next page with that id.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.contacts.ReceiptHistoryContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptHistory;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.InvoiceList;
import com.lanterel.mishufresh.http.api.InvoiceApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class ReceiptHistoryPresenter implements ReceiptHistoryContact.Presenter {

    ReceiptHistoryContact.View cView;

    /**
     * Handed to the view in start, so it is cleared and filled in place rather than replaced.
     */
    List<ReceiptHistory> cListData;

    @Override
    public void setView(ReceiptHistoryContact.View v) {
        cView = v;
    }

    @Override
    public void start() {
        // Must run after setView; it creates the list before refresh so the first response has a
        // list to clear.
        cListData = new ArrayList<>();
        cView.onBindList(cListData);
        refresh();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void refresh() {
        loadNextPage(0);
    }

    @Override
    public void loadNextPage(long cursor) {
        //获取历史发票
        InvoiceApi.fetchGetInvoiceList(cursor)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity httpEntity) {
                        if (httpEntity.isSuccess()) {
                            // Clearing happens only on success, so a failed reload of the first
                            // page keeps the old rows.
                            if (isFirstPage(cursor)) {
                                cListData.clear();
                            }
                            InvoiceList dataList = (InvoiceList) httpEntity.getD();

                            //检查获取的列表合法性
                            if (dataList != null && dataList.getData() != null && !dataList.getData().isEmpty()) {
                                // Items are mapped and added one at a time, and the completion
                                // callback refreshes the view only after every item is in the
                                // list. A conversion error stops adding and skips that refresh.
                                Flowable.fromIterable(dataList.getData())
                                        .map(ReceiptHistoryPresenter.this::convertToReceiptHistory)
                                        .subscribe(receiptHistory -> {
                                                    cListData.add(receiptHistory);
                                                },
                                                error -> {
                                                    //do nothing
                                                },
                                                () -> {
                                                    //all data has been added to cListData, refresh the view
                                                    cView.refresh();
                                                });
                                //避免缓存数据影响业务逻辑
                                if (!httpEntity.isCache()) {
                                    // The next cursor is the id of the last item; for example, a
                                    // page of 10 items ending with id 4821 reports (4821, 10).
                                    // Cached responses still fill the list but skip this report.
                                    cView.onLoadedPage(dataList.getData()
                                            .get(dataList.getData().size() - 1).getId(), dataList.getData().size());
                                }
                            } else {
                                //避免缓存数据影响业务逻辑
                                if (!httpEntity.isCache()) {
                                    //没有订单
                                    cView.onLoadedPage(cursor, 0);
                                }
                            }
                        } else {
                            //避免缓存数据影响业务逻辑
                            if (!httpEntity.isCache()) {
                                //没有订单
                                cView.onLoadedPage(cursor, 0);
                            }
                            // The error message is shown whether or not the response came from
                            // cache.
                            cView.showMessage(httpEntity.getErrorMessage());
                        }
                    }
                });
    }

    final ReceiptHistory convertToReceiptHistory(InvoiceList.Item socketObject) {
        // The fourth ReceiptHistory argument is always 0.
        return new ReceiptHistory(socketObject.getId(), socketObject.getVTitle(),
                socketObject.getInvoiceMoney(), 0, socketObject.getCreateTime());
    }

    final boolean isFirstPage(long id) {
        // Cursor 0 means the first page; any other value continues after that id.
        return id == 0;
    }
}
