/*
 * Shows the goods of one exchange campaign and acts as view for an ExchangePresenter. onCreate
 * creates that presenter with the campaign id from the intent. The presenter calls back with the
 * description, the chosen-of-total count, the adapter and paging signals. Checkbox changes in the
 * list go back through the presenter, which may refuse a new selection. Every pause broadcasts the
 * cart count.
 */
package com.lanterel.mishufresh.core.discount;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.discount.adapter.ExchangeAdapter;
import com.lanterel.mishufresh.core.discount.interfaces.ExchangeContract;
import com.lanterel.mishufresh.core.discount.presenters.ExchangePresenter;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;

/**
 * 换购
 */

public class ExchangeActivity extends BaseActivity implements ExchangeContract.View {

    public static final String EXTRA_DISCOUNT_ID = "discount_id";
    /**
     * The bound fields are package-private so ExchangeActivity_ViewBinding can assign them
     * directly.
     */
    @BindView(R.id.tv_discount_desc)
    TextView mDiscountDiscView;
    @BindView(R.id.rv_goods)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_choose_num)
    TextView mExchangeNumView;

    private ExchangePresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount_exchange;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        setActionTitle("换购");
        int dividerColor = ContextCompat.getColor(this, R.color.divider_color);
        int dpL = AppUtils.dp2px(this, 15);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The two margins are each 15dp converted to pixels, insetting the divider on the left and
        // right.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(dividerColor)
                .margin(dpL, dpL)
                .build());
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new ExchangePresenter(this);
        // A missing id becomes -1 and is still handed to the presenter.
        int id = getIntent().getIntExtra(EXTRA_DISCOUNT_ID, -1);
        mPresenter.setDiscountId(id);
        mPresenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted on every pause so subscribers receive the current cart count.
        EventBus.getDefault().post(new SCarGoodsUpdateEventMessage(ShoppingManager.getShoppingCarNumber()));
    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void havaNotMoreData() {
        // Null before the presenter has called setExchangeAdapter, in which case nothing changes.
        ExchangeAdapter adapter = (ExchangeAdapter) mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void loadMoreFinish() {
        ExchangeAdapter adapter = (ExchangeAdapter) mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void setDiscountDesc(String desc) {
        mDiscountDiscView.setText(AppUtils.makeDiscountTitleText(desc));
    }

    @Override
    public void setChooseNumber(int chooseNumber, int allNumber) {
        // Example: 2 chosen out of 5 shows "2/5".
        mExchangeNumView.setText(chooseNumber + "/" + allNumber);
    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    /**
     * Hides the list's parent container and shows the empty view with the discount image and the
     * campaign-ended message.
     */
    @Override
    public void setDiscountEnd() {
        ((ViewGroup) mRecyclerView.getParent()).setVisibility(View.GONE);
        View emptyView = findViewById(R.id.emtpy_view);
        emptyView.setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_discount);
        ((TextView) emptyView.findViewById(R.id.tv_text)).setText("您来晚了，活动已结束~");
    }

    /**
     * Does the same layout swap as setDiscountEnd, but with the message that each person may join
     * only once.
     */
    @Override
    public void setDiscountOnce() {
        ((ViewGroup) mRecyclerView.getParent()).setVisibility(View.GONE);
        View emptyView = findViewById(R.id.emtpy_view);
        emptyView.setVisibility(View.VISIBLE);
        ((ImageView) emptyView.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_discount);
        ((TextView) emptyView.findViewById(R.id.tv_text)).setText("您已参与过活动，每人仅限1次");

    }

    @Override
    public void setExchangeAdapter(ExchangeAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(() -> mPresenter.loadMoreData(), mRecyclerView);
        adapter.setGoodsSelectListener((checkbox, item, newState) -> {
            // A new selection that the presenter refuses is undone on the checkbox and never
            // reaches the presenter. Unchecking always passes through.
            if (newState && !mPresenter.checkCanSelect()) {
                checkbox.setChecked(false);
            } else {
                // The goods' checked flag is stored as 1 or 0 before the presenter is told.
                item.setIsCarChecked(newState ? 1 : 0);
                mPresenter.setGoodsSelected(item, newState);
            }
        });
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Goods good = adapter.getItem(position);
            gotoGoodsDetail(good);
        });
    }

    private void gotoGoodsDetail(Goods good) {
        // The detail screen opens with REDEEM as its "from" log source.
        startActivity(new Intent(this, GoodsDetailActivity.class)
                .putExtra("goods", good)
                .putExtra("from", ServerLogApi.LogFrom.REDEEM));
    }

}
