package com.lanterel.mishufresh.entity.http;

import com.google.gson.annotations.SerializedName;

/**
 * One income (positive) or spending (negative) line, in fen.
 */
public class ExpenseItem {
    @SerializedName("money")
    private int money;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }
}
