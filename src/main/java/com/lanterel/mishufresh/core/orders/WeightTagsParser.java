/*
 * Groups an order item's per-unit weight records into rows of equal weight and builds the column
 * texts the weight panel shows, along with the total shortfall refund. Callers pass the item's
 * count, nominal weight, price and weight records to setArguments, call parse, and then read the
 * results through the getters; before parse the text getters return null. Units without a weight
 * record are counted as one group at the nominal weight and price, with no refund.
 */
package com.lanterel.mishufresh.core.orders;

import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeightTagsParser {
    private OrderDetail.GoodsWeight[] goodsWeights;
    private int itemGoodsNumber;
    private int itemGoodsWeight;
    private int itemGoodsPrice;

    private String weightLabelText;
    private String weightItemsText;
    private String numberItemsText;
    private String priceItemsText;
    private String refundItemsText;

    /**
     * Sum of refund_money over all groups; ProgressGoodsAdapter shows its lack label only when
     * this is positive.
     */
    private int lackWeightRefund;

    public void setArguments(int itemGoodsNumber, int itemGoodsWeight, int itemGoodsPrice,
                             OrderDetail.GoodsWeight[] goodsWeights) {
        this.itemGoodsNumber = itemGoodsNumber;
        this.itemGoodsWeight = itemGoodsWeight;
        this.itemGoodsPrice = itemGoodsPrice;
        this.goodsWeights = goodsWeights;
    }

    /**
     * Builds groups in first-seen order. E.g. count 5, nominal weight 500 at price 1000, and two
     * records at 480 refunding 50 and 40: since 5 > 2, a group is built from 500, 3, 1000 and
     * refund 0. The first 480 record adds a group with count 1 and refund 50, and the second
     * merges into it for count 2 and refund 90, giving a total of 90.
     */
    public void parse() {
        List<GoodsWeightItem> items = new ArrayList<>();
        if (itemGoodsNumber > goodsWeights.length) {
            items.add(new GoodsWeightItem(itemGoodsWeight, itemGoodsNumber - goodsWeights.length,
                    itemGoodsPrice, 0));
        }
        // A record whose weight matches an existing group, the nominal group included, only raises
        // that group's count and adds its refund; the group keeps the price of whichever entry
        // created it.
        for (OrderDetail.GoodsWeight weight : goodsWeights) {
            int foundIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                GoodsWeightItem item = items.get(i);
                if (item.weight == weight.getWeight()) {
                    foundIndex = i;
                    break;
                }
            }
            if (foundIndex > -1) {
                GoodsWeightItem cacheItem = items.get(foundIndex);
                cacheItem.number += 1;
                cacheItem.refund_money += weight.getRefund_money();
            } else {
                items.add(new GoodsWeightItem(weight.getWeight(),
                        1, weight.getPay_money(), weight.getRefund_money()));
            }
        }

        // 规格字符串对象
        StringBuilder sbWeightLabel = new StringBuilder();
        sbWeightLabel.append("商品重量明細(");
        // 重量
        StringBuilder sbWeight;
        sbWeight = new StringBuilder();
        // 个数
        StringBuilder sbNumber;
        sbNumber = new StringBuilder();
        // 单价
        StringBuilder sbUnitPrice;
        sbUnitPrice = new StringBuilder();
        // 缺重退款
        StringBuilder sbLackRefund;
        sbLackRefund = new StringBuilder();
        // 总缺重退款
        int totalLackRefund = 0;
        for (int i = 0; i < items.size(); i++) {
            GoodsWeightItem item = items.get(i);
            // The separator goes only between entries, so a single group gives a label such as
            // "(500g)" with no leading mark.
            if (i > 0) {
                sbWeightLabel.append("、");
            }
            sbWeightLabel.append(item.weight);
            sbWeightLabel.append("g");

            totalLackRefund += item.refund_money;

            // Each column gets one line per group in the same order, so the lines of the weight,
            // count, price and refund texts line up row by row.
            sbWeight.append(String.format(Locale.CHINA, "商品重量%dg\n", item.weight));
            sbNumber.append(String.format(Locale.CHINA, "x%d\n", item.number));
            sbUnitPrice.append(AppUtils.fPriceYN(item.pay_money));
            sbUnitPrice.append("\n");
            sbLackRefund.append(String.format(Locale.CHINA, "退款%s\n", AppUtils.fPriceYN(item.refund_money)));
        }
        sbWeightLabel.append(")");

        weightLabelText = sbWeightLabel.toString();
        // trim drops the newline left after the last group; with no groups every column text is
        // empty.
        weightItemsText = sbWeight.toString().trim();
        numberItemsText = sbNumber.toString().trim();
        priceItemsText = sbUnitPrice.toString().trim();
        refundItemsText = sbLackRefund.toString().trim();

        lackWeightRefund = totalLackRefund;
    }

    public String getWeightLabelText() {
        return weightLabelText;
    }

    public String getWeightItemsText() {
        return weightItemsText;
    }

    public String getNumberItemsText() {
        return numberItemsText;
    }

    public String getPriceItemsText() {
        return priceItemsText;
    }

    public String getRefundItemsText() {
        return refundItemsText;
    }

    public int getLackWeightRefund() {
        return lackWeightRefund;
    }
}
