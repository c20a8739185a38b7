/*
 * Shows the user's exchange records as a paged list. initView builds the list, its adapter and an
 * empty view, then asks for the first page with id 0. Each later load-more request passes the id
 * of the last loaded record as a cursor. Each response appends records, moves the cursor and turns
 * load-more on or off. Tapping a record opens an exchange detail screen or the coupon screen,
 * depending on the record's type.
 */
package com.lanterel.mishufresh.core.bonus;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.entity.http.BonusIO;
import com.lanterel.mishufresh.entity.http.BonusIOList;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.BonusApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ExcListActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * The adapter is built on this same list, so it is changed in place and then followed by
     * notifyDataSetChanged.
     */
    List<BonusIO> cListData;
    ExcRecordsAdapter cRecordsAdapter;
    /**
     * The cursor is the id of the last loaded record, not a page number; 0 asks for the first page
     * and makes the response replace the list.
     */
    int cLastPageId;
    /**
     * Created with the activity, so it posts to the main thread; it is used only to turn load-more
     * off after a delay.
     */
    Handler cHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exc_list;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.exchange_records));

        RecyclerView listView = findViewById(R.id.recycler_exchange_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // A colour of 0 is fully transparent ARGB, so rows are spaced by an invisible 1px line.
        listView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).size(1).color(0).build());
        cListData = new ArrayList<>();
        cRecordsAdapter = new ExcRecordsAdapter(R.layout.item_bonus_economy, cListData);
        cRecordsAdapter.setEnableLoadMore(true);
        cRecordsAdapter.setOnLoadMoreListener(this,listView);
        cRecordsAdapter.setOnItemClickListener(this);
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_default,null);
        ImageView imageView = emptyView.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.ic_empty_bonus);
        TextView emptyText = emptyView.findViewById(R.id.tv_text);
        emptyText.setText("您还没有兑换记录~");
        cRecordsAdapter.setEmptyView(emptyView);

        listView.setAdapter(cRecordsAdapter);

        // Starting from cursor 0 makes the first response clear the list before filling it.
        cLastPageId = 0;
        requestPageData(cLastPageId);
    }

    @Override
    public void onLoadMoreRequested() {
        requestPageData(cLastPageId);
    }

    private void requestPageData(final int pageId){
        BonusApi.exchangeLog(pageId).subscribe(new DefaultSubscriber() {
            @Override
            public void onNext(HttpEntity httpEntity) {
                if(httpEntity.isSuccess()){
                    BonusIOList bonusIOList = (BonusIOList)httpEntity.getD();
                    boolean dataRefresh = false;
                    int size = 0;
                    // The first page clears the list even when it comes back empty, so the empty
                    // view can show.
                    if(pageId==0){
                        cListData.clear();
                        dataRefresh = true;
                    }
                    if(bonusIOList!=null && bonusIOList.getData()!=null)
                        size = bonusIOList.getData().size();

                    if(size > 0){
                        cListData.addAll(bonusIOList.getData());
                        dataRefresh = true;
                        // Moves the cursor forward; for example, if the last record now has id 57,
                        // the next load-more calls exchangeLog(57).
                        cLastPageId = cListData.get(cListData.size()-1).getId();
                    }
                    // Load-more stays off while the shown data came from cache, and a non-cached
                    // response turns it back on.
                    cRecordsAdapter.setEnableLoadMore(!httpEntity.isCache());
                    if(dataRefresh)
                        cRecordsAdapter.notifyDataSetChanged();

                    // An empty page ends paging: loadMoreEnd shows the end state, and 1200 ms
                    // later load-more is turned off completely.
                    if(size==0) {
                        cRecordsAdapter.loadMoreEnd();
                        cHandler.postDelayed(() -> cRecordsAdapter.setEnableLoadMore(false), 1200);
                    }else
                        cRecordsAdapter.loadMoreComplete();
                }else if(!httpEntity.isCache()) {
                    // Failures from cache are ignored; only a non-cached failure marks load-more
                    // as failed, so it can be retried, and shows the server's message.
                    cRecordsAdapter.loadMoreFail();
                    showMessage(httpEntity.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BonusIO item = (BonusIO) adapter.getItem(position);
        // Type 2 opens the exchange detail for that goods item, type 1 opens the coupon list, and
        // any other type does nothing.
        switch (item.getType()){
            case 2:
                // The detail screen gets a BonusGoods that carries only the goods id and the
                // record's bind_key as its passwd.
                BonusGoods goods = new BonusGoods();
                goods.setId(item.getGoods_id());
                goods.setPasswd(item.getBind_key());

                Intent intent = new Intent(this, ExcDetailActivity.class);
                intent.putExtra("bonus_goods",goods);
                startActivity(intent);
                break;
            case 1:
                startActivity(new Intent(this, CouponActivity.class));
                break;
            default:
                break;
        }
    }
}
