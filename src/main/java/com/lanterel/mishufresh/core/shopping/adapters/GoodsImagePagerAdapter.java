/*
 * Builds the pages of an image pager: for each Image, convert returns a new centre-cropped
 * ImageView that Glide fills asynchronously, loading the GIF address as an animation when one is
 * present and the still image otherwise.
 */
package com.lanterel.mishufresh.core.shopping.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanterel.mishufresh.app.glide.GlideApp;
import com.lanterel.mishufresh.app.glide.GlideRequest;
import com.lanterel.mishufresh.entity.Image;
import com.lanterel.mishufresh.utils.AppUtils;
import com.lanterel.mishufresh.widget.adapter.BaseQuickPagerAdapter;

import java.util.List;

/**
 * 图片轮播适配器
 */

public class GoodsImagePagerAdapter extends BaseQuickPagerAdapter<Image> {

    public GoodsImagePagerAdapter(List<Image> data) {
        super(data);
    }


    @Override
    public View convert(Context context, Image data) {
        return instantiateImageView(context, data);
    }

    /**
     * A fresh view is created on every call; the request is bound to the view through
     * GlideApp.with, and into() returns before the image arrives.
     */
    private View instantiateImageView(Context context, Image image) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideRequest<?> requestBuilder;
        String url;
        // An empty or missing GIF address falls back to getImage(); both branches leave a wildcard
        // request so one load call serves either type.
        if (!AppUtils.isEmpty(image.getGif())) {
            requestBuilder = GlideApp.with(imageView).asGif();
            url = image.getGif();
        } else {
            requestBuilder = GlideApp.with(imageView).asBitmap();
            url = image.getImage();
        }
        requestBuilder.load(url).into(imageView);
        return imageView;
    }
}
