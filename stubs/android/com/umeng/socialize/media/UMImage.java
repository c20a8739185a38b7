/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry here serves: an image
 * to share, given as a URL, a file, a drawable resource or a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

    /** How a too large image is made smaller before it is shared. */
    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    private final String url;
    private final File file;
    private final int resId;
    private final Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this(url, null, 0, null);
    }

    public UMImage(Context context, File file) {
        this(null, file, 0, null);
    }

    public UMImage(Context context, int resId) {
        this(null, null, resId, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(null, null, 0, bitmap);
    }

    private UMImage(String url, File file, int resId, Bitmap bitmap) {
        this.url = url;
        this.file = file;
        this.resId = resId;
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
