/*
 * When compression is requested, each image is compressed with Tiny, one after another, and the
 * upload then starts with the compressed paths. A Flowable drives the chain: compressImage emits
 * each output path and starts the next file from its callback. The subscriber collects the paths
 * and, on completion, stores them in the task and calls the parent start. cancle also cancels the
 * subscription, and a cancelled task drops any further compression results.
 */
package com.lanterel.mishufresh.widget;

import com.lanterel.mishufresh.manager.FileManager;
import com.zxy.tiny.Tiny;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ImageUploadTask extends FileUploadTask {
    private boolean isNeedCompress;
    private Subscription mSubscription;
    /**
     * Counts finished compressions; reset to 0 each time the Flowable is subscribed.
     */
    private int mCompressIndex;

    public ImageUploadTask(List<String> files, String folderName, boolean isNeedCompress) {
        super(files, folderName);
        this.isNeedCompress = isNeedCompress;
    }

    /**
     * Without compression, the original paths go straight to the parent upload.
     */
    @Override
    public void start(UploadListener l) {
        if (isNeedCompress) {
            compressImages(l);
        } else {
            super.start(l);
        }
    }

    @Override
    public void cancle() {
        super.cancle();
        if (mSubscription != null) {
            mSubscription.cancel();
        }
    }

    private void compressImages(UploadListener l) {
        List<String> filePaths = getFilePaths();
        if (filePaths == null || filePaths.size() <= 0) {
            // An empty or null path list fails at once, and no upload starts.
            if (l != null) l.onFailed("文件上传出错，路径为空");
            return;
        }

        List<String> compressFilePaths = new ArrayList<>();

        Flowable.create((FlowableEmitter<String> e) -> {
            mCompressIndex = 0;
            compressImage(filePaths.get(0), e);
        }, BackpressureStrategy.BUFFER).subscribe(new Subscriber<String>() {
            @Override
            public void onSubscribe(Subscription s) {
                mSubscription = s;
                if (isCancled()) {
                    s.cancel();
                } else {
                    // Requests as many items as there are files, so every emitted path is
                    // delivered.
                    s.request(filePaths.size());
                }
            }

            @Override
            public void onNext(String path) {
                compressFilePaths.add(path);
            }

            @Override
            public void onError(Throwable t) {
                // Any compression failure ends the chain and reports the message; the upload never
                // starts.
                if (l != null)
                    l.onFailed(t.getMessage());
            }

            @Override
            public void onComplete() {
                // Paths arrive in the original order because the files are compressed one at a
                // time.
                setFilePaths(compressFilePaths);
                ImageUploadTask.super.start(l);
            }
        });
    }

    private void compressImage(String path, FlowableEmitter<String> emitter) {
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // Output goes into the cropped-image directory under a new random name.
        options.outfile = FileManager.getCroppedImageDir().getAbsolutePath() + File.separator + getCompressFileName();
        Tiny.getInstance()
                .source(new File(path))
                .asFile()
                .compress((isSuccess, outfile, t) -> {
                    // After cancellation, the result is dropped, so neither the next file nor
                    // completion follows.
                    if (isCancled()) {
                        return;
                    }
                    if (isSuccess) {
                        emitter.onNext(outfile);
                        // compress the remaining files one after another
                        int index = mCompressIndex++;
                        // For example, with 3 files the first success gives index 0 and compresses
                        // file 1; the third gives index 2, which equals size − 1, so the stream
                        // completes.
                        if (index < getFilePaths().size() - 1) {
                            compressImage(getFilePaths().get(index + 1), emitter);
                        } else {
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onError(t);
                    }
                });
    }

    private String getCompressFileName() {
        // A random number plus a random UUID keeps the output names from colliding.
        return new Random().nextInt(1000) + "_" + UUID.randomUUID().toString() + ".jpg";
    }
}
