/*
 * Lets the user supply images from the in-app photo picker or the camera, optionally crops one
 * image to a square, and returns the resulting paths through Callback. Each button tap first
 * checks the needed runtime permission; a missing one is requested, and onRequestPermissionsResult
 * resumes the same action on grant. onActivityResult routes by request code: capture and pick
 * results either go straight to the callback or start a crop, whose result returns under
 * REQ_CODE_CROP. mCaptureImagePath and mCroppedImagePath carry output paths from the launching
 * step to that handler, so they are set before the matching activity starts.
 */
package com.lanterel.mishufresh.widget.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;

import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.manager.FileManager;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.L;
import com.lanterel.mishufresh.utils.TimeUtils;
import com.lanterel.mishufresh.widget.dialog.base.BaseBottomDialog;
import com.lanterel.mishufresh.widget.images.PickPhotoActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 选择图片对话框
 */
public class SelectImageDialog extends BaseBottomDialog implements View.OnClickListener {
    /**
     * Activity request codes and permission request codes arrive through different callbacks, so
     * the pairs sharing the values 2 and 1 do not collide.
     */
    private static final int REQ_CODE_SELECT_IMAGE = 2;//请求选取图片
    private static final int REQP_CODE_EXTRNAL_STORAGE = 2;//请求选取权限
    private static final int REQ_CODE_CAPTURE = 1;//请求相机拍摄
    private static final int REQP_CODE_CAMERA = 1;//请求拍摄权限
    private static final int REQ_CODE_CROP = 3;

    private String mCaptureImagePath;//拍照的图片地址
    private Callback mCallback;//选择图片的回调
    private String mCroppedImagePath;//剪切的图片地址
    /**
     * Sent to the picker as max_select_num. setNeedCrop forces it back to 1 because the crop step
     * handles a single image.
     */
    private int mMaxSelectNum = 1;//默认选取1张照片
    private boolean isNeedCrop;//是否需要剪切图片

    public static SelectImageDialog create(Callback callback){
        SelectImageDialog dialog = new SelectImageDialog();
        dialog.mCallback = callback;
        return dialog;
    }

    /**
     * Returns this for chaining after create. Calling it after setNeedCrop(true) overrides the
     * forced value of 1, and then only the first picked path is cropped.
     */
    public SelectImageDialog setMaxSelectNum(int maxNum){
        mMaxSelectNum = maxNum;
        return this;
    }

    /**
     * 设置显示剪切图片的页面
     * */
    public SelectImageDialog setNeedCrop(boolean needCrop){
        isNeedCrop = needCrop;
        if(needCrop){
            mMaxSelectNum = 1;
        }
        return this;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(R.id.btn_local_album).setOnClickListener(this);
        view.findViewById(R.id.btn_capture).setOnClickListener(this);
        view.findViewById(R.id.btn_cancle).setOnClickListener(this);
    }

    private void toSelectImage(){
        Intent pickPhotoActivity = new Intent(getActivity(), PickPhotoActivity.class);
        pickPhotoActivity.putExtra("max_select_num",mMaxSelectNum);
        startActivityForResult(pickPhotoActivity, REQ_CODE_SELECT_IMAGE);
    }

