/*
 * Drives the goods search screen. start fills the hot and history keywords and may replay a preset
 * keyword, quickSearch fetches suggestion strings, and searchGoods fetches result goods. An empty
 * result falls through to showEmpty, which loads up to 20 recommended goods. Each flow refills a
 * list field the presenter keeps, creating its adapter once over that list and handing it to the
 * view. searchGoods, quickSearch and addToShoppingCar return early without a current shop, while
 * cart changes and history go through ShoppingManager and UserCenterManager.
 */
package com.lanterel.mishufresh.core.search.presenters;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.search.adapters.QuickSearchAdapter;
import com.lanterel.mishufresh.core.search.interfaces.SearchGoodsContract;
import com.lanterel.mishufresh.core.shopping.adapters.RecommedAdapter;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.http.GoodsList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.QuickSearch;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.api.ShoppingApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchGoodsPresenter extends BasePresenter {


    private SearchGoodsContract.View mView;

    /**
     * Backing list for mQuickAdapter. It is cleared and refilled in place, so the adapter created
     * once keeps pointing at it.
     */
    private List<String> mQuickSearchList = new ArrayList<>();
    /**
     * Search results wrapped as GoodsAdapter.GoodsEntity items, backing mGoodsAdapter in the same
     * way.
     */
    private List<MultiItemEntity> mGoodsList = new ArrayList<>();
    /**
     * Recommendation goods shown when a search is empty, capped at 20 entries by showEmpty.
     */
    private List<Goods> mRecommedGoodsList = new ArrayList<>();
    private QuickSearchAdapter mQuickAdapter;
    private GoodsAdapter mGoodsAdapter;
    private RecommedAdapter mRecommedAdapter;
    /**
     * Set together with mKeyword by setSearchKeyword. start pushes the keyword into the view only
     * when this is true.
     */
    private boolean isSearchStraightway = false;
    private String mKeyword;

    public SearchGoodsPresenter(SearchGoodsContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        // getCurrentShop is read twice here, so a null shop yields a null hot-search array rather
        // than a NullPointerException.
        List<String> hotSearch = ShoppingManager.getCurrentShop() == null ? null: ShoppingManager.getCurrentShop().getHotSearch();
        mView.setHotSearchData(hotSearch == null ? null : hotSearch.toArray(new String[hotSearch.size()]));

        List<String> his = UserCenterManager.getSearchRecord();
        mView.setSearchHistoryData(his);

        // setSearchKeyword must run before start for this to take effect. An empty keyword or
        // straightway false leaves the input untouched.
        if (!AppUtils.isEmpty(mKeyword)) {
            if (isSearchStraightway) {
                mView.inputSearchKeyword(mKeyword);
            }
        }
    }

    public void setSearchKeyword(String keyword, boolean straightway) {
        mKeyword = keyword;
        isSearchStraightway = straightway;
    }

    public String getKeyWord() {
        return mKeyword;
    }

    /**
     * 搜索商品
     */
    public void searchGoods(String keyword){
        if (ShoppingManager.getCurrentShop() == null) {
            return;
        }
        // Logs the keyword as a search_goods analytics event before the request is made.
        MobclickAgent.onEvent(MishuApplication.getInstance(),"search_goods", Collections.singletonMap("goods_name",keyword));
        ShoppingApi.searchGoods2(ShoppingManager.getCurrentShop().getId(),keyword)
                .subscribe(new ProgressSubscriber(mView){
                    @Override
                    public void onNext(HttpEntity entity) {
                        // Only status code 1 counts as success. Any other code shows the server's
                        // error message and leaves the previous results in place.
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        List<Goods> datas = new ArrayList<>();
                        // A null data list is treated as zero results, which leads to showEmpty
                        // below.
                        if (((GoodsList)entity.getD()).getData() != null) {
                            datas.addAll(((GoodsList) entity.getD()).getData());
                        }
                        // Puts goods in stock first and out-of-stock goods after them, with each
                        // group keeping the server order.
                        resortNoInventoryGoods(datas);
                        List<MultiItemEntity> gdatas = new ArrayList<>();
                        for (Goods goods : datas) {
                            gdatas.add(new GoodsAdapter.GoodsEntity(goods));
                        }
                        // 更新搜索商品列表
                        mGoodsList.clear();
                        mGoodsList.addAll(gdatas);
                        // The adapter is created once over mGoodsList. Later searches reuse it
                        // with the refilled list and pass it to the view again.
                        if (mGoodsAdapter == null) {
                            mGoodsAdapter = new GoodsAdapter(mGoodsList);
                        }

                        // The size is never negative, so this branch means no results: the empty
                        // view and recommendations replace the list.
                        if (mGoodsList.size() <= 0) {
                            showEmpty();
                        } else {
                            mView.hideEmptyView();
                            mView.setSearchGoodsAdapter(mGoodsAdapter);
                        }
                    }
                });

    }

    /**
     * Needs a current shop, since its id is read directly. searchGoods checks for one before
     * calling this.
     */
    public void showEmpty() {
        mView.showEmptyView();

        // 获取推荐商品列表
        ShoppingApi.getSearchRecommed(ShoppingManager.getCurrentShop().getId())
                .subscribe(new DefaultSubscriber(){
                    @Override
                    public void onNext(HttpEntity entity) {
                        // Status codes below 1 are treated as failure, yet the adapter is still
                        // created or refreshed over whatever mRecommedGoodsList already holds.
                        // Unlike searchGoods, any code of 1 or more is accepted here.
                        if (entity.getStatusCode() < 1) {
                            if (mRecommedAdapter != null) {
                                mRecommedAdapter.notifyDataSetChanged();
                            } else {
                                mRecommedAdapter = new RecommedAdapter(mRecommedGoodsList);
                                mView.setSearchRecommed(mRecommedAdapter);
                            }
                            return;
                        }
                        if (((GoodsList) entity.getD()).getData() != null) {
                            List<Goods> datas = ((GoodsList) entity.getD()).getData();
                            mRecommedGoodsList.clear();
                            // Keeps at most the first 20 goods: 35 items give subList(0, 20) and 8
                            // items give subList(0, 8). A null data list leaves the previous
                            // recommendations as they were.
                            mRecommedGoodsList.addAll(datas.subList(0,datas.size() <= 20 ? datas.size() : 20));
                        }

                        // The view receives the adapter only when it is first created. Afterwards
                        // the shared list is refilled and notifyDataSetChanged redraws it.
                        if (mRecommedAdapter == null) {
                            mRecommedAdapter = new RecommedAdapter(mRecommedGoodsList);
                            mView.setSearchRecommed(mRecommedAdapter);
                        } else {
                            mRecommedAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The subscriber's default error handling runs first. Then the existing
                        // adapter is refreshed, and no new one is created.
                        super.onError(e);
                        if (mRecommedAdapter != null) {
                            mRecommedAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 重新组织搜索列表，将无货物的商品放在列表底部
     */
    private void resortNoInventoryGoods(List<Goods> goodsList) {
        // A two-pass stable partition: inventories [0, 3, -1, 5] become [3, 5, 0, -1], since zero
        // or below counts as out of stock. The caller's list is rewritten in place.
        List<Goods> inventoryGoods = new ArrayList<>();
        List<Goods> noInventoryGoods = new ArrayList<>();
        for (Goods goods : goodsList) {
            if (goods.getFinalInventory() > 0) {
                inventoryGoods.add(goods);
            } else {
                noInventoryGoods.add(goods);
            }
        }
        goodsList.clear();
        goodsList.addAll(inventoryGoods);
        goodsList.addAll(noInventoryGoods);
    }

    /**
     * 菜单栏快速搜索
     */
    public void quickSearch(String keyword) {
        if (ShoppingManager.getCurrentShop() == null) {
            return;
        }
        ShoppingApi.quickSearch2(ShoppingManager.getCurrentShop().getId(),keyword)
                .subscribe(new DefaultSubscriber(){
                    @Override
                    public void onNext(HttpEntity entity) {
                        // Uses the same success rule as searchGoods: only status 1 updates the
                        // suggestions.
                        if (entity.getStatusCode() != 1) {
                            mView.showMessage(entity.getErrorMessage());
                            return;
                        }
                        List<String> datas = new ArrayList<>();
                        if (((QuickSearch)entity.getD()).getData() != null) {
                            datas.addAll(((QuickSearch) entity.getD()).getData());
                        }

                        // 更新快速搜索列表
                        mQuickSearchList.clear();
                        // A null data list empties the suggestions rather than keeping the old
                        // ones.
                        mQuickSearchList.addAll(datas);
                        if ( mQuickAdapter ==  null) {
                            mQuickAdapter = new QuickSearchAdapter(mQuickSearchList);
                        }

                        // The empty view is hidden even when there are no suggestions, and the
                        // adapter is handed to the view on every successful response.
                        mView.hideEmptyView();
                        mView.setQuickSearchAdapter(mQuickAdapter);
                    }
                });

    }


    public void addToShoppingCar(final Goods goods, int num) {

        final Shop shop = ShoppingManager.getCurrentShop();

        if (shop == null) {
            return;
        }

        mView.showProgress();

        // 记录加入购物车的商品
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.SEARCH, goods.getId());

        // Progress is hidden in both callbacks, so the indicator comes down on success and on
        // failure alike.
        ShoppingManager.addGoodsToSCar(goods, num, "", ShoppingManager.getCurrentShop().getId(), ServerLogApi.LogFrom.SEARCH, new ShoppingManager.Callback() {

            @Override
            public void onSucceed() {
                mView.hideProgress();

                mView.showMessage("商品已加入购物车");
            }

            @Override
            public void onFail(int code, String msg) {

                mView.hideProgress();
                mView.showMessage(msg);
            }
        });
    }

    /**
     * Expects a current shop, since its id is read directly. Progress is hidden in both callbacks.
     */
    public void reduceToShoppingCar(Goods goods) {
        mView.showProgress();

        ShoppingManager.removeGoodsToSCar(goods, ShoppingManager.getCurrentShop().getId(), new ShoppingManager.Callback() {

            @Override
            public void onSucceed() {
                mView.hideProgress();
            }

            @Override
            public void onFail(int code, String msg) {
                mView.showMessage(msg);
                mView.hideProgress();
            }
        });
    }

    /**
     * Stores the keyword, then re-reads the whole history so the view shows the list exactly as
     * UserCenterManager returns it.
     */
    public void addSearchRecord(String keyword) {
        UserCenterManager.addSearchRecord(keyword);

        List<String> his = UserCenterManager.getSearchRecord();
        mView.setSearchHistoryData(his);
    }

    public void clearSearchHistory() {

        // The history is re-read after clearing instead of sending an empty list, so the view
        // shows whatever the manager now returns.
        UserCenterManager.clearSearchRecord();
        List<String> his = UserCenterManager.getSearchRecord();
        mView.setSearchHistoryData(his);
    }

    /**
     * Works like addSearchRecord, except that keywords AppUtils.isEmpty rejects are ignored and
     * the view is not refreshed.
     */
    public void addSearchHistory(String key) {
        if (AppUtils.isEmpty(key)) {
            return;
        }

        UserCenterManager.addSearchRecord(key);

        List<String> his = UserCenterManager.getSearchRecord();
        mView.setSearchHistoryData(his);

    }

}
