/*
 * Order summary with public snake_case fields and no SerializedName annotations, so any name-based
 * JSON mapping needs keys spelled exactly like these fields.
 */
package com.lanterel.mishufresh.entity;

public class OROrder {

    public long id;
    public String title;
    public String short_img;
    public int goods_amount;
    public int order_status;
    public int error_status;
    public int pay_money;
    public String description;
    public int mlm_status;
    public int mlm_money;
    public int online_pay;
    public int shop_id;
    public long after_sale_id;
    public long after_sale_time;
    public int goods_num;
    public int wallet_pay;
    public long invoice_id;
}
