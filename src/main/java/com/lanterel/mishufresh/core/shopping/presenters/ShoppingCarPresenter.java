/*
 * Presenter for a shopping-cart screen. It fetches the current shop's cart from ShoppingApi, and
 * each cart-changing call (check, quantity, step, delete) subscribes to a reply carrying the full
 * ShoppingCarData, which is fed back into initView to rebuild the screen. initView flattens the
 * main order and each pre-order into OrderBlock entries and a flat goods list, groups weighed
 * goods into per-weight bundles, and pushes adapters, totals and the all-selected flag to the
 * View. When no shop is selected or the cart ends up empty, showEmpty shows the empty view and
 * loads up to 20 recommended goods. The edit flag and the goods adapter live here across reloads,
 * so later replies update the existing adapter in place.
 */
package com.lanterel.mishufresh.core.shopping.presenters;

import android.support.annotation.NonNull;

import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.shopping.adapters.RecommedAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.ShoppingBagAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.ShoppingCarAdapter;
import com.lanterel.mishufresh.core.shopping.interfaces.ShoppingCarContract;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Goods.VipPrice;
import com.lanterel.mishufresh.entity.Goods.WeightGoodsBundle;
import com.lanterel.mishufresh.entity.Goods.WeightTag;
import com.lanterel.mishufresh.entity.event.GoodsListInvalidEventMessage;
import com.lanterel.mishufresh.entity.exceptions.NoNetworkException;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.ShoppingCarData;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds cart state between server replies; the View passed to the constructor is the target of
 * every callback.
 */
public class ShoppingCarPresenter extends BasePresenter {
    private ShoppingCarAdapter mGoodsAdapter;
    private ShoppingCarContract.View mView;
    private ShoppingBagAdapter mBagAdapter;
    private RecommedAdapter mRecommedAdapter;
    private List<Goods> mRecommedGoodsList;
    /**
     * True until the first reply or error of start(); only that first attempt can switch the View
     * to its disconnected state.
     */
    private boolean isFirstLoad = true;
    /**
     * One entry per order: the main order first, if it has blocks, then one per non-empty
     * pre-order. initView clears and refills it, and this same list object is handed to the goods
     * adapter.
     */
    private List<OrderBlock> mOrderBlockList = new ArrayList<>();
    /**
     * Every goods from all blocks in mOrderBlockList, flattened; used for id lookup, the
     * all-selected check and the sync to ShoppingManager.
     */
    private List<Goods> mAllGoodsList = new ArrayList<>();
    /**
     * Edit mode, kept here so a goods adapter that initView creates later starts in the same mode.
     */
    private boolean isEdit;
    /**
     * Created lazily by sortWeightTag and then reused.
     */
    private Comparator<WeightTag> mWeightTagComparator;

    public ShoppingCarPresenter(ShoppingCarContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        // The name is set before the shop check, so the header shows an empty string when there is
        // no shop.
        mView.setStoreName(ShoppingManager.getCurrentShop() == null ? "" : ShoppingManager.getCurrentShop().getName());
        if (ShoppingManager.getCurrentShop() == null) {
            showEmpty();
            return;
        }
        ShoppingApi.getShoppingCarGoods(ShoppingManager.getCurrentShop().getId()).subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {
            @Override
            public void onNext(HttpEntity<ShoppingCarData> entity) {
                // Any reply, even a failed status, ends the first-load window and clears a
                // disconnected state shown earlier.
                isFirstLoad = false;
                mView.setNetworkDisconnect(false);
                // Only status 1 carries usable cart data; any other status just shows the server's
                // message and leaves the screen as it is.
                if (entity.getStatusCode() != 1) {
                    mView.showMessage(entity.getErrorMessage());
                    return;
                }
                ShoppingCarData data = entity.getD();
                initView(data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The disconnected state is only shown when the very first load fails with
                // NoNetworkException; later failures get only the handling in super.onError.
                if (isFirstLoad && e instanceof NoNetworkException) {
                    mView.setNetworkDisconnect(true);
                }
                isFirstLoad = false;
            }
        });
    }

