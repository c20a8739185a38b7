/*
 * Hosts a full-size camera preview as the first child and an optional finder child, found by id,
 * that marks the area to scan. After each layout or size change, the finder's rectangle is worked
 * out in this view's coordinates. That rectangle is scaled into frame-data coordinates for each
 * decode, and the same rectangle shapes the translucent mask drawn around the finder. Results are
 * posted through a handler. In single-shot mode a success stops scanning, while continuous mode
 * skips frames until a minimum interval has passed since the last success.
 */
package com.dalrizo.scannerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrizo.scannerlibrary.R;
import com.dalrizo.scannerlibrary.codec.ScanResult;

public class ScannerView extends FrameLayout implements CameraPreview.OnPreviewFrameListener {
    private static final String TAG = "ScannerView";
    private static final boolean debug = false;
    private int mMaskColor = Color.parseColor("#66000000");
    private Paint mMaskPaint = new Paint();
    private Rect mMaskRect = new Rect();

    private Rect mCameraRect = new Rect();
    private Rect mFrameDataRect = new Rect();
    /**
     * Finder rectangle in this view's coordinates, set by initFinderViewBound; it stays empty
     * until a finder exists and layout has run.
     */
    private Rect mFinderViewBound = new Rect();

    private IFinderView mFinderView;
    private CameraPreview mPreview;
    private OnScanListener mScanListener;
    private Handler mMainHandler;
    /**
     * Minimum gap in milliseconds between successful decodes in continuous mode, compared against
     * SystemClock.elapsedRealtime.
     */
    private int mContinueSpace = 2000;
    private boolean isContinuous = false;
    /**
     * Time of the last successful decode in continuous mode; it is zero until the first success.
     */
    private long mLastDecodeRealTime;


