/*
 * Order detail body: id, mlm_money and an order_model holding the goods list; JSON keys equal the
 * field names.
 */
package com.lanterel.mishufresh.entity.http;

public class MLOrderDetailD extends HttpEntity.DataBody {

    private static final long serialVersionUID = 1836385309147406372L;

    public long id;
    public int mlm_money;
    public MLOrderModel order_model;

}
