/*
 * Fills the user-center screen from locally cached account data and from several API calls. start
 * loads shop ads, shows either the cached user or cleared fields depending on login, fetches the
 * promotional banner and, when logged in, refreshes assets. onResume re-reads the cache and
 * re-queries partner status. The asset refresh first writes the server's figures into
 * UserCenterManager and then reads wallet, coupons and points back from it. In this class those
 * three view fields always come from the cache.
 */
package com.lanterel.mishufresh.core.user.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.user.interfaces.UserContract;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.User;
import com.lanterel.mishufresh.entity.http.DistributeInfoD;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.UserAsset;
import com.lanterel.mishufresh.entity.http.WelcomeAd;
import com.lanterel.mishufresh.http.api.MlmApi;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;

/**
 * Presenter for User Center
 */
public class UserPresenter extends BasePresenter {

    private UserContract.View mView;

    public UserPresenter(UserContract.View view){
        this.mView = view;
    }

    public boolean isLogin(){
        return UserCenterManager.isLogin();
    }

    @Override
    public void start() {
        refreshShopAds();
        // Shows cached values at once; refreshUserAsset replaces them when its response arrives.
        updateUserOnView(isLogin());
        requestMlmAd();
        if (isLogin()) refreshUserAsset();
    }

    private void updateUserOnView() {
        updateUserOnView(isLogin());
    }

    /**
     * When logged out every figure is cleared, order counts become 0, VIP expiry 0 and partner
     * expiry -1; the user level is not reset.
     */
    private void updateUserOnView(boolean isLogin){
        if (isLogin){
            User user = getUser();
            mView.setNickname(user.getNickname());
            mView.setHeadImage(user.getAvatar());
            mView.setAccountMoney(UserCenterManager.getWalletValue());
            mView.setCouponsCount(UserCenterManager.getCouponValue());
            mView.setTotalOfPoints(UserCenterManager.getBonusValue());
            mView.setUserLevel(user.getVipLevel());
            mView.setVipExpire(user.getVipExpire());
            mView.setUserCode(user.getUid());
        }else {
            mView.unsetHeadImage();
            mView.unsetNickname();
            mView.unsetAccountMoney();
            mView.unsetCouponsCount();
            mView.unsetTotalOfPoints();
            mView.unsetUserCode();
            mView.setNumOrdersPay(0);
            mView.setNumOrdersDelivery(0);
            mView.setNumOrdersAccepting(0);
            mView.setVipExpire(0);
            mView.setPartnerExpire(-1);
        }
    }

    public void onResume() {
        updateUserOnView();
        updatePartnerExpire();
    }

    private void requestMlmAd() {
        UserApi.getWelcomeAd().subscribe(new DefaultSubscriber<HttpEntity<WelcomeAd>>() {
            @Override
            public void onNext(HttpEntity<WelcomeAd> welcomeAdHttpEntity) {
                // A status other than 1 leaves the banner unchanged.
                if (welcomeAdHttpEntity.getStatusCode() != 1) return;
                mView.setMlmAd(welcomeAdHttpEntity.getD().getUserMlmAd());
            }
        });
    }

    private void updatePartnerExpire() {
        Shop currentShop = ShoppingManager.getCurrentShop();
        // With no current shop the query uses shop id 0.
        int dsfId = currentShop == null ? 0 : currentShop.getId();
        MlmApi.INSTANCE.getInfo(dsfId)
                .subscribe(new DefaultSubscriber<HttpEntity<DistributeInfoD>>() {
                    @Override
                    public void onNext(HttpEntity<DistributeInfoD> entity) {
                        if (entity.isSuccess()) {
                            if (entity.getD() != null) {
                                DistributeInfoD d = entity.getD();
                                if (d.getInfo() != null) {
                                    // Only levels 2 and 3 pass the real expiry; any other level,
                                    // missing info, a missing payload or a failed response all
                                    // yield -1.
                                    switch (d.getInfo().getLevel()) {
                                        case 2:
                                        case 3:
                                            mView.setPartnerExpire(d.getInfo().getLevel_expire());
                                            break;
                                        default:
                                            mView.setPartnerExpire(-1);
                                    }
                                } else {
                                    mView.setPartnerExpire(-1);
                                }
                            } else {
                                mView.setPartnerExpire(-1);
                            }
                        } else {
                            mView.setPartnerExpire(-1);
                        }
                    }
                });
    }

    public User getUser(){
        return UserCenterManager.getUser();
    }

    public void refreshUserAsset(){
        // Does nothing when logged out, so the cleared fields set by updateUserOnView stay as they
        // are.
        if (!isLogin())return;
        UserApi.userCount().subscribe(new DefaultSubscriber<HttpEntity<UserAsset>>() {
            @Override
            public void onNext(HttpEntity<UserAsset> userAssetHttpEntity) {
                if (!userAssetHttpEntity.isSuccess()) return;

                // instanceof is also false for a null payload, which zeros the order counts and
                // VIP expiry but keeps the cached money, coupons and points.
                if (userAssetHttpEntity.getD() instanceof UserAsset) {
                    UserAsset userAsset = userAssetHttpEntity.getD();
                    UserCenterManager.updateBonusValue(userAsset.getBonusPoints());
                    UserCenterManager.updateCouponValue(userAsset.getCouponCount());
                    UserCenterManager.updateWalletValue(userAsset.getWalletMoney());
                    // VIP expiry and total are narrowed to int for the cache, while the view below
                    // receives the unconverted expiry.
                    UserCenterManager.updateUserLevel(userAsset.getUserLevel(), (int) userAsset.getVipExpire(), (int) userAsset.getVipDisTotal());
                    mView.setNumOrdersPay(userAsset.getOrderNeedPayNumber());
                    mView.setNumOrdersDelivery(userAsset.getOrderDeliveryNumber());
                    mView.setNumOrdersAccepting(userAsset.getOrderAcceptingNumber());
                    mView.setUserLevel(userAsset.getUserLevel());
                    mView.setVipExpire(userAsset.getVipExpire());
                } else {
                    mView.setNumOrdersPay(0);
                    mView.setNumOrdersDelivery(0);
                    mView.setNumOrdersAccepting(0);
                    mView.setVipExpire(0);
                }
                // Runs on both branches, so the three figures show the cache whether or not it was
                // just updated.
                mView.setAccountMoney(UserCenterManager.getWalletValue());
                mView.setCouponsCount(UserCenterManager.getCouponValue());
                mView.setTotalOfPoints(UserCenterManager.getBonusValue());
            }
        });
    }

    public void refreshShopAds() {
        Shop shop1 = ShoppingManager.getCurrentShop();
        // A null shop clears the ads by passing null; otherwise the current shop is fetched again
        // for its ads.
        if (shop1 == null) {
            mView.setUserAds(null);
        }else {
            mView.setUserAds(ShoppingManager.getCurrentShop().getMyAds());
        }
    }
}
