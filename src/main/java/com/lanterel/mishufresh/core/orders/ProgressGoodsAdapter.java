/*
 * Fills a list view with the goods of an order, one row per goods item, picking one of four row
 * layouts by whether the item has a refund and whether it carries weight tags. getView classifies
 * each item, then inflates a row or reuses one whose ViewHolder was built for the same type, and
 * hands the item to ViewHolder.setGoodsItem. That method binds the image, name, spec, count and
 * price, then fills the parts specific to the row type. Weighted rows pass their grouping and text
 * building to WeightTagsParser, and refund rows get a tappable notice that opens
 * RefundProgressActivity with the after-sale id. The list must be supplied through
 * setGoodsPickedList; until then the adapter reports zero rows.
 */
package com.lanterel.mishufresh.core.orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.core.refund.RefundProgressActivity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.List;
import java.util.Locale;

public class ProgressGoodsAdapter extends BaseAdapter {

    /**
     * Rows to show, held by reference and set only through setGoodsPickedList; it may stay null,
     * in which case getCount reports 0.
     */
    private List<OrderDetail.GoodsItem> cGoodsPickedList;

    /**
     * Row kinds: LACK marks a refunded item, WEIGHT one with weight tags, and LACK_WEIGHT one with
     * both. Each kind maps to its own layout, and the value is kept in ViewHolder.cItemType so
     * getView can tell whether a recycled row fits.
     */
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_LACK = 2;
    private static final int ITEM_WEIGHT = 3;
    private static final int ITEM_LACK_WEIGHT = 4;

    private LayoutInflater cInflater;

    private Context cContext;

    public ProgressGoodsAdapter(Context context) {
        this.cInflater = LayoutInflater.from(context);
        this.cContext = context;
    }

    public Context getContext() {
        return cContext;
    }

    /**
     * Replaces the list reference only and calls no notify method itself.
     */
    public void setGoodsPickedList(List<OrderDetail.GoodsItem> goodsPickedList) {
        this.cGoodsPickedList = goodsPickedList;
    }

    @Override
    public int getCount() {
        return cGoodsPickedList == null ? 0 : cGoodsPickedList.size();
    }