    /**
     * Linear search over the flattened goods of the last loaded cart; returns null when the id is
     * absent, including before any load.
     */
    public Goods getGoodsById(int id) {
        if (mAllGoodsList == null) return null;

        for (Goods goods : mAllGoodsList) {
            if (goods.getId() == id) return goods;
        }
        return null;
    }

    public List<OrderBlock> getOrderList() {
        return mOrderBlockList;
    }

    public boolean hasGoods() {
        return mAllGoodsList.size() > 0;
    }

    /**
     * Requires mGoodsAdapter, which only exists once a successful load has reached initView.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
        mGoodsAdapter.setEdit(edit);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Same reload as start(), but it neither sets the store name up front nor touches the
     * first-load or disconnected state.
     */
    public void updateGoods() {
        if (ShoppingManager.getCurrentShop() == null) {
            showEmpty();
            return;
        }
        ShoppingApi.getShoppingCarGoods(ShoppingManager.getCurrentShop().getId()).
                subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {

                    @Override
                    public void onNext(HttpEntity<ShoppingCarData> entity) {

                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        ShoppingCarData data = entity.getD();
                        initView(data);
                    }
                });
    }

    public void selectAll(boolean isAllSelected) {
        mGoodsAdapter.setSelectAll(isAllSelected);
    }

    /**
     * With nothing selected, the View still gets removeGoodsFinish so it can leave its pending
     * state without a server call. With no adapter yet, nothing happens.
     */
    public void deleteSelectedGoods() {
        if (mGoodsAdapter != null) {
            List<Goods> selectedGoods = mGoodsAdapter.getSelectedGoods();
            if (selectedGoods.size() <= 0) {
                mView.removeGoodsFinish();
                return;
            }
            removeGoods(selectedGoods);
        }
    }

    public void deleteGoods(Goods goods) {
        if (goods != null) {
            removeGoods(Collections.singletonList(goods));
        }
    }

    /**
     * True when every goods in the cart is either checked with status 1, or in a state that cannot
     * be ordered: status -1 or -2, status -3 with no inventory, or status 1 with more in the cart
     * than in stock. Example: one checked goods with status 1, one with status -2 and one
     * unchecked with status 1 and enough stock gives 2 of 3, so false. An empty cart or no order
     * blocks gives false.
     */
    public boolean isAllSelectedToOrder() {
        if (mOrderBlockList.size() <= 0) {
            return false;
        }
        if (mAllGoodsList.size() <= 0) {
            return false;
        }
        List<Goods> orderGoods = new ArrayList<>();
        for (Goods goods : mAllGoodsList) {
            if (goods.getStatus() == -1 ||
                    goods.getStatus() == -2 ||
                    (goods.getStatus() == -3 && goods.getInventory() <= 0) ||
                    (goods.getStatus() == 1 && goods.getCarNumber() > goods.getInventory()) ||
                    (goods.getIsCarChecked() == 1 && goods.getStatus() == 1)) {
                orderGoods.add(goods);
            }
        }

        return orderGoods.size() == mAllGoodsList.size();
    }


    /**
     * Deletion counts only in edit mode, and only with at least one goods selected in the adapter.
     */
    public boolean hasSelectedToDelete() {
        if (mGoodsAdapter == null) return false;
        return mGoodsAdapter.getSelectedGoods().size() > 0 && isEdit;
    }

    /**
     * Requires a current shop, which is not checked here; the server answers with the updated
     * cart.
     */
    public void setGoodsChecked(Goods goods, final boolean checked) {
        ShoppingApi.setGoodsChecked(ShoppingManager.getCurrentShop().getId(), goods, checked).subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {
            @Override
            public void onNext(HttpEntity<ShoppingCarData> entity) {
                if (entity.getStatusCode() != 1) {
                    mView.showMessage(entity.getErrorMessage());
                    return;
                }
                ShoppingCarData data = entity.getD();
                initView(data);
            }
        });
    }

    /**
     * Sets an absolute quantity. On status -5 the reply carries the offending goods, and only that
     * item is patched instead of the whole cart being rebuilt.
     */
    public void setGoodsNumber(final Goods goods, int num) {
        if (ShoppingManager.getCurrentShop() == null) {
            showEmpty();
            return;
        }
        ShoppingApi.setShoppingCarGoodsNumber(ShoppingManager.getCurrentShop().getId(), goods.getId(), num).
                subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {

                    @Override
                    public void onNext(HttpEntity<ShoppingCarData> entity) {
                        if (entity.getStatusCode() != 1) {
                            // Status -5: copy the server's inventory and status onto the local
                            // goods object, then refresh the list.
                            if (entity.getStatusCode() == -5) {
                                ShoppingCarData data = entity.getD();
                                Goods errorGoodsData = data.getErrorGoodsData();
                                if (errorGoodsData == null) return;
                                goods.setInventory(errorGoodsData.getInventory());
                                goods.setStatus(errorGoodsData.getStatus());
                                mGoodsAdapter.notifyDataSetChanged();
                                // In these cases a GoodsListInvalidEventMessage is posted on the
                                // default EventBus for other subscribers; other -5 replies only
                                // change this screen.
                                if (errorGoodsData.getInventory() <= 0 ||
                                        errorGoodsData.getStatus() == -2 ||
                                        errorGoodsData.getStatus() == -1) {
                                    EventBus.getDefault().post(new GoodsListInvalidEventMessage());
                                }
                            }
                            return;
                        }
                        ShoppingCarData data = entity.getD();
                        initView(data);
                    }
                });
    }

    /**
     * Changes the quantity by num in the chosen direction. A decrease passes an empty remark and
     * false for the weighed flag. Failure handling matches setGoodsNumber.
     */
    public void setGoodsNumberStepNum(final Goods goods, boolean isPlus, int num) {
        if (ShoppingManager.getCurrentShop() == null) {
            showEmpty();
            return;
        }
        (isPlus ? ShoppingApi.increaseShoppingCarGoodsTarNum(
                ShoppingManager.getCurrentShop().getId(), goods, num) :
                ShoppingApi.reduceShoppingCarGoodsTarNum(
                        ShoppingManager.getCurrentShop().getId(), goods, num, "", false))
                .subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {
            @Override
            public void onNext(HttpEntity<ShoppingCarData> entity) {
                if (entity.getStatusCode() != 1) {
                    if (entity.getStatusCode() == -5) {
                        ShoppingCarData data = entity.getD();
                        Goods errorGoodsData = data.getErrorGoodsData();
                        if (errorGoodsData == null) return;
                        goods.setInventory(errorGoodsData.getInventory());
                        goods.setStatus(errorGoodsData.getStatus());
                        mGoodsAdapter.notifyDataSetChanged();
                        if (errorGoodsData.getInventory() <= 0 ||
                                errorGoodsData.getStatus() == -2 ||
                                errorGoodsData.getStatus() == -1) {
                            EventBus.getDefault().post(new GoodsListInvalidEventMessage());
                        }
                    }
                    return;
                }
                ShoppingCarData data = entity.getD();
                initView(data);
            }
        });
    }

    /**
     * Changes the quantity by one, and only the decrease sends remark and withWeighed. Status -5
     * handling matches setGoodsNumber, plus a fixed stock message when the reported status is -3.
     */
    public void setGoodsNumberStepOne(final Goods goods, boolean isPlus, final String remark, boolean withWeighed) {
        if (ShoppingManager.getCurrentShop() == null) {
            showEmpty();
            return;
        }
        (isPlus ? ShoppingApi.increaseShoppingCarGoods(
                ShoppingManager.getCurrentShop().getId(), goods) :
                ShoppingApi.reduceShoppingCarGoods(
                        ShoppingManager.getCurrentShop().getId(), goods, remark, withWeighed))
                .subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {
            @Override
            public void onNext(HttpEntity<ShoppingCarData> entity) {
                if (entity.getStatusCode() != 1) {
                    if (entity.getStatusCode() == -5) {
                        ShoppingCarData data = entity.getD();
                        Goods errorGoodsData = data.getErrorGoodsData();
                        if (errorGoodsData == null) return;
                        goods.setInventory(errorGoodsData.getInventory());
                        goods.setStatus(errorGoodsData.getStatus());
                        mGoodsAdapter.notifyDataSetChanged();
                        if (errorGoodsData.getInventory() <= 0 ||
                                errorGoodsData.getStatus() == -2 ||
                                errorGoodsData.getStatus() == -1) {
                            EventBus.getDefault().post(new GoodsListInvalidEventMessage());
                        }
                        // Status -3 with inventory at or below 0 also meets the condition above,
                        // so both the event and the message fire.
                        if (errorGoodsData.getStatus() == -3) {
                            mView.showMessage("商品库存不足");
                        }
                    }
                    return;
                }
                ShoppingCarData data = entity.getD();
                initView(data);
            }
        });
    }

    /**
     * removeGoodsFinish reaches the View on every outcome shown here (no shop, any server status,
     * network error), so a caller waiting on it is released.
     */
    public void removeGoods(List<Goods> goodsList) {
        if (ShoppingManager.getCurrentShop() == null) {
            showEmpty();
            mView.removeGoodsFinish();
            return;
        }
        ShoppingApi.delGoodsFromCar(ShoppingManager.getCurrentShop().getId(), goodsList).
                subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {

                    @Override
                    public void onNext(HttpEntity<ShoppingCarData> entity) {
                        // Called before the status check, so a failed delete still ends the View's
                        // pending state.
                        mView.removeGoodsFinish();
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        ShoppingCarData data = entity.getD();
                        initView(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.removeGoodsFinish();
                    }
                });

    }

    /**
     * Logs the add with the CATEGORY source, then adds one unit through ShoppingManager. On
     * success the whole cart is reloaded through start() rather than patched. Does nothing when no
     * shop is selected.
     */
    public void addToShoppingCar(@NonNull Goods goods) {
        if (ShoppingManager.getCurrentShop() == null) return;
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.CATEGORY, goods.getId());
        mView.showProgress();
        ShoppingManager.addGoodsToSCar(goods, 1, "", ShoppingManager.getCurrentShop().getId(), ServerLogApi.LogFrom.CATEGORY, new ShoppingManager.Callback() {
            @Override
            public void onSucceed() {
                mView.hideProgress();
                start();
            }

            @Override
            public void onFail(int status, String message) {
                mView.hideProgress();
                mView.showMessage(message);
            }
        });
    }

    /**
     * Shows the empty view at once, then fills the recommendation list when the reply arrives.
     */
    public void showEmpty() {
        mView.showEmptyView();
        // Recommendations need a shop to be loaded for
        if (ShoppingManager.getCurrentShop() == null) return;
        ShoppingApi.getScarRecommed(ShoppingManager.getCurrentShop().getId()).subscribe(new DefaultSubscriber<HttpEntity<GoodsList>>() {
            @Override
            public void onNext(HttpEntity<GoodsList> entity) {
                // Here any status below 1 counts as failure, and the existing adapter, if any, is
                // just refreshed with its current items.
                if (entity.getStatusCode() < 1) {
                    if (mRecommedAdapter != null) mRecommedAdapter.notifyDataSetChanged();
                    return;
                }
                List<Goods> list = new ArrayList<>();
                if (entity.getD().getData() != null) {
                    List<Goods> data = entity.getD().getData();
                    // At most the first 20 recommended goods are kept: 35 returned gives
                    // subList(0, 20), while 12 gives all 12.
                    list.addAll(data.subList(0, data.size() <= 20 ? data.size() : 20));
                }
                // The first load creates the adapter around list and keeps that list in
                // mRecommedGoodsList. Later loads clear and refill the same list object and
                // notify, so the View keeps its adapter.
                if (mRecommedAdapter == null) {
                    mRecommedGoodsList = list;
                    mRecommedAdapter = new RecommedAdapter(list);
                    mView.setRecommedAdapter(mRecommedAdapter);
                } else {
                    mRecommedGoodsList.clear();
                    mRecommedGoodsList.addAll(list);
                    mRecommedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mRecommedAdapter != null) mRecommedAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Rebuilds all screen state from one cart reply. If checked goods that cannot be ordered are
     * found, it returns early: a batch uncheck has been sent, and its reply calls initView again.
     */
    private void initView(ShoppingCarData data) {
        if (checkHasNoInventoryAndUnselect(data)) return;
        mView.setStoreName(ShoppingManager.getCurrentShop() == null ? "" : ShoppingManager.getCurrentShop().getName());
        mView.setStoreActivity(data.getTotal().getShipping().getTitle());
        List<ShoppingCarData.GoodsDiscountBlock> list = data.getBlockList();
        List<ShoppingCarData> preGoodsList = data.getPreGoodsList();
        // Both lists are cleared in place, not replaced, because the goods adapter receives these
        // same instances.
        mOrderBlockList.clear();
        mAllGoodsList.clear();
        List<Discount> discountList = new ArrayList<>();
        if (data.getTotal().getDiscountList() != null) {
            discountList.addAll(data.getTotal().getDiscountList());
        }
        // Main order block: index 0, not a pre-order, with the checked status-1 goods as its order
        // goods.
        if (list != null && list.size() > 0) {
            OrderBlock block = new OrderBlock();
            block.setIndex(0);
            block.setBlockList(list);
            block.setTotal(data.getTotal());
            block.setOrderGoods(getOrderGoods(list));
            block.setPreOrder(false);
            for (ShoppingCarData.GoodsDiscountBlock discountBlock : list) {
                List<Goods> goodsList = discountBlock.getGoodsList();
                if (goodsList != null) {
                    mAllGoodsList.addAll(goodsList);
                }
            }
            mOrderBlockList.add(block);
        }
        if (preGoodsList != null) {
            for (ShoppingCarData preCarData : preGoodsList) {
                List<ShoppingCarData.GoodsDiscountBlock> preGoodsBlock = preCarData.getBlockList();
                if (preGoodsBlock != null && preGoodsBlock.size() > 0) {
                    OrderBlock block = new OrderBlock();
                    // The index is the block's position in mOrderBlockList, so it is 0 when the
                    // main order had no blocks. Pre-orders with empty block lists are skipped and
                    // take no index.
                    block.setIndex(mOrderBlockList.size());
                    block.setBlockList(preGoodsBlock);
                    block.setTotal(preCarData.getTotal());
                    block.setOrderGoods(getOrderGoods(preGoodsBlock));
                    block.setPreOrder(true);
                    for (ShoppingCarData.GoodsDiscountBlock discountBlock : preGoodsBlock) {
                        List<Goods> goodsList = discountBlock.getGoodsList();
                        if (goodsList != null) {
                            mAllGoodsList.addAll(goodsList);
                        }
                    }
                    mOrderBlockList.add(block);
                    // Pre-order discounts are appended after the main order's, so the adapter gets
                    // one combined discount list.
                    if (preCarData.getTotal() != null && preCarData.getTotal().getDiscountList() != null) {
                        discountList.addAll(preCarData.getTotal().getDiscountList());
                    }
                }
            }
        }

        //计重商品
        for (Goods goods : mAllGoodsList) {
            // Weighed goods: tags are grouped into one bundle per distinct weight, heaviest first.
            // Cart units beyond the tag count go into a bundle at the goods' own weight.
            List<WeightTag> weightTags = goods.getWeightTagList();
            if (weightTags != null && weightTags.size() > 0) {
                int originWeightTagSize = weightTags.size();
                Comparator<Integer> weightComparator = (o1, o2) -> o2 - o1;

                // The descending TreeSet yields distinct weights, largest first; tag weights 500,
                // 300, 500 become 500, 300.
                TreeSet<Integer> weightSet = new TreeSet<>(weightComparator);
                for (WeightTag weightTag : weightTags) {
                    weightSet.add(weightTag.getWeight());
                }
                List<WeightGoodsBundle> bundleList = new ArrayList<>();
                goods.setWeightBundleList(bundleList);
                for (int weight : weightSet) {
                    WeightGoodsBundle bundle = new WeightGoodsBundle();
                    List<WeightTag> tagList = new ArrayList<>();
                    bundle.setGoods(goods);
                    bundle.setWeight(weight);
                    bundle.setTagList(tagList);
                    bundle.setNum(0);
                    // Counts the tags of this weight, and the bundle price comes from the last
                    // matching tag. With tags 500, 300, 500 the bundles are 500 with num 2 and 300
                    // with num 1.
                    for (WeightTag weightTag : weightTags) {
                        if (weightTag.getWeight() == weight) {
                            tagList.add(weightTag);
                            bundle.setNum(bundle.getNum() + 1);
                            bundle.setPrice(weightTag.getPrice());
                        }
                    }
                    bundleList.add(bundle);
                }
                // When the cart holds more units than tags, the extra units go to the bundle whose
                // weight equals the goods' weight. Example: carNumber 5 with 3 tags leaves 2. With
                // goods weight 300 that bundle goes from 1 to 3; with goods weight 250 a new
                // bundle of 2 is put first.
                if (goods.getCarNumber() > originWeightTagSize) {
                    WeightGoodsBundle remainBundle = null;
                    // Weights in bundleList are distinct, so at most one bundle matches.
                    for (WeightGoodsBundle bundle : bundleList) {
                        if (bundle.getWeight() == goods.getWeight()) {
                            remainBundle = bundle;
                        }
                    }
                    if (remainBundle == null) {
                        remainBundle = new WeightGoodsBundle();
                        bundleList.add(0, remainBundle);
                        VipPrice vipPrice = goods.getVipPrice();
                        // Price of a new remainder bundle: the plain price when there is no
                        // VipPrice; v3 when it is non-negative and the user is level 3 with an
                        // expiry later than the server time; otherwise v2.
                        if (vipPrice == null) {
                            remainBundle.setPrice(goods.getPrice());
                        } else if (vipPrice.getV3() >= 0 &&
                                UserCenterManager.getUser().getVipLevel() == 3 &&
                                UserCenterManager.getUser().getVipExpire() > AppConfig.getServerTime()) {
                            remainBundle.setPrice(vipPrice.getV3());
                        } else {
                            remainBundle.setPrice(vipPrice.getV2());
                        }
                    }
                    remainBundle.setGoods(goods);
                    remainBundle.setNum(remainBundle.getNum() + (goods.getCarNumber() - originWeightTagSize));
                    remainBundle.setWeight(goods.getWeight());
                }
            }
        }
        // Each rebuild passes null as the bag adapter and false for the bought-bag flag.
        mView.setShoppingBagAdapter(null);
        mView.setBuyedShoppingBag(false);
        // The adapter is created once and handed to the View. Later rebuilds pass the new data to
        // updateData and ask the View to refresh, which keeps the edit mode.
        if (mGoodsAdapter == null) {
            mGoodsAdapter = new ShoppingCarAdapter(mOrderBlockList, discountList, null, ShoppingManager.getCurrentShop().getName(), data.getTotal().getShipping().getTitle(), true);
            mView.setListViewAdapter(mGoodsAdapter);
            mGoodsAdapter.setEdit(isEdit);
        } else {
            mGoodsAdapter.updateData(mOrderBlockList, discountList, null, ShoppingManager.getCurrentShop().getName(), data.getTotal().getShipping().getTitle(), true);
            mView.updateGoods();
        }
        // An empty adapter after a rebuild, e.g. when every goods was deleted, switches to the
        // empty view and loads recommendations.
        if (mGoodsAdapter.getItemCount() <= 0) {
            showEmpty();
        } else {
            mView.hideEmptyView();
        }
        // Each pre-order's pay and order amounts are added to the main order's, and the third
        // value is the difference. Main 1000/900 plus one pre-order 500/450 gives pay 1350, total
        // 1500 and 150. Pre-orders without a total are skipped.
        int finalPay = data.getTotal().getPayMoney();
        int total = data.getTotal().getOrderAmount();
        if (preGoodsList != null) {
            for (ShoppingCarData preCarData : preGoodsList) {
                if (preCarData.getTotal() == null) continue;
                finalPay += preCarData.getTotal().getPayMoney();
                total += preCarData.getTotal().getOrderAmount();
            }
        }
        mView.setPayTotalMoney(finalPay, total, total - finalPay);

        // Pushes the flattened goods to ShoppingManager for the current shop. The all-selected
        // flag is computed last because it reads the rebuilt mAllGoodsList.
        ShoppingManager.updateShoppingCar(ShoppingManager.getCurrentShop().getId(), mAllGoodsList, true);
        mView.setOrderGoodsAllSelected(isAllSelectedToOrder());
    }

    /**
     * Goods that go into the order: those checked in the cart with status 1. Blocks without a
     * goods list are skipped, and an empty input gives an empty list.
     */
    @NonNull
    private List<Goods> getOrderGoods(List<ShoppingCarData.GoodsDiscountBlock> list) {
        if (list.size() <= 0) return new ArrayList<>();

        List<Goods> orderGoods = new ArrayList<>();
        for (ShoppingCarData.GoodsDiscountBlock block : list) {
            List<Goods> goodsList = block.getGoodsList();
            if (goodsList == null) continue;

            for (Goods goods : goodsList) {
                if (goods.getIsCarChecked() == 1 && goods.getStatus() == 1) {
                    orderGoods.add(goods);
                }
            }
        }

        return orderGoods;
    }

    /**
     * One order in the cart view: its discount blocks, the server totals, its checked orderable
     * goods, its position in the order list and whether it is a pre-order.
     */
    public static class OrderBlock {
        private boolean isPreOrder;
        private List<Goods> orderGoods;
        private int index;
        private ShoppingCarData.Total total;
        private List<ShoppingCarData.GoodsDiscountBlock> blockList;

        public boolean isPreOrder() {
            return isPreOrder;
        }

        public void setPreOrder(boolean preOrder) {
            isPreOrder = preOrder;
        }

        public List<Goods> getOrderGoods() {
            return orderGoods;
        }

        public void setOrderGoods(List<Goods> orderGoods) {
            this.orderGoods = orderGoods;
        }

        public ShoppingCarData.Total getTotal() {
            return total;
        }

        public void setTotal(ShoppingCarData.Total total) {
            this.total = total;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public List<ShoppingCarData.GoodsDiscountBlock> getBlockList() {
            return blockList;
        }

        public void setBlockList(List<ShoppingCarData.GoodsDiscountBlock> blockList) {
            this.blockList = blockList;
        }
    }

    /**
     * Looks only at the main order's blocks, not at pre-orders. Checked goods with inventory at or
     * below 0, status -1 or -2, or status -3 with stock above 0 are collected and unchecked in one
     * batch request. Returns true once that request is sent, so the caller skips rendering the
     * current data; the reply re-enters initView. Null data, no blocks or nothing to uncheck give
     * false.
     */
    private boolean checkHasNoInventoryAndUnselect(ShoppingCarData shoppingCarData) {
        List<Goods> removeGoods = new ArrayList<>();
        if (shoppingCarData == null) return false;
        List<ShoppingCarData.GoodsDiscountBlock> list = shoppingCarData.getBlockList();
        if (list != null && list.size() > 0) {
            for (ShoppingCarData.GoodsDiscountBlock discountBlock : list) {
                List<Goods> goodsList = discountBlock.getGoodsList();
                if (goodsList != null && goodsList.size() > 0) {
                    for (Goods goods : goodsList) {
                        if (goods.getIsCarChecked() == 1) {
                            if (goods.getInventory() <= 0 ||
                                    goods.getStatus() == -1 ||
                                    goods.getStatus() == -2 ||
                                    (goods.getStatus() == -3 && goods.getInventory() > 0)) {
                                removeGoods.add(goods);
                            }
                        }
                    }
                }
            }
            if (removeGoods.size() <= 0) return false;
            ShoppingApi.setBatchGoodsChecked(ShoppingManager.getCurrentShop().getId(), removeGoods, false)
                    .subscribe(new ProgressSubscriber<HttpEntity<ShoppingCarData>>(mView) {
                        @Override
                        public void onNext(HttpEntity<ShoppingCarData> entity) {
                            if (entity.getStatusCode() != 1) {
                                mView.showMessage(entity.getErrorMessage());
                                return;
                            }
                            ShoppingCarData data = entity.getD();
                            initView(data);
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * Sorts the given list in place, heaviest weight first.
     */
    private void sortWeightTag(List<WeightTag> weightTags) {
        if (mWeightTagComparator == null) {
            mWeightTagComparator = (o1, o2) -> o2.getWeight() - o1.getWeight();
        }
        Collections.sort(weightTags, mWeightTagComparator);
    }

}
