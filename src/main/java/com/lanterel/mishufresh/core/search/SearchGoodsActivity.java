/*
 * A product search screen that switches between four states: a record panel of hot-search and
 * history chips, a suggestion list while the user types, a goods result list, and a two-column
 * grid shown when a search finds nothing. Typing reaches SearchGoodsPresenter.quickSearch through
 * mTextWatcher, and the presenter answers through setQuickSearchAdapter. A chip tap, the Enter key
 * or a suggestion tap calls searchGoods, which answers through setSearchGoodsAdapter, or through
 * showEmptyView and setSearchRecommed. Whenever the screen writes to the input field itself, it
 * first detaches mTextWatcher so the new text does not start a quick search. The activity stays
 * registered with EventBus from onCreate to onDestroy so cart-count changes can redraw the visible
 * lists.
 */
package com.lanterel.mishufresh.core.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.search.interfaces.SearchGoodsContract;
import com.lanterel.mishufresh.core.search.presenters.SearchGoodsPresenter;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.core.shopping.adapters.RecommedAdapter;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Option;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.SearchEditText;
import com.lanterel.mishufresh.widget.SelectAttentionView;
import com.lanterel.mishufresh.widget.SimpleTextChangedListener;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.lanterel.mishufresh.widget.dialog.SelectStandardDialog;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc：搜索商品
 */
public class SearchGoodsActivity extends BaseActivity implements SearchGoodsContract.View, View.OnClickListener {

    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_IS_STRAIGHTWAY = "is_straightway";

    private static final int REQC_LOGIN = 1;

