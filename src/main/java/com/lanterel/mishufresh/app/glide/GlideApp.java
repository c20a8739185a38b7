package com.lanterel.mishufresh.app.glide;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Entry point of the app's Glide API: hands out GlideRequests bound to the lifecycle of the given
 * context, activity, fragment or view, like Glide.with does for RequestManager.
 * <p>
 * Written by hand (no annotation processor): the GlideRequests come from a RequestManagerRetriever
 * of its own whose factory builds GlideRequests. Images must therefore be loaded through GlideApp,
 * not Glide.with, so a screen's retained request manager is always a GlideRequests.
 */
public final class GlideApp {

    private static final RequestManagerRetriever RETRIEVER = new RequestManagerRetriever(GlideRequests::new);

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) RETRIEVER.get(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) RETRIEVER.get(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull FragmentActivity activity) {
        return (GlideRequests) RETRIEVER.get(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) RETRIEVER.get(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) RETRIEVER.get(view);
    }
}
