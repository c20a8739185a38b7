/*
 * Shows each POI as a single line holding its title; no layout resource is passed to the base
 * adapter, so every row is a plain TextView built in code.
 */
package com.lanterel.mishufresh.core.address.adapters;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class PoiAdapter extends BaseQuickAdapter<PoiItem, BaseViewHolder> {

    public PoiAdapter(@Nullable List<PoiItem> data) {
        super(data);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        // 15dp of padding on the left, top and bottom and none on the right; size 14 below is in
        // sp, TextView's default unit.
        int padding = AppUtils.dp2px(parent.getContext(), 15);
        TextView view = new TextView(parent.getContext());
        view.setPadding(padding, padding, 0, padding);
        view.setBackgroundResource(R.drawable.list_selector);
        view.setTextSize(14); //sp
        view.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.app_content_text_dark_color));
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // createBaseViewHolder wraps the built view, taking the place of the layout inflation the
        // base adapter would otherwise do.
        return createBaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, PoiItem item) {
        ((TextView) holder.itemView).setText(item.getTitle());
    }
}
