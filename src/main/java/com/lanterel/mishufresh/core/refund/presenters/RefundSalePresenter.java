/*
 * Loads after-sale records page by page into one list that it owns and binds to the view once, in
 * onStart. Pages use a cursor: 0 means refresh and clears the list, and any other value is the id
 * of the last item already loaded. Cached responses update the list but are not reported as a
 * finished page.
 */
package com.lanterel.mishufresh.core.refund.presenters;

import com.lanterel.mishufresh.core.refund.contacts.RefundSaleContact;
import com.lanterel.mishufresh.entity.http.AfterSaleList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.AfterServiceApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

public class RefundSalePresenter implements RefundSaleContact.Presenter {
    private RefundSaleContact.View cView;
    private List<AfterSaleList.Item> cItemList;

    @Override
    public void setView(RefundSaleContact.View view) {
        cView = view;
    }

    @Override
    public void onStart() {
        // Created before binding so the view's adapter shows this list; later responses change it
        // in place.
        cItemList = new ArrayList<>();
        cView.onBindList(cItemList);
        refresh();
    }

    @Override
    public void refresh() {
        requestPage(0);
    }

    private void requestPage(long pageCode) {
        AfterServiceApi.afterSaleList(pageCode)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity hc) {
                        if (hc.getStatusCode() == 1) {
                            AfterSaleList afterSaleList = (AfterSaleList) hc.getD();
                            // Only page 0 clears, so later pages append.
                            if (pageCode == 0) {
                                cItemList.clear();
                            }
                            final int count = (afterSaleList.getData() == null) ?
                                    0 : afterSaleList.getData().size();

                            if (count > 0) {
                                cItemList.addAll(afterSaleList.getData());
                            }
                            cView.refresh();
                            // Example: 10 items with last id 57 report cursor 57. An empty page
                            // reports the cursor it was asked for, so the next load-more repeats
                            // that request.
                            if (!hc.isCache()) {
                                // the id of the last item is the cursor for the next page
                                long lastId = (count > 0) ?
                                        afterSaleList.getData().get(count - 1).getId() : pageCode;
                                cView.onLoadedPage(lastId, count);
                            }
                        } else {
                            // A failed network response still reports count 0, so the view stops
                            // its spinner and ends load-more.
                            if (!hc.isCache()) {
                                cView.onLoadedPage(pageCode, 0);
                                cView.showMessage(hc.getErrorMessage());
                            }
                        }
                    }
                });
    }

    @Override
    public void loadNextPage(long pageId) {
        requestPage(pageId);
    }

    @Override
    public void onDestroy() {
        // Empties the shared list and drops this presenter's reference to it.
        cItemList.clear();
        cItemList = null;
    }
}
