/*
 * Shows one bonus goods item and exchanges points for it. The caller must set the item with
 * setBonusGoods before start, because the detail request reads its id. A successful response
 * replaces mGoods with the server copy and fills the view. exchange posts the same id; on success
 * it deducts the item's cost from the locally stored points and keeps the returned password on
 * mGoods.
 */
package com.lanterel.mishufresh.core.bonus.presenters;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.bonus.interfaces.ExcDetailContract;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.entity.Image;
import com.lanterel.mishufresh.entity.http.BonusExchangeResult;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.BonusApi;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.widget.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExcDetailPresenter extends BasePresenter {
    private ExcDetailContract.View mView;
    /**
     * Protected so ExcResultPresenter can read and replace it.
     */
    protected BonusGoods mGoods;

    public ExcDetailPresenter(ExcDetailContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        requestGoodsDetail();
    }

    public void setBonusGoods(BonusGoods goods) {
        mGoods = goods;
    }

    public BonusGoods getBonusGoods() {
        return mGoods;
    }

    public void exchange() {
        requestExchange();
    }

    private void requestGoodsDetail() {
        BonusApi.getBonusGoodsDetail(mGoods.getId()).subscribe(new ProgressSubscriber<HttpEntity<BonusGoods>>(mView) {
            @Override
            public void onNext(HttpEntity<BonusGoods> entity) {
                if (entity.getStatusCode() != 1) {
                    mView.showMessage(entity.getErrorMessage());
                    return;
                }
                mGoods = entity.getD();

                initView();
                // Listeners are set only after the view has been filled from a successful
                // response.
                mView.setViewListener();
            }
        });
    }

    private void requestExchange() {
        BonusApi.exchange(mGoods.getId()).subscribe(new ProgressSubscriber<HttpEntity<BonusExchangeResult>>(mView) {
            @Override
            public void onNext(HttpEntity<BonusExchangeResult> entity) {
                if (entity.getStatusCode() != 1) {
                    mView.showMessage(entity.getErrorMessage());
                    return;
                }
                // Points are deducted locally by the item's cost rather than reloaded. The
                // password is put on mGoods, reachable through getBonusGoods, before
                // exchangeSucceed runs.
                UserCenterManager.modifyBonus(-mGoods.getBonus());
                mGoods.setPasswd(entity.getD().getPasswd());
                mView.exchangeSucceed();
            }
        });
    }

    private void initView() {
        List<Image> images = mGoods.getDetailImages();
        if (images != null) {
            List<String> imageUrls = new ArrayList<>(images.size());
            for (Image image : images) {
                // Only images of type 1 go into the pager. A null list leaves the pager adapter
                // unset, while a list with none of that type gives an empty pager.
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
                // Extras are numbered by position, each shown as "key：value" with a full-width
                // colon.
                mView.addGoodsExtra(i, extra.getKey() + "：" + extra.getValue());
            }
        }

        checkCanExchange();
        mView.loadGoodsWebPage(AppConfig.getGoodsDetailUrl(mGoods.getArticleId()));
    }

    private void checkCanExchange() {
        int bonusValue = UserCenterManager.getBonusValue();
        // Compares the item's cost against the points last stored in UserCenterManager. With 80
        // points and a cost of 100 the button is disabled, and a cost of 0 or less is always
        // exchangeable.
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
