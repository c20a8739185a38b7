/*
 * Shows quick-search suggestion strings in a RecyclerView. onCreateDefViewHolder builds each row
 * in code as a padded, selectable TextView instead of inflating a layout, and convert writes the
 * item string into that TextView. The presenter keeps the list passed to the constructor and
 * refills it in place between searches.
 */
package com.lanterel.mishufresh.core.search.adapters;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

/**
 * 快速搜索
 */

public class QuickSearchAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public QuickSearchAdapter(@Nullable List<String> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // 15 dp is converted to pixels for the current screen density and used for the left, top
        // and bottom padding. The right padding stays at zero.
        int padding = AppUtils.dp2px(parent.getContext(), 15);

        TextView tv = new TextView(parent.getContext());
        tv.setPadding(padding, padding, 0, padding);
        tv.setBackgroundResource(R.drawable.list_selector);
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.app_content_text_dark_color));
        // RecyclerView.LayoutParams are needed because the TextView is the row itself. Rows fill
        // the width and wrap their text height.
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return createBaseViewHolder(tv);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The cast holds because onCreateDefViewHolder makes the TextView itself the item view,
        // with no wrapper layout.
        TextView tv = (TextView) helper.itemView;
        tv.setText(item);
    }
}
