/*
 * Uploads a list of local files to OSS one after another on an RxJava io thread and hands the
 * resulting object URLs to a listener. start clears the cancel flag and rejects an empty list.
 * uploadFiles then builds a Flowable over an array of the paths and maps each one through the
 * blocking uploadFile. The subscriber collects URLs in emission order and reports onSucceed after
 * the last one, or onFailed on the first error. cancle sets the flag and cancels the stored
 * Subscription so no further uploads run.
 */
package com.lanterel.mishufresh.widget;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lanterel.mishufresh.manager.FileManager;
import com.lanterel.mishufresh.manager.UserCenterManager;
import com.lanterel.mishufresh.utils.AppUtils;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 上传任务
 */
public class FileUploadTask {

    private List<String> mFilePaths;
    private String mRootFilePath;
    /**
     * Set by cancle and cleared by start; read from both the caller's thread and the io thread.
     */
    private boolean isCancled;

    /**
     * Stored in onSubscribe so cancle can stop a running upload sequence.
     */
    private Subscription mSubscription;

    public FileUploadTask(List<String> filePaths, String mainDir) {
        this.mFilePaths = filePaths;
        mRootFilePath = mainDir;
    }

    /**
     * set upload file path
     * @param paths
     */
    public void setFilePaths(List<String> paths) {
        // A null argument keeps the current list; the list is stored as given.
        if (paths != null) {
            mFilePaths = paths;
        }
    }

    public List<String> getFilePaths() {
        return mFilePaths;
    }

    /**
     * 上传任务是否上传已经被取消
     * @return
     */
    public boolean isCancled() {
        return isCancled;
    }

    public void start(final UploadListener listener) {
        // Clearing the flag lets a cancelled task be started again.
        isCancled = false;
        if (mFilePaths == null || mFilePaths.size() <= 0) {
            if (null != listener) {
                listener.onFailed("文件上传出错，路径为空");
            }
            return;
        }

        uploadFiles(listener);
    }

    public void cancle() {
        isCancled = true;
        if (mSubscription != null) {
            mSubscription.cancel();
        }
    }

    private void uploadFiles(final UploadListener listener) {
        if (isCancled) {
            return;
        }
        final List<String> resultUriList = new ArrayList<>();

        // The array captures the paths at start, so a later setFilePaths does not affect this run.
        Flowable.fromArray(mFilePaths.toArray(new String[mFilePaths.size()]))
                .subscribeOn(Schedulers.io())
                .map((path) -> this.uploadFile(path))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        mSubscription = s;
                        // Covers a cancle that happened before the subscription arrived.
                        if (isCancled) {
                            s.cancel();
                        } else {
                            // Requests exactly one item per path, enough for the whole sequence.
                            s.request(mFilePaths.size());
                        }
                    }

                    @Override
                    public void onNext(String uri) {
                        // One URL per path, in path order; each run builds its own list.
                        resultUriList.add(uri);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Errors that arrive after cancle are not reported.
                        if (!isCancled) {
                            if (null != listener) {
                                listener.onFailed(t.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (null != listener) {
                            // Called on the background thread that ran the uploads, with every
                            // collected URL.
                            listener.onSucceed(resultUriList);
                        }
                    }
                });
    }

    /**
     * upload one file to server
     *
     * @param filePath local file path
     * @return server file http request path
     * @throws ClientException  oss client exception
     * @throws ServiceException oss service exception
     */
    private String uploadFile(String filePath) throws ClientException, ServiceException {
        // The object key is the server directory from AppUtils plus a fresh name, so each upload
        // gets a new key.
        PutObjectRequest put = new PutObjectRequest(
                "mishu-oss",
                AppUtils.getUploadMediaServerDir(mRootFilePath) + makeServerFileName(), filePath);
        PutObjectResult result = FileManager.getOssClient().putObject(put);
        // An empty ETag throws ClientException, which map turns into onError; the remaining files
        // are then not uploaded.
        if (!AppUtils.isEmpty(result.getETag())) {
            // Returns a public URL for the same object key that was just written.
            return FileManager.getOssClient().presignPublicObjectURL(
                    "mishu-oss", put.getObjectKey());
        } else {
            throw new ClientException("上传文件出错");
        }
    }

    private String makeServerFileName() {
        if (UserCenterManager.getUser() != null) {
            // Example: user uid 42 gives "42_" followed by a random UUID; with no user the UUID
            // alone is used.
            return UserCenterManager.getUser().getUid() + "_" + UUID.randomUUID().toString();
        }
        return UUID.randomUUID().toString();
    }

    public interface UploadListener {
        void onSucceed(List<String> fileUrls);

        void onFailed(String errorMsg);
    }
}
