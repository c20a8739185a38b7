/*
 * Extends the ordered-goods layout with an extra explanation row. The parent constructors call
 * init, and this class overrides init to run the parent's inflation first, then inflate
 * item_refund_order into the same view and look up the container and text view. The two fields
 * have no initializers, so the values init assigns during the parent constructor are not reset
 * afterwards.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanterel.mishufresh.R;

/**
 * 退货退款商品布局
 */
@Deprecated
public class GoodsAfterLayout extends GoodsPickedLayout {

    private TextView cTextExplanation;
    private View cSubViewsContainer;

    public GoodsAfterLayout(Context context) {
        super(context);
    }

    public GoodsAfterLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsAfterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExplanationText(String text) {
        cTextExplanation.setText(text);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the whole container, not just the
     * text.
     */
    public void setExplanationTextVisible(int visible) {
        cSubViewsContainer.setVisibility(visible);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Inflated after the parent's content, so it is added below it, with the parent's middle
        // dividers placed between them.
        LayoutInflater.from(context).inflate(R.layout.item_refund_order, this, true);

        cSubViewsContainer = findViewById(R.id.bottle_text_explanation);
        cTextExplanation = (TextView) findViewById(R.id.text_explanation);
    }
}
