/*
 * Shows a bottom dialog holding a bonus wheel. create stores the item list, the current item and
 * the listener on a new instance, and bindView later hands the list to the wheel with the current
 * item preselected. Picking an item forwards it to the listener, if any, and closes the dialog.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.widget.SelectBonusWheelView;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

import java.util.List;

public class SelectBonusDialog extends BaseBottomDialog {
    private List<SelectBonusWheelView.BonusItem> mBonusItemList;
    private SelectBonusWheelView.OnSelectBonusListener mSelectListener;
    private SelectBonusWheelView.BonusItem mCurrItem;

    public static SelectBonusDialog create(List<SelectBonusWheelView.BonusItem> bonusItems,
                                           SelectBonusWheelView.BonusItem currItem,
                                           SelectBonusWheelView.OnSelectBonusListener selectListener ){
        SelectBonusDialog instance =  new SelectBonusDialog();
        instance.mBonusItemList = bonusItems;
        instance.mSelectListener = selectListener;
        instance.mCurrItem = currItem;
        return instance;
    }

    @Override
    public void bindView(View view) {
        SelectBonusWheelView selectTimeWheelView = (SelectBonusWheelView)view.findViewById(R.id.wheel_view);
        // Index 0 is used when no current item is given or when no item in the list has the same
        // getBonus value. The first match wins, so with bonuses 5, 10, 10 and a current 10 the
        // wheel starts at index 1.
        int selectIndex = 0;
        if(mCurrItem != null){
            for (int i = 0; i < mBonusItemList.size(); i++) {
                if(mBonusItemList.get(i).getBonus() == mCurrItem.getBonus()){
                    selectIndex = i;
                    break;
                }
            }
        }
        selectTimeWheelView.setBonusItems(mBonusItemList,selectIndex);
        selectTimeWheelView.setOnSelectListener(item->{
            if(mSelectListener != null){
                mSelectListener.onSelected(item);
            }
            dismiss();
        });
    }

    @Override
    public String getFragmentTag() {
        return SelectBonusDialog.class.getSimpleName();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_select_bonus;
    }
}
