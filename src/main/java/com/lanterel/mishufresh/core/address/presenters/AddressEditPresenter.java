/*
 * Saves an address typed into the edit screen, either creating it or updating an existing one
 * depending on the mode set by addMode or editMode. saveAddress builds a UserAddress with id 0,
 * sends its JSON, URI-encoded, through AddressApi, and on a status code of 1 passes it to the view
 * with its final id; otherwise it shows the server message unless the response came from cache. A
 * volatile flag drops repeated saves while a request is pending; onNext and onResume clear it.
 */
package com.lanterel.mishufresh.core.address.presenters;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.core.address.interfaces.AddressEditContract;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.AddressId;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.AppUtils;

public class AddressEditPresenter implements AddressEditContract.Presenter {
  private AddressEditContract.View cView;
  private UserAddress cUserAddress;
  private boolean cIsAddMode;
  private volatile boolean cIsBtnPressed;

  @Override
  public void setView(AddressEditContract.View view) {
    cView = view;
  }

  @Override
  public void editMode(UserAddress userAddress) {
    cUserAddress = userAddress;
    cIsAddMode = false;
  }

  @Override
  public boolean isAddMode() {
    return cIsAddMode;
  }

  @Override
  public void addMode() {
    cIsAddMode = true;
  }

  @Override
  public void saveAddress(String name, String phone, String province, String city,
                          String area, String detailAddress, String code, double posX, double posY,
                          boolean isDefault) {
    // A second tap while a request is pending returns here without sending anything.
    if (cIsBtnPressed)
      return;

    cIsBtnPressed = true;
    //id 在这里标记为0
    final UserAddress userAddress = new UserAddress(0, name, phone, province, city, area,
            detailAddress, code, posX, posY, isDefault);

    if (cIsAddMode) {
      // The phone is recorded in AppConfig before the request, so it is kept even if the add
      // fails.
      AppConfig.saveAddAddressPhone(phone);
      AddressApi.addRecAddress(
              AppUtils.uriEncode(userAddress.extractJson()), isDefault)
              .subscribe(new DefaultSubscriber<HttpEntity>() {
                @Override
                public void onNext(HttpEntity httpEntity) {
                  if (httpEntity.getStatusCode() == 1) {
                    // A successful add carries the new id in the response body, which replaces the
                    // placeholder 0.
                    AddressId addressId = (AddressId) httpEntity.getD();
                    userAddress.setId(addressId.getAddressId());
                    cView.onSaveComplete(userAddress);
                  } else {
                    if (! httpEntity.isCache())
                      cView.showMessage(httpEntity.getErrorMessage());
                  }
                  cIsBtnPressed = false;
                }
              });
    } else {
      // Edit mode reuses the id of the address given to editMode, so editMode must run before
      // saving in this mode.
      userAddress.setId(cUserAddress.getId());
      AddressApi.editRecAddress(cUserAddress.getId(),
              AppUtils.uriEncode(userAddress.extractJson()), isDefault)
              .subscribe(new DefaultSubscriber<HttpEntity>() {
                @Override
                public void onNext(HttpEntity httpEntity) {
                  if (httpEntity.getStatusCode() == 1) {
                    cView.onSaveComplete(userAddress);
                  } else {
                    if (! httpEntity.isCache())
                      cView.showMessage(httpEntity.getErrorMessage());
                  }
                  cIsBtnPressed = false;
                }
              });
    }
  }

  @Override
  public void onResume() {
    cIsBtnPressed = false;
  }
}
