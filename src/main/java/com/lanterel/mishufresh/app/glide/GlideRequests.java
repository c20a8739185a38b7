package com.lanterel.mishufresh.app.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * describe ：This sub class is to define application specific API.
 * not all of the methods needs to be overriden if it is not intended to rename them.
 * <p>
 * Try to avoid parameters, methods since they will be copied and the API will be messed up.
 * <p>
 * Example usages:
 * <pre>
 *     GlideApp
 *            .with(context)
 *            .clear(imageViews);
 * </pre>
 * <pre>
 *     GlideApp
 *            .with(fragment)
 *            .load(url)
 *            .crossfade()
 *            .into(imageView);
 * </pre>
 * <pre>
 *     GlideApp
 *            .with(activity)
 *            .load(url)
 *            .placeholder(R.drawable.doggie_placeholder)
 *            .error(placeholderOf(R.drawable.doggie_error))
 *            .into(imageView);
 * </pre>
 * <pre>
 *     GlideApp
 *            .with(activity)
 *            .load(url)
 *            .transition(withCrossFade())
 *            .override(200, 200)
 *            .into(imageView);
 * </pre>
 * <pre>
 *     GlideApp
 *            .with(activity)
 *            .load(url)
 *            .transition(withCrossFade())
 *            .sizeMultiplier(0.5f)
 *            .centerCrop()
 *            .circleCrop()
 *            .into(imageView);
 * </pre>
 * <pre>
 *     GlideApp
 *            .with(fragment)
 *            .load(url)
 *            .transition(withCrossFade())
 *            .override(200, 200)
 *            .dontAnimate()
 *            .thumbnail(
 *                  GlideApp
 *                  .with(fragment)
 *                  .load(otherUrl)
 *                  .placeholder(placeholder(colorDrawable))
 *                  .centerCrop()
 *                  .circleCrop())
 *            .into(imageView);
 * </pre>
 * <pre>
 *     GlideApp.setDefaultRequestOptions(
 *            new RequestOptions()
 *                 .placeholder(R.drawable.waiting_spinner)
 *                 .error(R.drawable.load_fail_image)
 *            );
 * </pre>
 */
public class GlideRequests extends RequestManager {

    /**
     * RequestManager whose builders are GlideRequest, so app options chain with typed returns. The
     * constructor only forwards to RequestManager.
     */
    public GlideRequests(@NonNull Glide glide,
                         @NonNull Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode treeNode,
                         @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            @NonNull Class<ResourceType> resourceClass) {
        // The asX and load overloads in RequestManager build their requests through as(). That is
        // why the casts below to GlideRequest hold.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Covariant return so chained calls keep the GlideRequests type; super returns this
        // instance.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Same covariant narrowing as applyDefaultRequestOptions.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // super.asBitmap() goes through as(Bitmap.class), so the result is a GlideRequest.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        // Built through as(GifDrawable.class), hence a GlideRequest.
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    // Explicitly override also return type of super#asDrawable() to enable inherited pluggability

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        // Every load overload is asDrawable().load(model), so the cast to GlideRequest<Drawable>
        // holds. Null models are accepted and handled by Glide's request.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @Deprecated
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable URL url) {
        // Deprecated in RequestManager; kept here so the override still narrows its return type.
        return (GlideRequest<Drawable>) super.load(url);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        // Built through as(File.class) with download-only options, so the cast holds.
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object model) {
        // Equivalent to downloadOnly() followed by load(model).
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p>{@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        // Built through as(File.class), hence a GlideRequest<File>.
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * On demand override to explicitly specify {@link GlideOptions} as request options type.
     * By having this override, applications ensure that only API provided options
     * can be all together when using {@link GlideOptions}.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // A GlideOptions argument is passed as is. Any other argument is copied onto a new
        // GlideOptions, so the stored options are always that type and the argument itself is left
        // unchanged.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
