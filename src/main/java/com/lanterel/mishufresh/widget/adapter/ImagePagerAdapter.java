/*
 * Turns a list of image strings into one ImageView per page and hands each string to Glide to
 * load. Padding and scale type come from the two setters and are read each time convert builds a
 * view, so setting them changes only views created afterwards.
 */
package com.lanterel.mishufresh.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanterel.mishufresh.app.glide.GlideApp;

import java.util.List;

/**
 * 图片页适配器
 */

public class ImagePagerAdapter extends BaseQuickPagerAdapter<String>{

    private int mImagePadding;
    private ImageView.ScaleType mScaleType;

    public ImagePagerAdapter(List<String> data) {
        super(data);
    }

    public void setImagePadding(int padding){
        this.mImagePadding = padding;
    }

    public void setImageScaleTyp(ImageView.ScaleType scaleType){
        this.mScaleType = scaleType;
    }

    @Override
    public View convert(Context ctx, String item) {
        ImageView imageView = new ImageView(ctx);
        // With no scale type set, the ImageView keeps its default scaling.
        if(mScaleType != null){
            imageView.setScaleType(mScaleType);
        }
        imageView.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
        GlideApp.with(ctx).load(item).into(imageView);
        return imageView;
    }
}
