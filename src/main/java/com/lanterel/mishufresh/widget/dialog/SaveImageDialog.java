package com.lanterel.mishufresh.widget.dialog;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.manager.FileManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.greenrobot.eventbus.util.AsyncExecutor;

/**
 * 保存图片对话框
 */
public class SaveImageDialog extends BaseBottomDialog {
    /**
     * Permission request code, matched again in onRequestPermissionsResult to resume saving once
     * access is granted.
     */
    private static final int REQPC_EXTRNAL_STORAGE = 1;
    private String mSrcImageUri;
    private Handler mHandler;

    /**
     * The Handler binds to the Looper of the thread that calls create, so call it on the main
     * thread. The copy thread posts its toasts and the scan broadcast through this Handler.
     */
    public static SaveImageDialog create(String srcImageUri){
        SaveImageDialog dialog = new SaveImageDialog();
        dialog.mSrcImageUri = srcImageUri;
        dialog.mHandler = new Handler();
        return dialog;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(R.id.btn_save_local).setOnClickListener(v->{
            // With write access the save starts at once. Otherwise it resumes in
            // onRequestPermissionsResult after the user grants it.
            if (AppUtils.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveImageFile();
            }else{
                AppUtils.requestPermissions(this, REQPC_EXTRNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v->dismiss());
    }



    private void saveImageFile() {
        GlideApp.with(this)
                .asFile()
                .load(mSrcImageUri)
                .into(new BaseTarget<File>(){
                    @Override
                    public void onResourceReady(@NonNull File tempFile,
                                                @Nullable Transition<? super File> transition) {
                        // The copy itself runs on a background executor, so the dialog is
                        // dismissed before the file is written. Later toasts use the application
                        // context, not this dialog.
                        saveFileInPublicDir(tempFile);
                        dismiss();
                    }

                    @Override
                    public void getSize(@NonNull SizeReadyCallback cb) {
                    }

                    @Override
                    public void removeCallback(@NonNull SizeReadyCallback cb) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ToastUtils.showShortToast("保存失败");
                        dismiss();
                    }
                });
    }

    private void saveFileInPublicDir(final File imageFile) {
        final File pictureDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs also returns false when the folder already exists, so success is judged by
        // re-checking exists() afterwards.
        if (!pictureDir.exists()) {
            pictureDir.mkdirs();
        }

        if(!pictureDir.exists()){
            ToastUtils.showShortToast("图片保存失败");
            return;
        }

        final File farmDir = new File(pictureDir,"kkfarm");
        if (!farmDir.exists()) {
            farmDir.mkdirs();
        }

        if(!farmDir.exists()){
            ToastUtils.showShortToast("图片保存失败");
            return;
        }
        final File desImageFile = new File(farmDir, makeImageName());
        // Skip the copy when any file in the folder already has the same MD5 as the download. If
        // the source hash is empty, the check is skipped and the file is always copied. listFiles
        // may return null on an I/O error, which counts as no match.
        AsyncExecutor.create().execute(()->{
            //如果目标位置已经有同样的图片文件,则不再保存
            final String srcFileMD5 = AppUtils.getFileMD5(imageFile);
            if(!AppUtils.isEmpty(srcFileMD5)){
                // Every file in the folder is hashed on each save, so the cost grows with the
                // number of saved images.
                File[] children = farmDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String targetFileMD5 = AppUtils.getFileMD5(file);
                        return srcFileMD5.equals(targetFileMD5);
                    }
                });
                if(children != null && children.length > 0){
                    final File[] existChildren = children;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String imagePath = existChildren[0].getAbsolutePath();
                            ToastUtils.showShortToast("图片已保存到 " + imagePath);
                        }
                    });
                    return;
                }
            }
            FileChannel source = null;
            FileChannel destination = null;
            try {
                // createNewFile returns false for an existing name, and FileOutputStream then
                // truncates it. So a second save within the same second overwrites the first.
                desImageFile.createNewFile();
                source = new FileInputStream(imageFile).getChannel();
                destination = new FileOutputStream(desImageFile).getChannel();
                // One transferFrom copies the whole source from offset 0 into the new file.
                destination.transferFrom(source, 0, source.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("图片已保存到 " + desImageFile.getAbsolutePath());
                        // Asks the media scanner to index the new file so it appears in the
                        // gallery.
                        Intent imageScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        imageScanIntent.setData(FileManager.makeUriForFile(desImageFile));
                        MishuApplication.getInstance().sendBroadcast(imageScanIntent);
                    }
                });

            }catch (Exception e){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast("图片保存失败");
                    }
                });
            }finally {
                // Channels are closed whether or not the copy succeeded. Close errors are ignored,
                // since the result has already been reported.
                try {
                    if(source != null){
                        source.close();
                    }
                    if(destination != null){
                        destination.close();
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * Second precision, pattern Farm_image_ followed by 14 digits (yyyyMMddHHmmss) and .jpg.
     */
    private String makeImageName(){
        StringBuilder sb = new StringBuilder();
        sb.append("Farm_image_");
        sb.append(TimeUtils.dateToString(new Date(),"yyyyMMddHHmmss"));
        sb.append(".jpg");
        return sb.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQPC_EXTRNAL_STORAGE){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                saveImageFile();
            }else{
                ToastUtils.showShortToast("图片保存失败");
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_save_image;
    }
}
