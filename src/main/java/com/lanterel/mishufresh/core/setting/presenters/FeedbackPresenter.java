/*
 * Holds the state of the feedback form, the chosen type and the picked image paths, and submits
 * it. commit checks the input first. With no images it sends the feedback directly; with images it
 * uploads them through ImageUploadTask and sends the returned URLs. The request goes to
 * UserApi.addFeedback with the current shop's id, and every outcome is reported through the view.
 * setFeedbackType must be called with a non-zero type before commit, or the check rejects the
 * form.
 */
package com.lanterel.mishufresh.core.setting.presenters;

import com.lanterel.mishufresh.app.base.mvp.BasePresenter;
import com.lanterel.mishufresh.core.setting.interfaces.FeedbackContract;
import com.lanterel.mishufresh.entity.http.HttpEntity;
import com.lanterel.mishufresh.http.api.UserApi;
import com.lanterel.mishufresh.http.subscriber.DefaultSubscriber;
import com.lanterel.mishufresh.manager.ShoppingManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.FileUploadTask;
import com.lanterel.mishufresh.widget.ImageUploadTask;

import java.util.ArrayList;
import java.util.List;

public class FeedbackPresenter extends BasePresenter {

    /**
     * Local paths in the order picked. Duplicates are kept, and removeImage drops only the first
     * match.
     */
    private List<String> mImageList = new ArrayList<>();

    /**
     * Zero means no type is chosen; checkCommit rejects that.
     */
    private int mType;

    private FeedbackContract.View mView;

    public FeedbackPresenter(FeedbackContract.View view) {
        this.mView = view;
    }

    public void setFeedbackType(int type) {
        this.mType = type;
    }

    /**
     * A null list is ignored; otherwise each path is stored and also passed to the view to show.
     */
    public void addSelectedImage(List<String> images) {
        if (images != null) {
            mImageList.addAll(images);

            for (String uri : images) {
                mView.addSelectedImage(uri);
            }
        }
    }

    public void removeImage(String uri) {
        mImageList.remove(uri);
    }

    public int getSelectedImageNum() {
        return mImageList.size();
    }

    public void commit(String content, String phone) {
        if (!checkCommit(content, phone)) {
            return;
        }

        if (mImageList.size() <= 0) {
            // With no images the request sends null for the image list.
            requestAddFeedback(mType, content, null, phone);
        } else {
            ImageUploadTask task = new ImageUploadTask(mImageList, "feedback/", true);
            // On success the uploaded URLs replace the local paths in the request; on failure
            // nothing is sent and the view shows an error.
            task.start(new FileUploadTask.UploadListener() {
                @Override
                public void onSucceed(List<String> urls) {
                    requestAddFeedback(mType, content, urls, phone);
                }

                @Override
                public void onFailed(String message) {
                    mView.showMessage("图片上传出错");
                }
            });
        }
    }

    private void requestAddFeedback(int type, String content, List<String> images, String phone) {
        // Requires ShoppingManager to have a current shop, whose id goes into the request.
        UserApi.addFeedback(ShoppingManager.getCurrentShop().getId(), type, content, images, phone)
               .subscribe(new DefaultSubscriber() {
                   @Override
                   public void onNext(HttpEntity value) {
                       // A status code of 1 means success; any other code shows the server's error
                       // message and skips the success callback.
                       if (value.getStatusCode() != 1) {
                           mView.showMessage(value.getErrorMessage());
                           return;
                       }

                       mView.feedbackSucceed();
                   }
               });
    }

    /**
     * Checks run in order: type, then content, then phone. The first failure shows its message and
     * stops. The phone is optional, but a non-empty one must pass isPhoneNum.
     */
    private boolean checkCommit(String content, String phone) {
        if (mType == 0) {
            mView.showMessage("请选择反馈类型");
            return false;
        }

        if (AppUtils.isEmpty(content)) {
            mView.showMessage("请提供问题描述");
            return false;
        }

        if (!AppUtils.isEmpty(phone) && !AppUtils.isPhoneNum(phone)) {
            mView.showMessage("手机号码格式错误");
            return false;
        }

        return true;
    }

    /**
     * Does nothing here; the presenter acts only when the view calls it.
     */
    @Override
    public void start() {

    }
}