    private void toCapturePhoto(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path is stored before launching because the camera writes to this file, and
        // onActivityResult reopens it through this field rather than from the returned Intent.
        mCaptureImagePath = makeCaptureImagePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileManager.makeUriForFile(new File(mCaptureImagePath)));
        // When no app handles the capture intent, nothing is started and the dialog stays open.
        if(takePictureIntent .resolveActivity(MishuApplication.getInstance().getPackageManager())!= null) {
            startActivityForResult(takePictureIntent, REQ_CODE_CAPTURE);
        }
    }

    /**
     * Builds a path in the app image directory, named by the current time in yyyyMMddHHmmssSS
     * form, with no extension.
     */
    private String makeCaptureImagePath(){
        StringBuilder sb = new StringBuilder();
        sb.append(FileManager.getAppImageDir().getPath());
        sb.append(File.separator);
        sb.append(TimeUtils.dateToString(new Date(),"yyyyMMddHHmmssSS"));
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQ_CODE_CAPTURE:
                // Any non-OK result closes the dialog, while an OK result whose file is missing
                // leaves it open.
                if(resultCode == Activity.RESULT_OK){
                    File captureImageFile = new File(mCaptureImagePath);
                    if(captureImageFile.exists()){
                        if(isNeedCrop){
                            // The crop target gets a fresh name from the md5 of the current
                            // milliseconds, and its path is stored so the REQ_CODE_CROP branch can
                            // check it. asSquare fixes a 1:1 aspect, and starting with this
                            // fragment routes the result back here.
                            File croppedImageFile =  new File(FileManager.getCroppedImageDir(),
                                    AppUtils.md5("" + System.currentTimeMillis()));
                            mCroppedImagePath = croppedImageFile.getAbsolutePath();
                            Crop.of(Uri.fromFile(new File(mCaptureImagePath)),
                                    Uri.fromFile(croppedImageFile)).asSquare().start(getActivity(),this,REQ_CODE_CROP);
                        }else{
                            if(mCallback != null){
                                // Without cropping, the callback receives a one-element list
                                // holding the capture path.
                                mCallback.onCall(Arrays.asList(mCaptureImagePath));
                            }
                            // The result can arrive after the fragment is detached, so dismiss is
                            // only called while it is still added.
                            if(isAdded()){
                                dismiss();
                            }
                        }
                    }
                }else{
                    if(isAdded()){
                        dismiss();
                    }
                }
                break;
            case REQ_CODE_SELECT_IMAGE:
                if(resultCode == Activity.RESULT_OK && data != null){
                    // The picker returns its choices under photo_paths. A null or empty list makes
                    // no callback and leaves the dialog open.
                    ArrayList<String> pathList = data.getStringArrayListExtra("photo_paths");
                    if(pathList != null && pathList.size() > 0){
                        //裁剪图片
                        if(isNeedCrop){
                            File croppedImageFile =  new File(FileManager.getCroppedImageDir(),
                                    AppUtils.md5("" + System.currentTimeMillis()));
                            mCroppedImagePath = croppedImageFile.getAbsolutePath();
                            // Only the first selected path is cropped; any others are dropped.
                            File selectPhotoFile = new File(pathList.get(0));
                            Crop.of(Uri.fromFile(selectPhotoFile),
                                    Uri.fromFile(croppedImageFile)).asSquare().start(getActivity(),this,REQ_CODE_CROP);
                        }else{
                            if(mCallback != null){
                                mCallback.onCall(pathList);
                            }
                            if(isAdded()){
                                dismiss();
                            }
                        }
                    }
                }else{
                    if(isAdded()){
                        dismiss();
                    }
                }
                break;
            case REQ_CODE_CROP://剪切图片完成
                if(resultCode == Activity.RESULT_OK){
                    // The callback fires only when cropping succeeded and the stored target file
                    // exists, but the dialog closes after every crop result, cancellation
                    // included.
                    if(!AppUtils.isEmpty(mCroppedImagePath)){
                        if(new File(mCroppedImagePath).exists()){
                            if(mCallback != null){
                                mCallback.onCall(Arrays.asList(mCroppedImagePath));
                            }
                        }
                    }
                }
                if(isAdded()){
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQP_CODE_EXTRNAL_STORAGE:
                // An empty grantResults, as when the request is interrupted, counts as denial: the
                // missing permission is logged and the dialog closes. On grant, the action the
                // button asked for runs.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    toSelectImage();
                }else{
                    L.e("没有读取外置存储权限");
                    dismiss();
                }
                break;
            case REQP_CODE_CAMERA:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    toCapturePhoto();
                }else{
                    L.e("没有使用相机权限");
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_local_album:
                if(AppUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    toSelectImage();
                }else{
                    AppUtils.requestPermissions(this,REQP_CODE_EXTRNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case R.id.btn_capture:
                if(AppUtils.checkSelfPermission(Manifest.permission.CAMERA)){
                    toCapturePhoto();
                }else{
                    AppUtils.requestPermissions(this,REQP_CODE_CAMERA,Manifest.permission.CAMERA);
                }
                break;
            case R.id.btn_cancle:
                dismiss();
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_select_images;
    }

    /**
     * Receives the chosen image paths: one path after capture or crop, or the picker's whole list
     * otherwise.
     */
    public interface Callback{
        void onCall(List<String> selectImagePath);
    }
}
