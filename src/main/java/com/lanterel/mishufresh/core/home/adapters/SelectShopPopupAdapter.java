/*
 * Lists shops by name for a popup list, one centred, single-line row per shop. getCount treats a
 * null list as empty. getView builds a new TextView on every call and ignores the recycled view;
 * each row has a selector background, 10dp side padding and a fixed 40dp height.
 */
package com.lanterel.mishufresh.core.home.adapters;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.entity.Shop;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;

public class SelectShopPopupAdapter extends BaseAdapter {

    private List<Shop> mShopList;

    public SelectShopPopupAdapter(List<Shop> shopList) {
        mShopList = shopList;
    }

    @Override
    public int getCount() {
        return mShopList == null ? 0 : mShopList.size();
    }

    @Override
    public Shop getItem(int i) {
        return mShopList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order, not the shop.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = new TextView(viewGroup.getContext());

        textView.setBackgroundResource(R.drawable.list_selector);
        textView.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.app_content_text_dark_color));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        // Long names are cut with an ellipsis at the end instead of wrapping.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(getItem(i).getName());
        textView.setPadding(AppUtils.dp2px(viewGroup.getContext(), 10), 0, AppUtils.dp2px(viewGroup.getContext(), 10), 0);
        textView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dp2px(viewGroup.getContext(), 40)
        ));

        return textView;
    }
}
