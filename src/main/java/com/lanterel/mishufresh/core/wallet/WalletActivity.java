/*
 * Shows the wallet balance in a header and, below it, a collapsible list of payment records that
 * loads page by page. The header sits in a BaseQuickAdapter over the RecyclerView. Tapping the
 * trade-detail row toggles the list: the first opening asks the presenter for data, and later
 * openings reuse the cached cListData. The presenter reports back through setWalletMoney,
 * onBindList, onLoadedPage and setIsPasswordSet, and onLoadedPage stores the page id that the next
 * load-more request sends back. Recharge-success and wallet-change events only set a flag, and the
 * actual refresh runs in onResume.
 */
package com.lanterel.mishufresh.core.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.wallet.contacts.WalletContact;
import com.lanterel.mishufresh.core.wallet.presenters.WalletPresenter;
import com.lanterel.mishufresh.core.wallet.security.WSecuritySettings;
import com.lanterel.mishufresh.entity.event.RechargeWalletMessage;
import com.lanterel.mishufresh.entity.event.WalletUpdateEventMessage;
import com.lanterel.mishufresh.entity.http.PayDetails;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletActivity extends BaseActivity implements View.OnClickListener, WalletContact.View, BaseQuickAdapter.RequestLoadMoreListener
{
    private RecyclerView   cRecyclerTradeDetail;
    private View           cBottleTradeDetail;
    private TextView       cTextMoney;
    private ImageView      cImgArrow;

    private InternalAdapter   cInternalAdapter;
    private WalletContact.Presenter  cPresenter;

    private View       cEmptyView;
    /**
     * Created with the activity on the main thread, so the delayed Runnable in onLoadedPage runs
     * on the main thread too.
     */
    private Handler    cHandler                   = new Handler();
    /**
     * Tracks whether the empty footer is in the adapter, so a non-empty page knows to remove it.
     */
    private boolean    cIsEmptyViewAdded;
    private boolean    cIsListOpened;
    /**
     * Last page id reported by the presenter, sent back unchanged when more rows are requested.
     */
    private long       cPageId;
    private boolean    cIsPasswordSet;
    private List<PayDetails.Item> cListData;
    /**
     * Set by EventBus events and consumed in onResume, so one refresh covers any number of events
     * received while away.
     */
    private boolean    cRefreshWallet;
    /**
     * Set when the list is first opened, before any data arrives, so the first page is requested
     * only once.
     */
    private boolean    cIsPayDetailsLoaded;
    /**
     * Becomes true only in setWalletMoney, and gates the security-settings screen in onClick.
     */
    private boolean    cIsWalletLoaded;

    /**
     * Request code for the security-settings screen, which is started for a result only while no
     * password is set.
     */
    private final int  REQUEST_SET_PSS = 11;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_wallet;
    }

    @Override
    protected boolean isShowToolBar()
    {
        return false;
    }

    @Override
    protected void initView()
    {
        findViewById(R.id.bottle_btn_go_back).setOnClickListener(this);
        findViewById(R.id.text_security_settings).setOnClickListener(this);

        cRecyclerTradeDetail = findViewById(R.id.recycler_trade_detail);
        cRecyclerTradeDetail.setLayoutManager(new LinearLayoutManager(this));
        // Adds a transparent divider of size 1 between trade rows.
        cRecyclerTradeDetail.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .size(1)
                .build());

        // Inflated against the RecyclerView without attaching it, so the header gets the layout
        // params it needs before the adapter adds it as a header.
        View headerView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.patch_wallet_main_info, cRecyclerTradeDetail, false);
        headerView.findViewById(R.id.text_btn_recharge).setOnClickListener(this);
        cBottleTradeDetail = headerView.findViewById(R.id.bottle_trade_detail);
        cBottleTradeDetail.setOnClickListener(this);

        cTextMoney = headerView.findViewById(R.id.text_wallet_money);
        cImgArrow = headerView.findViewById(R.id.img_arrow);
        cImgArrow.setImageResource(R.drawable.ic_arrow_down);

        // Starts empty, so only the header shows until the list is opened.
        cInternalAdapter = new InternalAdapter(Collections.<PayDetails.Item>emptyList());
        cInternalAdapter.addHeaderView(headerView);
        cRecyclerTradeDetail.setAdapter(cInternalAdapter);

        cPresenter = new WalletPresenter();
        cPresenter.setView(this);
        cPresenter.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeResponse(RechargeWalletMessage msg) {
        if (msg.isSuccess()) {
            cRefreshWallet = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWalletChange(WalletUpdateEventMessage msg) {
        cRefreshWallet = true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is cleared before the requests, so one batch of events causes one refresh. Pay
        // details are refreshed only if they were ever requested; otherwise the first openList
        // fetches fresh data anyway.
        if (cRefreshWallet) {
            cRefreshWallet = false;
            cPresenter.refreshWallet();
            if (cIsPayDetailsLoaded) {
                cPresenter.refreshPayDetails();
            }
        }
    }

    private void openList()
    {
        cIsListOpened = true;
        cImgArrow.setImageResource(R.drawable.ic_arrow_up);
        // First opening: data arrives later through onBindList. Until cListData is filled, later
        // openings change only the arrow.
        if (!cIsPayDetailsLoaded) {
            cIsPayDetailsLoaded = true;
            cPresenter.openPayDetails();
        } else if (cListData != null) {
            cInternalAdapter.setNewData(cListData);
            if (cListData.isEmpty()) {
                addEmptyView();
            }
            cInternalAdapter.notifyDataSetChanged();
        }
    }

    private void closeList()
    {
        cIsListOpened = false;
        cImgArrow.setImageResource(R.drawable.ic_arrow_down);
        // Closing swaps in an empty list but keeps cListData, so reopening needs no new request.
        cInternalAdapter.setNewData(Collections.<PayDetails.Item>emptyList());
        removeEmptyView();
        cInternalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bottle_btn_go_back:
                finish();
                break;
            case R.id.text_btn_recharge:
                goToRecharge();
                break;
            case R.id.bottle_trade_detail:
                if (cIsListOpened) {
                    closeList();
                } else {
                    openList();
                }
                break;
            case R.id.text_security_settings:
                // Without wallet data, cIsPasswordSet may still be its default false, so the
                // settings screen would be opened with the wrong flag.
                if (cIsWalletLoaded) {
                    goSecuritySettings();
                } else {
                    ToastUtils.showShortToast("未得到有关参数，建议重新打开");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 from the settings screen marks the password as set, so the next visit
        // uses plain startActivity.
        if (requestCode == REQUEST_SET_PSS && resultCode == 101){
            cIsPasswordSet = true;
        }
    }

    private void goToRecharge()
    {
        Intent i = new Intent(this, RechargeActivity.class);
        startActivity(i);
    }

    private void goSecuritySettings()
    {
        Intent i = new Intent(this, WSecuritySettings.class);
        i.putExtra("extra_is_pss_set", cIsPasswordSet);
        // Started for a result only while no password is set, because only then can the result
        // change cIsPasswordSet.
        if (cIsPasswordSet) {
            startActivity(i);
        } else {
            startActivityForResult(i, REQUEST_SET_PSS);
        }
    }

    private void removeEmptyView()
    {
        // The flag is cleared even if the footer was never inflated, which keeps onLoadedPage from
        // trying to remove it again.
        cIsEmptyViewAdded = false;
        if (cEmptyView != null) {
            cInternalAdapter.removeFooterView(cEmptyView);
        }
    }

    /**
     * The footer is inflated once and reused. Its height fills the space under the trade-detail
     * row, measured on first use. Example: a recycler 1600 tall with the row bottom at 500 gives a
     * 1100-high footer.
     */
    private void addEmptyView()
    {
        cIsEmptyViewAdded = true;
        if (cEmptyView == null) {
            cEmptyView = getLayoutInflater().inflate(R.layout.view_empty_default, null);
            final ImageView img_image = cEmptyView.findViewById(R.id.iv_image);
            img_image.setImageResource(R.drawable.ic_empty_order);
            final TextView tv_text = cEmptyView.findViewById(R.id.tv_text);
            tv_text.setText("您还没有交易记录~");
            ViewGroup.LayoutParams lp = cEmptyView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        cRecyclerTradeDetail.getHeight() - cBottleTradeDetail.getBottom());
            }
            cEmptyView.setLayoutParams(lp);
        }
        cInternalAdapter.addFooterView(cEmptyView);
    }

    @Override
    public void setWalletMoney(int money)
    {
        cIsWalletLoaded = true;
        cTextMoney.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(money), 50));
    }

    @Override
    public void onBindList(List<PayDetails.Item> list)
    {
        // Keeps the list so closeList and openList can swap it out and back. Load-more is only
        // hooked up once real data is bound.
        this.cListData = list;
        cInternalAdapter.setNewData(cListData);
        cInternalAdapter.setOnLoadMoreListener(this, cRecyclerTradeDetail);
    }

    @Override
    public void onRefresh()
    {
        cInternalAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadedPage(long pageId, int size)
    {
        cPageId = pageId;
        if (cInternalAdapter.isLoading()) {
            cInternalAdapter.loadMoreComplete();
        }
        // An empty page ends paging. The empty footer appears only when the reported pageId is 0.
        // Example: pageId 0 with size 0 adds the footer, marks load-more as ended, and switches
        // load-more off 1000 ms later.
        if (size == 0) {
            if (pageId == 0) {
                addEmptyView();
            }
            cInternalAdapter.loadMoreEnd();
            final WalletActivity top = this;
            cHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    top.cInternalAdapter.setEnableLoadMore(false);
                }
            }, 1000);
        } else {
            // A non-empty page removes an empty footer left over from an earlier empty result.
            if (cIsEmptyViewAdded) {
                removeEmptyView();
                cInternalAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMoreRequested()
    {
        // Sends back the id stored by the last onLoadedPage, so the presenter decides which page
        // follows.
        cPresenter.requestNextPayDetails(cPageId);
    }

    @Override
    public void setIsPasswordSet(boolean isPasswordSet)
    {
        this.cIsPasswordSet = isPasswordSet;
    }

    private class InternalAdapter extends BaseQuickAdapter<PayDetails.Item, BaseViewHolder>
    {
        /**
         * One formatter per adapter. It is only used from convert, which binds rows on the main
         * thread.
         */
        private SimpleDateFormat cDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

        public InternalAdapter(@Nullable List<PayDetails.Item> data)
        {
            super(R.layout.item_trade_detail, data);
        }

        /**
         * Builds a signed amount: for -150 the text is "-" followed by fPriceYN(150), for 150 it
         * is "+" followed by the same, and 0 gets no sign. A ￥ in the result, if there is one, is
         * shrunk to 70% size.
         */
        private SpannableString makePriceString(int price)
        {
            String priceString;
            if (price < 0) {
                priceString = "-" + AppUtils.fPriceYN(Math.abs(price));
            } else {
                priceString = (price > 0 ? "+" : "") + AppUtils.fPriceYN(price);
            }
            SpannableString spannableString = new SpannableString(priceString);
            int idx = priceString.indexOf("￥");
            if (idx != -1) {
                spannableString.setSpan(new RelativeSizeSpan(0.7f), idx, idx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }

        @Override
        protected void convert(BaseViewHolder helper, PayDetails.Item item)
        {
            helper.setText(R.id.text_spend_to, item.getMark());
            // createTime is in seconds and becomes milliseconds here. The 1000L makes the product
            // a long, so a seconds value near 1.7e9 does not overflow int.
            helper.setText(R.id.text_datetime, cDateTimeFormat.format(new Date(item.getCreateTime() * 1000L)));
            helper.setText(R.id.text_exchange_value, makePriceString(item.getMoneyDo()));
        }
    }
}
