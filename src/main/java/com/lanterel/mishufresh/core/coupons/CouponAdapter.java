/*
 * Binds Coupon items into two row layouts selected by each item's type. Each row shows title,
 * description, value and validity dates, and a near-expiry flag for coupons with under two days
 * left. The explanation line depends on the coupon's auto value and the list type set by the
 * owner. In selection mode the row shows a selected state by coupon id and is enabled only when
 * show_status is 1. Several hooks are protected so subclasses can change layouts, font sizes or
 * the use-it button.
 */
package com.lanterel.mishufresh.core.coupons;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.AppConfig;
import com.lanterel.mishufresh.entity.Coupon;
import com.lanterel.mishufresh.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * 优惠券列表适配器
 */
public class CouponAdapter extends BaseMultiItemQuickAdapter<Coupon, BaseViewHolder> {

    /**
     * Formats the validity range as year.month.day.
     */
    private SimpleDateFormat cDateFormat;

    private int cListType;

    private boolean cSelectionModeEnable;

    /**
     * Holds a coupon id, not a row position; -1 means nothing is selected.
     */
    private int cSelectedItem;

    public CouponAdapter(List<Coupon> list) {
        super(list);
        addItemTypes();
        cSelectedItem = -1;
        this.cDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    }

    public void setSelectedItem(int selectedItemId) {
        this.cSelectedItem = selectedItemId;
    }

    public int getSelectedItemId() {
        return cSelectedItem;
    }

    public void setListType(int type) {
        this.cListType = type;
    }

    /**
     * Linear scan that turns a coupon id into its adapter index, or -1 when no item has that id.
     */
    public int getItemIndexById(int id) {
        Coupon coupon;
        for (int i = 0, len = getItemCount(); i < len; i++) {
            coupon = getItem(i);
            if (coupon.getId() == id)
                return i;
        }
        return -1;
    }

    public void setSelectionModeEnable(boolean enable) {
        this.cSelectionModeEnable = enable;
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon item) {
        CouponLabel label = new CouponLabel(item);
        //标题
        helper.setText(R.id.text_coupon_title, label.title());
        helper.setText(R.id.text_coupon_desc, label.desc());
        // For auto value 5, list types 1 and 3 say deductible and type 2 says deducted, each with
        // the maximum discount. Any other type, or any other auto value, uses the label's
        // subtitle.
        if (item.getAuto() == 5) {
            switch (cListType) {
                case 1:
                case 3:
                    helper.setText(R.id.text_coupon_explanation, "可抵扣" + AppUtils.fPriceNY(item.getDiscount_max()));
                    break;
                case 2:
                    helper.setText(R.id.text_coupon_explanation, "已抵扣" + AppUtils.fPriceNY(item.getDiscount_max()));
                    break;
                default:
                    helper.setText(R.id.text_coupon_explanation, label.subtitle());
            }
        } else {
            helper.setText(R.id.text_coupon_explanation, label.subtitle());
        }

        setValueFontSize(helper, label);
        helper.setText(R.id.text_coupon_value, label.value());
        helper.setText(R.id.text_coupon_value_suffix, label.valuesuffix());

        setValidateText(helper, item);

        setUseItVisible(helper, item);

        if (cSelectionModeEnable) {
            helper.getView(R.id.bottle_coupon_item).setSelected(cSelectedItem == item.getId());
            // Rows whose show_status is not 1 are disabled in selection mode, but they can still
            // carry the selected state if their id matches.
            helper.getView(R.id.bottle_coupon_item).setEnabled(item.getShow_status() == 1);
        }


        int [] time_range = parseValidTime(item); //优惠券有效期起止时间
        int current = AppConfig.getServerTime();
        // Seconds left until the end time. For example, an end time of 101000 with a current time
        // of 1000 leaves 100000, which is under 172800 (two days), so the flag shows.
        int sourceValidTime = time_range[1]-current;

        // The flag view is checked for null because a layout may lack it.
        if (helper.getView(R.id.img_flag_outdate)!=null) {
            if(sourceValidTime > 0 && sourceValidTime < (60*60*24*2) )  //大于零，小于两天
                helper.setVisible(R.id.img_flag_outdate, true);
            else
                helper.setVisible(R.id.img_flag_outdate, false);
        }

    }

    /**
     * Item type 1 and 2 choose between these two layouts. A subclass can override this to register
     * others.
     */
    protected void addItemTypes() {
        addItemType(1, R.layout.item_coupon_high);
        addItemType(2, R.layout.item_coupon_disable);
    }

    protected void setValueFontSize(BaseViewHolder helper, CouponLabel label){
        // setTextSize(float) uses sp, so numeric values show at 50sp and non-numeric ones at 40sp.
        if (label.isvaluenumber()) {
            ((TextView) helper.getView(R.id.text_coupon_value)).setTextSize(50);
        } else {
            ((TextView) helper.getView(R.id.text_coupon_value)).setTextSize(40);
        }
    }

    protected void setUseItVisible(@NotNull BaseViewHolder helper, @NotNull Coupon item) {
        // Always hidden here; subclasses override this to show it.
        helper.setVisible(R.id.text_use_it, false);
    }

    protected void setValidateText(@NotNull BaseViewHolder helper, long startTime, long endTime) {
        // Inputs are seconds since the epoch, converted to milliseconds for Date.
        helper.setText(R.id.text_coupon_validate, cDateFormat.format(new Date(startTime * 1000)) + " - " + cDateFormat.format(new Date(endTime * 1000)));
    }

    private int[] parseValidTime(Coupon item){
        int[] time_range = new int[2];
        //如果优惠券起始时间为空使用领取时间
        if (item.getStart_time() == 0) {
            time_range[0] = item.getPull_time();
            time_range[1] = item.getPull_time() + item.getEnd_time();
        } else {
            time_range[0] = item.getStart_time();
            time_range[1] = item.getEnd_time();
        }
        return time_range;
    }

    protected void setValidateText(@NotNull BaseViewHolder helper, @NotNull Coupon item) {
        //如果优惠券起始时间为空使用领取时间
        int[] time_range = parseValidTime(item);
        setValidateText(helper, time_range[0], time_range[1]);
    }

}
