/*
 * Drives the points-store screen. start gives the view an adapter over mGoodsList, then issues two
 * independent requests: one for banners and the user's points, one for the goods list. Both treat
 * a status code other than 1 as failure and only show the error message. The points value is also
 * written to UserCenterManager, which ExcDetailPresenter later reads to decide whether an item can
 * be exchanged.
 */
package com.lanterel.mishufresh.core.bonus.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.bonus.adapters.StoreAdapter;
import com.lanterel.mishufresh.core.bonus.interfaces.BonusStoreContract;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.entity.User;
import com.lanterel.mishufresh.entity.http.BonusGoodsList;
import com.lanterel.mishufresh.entity.http.BonusStoreTopData;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.BonusApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;

import java.util.ArrayList;
import java.util.List;

public class BonusStorePrenester extends BasePresenter {
    private BonusStoreContract.View mView;
    private StoreAdapter mAdapter;
    /**
     * Shared with StoreAdapter as its data, so goods are added here rather than passed to the
     * adapter.
     */
    private List<BonusGoods> mGoodsList = new ArrayList<>();

    public BonusStorePrenester(BonusStoreContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        mAdapter = new StoreAdapter(mGoodsList);
        mView.setAdapter(mAdapter);

        requestBonusStoreTop();
        requestBonusGoods();
    }

    private void requestBonusStoreTop() {
        BonusApi.getBonusStoreBanners()
                .subscribe(new DefaultSubscriber<HttpEntity<BonusStoreTopData>>() {
                    @Override
                    public void onNext(HttpEntity<BonusStoreTopData> entity) {
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        BonusStoreTopData data = entity.getD();
                        // set banner
                        mView.setBannerList(data.getBanners());
                        // set bonus value
                        mView.setBonusValue(data.getBonus());
                        // Keeps the stored points in step with the server value shown here.
                        UserCenterManager.updateBonusValue(data.getBonus());
                        User user = UserCenterManager.getUser();
                        // Name and avatar come from the locally stored user, not from the
                        // response, and are skipped when no user is stored.
                        if (user != null) {
                            mView.setUserName(user.getNickname());
                            mView.setUserHeader(user.getAvatar());
                        }
                    }
                });
    }

    private void requestBonusGoods() {
        BonusApi.getBonusGoodsList().subscribe(new ProgressSubscriber<HttpEntity<BonusGoodsList>>(mView) {
            @Override
            public void onNext(HttpEntity<BonusGoodsList> bonusGoodsListHttpEntity) {
                if (bonusGoodsListHttpEntity.getStatusCode() != 1) {
                    mView.showMessage(bonusGoodsListHttpEntity.getErrorMessage());
                    return;
                }
                List<BonusGoods> list = new ArrayList<>();
                // A null data list adds nothing and leaves the shown goods unchanged.
                if (bonusGoodsListHttpEntity.getD().getData() != null) {
                    list.addAll(bonusGoodsListHttpEntity.getD().getData());
                }

                mGoodsList.addAll(list);
                // The adapter already holds mGoodsList; it is handed to the view again after the
                // new goods are appended.
                mView.setAdapter(mAdapter);
            }
        });
    }


}
