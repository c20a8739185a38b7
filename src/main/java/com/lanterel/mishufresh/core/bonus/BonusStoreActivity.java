/*
 * Bonus store screen: a two-column grid of goods with a header holding a banner, the user's
 * avatar, name and balance, and a button to the earning rules. initView inflates the header and
 * sets up the grid; after super.onCreate the presenter is built with this activity as its view and
 * started. The presenter fills the screen through the setters and setAdapter, so those setters
 * rely on the header views from initView already existing. Taps lead to the exchange record list,
 * the earning rules page, a banner's jump target, or the detail page of a goods item.
 */
package com.lanterel.mishufresh.core.bonus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.bonus.adapters.StoreAdapter;
import com.lanterel.mishufresh.core.bonus.interfaces.BonusStoreContract;
import com.lanterel.mishufresh.core.bonus.presenters.BonusStorePrenester;
import com.lanterel.mishufresh.core.setting.AgreementActivity;
import com.lanterel.mishufresh.entity.BannerItem;
import com.lanterel.mishufresh.entity.BonusGoods;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.AppToolBar;
import com.lanterel.mishufresh.widget.BannerPagerView;
import com.lanterel.mishufresh.widget.GridItemDecoration;
import com.lanterel.mishufresh.widget.RoundImageView;

import java.util.List;

public class BonusStoreActivity extends BaseActivity implements BonusStoreContract.View{

    private RecyclerView mRecyclerView;
    /**
     * Inflated here but not placed in the layout; it becomes the header of whichever adapter the
     * presenter hands to setAdapter.
     */
    private View mStoreHeaderView;
    private BannerPagerView mBannerView;
    private RoundImageView mUserHeaderView;
    private TextView mNameView , mBonusValueView;
    private View mGetBonusBtn;
    private BonusStorePrenester mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bonus_store;
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    @Override
    protected void initView() {
        setActionTitle("积分商城");
        // The right toolbar item opens the exchange record list.
        setActionRightMenu(new AppToolBar.ActionMenuItem(Menu.FIRST, "兑换记录",
                ContextCompat.getColor(this, R.color.app_content_text_dark_color),0 ) ,
                item -> gotoBonusExchangeRecord());
        //header
        mStoreHeaderView = getLayoutInflater().inflate(R.layout.view_bonus_store_header, null);
        mBannerView = mStoreHeaderView.findViewById(R.id.banner_view);
        mUserHeaderView = mStoreHeaderView.findViewById(R.id.img_user);
        mNameView = mStoreHeaderView.findViewById(R.id.tv_nickname);
        mBonusValueView = mStoreHeaderView.findViewById(R.id.text_bonus_value);
        mGetBonusBtn = mStoreHeaderView.findViewById(R.id.bottle_arrow);

        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.addItemDecoration(new GridItemDecoration(0, AppUtils.dp2px(this, 1)));

        ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
        // Banner height is 43% of the screen width, rounded: a 1080 px wide screen gives 0.43 *
        // 1080 + 0.5 = 464.9, so 464 px.
        lp.height = (int) (0.43f * AppUtils.getScreenSize(this).x + 0.5f);
        mBannerView.setLayoutParams(lp);
        mBannerView.setOnBannerClickListener(b -> {
            // Only banners with a non-empty jump target react; the target is parsed as a Uri and
            // handed to AppInvokeHandler.
            if (!AppUtils.isEmpty(b.getJumpTo())) {
                AppInvokeHandler.handleInvoke(BonusStoreActivity.this, Uri.parse(b.getJumpTo()));
            }
        });
        mGetBonusBtn.setOnClickListener(v -> gotoGetBonusPage());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created after super.onCreate returns, so its callbacks find the views
        // set up by initView.
        mPresenter = new BonusStorePrenester(this);
        mPresenter.start();
    }

    @Override
    public void showProgress() {
        showLoadingProgressBar();
    }

    @Override
    public void hideProgress() {
        hideLoadingProgressBar();
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public void hideEmptyView() {
    }

    @Override
    public void setUserHeader(String url) {
        // When AppUtils.isEmpty reports the URL empty, the default head image is shown and no
        // network load is made.
        if (AppUtils.isEmpty(url)) {
            mUserHeaderView.setImageResource(R.drawable.ic_head_unknown);
        } else {
            GlideApp.with(this)
                    .load(url)
                    .into(mUserHeaderView);
        }
    }

    @Override
    public void setBannerList(List<BannerItem> items) {
        mBannerView.setBannerItems(items, true);
    }

    @Override
    public void setUserName(String name) {
        mNameView.setText(name);
    }

    @Override
    public void setBonusValue(int value) {
        // Concatenation turns the int balance into text, e.g. 1200 becomes "1200".
        mBonusValueView.setText(value + "");
    }

    @Override
    public void setAdapter(StoreAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
        // The header is added only when it has no parent, so a second setAdapter call does not try
        // to attach the same view again, which Android rejects for a view that already has a
        // parent.
        if (mStoreHeaderView.getParent() == null) {
            adapter.addHeaderView(mStoreHeaderView);
        }
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            // The clicked item is cast to BonusGoods, so the adapter's data must hold BonusGoods.
            BonusGoods good = (BonusGoods) quickAdapter.getItem(position);
            gotoExchangeInformation(good);
        });
    }

    private void gotoBonusExchangeRecord() {
        Intent intent = new Intent(this, ExcListActivity.class);
        startActivity(intent);
    }

    private void gotoGetBonusPage() {
        Intent intent = new Intent(this, AgreementActivity.class);
        // Same earning rules page as the arrow on the bonus points screen.
        intent.putExtra("extra_load_source"
                , new AgreementActivity.Source(2, "赚取积分", "file:///android_asset/html/bonus_instructions.html"));
        startActivity(intent);
    }

    private void gotoExchangeInformation(BonusGoods good) {
        Intent intent = new Intent(this, ExcDetailActivity.class);
        // ACTION_EXC_DETAIL makes ExcDetailActivity open in exchange mode with its detail
        // presenter.
        intent.setAction(ExcDetailActivity.ACTION_EXC_DETAIL);
        intent.putExtra(ExcDetailActivity.EXTRA_BONUS_GOODS, good);
        startActivity(intent);
    }
}
