/*
 * Pairs an address-edit presenter with its view. The view passes form fields to saveAddress, and
 * the presenter answers through onSaveComplete with the saved address or through showMessage with
 * an error text. editMode or addMode decides whether a save updates an existing address or creates
 * a new one.
 */
package com.lanterel.mishufresh.core.user.interfaces;

import com.lanterel.mishufresh.entity.UserAddress;

public interface AddressEditContract {

    interface Presenter {
        void setView(View view);

        void editMode(UserAddress origin);

        void addMode();

        void saveAddress(String name,
                         String mobile,
                         String provinceCode,
                         String cityCode,
                         String areaCode,
                         String areaName,
                         String desc,
                         double geoX,
                         double geoY,
                         boolean isDefault);

        void onResume();
    }

    interface View {
        void setAddressOnView(UserAddress userAddress);

        void onSaveComplete(UserAddress userAddress);

        void showMessage(String msg);
    }
}
