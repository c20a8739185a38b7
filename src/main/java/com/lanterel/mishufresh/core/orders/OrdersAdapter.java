/*
 * Binds each UserOrder to one row of the order list: order number, status text, price, goods
 * count, up to three goods pictures and a set of action buttons chosen by status. Rows are
 * recycled, so convert first hides every optional view and then shows only what this order needs.
 * Taps are only registered here through addOnClickListener; the list's child-click listener does
 * the handling.
 */
package com.lanterel.mishufresh.core.orders;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.entity.UserOrder;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;
import java.util.Locale;

public class OrdersAdapter extends BaseQuickAdapter<UserOrder, BaseViewHolder> {

    public OrdersAdapter(@Nullable List<UserOrder> data) {
        super(R.layout.item_user_order, data);
    }

    // status: -1 已取消, 0 待付款, 1 待发货, 2 待收货, 3 已完成
    private String getStatusText(int status, int shippingType) {
        // For pending delivery, home delivery and in-shop pickup each get their own text. Any
        // other shipping type falls back to the wait_for_accepting text also used for
        // STATUS_ACCEPT. Unknown statuses show "--".
        switch (status) {
            case UserOrder.STATUS_CANCELED:
                return mContext.getString(R.string.canceled);
            case UserOrder.STATUS_PAY:
                return mContext.getString(R.string.wait_for_paying);
            case UserOrder.STATUS_DELIVERY:
                if (shippingType == UserOrder.SHIPPING_DELIVERY)
                    return mContext.getString(R.string.wait_for_delivery);
                else if (shippingType == UserOrder.SHIPPING_GET_IN_SHOP)
                    return mContext.getString(R.string.wait_for_coming_to_shop);
                else
                    return mContext.getString(R.string.wait_for_accepting);
            case UserOrder.STATUS_ACCEPT:
                return mContext.getString(R.string.wait_for_accepting);
            case UserOrder.STATUS_COMPLETE:
                return mContext.getString(R.string.completed);
            default:
                return "--";
        }
    }

    /**
     * True while the after-sale window is still open: finish time plus window length, compared
     * with the server clock. For example, finish 1000 and window 500 give 1500, so server time
     * 1400 is inside the window and 1500 is not.
     */
    private boolean checkAfterTime(UserOrder order) {
        long finalTime = order.getFinishTime() + order.getAfterSaleTime();
        return AppConfig.getServerTime() < finalTime;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserOrder item) {
        helper.setText(R.id.text_order_number, String.format(Locale.CHINESE, "订单编号:%s", item.getNo()));
        helper.setText(R.id.text_order_status, getStatusText(item.getStatus(), item.getShippingType()));

        // The first character of the formatted price is drawn at 60% size.
        SpannableString priceSpan = new SpannableString(AppUtils.fPriceYN(item.getPrice()));
        priceSpan.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.text_price, priceSpan);
        helper.setText(R.id.text_goods_count, String.format(Locale.CHINESE, "共计%d件商品", item.getGoodsCount()));

        // setVisible hides with INVISIBLE, so the three image slots keep their space. A null
        // picture array counts as zero, and pictures beyond the third are ignored.
        helper.setVisible(R.id.img_goods_1, false);
        helper.setVisible(R.id.img_goods_2, false);
        helper.setVisible(R.id.img_goods_3, false);
        int length = item.getGoodsPics() == null ? 0 : item.getGoodsPics().length;

        if (length > 0) {
            helper.setVisible(R.id.img_goods_1, true);
            GlideApp.with(mContext).load(Uri.parse(item.getGoodsPics()[0])).into((ImageView) helper.getView(R.id.img_goods_1));
        }
        if (length > 1) {
            helper.setVisible(R.id.img_goods_2, true);
            GlideApp.with(mContext).load(Uri.parse(item.getGoodsPics()[1])).into((ImageView) helper.getView(R.id.img_goods_2));
        }
        if (length > 2) {
            helper.setVisible(R.id.img_goods_3, true);
            GlideApp.with(mContext).load(Uri.parse(item.getGoodsPics()[2])).into((ImageView) helper.getView(R.id.img_goods_3));
        }

        // Here setGone(id, true) means visible and false means GONE. Everything starts gone so
        // that a recycled row never keeps buttons from another status, and canceled or unknown
        // statuses end with no button bar at all.
        helper.setGone(R.id.bottle_buttons, false);
        helper.setGone(R.id.text_btn_contact_service, false);
        helper.setGone(R.id.text_btn_cancel_order, false);
        helper.setGone(R.id.text_btn_pay_immediately, false);
        helper.setGone(R.id.text_btn_browse_invoice, false);
        switch (item.getStatus()) {
            case UserOrder.STATUS_PAY:
                helper.setGone(R.id.bottle_buttons, true);
                helper.setGone(R.id.text_btn_pay_immediately, true);
                // Text and listener are set on every bind because the same button view serves
                // different actions depending on status.
                helper.setText(R.id.text_btn_pay_immediately, R.string.pay_immediately);
                helper.addOnClickListener(R.id.text_btn_pay_immediately);
                break;
            case UserOrder.STATUS_DELIVERY:
                helper.setGone(R.id.bottle_buttons, true);
                helper.setGone(R.id.text_btn_contact_service, true);
                helper.setGone(R.id.text_btn_cancel_order, true);
                helper.setText(R.id.text_btn_contact_service, R.string.contact_service);
                helper.setText(R.id.text_btn_cancel_order, R.string.cancel_order);
                helper.addOnClickListener(R.id.text_btn_contact_service);
                helper.addOnClickListener(R.id.text_btn_cancel_order);
                break;
            case UserOrder.STATUS_ACCEPT:
                helper.setGone(R.id.bottle_buttons, true);
                helper.setGone(R.id.text_btn_contact_service, true);
                helper.setText(R.id.text_btn_contact_service, R.string.contact_service);
                helper.addOnClickListener(R.id.text_btn_contact_service);
                // The pay button is reused here as the express-check button, but only for
                // home-delivery orders.
                if (item.getShippingType() == UserOrder.SHIPPING_DELIVERY) {
                    helper.setGone(R.id.text_btn_pay_immediately, true);
                    helper.setText(R.id.text_btn_pay_immediately, R.string.check_express);
                    helper.addOnClickListener(R.id.text_btn_pay_immediately);
                }
                break;
            case UserOrder.STATUS_COMPLETE:
                helper.setGone(R.id.bottle_buttons, true);
                // The contact button reorders in this status (OrdersFragment.onItemChildClick).
                helper.setGone(R.id.text_btn_contact_service, true);
                helper.setText(R.id.text_btn_contact_service, "再来一单");
                helper.addOnClickListener(R.id.text_btn_contact_service);
                // The cancel button is reused to apply for after-sale, only when the order has no
                // after-sale yet and checkAfterTime says the window is still open.
                if (item.getAfterId() == 0 && checkAfterTime(item)) {
                    helper.setGone(R.id.text_btn_cancel_order, true);
                    helper.setText(R.id.text_btn_cancel_order, R.string.apply_after_complete);
                    helper.addOnClickListener(R.id.text_btn_cancel_order);
                }
                if (item.getInvoiceId() != 0) {
                    helper.setGone(R.id.text_btn_browse_invoice, true);
                    helper.addOnClickListener(R.id.text_btn_browse_invoice);
                }
                break;

        }
    }
}
