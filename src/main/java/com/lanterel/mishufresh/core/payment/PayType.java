/*
 * Integer codes for the Alipay and WeChat payment methods.
 */
package com.lanterel.mishufresh.core.payment;

public class PayType {

    /**
     * 支付宝支付
     */
    public static final int ALIPAY = 2;

    /**
     * 微信支付
     */
    public static final int WECHAT = 3;
}
