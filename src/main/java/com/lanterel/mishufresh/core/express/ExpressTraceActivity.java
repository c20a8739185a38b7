/*
 * Shows the delivery trace of one order as a vertical timeline. The order and shipping details are
 * read from the launching Intent into an OrderExpress, which is handed to an ExpTraPresenter
 * together with this activity as its view. Results come back through the ExpTraCtt.View methods
 * implemented here. bindList creates the adapter and rouseList refreshes it, so bindList must run
 * before rouseList. Each timeline row is drawn by the inner adapter, which styles the first and
 * last rows differently from the rest.
 */
package com.lanterel.mishufresh.core.express;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.express.interfaces.ExpTraCtt;
import com.lanterel.mishufresh.core.express.presenters.ExpTraPresenter;
import com.lanterel.mishufresh.entity.http.ExpressTrace;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ExpressTraceActivity extends BaseActivity implements ExpTraCtt.View {

    private RecyclerView cRecView;
    /**
     * Null until bindList runs; rouseList depends on it being set.
     */
    private ExpressTraceAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_express_trace;
    }

    @Override
    protected void initView() {
        setActionTitle(getString(R.string.order_detail));

        cRecView = findViewById(R.id.rec_view);
        cRecView.setLayoutManager(new LinearLayoutManager(this));

        // Missing extras arrive as 0 for numbers; missing strings are passed on as empty text.
        Intent intent = getIntent();

        int orderStatus = intent.getIntExtra("orderStatus", 0);
        int shippingType = intent.getIntExtra("shippingType", 0);
        long createTime = intent.getLongExtra("createTime", 0);
        String exPerson = Objects.toString(intent.getStringExtra("exPerson"), "");
        String exPhone = Objects.toString(intent.getStringExtra("exPhone"), "");
        long exTime = intent.getLongExtra("exTime", 0);
        String exName = Objects.toString(intent.getStringExtra("exName"), "");
        String exId = Objects.toString(intent.getStringExtra("exId"), "");
        long finishTime = intent.getLongExtra("finishTime", 0);

        // Bundles all nine values, with defaults for missing ones, so the presenter gets a single
        // object describing the shipment.
        OrderExpress express = new OrderExpress(orderStatus, shippingType, createTime,
                exPerson, exPhone, exTime, exName, exId, finishTime);
        ExpTraPresenter presenter = new ExpTraPresenter(this);
        // The presenter is only referenced locally; it holds this activity as its view and reports
        // back through the callbacks below.
        presenter.startWith(express);

    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void rouseList() {
        // Redraws every row from the list the adapter already holds, so it only shows changes made
        // to that same list object.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindList(@NotNull List<ExpressTrace.Record> list) {
        // Each call replaces the adapter, so the list passed here becomes the data the rows are
        // drawn from.
        mAdapter = new ExpressTraceAdapter(list);
        cRecView.setAdapter(mAdapter);
    }

    private class ExpressTraceAdapter extends BaseQuickAdapter<ExpressTrace.Record, BaseViewHolder> {

        ExpressTraceAdapter(List<ExpressTrace.Record> list) {
            super(R.layout.item_express_trace, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, ExpressTrace.Record item) {

            // The icon container must have at least two children: child 0 is the icon for the
            // first row and child 1 is the icon for every other row.
            ViewGroup parentIcon = helper.getView(R.id.parent_trace_icon);

            // Rows are recycled, so both branches set the line visibility, line height and both
            // icons; otherwise a reused view would keep the previous row's look. For example, row
            // 0 gets an invisible 12dp top line and icon 0, and row 3 gets a visible 16dp top line
            // and icon 1.
            if (helper.getAdapterPosition() == 0) {
                View topLine = helper.getView(R.id.view_top_icon_line);
                topLine.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams lp = topLine.getLayoutParams();
                lp.height = AppUtils.dp2px(helper.itemView.getContext(), 12);
                parentIcon.getChildAt(1).setVisibility(View.GONE);
                parentIcon.getChildAt(0).setVisibility(View.VISIBLE);
            } else {
                View topLine = helper.getView(R.id.view_top_icon_line);
                topLine.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = topLine.getLayoutParams();
                lp.height = AppUtils.dp2px(helper.itemView.getContext(), 16);
                parentIcon.getChildAt(1).setVisibility(View.VISIBLE);
                parentIcon.getChildAt(0).setVisibility(View.GONE);
            }

            // In a one-item list the same row is both first and last, so it loses its top line,
            // bottom line and divider.
            if (helper.getAdapterPosition() == getData().size() - 1) {
                helper.getView(R.id.view_bottom_icon_line).setVisibility(View.INVISIBLE);
                helper.setVisible(R.id.divider, false);
            } else {
                helper.getView(R.id.view_bottom_icon_line).setVisibility(View.VISIBLE);
                helper.setVisible(R.id.divider, true);
            }

            helper.setText(R.id.tv_remark, item.getRemark());

            // A zero or negative time shows blank text instead of a date near the epoch.
            if (item.getTime() <= 0) {
                helper.setText(R.id.tv_trace_time, "");
            } else {
                // The record time is in seconds and Date expects milliseconds, so a value of 90
                // becomes 90000.
                Date stopDate = new Date(item.getTime() * 1000L);
                String stopString = TimeUtils.dateToString(stopDate, "yyyy-MM-dd HH:mm:ss");
                helper.setText(R.id.tv_trace_time, stopString);
            }

        }
    }
}
