/*
 * Loads the paged goods of one merge discount for the current shop and changes a good's cart count
 * one step at a time. It follows the choose flow but uses the merge endpoints and the MERGE log
 * source. It reuses ChooseAdapter over a list the presenter owns. setDiscountId should come before
 * start, since each request sends mDiscountId. List replies fill the adapter and refresh the
 * header from page 1; count replies refresh the header and the good's cart number, then redraw the
 * list.
 */
package com.lanterel.mishufresh.core.discount.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.discount.adapter.ChooseAdapter;
import com.lanterel.mishufresh.core.discount.interfaces.MergeContract;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.http.DiscountData;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.DiscountApi;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.http.subscriber.ProgressSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MergePresenter extends BasePresenter {
    private MergeContract.View mView;
    private ChooseAdapter mAdapter;
    private List<Goods> mGoodsList;
    /**
     * Current page. It is raised by loadMoreData and lowered again on any failed load-more, so the
     * next attempt repeats the same page.
     */
    private int mDataPage = 1;
    private int mDiscountId;

    public MergePresenter(MergeContract.View view) {
        this.mView = view;
        mGoodsList = new ArrayList<>();
        mAdapter = new ChooseAdapter(mGoodsList);
    }

    @Override
    public void start() {
        // Back to page 1 so the next reply is handled as the first load.
        mDataPage = 1;
        requestGoodsList(true);
    }

    /**
     * 设置活动的id
     * @param discountId 活动id
     */
    public void setDiscountId(int discountId) {
        this.mDiscountId = discountId;
    }

    /**
     * 增加商品数量
     * @param goods goods
     */
    public void increaseGoodsNum(Goods goods) {
        requestAddGoods(goods, 1);
    }

    /**
     * 移除购物车商品数量
     * @param goods goods
     */
    public void reduceGoodsNum(Goods goods) {
        // Sends a -1 delta; the resulting count is whatever the server returns.
        requestAddGoods(goods, -1);
    }

    /**
     * 加载更多的数据
     */
    public void loadMoreData() {
        // Incremented first and rolled back by the callbacks if the request fails.
        mDataPage++;
        requestGoodsList(false);
    }

    /**
     * 请求商品列表
     * @param isFirst 是否是第一次请求
     */
    private void requestGoodsList(final boolean isFirst) {
        if (isFirst) {
            // Progress is shown only for the first load; load-more completion is signalled with
            // loadMoreFinish.
            mView.showProgress();
        }
        DiscountApi.mergeGoodsList(mDiscountId, ShoppingManager.getCurrentShop().getId(), mDataPage)
                .subscribe(new DefaultSubscriber() {
                    @Override
                    public void onNext(HttpEntity entity) {
                        if (isFirst) {
                            mView.hideProgress();
                        } else {
                            mView.loadMoreFinish();
                        }

                        if (entity.getStatusCode() == 1) {
                            DiscountData discountData = (DiscountData) entity.getD();
                            DiscountData.DiscountInfo discountInfo = discountData.getInfo();
                            // Header text and total come only from the first page.
                            if (mDataPage == 1 && discountInfo != null) {
                                initDiscountView(discountInfo);
                            }

                            List<Goods> goodsList = discountData.getGoodsList();
                            if (goodsList != null) {
                                // A later request appends to the adapter; a first request attaches
                                // the adapter.
                                initListView(goodsList, !isFirst);
                            }
                        } else {
                            if (!isFirst) {
                                // Rolls back the increment made in loadMoreData.
                                mDataPage--;
                            }
                            mView.showMessage(entity.getErrorMessage());
                            // After the error message, -4 marks the discount as ended in the view
                            // and -5 as once-only.
                            if (entity.getStatusCode() == -4) {
                                mView.setDiscountEnd();
                            } else if (entity.getStatusCode() == -5) {
                                mView.setDiscountOnce();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isFirst) {
                            mView.hideProgress();
                        } else {
                            // The error path mirrors the status path: a first load hides progress,
                            // and a load-more rolls back the page and ends its loading state.
                            mDataPage--;
                            mView.loadMoreFinish();
                        }
                    }
                });
    }

    /**
     * 添加商品到购物车
     * @param goods goods
     * @param num num
     */
    private void requestAddGoods(final Goods goods, int num) {
        // Logged before the request, for increases and decreases alike.
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.MERGE, goods.getId());
        DiscountApi.mergeAddGoods(mDiscountId, goods.getId(), goods.getOptionSelect(), num)
                .subscribe(new ProgressSubscriber(mView) {
                    @Override
                    public void onNext(HttpEntity entity) {
                        if (entity.getStatusCode() == 1) {
                            DiscountData.DiscountInfo discountData = (DiscountData.DiscountInfo) entity.getD();
                            if (discountData != null) {
                                initDiscountView(discountData);
                                // The count is set from the server's reply, not by adding num
                                // locally; the whole list is then redrawn.
                                goods.setCarNumber(discountData.getScarNum());
                                mAdapter.notifyDataSetChanged();
                                mView.showMessage("已加入购物车");
                            }
                        } else {
                            mView.showMessage(entity.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * 初始化活动文字显示
     * @param info 活动信息
     */
    private void initDiscountView(DiscountData.DiscountInfo info) {
        if (!AppUtils.isEmpty(info.getTitle())) {
            mView.setDiscountDesc(info.getTitle());
        }
        // Blank strings are skipped so the earlier text stays; the amount is set regardless.
        if (!AppUtils.isEmpty(info.getText())) {
            mView.setDiscountMoney(info.getText());
        }
        mView.setTotalMoney(info.getAmount());
    }

    /**
     * 初始化可选菜品列表
     * @param list list
     * @param loadMore loadMore
     */
    private void initListView(List<Goods> list, boolean loadMore) {
        if (loadMore) {
            mAdapter.addData(list);
        } else {
            mGoodsList.addAll(list);
            mView.setChooseAdapter(mAdapter);
        }
        // 是否还有更多数据
        if (list.size() < 20) {
            mView.havaNotMoreData();
        }
    }
}
