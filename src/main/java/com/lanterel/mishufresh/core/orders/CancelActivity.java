/*
 * Screen for cancelling an order and following its refund. initView finds the views, builds a
 * three-step progress indicator and creates a CancelPresenter bound to this view. It then starts
 * that presenter with either the order id or the after-sale id from the intent, keeping the body
 * hidden meanwhile. The two CancelContact.View callbacks then switch the screen into one of two
 * modes. In submit mode a refund reason is picked and sent back through cPresenter.submit;
 * progress mode shows the stored reason and the refunded amount. Both modes first reset the shared
 * views through hiddenSomeViews, so either mode can follow the other.
 */
package com.lanterel.mishufresh.core.orders;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.core.orders.contacts.CancelContact;
import com.lanterel.mishufresh.core.orders.presenters.CancelPresenter;
import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.GoodsPickedLayout;
import com.lanterel.mishufresh.widget.SelectAttentionView;

public class CancelActivity extends BaseActivity implements CancelContact.View {

    public static final String EXTRA_ORDER_ID = "extra_order_id";
    public static final String EXTRA_AFTER_ID = "extra_after_id";
    // part - 1
    private LinearLayout cBottleTip;
    // part - 2

    private LinearLayout cBottleSelectReason;
    // part - 3
    private LinearLayout cLineRefundReason;
    // widgets
    private SelectAttentionView cAttentionView;
    private GoodsPickedLayout cPickedLayout;
    // part - 1
    private TextView cTextRefundTip;
    // part - 2
    private TextView cTextRefundMoney;
    private Button cBtnSubmit;
    // part - 3
    private TextView cTextRefundReason;
    /**
     * Drives the step indicator: submit mode sets it to step 1 and progress mode to step 3.
     */
    private ProgressController cController;
    private CancelContact.Presenter cPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancel;
    }

    @Override
    protected void initView() {
        getToolBar().setTitleText(getString(R.string.cancel_order));
        cBottleTip = (LinearLayout) findViewById(R.id.bottle_tip);
        cBottleSelectReason = (LinearLayout) findViewById(R.id.bottle_select_reason);
        cLineRefundReason = (LinearLayout) findViewById(R.id.line_refund_reason);
        cAttentionView = (SelectAttentionView) findViewById(R.id.select_attention_view);
        cPickedLayout = (GoodsPickedLayout) findViewById(R.id.bottle_goods_picked);
        cTextRefundTip = (TextView) findViewById(R.id.text_refund_tip);
        cTextRefundMoney = (TextView) findViewById(R.id.text_refund_money);
        cTextRefundReason = (TextView) findViewById(R.id.text_refund_reason);
        cBtnSubmit = (Button) findViewById(R.id.btn_submit);
        // 初始化 进度条
        cController = new ProgressController();
        // The seven views are added in on-screen order (circle, line, line, circle, line, line,
        // circle), and progress starts at step 1 until a mode callback sets it.
        cController.addViewId(findViewById(R.id.view_circle_1));
        cController.addViewId(findViewById(R.id.view_line_1));
        cController.addViewId(findViewById(R.id.view_line_2));
        cController.addViewId(findViewById(R.id.view_circle_2));
        cController.addViewId(findViewById(R.id.view_line_3));
        cController.addViewId(findViewById(R.id.view_line_4));
        cController.addViewId(findViewById(R.id.view_circle_3));
        cController.addComplete();
        cController.setProgress(1);
        // 初始化 退款原因选项
        cAttentionView.setChildTextColor(ContextCompat.getColorStateList(this, R.color.attention_text_color));
        cAttentionView.setChildBackground(R.drawable.attention_cancel_item_selector);
        // 设置主参数
        long orderId = getIntent().getLongExtra(EXTRA_ORDER_ID, -1);
        long afterId = getIntent().getLongExtra(EXTRA_AFTER_ID, -1);
        cPresenter = new CancelPresenter();
        cPresenter.setView(this);
        // 隐藏body
        hideBody();
        // A missing extra reads as -1. When both ids are present the order id wins, and when
        // neither is, the presenter is never started and the body stays hidden.
        if (orderId != -1) {
            cPresenter.startOrder(orderId);
        } else if (afterId != -1) {
            cPresenter.startAfter(afterId);
        }

    }

    private void hideBody() {
        findViewById(R.id.bottle_body).setVisibility(View.GONE);
    }

    private void showBody() {
        findViewById(R.id.bottle_body).setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isShowToolBar() {
        return true;
    }

    public void showGoodsInfo(long orderId, int goodsMoney, int goodsCount, String[] goodsUrls) {
        cPickedLayout.setOrderNumber(orderId);
        cPickedLayout.setGoodsPrice(goodsMoney);
        cPickedLayout.setGoodsCount(goodsCount);
        cPickedLayout.loadImages(goodsUrls);
    }

    /**
     * Resets every mode-specific view to GONE and drops the submit listener, so switching to
     * progress mode cannot leave a live submit button.
     */
    private void hiddenSomeViews() {
        cBottleTip.setVisibility(View.GONE);
        cBottleSelectReason.setVisibility(View.GONE);
        cLineRefundReason.setVisibility(View.GONE);
        cBtnSubmit.setVisibility(View.GONE);
        cBtnSubmit.setOnClickListener(null);
    }

    /**
     * Only the first selected reason is sent, as its toString text. With nothing selected, a
     * message is shown and the presenter is not called.
     */
    private void submit() {
        if (cAttentionView.getSelected().length == 0) {
            showMessage("至少选择一项退款原因");
            return;
        }
        String reason = cAttentionView.getSelected()[0].toString();
        cPresenter.submit(reason);
    }

    @Override
    public void changeToSubmitLayout(OrderDetail detail) {
        showBody();
        hiddenSomeViews();
        // In this mode the amount shown as the refund is the order's full pay money, formatted by
        // fPriceYN and styled with size 15.
        cBottleSelectReason.setVisibility(View.VISIBLE);
        cBtnSubmit.setVisibility(View.VISIBLE);
        cController.setProgress(1);
        showGoodsInfo(detail.getId(), detail.getPayMoney(), detail.getGoodsNum(), detail.getShortImgs());
        cTextRefundMoney.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(detail.getPayMoney()), 15));
        // Set after hiddenSomeViews has cleared it, so the button submits only while this mode is
        // showing.
        cBtnSubmit.setOnClickListener(view -> submit());
    }

    @Override
    public void changeToProgressLayout(AfterSaleDetail detail) {
        showBody();
        hiddenSomeViews();
        // Progress mode shows the tip and the stored reason in place of the reason picker and has
        // no submit button. The amount shown is the refund money rather than the pay money.
        cBottleTip.setVisibility(View.VISIBLE);
        cLineRefundReason.setVisibility(View.VISIBLE);
        cController.setProgress(3);
        showGoodsInfo(detail.getOrderId(), detail.getPayMoney(), detail.getGoodsCount(), detail.getGoodsImgs());
        cTextRefundTip.setText(R.string.refund_success_tip);
        cTextRefundReason.setText(detail.getRefundMsg());
        cTextRefundMoney.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(detail.getRefundMoney()), 15));
    }


}
