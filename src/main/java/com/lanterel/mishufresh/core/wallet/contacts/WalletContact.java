/*
 * Declares the contract between the wallet screen and its presenter. The presenter pushes the
 * balance, the password status and a shared list of payment-detail items to the view, and pages
 * that list by the id of its last loaded item.
 */
package com.lanterel.mishufresh.core.wallet.contacts;

import com.lanterel.mishufresh.entity.http.PayDetails;

import java.util.List;

public interface WalletContact {

    public interface View {
        void setWalletMoney(int money);

        void showMessage(String msg);

        void setIsPasswordSet(boolean isPasswordSet);

        void onBindList(List<PayDetails.Item> data);

        /**
         * Receives the id to request the next page with and how many items that page held.
         */
        void onLoadedPage(long lastPageId, int size);

        void onRefresh();
    }

    public interface Presenter {
        void setView(View view);

        void onStart();

        void refreshWallet();

        void openPayDetails();

        void refreshPayDetails();

        void requestNextPayDetails(long lastpageid);
    }
}
