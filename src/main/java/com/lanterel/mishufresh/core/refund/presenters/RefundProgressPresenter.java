/*
 * Backs both the refund application screen and the after-sale progress screen. startApply loads an
 * order and copies its goods into cGoodsItems. startProgress does the same from an after-sale
 * detail. submit stores the form values, uploads the images behind a progress dialog, and only
 * then posts the application with the stored order id and the uploaded urls. On success it trims
 * the goods list to the submitted ids. cIsSubmitClicked blocks repeated submits until the upload
 * or the request ends.
 */
package com.lanterel.mishufresh.core.refund.presenters;

import android.app.Dialog;

import com.lanterel.mishufresh.core.refund.contacts.RefundProgressContact;
import com.lanterel.mishufresh.entity.http.AfterSaleDetail;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.entity.http.OrderDetail;
import com.lanterel.mishufresh.http.api.AfterServiceApi;
import com.lanterel.mishufresh.http.api.OrderApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.widget.FileUploadTask;
import com.lanterel.mishufresh.widget.ImageUploadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RefundProgressPresenter implements RefundProgressContact.Presenter {
    private RefundProgressContact.View cView;
    private long cOrderId;
    private long cAfterSaleId;
    private ArrayList<OrderDetail.GoodsItem> cGoodsItems;
    private OrderDetail cOrderDetail;
    private String[] cPics;
    private String cDescription;
    private String cLabel;
    private int cRefundMoney;
    private long[] cGoodsIds;
    /**
     * Set while an upload or request is in flight and reset on each ending path. volatile makes a
     * reset done in a callback visible to the next submit call.
     */
    private volatile boolean cIsSubmitClicked;

    @Override
    public void setView(RefundProgressContact.View view) {
        cView = view;
    }

    @Override
    public void startApply(long orderId) {
        // submit sends cOrderId, so startApply must run before any submit.
        cOrderId = orderId;
        // A new list each time, filled only when the response arrives, so it stays empty until
        // then.
        cGoodsItems = new ArrayList<>();
        OrderApi.detail(orderId)
                .subscribe(new DefaultSubscriber(){
                    @Override
                    public void onNext(HttpEntity hc) {
                        if (hc.getStatusCode() == 1) {
                            cOrderDetail = (OrderDetail) hc.getD();
                            // An order with no mode or no goods still reaches the view, with an
                            // empty goods list.
                            if (null != cOrderDetail.getMode()) {
                                OrderDetail.GoodsItem[] items = cOrderDetail.getMode().getGoodsList();
                                if (null != items) {
                                    for (OrderDetail.GoodsItem item : items) {
                                        cGoodsItems.add(item);
                                    }
                                }
                            }
                            cView.setOrderDetailForSubmit(cOrderDetail);
                        } else {
                            cView.showMessage(hc.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public boolean justSubmitted() {
        return false;
    }

    @Override
    public void startProgress(long afterSaleId) {
        cAfterSaleId = afterSaleId;
        cGoodsItems = new ArrayList<>();
        AfterServiceApi.afterSaleDetail(afterSaleId)
                .subscribe(new DefaultSubscriber(){
                    @Override
                    public void onNext(HttpEntity hc) {
                        if (hc.getStatusCode() == 1) {
                            AfterSaleDetail afterSaleDetail = (AfterSaleDetail) hc.getD();
                            if (null != afterSaleDetail.getGoodsList()) {
                                cGoodsItems.addAll(afterSaleDetail.getGoodsList());
                            }
                            cView.setOrderDetailForProgress(afterSaleDetail);
                        } else {
                            cView.showMessage(hc.getErrorMessage());
                        }
                    }
                });
    }

    @Override
    public void submit(long[] goodsIds, int refundMoney, String label, String description, String[] pics) {
        // A repeat tap while the flag is set is dropped. The values are kept in fields because the
        // request is sent only after the images upload.
        if (cIsSubmitClicked) {
            return;
        }
        cIsSubmitClicked = true;
        cGoodsIds = goodsIds;
        cRefundMoney = refundMoney;
        cLabel = label;
        cDescription = description;
        uploadImages(Arrays.asList(pics));
    }

    /**
     * Sends cOrderId from startApply and cPics from the upload. The flag is cleared on success, on
     * a server error and on onError, so the user can retry.
     */
    private void submit() {
        AfterServiceApi.afterSale(
                cOrderId,
                cGoodsIds,
                cRefundMoney,
                cLabel,
                cDescription,
                cPics
        ).subscribe(new DefaultSubscriber(){
            @Override
            public void onNext(HttpEntity hc) {
                cIsSubmitClicked = false;
                if (hc.getStatusCode() == 1) {
                    onSubmitComplete();
                } else {
                    cView.showMessage(hc.getErrorMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                cIsSubmitClicked = false;
            }
        });
    }

    private void onSubmitComplete() {
        // Keeps only the submitted goods, removing them in place; i advances only when an item
        // stays. Example: ids 3, 5, 8 with cGoodsIds {5}: 3 is removed, 5 stays, 8 is removed,
        // leaving [5]. With null ids the list is unchanged.
        if (null != cGoodsIds) {
            int size = cGoodsItems.size();

            int i = 0;
            while (i < size) {
                if (!hasId(cGoodsIds, cGoodsItems.get(i).getId())) {
                    cGoodsItems.remove(i);
                    size--;
                } else {
                    i++;
                }
            }
        }

        cView.onSubmitComplete();
    }

    @Override
    public ArrayList<OrderDetail.GoodsItem> getGoodsItems() {
        return cGoodsItems;
    }

    /**
     * Linear scan of ids for an exact match.
     */
    private boolean hasId(long[] ids, long id) {
        for (long l : ids) {
            if (l == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getGoodsSelectedPrice(long[] goodsIds) {
        if (null == goodsIds || goodsIds.length == 0) {
            return 0;
        } else {
            int price = 0;
            for (OrderDetail.GoodsItem item : getGoodsItems()) {
                if (hasId(goodsIds, item.getId())) {
                    price += item.getSubtotal() - item.getRefundMoney();
                }
            }

            if (price > cOrderDetail.getPayMoney()) {
                price = cOrderDetail.getPayMoney();
            }

            return price;
        }
    }

    private void uploadImages(List<String> images) {
        final ImageUploadTask task = new ImageUploadTask(images, "afterservice/", true);
        // Cancelling the dialog cancels the upload task.
        Dialog tipBox = cView.showProgressDialog2("稍等", "正在上传...", dialog -> task.cancle());
        task.start(new FileUploadTask.UploadListener() {
            @Override
            public void onSucceed(List<String> urls) {
                tipBox.dismiss();
                // An empty url list sends no request and shows no message; it only clears the
                // flag.
                if (!urls.isEmpty()) {
                    cPics = urls.toArray(new String[urls.size()]);
                    submit();
                } else {
                    cIsSubmitClicked = false;
                }
            }

            @Override
            public void onFailed(String errInfo) {
                cIsSubmitClicked = false;
                cView.showMessage(errInfo);
                tipBox.dismiss();
            }
        });
    }
}