    @BindView(R.id.btn_back)
    View mGobackBtn;
    @BindView(R.id.btn_cancle)
    View mCancleBtn;
    @BindView(R.id.et_search)
    SearchEditText mSearchInputView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.hot_search_view)
    SelectAttentionView mHotSearchView;
    @BindView(R.id.search_history_view)
    SelectAttentionView mSearchHistoryView;
    @BindView(R.id.btn_clear_history)
    View mClearHistoryBtn;
    @BindView(R.id.record_parent)
    ViewGroup mRecordParentView;
    @BindView(R.id.emtpy_recycler_view)
    RecyclerView mEmptyView;

    /**
     * The list footer, inflated in initDataFooterView the first time a result adapter without a
     * footer arrives.
     */
    private View mDataFooterView = null;

    private SearchGoodsPresenter mPresenter;

    /**
     * Set to true when a search starts from a hot or history chip, and reset to false in
     * resetView.
     */
    private boolean isSearchHot;

    /**
     * Single watcher instance, so the same object can be removed and re-added around each
     * programmatic setText.
     */
    private SimpleTextChangedListener mTextWatcher = new SimpleTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // When the field becomes empty, the screen returns to the record panel; resetView's
            // own setText("") does not re-enter here because resetView detaches this watcher
            // first.
            if (s.length() <= 0) {
                hideEmptyView();
                resetView();
            } else {
                mPresenter.quickSearch(s.toString());
            }
        }
    };

    /**
     * Runs on the main thread because it touches adapters, and it refreshes both lists so the
     * quantity shown on each goods row matches the cart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSCarGoodsNumberUpdate(SCarGoodsUpdateEventMessage eventMessage) {
        //处理购物车数量更新
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Only the goods result adapter is refreshed here; the suggestion adapter shown while
        // typing has no cart counts.
        if (adapter != null && adapter instanceof GoodsAdapter) {
            adapter.notifyDataSetChanged();
        }
        RecyclerView.Adapter emptyAdapter = mEmptyView.getAdapter();
        if (emptyAdapter != null) {
            emptyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_goods;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        mRecordParentView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        mGobackBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        mClearHistoryBtn.setOnClickListener(this);
        mSearchInputView.addTextWatcher(mTextWatcher);
        mSearchInputView.setBackgroundResource(R.drawable.search_view_bg_2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyView.setLayoutManager(new GridLayoutManager(this, 2));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchInputView.getLayoutParams();
        // The left margin is three times the dp_5 dimension; if dp_5 resolves to 10 px, the margin
        // is 30 px, and the right margin is cleared.
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_5) * 3;
        params.rightMargin = 0;
        mGobackBtn.setVisibility(View.GONE);

        // Only the first selected pair is used; the keyword is written with the watcher detached
        // and the cursor at its end, then a full search runs instead of a quick search.
        mHotSearchView.setAttentionSelectListener((Pair<CharSequence, Integer>... attentions) -> {
            if (attentions != null && attentions.length > 0) {
                String keyword = attentions[0].first.toString();
                mSearchInputView.removeTextWatcher(mTextWatcher);
                mSearchInputView.setText(keyword);
                mSearchInputView.setSelection(keyword.length());
                mSearchInputView.addTextWatcher(mTextWatcher);
                mPresenter.searchGoods(attentions[0].first.toString());
                isSearchHot = true;
            }
        });

        mSearchHistoryView.setAttentionSelectListener((Pair<CharSequence, Integer>... attentions) -> {
            if (attentions != null && attentions.length > 0) {
                String keyword = attentions[0].first.toString();
                mSearchInputView.removeTextWatcher(mTextWatcher);
                mSearchInputView.setText(keyword);
                mSearchInputView.setSelection(keyword.length());
                mSearchInputView.addTextWatcher(mTextWatcher);
                mPresenter.searchGoods(keyword);
                isSearchHot = true;
            }
        });

        // Dragging the result list hides the keyboard; returning false leaves the event to the
        // RecyclerView so scrolling still works.
        mRecyclerView.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                AppUtils.hideInputMethod(SearchGoodsActivity.this, mSearchInputView);
            }
            return false;
        });
        mSearchInputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Enter produces both a DOWN and an UP event; both are consumed, but only DOWN acts, so
        // one key press starts one search.
        mSearchInputView.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mPresenter == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                String key = mSearchInputView.getText();
                // With an empty field and a presenter keyword present, Enter only copies that
                // keyword into the field, with the watcher detached; otherwise the typed text is
                // searched.
                if (AppUtils.isEmpty(key) && !AppUtils.isEmpty(mPresenter.getKeyWord())) {
                    mSearchInputView.removeTextWatcher(mTextWatcher);
                    mSearchInputView.setText(mPresenter.getKeyWord());
                    mSearchInputView.setSelection(mPresenter.getKeyWord().length());
                    mSearchInputView.addTextWatcher(mTextWatcher);
                } else {
                    mPresenter.searchGoods(key);
                }
                return true;
            }
            return false;
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SearchGoodsPresenter(this);
        // When the intent has no straightway extra, true is passed.
        mPresenter.setSearchKeyword(getIntent().getStringExtra(EXTRA_KEYWORD), getIntent().getBooleanExtra(EXTRA_IS_STRAIGHTWAY, true));
        mPresenter.start();
        // The presenter's keyword, taken from the intent, becomes the field's hint.
        mSearchInputView.setHintText(mPresenter.getKeyWord());
        mSearchInputView.requestFocus();
        EventBus.getDefault().register(this);
        MobclickAgent.onEvent(this, "open_goods_search");
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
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
        // The recommendation grid replaces both the result list and the record panel.
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mRecordParentView.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecordParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void inputSearchKeyword(String keyword) {
        // Unlike the chip handlers, this write keeps mTextWatcher attached, so a non-empty keyword
        // also triggers quickSearch.
        mSearchInputView.setText(keyword);
        mSearchInputView.setSelection(keyword.length());
    }

    @Override
    public void setHotSearchData(String[] hotSearchData) {
        // A null or empty array hides the chip view's parent container instead of showing an empty
        // section.
        if (hotSearchData != null && hotSearchData.length > 0) {
            ((ViewGroup)mHotSearchView.getParent()).setVisibility(View.VISIBLE);
            mHotSearchView.setAttentions(hotSearchData);
        } else {
            ((ViewGroup)mHotSearchView.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void setSearchHistoryData(List<String> searchHistory) {
        if (searchHistory != null && searchHistory.size() > 0) {
            ((ViewGroup)mSearchHistoryView.getParent()).setVisibility(View.VISIBLE);
            // SelectAttentionView takes an array, so the list is copied into one of exactly its
            // size.
            mSearchHistoryView.setAttentions(searchHistory.toArray(new String[searchHistory.size()]));
        } else {
            ((ViewGroup)mSearchHistoryView.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void setSearchRecommed(RecommedAdapter adapter) {
        // The header count check keeps the empty-result header from being added again when the
        // same adapter is passed in more than once.
        if (adapter.getHeaderLayoutCount() <= 0) {
            adapter.addHeaderView(getLayoutInflater().inflate(R.layout.view_search_empty_header, null));
        }
        mEmptyView.setAdapter(adapter);
        adapter.setOnItemClickListener((a,v, position) -> gotoGoodsDetail(adapter.getItem(position)));
        adapter.setListeners((v, Goods) -> {
            // When UserCenterManager.isLogin reports false for REQC_LOGIN, the tap is dropped
            // without touching the cart.
            if (!UserCenterManager.isLogin(SearchGoodsActivity.this, REQC_LOGIN)) {
                return;
            }
            // Goods with zero or one option go straight to the cart with quantity 1; otherwise a
            // dialog picks an option and quantity.
            if (Goods.getAllDealwithOptions() == null || Goods.getAllDealwithOptions().size() <= 1) {
                mPresenter.addToShoppingCar(Goods, 1);
            } else {
                SelectStandardDialog.create(Goods, (Option option, int num) -> {
                    // The selection is set on the value AppUtils.clone returns, not on the listed
                    // item; for a selection of "3" and option id 7, it becomes "3,7".
                    Goods clone = AppUtils.clone(Goods);
                    clone.setOptionSelect(Goods.getOptionSelect() + "," + option.getId());
                    mPresenter.addToShoppingCar(clone, num);
                }).show(getSupportFragmentManager());
            }
        }, (View v, Goods Goods) -> {
            if (!UserCenterManager.isLogin(SearchGoodsActivity.this, REQC_LOGIN)) {
                return;
            }
            mPresenter.reduceToShoppingCar(Goods);
        });
    }

    /**
     * Inflated with a null root, so the footer starts without a parent.
     */
    private void initDataFooterView() {
        mDataFooterView = getLayoutInflater().inflate(R.layout.view_home_footer, null);
    }

    @Override
    public void setSearchGoodsAdapter(GoodsAdapter adapter) {
        // Result mode swaps cancel for back and moves the input's 15-unit margin from the left
        // side to the right side.
        mCancleBtn.setVisibility(View.GONE);
        mGobackBtn.setVisibility(View.VISIBLE);
        mRecordParentView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchInputView.getLayoutParams();
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dp_5) * 3;
        params.leftMargin = 0;
        mSearchInputView.setLayoutParams(params);

        // The footer is attached only once per adapter, and it is detached from any earlier parent
        // because a view can have one parent only.
        if (adapter.getFooterLayoutCount() <= 0) {
            initDataFooterView();
            if (mDataFooterView.getParent() != null) {
                ((ViewGroup) mDataFooterView.getParent()).removeView(mDataFooterView);
            }
            adapter.addFooterView(mDataFooterView);
        }
        // This screen keeps its divider at index 0, so it removes the old one before adding a new
        // one; otherwise switching modes would stack dividers.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        // The visibility provider hides dividers at positions from itemCount − 2 onward; with 10
        // items, rows 8 and 9 get no divider.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ContextCompat.getColor(SearchGoodsActivity.this, R.color.divider_color))
                .visibilityProvider((int position, RecyclerView parent) ->
                        position >= (parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount()) - 2)
                .showLastDivider()
                .build(), 0);
        mRecyclerView.setAdapter(adapter);
        // Only goods rows react to a tap: the title is added to the history first, then the detail
        // screen opens.
        adapter.setOnItemClickListener((a,v, position) -> {
            Object item = adapter.getItem(position);
            if (item instanceof GoodsAdapter.GoodsEntity) {
                mPresenter.addSearchHistory(((GoodsAdapter.GoodsEntity) item).mGoods.getTitle());
                gotoGoodsDetail(((GoodsAdapter.GoodsEntity) item).mGoods);
            }
        });
        adapter.setListeners((v, Goods) -> {
            if (!UserCenterManager.isLogin(SearchGoodsActivity.this, REQC_LOGIN)) {
                return;
            }
            if (Goods.getAllDealwithOptions() == null || Goods.getAllDealwithOptions().size() <= 1) {
                mPresenter.addToShoppingCar(Goods, 1);
            } else {
                SelectStandardDialog.create(Goods, (Option option, int num) -> {
                    Goods clone = AppUtils.clone(Goods);
                    clone.setOptionSelect(Goods.getOptionSelect() + "," + option.getId());
                    mPresenter.addToShoppingCar(clone, num);
                }).show(getSupportFragmentManager());
            }
        }, (View v, Goods Goods) -> {
            if (!UserCenterManager.isLogin(SearchGoodsActivity.this, REQC_LOGIN)) {
                return;
            }
            mPresenter.reduceToShoppingCar(Goods);
        });
    }

    @Override
    public void setQuickSearchAdapter(BaseQuickAdapter adapter) {
        String keyword = mSearchInputView.getText();
        // If the field is empty by the time suggestions arrive, they are discarded and the record
        // panel is restored.
        if (AppUtils.isEmpty(keyword)) {
            resetView();
            return;
        }
        mCancleBtn.setVisibility(View.VISIBLE);
        mGobackBtn.setVisibility(View.GONE);
        mRecordParentView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchInputView.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_5) * 3;
        params.rightMargin = 0;
        mSearchInputView.setLayoutParams(params);
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .size(1)
                .color(ContextCompat.getColor(SearchGoodsActivity.this, R.color.divider_color))
                .build(), 0);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a,v, position) -> {
            // Suggestion items are keyword strings; tapping one fills the field with the watcher
            // detached, runs a full search, and records the keyword in the history.
            String key = (String) adapter.getItem(position);
            mSearchInputView.removeTextWatcher(mTextWatcher);
            mSearchInputView.setText(key);
            mSearchInputView.setSelection(key.length());
            mSearchInputView.addTextWatcher(mTextWatcher);
            mPresenter.searchGoods(key);
            mPresenter.addSearchHistory(key);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_clear_history:
                // A final local lets the dialog's confirm lambda reach the presenter.
                final SearchGoodsActivity activity = this;
                ContextAlertDialog contextAlertDialog = new ContextAlertDialog();
                contextAlertDialog.setNegativeButton("取消", null)
                        .setPositiveButton("确定", (DialogInterface dialog, int which) -> activity.mPresenter.clearSearchHistory())
                        .setDialogContent("确定清空搜索历史？")
                        .show(this);
                break;
            case R.id.btn_back:
                // Clearing the field makes mTextWatcher see empty text, which leads to
                // hideEmptyView and resetView and so back to the record panel.
                mSearchInputView.setText("");
                break;
        }
    }

    /**
     * Restores the record-panel state: cancel button shown, left margin set, list emptied and
     * hidden, chip selections cleared, text emptied and isSearchHot reset.
     */
    private void resetView() {
        mCancleBtn.setVisibility(View.VISIBLE);
        mGobackBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSearchInputView.getLayoutParams();
        params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_5) * 3;
        params.rightMargin = 0;
        mSearchInputView.setLayoutParams(params);
        mRecyclerView.setAdapter(null);
        mRecordParentView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        mHotSearchView.clearSelect();
        mSearchHistoryView.clearSelect();
        // The watcher is detached around setText("") so this method does not call itself again
        // through afterTextChanged.
        mSearchInputView.removeTextWatcher(mTextWatcher);
        mSearchInputView.setText("");
        mSearchInputView.addTextWatcher(mTextWatcher);
        isSearchHot = false;
    }

    /**
     * The goods and a SEARCH origin tag go to the detail screen as intent extras.
     */
    private void gotoGoodsDetail(Goods Goods) {
        Intent intent = new Intent(this, GoodsDetailActivity.class);
        intent.putExtra("goods", Goods);
        intent.putExtra("from", ServerLogApi.LogFrom.SEARCH);
        startActivity(intent);
    }
}
