/*
 * Shares the list logic of the invoiceable-record screens. Subclasses choose the endpoint in
 * loadNextPage and pass the cursor to InternalDefaultSubscriber. That subscriber clears the list
 * on the first page, appends converted ReceiptOrderItem entries, refreshes the view and reports
 * paging. setView must come before start, which creates the list, binds it to the view and calls
 * refresh.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.contacts.ReceiptContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptOrder;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptOrderItem;
import com.lanterel.mishufresh.entity.http.CanInvoiceOrderList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 可开票记录列表的公共逻辑
 * 订单与钱包充值记录分别由子类加载
 */

public abstract class ReceiptPresenter implements ReceiptContact.Presenter {

    private ReceiptContact.View cView;

    /**
     * Bound to the view in start and afterwards changed only in place through add, addAll and
     * clear.
     */
    private List<ReceiptOrderItem> cListData;

    @Override
    public void setView(ReceiptContact.View v) {
        cView = v;
    }

    public ReceiptContact.View getView() {
        return cView;
    }

    @Override
    public void start() {
        cListData = new ArrayList<>();
        cView.onBindList(cListData);
        refresh();
    }

    @Override
    public void destroy() {

    }

    protected final boolean isFirstPage(long id) {
        return id == 0;
    }

    /**
     * 将可开票订单详情转化为详情列表数据对象
     */
    protected ReceiptOrderItem convertToReceiptOrderItem(CanInvoiceOrderList.Item socketObject) {
        // Each item wraps a ReceiptOrder built from the id, title, creation time and money, with 0
        // as its third value, and passes false as the second ReceiptOrderItem argument.
        return new ReceiptOrderItem(new ReceiptOrder(socketObject.getId(), socketObject
                .getTitle(), 0, socketObject.getCreateTime(), socketObject.getMoney
                ()), false);
    }

    protected void addAll(List<ReceiptOrderItem> receiptHistories) {
        cListData.addAll(receiptHistories);
    }

    protected void add(ReceiptOrderItem item) {
        cListData.add(item);
    }

    protected void clear() {
        cListData.clear();
    }

    protected class InternalDefaultSubscriber extends DefaultSubscriber {

        /**
         * The cursor this subscriber was made for; it decides whether the list is cleared and is
         * echoed back when a page brings no items.
         */
        private final long cPageId;

        InternalDefaultSubscriber(long pageId) {
            cPageId = pageId;
        }

        @Override
        public void onNext(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
                if (isFirstPage(cPageId)) {
                    clear();
                }
                CanInvoiceOrderList dataList = (CanInvoiceOrderList) httpEntity.getD();

                //检查获取的列表合法性
                if (dataList != null && dataList.getData() != null && !dataList.getData().isEmpty()) {
                    // Items are added one by one and the view is refreshed once on completion; a
                    // conversion error stops adding and skips the refresh.
                    Flowable.fromIterable(dataList.getData())
                            .map(ReceiptPresenter.this::convertToReceiptOrderItem)
                            .subscribe(ReceiptPresenter.this::add,
                                    error -> {
                                        //do nothing
                                    },
                                    () -> {
                                        //all data has been added to cListData, refresh the view
                                        getView().refresh();
                                    });
                    if (!httpEntity.isCache()) {
                        //避免缓存数据影响业务逻辑
                        getView().onLoadedPage(dataList.getData()
                                .get(dataList.getData().size() - 1).getId(), dataList.getData().size());
                    }
                } else {
                    //没有订单
                    getView().refresh();
                    //避免缓存数据影响业务逻辑
                    if (!httpEntity.isCache()) {
                        //没有订单
                        getView().onLoadedPage(cPageId, 0);
                    }
                }
            } else {
                //避免缓存数据影响业务逻辑
                if (!httpEntity.isCache()) {
                    //没有订单
                    getView().onLoadedPage(cPageId, 0);
                }
                // The error is shown even for cached responses, and the list is left as it was.
                getView().showMessage(httpEntity.getErrorMessage());
            }
        }
    }
}
