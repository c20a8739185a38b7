/*
 * Drives a screen that shows the last captured location and a list of the user's saved addresses.
 * start shows the stored location name or a fixed prompt, then fetches addresses and builds an
 * adapter over them; recaptureLocation asks LocationManager for a new fix and stores it, and
 * addUserAddress appends an address saved elsewhere. The presenter's list and the adapter are
 * built over the same instance, so changes made through one show in the other.
 */
package com.lanterel.mishufresh.core.address.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.address.adapters.CaptureLocationAddressAdapter;
import com.lanterel.mishufresh.core.address.interfaces.CaptureLocationContract;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.UserAddresses;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class CaptureLocationPresenter extends BasePresenter {
  private CaptureLocationContract.View mView;
  private List<UserAddress> mAddressList;
  /**
   * Stays null until the first successful fetch or addUserAddress; addUserAddress uses it to tell
   * whether a list exists.
   */
  private CaptureLocationAddressAdapter mAdapter;

  public CaptureLocationPresenter(CaptureLocationContract.View view) {
    mView = view;
  }

  @Override
  public void start() {
    // Clears any adapter from a previous start until the fetch completes.
    mView.setListViewAdapter(null);
    mView.setCurrentLocation(LocationManager.getLastCaptureLocation() == null ?
            "获取位置" : LocationManager.getLastCaptureLocation().getName());
    requestUserAddress();
  }

  public Location getCaptureLocation() {
    return LocationManager.getLastCaptureLocation();
  }

  public List<UserAddress> getUserAddressList() {
    // Returns the live list, or null before any address is loaded or added.
    return mAddressList;
  }

  public void addUserAddress(UserAddress userAddress) {
    // Without an adapter, a one-item list is built and handed to the view.
    if (mAdapter == null) {
      mAddressList = new ArrayList<>();
      mAddressList.add(userAddress);
      mAdapter = new CaptureLocationAddressAdapter(mAddressList);
      mView.setListViewAdapter(mAdapter);
    } else {
      // A new default first clears the flag on the first current default and redraws that row.
      if (userAddress.isDefault()) {
        for (int i = 0; i < mAddressList.size(); i++) {
          UserAddress temp = mAddressList.get(i);
          if (temp.isDefault()) {
            temp.setDefault(false);
            mAdapter.notifyItemChanged(i);
            break;
          }
        }
      }
      mAdapter.addData(userAddress);
    }
  }

  public void recaptureLocation() {
    mView.showProgress();
    LocationManager.captureLocationOnce((success, location) -> {
      // Progress is hidden on both outcomes; only a successful fix becomes the last location that
      // start will show.
      mView.hideProgress();
      if (!success) {
        mView.captureLocationFail();
      } else {
        mView.setCurrentLocation(location.getName());
        LocationManager.setLastCaptureLocation(location);
      }
    });
  }

  private void requestUserAddress() {
    AddressApi.receiverAddress()
            .subscribe(new DefaultSubscriber<HttpEntity>() {
              @Override
              public void onNext(HttpEntity httpEntity) {
                // Errors, cached responses and empty lists leave the current list and adapter
                // untouched; otherwise both are replaced, including any built by addUserAddress.
                if (httpEntity.getStatusCode() != 1) {
                  return;
                }
                if (httpEntity.isCache()) {
                  return;
                }
                UserAddresses userAddresses = (UserAddresses) httpEntity.getD();
                List<UserAddresses.Address> list = userAddresses.getData();
                if (list == null || list.size() <= 0) {
                  return;
                }
                mAddressList = new ArrayList<>(list.size());
                for (UserAddresses.Address address : list) {
                  UserAddress ua = new UserAddress(address.getId(),
                          address.getJson(), address.isDefault());
                  mAddressList.add(ua);
                }
                mView.setListViewAdapter(mAdapter = new CaptureLocationAddressAdapter(mAddressList));
              }
            });
  }
}
