/*
 * Binds integral task items into list rows with a "+N积分" reward label, an action button that
 * follows the task status, and a title. The layout id given at construction is kept so convert can
 * recognise the fixed-task layout and add a progress count to the title only there.
 */
package com.lanterel.mishufresh.core.bonus.adapters;

import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.http.IntegralTaskList;

import java.util.Locale;

public class BonusTasksAdapter extends BaseQuickAdapter<IntegralTaskList.Item, BaseViewHolder> {

    private static final int DEFAULT_ITEM_LAYOUT_ID = R.layout.item_bonus_point_task;
    /**
     * Layout this adapter was built with; convert compares it to choose the title format.
     */
    private int itemLayoutResId;

    public BonusTasksAdapter() {
        super(R.layout.item_bonus_point_task, null);
        itemLayoutResId = R.layout.item_bonus_point_task;
    }

    public BonusTasksAdapter(@LayoutRes int layoutResId) {
        super(layoutResId, null);
        itemLayoutResId = layoutResId;
    }

    @Override
    protected void convert(BaseViewHolder helper, IntegralTaskList.Item item) {
        helper.setText(R.id.text_bonus_points, String.format(Locale.CHINESE, "+%d积分", item.getBonusPoints()));
        // Status 0 enables the button and registers it for child clicks. Status 1 disables it and
        // undoes that registration, because a recycled holder may still carry it. Any other value
        // leaves the button as the holder last had it.
        switch (item.getTaskStatus()) {
            case 0: {
                helper.setText(R.id.but_bonus_point, R.string.go_to_finish);
                helper.getView(R.id.but_bonus_point).setEnabled(true);
                helper.addOnClickListener(R.id.but_bonus_point);
            }
            break;
            case 1: {
                helper.setText(R.id.but_bonus_point, R.string.completed);
                helper.getView(R.id.but_bonus_point).setEnabled(false);
                helper.getView(R.id.but_bonus_point).setOnClickListener(null);
                helper.getChildClickViewIds().remove(R.id.but_bonus_point);
            }
            break;
        }
        if(itemLayoutResId == R.layout.item_bonus_point_task_fixed){
            String title = item.getTitle();
            // Progress is capped at the lock count, so step 5 with lock 3 shows "title    3/3个".
            int current = Math.min(item.getStep(), item.getLock());
            int total = item.getLock();
            helper.setText(R.id.text_bonus_task_title, String.format(Locale.CHINA,"%1$s    %2$d/%3$d个", title, current, total));
        } else {
            helper.setText(R.id.text_bonus_task_title, item.getTitle());
        }
    }
}
