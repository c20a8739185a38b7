/*
 * Shows the user's coupons in a RecyclerView in one of two modes: a browse list whose data a
 * presenter fetches, or a pick mode that works on a list passed in through the arguments and lets
 * the user choose one usable coupon. The factory methods put the settings into the arguments,
 * onCreate reads them, onCreateView picks the layout from them, and onViewCreated sets up the
 * adapter. The presenter then calls back bindListData, onLoadedPage and onLoadError, with
 * cLoadedId carrying the paging cursor from one page to the next. Picks go to the host through
 * OnCouponsSelectedListener, while browse taps open a web page or an in-app action, which may
 * first wait for login.
 */
package com.lanterel.mishufresh.core.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.WebActivity;
import com.lanterel.mishufresh.core.coupons.contacts.CouponsListContact;
import com.lanterel.mishufresh.core.coupons.presenters.CouponsListPresenter;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.manager.AppInvokeHandler;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class CouponsListFragment extends BaseFragment implements Observer, CouponsListContact.View {
    /**
     * Type used when the arguments carry no list type, so it matches none of the three real list
     * types.
     */
    public static final int TYPE_NONE = 404;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_USED = 2;
    public static final int TYPE_INVALID = 3;
    private static final String EXTRA_LIST_TYPE = "extra_list_type";
    private static final String EXTRA_PICK_ONE = "extra_pick_one";
    private static final String EXTRA_COUPON_LIST = "extra_coupon_list";
    private static final String EXTRA_PICKED_ID = "extra_picked_id";
    /**
     * Request code for the login screen; onActivityResult uses it to run the action that was held
     * back for login.
     */
    private final int REQUEST_LOGIN = 0x25A;
    private CouponsListContact.Presenter cPresenter;
    private CouponAdapter cCouponAdapter;
    private ArrayList<Coupon> cCouponList;
    /**
     * Id reported with the last non-empty page, passed back to the presenter to ask for the next
     * page.
     */
    private long cLoadedId;
    /**
     * In-app action that needed login, saved so it can run again once login returns RESULT_OK.
     */
    private AppInvokeHandler.AppInvokeAction cInvokeAction;
    private RecyclerView cRecyclerView;
    private int cType;
    private boolean cPick;
    /**
     * True when the arguments carried a coupon list, so onViewCreated keeps that list instead of
     * starting an empty one.
     */
    private boolean cIsListFilled;
    private CheckBox cCBUseCoupon;
    /**
     * Coupon id chosen before this screen opened; -1 means no coupon.
     */
    private int cPrevId;
    private OnCouponsSelectedListener cOnCouponsSelectedListener;
    private Handler cHandler = new Handler();
    /**
     * Set while a jump is being handled so that a quick second tap does nothing; onResume clears
     * it.
     */
    private volatile boolean cClickedMsg;

    /**
     * Browse mode: only the list type is stored, and onViewCreated lets the presenter load the
     * data.
     */
    public static CouponsListFragment newInstance(int type) {
        CouponsListFragment fragment = new CouponsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LIST_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pick mode is always the normal type, so it gets the pick layout with the "don't use"
     * checkbox, and the list and the earlier choice travel in the arguments.
     */
    public static CouponsListFragment newPickInstance(ArrayList<Coupon> coupons, int preId) {
        CouponsListFragment fragment = new CouponsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LIST_TYPE, TYPE_NORMAL);
        bundle.putBoolean(EXTRA_PICK_ONE, true);
        bundle.putInt(EXTRA_PICKED_ID, preId);
        bundle.putSerializable(EXTRA_COUPON_LIST, coupons);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnCouponsSelectedListener, or this cast throws
        // ClassCastException.
        cOnCouponsSelectedListener = (OnCouponsSelectedListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments every field keeps its default (type 0, no picking, no list), so the
        // plain list layout and the presenter path are used.
        if (bundle == null) return;
        cType = bundle.getInt(EXTRA_LIST_TYPE, TYPE_NONE);
        cPick = bundle.getBoolean(EXTRA_PICK_ONE, false);
        cPrevId = bundle.getInt(EXTRA_PICKED_ID, -1);
        cCouponList = (ArrayList<Coupon>) bundle.getSerializable(EXTRA_COUPON_LIST);
        cIsListFilled = cCouponList != null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only TYPE_NORMAL uses the pick layout, which holds the usage link and the checkbox, even
        // when the fragment is not in pick mode.
        if (cType != TYPE_NORMAL)
            return inflater.inflate(R.layout.fragment_coupons_list, container, false);
        else
            return inflater.inflate(R.layout.fragment_coupons_pick, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_coupons_list);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .size(AppUtils.dp2px(getActivity(), 15.0f))
                .color(Color.TRANSPARENT)
                .build());
        // In browse mode the adapter starts with an empty list that the presenter fills later.
        if (!cIsListFilled) {
            cCouponList = new ArrayList<>();
        }
        // Only the used and invalid lists page through load-more; the normal list has no load-more
        // listener.
        if (cType != TYPE_NORMAL) {
            cCouponAdapter = new CouponAdapter(cCouponList);
            cCouponAdapter.bindToRecyclerView(cRecyclerView);
            cCouponAdapter.setOnLoadMoreListener(new InternalLoadMoreListener(), cRecyclerView);
        } else {
            cCouponAdapter = new CouponAdapter(cCouponList);
            view.findViewById(R.id.text_coupon_usage).setOnClickListener(new OnUsageClickListener());
            cCBUseCoupon = (CheckBox) view.findViewById(R.id.cb_use_coupon);

            if (cPick) {
                cCBUseCoupon.setVisibility(View.VISIBLE);
                cCBUseCoupon.setOnCheckedChangeListener(new OnDoNotUseCheckedChangeListener());

                // Move unusable coupons to the end of the list
                int length = cCouponList.size();
                // Each item is looked at once, and usable ones keep their place; for [A(1), B(0),
                // C(1)], B is moved to the end, giving [A, C, B], and length drops to 2 so B is
                // not looked at again. Because remove shifts the later items down, i stays the
                // same after a move.
                for (int i = 0; i < length; ) {
                    Coupon coupon = cCouponList.get(i);
                    coupon.selectionMode = true;
                    if (coupon.getShow_status() != 1) {
                        cCouponList.add(cCouponList.remove(i));
                        --length;
                        continue;
                    }
                    ++i;
                }

                // Selection mode is turned on before the earlier choice is marked, so the row can
                // show its selected state.
                cCouponAdapter.setSelectionModeEnable(true);
                // Marks the earlier choice, or checks the "don't use" box when preId is -1.
                updateForSelectedCoupon(cPrevId);

                cCouponAdapter.setOnItemClickListener(new OnPickItemClickListener());
                cCouponAdapter.bindToRecyclerView(cRecyclerView);

            } else {
                cCBUseCoupon.setVisibility(View.GONE);
                cCouponAdapter.setOnItemClickListener(new OnBrowseItemClickListener());
                cCouponAdapter.bindToRecyclerView(cRecyclerView);
            }
        }
        cCouponAdapter.setListType(cType);
        // The empty view is attached for every mode, so a pick list with no coupons shows it as
        // well.
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv_image);
        iv.setImageResource(R.drawable.ic_empty_coupon);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_text);
        tv.setText("您还没有优惠券~");
        cCouponAdapter.setEmptyView(emptyView);
        // In pick mode the list comes only from the arguments, so no presenter is created and
        // nothing is fetched.
        if (!cPick) {
            cPresenter = new CouponsListPresenter();
            cPresenter.setView(this);
            cPresenter.start(cType);
        }
    }

    /**
     * -1 means no coupon: the checkbox is checked and cannot be clicked, so it can only be cleared
     * by picking a coupon. Any other id unchecks it and lets the user tap it to drop the coupon.
     */
    private void updateForSelectedCoupon(int couponId) {
        cCBUseCoupon.setChecked(couponId == -1);
        cCBUseCoupon.setClickable(couponId != -1);
        cCouponAdapter.setSelectedItem(couponId);
    }

    private void executeJumpTo(String jumpTo) {
        // The flag is set before any navigation, so a second tap that arrives before the first
        // jump finishes is ignored.
        if (cClickedMsg) return;
        cClickedMsg = true;
        // A coupon with no target clears the flag at once, so later taps still work.
        if (jumpTo == null) {
            cClickedMsg = false;
            return;
        }
        String lowerJumpTo = jumpTo.toLowerCase();
        if (lowerJumpTo.startsWith("http://") || lowerJumpTo.startsWith("https://")) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.setData(Uri.parse(jumpTo));
            startActivity(intent);
        } else {
            AppInvokeHandler.InvokeResult result = AppInvokeHandler.handleInvoke((BaseActivity) getActivity(), Uri.parse(jumpTo));
            if (!result.isSucceed && result.failedReasion == AppInvokeHandler.InvokeResult.REASION_NEED_LOGIN) {
                cInvokeAction = result.action;
                // The flag stays set while the login screen is open; onResume clears it when the
                // user comes back.
                UserCenterManager.isLogin(this, REQUEST_LOGIN);
            } else {
                // Any result other than "needs login", whether it worked or failed, lets the next
                // tap go through.
                cClickedMsg = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a web page, the login screen or another action allows taps again.
        cClickedMsg = false;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reloads through the presenter, so it needs the presenter created in browse mode. The
        // paged types also get load-more turned back on, which the end of a list may have turned
        // off.
        cPresenter.refresh();
        switch (cType) {
            case TYPE_USED:
            case TYPE_INVALID:
                cCouponAdapter.setEnableLoadMore(true);
                break;
        }
    }

    @Override
    public void bindListData(List<Coupon> coupons) {
        cCouponAdapter.setNewData(coupons);
        cCouponAdapter.notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        cCouponAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the presenter after each page. A count of 0 marks the end of the list; any other
     * count stores the id as the cursor for the next page.
     */
    @Override
    public void onLoadedPage(long id, int count) {
        if (cCouponAdapter.isLoading()) {
            cCouponAdapter.loadMoreComplete();
        }
        if (count == 0) {
            cCouponAdapter.loadMoreEnd();
            // Load-more is turned off after a one-second delay, not right away, so the adapter's
            // end-of-list footer shows first.
            cHandler.postDelayed(() -> cCouponAdapter.setEnableLoadMore(false), 1000);
        } else {
            cLoadedId = id;
        }
    }

    @Override
    public void onLoadError() {
        if (cCouponAdapter.isLoading()) {
            cCouponAdapter.loadMoreFail();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Runs the saved action only if login worked and an action was actually waiting
                // for it.
                if (resultCode == Activity.RESULT_OK && cInvokeAction != null)
                    AppInvokeHandler.handleInvoke((BaseActivity) getActivity(), cInvokeAction);
                break;
        }
    }

    public interface OnCouponsSelectedListener {
        void onCouponsSelected(ArrayList<Coupon> couponList, Coupon selected);
    }

    private class OnUsageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), UsageActivity.class));
        }
    }

    private class OnDoNotUseCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Acts only when the box is checked and an earlier coupon was given, then tells the
            // host that no coupon is chosen.
            if (b && cPrevId != -1) {
                updateForSelectedCoupon(-1);
                cCouponAdapter.notifyDataSetChanged();
                cOnCouponsSelectedListener.onCouponsSelected(cCouponList, null);
            }
        }
    }

    private class OnPickItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Coupon coupon = (Coupon) adapter.getItem(position);
            if (coupon == null) return;
            // Coupons whose show status is not 1 cannot be chosen, so taps on them are ignored.
            if (coupon.getShow_status() != 1) return;

            int prevId = cCouponAdapter.getSelectedItemId();
            // The old row's position is found before the selection changes, so only the old row
            // and the new row need to be redrawn.
            int prevPosition = prevId != -1 ? cCouponAdapter.getItemIndexById(prevId) : -1;
            updateForSelectedCoupon(coupon.getId());
            if (prevPosition != -1) {
                cCouponAdapter.notifyItemChanged(prevPosition);
            }
            cCouponAdapter.notifyItemChanged(position);
            cOnCouponsSelectedListener.onCouponsSelected(cCouponList, coupon);
        }
    }

    private class OnBrowseItemClickListener implements BaseQuickAdapter.OnItemClickListener {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Coupon coupon = (Coupon) adapter.getItem(position);
            if (coupon == null) return;
            executeJumpTo(coupon.getJump_to());
        }
    }

    public class InternalLoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener {
        @Override
        public void onLoadMoreRequested() {
            // Asks for the page after the last one loaded; cLoadedId is 0 until the first
            // onLoadedPage call.
            cPresenter.loadNextPage(cLoadedId);
        }
    }
}
