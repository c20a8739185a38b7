/*
 * Lets the user pick up to a set number of device images and returns their file paths. Once read
 * permission is granted, either at once or in the permission callback, a background task queries
 * MediaStore newest first and keeps entries whose file exists. The UI thread then attaches a
 * three-column grid. Taps toggle selection, which is tracked both on each item and in a
 * SparseArray keyed by adapter position. Confirm returns the selected paths with RESULT_OK. The
 * adapter is built on the shared photo list, which the task fills before the grid gets its
 * adapter.
 */
package com.lanterel.mishufresh.widget.images;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.MishuApplication;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.utils.ToastUtils;
import com.lanterel.mishufresh.widget.GridItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickPhotoActivity extends BaseActivity {

    /**
     * The first key takes the maximum count in; the second carries the path ArrayList out.
     */
    public static final String EXTRA_MAX_SELECT_NUM = "max_select_num";
    public static final String EXTRA_PHOTO_PATHS = "photo_paths";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQPC_EXTRNAL_STORAGE = 0x01;

    @BindView(R.id.btn_confirm) TextView mConfirmBtn;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;

    private PhotoAdapter mAdapter;

    private List<PhotoItem> mPhotoItemList = new ArrayList<>();
    /**
     * Stays 1 when the extra is absent.
     */
    private int mMaxSelectNum = 1;
    /**
     * The map's size is the selected count checked against the maximum. SparseArray iterates in
     * ascending key order, so returned paths follow grid order, newest first.
     */
    private SparseArray<PhotoItem> mSelectedMap = new SparseArray<>();

    /**
     * Kept so the progress dialog's cancel listener can cancel the task.
     */
    private AsyncTask mLoadPhotoTask;

    @Override
    protected void initView() {
        setActionTitle("选择图片");
        ButterKnife.bind(this);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxSelectNum = intent.getIntExtra(EXTRA_MAX_SELECT_NUM, 1);

        mAdapter = new PhotoAdapter();

        // Tapping a selected item deselects it. An unselected item is selected only below the
        // limit: with a maximum of 3 and 3 already chosen, a toast shows and the item stays
        // unselected. The row is redrawn either way.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            PhotoItem photoItem = mAdapter.getItem(position);
            if (photoItem.isSelected){
                photoItem.isSelected = false;
                mSelectedMap.remove(position);
            }else {

                if (mSelectedMap.size() >= mMaxSelectNum) {
                    ToastUtils.showShortToast("最多只能选择" + mMaxSelectNum + "张图片");
                } else {
                    photoItem.isSelected = true;
                    mSelectedMap.put(position, photoItem);
                }
            }
            mAdapter.notifyItemChanged(position);
        });
        mConfirmBtn.setOnClickListener(v -> {
            // With nothing selected, a toast shows and the activity stays open.
            if (mSelectedMap.size() == 0)
            {
                ToastUtils.showShortToast("您还没有选择图片");
            } else {

                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < mSelectedMap.size(); i++) {
                    paths.add(mSelectedMap.valueAt(i).mPath);
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_PHOTO_PATHS, paths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Loads right away if permission is already held; otherwise loading waits for
        // onRequestPermissionsResult.
        if (AppUtils.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadPhotos();
        } else {
            AppUtils.requestPermissions(this, REQPC_EXTRNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void loadPhotos() {
        mLoadPhotoTask = new LoadPhotosAsyncTask();
        // The thread pool executor runs this task concurrently instead of on the default serial
        // executor.
        mLoadPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the background thread and appends to mPhotoItemList, sorted by date added, newest
     * first. A null or empty cursor is closed and the list is left unchanged, giving an empty
     * grid.
     */
    private void getSystemPhotos() {
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(imageUri, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        while (cursor.moveToNext()) {
            // Throws if the DATA column is missing. Rows whose file no longer exists on disk are
            // skipped.
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
           File file = new File(imagePath);
           if (file.exists()){
               mPhotoItemList.add(new PhotoItem(imagePath));

           }

        }
        cursor.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQPC_EXTRNAL_STORAGE) {
            // Only one permission was requested, so only the first result is checked. If it is
            // denied, a toast shows and the grid is never filled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                loadPhotos();
            } else {
                ToastUtils.showShortToast("图片加载失败");
            }
        }
    }


    /**
     * The selection flag lives on the item so convert can draw the check box.
     */
    private static class PhotoItem {
        public String mPath;
        public boolean isSelected;

        public PhotoItem(String path) {
            this(path, false);
        }

        public PhotoItem(String path, boolean isSelected) {
            mPath = path;
            this.isSelected = isSelected;
        }
    }

    private class LoadPhotosAsyncTask extends AsyncTask {
        private Dialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog is cancelable. Cancelling stops the task and finishes without setResult,
            // so the caller gets RESULT_CANCELED.
            mProgressDialog = showProgressDialog(null, "正在获取图片...", true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mLoadPhotoTask.cancel(true);
                    finish();
                }
            });
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The return value is unused; the result reaches the UI only through the shared list.
            PickPhotoActivity.this.getSystemPhotos();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The adapter is attached only here, after the list is filled. Each run of this task
            // adds another item decoration.
            mProgressDialog.dismiss();

            mRecyclerView.setLayoutManager(new GridLayoutManager(PickPhotoActivity.this, 3));
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(new GridItemDecoration(Color.WHITE, AppUtils.dp2px(MishuApplication.getInstance(), 1)));
        }
    }

    class PhotoAdapter extends BaseQuickAdapter<PhotoItem, BaseViewHolder> {

        public PhotoAdapter() {
            // Constructed with mPhotoItemList, the list getSystemPhotos fills.
            super(R.layout.item_grid_photo, mPhotoItemList);
        }

        @Override
        protected void convert(BaseViewHolder holder, PhotoItem photoItem) {
            // Each thumbnail is decoded at one third of the screen width, matching the three
            // columns, and the disk cache is disabled.
            int maxSize = AppUtils.getScreenSize(PickPhotoActivity.this).x / 3;
            GlideApp.with(PickPhotoActivity.this).load("file://" + photoItem.mPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(maxSize)
                    .into((ImageView) holder.getView(R.id.image_view));

            // The check box mirrors the item flag, refreshed through notifyItemChanged after each
            // tap.
            holder.setChecked(R.id.check_box, photoItem.isSelected);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_grid;
    }

    @Override
    protected boolean isShowToolBar() {
        // Shows the toolbar that carries the title set in initView.
        return true;
    }
}
