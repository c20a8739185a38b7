/*
 * Lists orders or recharges that can be invoiced, lets the user pick some, and passes the picked
 * ids with their summed price to WriteReceiptActivity. initView reads the intent action to set the
 * title, the SourceType and the presenter, and gives the presenter this activity as its view; the
 * View callbacks onBindList, refresh and onLoadedPage then update the list, while refresh and
 * load-more gestures go back to the presenter. The pick state lives on each ReceiptOrderItem, and
 * cPickedAll and cTotalPrice are derived from it after every change by checkChooseAll and
 * countTotalPrice. The helpers return early while the adapter is still null.
 */
package com.lanterel.mishufresh.core.receipt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.lanterel.mishufresh.core.receipt.contacts.ReceiptContact;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptOrder;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptOrderItem;
import com.lanterel.mishufresh.core.receipt.presenters.OrderReceiptPresenter;
import com.lanterel.mishufresh.core.receipt.presenters.RechargeReceiptPresenter;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.BothTailItemDecoration;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceiptActivity extends BaseActivity implements ReceiptContact.View, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent actions that MyReceiptActivity sets and that initView compares against to choose
     * order or recharge mode.
     */
    public static final String ACTION_RECEIPT_ORDER = "action_receipt_order";
    public static final String ACTION_RECEIPT_RECHARGE = "action_receipt_recharge";

    private SwipeRefreshLayout cRefreshLayout;
    private RecyclerView cRecyclerView;
    private InternalAdapter cInternalAdapter;
    private ReceiptContact.Presenter cPresenter;

    /**
     * Cursor of the last non-empty page, passed back to the presenter on each load-more request.
     */
    private long cPageId;
    private View cBottleBottom;
    private View cBottleChooseAll;
    private TextView cTextTotalPrice, cTextNextStep;
    private Handler cHandler = new Handler();

    /**
     * Mirrors whether every item is picked. chooseAllOrNot uses it to decide the target state, so
     * it is re-derived whenever picks change.
     */
    private boolean cPickedAll; // 默认是不全选
    /**
     * Sum of the picked prices as last computed, sent as the invoice amount by
     * openWriteReceiptActivity.
     */
    private int cTotalPrice; // 开票金额
    private SourceType cSourceType; // 开票类型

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
    public void onBindList(List<ReceiptOrderItem> list) {
        // Each bind builds a fresh adapter with its listeners and empty view, and it replaces any
        // earlier adapter on the RecyclerView.
        cInternalAdapter = new InternalAdapter(list);
        cInternalAdapter.setOnItemClickListener(this);
        cInternalAdapter.setOnLoadMoreListener(this, cRecyclerView);
        View view = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ((ImageView) view.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_receipt_his);
        ((TextView) view.findViewById(R.id.tv_text)).setText("您还没有可开的发票哦~");
        cInternalAdapter.setEmptyView(view);
        cRecyclerView.setAdapter(cInternalAdapter);
    }

    @Override
    public void refresh() {
        if (cInternalAdapter != null) {
            cInternalAdapter.notifyDataSetChanged();
        }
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
        // A size of 0 marks the end of the data: the footer shows the end state, and load-more is
        // switched off one second later; the cursor and totals stay as they were. A non-empty page
        // advances cPageId and re-derives choose-all and the total, so newly added unpicked items
        // clear the choose-all mark.
        if (size == 0) {
            cInternalAdapter.loadMoreEnd();
            cHandler.postDelayed(() -> cInternalAdapter.setEnableLoadMore(false), 1000);
        } else {
            cPageId = pageId;
            checkChooseAll();
            countTotalPrice();
        }

        // The bottom bar holding choose-all, the total and next step is visible only while the
        // adapter holds items.
        if (cInternalAdapter.getData().isEmpty()) {
            cBottleBottom.setVisibility(View.GONE);
        } else {
            cBottleBottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ReceiptOrderItem item = (ReceiptOrderItem) adapter.getItem(position);
        if (item == null) return;
        // Toggles the pick flag in place, redraws only that row, then re-derives the choose-all
        // mark and the total.
        item.setPicked(!item.getPicked());
        adapter.notifyItemChanged(position);
        checkChooseAll();
        countTotalPrice();
    }

    @Override
    public void onLoadMoreRequested() {
        cPresenter.loadNextPage(cPageId);
    }

    @Override
    public void onRefresh() {
        cPresenter.refresh();
    }

    public Context getContext() {
        return ReceiptActivity.this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receipt;
    }

    @Override
    protected void initView() {
        cRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        cRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        cRefreshLayout.setOnRefreshListener(this);

        cRecyclerView = findViewById(R.id.recycler_view);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        cRecyclerView.addItemDecoration(new BothTailItemDecoration.Builder(this).size(10).build());

        cTextTotalPrice = (TextView) findViewById(R.id.text_total_price);
        cTextNextStep = (TextView) findViewById(R.id.text_next_step);

        cBottleBottom = findViewById(R.id.bottle_bottom);
        cBottleBottom.setVisibility(View.GONE);

        cBottleChooseAll = findViewById(R.id.bottle_radio_choose_all);
        cBottleChooseAll.setSelected(false);
        cBottleChooseAll.setOnClickListener(view -> chooseAllOrNot());
        cPickedAll = false;

        cTextNextStep.setOnClickListener(view -> nextStep());

        // Shows a zero total, and sets cTotalPrice to 0, before any list loads.
        onGetTotalPrice(0);

        String action = getIntent().getAction();

        // The action decides the toolbar title, the SourceType later sent to WriteReceiptActivity,
        // and which presenter loads the list.
        if (ACTION_RECEIPT_ORDER.equals(action)) {
            getToolBar().setTitleText(getString(R.string.receipt_orders));
            cSourceType = SourceType.ORDER;
            cPresenter = new OrderReceiptPresenter();
            cPresenter.setView(this);
            cPresenter.start();
        } else if (ACTION_RECEIPT_RECHARGE.equals(action)) {
            getToolBar().setTitleText(getString(R.string.receipt_recharge));
            cSourceType = SourceType.RECHARGE;
            cPresenter = new RechargeReceiptPresenter();
            cPresenter.setView(this);
            cPresenter.start();
        }
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    /**
     * True only when no item is unpicked, so an empty list counts as all picked. For example,
     * picks [true, false, true] stop at the second item and give false.
     */
    private void checkChooseAll() {
        if (cInternalAdapter == null) return;
        boolean pickedAll = true;
        for (ReceiptOrderItem item : cInternalAdapter.getData()) {
            if (!item.getPicked()) {
                pickedAll = false;
                break;
            }
        }
        cPickedAll = pickedAll;
        cBottleChooseAll.setSelected(pickedAll);
    }

    // 统计选中订单金额
    private void countTotalPrice() {
        if (cInternalAdapter == null) {
            onGetTotalPrice(0);
        } else {
            // Maps each item to its price if picked and to 0 otherwise, then sums the values
            // synchronously on the calling thread. For example, prices 1200, 800 and 500 with the
            // first and last picked give 1200 + 0 + 500 = 1700.
            Observable.fromIterable(cInternalAdapter.getData())
                    .map(item -> item.getPicked() ? item.getData().getPrice() : 0)
                    .reduce((accPrice, itemPrice) -> accPrice + itemPrice)
                    .subscribe(totalPrice -> onGetTotalPrice((int) totalPrice));
        }
    }

    // 统计选中订单得到总金额
    private void onGetTotalPrice(int totalPrice) {
        cTotalPrice = totalPrice;
        cTextTotalPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(totalPrice), 18));
    }

    private void chooseAllOrNot() {
        if (cInternalAdapter == null) return;
        // Sets every item to the opposite of the current cPickedAll, then flips cPickedAll in the
        // completion callback to match. For example, with cPickedAll false and picks [true,
        // false], both become true and cPickedAll becomes true. Errors go to the empty handler.
        Observable.fromIterable(cInternalAdapter.getData())
                .subscribe(item -> item.setPicked(!cPickedAll), t -> {
                }, () -> {
                    cInternalAdapter.notifyDataSetChanged();
                    cPickedAll = !cPickedAll;
                    cBottleChooseAll.setSelected(cPickedAll);
                    countTotalPrice();
                });
    }

    private void nextStep() {
        if (cInternalAdapter == null) return;
        List<Long> orders = new ArrayList<>();
        // The filter both tests and records: recordAndFilter appends each picked item's order id,
        // so when count emits, orders holds exactly the counted ids in list order. For example,
        // three items with the second unpicked give a count of 2 and two ids. With none picked, a
        // tip is shown instead.
        Observable.fromIterable(cInternalAdapter.getData()).filter(item -> recordAndFilter(item, orders))
                .count()
                .subscribe(pickedCount -> {
                    if (pickedCount > 0) {
                        openWriteReceiptActivity(orders);
                    } else {
                        showMessage(getString(R.string.none_item_selected_tip));
                    }
                });
    }

    private boolean recordAndFilter(ReceiptOrderItem item, List<Long> orders) {
        if (item.getPicked()) {
            orders.add(item.getData().getOrderId());
            return true;
        }
        return false;
    }

    private void openWriteReceiptActivity(List<Long> orders) {
        // Copies the boxed ids into a long[] for the intent extra.
        long[] sources = new long[orders.size()];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = orders.get(i);
        }
        Intent intent = new Intent(this, WriteReceiptActivity.class);
        // The amount is the last computed cTotalPrice, and the SourceType enum travels as a
        // Serializable extra.
        intent.putExtra("extra_receipt_price", cTotalPrice);
        intent.putExtra("extra_source_type", cSourceType);
        intent.putExtra("extra_source", sources);
        intent.setAction("action_receipt");
        startActivity(intent);
    }

    /**
     * Row adapter whose pick flag drives each row's radio button, so notifying a change redraws
     * the selection.
     */
    private class InternalAdapter extends BaseQuickAdapter<ReceiptOrderItem, BaseViewHolder> {

        private SimpleDateFormat cDateTimeFormat;

        private InternalAdapter(@Nullable List<ReceiptOrderItem> data) {
            super(R.layout.item_receipt, data);
            cDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        }

        @Override
        protected void convert(BaseViewHolder helper, ReceiptOrderItem item) {
            ReceiptOrder data = item.getData();
            helper.setText(R.id.text_order_number, data.getTitle());
            // getDatetime is treated as seconds and multiplied by 1000 to give Date milliseconds;
            // for example, 1500000000 becomes 1500000000000 ms.
            helper.setText(R.id.text_datetime, cDateTimeFormat.format(new Date(data.getDatetime() * 1000L)));
            helper.setText(R.id.text_total_price, AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(data.getPrice()), 18));
            helper.setChecked(R.id.radio_choose_btn, item.getPicked());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
