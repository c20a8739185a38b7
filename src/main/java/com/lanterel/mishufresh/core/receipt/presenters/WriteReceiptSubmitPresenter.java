/*
 * Deprecated presenter that only starts through its base class; submitContent ignores the receipt
 * details and sends nothing.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;

/**
 * 提交发票信息
 */
@Deprecated
public class WriteReceiptSubmitPresenter extends WriteReceiptBasePresenter {

  @Override public void start() {
    super.start();
  }

  @Override public void submitContent(ReceiptDetail receiptDetail, int payWay) {
  }
}
