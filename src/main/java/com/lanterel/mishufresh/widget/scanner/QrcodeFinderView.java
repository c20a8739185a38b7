/*
 * Draws the scan-window overlay, which is four L-shaped corner marks plus a sweeping line, and
 * hands frame decoding to an IDecoder. The constructor turns sizes from dp into px, defaults the
 * decoder to MultiDecoder, and builds an endlessly repeating 3-second animator. On each update the
 * animator stores a 0..1 fraction and invalidates the line area. startSacn and stopScan start and
 * cancel that animator, and onDraw paints the corners and then, if enabled, the line shifted down
 * by the stored fraction. decode wraps the decoder's output in a ScanResult and turns any
 * exception into a failed result.
 */
package com.lanterel.mishufresh.widget.scanner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.Result;
import com.lanterel.mishufresh.R;
import com.lanterel.mishufresh.utils.AppUtils;
import com.dalrizo.scannerlibrary.codec.IDecoder;
import com.dalrizo.scannerlibrary.codec.ScanResult;
import com.dalrizo.scannerlibrary.utils.DisplayUtils;
import com.dalrizo.scannerlibrary.view.IFinderView;

/**
 * 二维码扫描界面
 */
public class QrcodeFinderView extends View implements IFinderView {

    /**
     * 绘制角
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //每个四肢宽度
    private int mCornerWidht;
    //四肢高度
    private int mCornerHeight;
    //四肢颜色
    private int mConnerColor;
    //角的Rect
    private Rect mCornerRect = new Rect();


    /**
     * 解码器
     */
    private IDecoder mDecoder;


    /**
     * 绘制扫描线
     */
    private Drawable mScannerLineDrawable;
    //扫描线高度
    private int mScannerLineHeight;
    //扫描线绘制区域
    private Rect mScannerLineDrawRange = new Rect();
    //扫描线动画器
    private ValueAnimator mScannerLineAnim;
    //扫描线在绘制区域中的纵向位置比例
    private float mScannerLineTopScale;
    //是否绘制扫描线
    private boolean isDrawScannerLine = true;

    public QrcodeFinderView(Context context) {
        this(context, null);
    }

    public QrcodeFinderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mCornerWidht = AppUtils.dp2px(context, 15);
        mCornerHeight = AppUtils.dp2px(context, 3);
        mConnerColor = ContextCompat.getColor(context, R.color.colorAccent);
        mDecoder = new MultiDecoder();

        mScannerLineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_scanner_line);
        mScannerLineHeight = DisplayUtils.dp2px(context, 5);

        mScannerLineAnim = ValueAnimator.ofFloat(0, 1f);
        mScannerLineAnim.setDuration(3000);
        mScannerLineAnim.setRepeatCount(ValueAnimator.INFINITE);
        // Each frame stores the fraction and repaints only the line's rect, which drawScannerLine
        // last filled in, instead of the whole view.
        mScannerLineAnim.addUpdateListener((ValueAnimator value) -> {
            mScannerLineTopScale = (float) value.getAnimatedValue();
            invalidate(mScannerLineDrawRange);
        });
    }

    @Override
    public void setDecoder(IDecoder decoder) {
        // A null argument is ignored, so the view always keeps a usable decoder.
        if (decoder != null) {
            mDecoder = decoder;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawCorners(canvas);

        if (isDrawScannerLine)
            drawScannerLine(canvas);
    }

    //绘制扫描框
    private void drawOutline(Canvas canvas) {

        mPaint.setColor(Color.WHITE);

        float[] pointList = {1, 1, getMeasuredWidth() - 1, 1
                , 1, getMeasuredHeight() - 1, getMeasuredWidth() - 1, getMeasuredHeight() - 1
                , 1, 2, 1, getMeasuredHeight() - 2
                , getMeasuredWidth() - 1, 2, getMeasuredWidth() - 1, getMeasuredHeight() - 2};

        canvas.drawLines(pointList, mPaint);
    }

    private void drawScannerLine(Canvas canvas) {

        // Inset by the corner bar thickness on every side, so the line sweeps inside the corner
        // marks.
        mScannerLineDrawRange.set(mCornerHeight, mCornerHeight, getMeasuredWidth() - mCornerHeight,
                getMeasuredHeight() - mCornerHeight);

        canvas.save();
        canvas.clipRect(mScannerLineDrawRange);
        // The offset grows with the fraction. For a 300 px tall range at fraction 0.5, the line is
        // drawn 150 px down, and the clip hides whatever passes the bottom edge near fraction 1.
        canvas.translate(0, (int) (mScannerLineDrawRange.height() * mScannerLineTopScale));
        mScannerLineDrawable.setBounds(0, 0, mScannerLineDrawRange.width(), mScannerLineHeight);
        mScannerLineDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawCorners(Canvas canvas) {

        mPaint.setColor(mConnerColor);
        mPaint.setStyle(Paint.Style.FILL);
        // One w x h bar at the origin is reused for all eight strokes; only the canvas transform
        // changes. At 15dp x 3dp on a density-2 screen this is 30 x 6 px.
        mCornerRect.set(0, 0, mCornerWidht, mCornerHeight);
        //左上|
        canvas.drawRect(mCornerRect, mPaint);
        //左上-
        canvas.save();
        // A 90° clockwise turn about (h/2, h/2) maps the bar (0,0)-(w,h) to (0,0)-(h,w), a
        // vertical stroke running down the left edge.
        canvas.rotate(90, mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();

        //右上角
        canvas.save();
        canvas.translate(getMeasuredWidth() - mCornerWidht, 0);
        canvas.drawRect(mCornerRect, mPaint);
        // After the shift to x = width - w, a -90° turn about (w - h/2, h/2) maps the bar to
        // (w-h,0)-(w,w), so the second stroke runs down the right edge.
        canvas.rotate(-90, mCornerWidht - mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();

        //左下角
        canvas.save();
        // Shifts down to y = height - h. The -90° turn then maps the bar to (0,h-w)-(h,h), a
        // stroke rising from the bottom-left corner.
        canvas.translate(0, getMeasuredHeight() - mCornerHeight);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.rotate(-90, mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();

        //右下角
        canvas.save();
        canvas.translate(getMeasuredWidth() - mCornerWidht, getMeasuredHeight() -
                mCornerHeight);
        canvas.drawRect(mCornerRect, mPaint);
        // A 90° turn about (w - h/2, h/2) maps the bar to (w-h,h-w)-(w,h), a stroke rising along
        // the right edge at the bottom.
        canvas.rotate(90, mCornerWidht - mCornerHeight / 2, mCornerHeight / 2);
        canvas.drawRect(mCornerRect, mPaint);
        canvas.restore();
    }

    @Override
    public void startSacn() {

        if (isDrawScannerLine)
            mScannerLineAnim.start();
    }

    @Override
    public void stopScan() {

        if (isDrawScannerLine) {
            // cancel leaves mScannerLineTopScale at its last value, so the repaint below shows the
            // line frozen where it stopped.
            mScannerLineAnim.cancel();
            invalidate(mScannerLineDrawRange);
        }
    }

    @Override
    public ScanResult decode(byte[] data, int width, int height, Rect previewFrame) {
        try {
            // If the decoder returns null, the result is still a success with an empty string as
            // its text.
            Result qrRes = mDecoder.decode(data, width, height, previewFrame);
            return new ScanResult(true, qrRes == null ? "" : qrRes.getText());
        } catch (Exception e) {
            // Any exception, including NotFoundException when nothing is found in the frame,
            // becomes a failed result.
            return new ScanResult(false, "");
        }
    }
}
