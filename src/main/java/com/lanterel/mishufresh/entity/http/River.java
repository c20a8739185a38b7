package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

/**
 * 佣金流水: one line of the partner's commission wallet. moneyDo is the change in fen, positive
 * for income.
 */
public class River {
    @SerializedName("id")
    private long id;
    @SerializedName("mark")
    private String mark;
    @SerializedName("money_do")
    private int moneyDo;
    @SerializedName("create_time")
    private long createTime;

    public long getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public int getMoneyDo() {
        return moneyDo;
    }

    public long getCreateTime() {
        return createTime;
    }
}
