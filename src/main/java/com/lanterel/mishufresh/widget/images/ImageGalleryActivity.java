/*
 * Full-screen image viewer that reads a list of paths or URLs, an operate flag and a start
 * position from the launching intent, and shows one ViewPager page per entry. Each page inflates a
 * layout holding an image and a progress bar, and starts a Glide load whose custom target switches
 * their visibility as the load moves on. The target is stored as a tag on the image view so
 * destroyItem can clear it when the page is removed. Tapping a loaded image closes the activity.
 * When the operate flag is set, a long press opens a save dialog for that image.
 */
package com.lanterel.mishufresh.widget.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.app.base.BaseActivity;
import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.dialog.SaveImageDialog;

import java.util.List;

/**
 * Description:图片浏览器的
 */

public class ImageGalleryActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate: callers pass a String ArrayList, a boolean and an int.
     */
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_CAN_OPERAT = "can_operate";//是否能够操作
    public static final String EXTRA_SHOW_POSITION = "show_position";
    private List<String> mImageList;
    private boolean isCanOperate;
    /**
     * Page to open on, or -1 when the extra is absent.
     */
    private int mShowPosition;

   private GalleryAdapter mPagerAdapter;
    private ViewPager mViewPager;


    /**
     * onCreate sets the adapter on mViewPager right after super.onCreate, so the view must already
     * be found by then.
     */
    @Override
    protected void initView() {

        mViewPager = findViewById(R.id.view_pager);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mImageList = intent.getStringArrayListExtra(EXTRA_IMAGES);
        isCanOperate = intent.getBooleanExtra(EXTRA_CAN_OPERAT,false);
        mShowPosition = intent.getIntExtra(EXTRA_SHOW_POSITION,-1);
        // Without an image list no adapter is set and the pager stays empty.
        if (mImageList == null){
            return;
        }
        mPagerAdapter = new GalleryAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        // Page 0 is already current by default, so only 1 through size-1 are applied. With 4
        // images, values 1, 2 and 3 are used, while -1 or 4 are ignored.
        if (mShowPosition>0&& mShowPosition<=mImageList.size() - 1){
            mViewPager.setCurrentItem(mShowPosition);
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_gallery;
    }

    @Override
    protected boolean isShowToolBar() {
        return false;
    }

    private class GalleryAdapter extends PagerAdapter {



        @Override
        public int getCount() {
            // Returns 0 when no list was supplied.
            return mImageList == null? 0 : mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so an identity check is
            // enough.
            return (view == object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The stored target is cleared first, which cancels an unfinished load and triggers
            // onLoadCleared. Then any request on the root view is cleared before the page leaves
            // the container.
            View view = (View) object;
            Object target = view.findViewById(R.id.iv_image).getTag(R.id.iv_image);
            if (target instanceof SimpleTarget) {
                GlideApp.with(ImageGalleryActivity.this).clear((SimpleTarget<?>) target);
            }
            GlideApp.with(ImageGalleryActivity.this).clear(view);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String item = mImageList.get(position);
            View newChild = makeImageViewItem(container.getContext(),item);
            // The page must be added to the container before it is returned, and it fills the
            // pager.
            container.addView(newChild, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return newChild;
        }

        private View makeImageViewItem(Context context, String url) {
            // Inflated with no parent, so its layout params come from the addView call in
            // instantiateItem.
            View rootView = View.inflate(context, R.layout.item_gallery_pager, null);
         loadImage(url,rootView.findViewById(R.id.iv_image),rootView.findViewById(R.id.progress));
            return rootView;
        }
        private void loadImage(String url, final ImageView view, final ProgressBar progressBar) {
            // An empty URL leaves the page without a load or tag, so destroyItem then only clears
            // the root view.
            if (AppUtils.isEmpty(url)) {
                return;
            }

            final String finalPicUri;
            finalPicUri = url.startsWith("/") ? "file://" + url : url;
            // While loading, the progress bar shows and the image hides. Failure, clearing and
            // success all swap them back. Only success sets the drawable and attaches listeners,
            // so a failed image cannot be tapped to close.
            SimpleTarget<Drawable> target = GlideApp.with(ImageGalleryActivity.this).load(finalPicUri).into(new SimpleTarget<Drawable>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    progressBar.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super  Drawable> transition) {
                    progressBar.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    view.setImageDrawable(resource);
                    view.setOnClickListener(new PhotoViewClickListener());
                    // The long-press save receives the same normalized URI that was loaded.
                    if (isCanOperate){
                        view.setOnLongClickListener(new PhotoViewLongClickListener(finalPicUri));
                    }

                }
            });
            // The view id doubles as the tag key, and destroyItem reads the tag back with that
            // key.
            view.setTag(R.id.iv_image, target);



        }

    }
    private class PhotoViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class PhotoViewLongClickListener implements View.OnLongClickListener {
        public String mUri;

        public PhotoViewLongClickListener(String uri) {
            mUri = uri;
        }

        @Override
        public boolean onLongClick(View v) {
           // Returning true consumes the long press.
           SaveImageDialog.create(mUri).show(getSupportFragmentManager());
            return true;
        }
    }

}
