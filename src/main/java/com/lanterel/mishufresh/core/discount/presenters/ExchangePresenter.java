/*
 * Loads the paged goods of one exchange discount for the current shop and lets the user select or
 * deselect goods within a limit set by the server. setDiscountId feeds every request and must come
 * before start. The server reports the selected and maximum counts with the first page and after
 * each selection change. These counts are cached in mMaxNum and mSelectedNum, shown through
 * setChooseNumber, and used by checkCanSelect to refuse new selections locally. The first page's
 * info also puts the adapter into over mode when its isOver flag is 1.
 */
package com.lanterel.mishufresh.core.discount.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.discount.adapter.ExchangeAdapter;
import com.lanterel.mishufresh.core.discount.interfaces.ExchangeContract;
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

public class ExchangePresenter extends BasePresenter {
    private ExchangeContract.View mView;
    private ExchangeAdapter mAdapter;
    private List<Goods> mGoodsList;
    private int mDataPage = 1;
    private int mDiscountId;
    // 最多可以选择的菜品数量
    private int mMaxNum;
    // 已经选中的菜品数量
    private int mSelectedNum;

    public ExchangePresenter(ExchangeContract.View view) {
        this.mView = view;
        mGoodsList = new ArrayList<>();
        mAdapter = new ExchangeAdapter(mGoodsList);
    }

    @Override
    public void start() {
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
     * 检查是否可以继续选择
     * @return 是否可以继续选择
     */
    public boolean checkCanSelect() {
        // Refuses once the selected count reaches the maximum: with max 3 and selected 3 it
        // returns false and shows a message. Before any info loads both counts are 0, so every
        // selection is refused.
        if (mSelectedNum >= mMaxNum) {
            mView.showMessage("换购的数量超限");
            return false;
        }
        return true;
    }

    /**
     * 选择或者取消选择当前的菜品
     * @param goods 菜品
     */
    public void setGoodsSelected(Goods goods, boolean selected) {
        // Only new selections are limited; a deselect always goes through to the server.
        if (selected&& !checkCanSelect()) {
            return;
        }
        requestSelectGoods(goods, selected);
    }

    /**
     * 获取更多的数据
     */
    public void loadMoreData() {
        // Raised before the request and rolled back by the failure paths, as in the list
        // callbacks.
        mDataPage++;
        requestGoodsList(false);
    }

    /**
     * 请求商品的列表
     * @param isFirst 是否是第一次请求数据
     */
    private void requestGoodsList(final boolean isFirst) {
        if (isFirst) {
            mView.showProgress();
        }
        // Same flow as the other discount lists, but against the exchange endpoint.
        DiscountApi.exchangeGoodsList(mDiscountId, ShoppingManager.getCurrentShop().getId(), mDataPage)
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
                            // The header and counters are taken only from page 1; later pages
                            // leave mMaxNum and mSelectedNum untouched.
                            if (mDataPage == 1 && discountInfo != null) {
                                initDiscountView(discountInfo);
                            }

                            List<Goods> goodsList = discountData.getGoodsList();
                            if (goodsList != null) {
                                initListView(goodsList, !isFirst);
                            }
                        } else {
                            if (!isFirst) {
                                // Undoes loadMoreData's increment so the same page is requested
                                // next time.
                                mDataPage--;
                            }
                            mView.showMessage(entity.getErrorMessage());
                            // Status -4 sets the view's discount-end state and -5 its once-only
                            // state, after the message is shown.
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
                            // A failed load-more rolls back the page number in the same way.
                            mDataPage--;
                            mView.loadMoreFinish();
                        }
                    }
                });
    }

    /**
     * 选择或者取消的商品
     * @param goods 商品
     * @param selected 是否选中
     */
    private void requestSelectGoods(final Goods goods, final boolean selected) {
        // The log call happens for both select and deselect, before the server answers.
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.REDEEM, goods.getId());
        DiscountApi.exchangeSelectGoods(mDiscountId, goods.getId(), goods.getOptionSelect(),
                selected ? goods.getCarNumber() : goods.getCarNumber() * -1)
                .subscribe(new ProgressSubscriber(mView) {
                    @Override
                    public void onNext(HttpEntity entity) {
                        if (entity.getStatusCode() == 1) {
                            DiscountData.DiscountInfo info = (DiscountData.DiscountInfo) entity.getD();
                            // The view and the cached counters come from the same reply, so
                            // checkCanSelect then works with the server's new counts.
                            mView.setChooseNumber(info.getSelectedNum(), info.getSelectMaxNum());
                            mMaxNum = info.getSelectMaxNum();
                            mSelectedNum = info.getSelectedNum();
                        } else {
                            mView.showMessage(entity.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * 初始化活动信息
     * @param info 活动信息
     */
    private void initDiscountView(DiscountData.DiscountInfo info) {
        if (!AppUtils.isEmpty(info.getTitle())) {
            mView.setDiscountDesc(info.getTitle());
        }
        // Unlike the choose and merge presenters, no money or total is shown; the header is the
        // title plus the counts.
        mView.setChooseNumber(info.getSelectedNum(), info.getSelectMaxNum());
        mMaxNum = info.getSelectMaxNum();
        mSelectedNum = info.getSelectedNum();
        // An isOver of 1 puts the adapter into over mode; any other value clears it.
        mAdapter.setOver(info.getIsOver() == 1);
    }

    /**
     * The first page fills the adapter's backing list and attaches the adapter; later pages append
     * through addData.
     */
    private void initListView(List<Goods> list, boolean loadMore) {
        if (loadMore) {
            mAdapter.addData(list);
        } else {
            mGoodsList.addAll(list);
            mView.setExchangeAdapter(mAdapter);
        }
        // 是否还有更多数据
        if (list.size() < 20) {
            mView.havaNotMoreData();
        }
    }
}
