/*
 * Bottom-anchored menu dialog whose items are queued by addMenuItem and only built when onCreate
 * runs, in the order they were added. Each item becomes a centered TextView, with a one-pixel
 * divider between neighbours. Tapping an item dismisses the dialog and then passes the item's id
 * to the listener. The cancel text closes the dialog without notifying the listener, which starts
 * as a no-op.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuDialog extends Dialog {

	/**
	 * ListView样式的菜单对话框
	 */
	public BottomMenuDialog(Context context) {
		// Colors and sizes are read once here, so every item built later shares them.
		super(context,R.style.BottomDialog);
		spilt_line_color = context.getResources().getColor(R.color.divider_color);
		item_height = context.getResources().getDimensionPixelSize(R.dimen.dialog_menu_item_height);
		text_color = context.getResources().getColor(R.color.app_content_text_dark_color);
		text_size = context.getResources().getDimension(R.dimen.dialog_menu_item_text_size);
		cRunnableList = new ArrayList<>(5);
		// A no-op default, so item clicks work even if no listener is ever set.
		cOnMenuItemClickListener = new OnMenuItemClickListener(){
			public void onMenuItemClick(int id){}
		};
	}

	/***菜单item点击事件***/
	public static interface OnMenuItemClickListener{
	    /**
	     * 菜单item被点击时触发
	     * @param itemId 被点击的菜单item的id
	     */
		void onMenuItemClick(int itemId);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener){
			this.cOnMenuItemClickListener = onMenuItemClickListener;
	}

    /***菜单item点击事件***/
    private OnMenuItemClickListener cOnMenuItemClickListener;
	/***菜单item容器,LinearLayout***/
	private LinearLayout cMenuContainer;
	/***菜单item计数器***/
	private int cItemsCount;
	/***菜单item分割线颜色***/
	private int spilt_line_color;
	/***菜单item高度***/
	private int item_height;
	/***菜单文本颜色***/
	private int text_color;
	/***菜单文本大小***/
	private float text_size ;
	/***创建菜单项的Runnable列表***/
	private List<Runnable> cRunnableList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottom_menu);
		// Makes the window full width with wrap-content height, pins it to the screen bottom and
		// dims the background to half.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0.5f;
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wl.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(wl);
		cMenuContainer=(LinearLayout)findViewById(R.id.menu_items_container);
		// Clears whatever the layout put in the container before the queued items are added.
		cMenuContainer.removeAllViews();
		findViewById(R.id.text_cancel).setOnClickListener(view -> cancel());
		// Runs the queued builders in insertion order. onCreate runs once per Dialog, so items
		// added after the first show are never built.
		for (int i = 0; i < cRunnableList.size();i++) {
			cRunnableList.get(i).run();
		}
	}

	/**
	 * 向菜单中添加菜单item
	 * @param title 菜单item文本
	 * @param id 菜单item所代表的id
	 */
	public void addMenuItem(String title,int id){
		// Only queues the item; its view is created in onCreate.
		cRunnableList.add(new AddItemRunnable(title, id));
	}

	/**
	 * 菜单项创建
	 */
	class AddItemRunnable implements Runnable{
	    String text;
	    int id;
	    AddItemRunnable(String text, int id) {
	        this.text = text;
	        this.id = id;
        }
		@Override
		public void run() {
			// The counter goes up for every item, but a divider is added only before the second
			// and later ones: the first run sees 0, later runs see 1, 2 and so on.
			if(cItemsCount++ > 0){
				View splitLine = new View(getContext());
				splitLine.setBackgroundColor(spilt_line_color);
				cMenuContainer.addView(splitLine, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			}
			TextView textView = new TextView(getContext());
			textView.setText(text);
			// text_size came from getDimension, which already returns pixels, hence the PX unit.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
			textView.setTextColor(text_color);
			textView.setGravity(Gravity.CENTER);
			// Calls this runnable's own cancel, not the Dialog's, so the click reports the id.
			textView.setOnClickListener(view -> cancel());
			textView.setBackgroundResource(R.drawable.list_selector);
			cMenuContainer.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, item_height);
		}

		/**
		 * Dismisses first, then notifies the listener with the id captured by addMenuItem.
		 */
		private void cancel(){
			dismiss();
			cOnMenuItemClickListener.onMenuItemClick(id);
		}
	}

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);

    }
}
