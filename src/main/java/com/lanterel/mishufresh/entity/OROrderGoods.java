/*
 * Mutable holder whose public fields carry one goods entry's image, texts, price values, count and
 * id.
 */
package com.lanterel.mishufresh.entity;

public class OROrderGoods
{
    public String list_img;
    public String title;
    public String description;
    public int price;
    public int discount_price;
    public int number;
    public int mlm_money;
    public long id;

}
