/*
 * Declares the paired view and presenter for an address list: the view binds the list, toasts,
 * refreshes and handles picks, while the presenter loads, deletes, inserts and indexes addresses
 * across its lifecycle.
 */
package com.lanterel.mishufresh.core.address.interfaces;

import com.lanterel.mishufresh.entity.UserAddress;

import java.util.List;

public interface AddressListContract {
  interface View {
    void bindListData(List<UserAddress> addressList);

    void toast(String msg);

    void refresh();

    void toAddNewAddress();

    void picked(UserAddress userAddress);
  }

  interface Presenter {
    void setView(View view);

    void onStart();

    void refresh();

    void delete(long userAddressId);

    UserAddress getItem(int position);

    int size();

    void putAddress(UserAddress userAddress);

    void onDestroy();
  }
}
