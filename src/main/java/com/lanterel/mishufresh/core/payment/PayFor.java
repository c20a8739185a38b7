package com.lanterel.mishufresh.core.payment;

/**
 * Result stores these by name() and parses with valueOf, so renaming breaks stored values.
 */
public enum PayFor {
    // 默认值
    unknown,
    // 为订单付款
    ORDER,
    // 为钱包充值
    WALLET,
    // 为开发票支付运费
    RECEIPT_DELIVERY_FEE,
    // 购买VIP
    VIP,
    PARTNER,
    FUND
}
