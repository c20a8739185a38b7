package com.lanterel.mishufresh.core.msgter.presenters;

import com.lanterel.mishufresh.core.msgter.contacts.MsgCenterContact;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.NoticeList;
import com.lanterel.mishufresh.http.SubscriptionContainter;
import com.lanterel.mishufresh.http.api.NoticeApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the user's notices (notice/index, cursor = id of the last notice) and clears them
 * (notice/clear). The list is bound to the view once in onStart() and changed in place afterwards.
 */
public class MsgCenterPresenter implements MsgCenterContact.Presenter {
    private MsgCenterContact.View cView;
    private List<NoticeList.Item> cItemList;
    private final SubscriptionContainter cSubscriptions = new SubscriptionContainter();

    @Override
    public void setView(MsgCenterContact.View view) {
        cView = view;
    }

    @Override
    public void onStart() {
        // setView must be called first: the empty list is bound before the first request.
        cItemList = new ArrayList<>();
        cView.bindListData(cItemList);
        refresh();
    }

    @Override
    public void refresh() {
        requestPage(0);
    }

    @Override
    public void loadNextPage(long pageId) {
        requestPage(pageId);
    }

    private void requestPage(final long pageId) {
        NoticeApi.noticeList(pageId)
                .subscribe(new DefaultSubscriber(cSubscriptions) {
                    @Override
                    public void onNext(HttpEntity hc) {
                        if (cItemList == null) {
                            return;
                        }
                        if (hc.isSuccess() && hc.getD() instanceof NoticeList) {
                            List<NoticeList.Item> data = ((NoticeList) hc.getD()).getData();
                            // Page 0 is a refresh: its result replaces the list.
                            if (pageId == 0) {
                                cItemList.clear();
                            }
                            final int count = (data == null) ? 0 : data.size();
                            if (count > 0) {
                                cItemList.addAll(data);
                            }
                            cView.refresh();
                            // Cached responses update the list but do not move the cursor; only
                            // the network response does.
                            if (!hc.isCache()) {
                                long lastId = (count > 0) ? data.get(count - 1).getId() : pageId;
                                cView.onLoadedPage(lastId, count);
                            }
                        } else if (!hc.isCache()) {
                            // A network error ends load-more on the view.
                            cView.onLoadedPage(pageId, 0);
                            cView.showMessage(hc.getErrorMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        if (cItemList != null) {
                            cView.onLoadedPage(pageId, 0);
                        }
                    }
                });
    }

    @Override
    public boolean isEmpty() {
        return cItemList == null || cItemList.isEmpty();
    }

    @Override
    public void clear() {
        NoticeApi.clear()
                .subscribe(new DefaultSubscriber(cSubscriptions) {
                    @Override
                    public void onNext(HttpEntity hc) {
                        if (cItemList == null || hc.isCache()) {
                            return;
                        }
                        if (hc.isSuccess()) {
                            cItemList.clear();
                            cView.refresh();
                            cView.onLoadedPage(0, 0);
                        } else {
                            cView.showMessage(hc.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void msgRead(long id) {
        // The server has no read route: the read state lives in the shown list.
        if (cItemList == null) {
            return;
        }
        for (NoticeList.Item item : cItemList) {
            if (item.getId() == id) {
                item.setRead(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        cSubscriptions.cancleAll();
        if (cItemList != null) {
            cItemList.clear();
            cItemList = null;
        }
    }
}
