/*
 * Keeps the user's delivery addresses in one list shared with the view, fills it from the server
 * and keeps it in step after deletes and after add or edit results. onStart must run first because
 * it creates the list and the subscription container. refresh fetches the data, and applyData
 * converts the response and swaps the list contents on the main thread. onDestroy cancels tracked
 * requests and sets a finishing flag that the network callbacks check, because the list and view
 * are nulled afterwards.
 */
package com.lanterel.mishufresh.core.user.presenters;

import com.lanterel.mishufresh.core.user.interfaces.AddressListContract;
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
     * The view holds this same list object from onStart, so it is changed in place with clear and
     * addAll, not replaced. The view picks up changes only when refresh is called on it.
     */
    private List<UserAddress> cAddressList;
    private AddressListContract.View view;
    private SubscriptionContainter cSubscriptions;
    /**
     * The delete callback is not registered in cSubscriptions, so this flag is what keeps it from
     * touching the nulled list after onDestroy.
     */
    private boolean cIsFinishing;

    @Override
    public void setView(AddressListContract.View view) {
        this.view = view;
    }

    @Override
    public void onStart() {
        cAddressList = new ArrayList<>();
        cSubscriptions = new SubscriptionContainter();
        view.bindListData(cAddressList);
        refresh();
    }

    /**
     * Each Address becomes a UserAddress built from its id, JSON and default flag, kept in server
     * order. collect emits its list even when the filters drop everything, so a payload that is
     * not UserAddresses or has no data clears the shown list. Example: a payload with two
     * addresses yields a two-item list that replaces the old contents.
     */
    private void applyData(HttpEntity httpEntity) {
        Flowable.just(httpEntity)
                .filter(new Predicate<HttpEntity>() {
                    @Override
                    public boolean test(HttpEntity httpEntity) throws Exception {
                        return httpEntity.getD() != null && httpEntity.getD() instanceof UserAddresses;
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
                    public boolean test(UserAddresses userAddresses) throws Exception {
                        return userAddresses.getData() != null && !cIsFinishing;
                    }
                })
                .concatMap(new Function<UserAddresses, Flowable<UserAddresses.Address>>() {
                    @Override
                    public Flowable<UserAddresses.Address> apply(UserAddresses userAddresses) throws Exception {
                        return Flowable.fromIterable(userAddresses.getData());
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
                        return new ArrayList<>();
                    }
                }, new BiConsumer<List<UserAddress>, UserAddress>() {
                    @Override
                    public void accept(List<UserAddress> userAddresses, UserAddress userAddress) throws Exception {
                        userAddresses.add(userAddress);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserAddress>>() {
                    @Override
                    public void accept(List<UserAddress> userAddresses) throws Exception {
                        // Checked again because onDestroy can run between the earlier filter and
                        // this delivery.
                        if (!cIsFinishing) {
                            cAddressList.clear();
                            cAddressList.addAll(userAddresses);
                            view.refresh();
                        }
                    }
                }, throwable -> L.e(throwable, throwable.getMessage()));
    }

    @Override
    public void refresh() {
        AddressApi.receiverAddress()
                  .subscribe(new DefaultSubscriber(cSubscriptions) {
                      @Override
                      public void onNext(HttpEntity httpEntity) {
                          if (cIsFinishing)
                              return;
                          // Only successful responses reach applyData; failures show a toast
                          // unless the response came from cache.
                          if (httpEntity.isSuccess()) {
                              applyData(httpEntity);
                          } else {
                              if (!httpEntity.isCache())
                                  view.toast(httpEntity.getErrorMessage());
                          }
                      }
                  });
    }

    @Override
    public void delete(final long userAddressId) {
        AddressApi.deleteRecAddress(userAddressId)
                  .subscribe(new DefaultSubscriber() {
                      @Override
                      public void onNext(HttpEntity httpEntity) {
                          if (cIsFinishing)
                              return;
                          // Removes only the first address with a matching id. If none matches,
                          // the list is unchanged but the view is still refreshed.
                          if (httpEntity.getStatusCode() == 1) {
                              int size = cAddressList.size();
                              for (int i = 0; i < size; i++) {
                                  UserAddress address = cAddressList.get(i);
                                  if (address.getId() == userAddressId) {
                                      cAddressList.remove(i);
                                      break;
                                  }
                              }
                              view.refresh();
                          } else {
                              if (!httpEntity.isCache())
                                  view.toast(httpEntity.getErrorMessage());
                          }
                      }
                  });
    }

    @Override
    public UserAddress getItem(int index) {
        return cAddressList.get(index);
    }

    @Override
    public int size() {
        return cAddressList.size();
    }

    /**
     * Clears the flag on the first default address only, relying on the list holding at most one
     * default.
     */
    private void notDefault() {
        for (UserAddress cAddress : cAddressList) {
            if (cAddress.isDefault()) {
                cAddress.setDefault(false);
                break;
            }
        }
    }

    /**
     * Merges an address returned from the edit screen without reloading. An unknown id is inserted
     * at the top, and a known id is amended in place. The old default is cleared only when the
     * incoming address becomes the default: making a non-default address default unsets the
     * previous one, while saving the current default again changes nothing else.
     */
    @Override
    public void putAddress(UserAddress userAddress) {
        UserAddress user = null;
        for (UserAddress cAddress : cAddressList) {
            if (cAddress.getId() == userAddress.getId()) {
                user = cAddress;
                break;
            }
        }

        if (user == null) {
            //new address
            if (userAddress.isDefault()) {
                notDefault();
            }
            cAddressList.add(0, userAddress);
        } else {
            //edit address
            if (userAddress.isDefault() != user.isDefault() && userAddress.isDefault()) {
                notDefault();
            }
            user.amendFrom(userAddress);
        }

        view.refresh();
    }

    @Override
    public void onDestroy() {
        // Cancels before setting the flag and nulling the fields; callbacks outside the container
        // still see the flag.
        cSubscriptions.cancleAll();
        cIsFinishing = true;
        cAddressList.clear();
        cAddressList = null;
        view = null;
    }

}
