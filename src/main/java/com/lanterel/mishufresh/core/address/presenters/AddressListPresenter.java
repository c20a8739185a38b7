/*
 * Keeps the address list shown by the view: onStart creates a list that the view binds once, and
 * every later load, delete or insert changes that same list in place before asking the view to
 * refresh. refresh fetches addresses, applyData converts them and swaps the list contents on the
 * main thread, delete removes the matching id after the server confirms, and putAddress merges an
 * address saved elsewhere while keeping a single default. onDestroy cancels tracked requests,
 * raises a finishing flag that the callbacks check, and drops the list and view.
 */
package com.lanterel.mishufresh.core.address.presenters;

import com.lanterel.mishufresh.core.address.interfaces.AddressListContract;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.UserAddresses;
import com.lanterel.mishufresh.http.SubscriptionContainter;
import com.lanterel.mishufresh.http.api.AddressApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.utils.L;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AddressListPresenter implements AddressListContract.Presenter {
  private final String TAG = "address_list";
  /**
   * Collects the refresh subscriptions so onDestroy can cancel them; the delete subscriber is not
   * added here.
   */
  private SubscriptionContainter cSubscriptions;
  private AddressListContract.View view;
  private List<UserAddress> cAddressList;
  /**
   * Set by onDestroy; callbacks arriving afterwards return early because the list and view are
   * null by then.
   */
  private boolean cIsFinishing;

  @Override
  public void setView(AddressListContract.View view) {
    this.view = view;
  }

  @Override
  public void onStart() {
    // A fresh list and container on each start; onStart must precede refresh, delete and
    // putAddress, which all use them.
    cAddressList = new ArrayList<>();
    cSubscriptions = new SubscriptionContainter();
    view.bindListData(cAddressList);
    refresh();
  }

  private void applyData(HttpEntity httpEntity) {
    Flowable.just(httpEntity)
            .filter(new Predicate<HttpEntity>() {
              @Override
              public boolean test(HttpEntity httpEntity) throws Exception {
                return  httpEntity.getD() != null  && ( (Object) httpEntity.getD() instanceof UserAddresses);
              }
            })
            .map(new Function<HttpEntity, UserAddresses>() {
              @Override
              public UserAddresses apply(HttpEntity httpEntity) throws Exception {
                return (UserAddresses) httpEntity.getD();
              }
            })
            .filter(new Predicate<UserAddresses>() {
              @Override
              public boolean test(UserAddresses addressesEntity) throws Exception {
                return addressesEntity.getData() != null && ( ! cIsFinishing);
              }
            })
            .concatMap(new Function<UserAddresses, Flowable<UserAddresses.Address>>() {
              @Override
              public Flowable<UserAddresses.Address> apply(
                      UserAddresses addressesEntity) throws Exception {
                return Flowable.fromIterable(addressesEntity.getData());
              }
            })
            .map(new Function<UserAddresses.Address, UserAddress>() {
              @Override
              public UserAddress apply(UserAddresses.Address address) throws Exception {
                return new UserAddress(address.getId(), address.getJson(), address.isDefault());
              }
            })
            .collect(new Callable<List<UserAddress>>() {
              @Override
              public List<UserAddress> call() throws Exception {
                return new ArrayList<UserAddress>();
              }
            }, new BiConsumer<List<UserAddress>, UserAddress>() {
              @Override
              public void accept(List<UserAddress> userAddresses,
                                 UserAddress userAddress) throws Exception {
                userAddresses.add(userAddress);
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<UserAddress>>() {
              @Override
              public void accept(List<UserAddress> userAddresses) throws Exception {
                // The posted update can run after onDestroy, when cAddressList is already null.
                if (cIsFinishing)
                  return;

                // Clearing and refilling rather than replacing keeps the instance the view bound
                // in onStart.
                cAddressList.clear();
                cAddressList.addAll(userAddresses);
                view.refresh();
              }
            }, e -> L.e(e, e.getMessage()));
  }

  @Override
  public void refresh() {
    AddressApi.receiverAddress()
            .subscribe(new DefaultSubscriber<HttpEntity>(cSubscriptions) {
              @Override
              public void onNext(HttpEntity httpEntity) {
                if (cIsFinishing) {
                  return;
                }
                if (httpEntity.isSuccess()) {
                  applyData(httpEntity);
                } else {
                  // Failures served from cache stay silent; only fresh failures are toasted.
                  if (! httpEntity.isCache())
                    view.toast(httpEntity.getErrorMessage());
                }
              }
            });
  }

  @Override
  public void delete(final long userAddressId) {
    AddressApi.deleteRecAddress(userAddressId)
            .subscribe(new DefaultSubscriber<HttpEntity>() {
              @Override
              public void onNext(HttpEntity addressesEntity) {
                // this subscription is not cancelled in onDestroy
                if (cIsFinishing) {
                  return;
                }
                if (addressesEntity.getStatusCode() == 1) {
                  // Removes the first entry with the id; breaking right after removal keeps the
                  // loop from reading past the shrunken list. If none matches, the view is still
                  // refreshed.
                  int size = cAddressList.size();
                  for (int i = 0; i < size; ++i) {
                    if (cAddressList.get(i).getId() == userAddressId) {
                      cAddressList.remove(i);
                      break;
                    }
                  }
                  view.refresh();
                } else {
                  if (! addressesEntity.isCache())
                    view.toast(addressesEntity.getErrorMessage());
                }
              }
            });
  }

  @Override
  public UserAddress getItem(int position) {
    return cAddressList.get(position);
  }

  @Override
  public int size() {
    return cAddressList.size();
  }

  private void notDefault() {
    // Clears only the first default found, relying on at most one entry being default.
    for (UserAddress ua : cAddressList) {
      if (ua.isDefault()) {
        ua.setDefault(false);
        break;
      }
    }
  }

  @Override
  public void putAddress(UserAddress userAddress) {
    UserAddress target = null;
    for (UserAddress ua : cAddressList) {
      if (ua.getId() == userAddress.getId()) {
        target = ua;
        break;
      }
    }
    // Example: with A (id 5, default) and B (id 7), putting id 7 marked default finds B, clears
    // A's flag, then copies the new fields into B; an unknown id is inserted at the top instead.
    if (target == null) {
      if (userAddress.isDefault())
        notDefault();
      cAddressList.add(0, userAddress);
    } else {
      if ((userAddress.isDefault() != target.isDefault())
              && userAddress.isDefault()) {
        notDefault();
      }
      target.amendFrom(userAddress);
    }
    view.refresh();
  }

  @Override
  public void onDestroy() {
    // Cancelling before clearing keeps tracked callbacks off a null list; the flag covers the
    // untracked delete callback and the posted list update.
    cSubscriptions.cancleAll();
    cIsFinishing = true;
    cAddressList.clear();
    cAddressList = null;
    view = null;
  }
}
