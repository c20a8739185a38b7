/*
 * Shows a paged list of past receipts and opens ReceiptDetailActivity for a tapped entry. initView
 * wires swipe-to-refresh and the RecyclerView, then starts a ReceiptHistoryPresenter with this
 * activity as its view. The ReceiptHistoryContact.View callbacks onBindList, refresh and
 * onLoadedPage then update the list. Refresh and load-more gestures go back to the presenter, with
 * cPageId as the cursor for the next page.
 */
package com.lanterel.mishufresh.core.receipt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.receipt.contacts.ReceiptHistoryContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptHistory;
import com.lanterel.mishufresh.core.receipt.presenters.ReceiptHistoryPresenter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceiptHistoryActivity extends BaseActivity implements ReceiptHistoryContact.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout cRefreshLayout;
    private RecyclerView cRecyclerView;
    private InternalAdapter cInternalAdapter;
    private ReceiptHistoryContact.Presenter cPresenter;
    /**
     * Cursor of the last non-empty page, passed back on each load-more request.
     */
    private long cPageId;
    private Handler cHandler = new Handler();

    /**
     * Adds a blank 10dp header and footer so the first and last rows sit apart from the list
     * edges. AppUtils.dp2px turns the 10dp height into pixels for this screen.
     */
    private void addMarginToListHead(InternalAdapter adapter) {
        View headerView = new View(getActivity());
        headerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(getActivity(), 10)));
        adapter.addHeaderView(headerView);
        View footerView = new View(getActivity());
        footerView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(getActivity(), 10)));
        adapter.addFooterView(footerView);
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

    @Override
    public void onBindList(List<ReceiptHistory> list) {
        // Each bind builds a new adapter with its listeners, empty view and spacer header and
        // footer, and it replaces any earlier adapter on the RecyclerView.
        cInternalAdapter = new InternalAdapter(list);
        cInternalAdapter.setOnItemClickListener(this);
        cInternalAdapter.setOnLoadMoreListener(this, cRecyclerView);
        View view = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ((ImageView) view.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_receipt_his);
        ((TextView) view.findViewById(R.id.tv_text)).setText("您还没有开票历史~");
        cInternalAdapter.setEmptyView(view);
        addMarginToListHead(cInternalAdapter);

        cRecyclerView.setAdapter(cInternalAdapter);
    }

    @Override
    public void refresh() {

        // There is nothing to redraw before onBindList has created the adapter.
        if (cInternalAdapter == null) {
            return;
        }

        cInternalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadedPage(long pageId, int size) {

        // Ending a swipe refresh re-enables load-more, which an earlier empty page may have
        // switched off.
        if (cRefreshLayout.isRefreshing()) {
            cRefreshLayout.setRefreshing(false);
            cInternalAdapter.setEnableLoadMore(true);
        }
        if (cInternalAdapter.isLoading()) {
            cInternalAdapter.loadMoreComplete();
        }
        // An empty page marks the end of the data and switches load-more off one second later
        // through cHandler. Only a non-empty page advances cPageId, so the next request reuses the
        // last good cursor.
        if (size == 0) {
            cInternalAdapter.loadMoreEnd();
            cHandler.postDelayed(() -> cInternalAdapter.setEnableLoadMore(false), 1000);
        } else {
            cPageId = pageId;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        ReceiptHistory item = (ReceiptHistory) adapter.getItem(position);

        if (item == null) return;

        // Opens the detail screen with this history item's id, which ReceiptDetailActivity passes
        // on to its fragment.
        Intent intent = new Intent(this, ReceiptDetailActivity.class);
        intent.putExtra(ReceiptDetailActivity.EXTRA_RECEIPT_HISTORY_ID, item.getId());
        startActivity(intent);
    }

    @Override
    public void onLoadMoreRequested() {
        cPresenter.loadNextPage(cPageId);
    }

    @Override
    public void onRefresh() {
        cPresenter.refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receipt_history;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.receipt_history));

        cRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        cRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        cRefreshLayout.setOnRefreshListener(this);

        cRecyclerView = findViewById(R.id.recycler_view);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Transparent 10dp dividers act as gaps between rows rather than visible lines.
        cRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(Color.TRANSPARENT).size(AppUtils.dp2px(getApplicationContext(), 10)).build());

        cPresenter = new ReceiptHistoryPresenter();
        cPresenter.setView(this);
        cPresenter.start();
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    /**
     * Supplies the activity as an Activity for the view constructors and dp2px calls in
     * addMarginToListHead.
     */
    private Activity getActivity() {
        return ReceiptHistoryActivity.this;
    }

    /**
     * Row adapter that binds each ReceiptHistory's title and time to item_receipt_history.
     */
    private class InternalAdapter extends BaseQuickAdapter<ReceiptHistory, BaseViewHolder> {

        private SimpleDateFormat cDateTimeFormat;

        private InternalAdapter(@Nullable List<ReceiptHistory> data) {
            super(R.layout.item_receipt_history, data);
            cDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReceiptHistory item) {
            helper.setText(R.id.text_title, item.getTitle());
            // Datetime is treated as seconds and multiplied by 1000 for Date; for example, 60
            // becomes 60000 ms, one minute after the epoch.
            helper.setText(R.id.text_datetime, cDateTimeFormat.format(new Date(item.getDatetime() * 1000L)));
        }
    }
}
