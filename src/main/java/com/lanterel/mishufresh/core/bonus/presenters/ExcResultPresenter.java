/*
 * Shows the result for a goods item that has just been redeemed, reusing ExcDetailPresenter's
 * state and constructor. It declares its own private request, initView and checkCanExchange; these
 * do not override the parent's private methods of the same names, so a change to one copy does not
 * reach the other. start reloads the item's detail and fills the view, adding the result status
 * and password.
 */
package com.lanterel.mishufresh.core.bonus.presenters;

import com.lanterel.mishufresh.core.bonus.interfaces.ExcResultContract;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.entity.Image;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.BonusApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExcResultPresenter extends ExcDetailPresenter {
    /**
     * Typed as the result view so the result-only calls are reachable; the parent holds the same
     * object as a detail view.
     */
    private ExcResultContract.View mView;

    public ExcResultPresenter(ExcResultContract.View view) {
        super(view);
        mView = view;
    }

    @Override
    public void start() {
        requestGoodsDetail();
    }

    private void requestGoodsDetail() {
        // Unlike the detail screen, this request uses a DefaultSubscriber rather than a
        // ProgressSubscriber.
        BonusApi.getBonusGoodsDetail(mGoods.getId())
                .subscribe(new DefaultSubscriber<HttpEntity<BonusGoods>>() {
                    @Override
                    public void onNext(HttpEntity<BonusGoods> entity) {
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        // The exchange set the password on the previous mGoods, and the server
                        // copy replaces that object, so the password is carried over before the
                        // view is filled.
                        BonusGoods goods = mGoods;
                        mGoods = entity.getD();
                        mGoods.setPasswd(goods.getPasswd());
                        initView();
                    }
                });
    }

    private void initView() {
        List<Image> images = mGoods.getDetailImages();
        if (images != null) {
            List<String> imageUrls = new ArrayList<>(images.size());
            for (Image image : images) {
                if (image.getType() != 1) continue;
                imageUrls.add(image.getImage());
            }
            mView.setGoodsImageAdapter(new ImagePagerAdapter(imageUrls));
        }
        mView.setGoodsName(mGoods.getTitle());
        mView.setDesc(mGoods.getDesc());
        mView.setPrice(mGoods.getBonus());
        List<BonusGoods.Extra> extras = mGoods.getExtras();
        if (extras != null) {
            for (int i = 0;i < extras.size();i++) {
                BonusGoods.Extra extra = extras.get(i);
                mView.addGoodsExtra(i, extra.getKey() + "：" + extra.getValue());
            }
        }
        mView.setResultStatus("积分兑换成功");
        mView.setPasswd(mGoods.getPasswd());

        checkCanExchange();
        // Here setViewListener is called at the end of initView rather than from the request
        // callback.
        mView.setViewListener();
    }

    private void checkCanExchange() {
        int bonusValue = UserCenterManager.getBonusValue();
        int goodsBonusValue = mGoods.getBonus();
        // check if user's bonus value greater than bonus value by goods have
        if (goodsBonusValue > 0 && bonusValue < goodsBonusValue) {
            mView.setCanExchange(false, "积分不足");
        } else {
            //  可兑换
            mView.setCanExchange(true, "兑换");
        }
    }
}
