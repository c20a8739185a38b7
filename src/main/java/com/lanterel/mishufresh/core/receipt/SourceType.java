/*
 * Sent with the picked ids to mark them as order or recharge receipts.
 */
package com.lanterel.mishufresh.core.receipt;

public enum SourceType {
    ORDER, RECHARGE
}
