/*
 * Shows the signed-in user's nickname, bonus balance and avatar above a paged list of bonus
 * records that a presenter supplies. initView fills the header from UserCenterManager, sets up the
 * list and the link to the earning rules page, and only then creates and starts the presenter.
 * bindListData builds the adapter, and refresh, onLoadedPage and onLoadError all use that adapter,
 * so they rely on bindListData having run first. Each load-more request passes cLastPageId back to
 * the presenter, and onLoadedPage advances that id only when a page brings records.
 */
package com.lanterel.mishufresh.core.bonus;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.bonus.interfaces.BonusPointsContract;
import com.lanterel.mishufresh.core.bonus.presenters.BonusPointsPresenter;
import com.lanterel.mishufresh.core.setting.AgreementActivity;
import com.lanterel.mishufresh.entity.User;
import com.lanterel.mishufresh.entity.http.BonusIO;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.RoundImageView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class BonusPointsActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener,
        BonusPointsContract.View {

    /**
     * Id of the last page that returned records; it starts at 0 and an empty page leaves it
     * unchanged, so loadNextPage always receives the last non-empty page.
     */
    private long cLastPageId;
    private TextView cTextNickname, cTextBonusValue;
    private View cBottleArrow;
    private RoundImageView cImgUser;
    private RecyclerView cRecyclerBonusList;
    private BonusPointsContract.Presenter cPresenter;
    private ExcRecordsAdapter cRecordsAdapter;
    /**
     * Created with the activity, so it posts to that thread's Looper; it is used only for the
     * delayed switching off of load-more.
     */
    private Handler cHandler = new Handler();

    private static final String TAG = "Carter";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bonus_points;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {

        getToolBar().setTitleText(getString(R.string.bonus_points_detail));

        cImgUser = findViewById(R.id.img_user);
        cTextNickname = findViewById(R.id.tv_nickname);
        cTextBonusValue = findViewById(R.id.text_bonus_value);
        cBottleArrow = findViewById(R.id.bottle_arrow);
        cRecyclerBonusList = findViewById(R.id.recycler_bonus_list);


        View bonusPoint = findViewById(R.id.bottle_own_bonus);

        // The cast requires the list's parent to be a LinearLayout. The margins are written into
        // the params object the view already holds, so they take effect on its next layout pass
        // without calling setLayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cRecyclerBonusList.getLayoutParams();

        // 10 dp converted to pixels for this screen's density, giving the gap between the header
        // and the list.
        int topMargin = AppUtils.dp2px(BonusPointsActivity.this,10);
        params.setMargins(0,topMargin, 0, 0);

        bonusPoint.setVisibility(View.VISIBLE);

        //显示昵称和积分
        User user = UserCenterManager.getUser();
        // With no user both texts are blanked and the avatar is left as the layout draws it; no
        // image load is started.
        if(user == null) {

            cTextNickname.setText("");
            cTextBonusValue.setText("");

        }else {

            String user_name = user.getNickname();
            cTextNickname.setText(user_name);

            // The balance comes from UserCenterManager.getBonusValue, not from the User object.
            int amount = UserCenterManager.getBonusValue();
            cTextBonusValue.setText(String.valueOf(amount));

            String imgUrl = user.getAvatar();
            // The placeholder head image shows until the avatar URL loads.
            GlideApp.with(BonusPointsActivity.this).load(imgUrl).placeholder(R.drawable.ic_head_unknown).into(cImgUser);
        }

        //列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(BonusPointsActivity.this);
        cRecyclerBonusList.setLayoutManager(layoutManager);
        // A 1 px divider in color 0, which is fully transparent ARGB, so rows are split by an
        // invisible 1 px gap.
        cRecyclerBonusList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(BonusPointsActivity.this)
                .size(1)
                .color(0)
                .build());

        /**
         * 赚取规则
         */
        final BonusPointsActivity activity = BonusPointsActivity.this;
        cBottleArrow.setOnClickListener((view) -> {
            Intent intent = new Intent(activity, AgreementActivity.class);
            // Opens AgreementActivity on a bundled HTML asset describing how to earn points;
            // BonusStoreActivity passes the same Source.
            intent.putExtra("extra_load_source"
                    , new AgreementActivity.Source(2, "赚取积分", "file:///android_asset/html/bonus_instructions.html"));
            activity.startActivity(intent);
        });

        // setView must come before start so the presenter has its view when it begins delivering
        // data.
        cPresenter = new BonusPointsPresenter();
        cPresenter.setView(this);
        cPresenter.start();
    }

    @Override
    public void onLoadMoreRequested() {
        // For example, if the last non-empty page had id 3, the presenter is asked for the page
        // after 3.
        cPresenter.loadNextPage(cLastPageId);
    }

    //显示积分记录
    @Override
    public void bindListData(List<BonusIO> bonusIOS) {
        // Each call replaces any earlier adapter, turns load-more back on and shows the "no points
        // yet" empty view while the list is empty.
        cRecordsAdapter = new ExcRecordsAdapter(R.layout.item_bonus_economy, bonusIOS);
        cRecordsAdapter.setEnableLoadMore(true);
        cRecordsAdapter.setOnLoadMoreListener(this, cRecyclerBonusList);
        View view = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ((ImageView) view.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_empty_bonus);
        ((TextView) view.findViewById(R.id.tv_text)).setText("您还没有积分~");
        cRecordsAdapter.setEmptyView(view);
        cRecyclerBonusList.setAdapter(cRecordsAdapter);
    }

    @Override
    public void refresh(boolean theEnd) {
        // theEnd true turns load-more off so scrolling to the bottom requests nothing more.
        cRecordsAdapter.setEnableLoadMore(!theEnd);
        cRecordsAdapter.notifyDataSetChanged();
    }

    //加载下一页并刷新
    @Override
    public void onLoadedPage(long pageId, int count) {

        // The pending load-more spinner is closed before deciding whether the list has ended.
        if(cRecordsAdapter.isLoading()){
            cRecordsAdapter.loadMoreComplete();
        }
        // A page of 0 items marks the list as ended, then 1 s later switches load-more off
        // entirely; cLastPageId keeps its old value.
        if(count == 0){
            cRecordsAdapter.loadMoreEnd();
            cHandler.postDelayed(() -> cRecordsAdapter.setEnableLoadMore(false), 1000);
        }else {
            // For example pageId 5 with count 20 stores 5, so the next request asks for the page
            // after 5.
            cLastPageId = pageId;
        }
    }

    //加载失败
    @Override
    public void onLoadError() {
        // Only a load-more in progress is marked failed; 1.2 s later load-more is switched off, so
        // a failed page is not requested again by scrolling.
        if(cRecordsAdapter.isLoading()){
            cRecordsAdapter.loadMoreFail();
            cHandler.postDelayed(() -> cRecordsAdapter.setEnableLoadMore(false), 1200);
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the base class tears the activity down.
        cPresenter.onDestroy();
        super.onDestroy();
    }
}
