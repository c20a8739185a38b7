/*
 * Plain holder of four public ints (weight, number, pay money and refund money), set by the
 * constructor and left mutable afterwards.
 */
package com.lanterel.mishufresh.core.orders;

public class GoodsWeightItem {
    public int weight;
    public int number;
    public int pay_money;
    public int refund_money;


    public GoodsWeightItem(int weight, int number, int pay_money, int refund_money) {
        this.weight = weight;
        this.number = number;
        this.pay_money = pay_money;
        this.refund_money = refund_money;
    }
}
