/*
 * Shows the confirmation screen after an order is paid, using the OrderPaid passed in as a
 * fragment argument. onCreate reads that argument, and its in-shop flag decides which layout
 * onCreateView inflates. onViewCreated fills the goods summary and, for in-shop orders, renders a
 * QR code off the UI thread. The see-order button leaves for the order progress screen.
 */
package com.lanterel.mishufresh.core.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseFragment;
import com.lanterel.mishufresh.core.MainActivity;
import com.lanterel.mishufresh.core.orders.ProgressActivity;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.QRCodeUtils;
import com.lanterel.mishufresh.widget.GoodsPickedLayout;

import org.greenrobot.eventbus.util.AsyncExecutor;

public class SuccOrderFragment extends BaseFragment {

    public static final String EXTRA_ORDER_PAID = "extra_order_paid";

    private OrderPaid cOrderPaid;
    private boolean cNeedCheck;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument under EXTRA_ORDER_PAID must be set before the fragment is created;
        // cNeedCheck is fixed here and drives both the layout choice and the QR rendering.
        cOrderPaid = (OrderPaid) getArguments().getSerializable(EXTRA_ORDER_PAID);
        cNeedCheck = cOrderPaid.isBuyInShop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return cNeedCheck
                ? inflater.inflate(R.layout.fragment_order_succ_check, container, false)
                : inflater.inflate(R.layout.fragment_order_succ, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GoodsPickedLayout layoutPicked = view.findViewById(R.id.bottle_goods_picked);

        View btnSeeOrder = view.findViewById(R.id.btn_see_order);
        btnSeeOrder.setOnClickListener((v) -> openOrder(cOrderPaid.getOrderId()));

        layoutPicked.setOrderNumber(cOrderPaid.getOrderId());
        layoutPicked.setGoodsPrice(cOrderPaid.getTotalPrice());
        layoutPicked.setGoodsCount(cOrderPaid.getTotalCount());
        layoutPicked.loadImages(cOrderPaid.getGoodsPics());

        if (cNeedCheck) {
            ImageView imgQRCode = view.findViewById(R.id.img_qrcode);
            // The bitmap is built on a background executor and handed to the ImageView only
            // through runOnUiThread; a null bitmap leaves the image empty.
            AsyncExecutor.create().execute(() -> {
                // The QR code is a square 160 dp on each side; for example, at 3 px per dp it is
                // 480 by 480 pixels.
                int max = AppUtils.dp2px(getContext(), 160);
                Bitmap qrcode = QRCodeUtils.createQRImage(getQRCodeText(cOrderPaid.getOrderId()), max, max, null);
                if (qrcode != null) {
                    getActivity().runOnUiThread(() -> imgQRCode.setImageBitmap(qrcode));
                }
            });
        }
    }

    private String getQRCodeText(long orderId) {
        return getString(R.string.order_qrcode_content, orderId);
    }

    /**
     * Calls MainActivity.gotoUserPage first, then opens ProgressActivity with the order id under
     * extra_order_id and finishes the host activity, so pressing back does not return to this
     * success screen.
     */
    private void openOrder(long orderId) {
        MainActivity.gotoUserPage(getActivity());
        Intent intent = new Intent(getActivity(), ProgressActivity.class);
        intent.putExtra("extra_order_id", orderId);
        startActivity(intent);
        getActivity().finish();
    }
}
