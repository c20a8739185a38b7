/*
 * Drives shop selection and category loading for the home screen. start() loads data for the shop
 * already chosen; if none is set, it either captures the location once with this presenter as
 * listener or asks the view to prompt for location access. A successful fix makes the nearest shop
 * current. Each load path ends in requestHomeData, which fetches the current shop's categories
 * from ShoppingApi for the view. The shop lives in ShoppingManager, and every method reads it from
 * there.
 */
package com.lanterel.mishufresh.core.home.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.home.interfaces.HomeContract;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.exceptions.NoNetworkException;
import com.lanterel.mishufresh.entity.http.CategoryPageData;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter extends BasePresenter implements LocationManager.OnCaptureLocationListener {

    private HomeContract.View mView;
    /**
     * Stays true until the first successful category response. While it is true, a
     * NoNetworkException switches the view to its disconnected state; after that, such errors get
     * only the default subscriber handling.
     */
    private boolean isFirstRequestData = true;

    public HomePresenter(HomeContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        // 若没选择门店，则启动时，先判断能否定位，能定位直接定位经纬度。
        if (ShoppingManager.getCurrentShop() == null) {
            if (mView.isCanCaptureLocation()) {
                //能定位，开启定位。
                mView.showProgress();
                LocationManager.captureLocationOnce(this);
            } else {
                // 界面显示提示开定位
                mView.setNeedOpenLocation(true);
            }
        } else {
            firstRequestData();
        }
    }

    @Override
    public void onResult(boolean succeed, Location location) {
        mView.hideProgress();
        if (succeed) {
            LocationManager.setCurrentLocation(location, false);
            Shop shop = ShoppingManager.findMinDistanceShop(location);
            ShoppingManager.setCurrentShop(shop, false);
            firstRequestData();
        } else {
            if (ShoppingManager.getCurrentShop() == null) {
                mView.mustSelectOneShop();
            }
        }
    }

    /**
     * Called with the outcome of location access. A true value starts a capture only when no shop
     * is selected yet; otherwise it does nothing.
     */
    public void setCanCaptureLocation(boolean canCapture) {
        if (canCapture) {
            // 未选择门店定位获取门店
            if (ShoppingManager.getCurrentShop() == null) {
                mView.showProgress();
                LocationManager.captureLocationOnce(this);
            }
        } else {
            mView.setNeedOpenLocation(true);
        }
    }

    private void firstRequestData() {
        // Shows an empty shop name when no shop is set, and requestHomeData then shows the empty
        // view.
        if (ShoppingManager.getCurrentShop() == null) {
            mView.setShopName("", false, false);
        } else {
            mView.setShopName(ShoppingManager.getCurrentShop()
                    .getName(), false, false);
        }
        // 获取首页分类
        requestHomeData();
    }

    private void requestHomeData() {
        if (ShoppingManager.getCurrentShop() == null) {
            mView.showEmptyView();
            return;
        }
        ShoppingApi.homeCategory(ShoppingManager.getCurrentShop()
                .getId()).subscribe(new DefaultSubscriber<HttpEntity<CategoryPageData>>() {
            @Override
            public void onNext(HttpEntity<CategoryPageData> httpEntity) {
                // Reachability is reported before the status check, so a response with a failed
                // status still clears the disconnected state.
                mView.setNetworkDisconnect(false);
                if (httpEntity.getStatusCode() != 1) {
                    mView.showMessage(httpEntity.getErrorMessage());
                    return;
                }
                if (isFirstRequestData) {
                    isFirstRequestData = false;
                }
                List<Category> categories = httpEntity.getD()
                        .getData();
                if (categories == null) {
                    categories = new ArrayList<>();
                }
                // A synthetic category with id -1 is inserted at index 0, so the view gets at
                // least one entry even when the server list is null or empty.
                Category category = new Category();
                category.setId(-1);
                category.setName("热销推荐");
                categories.add(0, category);
                mView.setCategories(categories);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof NoNetworkException) {
                    if (isFirstRequestData) {
                        mView.setNetworkDisconnect(true);
                    }
                }
            }
        });
    }

    // 可取的门店，用于切换
    public List<Shop> getValidShop() {
        return ShoppingManager.getValidShopList(LocationManager.getCurrentLocation());
    }

    // 获取当前门店
    public Shop getCurrentShop() {
        return ShoppingManager.getCurrentShop();
    }

    // 当前门店被改变
    public void currentShopChanged(Shop shop) {
        // Null shops are ignored. The switch control stays enabled unless the shop reports an
        // offline value of 1.
        if (shop == null) {
            return;
        }
        mView.setShopName(shop.getName(), shop.getOffline() != 1, false);
        // 请求数据
        requestHomeData();
    }
}
