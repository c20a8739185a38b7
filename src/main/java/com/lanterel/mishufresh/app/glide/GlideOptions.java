package com.lanterel.mishufresh.app.glide;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type, which GlideRequests stores as its default options. It adds no
 * option of its own.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @NonNull
    @CheckResult
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        // RequestOptions.apply returns this instance, or a clone of it, which keeps this class.
        return (GlideOptions) super.apply(other);
    }

    @CheckResult
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
