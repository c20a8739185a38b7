/*
 * Shows one tab of the user's orders, filtered by a status string passed in the arguments, and
 * routes each order's buttons to the matching follow-up screen. An OrdersPresenter does the
 * loading: create() starts it, and it reports back through bindListData, onLoadedPage and
 * onLoadError. Pull-to-refresh and load-more call back into it through refresh and loadNextPage.
 * Order-status events from EventBus only set a flag, and onResume turns that flag into a reload.
 * The "buy again" action chains two steps: an order-detail request, then adding the goods to the
 * cart for the current shop.
 */
package com.lanterel.mishufresh.core.orders;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.express.ExpressTraceActivity;
import com.lanterel.mishufresh.core.orders.contacts.OrdersContract;
import com.lanterel.mishufresh.core.orders.presenters.OrdersPresenter;
import com.lanterel.mishufresh.core.payment.OrderPaid;
import com.lanterel.mishufresh.core.receipt.ReceiptDetailActivity;
import com.lanterel.mishufresh.core.refund.RefundProgressActivity;
import com.lanterel.mishufresh.entity.Goods;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.entity.UserOrder;
import com.lanterel.mishufresh.entity.event.OrderStatusChangedMessage;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.api.ServerLogApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.ContextAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrdersFragment extends BaseFragment implements OrdersContract.View, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Argument key read in onCreate. Its value should be one of the STATUS_* strings below: a
     * missing key falls back to STATUS_ALL, and getTitle rejects any other value.
     */
    public static final String EXTRA_ORDER_STATUS = "ORDERS_TYPE";
    public static final String STATUS_ALL = "all";
    public static final String STATUS_PAY = "pay";
    public static final String STATUS_DELIVERY = "delivery";
    public static final String STATUS_ACCEPT = "accept";
    public static final String STATUS_COMPLETE = "complete";

    private RecyclerView cRecyclerView;
    private SwipeRefreshLayout cRefreshLayout;
    private OrdersAdapter cOrdersAdapter;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. It is used only to delay turning off load-more by 1000 ms.
     */
    private Handler cHandler = new Handler();
    private String cOrderType;
    private OrdersContract.Presenter cPresenter;
    /**
     * Page number from the last non-empty page reported to onLoadedPage, handed back to the
     * presenter on load-more. An empty page leaves it unchanged, so it starts at 0 until the first
     * non-empty page arrives.
     */
    private long cCurrentPage;
    /**
     * False until the first onLoadedPage, then true only if the latest page had items. While
     * false, onLoadMoreRequested ignores scroll-triggered requests.
     */
    private boolean cLoadMoreEnable;
    private volatile boolean cIsCreated;
    private volatile boolean cIsCreating;
    /**
     * Set by onAnOrderChanged and cleared in onResume. A change that arrives while this tab is in
     * the background therefore causes one reload the next time the fragment resumes.
     */
    private boolean cRefresh;
    private boolean cHasChanges;

    /**
     * Host activity, cast in onAttach. Its getCurrentTab value is compared with cOrderType, so the
     * host's tab identifiers must be the same STATUS_* strings for the visibility check in
     * onLoadedPage to match.
     */
    private MasterInterface cMasterInterface;

    public static OrdersFragment newInstance(String type) {
        Bundle args = new Bundle();
        ///订单类型
        args.putString(EXTRA_ORDER_STATUS, type);
        OrdersFragment fragment = new OrdersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a status string to its tab title resource. Any other value throws
     * IllegalArgumentException, and a null type throws NullPointerException from the switch on a
     * String.
     */
    public static String getTitle(Context context, String type) {
        String title;
        switch (type) {
            case STATUS_ALL:
                title = context.getString(R.string.all_orders);
                break;
            case STATUS_PAY:
                title = context.getString(R.string.wait_for_paying);
                break;
            case STATUS_DELIVERY:
                title = context.getString(R.string.wait_for_delivery);
                break;
            case STATUS_ACCEPT:
                title = context.getString(R.string.wait_for_accepting);
                break;
            case STATUS_COMPLETE:
                title = context.getString(R.string.completed);
                break;
            default:
                throw new IllegalArgumentException("ERROR:402 MESSAGE:不支持的订单状态：" + type);
        }
        return title;
    }

    /**
     * 联系在线客服
     */
    private void askForCallingService() {
        // Asks for confirmation before dialing. The message is formatted with the displayed
        // service number; "yes" goes on to the permission check in callOnlineService.
        ContextAlertDialog dialog = new ContextAlertDialog();
        dialog.setDialogContent(getString(R.string.call_service_dialog_tip, getString(R.string.service_number_text)));
        dialog.setNegativeButton(getString(R.string.no), (dialog1, which) -> {
            dialog1.cancel();
        });
        dialog.setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
            callOnlineService();
        });
        dialog.show(getContext());
    }

    private void callOnlineService() {
        // If CALL_PHONE is not granted yet, the system asks the user. The answer comes back to
        // onRequestPermissionsResult under REQUEST_CALL, which dials only on a grant.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            makeAPhoneCall();
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        }
    }

    private void makeAPhoneCall() {
        String phoneNumber = getString(R.string.service_number);
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + phoneNumber));
        //queryIntentActivities 获取系统能够发送意图的应用
        if (getActivity().getPackageManager().queryIntentActivities(call, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            startActivity(call);
        } else {
            ToastUtils.showShortToast(getString(R.string.no_app_to_call));
        }
    }

    /**
     * Request code that ties the CALL_PHONE request in callOnlineService to its result in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL = 0xCA;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CALL:
                // grantResults can be empty when the permission request is interrupted. On a
                // denial nothing happens and no message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeAPhoneCall();
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement MasterInterface.
        cMasterInterface = (MasterInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are mandatory, so a fragment built without newInstance fails here. A bundle
        // lacking the key still works and shows all orders.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("ERROR:401 MESSAGE:缺少必要参数");
        }
        cOrderType = bundle.getString(EXTRA_ORDER_STATUS, OrdersFragment.STATUS_ALL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so status events arrive only while a view
        // exists. The flag they set survives until onResume.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // create() needs getView() and getContext(), so it runs only after the view and activity
        // exist.
        create();
    }

    /**
     * Starting the presenter must lead to bindListData before any paging callback. refresh,
     * onLoadedPage and onLoadError all use cOrdersAdapter and cRefreshLayout, which are null until
     * then.
     */
    private void create() {
        cIsCreating = true;
        cRefreshLayout = (SwipeRefreshLayout) (getView().findViewById(R.id.refresh_layout));
        cRecyclerView = (RecyclerView) getView().findViewById(R.id.list_orders);
        cRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorAccent));
        cRefreshLayout.setOnRefreshListener(this);
        cRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fully transparent 10 dp divider only adds vertical spacing between order rows.
        cRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .size(AppUtils.dp2px(getContext(), 10)).color(0x00000000).build());
        cPresenter = new OrdersPresenter();
        cPresenter.setView(this);
        cPresenter.start(cOrderType);
        cIsCreating = false;
        cIsCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cRefresh) {
            cRefresh = false;
            ///重新加载刷新
            cPresenter.refresh();
        }
    }

    /**
     * Decides whether this tab's list is affected. The all-orders tab always reloads. The unpaid,
     * awaiting-shipment and in-delivery tabs (status 0, 1, 2) reload when an order leaves or
     * enters their status. The completed tab reloads only when an order becomes 3. Example: paying
     * an order sends prev 0 and status 1, which flags the all, pay and delivery tabs but not
     * accept or complete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnOrderChanged(OrderStatusChangedMessage message) {
        switch (cOrderType) {
            case STATUS_ALL:
                cRefresh = true;
                break;
            case STATUS_PAY:
                if (message.getPrevStatus() == 0
                        || message.getStatus() == 0) {
                    cRefresh = true;
                }
                break;
            case STATUS_DELIVERY:
                if (message.getPrevStatus() == 1
                        || message.getStatus() == 1) {
                    cRefresh = true;
                }
                break;
            case STATUS_ACCEPT:
                if (message.getPrevStatus() == 2
                        || message.getStatus() == 2) {
                    cRefresh = true;
                }
                break;
            case STATUS_COMPLETE:
                if (message.getStatus() == 3) {
                    cRefresh = true;
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void bindListData(List<UserOrder> list) {
        // Builds a new adapter around the presenter's list and attaches the click and load-more
        // listeners. A preset empty view with a "no orders yet" text is shown whenever the list
        // has no rows.
        cOrdersAdapter = new OrdersAdapter(list);
        cOrdersAdapter.bindToRecyclerView(cRecyclerView);
        cOrdersAdapter.setOnItemClickListener(this);
        cOrdersAdapter.setOnItemChildClickListener(this);
        cOrdersAdapter.setOnLoadMoreListener(this, cRecyclerView);
        View emptyView = getLayoutInflater().inflate(R.layout.view_empty_default, null);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.iv_image);
        imageView.setImageResource(R.drawable.ic_empty_order);
        TextView textView = (TextView) emptyView.findViewById(R.id.tv_text);
        textView.setText("您还没有订单~");
        cOrdersAdapter.setEmptyView(emptyView);
    }

    @Override
    public void refresh() {
        // Only redraws existing rows; it does not request data.
        cOrdersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadedPage(long currentPage, int size) {
        cLoadMoreEnable = size != 0;
        if (cRefreshLayout.isRefreshing()) {
            cRefreshLayout.setRefreshing(false);
            // Re-enabled after a pull-to-refresh because an earlier empty page may have turned
            // load-more off.
            cOrdersAdapter.setEnableLoadMore(true);
        }
        if (cOrdersAdapter.isLoading()) {
            cOrdersAdapter.loadMoreComplete();
        }
        if (size == 0) {
            cOrdersAdapter.loadMoreEnd();
            // If this tab is the visible one, load-more is switched off after 1000 ms, so the end
            // state set by loadMoreEnd stays on screen for a moment. Hidden tabs switch it off at
            // once.
            if (cMasterInterface.getCurrentTab().equals(cOrderType)) {
                //当前页可见时延迟关闭加载更多
                cHandler.postDelayed(() -> cOrdersAdapter.setEnableLoadMore(false), 1000);
            } else {
                cOrdersAdapter.setEnableLoadMore(false);
            }
        } else {
            cCurrentPage = currentPage;
        }
    }

    @Override
    public void onLoadError() {
        // A failed load-more is marked here, and the pull-to-refresh spinner is stopped.
        if (cRefreshLayout.isRefreshing()) {
            cRefreshLayout.setRefreshing(false);
        }
        // Only an in-progress load-more is marked as failed; a failed refresh just stops the
        // spinner.
        if (cOrdersAdapter.isLoading()) {
            cOrdersAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRefresh() {
        cPresenter.refresh();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem returns null for a position outside the data, which is ignored. The order id is
        // the only data passed to the progress screen.
        UserOrder order = (UserOrder) adapter.getItem(position);
        if (order == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ProgressActivity.class);
        intent.putExtra("extra_order_id", order.getId());
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        UserOrder order = (UserOrder) adapter.getItem(position);
        if (order == null) {
            return;
        }
            // The status codes match those in onAnOrderChanged. The same button ids mean different
            // actions per status. The pay button pays in 0 and opens delivery tracking in 2. The
            // cancel button cancels in 1 and opens a return in 3. The service button calls support
            // in 1 and 2 and reorders in 3.
            switch (order.getStatus()) {

                //*****************  待付款状态 *************************
                case 0: {
                    if (view.getId() == R.id.text_btn_pay_immediately) {
                        ///从订单跳到支付界面
                        MobclickAgent.onEvent(getContext(), "click_pay");
                        // The payment screen receives a summary built from the list row. The order
                        // id also serves as the order number, and shipping type 2 marks in-store
                        // pickup.
                        Intent intent = new Intent(getActivity(), PayOrderActivity.class);
                        OrderPaid orderPaid = new OrderPaid();
                        // 单号
                        orderPaid.setOrderId(order.getId());
                        // 支付价格
                        orderPaid.setTotalPrice(order.getPrice());
                        ///数量
                        orderPaid.setTotalCount(order.getGoodsCount());
                        orderPaid.setOrderNumber(String.valueOf(order.getId()));
                        ///图片
                        orderPaid.setGoodsPics(order.getGoodsPics());
                        ///是否余额
                        orderPaid.setWalletPaid(order.getWalletPaid());
                        ///是否门店自提
                        orderPaid.setBuyInShop(order.getShippingType() == 2);
                        intent.putExtra("extra_goods_info", orderPaid);
                        startActivity(intent);
                    }
                }
                break;

                //*****************  待发货状态 支付完成后... *************************
                case 1: {
                    if (view.getId() == R.id.text_btn_cancel_order) {
                        ///取消，申请退款
                        Intent intent = new Intent(getContext(), CancelActivity.class);
                        intent.putExtra("extra_order_id", order.getId());///只传递 id
                        startActivity(intent);
                    } else if (view.getId() == R.id.text_btn_contact_service) {
                        askForCallingService();
                    }
                }
                break;

                //*****************  配送中状态 *************************
                case 2: {
                    if (view.getId() == R.id.text_btn_contact_service) {
                        askForCallingService();
                    } else if (view.getId() == R.id.text_btn_pay_immediately) {
                         ///查看物流信息
                        Intent intent = new Intent(getActivity(), ExpressTraceActivity.class);
                        intent.putExtra("orderStatus", order.getStatus());
                        intent.putExtra("shippingType", order.getShippingType());
                        intent.putExtra("createTime", order.getCreateTime());
                        intent.putExtra("exPerson", order.getExUser());
                        intent.putExtra("exPhone", order.getExUserPhone());
                        intent.putExtra("exTime", order.getExTime());
                        intent.putExtra("exName", order.getExName());
                        intent.putExtra("exId", order.getExId());
                        intent.putExtra("finishTime", order.getFinishTime());
                        startActivity(intent);
                    }
                }
                break;

                //*****************  已完成状态 *************************
                case 3: {
                    if (view.getId() == R.id.text_btn_cancel_order) {
                        ///申请退货
                        Intent intent = new Intent(getActivity(), RefundProgressActivity.class);
                        // An after-sale id of 0 means no return exists yet, so the refund screen
                        // starts from the order id. Otherwise it opens the existing after-sale
                        // record.
                        if (order.getAfterId() == 0) {
                            intent.putExtra("order_id", order.getId());
                        } else {
                            intent.putExtra("sale_id", order.getAfterId());
                        }
                        startActivity(intent);
                    } else if (view.getId() == R.id.text_btn_contact_service) {
                        ///再来一单
                        if (ShoppingManager.getCurrentShop().getId() == order.getShopId()) {
                            addGoodsInSCar(order);
                        } else {
                            final Shop tempShop = ShoppingManager.getShopById(order.getShopId());
                            if (tempShop == null) {
                                ToastUtils.showShortToast("无法找到订单所属门店，无法下单");
                                return;
                            }
                            final UserOrder tempOrder = order;
                            new ContextAlertDialog().setDialogContent("商品订单超出门店配送范围，是否切换门店？")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("切换门店", (dialog12, which) -> {
                                        ShoppingManager.setCurrentShop(tempShop, true);
                                        addGoodsInSCar(tempOrder);
                                    })
                                    .show(getContext());
                        }
                    } else if (view.getId() == R.id.text_btn_browse_invoice) {
                        // An invoice id of 0 means the order has no invoice, so the tap does
                        // nothing.
                        long id = order.getInvoiceId();
                        if (id != 0) {
                            Intent intent = new Intent(getContext(), ReceiptDetailActivity.class);
                            intent.putExtra("extra_receipt_history_id", id);
                            startActivity(intent);
                        }
                    }
                }break;

                default:
                    break;

        }
    }

    private void addGoodsInSCar(UserOrder order) {
        // The progress bar shown here is hidden in requestOrderDetail on a non-1 status, an empty
        // goods list or an error. Otherwise it is hidden in the cart callbacks of
        // requestAddGoodsInSCar.
        showLoadingProgressBar();
        requestOrderDetail(order.getId());
    }

    private void requestOrderDetail(long order_id) {
        OrderApi.detail(order_id).subscribe(new DefaultSubscriber<HttpEntity<OrderDetail>>() {
            @Override
            public void onNext(HttpEntity<OrderDetail> orderDetailHttpEntity) {
                // A status code of 1 counts as success; any other code stops the reorder without a
                // message.
                if (orderDetailHttpEntity.getStatusCode() == 1) {
                    OrderDetail order = orderDetailHttpEntity.getD();
                    OrderDetail.GoodsItem[] goodsList = order.getMode().getGoodsList();
                    if (goodsList != null && goodsList.length > 0) {
                        List<Goods> cList = new ArrayList<>();
                        for (OrderDetail.GoodsItem cItem : goodsList) {
                            if (cItem != null) {
                                Goods goods = new Goods();
                                // The goods id is narrowed to int to fit the int id arrays and
                                // Goods ids used when adding to the cart. The quantity ordered
                                // becomes the cart count.
                                goods.setId((int) cItem.getGoodsId());
                                goods.setCarNumber(cItem.getNumber());
                                cList.add(goods);
                            }
                        }
                        if (cList.size() > 0) {
                            requestAddGoodsInSCar(cList);
                        }
                    } else {
                        hideLoadingProgressBar();
                    }
                } else {
                    hideLoadingProgressBar();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideLoadingProgressBar();
            }
        });
    }

    /**
     * Reports the goods ids to the server log with the REBUY source, then adds every item to the
     * cart tagged with that same source. The cart used is the current shop's, which is the newly
     * chosen shop when the switch dialog was confirmed. Success offers a jump to the cart; failure
     * shows the server's message.
     */
    private void requestAddGoodsInSCar(List<Goods> goods) {
        int[] ids = new int[goods.size()];
        for (int i = 0; i < goods.size(); i++) {
            ids[i] = goods.get(i).getId();
        }
        ServerLogApi.addGoodsToScar(ServerLogApi.LogFrom.REBUY, ids);
        List<Pair<Goods, ServerLogApi.LogFrom>> tempList = new ArrayList<>(goods.size());
        for (Goods cItem : goods) {
            tempList.add(Pair.create(cItem, ServerLogApi.LogFrom.REBUY));
        }
        ShoppingManager.addMultipleGoodsToSCarWithFrom(tempList, ShoppingManager.getCurrentShop().getId(), new ShoppingManager.Callback() {
            @Override
            public void onSucceed() {
                hideLoadingProgressBar();
                new ContextAlertDialog().setDialogContent("商品已加入购物车")
                        .setNegativeButton("关闭", null)
                        .setPositiveButton("前往购物车", (dialog, which) -> MainActivity.gotoShoppingCarPage(getContext()))
                        .show(getContext());
            }

            @Override
            public void onFail(int statusCode, String msg) {
                hideLoadingProgressBar();
                ToastUtils.showShortToast(msg);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        if (cLoadMoreEnable) {
            cPresenter.loadNextPage(cCurrentPage);
        }
    }

    /**
     * Implemented by the host activity so that onLoadedPage can tell whether this tab is the one
     * on screen.
     */
    public interface MasterInterface {

        String getCurrentTab();
    }

}
