/*
 * Shows the user's after-sale records as a list with pull-to-refresh and load-more paging.
 * initView builds the views and then starts the presenter. The presenter hands over a list through
 * onBindList and keeps filling it. After each change it calls refresh, and after each network page
 * it calls onLoadedPage. onLoadedPage stores the paging cursor that onLoadMoreRequested sends
 * back. Tapping a record opens either the cancel screen or the refund progress screen, depending
 * on the record's type and status.
 */
package com.lanterel.mishufresh.core.refund;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.orders.CancelActivity;
import com.lanterel.mishufresh.core.refund.contacts.RefundSaleContact;
import com.lanterel.mishufresh.core.refund.presenters.RefundSalePresenter;
import com.lanterel.mishufresh.entity.http.AfterSaleList;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.GoodsPickedLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

/**
 * 售后
 */
public class RefundSaleActivity extends BaseActivity implements
        BaseQuickAdapter.OnItemClickListener,
        RefundSaleContact.View,
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Runs the delayed call that switches load-more off after an empty page. It posts to the
     * thread that created the activity.
     */
    private Handler cHandler = new Handler();

    private InternalAdapter cInternalAdapter;
    private RefundSaleContact.Presenter cPresenter;
    /**
     * Paging cursor: the last pageId given to onLoadedPage, which the presenter sets to the id of
     * the last item received. It starts at 0, and the presenter treats page 0 as a refresh, so a
     * load-more before any page arrives reloads the first page.
     */
    private long cPageId;
    private SwipeRefreshLayout cRefreshLayout;

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refund_sale;
    }

    private RecyclerView cRecyclerView;

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.refund_after_sale));

        cRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        cRefreshLayout.setOnRefreshListener(this);
        cRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        cRecyclerView = (RecyclerView) findViewById(R.id.recycler_refund_orders);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Transparent 10 dp divider, so items are only spaced apart.
        HorizontalDividerItemDecoration divider = new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .size(AppUtils.dp2px(getApplicationContext(), 10f))
                .build();
        cRecyclerView.addItemDecoration(divider);

        // The presenter is created last because onStart calls back into onBindList, which needs
        // cRecyclerView to be set up already. onStart then sends the first request.
        cPresenter = new RefundSalePresenter();
        cPresenter.setView(this);
        cPresenter.onStart();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Cancel records open CancelActivity only when complete; a cancel record in any other
        // status does nothing. Lack and normal records open RefundProgressActivity. Other types
        // are ignored.
        AfterSaleList.Item item = (AfterSaleList.Item) adapter.getItem(position);
        switch (item.getType()) {
            case AfterSaleList.TYPE_CANCEL:
                switch (item.getStatus()) {
                    case AfterSaleList.STATUS_COMPLETE:
                        Intent intent = new Intent(RefundSaleActivity.this, CancelActivity.class);
                        intent.putExtra("extra_after_id", item.getId());
                        startActivity(intent);
                        break;
                }
                break;
            case AfterSaleList.TYPE_LACK:
            case AfterSaleList.TYPE_NORMAL:
                Intent intent = new Intent(RefundSaleActivity.this, RefundProgressActivity.class);
                intent.putExtra("sale_id", item.getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBindList(List<AfterSaleList.Item> list) {
        // The list belongs to the presenter, which clears and fills it and then calls refresh.
        // refresh only notifies the adapter, so updates appear only while the adapter shows this
        // same list instance.
        cInternalAdapter = new InternalAdapter(R.layout.item_refund_order, list);
        cInternalAdapter.setOnItemClickListener(this);
        cInternalAdapter.setOnLoadMoreListener(this, cRecyclerView);
        // Inflated without a parent. The adapter shows it while the list is empty, for example
        // before the first page arrives or after a refresh that returns nothing.
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ((ImageView)emptyView.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_order);
        ((TextView)emptyView.findViewById(R.id.tv_text)).setText("您还没有订单进行退款售后~");

        cInternalAdapter.setEmptyView(emptyView);
        cRecyclerView.setAdapter(cInternalAdapter);
    }

    @Override
    public void refresh() {
        cInternalAdapter.notifyDataSetChanged();
    }

    /**
     * Called after each non-cached response, including failed ones, which report count 0. Example:
     * a refresh returning 10 items with last id 57 sets cPageId to 57, stops the spinner and turns
     * load-more back on; the next load-more asks for page 57.
     */
    @Override
    public void onLoadedPage(long pageId, int count) {
        cPageId = pageId;
        if (cRefreshLayout.isRefreshing()) {
            cRefreshLayout.setRefreshing(false);
            cInternalAdapter.setEnableLoadMore(true);
        }

        if (cInternalAdapter.isLoading()) {
            cInternalAdapter.loadMoreComplete();
        }

        // An empty page ends the list, and the cursor stays the same because the presenter passes
        // back the pageCode it was asked for. Load-more is turned off a second later and only
        // comes back on when a refresh finishes.
        if (count == 0) {
            cInternalAdapter.loadMoreEnd();
            cHandler.postDelayed(() -> cInternalAdapter.setEnableLoadMore(false), 1000);
        }
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void hideEmptyView() {
    }

    /**
     * Asks for the page after cPageId; the presenter appends it to the shared list.
     */
    @Override
    public void onLoadMoreRequested() {
        cPresenter.loadNextPage(cPageId);
    }

    /**
     * Asks for page 0, which clears the list before the new items are added.
     */
    @Override
    public void onRefresh() {
        cPresenter.refresh();
    }

    /**
     * Binds each record into a GoodsPickedLayout card: order id, pay money, status, goods count
     * and images.
     */
    private class InternalAdapter extends BaseQuickAdapter<AfterSaleList.Item, BaseViewHolder> {

        public InternalAdapter(int layoutResId, @Nullable List<AfterSaleList.Item> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AfterSaleList.Item item) {
            GoodsPickedLayout layout = helper.getView(R.id.bottle_goods_picked);

            if (item.getStatus() != AfterSaleList.STATUS_COMPLETE) {
                helper.setGone(R.id.bottle_text_explanation, false);
            } else {
                helper.setGone(R.id.bottle_text_explanation, false);
            }

            layout.setOrderNumber(item.getOrderId());
            layout.setGoodsPrice(item.getPayMoney());
            // Applied and handling records share the accent color and one status text; complete
            // records use the dark text color. Any other status sets neither the color nor the
            // text.
            switch (item.getStatus()) {
                case AfterSaleList.STATUS_APPLIED:
                case AfterSaleList.STATUS_HANDLING:
                    layout.setStatusTextColor(ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.colorAccent));
                    break;
                case AfterSaleList.STATUS_COMPLETE:
                    layout.setStatusTextColor(ContextCompat.getColor(
                            getApplicationContext(),
                            R.color.app_content_text_dark_color));
                    break;
            }
            switch (item.getStatus()) {
                case AfterSaleList.STATUS_APPLIED:
                case AfterSaleList.STATUS_HANDLING:
                    layout.setOrderStatus("客服处理中");
                    break;
                case AfterSaleList.STATUS_COMPLETE:
                    layout.setOrderStatus("处理完成");
                    break;
            }
            layout.setGoodsCount(item.getGoodsCount());
            layout.loadImages(item.getImages());
        }
    }
}