    @Override
    public Object getItem(int position) {
        return cGoodsPickedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * An item counts as refunded only when all three checks hold: goods status code 3, a positive
     * refund amount and a non-zero after-sale id. The id is required because the refund notice
     * opens the refund page by it.
     */
    private boolean hasRefund(OrderDetail.GoodsItem goodsItem) {
        return goodsItem.getGoodsStatus() == 3
                && goodsItem.getRefundMoney() > 0
                && goodsItem.getAfterSaleId() != 0;
    }

    /**
     * True only when the weight-tag array exists and is non-empty; a null array counts as no tags.
     */
    private boolean hasWeightTags(OrderDetail.GoodsItem goodsItem) {
        return goodsItem.getV_price_tags() != null
                && goodsItem.getV_price_tags().length > 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDetail.GoodsItem item = cGoodsPickedList.get(position);
        // The combined check runs first so that an item with both a refund and tags gets the
        // combined layout; e.g. a refund plus two tags gives ITEM_LACK_WEIGHT, while a refund
        // alone gives ITEM_LACK.
        int itemType;
        if (hasRefund(item) && hasWeightTags(item)) {
            itemType = ITEM_LACK_WEIGHT;
        } else if (hasRefund(item)) {
            itemType = ITEM_LACK;
        } else if (hasWeightTags(item)) {
            itemType = ITEM_WEIGHT;
        } else {
            itemType = ITEM_NORMAL;
        }

        ViewHolder holder;
        // A recycled row is reused only when its holder was built for the same type, otherwise a
        // fresh layout is inflated. Each type looks up a different set of child views; a normal
        // row's holder, for example, has no refund-tip view for a refund item to fill.
        if (convertView == null || ((ViewHolder) convertView.getTag()).cItemType != itemType) {
            holder = new ViewHolder();
            holder.cItemType = itemType;

            switch (itemType) {
                case ITEM_NORMAL:
                    convertView = cInflater.inflate(R.layout.item_goods_picked, null);
                    break;
                case ITEM_LACK:
                    convertView = cInflater.inflate(R.layout.item_goods_picked_lack, null);
                    holder.cTextRefundTip = convertView.findViewById(R.id.text_refund_tip);
                    // LinkMovementMethod lets the clickable span in the refund notice receive
                    // taps; without it the text shows but tapping does nothing.
                    holder.cTextRefundTip.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.cLackCover = convertView.findViewById(R.id.inventory_mask_view);
                    break;
                case ITEM_WEIGHT:
                    convertView = cInflater.inflate(R.layout.item_goods_picked_weight, null);
                    holder.cTextLackLabel = convertView.findViewById(R.id.text_lack_label);
                    holder.cTextGoodsWeight = convertView.findViewById(R.id.text_goods_weight);
                    holder.cTextOpenIt = convertView.findViewById(R.id.text_open_it);
                    holder.cImgOpenArrow = convertView.findViewById(R.id.img_arrow);
                    holder.cBottleGoodsWeight = convertView.findViewById(R.id.bottle_goods_weight);
                    holder.cTextWeightItems = convertView.findViewById(R.id.text_goods_weight_items);
                    holder.cTextNumberItems = convertView.findViewById(R.id.text_goods_number_items);
                    holder.cTextPriceItems = convertView.findViewById(R.id.text_goods_price_items);
                    holder.cTextRefundItems = convertView.findViewById(R.id.text_goods_refund_items);
                    break;
                case ITEM_LACK_WEIGHT:
                    convertView = cInflater.inflate(R.layout.item_goods_picked_lack_weight, null);
                    holder.cTextLackLabel = convertView.findViewById(R.id.text_lack_label);
                    holder.cTextGoodsWeight = convertView.findViewById(R.id.text_goods_weight);
                    holder.cTextOpenIt = convertView.findViewById(R.id.text_open_it);
                    holder.cImgOpenArrow = convertView.findViewById(R.id.img_arrow);
                    holder.cBottleGoodsWeight = convertView.findViewById(R.id.bottle_goods_weight);
                    holder.cTextWeightItems = convertView.findViewById(R.id.text_goods_weight_items);
                    holder.cTextNumberItems = convertView.findViewById(R.id.text_goods_number_items);
                    holder.cTextPriceItems = convertView.findViewById(R.id.text_goods_price_items);
                    holder.cTextRefundItems = convertView.findViewById(R.id.text_goods_refund_items);
                    holder.cTextRefundTip = convertView.findViewById(R.id.text_refund_tip);
                    holder.cTextRefundTip.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
            }
            // Views shared by all four layouts are looked up after the switch, so every layout has
            // to provide these ids.
            holder.cImgGoods = convertView.findViewById(R.id.img_goods_1);
            holder.cTextName = convertView.findViewById(R.id.text_goods_1);
            holder.cTextWeight = convertView.findViewById(R.id.text_weight);
            holder.cTextCount = convertView.findViewById(R.id.text_goods_count);
            holder.cTextPrice = convertView.findViewById(R.id.text_goods_price);

            holder.cBottlePrice = convertView.findViewById(R.id.bottle_text_price);

            // The holder travels with the row through its tag, which is how the type check above
            // reads it back on reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, new or reused, so setGoodsItem has to overwrite any view
        // state a previous item could have left.
        holder.setGoodsItem(item);
        return convertView;
    }

    /**
     * Holds one row's child views and binds a goods item into them; as an inner class it reaches
     * the adapter's getContext(). Which fields are non-null depends on cItemType: the weight
     * fields exist only for the two weight types, and cTextRefundTip only for the two refund
     * types.
     */
    private class ViewHolder {
        private final int INVALID_COLOR = 0xFF999999;
        private final int TITLE_NORMAL_COLOR = 0xFF1A1A1A;
        private final int WEIGHT_NORMAL_COLOR = 0xFF666666;
        private final int PRICE_NORMAL_COLOR = 0xFFFF4610;
        /**
         * Of these colors only REFUND_TIP_COLOR is used here, to color the link phrase in the
         * refund notice.
         */
        private final int REFUND_TIP_COLOR = Color.RED;

        private int cItemType;

        private ImageView cImgGoods;
        private TextView cTextName;
        private TextView cTextWeight;
        private TextView cTextCount;
        private TextView cTextPrice;
        private TextView cTextRefundTip; // only exists in lack and lack-weight items.

        private ImageView cImgOpenArrow;
        private TextView cTextLackLabel;
        private TextView cTextOpenIt;
        private TextView cTextGoodsWeight; // label.

        private LinearLayout cBottleGoodsWeight;
        private TextView cTextWeightItems;
        private TextView cTextNumberItems;
        private TextView cTextPriceItems;
        private TextView cTextRefundItems;

        private View cLackCover;
        private View cBottlePrice;

        private ViewHolder() {
        }

        /**
         * Opens the refund progress screen for one after-sale record, passing its id as the long
         * extra "sale_id", and starts it through the adapter's context.
         */
        private void toRefundPage(long saleId) {
            Intent intent = new Intent(getContext(), RefundProgressActivity.class);
            intent.putExtra("sale_id", saleId);
            getContext().startActivity(intent);
        }

        /**
         * Builds the out-of-stock refund notice with the amount formatted by AppUtils.fPriceNY. It
         * then asks AppUtils to color the after-sale phrase red and attach a click handler that
         * opens the refund page for saleId.
         */
        private SpannableString buildRefundTip(int refundMoney, long saleId) {
            String content = String.format(
                    "禾田官方：非常抱歉，该商品缺货，退款%s已返还到您的钱包，可在“退款售后”中查看",
                    AppUtils.fPriceNY(refundMoney));
            return AppUtils.makeForegroundColorSpannableString(
                    content, "退款售后", REFUND_TIP_COLOR, view -> toRefundPage(saleId));
        }

        private void applyRefundTip(OrderDetail.GoodsItem goodsItem) {
            cTextRefundTip.setText(buildRefundTip(goodsItem.getRefundMoney(), goodsItem.getAfterSaleId()));
        }

        /**
         * Resets the panel first because the holder may have shown another item: texts are
         * cleared, the arrow points down and the detail panel is collapsed.
         */
        private void applyWeightTags(OrderDetail.GoodsItem goodsItem) {

            cTextWeightItems.setText("");
            cTextNumberItems.setText("");
            cTextPriceItems.setText("");
            cTextRefundItems.setText("");
            cImgOpenArrow.setImageResource(R.drawable.ic_arrow_down);
            cBottleGoodsWeight.setVisibility(View.GONE);

            // The arrow and the open text toggle the same panel; the arrow image follows the
            // state, pointing up when expanded and down when collapsed.
            View.OnClickListener showListClick = view -> {
                if (cBottleGoodsWeight.getVisibility() == View.VISIBLE) {
                    cImgOpenArrow.setImageResource(R.drawable.ic_arrow_down);
                    cBottleGoodsWeight.setVisibility(View.GONE);
                } else {
                    cImgOpenArrow.setImageResource(R.drawable.ic_arrow_up);
                    cBottleGoodsWeight.setVisibility(View.VISIBLE);
                }
            };
            cImgOpenArrow.setOnClickListener(showListClick);
            cTextOpenIt.setOnClickListener(showListClick);

            // A new parser is made on each bind because its results live in fields, and parse must
            // run after setArguments and before any getter.
            WeightTagsParser parser = new WeightTagsParser();
            parser.setArguments(goodsItem.getNumber(), goodsItem.getGoodsWeight(),
                    goodsItem.getDiscountPrice(), goodsItem.getV_price_tags());

            parser.parse();

            cTextGoodsWeight.setText(parser.getWeightLabelText());
            cTextWeightItems.setText(parser.getWeightItemsText());
            cTextNumberItems.setText(parser.getNumberItemsText());
            cTextPriceItems.setText(parser.getPriceItemsText());
            cTextRefundItems.setText(parser.getRefundItemsText());
            // The lack label and the refund column show only when the summed refund of the weight
            // groups is positive; e.g. groups refunding 50 and 30 give 80, formatted by
            // AppUtils.fPriceYN.
            if (parser.getLackWeightRefund() > 0) {
                cTextLackLabel.setVisibility(View.VISIBLE);
                cTextLackLabel.setText(String.format(Locale.CHINA, "缺重退款%s",
                        AppUtils.fPriceYN(parser.getLackWeightRefund())));
                cTextRefundItems.setVisibility(View.VISIBLE);
            } else {
                cTextLackLabel.setVisibility(View.GONE);
                cTextRefundItems.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the views every type has, schedules the layout adjustment, then fills the views
         * specific to the type.
         */
        private void setGoodsItem(OrderDetail.GoodsItem goodsItem) {

            GlideApp.with(getContext())
                    .load(goodsItem.getListImg())
                    .into(cImgGoods);

            // When both spec group and spec name are set, the last occurrence of group+name in the
            // title is removed and the name appended. E.g. title "Apple SizeLarge", group "Size",
            // name "Large" gives "Apple Large", while title "Apple" becomes "Apple Large" with an
            // added space.
            final StringBuilder name = new StringBuilder(goodsItem.getTitle());
            if (!TextUtils.isEmpty(goodsItem.getStandard_group()) && !TextUtils.isEmpty(goodsItem.getStandard_name())) {
                final String type = goodsItem.getStandard_group() + goodsItem.getStandard_name();
                int index = name.lastIndexOf(type);
                if (index == -1) {
                    name.append(" ");
                    name.append(goodsItem.getStandard_name());
                } else {
                    name.delete(index, index + type.length());
                    name.append(goodsItem.getStandard_name());
                }
            }

            cTextName.setText(name);

            // 商品规格信息
            if (goodsItem.getDealwithOption() != null) {
                cTextWeight.setText(goodsItem.getDealwithOption().getOptionName());
            } else {
                cTextWeight.setText(goodsItem.getDescription());
            }

            // 个数
            cTextCount.setText(String.format(Locale.CHINESE, "x%d", goodsItem.getNumber()));

            // 实际售卖价格
            cTextPrice.setText(AppUtils.makeGoodsPriceSpannableString(AppUtils.fPriceYN(goodsItem.getDiscountPrice()), 18));

            // 名称多于1行时价格移到名称下方，否则垂直居中；
            // 名称与规格合计多于3行时个数移到规格下方，否则与商品图片底部对齐

            cTextName.post(() -> {
                // This runs inside a post so the line counts come from a TextView laid out with
                // the new text. E.g. a 2-line name with a 2-line spec puts the price below the
                // name, and because 4 exceeds 3, the count below the spec.
                RelativeLayout.LayoutParams bottleParams =
                        (RelativeLayout.LayoutParams) cBottlePrice.getLayoutParams();
                RelativeLayout.LayoutParams countParams =
                        (RelativeLayout.LayoutParams) cTextCount.getLayoutParams();
                int nameLines = cTextName.getLineCount();
                int weightLines = cTextWeight.getLineCount();
                // Each branch removes the opposite rule first, because a recycled row keeps the
                // rules set for its previous item and the params would otherwise hold both.
                if (nameLines > 1) {
                    bottleParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                    bottleParams.addRule(RelativeLayout.BELOW, R.id.text_goods_1);
                } else {
                    bottleParams.removeRule(RelativeLayout.BELOW);
                    bottleParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                if (nameLines + weightLines > 3) {
                    countParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    countParams.addRule(RelativeLayout.BELOW, R.id.text_weight);
                } else {
                    countParams.removeRule(RelativeLayout.BELOW);
                    countParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.frame_img_goods);
                }
                // requestLayout makes the changed params take effect on rows that are already laid
                // out.
                cBottlePrice.requestLayout();
                cTextCount.requestLayout();
            });

            // ITEM_NORMAL needs nothing further, and the combined type applies both the weight
            // details and the refund notice.
            switch (cItemType) {
                case ITEM_NORMAL:
                    break;
                case ITEM_WEIGHT:
                    applyWeightTags(goodsItem);
                    break;
                case ITEM_LACK:
                    applyRefundTip(goodsItem);
                    break;
                case ITEM_LACK_WEIGHT:
                    applyWeightTags(goodsItem);
                    applyRefundTip(goodsItem);
                    break;
            }
        }
    }
}
