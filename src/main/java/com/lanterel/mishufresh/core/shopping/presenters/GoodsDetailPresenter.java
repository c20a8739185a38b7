/*
 * Drives a goods detail screen. setGoods must supply a goods with at least its id and option
 * before start, which shows the cart count, fetches the full detail, replaces mGoods with the
 * server copy, fires a view task and a view log, and then fills every section of the view in
 * initView. addGoodsToCar checks stock locally, adds through ShoppingManager for the current shop
 * and keeps the add button disabled until the callback returns. The discount list found in
 * initView stays in mGoodsDiscount for callers of getGoodsDiscount.
 */
package com.lanterel.mishufresh.core.shopping.presenters;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.shopping.adapters.GoodsImagePagerAdapter;
import com.lanterel.mishufresh.core.shopping.interfaces.GoodsDetailContract;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Image;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DonothingSubscriber;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailPresenter extends BasePresenter {

    /**
     * Holds the goods handed in by setGoods until a successful detail response replaces it with
     * the server copy.
     */
    private Goods mGoods;
    /**
     * Null until initView has run, and getGoodsDiscount returns that null.
     */
    private List<Discount> mGoodsDiscount;
    private GoodsDetailContract.View mView;

    public GoodsDetailPresenter(GoodsDetailContract.View view) {
        mView = view;
    }

    @Override
    public void start() {
        // With no goods set, start does nothing at all, so setGoods must be called first.
        if (mGoods == null) {
            return;
        }
        mView.setShoppingCarNum(ShoppingManager.getShoppingCarNumber());

        ShoppingApi.getGoodsDetail(mGoods.getId(), mGoods.getOptionSelect())
                .subscribe(new ProgressSubscriber(mView) {
                    @Override
                    public void onNext(HttpEntity entity) {
                        // Status code 1 is the only success; any other shows the server's error
                        // text and leaves mGoods and the view unchanged.
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        // The payload is cast to Goods, so this request must answer with a goods
                        // entity; initView reads only this copy.
                        mGoods = (Goods) entity.getD();
                        // Sent with the goods' sn and not awaited; the screen is filled without
                        // its result.
                        requestViewGoods(mGoods.getSn());
                        ServerLogApi.viewGoodsDetail(
                                mGoods.getId(),
                                mGoods.getSn(),
                                mGoods.getCategoryId(),
                                mView.getFrom());
                        initView();
                    }
                });
    }

    /**
     * 添加商品到购物车
     *
     * @param goods    商品
     * @param quantity 数量
     */
    public void addGoodsToCar(final Goods goods, int quantity) {
        // Checked locally before any request; e.g. inventory 2 and quantity 3 shows the
        // insufficient-stock message and returns with the button untouched.
        if (goods.getInventory() < quantity) {
            mView.showMessage("库存不足");
            return;
        }
        mView.showProgress();
        // The button stays disabled until one of the callbacks re-enables it, so a pending add
        // cannot be doubled by another tap.
        mView.setAddBtnEnable(false);
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.DETAIL, goods.getId());
        // An empty string goes in the qr slot, and the current shop's id is read here, so a
        // current shop must already be set.
        ShoppingManager.addGoodsToSCar(goods, quantity, "",
                ShoppingManager.getCurrentShop().getId(), ServerLogApi.LogFrom.DETAIL, new ShoppingManager.Callback() {
                    @Override
                    public void onSucceed() {
                        mView.hideProgress();
                        mView.setAddBtnEnable(true);
                        // The count is reread after success so the badge shows the manager's
                        // updated number.
                        mView.setShoppingCarNum(ShoppingManager.getShoppingCarNumber());
                        mView.showMessage("商品已加入购物车");
                    }

                    @Override
                    public void onFail(int extra, String msg) {
                        mView.hideProgress();
                        mView.setAddBtnEnable(true);
                        mView.showMessage(msg);
                    }
                });
    }

    public void setGoods(Goods goods) {
        mGoods = goods;
    }

    public Goods getGoods() {
        return mGoods;
    }

    public List<Discount> getGoodsDiscount() {
        return mGoodsDiscount;
    }

    private void requestViewGoods(String sn) {
        ShoppingApi.viewGoodsTask(sn).subscribe(new DonothingSubscriber());
    }

    /**
     * Runs only after a successful detail response and pushes each section to the view in turn.
     */
    private void initView() {
        mView.setViewListener();

        List<Image> imageList = new ArrayList<>();
        if (mGoods.getDetailImage() != null) {
            imageList.addAll(mGoods.getDetailImage());
        }

        // An absent or empty image list gives the view null rather than an empty adapter.
        if (imageList.size() > 0) {
            mView.setGoodsImageAdapter(new GoodsImagePagerAdapter(imageList));
        } else {
            mView.setGoodsImageAdapter(null);
        }

        mView.setGoodsName(
                (AppUtils.isEmpty(mGoods.getDiscountTitle()) ? "" : mGoods.getDiscountTitle())
                        + mGoods.getTitle());

        mView.setDesc(mGoods.getDesc());

        // Three cases: a V3 above zero shows V3 as a vip price against V2; otherwise V2 is shown
        // against the list price; with no vip price object both numbers are the list price. E.g.
        // V3 880 and V2 990 gives setPrice(true, 880, 990).
        Goods.VipPrice maxPrice = mGoods.getVipPrice();
        if (maxPrice != null) {
            if (maxPrice.getV3() > 0) {
                mView.setPrice(true, maxPrice.getV3(), maxPrice.getV2());
            } else {
                mView.setPrice(false, maxPrice.getV2(), mGoods.getPrice());
            }
        } else {
            mView.setPrice(false, mGoods.getPrice(), mGoods.getPrice());
        }

        int sellCount = mGoods.getSellCount();
        // Zero or negative sales give an empty label; e.g. 12 gives the text for 12 portions sold.
        if (sellCount <= 0) {
            mView.setSellCount("");
        } else {
            mView.setSellCount("已售" + sellCount + "份");
        }
        // The same fixed service text is shown for every goods.
        mView.setTransportDesc("·绿野自有农场     ·无忧退换货      ·最快30分钟送达");
        List<List<String>> extra = mGoods.getExtra();

        if (extra != null) {
            // Each extra entry needs at least a name and a value, joined with a full-width colon;
            // shorter entries are skipped.
            for (int i = 0; i < extra.size(); i++) {
                List<String> exs = extra.get(i);
                if (exs.size() >= 2) {
                    mView.addGoodsExtra(i, exs.get(0) + "：" + exs.get(1));
                }
            }
        }

        mGoodsDiscount = findGoodsDiscounts();
        if (mGoodsDiscount != null) {
            for (int i = 0; i < mGoodsDiscount.size(); i++) {
                Discount d = mGoodsDiscount.get(i);
                mView.addGoodsDiscount(i, d.getTag(), d.getName());
            }
        }

        //geo_full_name显示规则为 折扣字 + geo_full_name
        mView.setGoodsName(
                (AppUtils.isEmpty(mGoods.getDiscountTitle()) ? "" : mGoods.getDiscountTitle())
                        + mGoods.getFullName());

        mView.loadGoodsWebPage(AppConfig.getGoodsDetailUrl(mGoods.getArticleId()));

        // The sold-out state depends on the final inventory, not on the inventory that
        // addGoodsToCar checks.
        if (mGoods.getFinalInventory() <= 0) {
            mView.setGoodsSaleOut();
        }

        if (mGoods.getPreSaleTime() > 0) {
            mView.setIsPreSaleGoods(true, mGoods.getPreSaleTime());
        } else {
            mView.setIsPreSaleGoods(false, 0);
        }

        // With a V3 price the text gives the saving V2 minus V3 through fPriceNY, e.g. V2 990 and
        // V3 880 gives 110 before formatting, plus an upgrade hint for non-plus users; without V3,
        // non-plus users see the goods' own plus advert and plus users an empty string.
        String memberDesc = "";
        if (maxPrice != null && maxPrice.getV3() > 0) {
            memberDesc = "会员专享可省" + AppUtils.fPriceNY(maxPrice.getV2() - maxPrice.getV3())
                    + "，积分翻倍";
            if (!UserCenterManager.isVipPlus()) {
                memberDesc += "，开通plus会员";
            }
        } else if (!UserCenterManager.isVipPlus()) {
            memberDesc = mGoods.getVipPlusAd();
        }
        mView.setMemberDesc(memberDesc);

        // Cashback is V2 times mlmRate percent, truncated to int; e.g. V2 1000 and rate 5 gives
        // 50. Without a vip price it is 0 and the label is cleared.
        int maxMlmBouns = maxPrice == null ? 0
                : (int) (maxPrice.getV2() * (mGoods.getMlmRate() / 100.0f));
        if (maxMlmBouns > 0) {
            mView.setMlmDesc("分享该商品可获得" + AppUtils.fPriceNY(maxMlmBouns) + "返现");
        } else {
            mView.setMlmDesc("");
        }

        //显示商家促销标签
        if (!AppUtils.isEmpty(mGoods.getDiscountIcon())) {
            mView.setDiscountIcon(mGoods.getDiscountIcon());
        }
        mView.setCoupons(mGoods.getCouponList());
    }

    private List<Discount> findGoodsDiscounts() {
        return mGoods.getDiscountList();
    }

    private static class PriceInfo {
        final public int minV3Price;
        final public int maxV3Price;
        final public int minV2Price;
        final public int maxV2Price;
        final public int minPrice;
        final public int maxPrice;

        public PriceInfo(int minV3Price, int maxV3Price, int minV2Price, int maxV2Price, int minPrice, int maxPrice) {
            this.minV3Price = minV3Price;
            this.maxV3Price = maxV3Price;
            this.minV2Price = minV2Price;
            this.maxV2Price = maxV2Price;
            this.minPrice = minPrice;
            this.maxPrice = maxPrice;
        }
    }
}
