/*
 * Turns the receipt form into invoice fields, creates the invoice on the server and then requests
 * payment for it, handing the returned order string to Alipay or WeChat Pay. A SHA-256 chain over
 * the sent fields is remembered with the created invoice id, so resubmitting unchanged content
 * skips creation and pays the existing invoice. The cEnableSubmit flag blocks overlapping
 * submissions: it is set in onResume, cleared when a submission starts, and set again on every
 * failure path. Success paths leave it cleared until the next onResume.
 */
package com.lanterel.mishufresh.core.receipt.presenters;

import android.content.Intent;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.core.payment.PayFor;
import com.lanterel.mishufresh.core.payment.PayWay;
import com.lanterel.mishufresh.core.payment.ReceiptPaid;
import com.lanterel.mishufresh.core.payment.Result;
import com.lanterel.mishufresh.core.receipt.ktentity.ReceiptDetail;
import com.lanterel.mishufresh.entity.UserAddress;
import com.lanterel.mishufresh.entity.http.AddInvoice;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.PayParams;
import com.lanterel.mishufresh.http.api.InvoiceApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.wxapi.WXPayEntryActivity;

public class WriteReceiptPresenter extends WriteReceiptBasePresenter {
  /**
   * Submission gate written by the request callbacks and by onResume; it is volatile so each
   * thread reads the latest value.
   */
  private volatile boolean cEnableSubmit;

  /** 上次成功提交内容的校验值，内容未变时直接支付已创建的发票 */
  private long cSubmittedValue;
  /**
   * Invoice id returned by the last successful add request, paired with cSubmittedValue; payment
   * reuses it while the content digest still matches.
   */
  private long cInvoiceId;

  /**
   * Chains the running value, the byte length and the bytes of requestData (platform default
   * charset) through SHA-256 and returns the first 8 bytes of the digest as the new value. A null
   * string throws here.
   */
  private long chainDigest(long previousDigest, String requestData) {
    byte[] bytes = requestData.getBytes();
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      // Hashing the byte length before the bytes keeps field boundaries apart: "ab" then "c" feeds
      // lengths 2 and 1, while "a" then "bc" feeds 1 and 2, so the two chains differ.
      digest.update(ByteBuffer.allocate(12).putLong(previousDigest).putInt(bytes.length).array());
      digest.update(bytes);
      // ByteBuffer reads big-endian by default, so the result is the first 8 digest bytes as a
      // signed long.
      return ByteBuffer.wrap(digest.digest()).getLong();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Returning to this screen, for example after a payment app closes, allows another submission.
    cEnableSubmit = true;
  }

  @Override public void submitContent(ReceiptDetail receiptDetail, int payWay) {
    if (!cEnableSubmit) {
      return;
    }
    // Cleared before any request is sent, so a second tap while the add or pay request is in
    // flight returns at the check above.
    cEnableSubmit = false;

    Bundle formData = new Bundle();
    formData.putInt("source_type", getSourceType());
    formData.putString("source", mergeIDs());
    int invoiceTypeForHttp = getInvoiceTypeForHttp(receiptDetail.getTitleTypeInt());
    formData.putInt("invoice_type", invoiceTypeForHttp);
    formData.putString("title", receiptDetail.getTitle());
    formData.putString("duty_id", receiptDetail.getTaxNo());
    formData.putString("content", getCfgContent());
    formData.putString("user_msg", receiptDetail.getNote());
    // The receiver fields are packed into a UserAddress with id 0, an empty string field, zero
    // coordinates and false, and sent as its JSON.
    formData.putString("address", new UserAddress(0L,
        receiptDetail.getReceiverName(),
        receiptDetail.getReceiverPhone(),
        receiptDetail.getReceiverAddressProvince(),
        receiptDetail.getReceiverAddressCity() ,
        receiptDetail.getReceiverAddressDistrict(),
        "" , receiptDetail.getReceiverAddressTail(),
        0.0 , 0.0, false).extractJson());

    // Chained digest over every field sent. It is compared with cSubmittedValue to decide whether a new
    // invoice is needed.
    long contentDigest = 0L;
    contentDigest = chainDigest(contentDigest, String.valueOf(formData.getInt("source_type")));
    contentDigest = chainDigest(contentDigest, formData.getString("source"));
    contentDigest = chainDigest(contentDigest, String.valueOf(formData.getInt("invoice_type")));
    contentDigest = chainDigest(contentDigest, formData.getString("title"));
    contentDigest = chainDigest(contentDigest, formData.getString("duty_id"));
    contentDigest = chainDigest(contentDigest, formData.getString("content"));
    contentDigest = chainDigest(contentDigest, formData.getString("user_msg"));
    contentDigest = chainDigest(contentDigest, formData.getString("address"));

    // Equal digests mean every sent field is unchanged since the last invoice was created, so the
    // add request is skipped and that invoice is paid again.
    if (cSubmittedValue == contentDigest) {
      payInvoice(cInvoiceId, getPayTypeForHttp(payWay));
      return;
    }

    // Captured now and stored only once the server returns an invoice, so a failed add leaves the
    // earlier digest and id in place.
    final long submitValue = contentDigest;
    InvoiceApi.fetchAddInvoice(formData)
        .subscribe(new DefaultSubscriber() {
          @Override public void onNext(HttpEntity httpEntity) {
            if (httpEntity.isSuccess()) {
              AddInvoice invoice = (AddInvoice) httpEntity.getD();
              if (invoice != null) {
                cSubmittedValue = submitValue;
                cInvoiceId = invoice.getInvoiceId();
                payInvoice(invoice.getInvoiceId(), getPayTypeForHttp(payWay));
              } else {
                // A success response without an invoice body re-enables submitting but shows no
                // message.
                cEnableSubmit = true;
              }
            } else {
              cEnableSubmit = true;
              getView().showMessage(httpEntity.getErrorMessage());
            }
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            cEnableSubmit = true;
          }
        });

  }

