/*
 * Shows a category browser: a column of first-level category labels, a three-column grid of
 * second-level labels that normally rides as the goods list's header, and the goods list itself,
 * all driven by a CategoryPersenter through the CategoryContract.View callbacks. Label taps pass
 * the tagged Category to the presenter, which sets category lists, selection positions and a
 * GoodsAdapter back on this view. The one second-level header view moves between the adapter's
 * header slot and the top of mChangeCategoryContainter. Once the list scrolls past it, a floating
 * label shows the selected second-level name, and tapping that label pins the grid above the list.
 * Cart and login events refresh the rows, and a successful add plays an animation toward the cart;
 * EventBus registration spans onCreateView to onDestroyView.
 */
package com.lanterel.mishufresh.core.category;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.address.CaptureLocationActivity;
import com.lanterel.mishufresh.core.category.adapters.GoodsAdapter;
import com.lanterel.mishufresh.core.category.interfaces.CategoryContract;
import com.lanterel.mishufresh.core.category.presenters.CategoryPersenter;
import com.lanterel.mishufresh.core.search.SearchGoodsActivity;
import com.lanterel.mishufresh.core.shopping.GoodsDetailActivity;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Location;
import com.lanterel.mishufresh.entity.event.GoodsListInvalidEventMessage;
import com.lanterel.mishufresh.entity.event.LoginEventMessage;
import com.lanterel.mishufresh.entity.event.SCarGoodsUpdateEventMessage;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.FlymeUtils;
import com.lanterel.mishufresh.utils.MIUIUtils;
import com.lanterel.mishufresh.widget.SearchEditText;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryFragment extends BaseFragment implements CategoryContract.View {
    /**
     * Request codes: REQC_LOGIN is handed to UserCenterManager.isLogin when an add or reduce tap
     * needs a login, and REQC_SELECT_LOCATION is matched in onActivityResult.
     */
    private static final int REQC_LOGIN = 1;
    private static final int REQC_SELECT_LOCATION = 2;
    @BindView(R.id.recycler_goods)
    RecyclerView mGoodsRecyclerView;
    @BindView(R.id.parent_frist_category)
    LinearLayout mFirstCategoryContainter;
    @BindView(R.id.btn_search)
    SearchEditText mSearchBtn;
    @BindView(R.id.parent_change_category)
    RelativeLayout mChangeCategoryContainter;
    @BindView(R.id.shop_invalid_hint_view)
    View mShopInvalidHintView;
    @BindView(R.id.curr_second_category_parent)
    LinearLayout mCurrSecondCategoryParent;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.status_bar_bg)
    View mStatusBarBgView;

    /**
     * Inflated once with no parent and reused across adapters; it may sit in only one parent at a
     * time, so every move removes it from its current parent before adding it elsewhere.
     */
    private View mSecondCategoryHeaderView;
    /**
     * The GridLayout inside the header that holds the second-level labels; setSecondCategorys
     * rebuilds it.
     */
    private GridLayout mSecondCategoryContainter;
    /**
     * The add button last tapped by a logged-in user, kept so addGoodsToCarSucceed can start the
     * fly-to-cart animation from its position.
     */
    private View mAddView;
    /**
     * Currently highlighted first-level label; compared by identity to ignore repeat taps and to
     * clear the old highlight.
     */
    private View mFirstCategorySelectedView;
    /**
     * Currently highlighted second-level label; its text is copied into the floating label.
     */
    private View mSecondCategorySelectedView;
    private CategoryPersenter mPresenter;
    /**
     * Category id requested from outside, possibly before the view exists; it stays zero until
     * selectCategory gets a positive id and is handed to the presenter in onCreateView.
     */
    private int mSelectedCategoryId;

    @BindView(R.id.view_net_disconnect)
    View mNetworkDisconnectView;

    /**
     * Ignores a tap on the label that is already selected; otherwise it notifies the presenter
     * first and then moves the highlight to the tapped view.
     */
    private View.OnClickListener mFirstCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mFirstCategorySelectedView) {
                return;
            }
            // The tag is the Category set in addFirstCategory.
            Category category = (Category) v.getTag();
            // 通知 presenter 切换一级分类
            mPresenter.selectedFirstCatetory(category,true);

            if (mFirstCategorySelectedView != null) {
                mFirstCategorySelectedView.setSelected(false);
            }
            v.setSelected(true);
            mFirstCategorySelectedView = v;
        }
    };
    /**
     * Same pattern as the first-level listener, but it also keeps the floating label text in step
     * with the new selection.
     */
    private View.OnClickListener mSecondCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 如果选项没有改变，则忽略
            if (v == mSecondCategorySelectedView) {
                return;
            }
            Category category = (Category) v.getTag();
            mPresenter.selectedSecondCatetory(category);

            // The identity check above rules out v being the old selection, so setting the new
            // highlight before clearing the old one cannot leave both unselected.
            v.setSelected(true);
            if (mSecondCategorySelectedView != null) {
                mSecondCategorySelectedView.setSelected(false);
            }
            mSecondCategorySelectedView = v;

            // 手动刷新二级分类容器
            mSecondCategoryContainter.invalidate();
            // Updates the floating label text even while it is hidden, so it is already correct
            // when scrolling reveals it.
            TextView textView = (TextView) mCurrSecondCategoryParent.getChildAt(0);
            textView.setText(((TextView) mSecondCategorySelectedView).getText());
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_category, container,
                false);
        ButterKnife.bind(this, rootView);
        // The spacer is sized to the status bar; changeStatusBarColor shows it as the bar's
        // background on API 19 and 20 and hides it from API 21 on.
        mStatusBarBgView.getLayoutParams().height = AppUtils.getStatusBarHeight(getActivity());
        // No parent here; the header gets one only when setGoodsAdapter or hideSecondCategory adds
        // it to the adapter, or showSecondCategory pins it.
        mSecondCategoryHeaderView = inflater.inflate(R.layout.view_second_category_header, null);
        mSecondCategoryContainter = (GridLayout) mSecondCategoryHeaderView
                .findViewById(R.id.parent_second_category);

        mGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mGoodsRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext
                ())
                .size(1)
                .color(ContextCompat.getColor(getContext(), R.color.divider_color))
                .build());

        // 当前页面选择的二级分类文本点击触发点
        mCurrSecondCategoryParent.setOnClickListener(v -> showSecondCategory());

        // 当商品列表超过二级分类时，显示悬浮框
        mGoodsRecyclerView.addOnScrollListener(new RecyclerView
                .OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At or above the top, the floating label hides; if the grid is pinned above the
                // list, any scroll returns it to the list; otherwise the label shows only past the
                // header's height.
                int scrollY = getScollYOffset();
                if (scrollY <= 0) {
                    mCurrSecondCategoryParent.setVisibility(View.GONE);
                } else if (mChangeCategoryContainter.getChildAt(0) == mSecondCategoryHeaderView) {
                    // 如果二级分类头部被替换到整个列表上，应当移除
                    hideSecondCategory();
                } else {
                    // With a 200 px header, an offset of 150 keeps the label hidden, while 200 or
                    // more shows it and copies the selected second-level text.
                    if (scrollY >= mSecondCategoryHeaderView.getHeight()) {
                        // 滑动超过了二级分类的位置，需要悬浮二级分类的文本
                        if (mCurrSecondCategoryParent.getVisibility() != View.VISIBLE) {
                            mCurrSecondCategoryParent.setVisibility(View.VISIBLE);
                            TextView textView = (TextView) mCurrSecondCategoryParent.getChildAt(0);
                            textView.setText(((TextView) mSecondCategorySelectedView).getText());
                        }
                    } else {
                        // 未到达二级分类的位置，不应该显示
                        if (mCurrSecondCategoryParent.getVisibility() != View.GONE) {
                            mCurrSecondCategoryParent
                                    .setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        mRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh asks the presenter to reload; the spinner stops only when
        // refreshGoodsComplete is called.
        mRefreshLayout.setOnRefreshListener(() -> mPresenter.refreshGoods());

        mSearchBtn.setOnClickListener(v -> gotoSearch());

        // The presenter is created only after all views are bound and listeners attached, and the
        // pending category id is handed over before start().
        mPresenter = new CategoryPersenter(this);
        mPresenter.selectCategory(mSelectedCategoryId);
        mPresenter.start();

        changeStatusBarColor();
        // Registered here and unregistered in onDestroyView so the subscribers, which touch bound
        // views, live exactly as long as the view.
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Ignores ids of zero or below, stores the id so onCreateView can apply it later, and forwards
     * it right away only when the fragment is added and the presenter exists.
     */
    public void selectCategory(int categoryId) {
        if (categoryId <= 0) {
            return;
        }
        mSelectedCategoryId = categoryId;
        if (isAdded() && mPresenter != null) {
            mPresenter.selectCategory(mSelectedCategoryId);
        }
    }

    /**
     * Re-applies the white status bar each time the fragment is shown again through show/hide.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            changeStatusBarColor();
        }
    }

    /**
     * API 19 and 20 cannot color the status bar, so the white spacer view fills in; from API 21
     * the window itself is colored and the spacer hidden. From API 23 the light-status-bar flag
     * requests dark icons; setSystemUiVisibility replaces all other system UI flags with this
     * single one. The MIUI and Flyme helpers then request dark icons on those systems too.
     */
    private void changeStatusBarColor() {
        //set the status bar color to white
        int whiteColor = ContextCompat.getColor(getActivity(), R.color.white);
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            mStatusBarBgView.setVisibility(View.VISIBLE);
            mStatusBarBgView.setBackgroundColor(whiteColor);
        } else if (Build.VERSION.SDK_INT >= 21) {
            mStatusBarBgView.setVisibility(View.GONE);
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(whiteColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        MIUIUtils.setStatusBarLightMode(getActivity().getWindow(), true);
        FlymeUtils.setStatusBarDarkIcon(getActivity(), true);
    }

    /**
     * Pins the second-level grid above the list; it needs an adapter because that is where the
     * header lives until now.
     */
    private void showSecondCategory() {
        GoodsAdapter adapter = (GoodsAdapter) mGoodsRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // 隐藏悬浮二级分类
        mCurrSecondCategoryParent.setVisibility(View.GONE);
        // Must come before addView: the header cannot be added to the container while it still has
        // the adapter as parent.
        adapter.removeHeaderView(mSecondCategoryHeaderView);
        mChangeCategoryContainter.addView(mSecondCategoryHeaderView, 0);
    }

    /**
     * Reverses showSecondCategory: unpins the grid, puts it back into the list, and shows the
     * floating label in its place.
     */
    private void hideSecondCategory() {
        mChangeCategoryContainter.removeView(mSecondCategoryHeaderView);
        GoodsAdapter adapter = (GoodsAdapter) mGoodsRecyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Adds the header only when the adapter has none, so scrolling repeatedly never inserts it
        // twice.
        if (adapter.getHeaderLayoutCount() == 0) {
            adapter.addHeaderView(mSecondCategoryHeaderView);
        }
        // 显示悬浮二级分类
        mCurrSecondCategoryParent.setVisibility(View.VISIBLE);
    }

    /**
     * 获取商品列表在Y方向上的滑动偏移
     *
     * @return the Y
     */
    public int getScollYOffset() {
        // Estimates the offset assuming position 0 is the header and every goods row has the same
        // height as the first visible one. With position 3 visible, row height 100, header height
        // 240 and a row top of -30, the result is 2*100 + 240 + 30 = 470. It returns 0 when
        // nothing is laid out.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mGoodsRecyclerView
                .getLayoutManager();
        int pos = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(pos);
        if (itemView == null) {
            return 0;
        }
        // 第一个可见项为二级分类头部时，直接取其偏移
        if (itemView instanceof ViewGroup && ((ViewGroup) itemView).getChildAt(0) ==
                mSecondCategoryHeaderView) {
            // The header is wrapped by the adapter, so the offset is how far the wrapper's top has
            // moved above the list's top.
            return -itemView.getTop();
        }
        int itemHegiht = itemView.getHeight();
        int secondCategoryHegiht = mSecondCategoryHeaderView.getHeight();
        return (pos - 1) * itemHegiht + secondCategoryHegiht - itemView.getTop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoodsInvalidEvent(GoodsListInvalidEventMessage msg) {
    }

    /**
     * Rebinds every row after a login event so the rows are redrawn under the new login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEventMessage msg) {
        RecyclerView.Adapter adapter = mGoodsRecyclerView.getAdapter();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSCarGoodsNumberUpdate(SCarGoodsUpdateEventMessage msg) {
        // Refreshes only when the current adapter is a GoodsAdapter; any other adapter, or none,
        // is left alone.
        GoodsAdapter adapter = mGoodsRecyclerView.getAdapter() instanceof GoodsAdapter ?
                (GoodsAdapter) mGoodsRecyclerView.getAdapter() : null;
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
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
    public void setNetworkDisconnect(boolean disconnect) {
        // The retry button restarts the presenter; the listener is set again on each call, which
        // simply replaces the previous one.
        mNetworkDisconnectView.setVisibility(disconnect ? View.VISIBLE : View.GONE);
        mNetworkDisconnectView.findViewById(R.id.btn_refresh).setOnClickListener(v ->
                mPresenter.start()
        );
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void hideEmptyView() {

    }

    private void gotoSearch() {
        startActivity(new Intent(getActivity(), SearchGoodsActivity.class));
    }

    @Override
    public void setLocationOutRange() {
        // The positive button asks the presenter to switch to the shop near the current location;
        // the negative button has no listener and only closes the dialog.
        new ContextAlertDialog()
                .setDialogContent("是否切换当前定位附近的门店？")
                .setPositiveButton("是", (dialog, which) -> {
                    mPresenter.changeToNearbyShop();
                })
                .setNegativeButton("否", null)
                .show(getContext());
    }

    @Override
    public void setShopInvalid(boolean invalid) {
        // The hint opens the location picker only while the shop is invalid; the click listener is
        // removed otherwise so a hidden hint holds no action.
        mShopInvalidHintView.setVisibility(invalid ? View.VISIBLE : View.GONE);
        if (invalid) {
            mShopInvalidHintView.setOnClickListener(v -> gotoSelectLocation());
        } else {
            mShopInvalidHintView.setOnClickListener(null);
        }

    }

    @Override
    public void setFirstCategorySelected(int position) {
        // Positions past the last label are ignored. Unlike the click listener, this only moves
        // the highlight and does not notify the presenter.
        if (mFirstCategoryContainter != null && position < mFirstCategoryContainter.getChildCount
                ()) {
            View child = mFirstCategoryContainter.getChildAt(position);
            if (child != mFirstCategorySelectedView) {
                child.setSelected(true);
                if (mFirstCategorySelectedView != null) {
                    mFirstCategorySelectedView.setSelected(false);
                }
                mFirstCategorySelectedView = child;
            }
        }
    }

    @Override
    public void setSecondCategorySelected(int position) {
        if (mSecondCategoryContainter != null) {
            // getChildAt gives null for an out-of-range position, which makes the call a no-op.
            // The floating label text is updated together with the highlight.
            View child = mSecondCategoryContainter.getChildAt(position);
            if (child == null) {
                return;
            }
            if (child != mSecondCategorySelectedView) {
                child.setSelected(true);
                if (mSecondCategorySelectedView != null) {
                    mSecondCategorySelectedView.setSelected(false);
                }
                mSecondCategorySelectedView = child;

                TextView textView = (TextView) mCurrSecondCategoryParent.getChildAt(0);
                textView.setText(((TextView) mSecondCategorySelectedView).getText());
            }
        }
    }

    @Override
    public void refreshGoodsComplete() {
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setFirstCategorys(List<Category> categories) {
        // Rebuilds the column from scratch and highlights the first entry; a null or empty list
        // leaves the column empty.
        mFirstCategoryContainter.removeAllViews();
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                addFirstCategory(categories.get(i));
                if (i == 0) {
                    View selectedView = mFirstCategoryContainter.getChildAt(0);
                    selectedView.setSelected(true);
                    mFirstCategorySelectedView = selectedView;
                }
            }
        }
    }

    @Override
    public void setSecondCategorys(List<Category> categories) {
        // Padding is reset first so an empty list leaves the grid with no padding, and the 15 dp
        // padding comes back only when there are labels.
        mSecondCategoryContainter.removeAllViews();
        mSecondCategoryContainter.setPadding(0, 0, 0, 0);
        if (categories != null && categories.size() > 0) {
            int padding = AppUtils.dp2px(getContext(), 15);
            mSecondCategoryContainter.setPadding(padding, padding, padding, padding);

            mSecondCategoryContainter.setColumnCount(3);
            // Row count is the ceiling of size/3: 7 labels give 7/3 = 2 plus 1 for the remainder,
            // so 3 rows, and 6 labels give exactly 2.
            mSecondCategoryContainter.setRowCount(categories.size() % 3 == 0 ? categories.size() /
                    3 : categories.size() / 3 + 1);
            for (int i = 0; i < categories.size(); i++) {
                // Label i goes to row i/3 and column i%3, so index 4 lands in row 1, column 1; the
                // first label starts highlighted.
                View view = addSecondCategory(i / 3, i % 3, categories.get(i),
                        mSecondCategoryContainter);
                if (i == 0) {
                    view.setSelected(true);
                    mSecondCategorySelectedView = view;
                }
            }
        }
    }

    @Override
    public void setGoodsAdapter(GoodsAdapter adapter) {
        adapter.setAttachInfo(this);
        if (adapter.getHeaderLayoutCount() > 0) {
            adapter.removeAllHeaderView();
        }
        if (mCurrSecondCategoryParent.getVisibility() == View.VISIBLE || mChangeCategoryContainter
                .getChildAt(0) == mSecondCategoryHeaderView) {
            mChangeCategoryContainter.removeView(mSecondCategoryHeaderView);
            mCurrSecondCategoryParent.setVisibility(View.GONE);
        }

        adapter.addHeaderView(mSecondCategoryHeaderView);
        mGoodsRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> gotoGoodsDetail((Goods)
                adapter1.getItem(position)));
        adapter.setListeners((addView, goods) -> {
            if (!UserCenterManager.isLogin(this, REQC_LOGIN)) {
                return;
            }
            mAddView = addView;
            mPresenter.addToShoppingCar(goods);
        }, (reduceView, goods) -> {
            if (!UserCenterManager.isLogin(this, REQC_LOGIN)) {
                return;
            }
            mPresenter.reduceToShoppingCar(goods);
        });
    }

    @Override
    public void addGoodsToCarSucceed() {
        // Does nothing if no add button was recorded or MainActivity reports no cart position.
        if (mAddView == null) {
            return;
        }
        Pair<Point, Point> info = MainActivity.getShopingCarLocationInWindow();
        if (info == null) {
            return;
        }
        int[] location = new int[2];
        mAddView.getLocationInWindow(location);
        Point addPoint = new Point(location[0], location[1]);

        // The target is centred within a span of width info.second.x starting at info.first.x, one
        // button height above info.first.y. With first (600,1800), second.x 120 and a 40 px
        // button, it lands at (640,1760).
        int x = (info.second.x - mAddView.getWidth()) / 2 + info.first.x;
        int y = info.first.y - mAddView.getHeight();
        Point shopingCarPoint = new Point(x, y);
        AppUtils.animationGoodsAddToCar(getActivity(), addPoint, shopingCarPoint);
    }

    /**
     * Builds one full-width, single-line, ellipsized label whose height is five times the dp_10
     * dimension. The Category goes in the tag for the click listener.
     */
    private void addFirstCategory(Category category) {
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.first_category_item_bg);
        textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color
                .first_category_text_color));
        textView.setTextSize(14);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, padding * 5));
        textView.setText(category.getName());
        mFirstCategoryContainter.addView(textView);

        textView.setTag(category);
        textView.setOnClickListener(mFirstCategoryClickListener);
    }

    /**
     * Builds one second-level label and places it at (row, col). Column 0 is left-aligned with no
     * left margin, column 1 centred and column 2 right-aligned, each with a 4 dp left margin;
     * every row but the first gets a 10 dp top margin.
     */
    private View addSecondCategory(int row, int col, Category category, GridLayout container) {
        int padding = AppUtils.dp2px(getContext(), 8);
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.second_category_item_bg);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color
                .app_content_text_light_color));
        textView.setTextSize(12);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(padding, 0, padding, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setText(category.getName());
        textView.setTag(category);
        textView.setSelected(false);

        GridLayout.Spec rowSpec = GridLayout.spec(row);
        GridLayout.Spec columSpec = GridLayout.spec(col);
        // Before the first layout the grid's width is 0, so it falls back to the screen width
        // minus the first-level column's width.
        int containerWidth = container.getWidth() == 0 ? AppUtils.getScreenSize(getActivity()).x
                - getResources().getDimensionPixelOffset(R.dimen
                .category_fragment_frist_category_width) : container.getWidth();

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columSpec);
        int gravity;
        if (col == 0) {
            gravity = Gravity.LEFT;
        } else if (col == 1) {
            gravity = Gravity.CENTER;
        } else {
            gravity = Gravity.RIGHT;
        }
        layoutParams.setGravity(gravity);
        layoutParams.topMargin = row == 0 ? 0 : AppUtils.dp2px(getContext(), 10);
        // Three equal cells from the width minus twice 19 dp; for a 900 px grid at 3 px per dp,
        // (900 - 114) / 3 = 262 px.
        layoutParams.width = (containerWidth - AppUtils.dp2px(getContext(), 19) * 2) / 3;
        layoutParams.leftMargin = col == 0 ? 0 : AppUtils.dp2px(getContext(), 4);
        layoutParams.height = AppUtils.dp2px(getContext(), 26);
        container.addView(textView, layoutParams);
        textView.setOnClickListener(mSecondCategoryClickListener);
        return textView;
    }

    private void gotoGoodsDetail(Goods goods) {
        // Passes the tapped goods under the key goods and marks the source as
        // ServerLogApi.LogFrom.CATEGORY under the key from.
        startActivity(new Intent(getContext(), GoodsDetailActivity.class).putExtra("goods", goods)
                .putExtra("from", ServerLogApi.LogFrom.CATEGORY));
    }

    private void gotoSelectLocation() {
        startActivityForResult(new Intent(getContext(), CaptureLocationActivity.class),
                REQC_SELECT_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location picker's result is handled: a non-null Location under the key location
        // is forwarded to the presenter, and anything else is ignored.
        if (requestCode == REQC_SELECT_LOCATION && data != null) {
            Location location = (Location) data.getSerializableExtra("location");
            if (location != null) {
                mPresenter.setLocationChanged(location);
            }
        }
    }

}
