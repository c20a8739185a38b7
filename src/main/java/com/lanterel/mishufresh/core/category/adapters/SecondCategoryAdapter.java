/*
 * Shows a list of Category entries as compact text rows, building each row view in code instead of
 * inflating a layout. BaseQuickAdapter calls onCreateDefViewHolder to make a row and convert to
 * fill it, so the two methods must agree that the row view is a bare TextView.
 */
package com.lanterel.mishufresh.core.category.adapters;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.Category;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class SecondCategoryAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {
    public SecondCategoryAdapter(@Nullable List<Category> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Row styling is fixed here: full width, 25dp tall, 8dp side padding, and one line cut
        // with a trailing ellipsis, so long names are shortened instead of wrapping past the fixed
        // height.
        int padding = AppUtils.dp2px(parent.getContext(), 8);
        TextView view = new TextView(parent.getContext());
        view.setBackgroundResource(R.drawable.second_category_item_bg);
        view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.app_content_text_dark_color));
        view.setTextSize(12);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(parent.getContext(), 25)));
        return createBaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Category item) {
        // The cast holds only because onCreateDefViewHolder returned a TextView as the row view
        // itself.
        TextView view = (TextView) helper.itemView;
        view.setText(item.getName());
    }
}
