/*
 * Shows a pop-up that lists coupons given to it. create copies the supplied coupons into the
 * dialog, treating null as an empty list. bindView fills the container with one inflated item per
 * coupon, each sized from the dialog width. It also wires the view button to open CouponActivity
 * and the close button to dismiss. Its priority of 11 is one above the 10 used by
 * HotActivitiesDialog.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.core.coupons.CouponActivity;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 弹出优惠券
 */
public class GetCouponDialog extends BaseAlertDialog {

    /**
     * Owned by the dialog and filled only by create through addAll, so later changes to the
     * caller's list do not change what is shown.
     */
    private List<Coupon> mCouponList = new ArrayList<>();

    public GetCouponDialog() {

    }

    public static GetCouponDialog create(List<Coupon> couponList) {
        GetCouponDialog dialog = new GetCouponDialog();
        // A null list becomes empty, so fillingCoupon returns early and the container stays empty.
        if (couponList == null) {
            couponList = new ArrayList<>();
        }
        dialog.mCouponList.addAll(couponList);
        return dialog;
    }

    @Override
    public int getPriority() {
        return 11;  // 这个弹窗优先级比热点活动弹窗高
    }

    @Override
    public String getFragmentTag() {
        return "get_coupon_dialog";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_get_coupon;
    }

    @Override
    public void bindView(View dialogView) {
        LinearLayout containter = dialogView.findViewById(R.id.parent_coupon_containter);
        fillingCoupon(containter);
        // Held in a final local so the anonymous click listeners below can reach the dialog.
        final GetCouponDialog _this = this;
        dialogView.findViewById(R.id.btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the coupon screen first, then closes this pop-up.
                _this.startActivity(new Intent(_this.getContext(), CouponActivity.class));
                _this.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _this.dismiss();
            }
        });
    }

    /**
     * 往容器里面填充优惠券视图
     *
     * @param container 优惠券容器
     */
    private void fillingCoupon(LinearLayout container) {
        // No coupons means no item views; the rest of the layout still shows.
        if (mCouponList.size() <= 0) {
            return;
        }
        // 优惠券视图的宽高
        int couponWidth = getDialogWidth() - AppUtils.dp2px(getContext(), 22) * 2;
        int couponHeight = (int) (0.3f * couponWidth);
        // 优惠券之间的间距
        int spacing = AppUtils.dp2px(getContext(), 10);
        for (int i = 0; i < mCouponList.size(); i++) {
            Coupon coupon = mCouponList.get(i);
            View couponView = makeCouponItem(coupon);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(couponWidth, couponHeight);
            if (i > 0)
                layoutParams.topMargin = spacing;   // 第一张优惠券顶部不用间距，其他优惠券都有间距
            container.addView(couponView, layoutParams);
        }
    }

    /**
     * Discounts are stored in tenths. Whole values drop the decimal, so 80 gives "8", while others
     * divide as a float, so 85 gives "8.5".
     */
    private String discountValue(int discount) {
        String value;
        if (discount % 10 == 0) {
            value = String.valueOf(discount / 10);
        } else {
            value = String.valueOf(discount / 10.0f);
        }
        return value;
    }

    /**
     * Amounts are stored in hundredths. 300 gives "3", and 1250 gives "12.5" because the float
     * text drops the trailing zero.
     */
    private String moneyValue(int money) {
        String value;
        if (money % 100 == 0) {
            value = String.valueOf(money / 100);
        } else {
            value = String.valueOf(money / 100.0f);
        }
        return value;
    }

    /**
     * Builds one coupon item. The condition line depends on whether discount_scale is zero (no
     * threshold) and on the type. The large value text depends only on the type. An unknown type
     * leaves every text empty at the default size.
     */
    private View makeCouponItem(Coupon coupon) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_get_coupon_dialog, null);
        TextView couponTitleView = (TextView) rootView.findViewById(R.id.text_coupon_title);
        TextView conditionView = (TextView) rootView.findViewById(R.id.text_coupon_desc);
        TextView limitView = (TextView) rootView.findViewById(R.id.text_coupon_explanation);
        TextView percentView = rootView.findViewById(R.id.text_coupon_value);
        TextView typeCopyView = rootView.findViewById(R.id.text_coupon_value_suffix);

        String conditionText = "";
        String percentText = "";
        String typeCopyText = "";
        // Default size for numeric values; type 3 lowers it to fit the word it shows instead of a
        // number.
        float precentTextSize = 60f;

        if (coupon.getDiscount_scale() == 0) {
            // 不需要满足什么条件即可使用的优惠券
            switch (coupon.getType()) {
                case 1: // 优惠券减去多少钱
                    conditionText = String.format(Locale.CHINA, "%s元优惠券",
                            moneyValue(coupon.getDiscount_do()));

                    break;
                case 2:   // 优惠券打几折，coupon_do代表的是打几折，例如coupon_do=85，代表优惠券打8.5折
                    // 不满足条件可用的打折优惠券
                    conditionText = String.format(Locale.CHINA, "%s折优惠券",
                            discountValue(coupon.getDiscount_do()));
                    break;
                case 3:  // 订单免单，不需要满足条件即可使用的免单优惠券
                    conditionText = String.format(Locale.CHINA, "单笔订单免单券");
                    break;
            }
        } else {
            // 需要满足条件的优惠券
            switch (coupon.getType()) {
                // discount_scale is the threshold in hundredths. For example, scale 3100 and do
                // 1700 read as a 31 threshold with 17 off.
                case 1:
                    // 满31减17元，满12减3元的优惠券
                    conditionText = String.format(Locale.CHINA, "满%s减%s元优惠券",
                            moneyValue(coupon.getDiscount_scale()), moneyValue(coupon.getDiscount_do()));
                    break;
                case 2:
                    // 满200打7折，满100打9折
                    conditionText = String.format(Locale.CHINA, "满%s打%s折优惠券",
                            moneyValue(coupon.getDiscount_scale()), discountValue(coupon.getDiscount_do()));
                    break;
                case 3:
                    // 超过100元免单券，超过20元免单券
                    conditionText = String.format(Locale.CHINA, "单笔订单超过%s元免单券",
                            moneyValue(coupon.getDiscount_scale()));
                    break;
            }
        }

        // The value and its suffix are chosen separately from the condition line, so they are the
        // same whether or not a threshold applies.
        switch (coupon.getType()) {
            case 1:
                percentText = moneyValue(coupon.getDiscount_do());
                typeCopyText = "元";
                break;
            case 2:
                percentText = discountValue(coupon.getDiscount_do());
                typeCopyText = "折";
                break;
            case 3:
                percentText = "免单";
                precentTextSize = 40f;
                typeCopyText = "";
                break;
        }

        couponTitleView.setText(coupon.getTitle());
        conditionView.setText(conditionText);
        limitView.setText(coupon.getDesc());
        // setTextSize(float) takes scaled-pixel units, so 60 and 40 follow the user's font scale.
        percentView.setTextSize(precentTextSize);
        percentView.setText(percentText);
        typeCopyView.setText(typeCopyText);

        return rootView;
    }

}
