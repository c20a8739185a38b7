/*
 * Stand-in for the Tiny image compression library (com.zxy.tiny), which no registry here serves.
 * Tiny.getInstance().source(file).asFile().compress(callback) decodes the image off the main thread,
 * turns it upright (EXIF orientation), scales it down so that its longer side is at most
 * MAX_LONG_SIDE pixels, writes it as a JPEG to a new file in the temporary folder (the app's cache
 * folder on a device; the source's folder when that is not writable) and reports the new path to
 * the callback on the main thread.
 */
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Tiny {

    private static final int MAX_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 76;

    private static final Tiny INSTANCE = new Tiny();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger counter = new AtomicInteger();

    private Tiny() {
    }

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /**
     * Only a File source exists here; the library also takes other sources, such as a Bitmap or a
     * Uri.
     */
    public FileSource source(File file) {
        return new FileSource(file);
    }

    /** Options of a file compression. */
    public static class FileCompressOptions {
        /** Path of the output file. */
        public String outfile;

        public FileCompressOptions() {
        }
    }

    public final class FileSource {
        private final File source;

        FileSource(File source) {
            this.source = source;
        }

        public FileCompressEngine asFile() {
            return new FileCompressEngine(source);
        }
    }

    /**
     * This engine has no withOptions, so every compression uses the fixed size and quality above;
     * the library's engine takes FileCompressOptions.
     */
    public final class FileCompressEngine {
        private final File source;

        FileCompressEngine(File source) {
            this.source = source;
        }

        public void compress(final FileCallback callback) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String outfile = null;
                    Throwable error = null;
                    try {
                        outfile = compressToJpeg(source);
                    } catch (Throwable t) {
                        error = t;
                    }
                    final String result = outfile;
                    final Throwable failure = error;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.callback(failure == null, result, failure);
                            }
                        }
                    });
                }
            });
        }
    }

    private String compressToJpeg(File source) throws IOException {
        if (source == null || !source.isFile()) {
            throw new FileNotFoundException("no image file: " + source);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a decodable image: " + source);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longSide / (options.inSampleSize * 2) >= MAX_LONG_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not a decodable image: " + source);
        }

        Matrix matrix = new Matrix();
        float scale = (float) MAX_LONG_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int rotation = readRotation(source);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File out = newOutputFile(source);
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os)) {
                throw new IOException("JPEG compression failed for " + source);
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    private static int readRotation(File source) {
        try {
            int orientation = new ExifInterface(source.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private File newOutputFile(File source) throws IOException {
        // The output path is always generated here; FileCompressOptions.outfile, which sets it in
        // the library, is never read in this stub.
        String name = "tiny-" + System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".jpg";
        File dir = new File(System.getProperty("java.io.tmpdir", ""));
        if (!dir.isDirectory() || !dir.canWrite()) {
            dir = source.getAbsoluteFile().getParentFile();
        }
        if (dir == null || !dir.canWrite()) {
            throw new IOException("no writable folder for the compressed image");
        }
        return new File(dir, name);
    }
}
