/*
 * Runs the shopping-cart screen. A ShoppingCarPresenter loads the cart and pushes results back
 * through the view methods here (list adapter, totals, empty state, weight-dialog refresh), while
 * adapter and click callbacks send user actions back to the presenter. Edit (delete) mode is held
 * by the presenter's isEdit flag and mirrored on screen by changeEditStatus, so the two are always
 * changed together. The flag isCarGoodsChanged is set by EventBus events, pausing and hiding, and
 * is cleared when the cart reloads on show or resume. Checkout goes from the action button through
 * gotoConfirmOrder and realConfirmOrder to ConfirmOrderActivity, and a successful result reloads
 * the cart.
 */
package com.lanterel.mishufresh.core.shopping;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.shopping.adapters.RecommedAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.ShoppingBagAdapter;
import com.lanterel.mishufresh.core.shopping.adapters.ShoppingCarAdapter;
import com.lanterel.mishufresh.core.shopping.interfaces.ShoppingCarContract;
import com.lanterel.mishufresh.core.shopping.presenters.ShoppingCarPresenter;
import com.lanterel.mishufresh.entity.Discount;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.event.CurrentShopChangeEventMessage;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.LocationManager;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.FlymeUtils;
import com.lanterel.mishufresh.utils.MIUIUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.NumberInputMethodView;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.lanterel.mishufresh.widget.dialog.ScarChangeGoodsNumDialog;
import com.lanterel.mishufresh.widget.dialog.ScarDelDialog;
import com.lanterel.mishufresh.widget.dialog.SelectPayOrderDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShoppingCarFragment extends BaseFragment
        implements ShoppingCarContract.View, View.OnClickListener, ShoppingCarAdapter.OnChangeGoodsNumListener,
                ShoppingCarAdapter.OnSelectedAllListener, ShoppingCarAdapter.OnGoodsSelectedListener,
                ShoppingCarAdapter.OnDiscountClickListener, ShoppingCarAdapter.OnShopCBCheckListener {
    /**
     * Request code passed to startActivityForResult in realConfirmOrder and matched in
     * onActivityResult to reload the cart after checkout.
     */
    private static final int REQC_CONFIRM = 1;

    /**
     * Created in onCreateView; the lifecycle callbacks below dereference it without a null check,
     * so they rely on the view having been created first.
     */
    private ShoppingCarPresenter mPresenter;

    @BindView(R.id.parent_input_number)
    View mInputMethodParent;
    @BindView(R.id.number_input_method_view)
    NumberInputMethodView mNumberInputMethodView;

    @BindView(R.id.btn_edit)
    TextView mEditBtn;
    @BindView(R.id.cb_edit_select_all)
    CheckBox mEditSelectAllCB;
    @BindView(R.id.btn_edit_complete)
    TextView mEditScarCmpBtn;
    @BindView(R.id.parent_select_all)
    ViewGroup mEditSelectAllParent;
    @BindView(R.id.parent_pay_money)
    ViewGroup mPayMoneyParent;

    @BindView(R.id.content_view)
    View mContentView;
    @BindView(R.id.view_clear_weight_hint)
    View mClearWeightGoodsHintView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_net_disconnect)
    View mNetworkDisconnectView;

    @BindView(R.id.btn_action)
    TextView mActionBtn;
    @BindView(R.id.parent_scar_action)
    ViewGroup mBottomActionParent;
    @BindView(R.id.btn_scan_qrcode)
    View mScanQrcodeBtn;
    @BindView(R.id.recycler_empty)
    RecyclerView mEmptyView;
    /**
     * 支付总金额
     */
    @BindView(R.id.tv_total_money)
    TextView mPayTotalMoney;
    /**
     * 支付优惠总金额
     */
    @BindView(R.id.tv_discount_money)
    TextView mDiscountMoneyView;

    /**
     * Quantity field the custom number keypad types into, chosen by the adapter's quantity-click
     * callback; set together with mEditScarNumGoods and cleared by changeEditStatus(false).
     */
    private EditText mEditScarNumView;
    private Goods mEditScarNumGoods;
    /**
     * Cart item whose weight-bundle dialog is open; updateGoods re-reads it from the presenter by
     * id to refresh or close that dialog.
     */
    private Goods mShowingGoods;

    private ScarChangeGoodsNumDialog mChangeGoodsNumDialog;
    private ScarDelDialog mDelDialog;

    @SuppressWarnings("unused")
    @BindView(R.id.status_bar_bg_view)
    View mStatusBarBgView;

    /**
     * True when the cart data shown may be stale; the next onHiddenChanged(false) calls start()
     * and the next visible onResume calls updateGoods(), and each clears it.
     */
    private boolean isCarGoodsChanged = false;
    private boolean hasChangeBagState = false;

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCarNumberChangedEvent(SCarGoodsUpdateEventMessage event) {
        if (getActivity() == null) {
            return;
        }
        // The three branches together cover every case except "host activity is on top and the
        // fragment is visible", so the flag is set whenever the cart is not what the user is
        // currently looking at.
        if (getActivity() == MishuApplication.getTopActivity() && !isVisible() // top_activity and not visible
                        || getActivity() != MishuApplication.getTopActivity() && isVisible() // not top_activity and visible
                        || getActivity() != MishuApplication.getTopActivity() && !isVisible() // not top_activity and not visible
                        ) {
            isCarGoodsChanged = true;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentShoppingChangedEvent(CurrentShopChangeEventMessage event) {
        if (getActivity() == null) {
            return;
        }
        // Same test as the cart-count event: a shop change marks the cart for reload unless the
        // cart is on screen right now.
        if (getActivity() == MishuApplication.getTopActivity() && !isVisible() // top_activity and not visible
                        || getActivity() != MishuApplication.getTopActivity() && isVisible() // not top_activity and visible
                        || getActivity() != MishuApplication.getTopActivity() && !isVisible() // not top_activity and not visible
                        ) {
            isCarGoodsChanged = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                    @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_car, container, false);
        ButterKnife.bind(this, view);

        // Sizes the placeholder view to the status bar height so content starts below it.
        mStatusBarBgView.getLayoutParams().height = AppUtils.getStatusBarHeight(getActivity());

        // showEmptyView hides the content area and shows the empty grid; hiding the grid next
        // leaves both hidden until the presenter reports whether there are goods.
        showEmptyView();
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        mPresenter = new ShoppingCarPresenter(this);
        // Starts the first load; the presenter answers through setListViewAdapter or showEmptyView
        // and setRecommedAdapter.
        mPresenter.start();

        mScanQrcodeBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mEditSelectAllCB.setOnClickListener(this);
        mActionBtn.setOnClickListener(this);
        mEditScarCmpBtn.setOnClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The on-screen keypad edits only the field stored in mEditScarNumView; with none
        // selected, input is dropped.
        mNumberInputMethodView.setInputReceiver(new NumberInputMethodView.InputReceiver() {
            @Override
            public void hide() {
                mInputMethodParent.setVisibility(View.GONE);
            }

            @Override
            public void receive(boolean isDel, int number) {
                if (mEditScarNumView != null) {
                    if (isDel) {
                        Editable editable = mEditScarNumView.getText();
                        // Deleting on an empty field is a no-op; otherwise only the last character
                        // is removed.
                        if (editable.length() > 0) {
                            editable.delete(editable.length() - 1, editable.length());
                        }
                    } else {
                        mEditScarNumView.append("" + number);
                    }
                }
            }
        });

        changeStatusBarColor();

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        String pageName = "购物车";
        // Page tracking starts here and is ended in onDestroyView or when the fragment is hidden.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onEvent(getContext(), "open_scar");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        String pageName = "购物车";
        MobclickAgent.onPageEnd(pageName);
    }

    private void changeStatusBarColor() {
        // Only the main activity gets this status bar styling; elsewhere the placeholder view is
        // just hidden.
        if (!(getActivity() instanceof MainActivity)) {
            mStatusBarBgView.setVisibility(View.GONE);
            return;
        }
        int statusBarColor = ContextCompat.getColor(getActivity(), R.color.white);
        // On API 19 and 20 the placeholder view is painted white; on 21 and above the window's own
        // status bar is colored and the placeholder is hidden.
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            mStatusBarBgView.setVisibility(View.VISIBLE);
            mStatusBarBgView.setBackgroundColor(statusBarColor);
        } else if (Build.VERSION.SDK_INT >= 21) {
            mStatusBarBgView.setVisibility(View.GONE);
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            // From API 23 the light-status-bar flag gives dark icons, which stay readable on the
            // white bar.
            if (Build.VERSION.SDK_INT >= 23) {
                window.getDecorView()
                                .setSystemUiVisibility(
                                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        // Vendor-specific helpers are called on every version that reaches here to request the
        // same light mode.
        MIUIUtils.setStatusBarLightMode(getActivity().getWindow(), true);
        FlymeUtils.setStatusBarDarkIcon(getActivity(), true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again restores the status bar colors, which another tab may have
        // changed.
        if (!hidden) {
            changeStatusBarColor();
        }
        // Any hide or show leaves edit mode, so the screen and presenter never keep a
        // half-finished delete selection.
        if (mPresenter.isEdit()) {
            changeEditStatus(false);
            mPresenter.setEdit(false);
        }

        // Reload with start() only when becoming visible with stale data; hiding below always
        // marks the data stale, so every show after a hide reloads.
        if (isCarGoodsChanged && !hidden) {
            mPresenter.start();
            isCarGoodsChanged = false;
        }
        if (hidden) {
            isCarGoodsChanged = true;
            // The weight-bundle dialog is closed when the cart is hidden because its contents may
            // no longer match after the reload.
            if (mChangeGoodsNumDialog != null && mChangeGoodsNumDialog.isAdded()) {
                mChangeGoodsNumDialog.dismiss();
            }
        }

        String pageName = "购物车";
        if (hidden) {
            MobclickAgent.onPageEnd(pageName);
        } else {
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onEvent(getContext(), "open_scar");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming also cancels edit mode, matching onHiddenChanged.
        if (mPresenter.isEdit()) {
            changeEditStatus(false);
            mPresenter.setEdit(false);
        }
        // onPause always sets the flag, so every resume while visible refreshes through
        // updateGoods().
        if (isCarGoodsChanged && isVisible()) {
            mPresenter.updateGoods();
            isCarGoodsChanged = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isCarGoodsChanged = true;
        // The weight-bundle dialog is closed on pause for the same reason as when hiding.
        if (mChangeGoodsNumDialog != null && mChangeGoodsNumDialog.isAdded()) {
            mChangeGoodsNumDialog.dismiss();
        }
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
        mEmptyView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
    }

    @Override
    public void setRecommedAdapter(RecommedAdapter adapter) {
        // The empty-cart header is added only when the adapter has none, so calling this again
        // with the same adapter does not stack headers.
        if (adapter.getHeaderLayoutCount() <= 0) {
            View headerView = getLayoutInflater().inflate(R.layout.view_scar_empty_header, null);
            adapter.addHeaderView(headerView);
        }
        mEmptyView.setAdapter(adapter);
        // Tapping a recommended item opens its detail page; the add button puts it straight into
        // the cart through the presenter.
        adapter.setOnItemClickListener((adapter1, view, position) -> gotoGoodsDetail((Goods) adapter1.getItem(position)));

        adapter.setListeners((view, goods) -> {
            mPresenter.addToShoppingCar(goods);
        }, null);
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHintMessage(String msg) {

    }

    @Override
    public void setStoreName(String name) {
    }

    @Override
    public void setStoreActivity(String msg) {

    }

    @Override
    public void setBuyedShoppingBag(boolean isBuyed) {

    }

    @Override
    public void setShoppingBagAdapter(ShoppingBagAdapter shoppingBagAdapter) {
    }

    @Override
    public void setNetworkDisconnect(boolean disconnect) {
        // The refresh button's listener is set again on every call and reruns the full load.
        mNetworkDisconnectView.setVisibility(disconnect ? View.VISIBLE : View.GONE);
        mNetworkDisconnectView.findViewById(R.id.btn_refresh).setOnClickListener(v -> mPresenter.start());
    }

    @Override
    public void onChangeNum(Goods goods, boolean isAdd) {
        // Decreasing from 1 asks before removing; increasing at or above inventory only shows the
        // max-inventory message. Example: carNumber 5, inventory 5, plus is refused.
        if (!isAdd && goods.getCarNumber() == 1) {
            showRemoveSingleGoodsDialog(goods);
        } else if (isAdd && goods.getCarNumber() >= goods.getInventory()) {
            showMessage("已达到最大库存");
        } else {
            // For status 1 or -3 with positive inventory below the cart count, minus drops
            // straight to inventory. Example: carNumber 7, inventory 3 gives dstNum 4, so the
            // count goes to 3 in one step; otherwise the change is ±1.
            if ((goods.getStatus() == 1 || goods.getStatus() == -3)
                            && goods.getInventory() > 0 && goods.getCarNumber() > goods.getInventory() && !isAdd) {
                int dstNum = goods.getCarNumber() - goods.getInventory();
                // 一次减掉
                mPresenter.setGoodsNumberStepNum(goods, false, dstNum);
            } else {
                // 一次加减1
                mPresenter.setGoodsNumberStepOne(goods, isAdd, "", false);
            }
        }
    }

    @Override
    public void onSelectedAll(boolean isShopSelect, boolean checked) {
        // Keeps the edit-mode select-all box and the adapter's shop header in step with the
        // adapter's all-selected state; the action button is enabled in both cases.
        mEditSelectAllCB.setChecked(checked);
        ((ShoppingCarAdapter) mRecyclerView.getAdapter()).setShopSelected(checked);
        mActionBtn.setEnabled(true);
    }

    @Override
    public void onSelected(Goods goods, boolean isShopSelect, boolean checked) {
        // With isShopSelect set, only the action button's enabled state changes; when unchecking,
        // it stays enabled only if the presenter still has goods marked for deletion. Other
        // selections are recorded by the presenter.
        if (isShopSelect) {
            if (checked) {
                mActionBtn.setEnabled(true);
            } else {
                mActionBtn.setEnabled(mPresenter.hasSelectedToDelete());
            }
        } else {
            mPresenter.setGoodsChecked(goods, checked);
        }
    }

    @Override
    public void onShopChecked(boolean isChecked) {
        // In edit mode the shop checkbox drives the delete selection and button; otherwise it is
        // passed to setGoodsChecked with null goods. selectAll runs in both modes.
        if (mPresenter.isEdit()) {
            mEditSelectAllCB.setChecked(isChecked);
            mActionBtn.setEnabled(isChecked);
        } else {
            mPresenter.setGoodsChecked(null, isChecked);
        }
        mPresenter.selectAll(isChecked);
    }

    @Override
    public void setOrderGoodsAllSelected(boolean isAllSelected) {
        ((ShoppingCarAdapter) mRecyclerView.getAdapter()).setShopSelected(isAllSelected);
    }

    @Override
    public void onDiscountClicked(Discount discount) {
        // Ignored unless the discount has a link with a non-empty jumpTo; the cast assumes the
        // host activity extends BaseActivity.
        if (discount == null || discount.getLink() == null || AppUtils.isEmpty(discount.getLink().getJumpTo())) {
            return;
        }
        // 跳转Uri
        AppInvokeHandler.handleInvoke(((BaseActivity) getActivity()), Uri.parse(discount.getLink().getJumpTo()));
    }

    @Override
    public void setListViewAdapter(ShoppingCarAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
        // A null adapter clears the list and skips all listener wiring.
        if (adapter != null) {
            adapter.setSelectedAllListener(this);
            adapter.setChangeGoodsNumListener(this);
            adapter.setGoodsSelectedListener(this);
            adapter.setDiscountClickListener(this);
            adapter.setOnShopCBCheckListener(this);

            adapter.setOnItemClickListener((adapter1, view, position) -> {
                // Row taps are ignored in edit mode so selecting for deletion does not open detail
                // pages.
                if (mPresenter.isEdit()) {
                    return;
                }
                MultiItemEntity entity = (MultiItemEntity) adapter1.getItem(position);
                if (entity == null) {
                    return;
                }
                // Type-2 rows carry a full Goods and open it directly; type-3 rows get a new Goods
                // holding only the addition's id.
                if (entity.getItemType() == 2) {
                    ShoppingCarAdapter.GoodsEntity goodsEntity =
                                    (ShoppingCarAdapter.GoodsEntity) entity;
                    gotoGoodsDetail(goodsEntity.goods);
                } else if (entity.getItemType() == 3) {
                    ShoppingCarAdapter.AdditionEntity additionEntity =
                                (ShoppingCarAdapter.AdditionEntity) entity;
                    Goods goods = new Goods();
                    goods.setId(additionEntity.addition.getId());
                    gotoGoodsDetail(goods);
                }
            });
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                if (view.getId() == R.id.btn_view_all_goods) {
                    // Any open weight-bundle dialog is closed before the new one opens, because
                    // mChangeGoodsNumDialog holds only one at a time.
                    if (mChangeGoodsNumDialog != null && mChangeGoodsNumDialog.isAdded()) {
                        mChangeGoodsNumDialog.dismiss();
                    }
                    // 查看所有称重商品
                    ShoppingCarAdapter.GoodsEntity goodsEntity =
                                    (ShoppingCarAdapter.GoodsEntity) adapter1.getItem(position);
                    showAllWeightDialog(view, goodsEntity.goods);
                }
            });
            adapter.setScarNumClickListener((position, goods, editText) -> {
                // Remembers which field and goods the keypad and complete button act on, then
                // shows the keypad.
                mEditScarNumView = editText;
                mEditScarNumGoods = goods;
                mInputMethodParent.setVisibility(View.VISIBLE);
                // Focus and scroll run 100 ms later on the fragment's view, so getView() must be
                // non-null when this click happens.
                getView().postDelayed(() -> {
                    mEditScarNumView.setFocusable(true);
                    mEditScarNumView.setFocusableInTouchMode(true);
                    mEditScarNumView.requestFocus();
                    mRecyclerView.smoothScrollToPosition(position);
                }, 100);
            });

            adapter.setGoodsLongClickListener((goods, view) -> {
                // The lambda reads mDelDialog when clicked, which works because the field is
                // assigned before the dialog is shown; confirming deletes the goods through the
                // presenter.
                mDelDialog = ScarDelDialog.Companion.create(v -> {
                    mDelDialog.dismiss();
                    mPresenter.deleteGoods(goods);
                });
                mDelDialog.show(getChildFragmentManager());
            });
        }
    }

    private void showAllWeightDialog(View view, Goods goods) {
        mShowingGoods = goods;
        // The dialog lists this goods' weight bundles; the callback gets the bundle entry and its
        // weight string.
        mChangeGoodsNumDialog = ScarChangeGoodsNumDialog.Companion.create(goods.getWeightBundleList(),
                        (weightGoods, weight) -> {
                            // A bundle with count 1 asks before removal. Otherwise the inventory
                            // check uses the outer goods, not the bundle entry, and drops it to
                            // inventory in one step; failing that, the entry is reduced by one,
                            // passing its weight and whether that weight is empty.
                            if (weightGoods.getCarNumber() == 1) {
                                showRemoveSingleGoodsDialog(weightGoods);
                            } else {
                                if ((goods.getStatus() == 1
                                                || goods.getStatus() == -3)
                                                && goods.getInventory() > 0
                                                && goods.getCarNumber() > goods.getInventory()) {
                                    int dstNum = goods.getCarNumber() - goods.getInventory();
                                    // 一次减掉
                                    mPresenter.setGoodsNumberStepNum(goods, false, dstNum);
                                } else {
                                    mPresenter.setGoodsNumberStepOne(weightGoods, false, weight,
                                                    AppUtils.isEmpty(weight));
                                }
                            }
                        });
        mChangeGoodsNumDialog.show(getChildFragmentManager());
    }

    @Override
    public void updateGoods() {
        // Runs only while the weight dialog is attached, and mShowingGoods is always set before
        // that dialog is created.
        if (mChangeGoodsNumDialog != null && mChangeGoodsNumDialog.isAdded()) {
            Goods goods = mPresenter.getGoodsById(mShowingGoods.getId());
            // If the goods is gone or has no weight bundles left, the dialog is closed instead of
            // refreshed.
            if (goods != null && goods.getWeightBundleList() != null
                            && goods.getWeightBundleList().size() > 0) {
                mChangeGoodsNumDialog.update(goods.getWeightBundleList());
            } else {
                // 没有称重商品后自动关闭称重商品对话框
                mChangeGoodsNumDialog.dismiss();
            }
        }
    }

    @Override
    public void setPayTotalMoney(int totalMoney, int totalOriginMoney, int totalDiscountPrice) {
        // 当有商品数量从0->1时  底部结算栏会显示  所以我们在设置支付金额时需要判断底部结算栏是否显示
        if (((ViewGroup) mBottomActionParent.getParent()).getVisibility() == View.GONE) {
            ((ViewGroup) mBottomActionParent.getParent()).setVisibility(View.VISIBLE);
        }
        // Money arrives as ints and is formatted by AppUtils.fPriceYN; the total is shown large,
        // size 18.
        mPayTotalMoney.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(totalMoney), 18));

        // Second line reads "total X, discount Y", using the original total and the discount
        // amount.
        mDiscountMoneyView.setText(String.format(Locale.getDefault(), "合计%s，已优惠%s", AppUtils.fPriceYN(totalOriginMoney),
                        AppUtils.fPriceYN(totalDiscountPrice)));
    }

    @Override
    public void setDeliverMoney(int totalDeliverMoney) {
        // Like setPayTotalMoney, this only ensures the checkout bar's parent is visible; the
        // delivery amount is not shown.
        if (((ViewGroup) mBottomActionParent.getParent()).getVisibility() == View.GONE) {
            ((ViewGroup) mBottomActionParent.getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeGoodsFinish() {
        // After a removal finishes, the action button is clickable again and edit mode ends in
        // both presenter and screen.
        mActionBtn.setClickable(true);
        mPresenter.setEdit(false);// removeGoodsFinish后 编辑状态取消
        changeEditStatus(false);
    }

    private boolean checkOutDevilerRange() {
        float delta = LocationManager.caculateDistance(ShoppingManager.getCurrentShop().getLatitude(),
                        ShoppingManager.getCurrentShop().getLongitude(),
                        LocationManager.getCurrentLocation() == null ? 0.0 : LocationManager.getCurrentLocation()
                                        .getLatitude(),
                        LocationManager.getCurrentLocation() == null ? 0.0 : LocationManager.getCurrentLocation()
                                        .getLongitude());
        return delta > 3000;
    }

    private void showRemoveSingleGoodsDialog(Goods goods) {
        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent("是否删除当前商品？");
        dialog.setNegativeButton("取消", null);
        // Confirming removes just this goods by passing a one-item list to removeGoods.
        dialog.setPositiveButton("确定",
                        (dialog1, which) -> mPresenter.removeGoods(Collections.singletonList(goods)));
        dialog.show(getContext());
    }

    private void showRemoveSelectedGoodsDialog() {
        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent("是否删除当前商品？");
        dialog.setNegativeButton("取消", null);
        // Confirming deletes whatever the presenter has marked as selected in edit mode.
        dialog.setPositiveButton("确定",
                        (dialog1, which) -> mPresenter.deleteSelectedGoods());
        dialog.show(getContext());
    }

    private void changeEditStatus(boolean isEdit) {
        // Entering edit mode swaps the pay area for select-all, clears every selection, and
        // relabels buttons to "Done" and "Delete"; Delete stays disabled until something is
        // selected.
        if (isEdit) {
            // 使其处于编辑状态
            mEditSelectAllParent.setVisibility(View.VISIBLE);
            mPayMoneyParent.setVisibility(View.GONE);
            mEditSelectAllCB.setChecked(false);
            ((ShoppingCarAdapter) mRecyclerView.getAdapter()).setShopSelected(false);
            mEditBtn.setText("完成");
            mActionBtn.setText("删除");
            mActionBtn.setEnabled(false);
        } else {
            // Leaving edit mode restores "Edit" and "Checkout" and sets the shop header from the
            // presenter's order selection. It also hides the keypad and forgets the edited field,
            // so the complete button needs a new quantity click first.
            mEditSelectAllParent.setVisibility(View.GONE);
            mPayMoneyParent.setVisibility(View.VISIBLE);
            mEditBtn.setText("编辑");
            mActionBtn.setText("结算");
            mActionBtn.setEnabled(true);
            ((ShoppingCarAdapter) mRecyclerView.getAdapter()).setShopSelected(mPresenter.isAllSelectedToOrder());

            mInputMethodParent.setVisibility(View.GONE);
            mEditScarNumGoods = null;
            mEditScarNumView = null;
        }
    }

    /**
     * A current shop status of 0 or below shows the "cannot deliver to this address" alert and
     * stops checkout.
     */
    private void gotoConfirmOrder() {
        // 判断是否在配送范围
        if (ShoppingManager.getCurrentShop().getStatus() <= 0) {
            new ContextAlertDialog().setDialogContent("非常抱歉，无法配送至当前地址").setPositiveButton("确定", null)
                            .show(getContext());
            return;
        }

        List<ShoppingCarPresenter.OrderBlock> list = mPresenter.getOrderList();
        if (list.size() <= 0) {
            showMessage("请选择商品");
            return;
        }

        // 把没有商品的店铺过滤掉
        List<ShoppingCarPresenter.OrderBlock> resultList = new ArrayList<>(list);
        Iterator<ShoppingCarPresenter.OrderBlock> it = resultList.iterator();
        while (it.hasNext()) {
            ShoppingCarPresenter.OrderBlock block = it.next();
            if (block.getOrderGoods() == null || block.getOrderGoods().size() <= 0) {
                it.remove();
            }
        }
        if (resultList.size() <= 0) {
            showMessage("请选择商品");
            return;
        }

        // One block with goods goes straight to confirmation; several let the user pick one in
        // SelectPayOrderDialog, which calls realConfirmOrder with the choice.
        if (resultList.size() == 1) {
            realConfirmOrder(resultList.get(0));
            return;
        }

        showOrderListDialog(resultList);
    }

    private void showOrderListDialog(List<ShoppingCarPresenter.OrderBlock> list) {
        SelectPayOrderDialog.create(list, this::realConfirmOrder).show(getChildFragmentManager());
    }

    private void realConfirmOrder(ShoppingCarPresenter.OrderBlock block) {
        List<Goods> list = block.getOrderGoods();
        if (list != null && list.size() > 0) {
            Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
            // The cast needs getOrderGoods to return an ArrayList; any other List type fails here
            // with ClassCastException.
            intent.putExtra("goods_list", (ArrayList<Goods>) list);
            long currentTimestamp = AppConfig.getServerTime();
            long lastScanTimestamp = AppConfig.getScanQrCodeAddGoodsLastTime();
            // The order counts as a scan order when server time minus the last scan-add time is at
            // most 30 * 60. Example: last 1000, now 2500 gives 1500, so true.
            intent.putExtra("is_scan_order", currentTimestamp - lastScanTimestamp <= 30 * 60);
            intent.putExtra("is_pre_sale_goods", block.isPreOrder());
            startActivityForResult(intent, REQC_CONFIRM);
        } else {
            showMessage("请选择商品");
        }
    }

    private void gotoGoodsDetail(Goods goods) {
        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
        // The SCAR source tag tells the detail page and its logging that the user came from the
        // cart.
        intent.putExtra("goods", goods);
        intent.putExtra("from", ServerLogApi.LogFrom.SCAR);
        startActivity(intent);
    }

    private void gotoScanQrcode() {
        startActivity(new Intent(getContext(), ScanQrcodeActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from order confirmation reloads the cart; cancels leave it as
        // is.
        if (requestCode == REQC_CONFIRM && resultCode == Activity.RESULT_OK) {
            // 刷新购物车数据
            mPresenter.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 扫一扫跳转
            case R.id.btn_scan_qrcode:
                gotoScanQrcode();
                break;
            // 编辑按钮事件
            case R.id.btn_edit:
                // The edit button toggles edit mode, but entering it is allowed only when the
                // presenter has goods.
                if (mPresenter.isEdit()) {
                    changeEditStatus(false);
                    mPresenter.setEdit(false);
                } else {
                    if (mPresenter.hasGoods()) {
                        changeEditStatus(true);
                        mPresenter.setEdit(true);
                    }
                }
                break;
            // 配送选择全部按钮事件
            case R.id.cb_order_select_all:
                // Reads the new state from the adapter's shop header, then applies it as
                // onShopChecked does.
                boolean isChecked = ((ShoppingCarAdapter) mRecyclerView.getAdapter()).isShopSelected();

                if (mPresenter.isEdit()) {
                    mEditSelectAllCB.setChecked(isChecked);
                    mActionBtn.setEnabled(isChecked);
                } else {
                    mPresenter.setGoodsChecked(null, isChecked);
                }

                mPresenter.selectAll(isChecked);
                break;
            // 编辑选择全部按钮事件
            case R.id.cb_edit_select_all:
                ((ShoppingCarAdapter) mRecyclerView.getAdapter())
                                .setShopSelected(mEditSelectAllCB.isChecked());
                mPresenter.selectAll(mEditSelectAllCB.isChecked());
                mActionBtn.setEnabled(mEditSelectAllCB.isChecked());
                break;
            // 完成按钮事件
            case R.id.btn_edit_complete:
                int num;
                // Reads the keypad-edited field, so a quantity click must have set
                // mEditScarNumView and mEditScarNumGoods. Empty or non-numeric text parses as 0.
                try {
                    num = Integer.valueOf(mEditScarNumView.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    num = 0;
                }
                // Values of 0 or below are reset to 1; values above inventory are clamped.
                // Example: inventory 8 and input 12 give 8, which is written back with the cursor
                // at the end.
                if (num <= 0) {
                    ToastUtils.showShortToast("请输入大于1的数量");
                    mEditScarNumView.setText(1 + "");
                    mEditScarNumView.setSelection(mEditScarNumView.getText().length());
                    num = 1;
                } else if (num > mEditScarNumGoods.getInventory()) {
                    ToastUtils.showShortToast("输入数量已超出最大库存");
                    num = mEditScarNumGoods.getInventory();
                    mEditScarNumView.setText(num + "");
                    mEditScarNumView.setSelection(mEditScarNumView.getText().length());
                }
                // The clamped count is sent to the presenter and the keypad is hidden.
                mPresenter.setGoodsNumber(mEditScarNumGoods, num);
                mInputMethodParent.setVisibility(View.GONE);
                break;
            // 结算按钮事件
            case R.id.btn_action:
                // The shared action button deletes the selection in edit mode; otherwise it logs a
                // click_order event with the user's uid and starts checkout.
                if (mPresenter.isEdit()) {
                    showRemoveSelectedGoodsDialog();
                } else {
                    MobclickAgent.onEvent(MishuApplication.getInstance(), "click_order",
                                    Collections.singletonMap("uid", "" + UserCenterManager.getUser().getUid()));
                    gotoConfirmOrder();
                }
                break;
        }
    }
}
