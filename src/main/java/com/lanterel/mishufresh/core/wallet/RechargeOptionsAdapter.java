/*
 * Grid adapter that draws each ChargeValue as a cell with its formatted amount and tip, and marks
 * at most one cell as selected. The selected index lives here but is changed from outside through
 * select. Callers must then call notifyDataSetChanged themselves, because select does not redraw.
 * Each getView call builds a short-lived ViewCreator that collects a cell's text and selection
 * state, then inflates or reuses the cell view.
 */
package com.lanterel.mishufresh.core.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;

import java.util.List;

public class RechargeOptionsAdapter extends BaseAdapter
{
    /**
     * Sentinel index that matches no position, so no cell draws as selected while it is set.
     */
    public static final int NO_SELECTED = -1;

    private Context      cContext;
    private List<ChargeValue> cChargeValues;
    private int          cSelectedIndex = NO_SELECTED;

    /**
     * Gathers one cell's values before touching any views. A fresh instance is made for every
     * getView call and wraps the recycled view when there is one.
     */
    private class ViewCreator
    {
        private View   cConvertView;
        private boolean cSelected;
        private String  cText;
        private String  cSubText;

        private ViewCreator()
        {
        }

        private ViewCreator(View convertView)
        {
            this.cConvertView = convertView;
        }

        public void setSelected(boolean selected)
        {
            this.cSelected = selected;
        }

        public void setText(String text)
        {
            this.cText = text;
        }

        public void setSubText(String subText)
        {
            this.cSubText = subText;
        }

        /**
         * Inflates only when no view was recycled. It then rewrites the selection and both texts
         * every time, because a reused view still shows the values of the cell it last held.
         */
        private View createIfNecessary()
        {
            if (this.cConvertView == null) {
                this.cConvertView = LayoutInflater.from(RechargeOptionsAdapter.this.getContext())
                        .inflate(R.layout.item_wallet_charge_option, null);
            }
            // Selection is shown through the selected state of this LinearLayout rather than
            // through a separate view.
            LinearLayout linearLayout = this.cConvertView.findViewById(R.id.bottle_wallet_charge_option);
            linearLayout.setSelected(cSelected);
            ((TextView) this.cConvertView.findViewById(R.id.text_money)).setText(this.cText);
            ((TextView) this.cConvertView.findViewById(R.id.text_extra)).setText(this.cSubText);
            return this.cConvertView;
        }
    }

    public RechargeOptionsAdapter(Context context, List<ChargeValue> chargeValues) {
        this.cContext = context;
        this.cChargeValues = chargeValues;
    }

    public void select(int index)
    {
        this.cSelectedIndex = index;
    }

    public int getSelected()
    {
        return this.cSelectedIndex;
    }

    public Context getContext()
    {
        return this.cContext;
    }

    @Override
    public int getCount()
    {
        return this.cChargeValues.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.cChargeValues.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0, so items are identified by position, as onItemClick in the
        // activity does.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewCreator viewCreator;
        // Both constructors leave the decision to createIfNecessary: a null convertView there
        // means inflating a new cell.
        if (convertView == null) {
            viewCreator = new ViewCreator();
        } else {
            viewCreator = new ViewCreator(convertView);
        }
        ChargeValue cv = this.cChargeValues.get(position);
        viewCreator.setText(cv.getText());
        viewCreator.setSubText(cv.getTip());
        // Example: after select(2), only position 2 gets true here and every other cell is drawn
        // unselected.
        viewCreator.setSelected(this.cSelectedIndex == position);
        return viewCreator.createIfNecessary();
    }
}
