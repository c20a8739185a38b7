/*
 * Payment channels; Result stores one by name, falling back to unknown.
 */
package com.lanterel.mishufresh.core.payment;

import java.io.Serializable;

public enum PayWay implements Serializable {
    // 默认值
    unknown,
    wallet,
    alipay,
    wechat
}
