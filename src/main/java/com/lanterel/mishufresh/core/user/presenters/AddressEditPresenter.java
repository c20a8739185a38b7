/*
 * Saves a delivery address from form values, either creating a new one or updating the one given
 * to editMode, and reports the result to the view. A volatile flag blocks a second save while a
 * request is pending, and each response or onResume clears it.
 */
package com.lanterel.mishufresh.core.user.presenters;

import com.lanterel.mishufresh.core.user.interfaces.AddressEditContract;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.AddressId;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.AppUtils;

public class AddressEditPresenter implements AddressEditContract.Presenter {

    private AddressEditContract.View cView;
    private UserAddress cUserAddress;
    /**
     * Starts false, so unless addMode is called a save takes the edit path, which needs editMode
     * to have set cUserAddress first.
     */
    private boolean cIsAddMode;

    /**
     * Set before a request starts and cleared in each onNext, so repeated taps while a save is in
     * flight are ignored.
     */
    private volatile boolean cIsBtnPressed;

    @Override
    public void setView(AddressEditContract.View view) {
        this.cView = view;
    }

    @Override
    public void editMode(UserAddress origin) {
        cUserAddress = origin;
        cIsAddMode = false;
    }

    @Override
    public void addMode() {
        cIsAddMode = true;
    }

    @Override
    public void saveAddress(String name, String mobile, String provinceCode, String cityCode, String areaCode, String areaName, String desc, double geoX, double geoY, boolean isDefault) {
        if (cIsBtnPressed) {
            return;
        }

        cIsBtnPressed = true;
        // Id 0 is a placeholder: the add path replaces it with the id from the server response,
        // and the edit path replaces it with the id of the address being edited.
        final UserAddress userAddress = new UserAddress(0, name, mobile, provinceCode, cityCode, areaCode, areaName, desc, geoX, geoY, isDefault);
        if (cIsAddMode) {
            AddressApi.addRecAddress(AppUtils.uriEncode(userAddress.extractJson()), isDefault)
                      .subscribe(new DefaultSubscriber() {
                          @Override
                          public void onNext(HttpEntity httpEntity) {
                              if (httpEntity.getStatusCode() == 1) {
                                  AddressId addressId = (AddressId) httpEntity.getD();
                                  userAddress.setId(addressId.getAddressId());
                                  cView.onSaveComplete(userAddress);
                              } else {
                                  // Errors on a cached response are not shown; only live responses
                                  // reach showMessage.
                                  if (!httpEntity.isCache())
                                      cView.showMessage(httpEntity.getErrorMessage());
                              }
                              cIsBtnPressed = false;
                          }
                      });
        } else {
            userAddress.setId(cUserAddress.getId());
            AddressApi.editRecAddress(cUserAddress.getId(), AppUtils.uriEncode(userAddress.extractJson()), isDefault)
                      .subscribe(new DefaultSubscriber() {
                          @Override
                          public void onNext(HttpEntity httpEntity) {
                              if (httpEntity.getStatusCode() == 1) {
                                  cView.onSaveComplete(userAddress);
                              } else {
                                  if (!httpEntity.isCache())
                                      cView.showMessage(httpEntity.getErrorMessage());
                              }
                              cIsBtnPressed = false;
                          }
                      });
        }
    }

    @Override
    public void onResume() {
        // Clears the guard when the screen comes back, so a save can be tried again even if no
        // response cleared it.
        cIsBtnPressed = false;
    }
}
