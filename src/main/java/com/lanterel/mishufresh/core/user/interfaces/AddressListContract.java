/*
 * Pairs an address-list presenter with its view. The presenter owns the list and hands it to the
 * view once through bindListData, then asks the view to refresh after loads, deletes and
 * putAddress changes.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import com.lanterel.mishufresh.entity.UserAddress;

import java.util.List;

public interface AddressListContract {

    interface Presenter {
        void setView(View view);

        void onStart();

        void refresh();

        void delete(long addId);

        UserAddress getItem(int index);

        int size();

        void putAddress(UserAddress userAddress);

        void onDestroy();
    }

    interface View {
        void bindListData(List<UserAddress> listData);

        void picked(UserAddress address);

        void refresh();

        void toAddNewAddress();

        void toast(String msg);
    }
}