    public ScannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mPreview = new CameraPreview(getContext());
        mPreview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 keeps the preview beneath any inflated children, so the finder is drawn on top
        // of it.
        addView(mPreview, 0);
        // Bound to the thread that builds the view; it carries results and stopScan out of the
        // frame callback.
        mMainHandler = new Handler();
        mPreview.setPreviewFrameListener(this);
    }

    public ScannerView(@NonNull Context context) {
        this(context, null);
    }

    public void setMaskColor(int maskColor) {
        this.mMaskColor = maskColor;
    }

    public void turnOnLight() {
        mPreview.turnOnLight();
    }

    public void turnOffLight() {
        mPreview.turnOffLight();
    }

    public void setContinuous(boolean continuous) {
        this.isContinuous = continuous;
        // Clearing the timestamp lets the next frame decode without waiting for the interval.
        mLastDecodeRealTime = 0;
    }

    public void setContinuousSpace(int continueSpace) {
        this.mContinueSpace = continueSpace;
    }

    public boolean isContinuous() {
        return this.isContinuous;
    }

    public void setOnScanResultListener(OnScanListener listener) {
        this.mScanListener = listener;
    }

    public void handleCamera(int cameraId, OnHandleCameraListener cameraListener) {
        mPreview.handleCamera(cameraId, cameraListener);
    }

    public void releaseCamera() {
        mPreview.releaseCamera();
    }

    public void startScan() {
        mPreview.startPreview();
        if (mFinderView != null) {
            mFinderView.startSacn();
        }
    }

    public void stopScan() {
        mPreview.stopPreview();
        if (mFinderView != null) {
            mFinderView.stopScan();
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child with this id that does not implement IFinderView is ignored, so mFinderView
        // stays null and onPreviewFrame declines every frame.
        final View finderView = findViewById(R.id.finder_view);
        if (finderView instanceof IFinderView) {
            mFinderView = (IFinderView) finderView;
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mFinderView == null) {
            return;
        }
        initFinderViewBound();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mFinderView == null) {
            return;
        }
        initFinderViewBound();
    }

    private void initFinderViewBound() {
        if (this == ((View) mFinderView).getParent()) {
            mFinderViewBound.set(((View) mFinderView).getLeft(),
                    ((View) mFinderView).getTop(),
                    ((View) mFinderView).getRight(),
                    ((View) mFinderView).getBottom());
        } else {
            View finderView = (View) mFinderView;
            int offsetX = 0;
            int offsetY = 0;
            // Sums each ancestor's offset up to this view, for example a finder at (10,20) inside
            // a container at (30,40) gives (40,60); the finder must be a descendant of this view.
            while (this != finderView) {
                offsetX += finderView.getLeft();
                offsetY += finderView.getTop();
                finderView = (View) finderView.getParent();
            }
            // Right and bottom are inclusive here, so a 200-pixel-wide finder at offsetX 40 ends
            // at 239.
            mFinderViewBound.set(offsetX,
                    offsetY,
                    offsetX + (((View) mFinderView).getWidth() - 1),
                    offsetY + (((View) mFinderView).getHeight() - 1));
        }
    }

    @Override
    public boolean onPreviewFrame(byte[] data, int dataWidth, int dataHeight, Camera camera) {
        if (mFinderView == null) {
            return false;
        }
        final long decodeTime = SystemClock.elapsedRealtime();
        if (isContinuous) {
            // With a 2000 ms interval, a last success at 10000 and a frame at 11500, the
            // difference of 1500 skips the frame.
            final long differTime = decodeTime - mLastDecodeRealTime;
            if (differTime < mContinueSpace) {
                //if continuous scan,return true to continue next frame if less than interval
                return true;
            }
        }
        findValidDataBound(dataWidth, dataHeight);
        final ScanResult scanResult = mFinderView.decode(data, dataWidth, dataHeight, mFrameDataRect);
        // A null result counts as nothing found and scanning goes on.
        if (scanResult == null) {
            return true;
        }
        if (scanResult.isSucceed) {
            if (mScanListener != null) {
                mMainHandler.post(() -> mScanListener.onScanResult(scanResult.content));
            }
            if (!isContinuous) {
                // Stopping is posted to the handler rather than done inside the frame callback.
                mMainHandler.post(this::stopScan);
                //if once scan,return false to stop next frame
                return false;
            }
            // Only successes start the throttle window; failed frames leave the timestamp as it
            // is.
            mLastDecodeRealTime = decodeTime;
        }
        return true;
    }

    private void findValidDataBound(int dataWidth, int dataHeight) {
        if (mFrameDataRect == null) {
            mFrameDataRect = new Rect();
        }
        final int selfWidth = getWidth();
        final int selfHeight = getHeight();
        // Before layout the size is zero, so the whole frame is decoded.
        if (selfWidth == 0 || selfHeight == 0) {
            mFrameDataRect.set(0,
                    0,
                    dataWidth,
                    dataHeight);
        } else {
            // Each axis is scaled directly: a 1080x1920 view with a 1920x1080 frame gives
            // widthScale 1.7778 and heightScale 0.5625, so a finder left of 100 maps to 177.
            final float widthScale = dataWidth / (float) selfWidth;
            final float heightScale = dataHeight / (float) selfHeight;
            mFrameDataRect.set((int) (mFinderViewBound.left * widthScale),
                    (int) (mFinderViewBound.top * heightScale),
                    (int) (mFinderViewBound.right * widthScale),
                    (int) (mFinderViewBound.bottom * heightScale));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFinderView != null) {

            mMaskPaint.setStyle(Paint.Style.FILL);
            mMaskPaint.setColor(mMaskColor);
            // DST_OVER draws the mask behind what the children already drew, so it shows only
            // where those pixels are transparent or translucent.
            mMaskPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OVER));
            //top mask
            mMaskRect.set(0,
                    0,
                    getWidth(),
                    mFinderViewBound.top);
            canvas.drawRect(mMaskRect, mMaskPaint);
            //bottom mask
            mMaskRect.set(0,
                    mFinderViewBound.bottom,
                    getWidth(),
                    getHeight());
            canvas.drawRect(mMaskRect, mMaskPaint);
            //left mask
            mMaskRect.set(0,
                    mFinderViewBound.top,
                    mFinderViewBound.left,
                    mFinderViewBound.bottom);
            // The left and right strips cover only the finder's vertical range, so the four
            // rectangles do not overlap the top and bottom strips.
            canvas.drawRect(mMaskRect, mMaskPaint);
            //right mask
            mMaskRect.set(mFinderViewBound.right,
                    mFinderViewBound.top,
                    getWidth(),
                    mFinderViewBound.bottom);
            canvas.drawRect(mMaskRect, mMaskPaint);
            mMaskPaint.setXfermode(null);
        }
    }

    public interface OnScanListener {
        /**
         * Called on the handler's thread with the decoded content of a successful scan.
         */
        public void onScanResult(String result);
    }
}
