/*
 * Vertical LinearLayout that shows one order summary: number, status, total price, item count and
 * up to three goods thumbnails. Every constructor calls the overridable init, which inflates
 * patch_goods_picked into this view and caches the child views that the setters write to.
 * loadImages fills the three thumbnail slots in order from a URL array with Glide, showing the
 * slots it uses and making the rest invisible.
 */
package com.lanterel.mishufresh.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.Locale;

/**
 * 订单已下单商品布局
 *
 */
public class GoodsPickedLayout extends LinearLayout {

    /**
     * Protected so subclasses that override init can use the same views.
     */
    protected TextView cTextOrderNumber;
    protected TextView cTextOrderStatus;
    protected TextView cTextGoodsPrice;
    protected TextView cTextGoodsCount;
    protected ImageView cImgGoods1;
    protected ImageView cImgGoods2;
    protected ImageView cImgGoods3;

    public GoodsPickedLayout(Context context) {
        super(context);
        // A subclass's init override runs here, before that subclass's constructor body.
        init(context);
    }

    public GoodsPickedLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsPickedLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setStatusTextColor(int color) {
        cTextOrderStatus.setTextColor(color);
    }

    protected void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.patch_goods_picked, this, true);

        // Draws the divider only between children, not before the first or after the last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_menu));

        cTextOrderNumber = (TextView) findViewById(R.id.text_order_number);
        cTextOrderStatus = (TextView) findViewById(R.id.text_order_status);
        cTextGoodsPrice = (TextView) findViewById(R.id.text_price);
        cTextGoodsCount = (TextView) findViewById(R.id.text_goods_count);

        cImgGoods1 = (ImageView) findViewById(R.id.img_goods_1);
        cImgGoods2 = (ImageView) findViewById(R.id.img_goods_2);
        cImgGoods3 = (ImageView) findViewById(R.id.img_goods_3);
    }

    public void setOrderNumber(String number) {
        // Example: "A123" is shown as "订单编号:A123".
        cTextOrderNumber.setText(String.format("订单编号:%s", number));
    }

    public void setOrderNumber(long number) {
        // Locale.CHINESE fixes how %d formats the number, whatever the device locale is.
        cTextOrderNumber.setText(String.format(Locale.CHINESE, "订单编号:%d", number));
    }

    public void setOrderStatus(String status) {
        cTextOrderStatus.setText(status);
    }

    public void setGoodsPrice(int price) {
        // The price goes through AppUtils.fPriceYN and then
        // AppUtils.makeGoodsPriceSpannableString, which produce the displayed text.
        cTextGoodsPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(price), 15));
    }

    public void setGoodsCount(int count) {
        // Example: 3 is shown as "共计3件商品".
        cTextGoodsCount.setText(String.format(Locale.CHINESE, "共计%d件商品", count));
    }

    public void loadImages(String[] urls) {
        loadImages(urls, cImgGoods1, cImgGoods2, cImgGoods3);
    }

    public void setStatusTextBold(boolean bold) {
        // Bolds the status by setting the paint's fake-bold flag instead of changing the typeface.
        cTextOrderStatus.getPaint().setFakeBoldText(bold);
    }

    public void setPriceTextColor(int color) {
        cTextGoodsPrice.setTextColor(color);
    }
    private void loadImage(String url, ImageView target) {
        // Loads through Glide with this view as the request owner.
        GlideApp.with(this)
                .load(url)
                .into(target);
    }

    private void loadImages(String[] urls, ImageView... target) {
        // Example: two URLs fill slots 1 and 2 and make slot 3 invisible; a null array hides all
        // three; URLs past the third are ignored.
        int count = (urls == null) ? 0 : urls.length;
        int size = (target == null) ? 0 : target.length;
        int visible;
        for (int i = 0; i < size; ++i) {
            if (i < count) {
                visible = View.VISIBLE;
                target[i].setVisibility(visible);
                loadImage(urls[i], target[i]);
            } else {
                // INVISIBLE keeps the slot's space, so the visible thumbnails keep their
                // positions.
                visible = View.INVISIBLE;
                target[i].setVisibility(visible);
            }
        }
    }

}
