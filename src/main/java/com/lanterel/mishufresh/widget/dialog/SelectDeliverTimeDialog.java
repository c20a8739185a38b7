/*
 * Shows a bottom dialog wrapping a delivery time wheel. create copies the service hours and
 * minutes, the isNeedRightoff flag, the delivery way, the title and the listener onto a new
 * instance. bindView then passes them to the wheel found in the inflated layout and relays the
 * chosen start and end time.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.enums.DeliverWay;
import com.lanterel.mishufresh.widget.SelectDeliverTimeWheelView;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

/**
 * 选择配送时间对话框
 */

public class SelectDeliverTimeDialog extends BaseBottomDialog {
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;
    private DeliverWay mWay;
    private CharSequence mTitle;
    private boolean isNeedRightoff;

    private SelectDeliverTimeWheelView.OnSelectDeliverTimeListener mSelectTimeListener;
    /**
     * No range check happens here: the four hour and minute values and the flag reach
     * setServiceTimeRange exactly as given.
     */
    public static SelectDeliverTimeDialog create(int startHour,int startMinute,
                                                 int endHour,int endMinute,boolean isNeedRightoff,
                                                 DeliverWay way, CharSequence title,
                                                 SelectDeliverTimeWheelView.OnSelectDeliverTimeListener selectTimeListener){
        SelectDeliverTimeDialog dialog =  new SelectDeliverTimeDialog();
        dialog.mStartHour = startHour;
        dialog.mStartMinute = startMinute;
        dialog.mEndHour = endHour;
        dialog.mEndMinute = endMinute;
        dialog.mSelectTimeListener = selectTimeListener;
        dialog.mWay = way;
        dialog.mTitle = title;
        dialog.isNeedRightoff = isNeedRightoff;
        return dialog;
    }

    @Override
    public void bindView(View view) {
        SelectDeliverTimeWheelView selectTimeWheelView = (SelectDeliverTimeWheelView)view.findViewById(R.id.wheel_view);
        selectTimeWheelView.setTitle(mTitle);
        selectTimeWheelView.setDeliverWay(mWay);
        selectTimeWheelView.setServiceTimeRange(mStartHour,mStartMinute,mEndHour,mEndMinute,isNeedRightoff);
        // The wheel reports start hour, start minute, end hour and end minute. They are forwarded
        // in that order to onSeleced when a listener was given, and the dialog closes either way.
        selectTimeWheelView.setSelectTimeListener((startH,startM,eH,eM)->{
            if(mSelectTimeListener != null){
                mSelectTimeListener.onSeleced(startH,startM,eH,eM);
            }
            dismiss();
        });
    }

    @Override
    public String getFragmentTag() {
        return SelectDeliverTimeDialog.class.getSimpleName();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_select_deliver_time;
    }
}
