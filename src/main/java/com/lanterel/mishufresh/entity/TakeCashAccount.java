/*
 * Mutable holder of four public strings: two bank-name fields, an account and a name.
 */
package com.lanterel.mishufresh.entity;

public class TakeCashAccount
{
    public String bankName;
    public String bankNameOther;
    public String account;
    public String name;
}
