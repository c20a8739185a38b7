/*
 * Shows the goods of one discount campaign and acts as view for the presenter that matches the
 * campaign kind. The kind, choose or merge, comes from the intent's type extra. onCreate builds
 * only that presenter, gives it the campaign id and starts it. The presenter then calls back with
 * the description, money amounts, the adapter and paging signals. Each adapter callback is routed
 * by mDiscountType to the live presenter, and every pause broadcasts the cart count.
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
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.discount.adapter.ChooseAdapter;
import com.lanterel.mishufresh.core.discount.interfaces.ChooseContract;
import com.lanterel.mishufresh.core.discount.interfaces.MergeContract;
import com.lanterel.mishufresh.core.discount.presenters.ChoosePresenter;
import com.lanterel.mishufresh.core.discount.presenters.MergePresenter;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择购
 */

public class ChooseActivity extends BaseActivity implements ChooseContract.View, MergeContract.View {

    public static final String EXTRA_DISCOUNT_ID = "discount_id";
    public static final String EXTRA_DISCOUNT_TYPE = "discount_type";

    public static final int TYPE_CHOOSE = 1;//选择购
    public static final int TYPE_MERGE = 2;//合并购

    /**
     * The bound fields are package-private because ChooseActivity_ViewBinding assigns them
     * directly.
     */
    @BindView(R.id.tv_discount_desc)
    TextView mDiscountDescView;
    @BindView(R.id.rv_goods)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_total_money)
    TextView mTotalMoneyView;
    @BindView(R.id.tv_discount_money)
    TextView mDiscountMoneyView;
    @BindView(R.id.btn_action)
    TextView mGotoSCar;

    private ChoosePresenter mChoosePresenter;//选择购
    private MergePresenter mMergePresenter;//合并购
    /**
     * Set once in onCreate from the intent. Every callback branches on it, so only the presenter
     * matching it is ever created and called.
     */
    private int mDiscountType;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_discount_choose;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        setActionTitle("活动");
        int dividerColor = ContextCompat.getColor(this, R.color.divider_color);
        // The divider margin is 15dp converted to pixels for the screen's density.
        int dpL = AppUtils.dp2px(this, 15);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(dividerColor)
                .margin(dpL)
                .build());

        mGotoSCar.setOnClickListener(v -> MainActivity.gotoShoppingCarPage(this));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing type defaults to TYPE_CHOOSE; a missing id becomes -1 and is still passed to
        // the presenter.
        mDiscountType = getIntent().getIntExtra(EXTRA_DISCOUNT_TYPE, TYPE_CHOOSE);
        int id = getIntent().getIntExtra(EXTRA_DISCOUNT_ID, -1);
        // A type other than the two constants creates no presenter, so nothing is loaded.
        if (mDiscountType == TYPE_CHOOSE) {
            mChoosePresenter = new ChoosePresenter(this);
            mChoosePresenter.setDiscountId(id);
            mChoosePresenter.start();
        } else if (mDiscountType == TYPE_MERGE) {
            mMergePresenter = new MergePresenter(this);
            mMergePresenter.setDiscountId(id);
            mMergePresenter.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted on every pause so subscribers receive the cart count after goods were added or
        // removed here.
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
        // The adapter exists only after the presenter has called setChooseAdapter, so an earlier
        // call changes nothing.
        ChooseAdapter adapter = (ChooseAdapter) mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.setEnableLoadMore(false);
        }
    }

    @Override
    public void loadMoreFinish() {
        ChooseAdapter adapter = (ChooseAdapter) mRecyclerView.getAdapter();
        if (adapter != null) {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void setDiscountDesc(String desc) {
        mDiscountDescView.setText(AppUtils.makeDiscountTitleText(desc));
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
     * Hides the list's whole parent container, not just the list, and fills the empty view with
     * the discount image and the campaign-ended message.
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
     * the campaign only once.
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
    public void setTotalMoney(int money) {
        // The int amount is formatted by fPriceYN before it is styled as a price.
        mTotalMoneyView.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(money)));
    }

    @Override
    public void setDiscountMoney(String money) {
        mDiscountMoneyView.setText(AppUtils.makeDiscountTitleText(money));
    }

    @Override
    public void setChooseAdapter(ChooseAdapter adapter) {
        // The discount type is handed to the adapter before the adapter is attached to the list.
        adapter.setDiscountType(mDiscountType);
        mRecyclerView.setAdapter(adapter);
        // Paging requests go to whichever presenter matches mDiscountType.
        adapter.setOnLoadMoreListener(() -> {
            if (mDiscountType == TYPE_CHOOSE) {
                mChoosePresenter.loadMoreData();
            } else if (mDiscountType == TYPE_MERGE) {
                mMergePresenter.loadMoreData();
            }
        }, mRecyclerView);
        // The first callback increases the goods quantity and the second reduces it; both go to
        // the matching presenter.
        adapter.setListener((imageView, good) -> {
            if (mDiscountType == TYPE_CHOOSE) {
                mChoosePresenter.increaseGoodsNum(good);
            } else if (mDiscountType == TYPE_MERGE) {
                mMergePresenter.increaseGoodsNum(good);
            }
        }, (imageView, good) -> {
            if (mDiscountType == TYPE_CHOOSE) {
                mChoosePresenter.reduceGoodsNum(good);
            } else if (mDiscountType == TYPE_MERGE) {
                mMergePresenter.reduceGoodsNum(good);
            }
        });
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // The clicked row's goods are read from the adapter by position.
            Goods good = adapter.getItem(position);
            gotoGoodsDetail(good);
        });
    }

    private void gotoGoodsDetail(Goods good) {
        // The "from" extra logs merge campaigns as MERGE and every other kind, including choose,
        // as OPTIONAL.
        startActivity(new Intent(this, GoodsDetailActivity.class)
                .putExtra("goods", good)
                .putExtra("from", mDiscountType == TYPE_MERGE ? ServerLogApi.LogFrom.MERGE : ServerLogApi.LogFrom.OPTIONAL));
    }
}
