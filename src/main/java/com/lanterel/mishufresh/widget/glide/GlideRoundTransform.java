/*
 * Center-crops a bitmap to the requested size through the parent Glide transformation, then
 * redraws it into a same-sized ARGB_8888 bitmap whose four corners are rounded with independently
 * set radii. The constructors convert dp radii to pixels once, using the system display density.
 * Those pixel radii then drive the drawing step, the disk cache key, equals and hashCode, so
 * instances with equal pixel radii are treated as the same transformation.
 */
package com.lanterel.mishufresh.widget.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

/**
 * Description:自定义圆角的
 */

public class GlideRoundTransform extends CenterCrop {
    /**
     * Radii are held in pixels, not dp. A value of 0 leaves that corner square.
     */
    private int topLeftRadius = 0;
    private int topRightRadius = 0;
    private int bottomLeftRadius = 0;
    private int bottomRightRadius = 0;

    /**
     * One dp value is converted and copied to all four corners. For example, 5 dp at density 3.0
     * gives (int)(15 + 0.5) = 15 px. Adding 0.5 before truncating rounds non-negative values to
     * the nearest pixel.
     */
    public GlideRoundTransform(int dp) {
        topLeftRadius  = (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
        topRightRadius  = topLeftRadius;
        bottomLeftRadius  = topLeftRadius;
        bottomRightRadius  = topLeftRadius;
    }

    /**
     * Each corner is converted separately with the same rounding. For example, 3 dp at density 1.5
     * gives (int)(4.5 + 0.5) = 5 px.
     */
    public GlideRoundTransform(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadius) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.topLeftRadius  = (int) (topLeftRadius * density + 0.5f);
        this.topRightRadius  = (int) (topRightRadius * density + 0.5f);
        this.bottomLeftRadius  = (int) (bottomLeftRadius * density + 0.5f);
        this.bottomRightRadius  = (int) (bottomRightRadius * density + 0.5f);
    }

    /**
     * Defaults to 5 dp on every corner.
     */
    public GlideRoundTransform() {
        this(5);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The crop runs first, so the corners are rounded on the bitmap at its final output size.
        Bitmap transformBitmap = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCrop(pool, transformBitmap,topLeftRadius,topRightRadius,bottomLeftRadius,bottomRightRadius);
    }

    /**
     * Fills a rounded-rect path with the source through a bitmap shader. Only the area inside the
     * path is painted, so pixels cut off at the corners are not drawn. Returns null when the
     * cropped bitmap is null.
     */
    private static Bitmap roundCrop(BitmapPool pool, Bitmap source,
                                    int topLeftRadius, int topRightRadius,int bottomLeftRadius, int bottomRightRadius) {
        if (source == null) return null;

        // Takes a pooled bitmap of the exact size when one is available, otherwise allocates one.
        // The ARGB_8888 config keeps an alpha channel for the cut corners.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The rect below matches the source size, so the shader maps pixels one to one and CLAMP
        // only affects the edges.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        //定义画布的大小
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        Path path = new Path();
        //第一个和第二个是左上角的 第三个和第四个是右上角角 第5个和第6个是右下角的 第7个和第8个是左下角的
        float []radius = {topLeftRadius,topLeftRadius,topRightRadius,topRightRadius,bottomRightRadius,bottomRightRadius
        ,bottomLeftRadius,bottomLeftRadius};

        //根据数组来给每个角都弄成圆角
        path.addRoundRect(rectF,radius,Path.Direction.CW);
        canvas.drawPath(path,paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key joins the class name with the four pixel radii, so changing any radius produces
        // a separate disk cache entry. It must stay in step with equals and hashCode.
        messageDigest.update((getClass().getName() + topLeftRadius + "," + topRightRadius + ","
                + bottomLeftRadius + "," + bottomRightRadius).getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Only the four radii are compared.
        if (!(o instanceof GlideRoundTransform)) return false;
        GlideRoundTransform other = (GlideRoundTransform) o;
        return topLeftRadius == other.topLeftRadius && topRightRadius == other.topRightRadius
                && bottomLeftRadius == other.bottomLeftRadius && bottomRightRadius == other.bottomRightRadius;
    }

    @Override
    public int hashCode() {
        // Starts from the class name hash and folds in each radius with multiplier 31. It uses the
        // same fields as equals.
        int h = getClass().getName().hashCode();
        h = 31 * h + topLeftRadius;
        h = 31 * h + topRightRadius;
        h = 31 * h + bottomLeftRadius;
        return 31 * h + bottomRightRadius;
    }
}
