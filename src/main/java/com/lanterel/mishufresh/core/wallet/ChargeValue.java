/*
 * Holds one recharge option: an integer amount, which getText formats through AppUtils.fPriceN02
 * and suffixes with 元, plus a tip string shown under it.
 */
package com.lanterel.mishufresh.core.wallet;

import com.lanterel.mishufresh.utils.AppUtils;

/**
 * 金额及获得赠送信息<\br>
 */

public class ChargeValue
{
    private int    cValue;
    private String cTip;

    public ChargeValue(int value, String tip)
    {
        this.cValue = value;
        this.cTip = tip;
    }
    public String getText()
    {
        return AppUtils.fPriceN02(this.cValue) + "元";
    }

    public int getValue()
    {
        return cValue;
    }

    public String getTip()
    {
        return cTip;
    }
}
