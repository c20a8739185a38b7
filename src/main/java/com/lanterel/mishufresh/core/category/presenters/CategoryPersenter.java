/*
 * Drives a category browsing screen: it loads a two-level category tree for the current shop, puts
 * a synthetic "all" entry at the front of each first-level category, and shows goods for the
 * chosen second-level category. The category response feeds the two category lists, and a
 * selection then goes through selectTargetCategory or selectedSecondCatetory, which either reuses
 * cached goods or calls requestCategoryGoods. mSelectedCategoryId carries a requested target
 * across the asynchronous category load, so a selectCategory call made before start's response
 * arrives is applied when it does. Cart changes and shop switching on location change are
 * delegated to ShoppingManager.
 */
package com.lanterel.mishufresh.core.category.presenters;

import android.util.SparseArray;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.category.interfaces.CategoryContract;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.GoodsStandard;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.exceptions.NoNetworkException;
import com.lanterel.mishufresh.entity.http.CategoryPageData;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryPersenter extends BasePresenter
{
    private CategoryContract.View mView;

    /**
     * mSecondCategoryList is the instance handed to the view, so selection code clears and refills
     * it in place rather than replacing it; it holds the children of the currently chosen
     * first-level category.
     */
    private List<Category> mFirstCategoryList = new ArrayList<>();
    private List<Category> mSecondCategoryList = new ArrayList<>();

    /**
     * Backing list of mGoodsAdapter, refilled in place so the single adapter shows whichever
     * category was loaded last.
     */
    private List<Goods> mGoodsList = new ArrayList<>();

    /**
     * Values of zero or below mean no target; updateGoods sets -1 so the reload falls back to the
     * first second-level entry, and values above 10000 denote synthetic "all" categories.
     */
    private int mSelectedCategoryId;

    /**
     * Goods per category id, stored only after a successful fetch and emptied only by updateGoods;
     * refreshGoods overwrites an entry.
     */
    private SparseArray<List<Goods>> mCategoryGoodsCache = new SparseArray<>();
    /**
     * Synthetic id to comma-joined child ids, e.g. category 5 with children 11 and 12 gives key
     * 10005 mapped to "11,12".
     */
    private SparseArray<String> mAllCategoryIdMap = new SparseArray<>();

    private GoodsAdapter mGoodsAdapter;

    public CategoryPersenter(CategoryContract.View view)
    {
        mView = view;
    }

    /**
     * Before categories have loaded this only records the id; the success branch of
     * requestGoodsCategory picks it up later.
     */
    public void selectCategory(int selectedCategoryId)
    {
        mSelectedCategoryId = selectedCategoryId;

        if (mFirstCategoryList.size() > 0)
        {
            selectTargetCategory(selectedCategoryId);
        }
    }

    @Override
    public void start()
    {
        // A shop status of zero or below is shown as invalid.
        mView.setShopInvalid(ShoppingManager.getCurrentShop().getStatus()
                <= 0);

        requestGoodsCategory();
    }

    private void requestGoodsCategory()
    {
        mView.showProgress();

        ShoppingApi.getGoodsCategory(ShoppingManager.getCurrentShop().getId()).subscribe(new DefaultSubscriber<HttpEntity>()
        {
            @Override
            public void onNext(HttpEntity httpEntity)
            {
                mView.setNetworkDisconnect(false);
                mView.hideProgress();
                // Status code 1 means success; on any other code the previous category lists stay
                // untouched.
                if (httpEntity.getStatusCode() != 1)
                {
                    mView.showMessage(httpEntity.getErrorMessage());
                }
                else
                {
                    List<Category> firstCategoryList = new ArrayList<>();
                    List<Category> secondCategoryList = new ArrayList<>();

                    if (((CategoryPageData) httpEntity.getD()).getData() != null)
                    {
                        firstCategoryList.addAll(((CategoryPageData) httpEntity.getD()).getData());
                    }

                    if (firstCategoryList.size() > 0)
                    {
                        for (Category category : firstCategoryList)
                        {
                            // The "all" entry is inserted at index 0 of the response's own
                            // children list, so it becomes the default whenever a first child is
                            // selected.
                            Category category1 = makeSecondAllCategory(category);
                            if (category1 != null)
                            {
                                if (category.getChildren() != null)
                                {
                                    category.getChildren().add(0, category1);
                                }
                                else
                                {
                                    List<Category> categories = new ArrayList<>();
                                    categories.add(category1);
                                    category.setChildren(categories);
                                }
                            }
                        }

                        // Initially the second level shows the children of the first first-level
                        // category.
                        if (firstCategoryList.get(0).getChildren() != null)
                            secondCategoryList.addAll(firstCategoryList.get(0).getChildren());
                    }

                    //inital ui
                    mFirstCategoryList.clear();
                    mSecondCategoryList.clear();

                    mFirstCategoryList.addAll(firstCategoryList);
                    mSecondCategoryList.addAll(secondCategoryList);

                    mView.setFirstCategorys(mFirstCategoryList);
                    mView.setSecondCategorys(mSecondCategoryList);

                    //request first category goods
                    if (mSelectedCategoryId <= 0)
                    {
                        // With no pending target, goods of the first second-level entry load; a
                        // null argument clears the goods list instead.
                        selectedSecondCatetory(mSecondCategoryList.size() > 0 ? mSecondCategoryList
                                .get(0) : null);
                    } else
                    {
                        selectTargetCategory(mSelectedCategoryId);
                    }
                }
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                mView.hideProgress();
                // Only a no-network error sets the disconnect flag; other errors are left to
                // DefaultSubscriber.onError.
                if (e instanceof NoNetworkException)
                {
                    mView.setNetworkDisconnect(true);
                }
            }
        });
    }

    /**
     * A refresh ends with refreshGoodsComplete instead of the progress indicator, and both paths
     * close their indicator on success and on error.
     */
    private void requestCategoryGoods(final int categoryId, final boolean isRefresh)
    {
        if (!isRefresh)
        {
            mView.showProgress();
        }

        DefaultSubscriber<HttpEntity> subscriber = new DefaultSubscriber<HttpEntity>()
        {
            @Override
            public void onNext(HttpEntity httpEntity)
            {
                if (isRefresh)
                {
                    mView.refreshGoodsComplete();
                }
                else
                {
                    mView.hideProgress();
                }
                if (httpEntity.getStatusCode() != 1)
                {
                    mView.showMessage(httpEntity.getErrorMessage());
                }

                else
                {
                    List<Goods> goodsList = new ArrayList<>();

                    if (((GoodsList) httpEntity.getD()).getData() != null)
                    {
                        goodsList.addAll(((GoodsList) httpEntity.getD()).getData());
                    }
                    // Goods are reordered before caching, so cache hits come back already sorted.
                    resortNoInventoryGoods(goodsList);

                    //cache
                    mCategoryGoodsCache.put(categoryId, goodsList);

                    //inital ui
                    mGoodsList.clear();
                    mGoodsList.addAll(goodsList);
                    if (mGoodsAdapter == null)
                    {
                        mGoodsAdapter = new GoodsAdapter((List) mGoodsList);
                    }
                    mView.setGoodsAdapter(mGoodsAdapter);

                    // Updated only on success, so after a failure refreshGoods retries the
                    // previously shown category.
                    mSelectedCategoryId = categoryId;
                }
            }
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                if (isRefresh)
                {
                    mView.refreshGoodsComplete();
                }
                else
                {
                    mView.hideProgress();
                }
            }
        };

        // ids above 10000 are the synthetic "all" categories, which request all their children
        if (categoryId > 10000)
        {
            ShoppingApi.getCategoryGoods(ShoppingManager.getCurrentShop().getId(),
                    mAllCategoryIdMap.get(categoryId)).subscribe(subscriber);
        }
        else
        {
            ShoppingApi.getCategoryGoods(ShoppingManager.getCurrentShop().getId(), new int[]{categoryId})
                    .subscribe(subscriber);
        }
    }

    /**
     * Stable partition: goods whose default standard has inventory come first, each group keeping
     * its order, e.g. A(0), B(3), C(no standard), D(2) becomes B, D, A, C.
     */
    private void resortNoInventoryGoods(List<Goods> goodsList)
    {
        List<Goods> hasInventoryGoodsList = new ArrayList<>();
        List<Goods> noInventoryGoodsList = new ArrayList<>();

        for (Goods goods : goodsList)
        {
            GoodsStandard goodsStandard = findDefaultStandard(goods);
            if (goodsStandard == null || goodsStandard.getInventory() <= 0)
            {
                noInventoryGoodsList.add(goods);
            }
            else
            {
                hasInventoryGoodsList.add(goods);
            }
        }

        goodsList.clear();
        goodsList.addAll(hasInventoryGoodsList);
        goodsList.addAll(noInventoryGoodsList);
    }

    /**
     * Returns the cached default if set; otherwise it gathers the nested standards one level below
     * each top-level standard, picks the first with inventory above zero or else the first
     * gathered. The choice is stored on the goods, and the goods id is set to that standard's
     * goodsId, or 0 when none exists, so later calls return the stored value.
     */
    private GoodsStandard findDefaultStandard(Goods goods)
    {
        if (goods.getDefaultStandard() != null)
        {
            return goods.getDefaultStandard();
        }
        List<GoodsStandard> standards = goods.getStandardList();

        if (standards == null || standards.size() <= 0)
        {
            return null;
        }
        List<GoodsStandard> allFlatStandard = new ArrayList<>();
        for (GoodsStandard goodsStandard : standards)
        {
            if (goodsStandard.getStandardList() != null)
            {
                allFlatStandard.addAll(goodsStandard.getStandardList());
            }
        }

        GoodsStandard defaultStandard = allFlatStandard.size() > 0 ? allFlatStandard.get(0) : null;
        for (GoodsStandard goodsStandard : allFlatStandard)
        {
            if (goodsStandard.getInventory() > 0)
            {
                defaultStandard = goodsStandard;
                break;
            }
        }
        goods.setDefaultStandard(defaultStandard);
        goods.setId(defaultStandard != null ? defaultStandard.getGoodsId() : 0);
        return defaultStandard;
    }

    /**
     * Bypasses the cache for the selected category and replaces its entry on success.
     */
    public void refreshGoods()
    {
        requestCategoryGoods(mSelectedCategoryId, true);
    }

    public void updateGoods()
    {
        mSelectedCategoryId = -1;
        mCategoryGoodsCache.clear();
        // Reloading the tree with the cache emptied and no target shows fresh goods for the first
        // second-level entry.
        requestGoodsCategory();
    }

    /**
     * Checks each first-level id, then that category's children; the search ends at the first
     * first-level category whose children list is null.
     */
    private void selectTargetCategory(int categoryId)
    {
        int outterIndex = 0;
        int innerIndex = 0;
        Category outterCategory = null;
        Category innerCategory = null;
        for (int i = 0; i < mFirstCategoryList.size(); i++)
        {
            Category category1 = mFirstCategoryList.get(i);
            if (category1.getId() == categoryId)
            {
                outterCategory = category1;
                outterIndex = i;
                break;
            }
            if (category1.getChildren() == null)
            {
                break;
            }
            for (int j = 0; j < category1.getChildren().size(); j++)
            {
                Category category2 = category1.getChildren().get(j);
                if (category2.getId() == categoryId)
                {
                    innerCategory = category2;
                    outterCategory = category1;
                    innerIndex = j;
                    outterIndex = i;
                    break;
                }
            }
        }

        // A first-level match selects that category and its first child, which is the "all" entry
        // when one was made; a child match swaps the second-level list without loading goods, then
        // loads the child.
        if (outterCategory != null)
        {
            if (innerCategory == null)
            {
                selectedFirstCatetory(outterCategory, true);
            }
            else
            {
                doSelectedFirstCategory(outterCategory);
            }
            mView.setFirstCategorySelected(outterIndex);
        }

        if (innerCategory != null)
        {
            selectedSecondCatetory(innerCategory);
            mView.setSecondCategorySelected(innerIndex);
        }
    }

    /**
     * Returns null when the category has neither children nor goods data. Otherwise the id is the
     * parent id plus 10000, e.g. 7 gives 10007, which requestCategoryGoods recognises by the check
     * for ids above 10000.
     */
    private Category makeSecondAllCategory(Category category)
    {
        if ((category.getChildren() == null || category.getChildren().size() <= 0) && (category.getGoodsData() == null || category.getGoodsData().size() <= 0))
        {
            return null;
        }

        Category category1 = new Category();
        category1.setId(category.getId() + 10000);
        category1.setParentId(category.getId());
        category1.setName("全部类");

        if (category.getChildren() != null)
        {
            StringBuilder sb = new StringBuilder();
            for (Category branceCategpry : category.getChildren())
            {
                sb.append(branceCategpry.getId());
                sb.append(",");
            }
            // Drops the trailing comma; an empty children list maps to an empty string.
            if (sb.length() > 0)
            {
                sb.deleteCharAt(sb.length() - 1);
            }
            mAllCategoryIdMap.put(category1.getId(), sb.toString());
        }
        return category1;
    }

    public void selectedFirstCatetory(Category category, boolean selectSecondCatetory)
    {
        // With a null category the current second-level list is kept, but its first entry can
        // still be selected.
        if (category != null)
        {
            doSelectedFirstCategory(category);
            mSelectedCategoryId = category.getId();
        }

        if (selectSecondCatetory)
        {
            Category secondCategory = mSecondCategoryList.size() > 0 ? mSecondCategoryList.get(0) : null;
            selectedSecondCatetory(secondCategory);
        }
    }

    private void doSelectedFirstCategory(Category category)
    {
        mSecondCategoryList.clear();
        List<Category> sencondCategorys = category.getChildren() == null
                ? Collections.<Category>emptyList() : category.getChildren();
        mSecondCategoryList.addAll(sencondCategorys);
        mView.setSecondCategorys(mSecondCategoryList);
    }

    /**
     * A null category empties the goods list and passes mGoodsAdapter to the view, which is still
     * null if no goods were ever shown.
     */
    public void selectedSecondCatetory(Category category)
    {
        if (category == null)
        {
            mGoodsList.clear();
            mView.setGoodsAdapter(mGoodsAdapter);
            return;
        }

        // find in cache
        List<Goods> goodsList = mCategoryGoodsCache.get(category.getId());

        // A cache hit shows goods at once with no progress indicator and records the selection
        // immediately.
        if (goodsList == null)
        {
            requestCategoryGoods(category.getId(), false);
        }
        else
        {
            //inital ui
            mGoodsList.clear();
            mGoodsList.addAll(goodsList);
            if (mGoodsAdapter == null)
            {
                mGoodsAdapter = new GoodsAdapter((List) mGoodsList);
            }
            mView.setGoodsAdapter(mGoodsAdapter);

            mSelectedCategoryId = category.getId();
        }
    }

    /**
     * Without a current shop the call does nothing; otherwise the add is logged to the server
     * before the cart request is made.
     */
    public void addToShoppingCar(Goods goods)
    {
        if (ShoppingManager.getCurrentShop() == null)
        {
            return;
        }
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.CATEGORY, goods.getId());
        mView.showProgress();
        ShoppingManager.addGoodsToSCar(goods, 1, "", ShoppingManager.getCurrentShop().getId(),
                ServerLogApi.LogFrom.CATEGORY, new ShoppingManager.Callback()
        {
            @Override
            public void onSucceed()
            {
                mView.hideProgress();
                mView.addGoodsToCarSucceed();
            }

            @Override
            public void onFail(int code, String message)
            {
                mView.hideProgress();
                mView.showMessage(message);
            }
        });
    }

    /**
     * The progress indicator is shown until either callback fires; success needs no further view
     * update.
     */
    public void reduceToShoppingCar(Goods goods)
    {
        mView.showProgress();
        ShoppingManager.removeGoodsToSCar(goods, ShoppingManager.getCurrentShop().getId(),
                new ShoppingManager.Callback()
        {
            @Override
            public void onSucceed()
            {
                mView.hideProgress();
            }

            @Override
            public void onFail(int code, String message)
            {
                mView.showMessage(message);
                mView.hideProgress();
            }
        });
    }

    /**
     * Stores the location and compares the preferred shop for it (the first in findNearbyShop's
     * list) with the current shop. If they differ, the distance from the new location to the
     * current shop decides: e.g. 3200 m tells the view it is out of range and keeps the shop,
     * while 1500 m switches to the preferred shop.
     */
    public void setLocationChanged(Location location)
    {
        LocationManager.setCurrentLocation(location, true);
        List<Shop> shopList = findNearbyShop(location);
        Shop currentShop = ShoppingManager.getCurrentShop();
        if (shopList.get(0).equals(currentShop))
        {
            return;
        }

        // if distance of location to current shop more than 3KM, do not change shop
        float distance = LocationManager.caculateDistance(currentShop.getLatitude(), currentShop.getLongitude(),
                location.getLatitude(), location.getLongitude());
        if (distance > 3000)
        {
            mView.setLocationOutRange();
        }
        else
        {
            ShoppingManager.setCurrentShop(shopList.get(0), true);
        }
    }

    /**
     * Switches to the first shop for the stored location with no distance check.
     */
    public void changeToNearbyShop()
    {
        Location location = LocationManager.getCurrentLocation();
        List<Shop> shopList = findNearbyShop(location);
        if (shopList.size() <= 0)
        {
            return;
        }

        ShoppingManager.setCurrentShop(shopList.get(0), true);
    }

    /**
     * The fallback is a single-element list holding the online shop, so the result always has a
     * first element, which setLocationChanged reads without checking.
     */
    private List<Shop> findNearbyShop(Location location)
    {
        List<Shop> shopList = ShoppingManager.getValidShopList(location);
        if (shopList != null && shopList.size() > 0)
        {
            return shopList;
        }
        else
        {
            Shop onlineShop = ShoppingManager.getOnlineShop();
            return Collections.singletonList(onlineShop);
        }
    }
}
