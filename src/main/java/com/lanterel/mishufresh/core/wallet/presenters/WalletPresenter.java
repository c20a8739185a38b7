/*
 * Loads the wallet balance and the paged payment details for the wallet view. onStart shows the
 * stored balance from UserCenterManager, then refreshes it from the server and writes the new
 * value back. openPayDetails must run before any list request, because it creates the list the
 * view binds to and later responses fill it in place. Pages are keyed by the id of the last item,
 * with 0 meaning the first page.
 */
package com.lanterel.mishufresh.core.wallet.presenters;

import com.lanterel.mishufresh.core.wallet.contacts.WalletContact;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.PayDetails;
import com.lanterel.mishufresh.entity.http.UserAsset;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.api.WalletApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;

import java.util.ArrayList;
import java.util.List;

public class WalletPresenter implements WalletContact.Presenter {

    private WalletContact.View cView;

    /**
     * Shared with the view by reference, so adding to or clearing it followed by onRefresh is
     * enough for the view to redraw.
     */
    private List<PayDetails.Item> cItemList;
    @Override
    public void setView(WalletContact.View view) {
        cView = view;
    }

    @Override
    public void onStart() {
        cView.setWalletMoney(UserCenterManager.getWalletValue());

        refreshWallet();
    }

    @Override
    public void refreshWallet() {
        // refresh wallet Value
        UserApi.userCount().subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity entity) {
                if (entity.getStatusCode() == 1) {
                    // A payload that is not a UserAsset shows a balance of 0 without changing the
                    // stored value.
                    if (entity.getD() != null && entity.getD() instanceof UserAsset) {
                        UserAsset asset = (UserAsset) entity.getD();
                        cView.setWalletMoney(asset.getWalletMoney());
                        cView.setIsPasswordSet(asset.isPasswordSet());

                        UserCenterManager.updateWalletValue(asset.getWalletMoney());
                    } else {
                        cView.setWalletMoney(0);
                    }
                } else {
                    // On an error status the shown balance is left unchanged.
                    cView.showMessage(entity.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void openPayDetails() {
        // A fresh list on each open drops earlier items, and the view is rebound to it before the
        // first request.
        cItemList = new ArrayList<>();
        cView.onBindList(cItemList);
        refreshPayDetails();
    }

    @Override
    public void refreshPayDetails() {
        requestListData(0);
    }

    @Override
    public void requestNextPayDetails(long lastpageid) {
        requestListData(lastpageid);
    }

    private void requestListData(final long pageId){
        WalletApi.walletDetail(pageId).subscribe(new DefaultSubscriber(){
            @Override
            public void onNext(HttpEntity entity) {
                if (entity.getStatusCode() == 1) {
                    PayDetails result = (PayDetails) entity.getD();
                    // Page 0 replaces the list, and any other page id appends to it.
                    if (pageId == 0){
                        cItemList.clear();
                    }

                    if (result == null || result.getData() == null){
                        // Responses served from cache fill the list but never report paging state,
                        // so onLoadedPage only reflects network results.
                        if (!entity.isCache()) {
                            cView.onLoadedPage(pageId, 0);
                        }
                    } else {
                        cItemList.addAll(result.getData());
                        cView.onRefresh();

                        if (!entity.isCache()) {
                            int size = result.getData().size();
                            long newId;
                            // The next page key is the id of the last item: a page of 20 ending in
                            // id 9815 gives onLoadedPage(9815, 20). An empty page keeps the old
                            // key with size 0.
                            if (size > 0) {
                                newId = result.getData().get(size - 1).getId();
                            } else {
                                newId = pageId;
                            }
                            cView.onLoadedPage(newId, size);
                        }
                    }
                } else {
                    if (!entity.isCache()) {
                        cView.onLoadedPage(pageId, 0);
                        cView.showMessage(entity.getErrorMessage());
                    }
                }
            }
        });
    }
}
