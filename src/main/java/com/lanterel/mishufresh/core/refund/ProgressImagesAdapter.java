/*
 * Supplies a fixed grid of 9 cells, each a new LinearLayout holding one 70dp-high ImageView. The
 * last cell shows the select-image drawable; the other eight are plain white. convertView is
 * ignored, so every call builds fresh views, and items carry no data or ids.
 */
package com.lanterel.mishufresh.core.refund;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;

public class ProgressImagesAdapter extends BaseAdapter {

  private Context cContext;

  public ProgressImagesAdapter(Context context) {
    cContext = context;
  }

  public Context getContext() {
    return cContext;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    LinearLayout layout = new LinearLayout(getContext());
    ImageView imageView = new ImageView(getContext());
    // With getCount fixed at 9, only position 8 gets the select-image drawable.
    if (position == (getCount() - 1)) {
      imageView.setImageResource(R.drawable.ic_publish_select_image);
    } else {
      imageView.setBackgroundColor(Color.WHITE);
    }
    // 70dp converted to pixels sets each image's height; its width fills the cell.
    int size = AppUtils.dp2px(getContext(), 70f);
    layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
    return layout;
  }

  @Override public int getCount() {
    return 9;
  }

  @Override public Object getItem(int position) {
    return null;
  }

  @Override public long getItemId(int position) {
    return 0;
  }
}
