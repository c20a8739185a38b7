/*
 * Offers two mutually exclusive refund choices as check boxes and reports the chosen RefundWay
 * when the complete button is tapped. The constructor defaults the choice to CANCLE_ORDER and
 * builds one click listener shared by both boxes and the button; the second create overload
 * replaces that default. bindView looks up the boxes, attaches the listener and checks the box
 * matching mWay. The listener reads the box fields, so it relies on bindView having set them.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.view.View;
import android.widget.CheckBox;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

/**
 * 选择退款方式
 */

public class SelectRefundWayDialog extends BaseBottomDialog {
    public enum  RefundWay{CANCLE_ORDER,PART_REFUND}

    private OnSelectRefundListener mOnSelectRefundListener;
    private RefundWay mWay;

    private CheckBox mCancleOrderCB;
    private CheckBox mPartRefundCB;

    private View.OnClickListener mOnClickListener;

    public static SelectRefundWayDialog create(OnSelectRefundListener listener){
        SelectRefundWayDialog refundWayDialog =  new SelectRefundWayDialog();
        refundWayDialog.mOnSelectRefundListener = listener;
        return refundWayDialog;
    }

    public static SelectRefundWayDialog create(RefundWay way,OnSelectRefundListener listener){
        SelectRefundWayDialog refundWayDialog =  new SelectRefundWayDialog();
        refundWayDialog.mOnSelectRefundListener = listener;
        refundWayDialog.mWay = way;
        return refundWayDialog;
    }

    public SelectRefundWayDialog(){
        mWay = RefundWay.CANCLE_ORDER;
        // A box has already toggled when onClick runs, so a tap that unchecked it is undone and
        // ignored. Tapping the checked cancel-order box leaves it checked and mWay unchanged,
        // while tapping part-refund checks it, clears cancel-order and sets PART_REFUND.
        mOnClickListener = view->{
            if(view instanceof CheckBox){
                CheckBox checkBox = (CheckBox)view;
                if(!checkBox.isChecked()){
                    checkBox.toggle();
                    return;
                }
            }
            switch (view.getId()){
                case R.id.btn_complete://完成
                    // The listener receives mWay, which matches the checked box, and the dialog
                    // closes even when no listener was given.
                    if(mOnSelectRefundListener != null){
                        mOnSelectRefundListener.onSelected(mWay);
                    }
                    dismiss();
                    break;
                case R.id.cb_cancle_order://取消订单
                    if(((CheckBox) view).isChecked()){
                        mPartRefundCB.setChecked(false);
                    }
                    mWay = RefundWay.CANCLE_ORDER;
                    break;
                case R.id.cb_part_refund://部分退款
                    if(((CheckBox) view).isChecked()){
                        mCancleOrderCB.setChecked(false);
                    }
                    mWay = RefundWay.PART_REFUND;
                    break;
            }
        };
    }

    @Override
    public void bindView(View view) {
        mCancleOrderCB = (CheckBox)view.findViewById(R.id.cb_cancle_order);
        mPartRefundCB = (CheckBox)view.findViewById(R.id.cb_part_refund);
        mCancleOrderCB.setOnClickListener(mOnClickListener);
        mPartRefundCB.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btn_complete).setOnClickListener(mOnClickListener);

        if(mWay == RefundWay.CANCLE_ORDER){
            mCancleOrderCB.setChecked(true);
            mPartRefundCB.setChecked(false);
        }else{
            mCancleOrderCB.setChecked(false);
            mPartRefundCB.setChecked(true);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_select_refund;
    }

    public interface OnSelectRefundListener{
        void onSelected(RefundWay way);
    }
}
