/*
 * Test screen that uploads one image from external storage. testUploadFile takes a View so it can
 * serve as a click handler, and it checks read-storage permission before acting: it either uploads
 * at once or asks the user for permission. onRequestPermissionsResult retries the upload with the
 * same path when request code 1 comes back granted. uploadFile hands the single path to
 * ImageUploadTask with a target directory and logs either the URL list or the error message.
 */
package com.lanterel.mishufresh.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.widget.FileUploadTask;
import com.lanterel.mishufresh.widget.ImageUploadTask;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 文件上传测试
 */
public class TestActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The path is the external storage root plus a fixed file name. The request and its callback
     * share request code 1, and the path is not stored, so the callback must rebuild the same path
     * itself.
     */
    public void testUploadFile(View view) {
        final File file = new File(Environment.getExternalStorageDirectory
                (), "2017-11-17_10-39-04.png");
        String filePath = file.getAbsolutePath();
        //检测是否有读的权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 没有读的权限，去申请读的权限，会弹出对话框
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            uploadFile(filePath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 is handled, which matches testUploadFile. If the user denies permission or
        // the result array is empty, nothing is uploaded and no message is shown.
        if (requestCode == 1) {
            //申请读的权限的回调结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadFile(new File(Environment.getExternalStorageDirectory
                        (), "2017-11-17_10-39-04.png").getAbsolutePath());
            }
        }
    }

    private void uploadFile(String filePath) {
        // Wraps the path in a one-element immutable list. Both callbacks only log, so success and
        // failure leave the screen unchanged.
        new ImageUploadTask(Collections.singletonList(filePath), "user/avatar/", true)
                .start(new FileUploadTask.UploadListener
                        () {
                    @Override
                    public void onSucceed(List<String> imgFullUrlList) {
                        L.d(imgFullUrlList);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        L.d(errorMsg);
                    }
                });
    }

    public void showEmptyView() {

    }

    public void hideEmptyView() {

    }
}
