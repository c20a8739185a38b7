/*
 * Builds in code the placeholder shown when an order list is empty: a flag image centred above a
 * single line of text, both inside a RelativeLayout that fills its parent.
 */
package com.lanterel.mishufresh.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;

public class ViewBuilder {

	/**
	 * The -1 values are MATCH_PARENT, and FrameLayout params fit a FrameLayout parent. textResId
	 * must be a string resource.
	 */
	public static View buildOrdersEmptyView(Context context, @StringRes int textResId){

		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(-1,
				-1));

		// The id is generated at runtime because the image's ABOVE rule has to refer to the text
		// view by id.
		int textId = View.generateViewId();

		TextView text = new TextView(context);
		text.setId(textId);
		text.setText(textResId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(params);
		text.setTextSize(14);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setTextColor(ContextCompat.getColor(context,
				R.color.app_content_text_dark_color));

		layout.addView(text);

		int flagId = View.generateViewId();
		ImageView flag = new ImageView(context);
		flag.setId(flagId);
		params = new RelativeLayout.LayoutParams(AppUtils.dp2px(context, 150f),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int margin = AppUtils.dp2px(context, 15f);
		// The image is 150dp wide and sits above the vertically centred text with a 15dp gap. The
		// 11.6dp right padding shifts the drawable left of the exact centre.
		params.addRule(RelativeLayout.ABOVE, textId);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.setMargins(0, 0, 0, margin);
		flag.setPadding(0, 0, AppUtils.dp2px(context, 11.6f), 0);
		flag.setLayoutParams(params);

		flag.setImageResource(R.drawable.flag_no_orders);
		layout.addView(flag);

		return layout;
	}
}
