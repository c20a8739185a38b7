/*
 * Declares the paired presenter and view callbacks for the address edit screen: the presenter
 * switches between add and edit modes and saves, and the view receives messages, the saved address
 * and an address to display.
 */
package com.lanterel.mishufresh.core.address.interfaces;

import com.lanterel.mishufresh.entity.UserAddress;

public interface AddressEditContract {

  interface Presenter {
    //true 为添加模式
    boolean isAddMode();

    void addMode();

    void saveAddress(String name, String phone, String province, String city, String area,
                     String detailAddress, String code, double posX, double posY, boolean isDefault);

    void setView(View view);

    void editMode(UserAddress userAddress);

    void onResume();
  }

  interface View {
    void showMessage(String message);

    void onSaveComplete(UserAddress userAddress);

    void setAddressOnView(UserAddress userAddress);
  }
}