  /**
   * Asks the server for payment parameters for the invoice and dispatches on payType: 2 goes to
   * Alipay, 3 to WeChat Pay after an install check, and any other value only re-enables
   * submitting.
   */
  private void payInvoice(final long invoiceId, final int payType) {
    InvoiceApi.fetchPayInvoice(invoiceId, payType)
        .subscribe(new DefaultSubscriber() {
          @Override public void onNext(HttpEntity entity) {
            if (entity.isSuccess()) {
              PayParams payParams = (PayParams) entity.getD();
              // Without an order string neither payment SDK can start, so submitting is re-enabled
              // and nothing is shown.
              if (payParams == null || payParams.getOrderStr() == null) {
                cEnableSubmit = true;
                return;
              }

              // 3: 微信支付
              if (payType == 3 && !isWXInstalled()) {
                cEnableSubmit = true;
                getView().showMessage(R.string.no_wechat_tip);
                return;
              }

              ReceiptPaid receiptPaid = new ReceiptPaid();
              receiptPaid.setInvoiceId(invoiceId);
              switch (payType) {
                case 2:
                  payWithAlipay(payParams.getOrderStr(), receiptPaid);
                  break;

                case 3:
                  payWithWX(payParams.getOrderStr(), receiptPaid);
                  break;

                default:
                  cEnableSubmit = true;
                  break;
              }
            } else {
              // An unsuccessful response with status code 2 is still treated as paid: it opens the
              // WeChat result screen with a wallet Result for the receipt delivery fee, marked
              // successful and carrying the invoice id.
              if (entity.getStatusCode() == 2) {
                ReceiptPaid receiptPaid = new ReceiptPaid();
                receiptPaid.setInvoiceId(invoiceId);
                Result result = new Result();
                result.setPayFor(PayFor.RECEIPT_DELIVERY_FEE);
                result.setPayWay(PayWay.wallet);
                result.setData(receiptPaid.toJSONObject());
                Intent intent = new Intent(MishuApplication.getInstance(), WXPayEntryActivity.class);
                intent.putExtra("_wxapi_payresp_extdata", result.toString());
                intent.putExtra("is_success", true);
                getView().getActivity().startActivity(intent);
              } else {
                cEnableSubmit = true;
                getView().showMessage(entity.getErrorMessage());
              }
            }
          }

          @Override public void onError(Throwable e) {
            super.onError(e);
            cEnableSubmit = true;
          }
        });
  }

  @Override protected void onGetFreePriceLine(int freePriceDiff, int freeDeliveryLine,
      int priceLine) {
    super.onGetFreePriceLine(freePriceDiff, freeDeliveryLine, priceLine);
    // The pay-way chooser appears only when the difference is below the price line, for example
    // 500 against 1000; at 1000 or above it stays hidden.
    if (freePriceDiff < priceLine) {
      getView().showPayWayChooser();
    }
  }
}
