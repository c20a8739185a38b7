/*
 * Draws a scan frame over the camera view: a white outline, four green corner brackets, and a
 * scanner line that an animator sweeps from top to bottom every 3 seconds while scanning.
 * startSacn and stopScan switch the line and the animator on and off. decode passes a frame to the
 * current IDecoder, a QR decoder by default, and turns its outcome or any exception into a
 * ScanResult.
 */
package com.dalrizo.scannerlibrary.view;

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
import com.dalrizo.scannerlibrary.R;
import com.dalrizo.scannerlibrary.codec.IDecoder;
import com.dalrizo.scannerlibrary.codec.QrcodeDecoder;
import com.dalrizo.scannerlibrary.codec.ScanResult;
import com.dalrizo.scannerlibrary.utils.DisplayUtils;

/**
 * 二维码取景框
 */

public class QrcodeFinderView extends View implements IFinderView {
  private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect mCornerRect = new Rect(), mScannerLineDrawRange = new Rect();// 四个角
  private boolean isDrawScannerLine = true;
  private int mScannerLineHeight, mCornerWidht, mCornerHeight, mConnerColor;
  private Drawable mScannerLineDrawable;
  private ValueAnimator mScannerLineAnim;// 扫描线
  private float mScannerLineTopScale;
  private IDecoder mDecoder;

  public QrcodeFinderView(Context context) {
    this(context, null);
  }

  public QrcodeFinderView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    // Sizes are given in dp and converted to pixels: each corner bracket is 20dp long and 5dp
    // thick.
    mScannerLineHeight = DisplayUtils.dp2px(context, 5);
    mCornerWidht = DisplayUtils.dp2px(context, 20);
    mCornerHeight = DisplayUtils.dp2px(context, 5);
    mConnerColor = Color.GREEN;
    mScannerLineDrawable = ContextCompat.getDrawable(context, R.drawable.ic_scanner_line);
    mScannerLineAnim = ValueAnimator.ofFloat(0, 1);
    mScannerLineAnim.setDuration(3000);
    mScannerLineAnim.setRepeatCount(ValueAnimator.INFINITE);
    // Each animation step stores the progress from 0 to 1 and redraws only the line area, not the
    // whole view.
    mScannerLineAnim.addUpdateListener(animation -> {
      mScannerLineTopScale = (float) animation.getAnimatedValue();
      invalidate(mScannerLineDrawRange);
    });
    mDecoder = new QrcodeDecoder();
  }

  @Override public void setDecoder(IDecoder decoder) {
    // A null decoder is ignored and the current one is kept.
    if (decoder != null) {
      mDecoder = decoder;
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    drawOutline(canvas);
    drawCorners(canvas);
    if (isDrawScannerLine) {
      drawScannerLine(canvas);
    }
  }

  private void drawOutline(Canvas canvas) {
    mPaint.setColor(Color.WHITE);
    // The lines sit 1 px inside the edges, and the side lines run from 2 to height - 2, so they do
    // not overlap the top and bottom lines.
    canvas.drawLines(new float[] {
        //上边，注意不要出现nan导致不绘制的情况
        1, 1, getMeasuredWidth() - 1, 1,
        //下边
        1, getMeasuredHeight() - 1, getMeasuredWidth() - 1, getMeasuredHeight() - 1,
        //左边
        1, 2, 1, getMeasuredHeight() - 2,
        //右边
        getMeasuredWidth() - 1, 2, getMeasuredWidth() - 1, getMeasuredHeight() - 2 }, mPaint);
  }

  private void drawCorners(Canvas canvas) {
    mPaint.setColor(mConnerColor);
    mPaint.setStyle(Paint.Style.FILL);
    mCornerRect.set(0, 0, mCornerWidht, mCornerHeight);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.save();
    // Rotating the horizontal bar 90 degrees about (thickness/2, thickness/2) turns it into a
    // vertical arm down the same corner. With a 60x15 px bar, the rectangle (0,0,60,15) maps to
    // (0,0,15,60).
    canvas.rotate(90, mCornerHeight / 2, mCornerHeight / 2);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.restore();

    canvas.save();
    // Each of the other corners first shifts the same bar so it touches that corner. It then
    // rotates the bar about the centre of its corner end, so the second arm points into the frame:
    // down at the top corners, up at the bottom ones.
    canvas.translate(getMeasuredWidth() - mCornerWidht, 0);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.rotate(-90, mCornerWidht - mCornerHeight / 2, mCornerHeight / 2);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.restore();

    canvas.save();
    canvas.translate(0, getMeasuredHeight() - mCornerHeight);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.rotate(-90, mCornerHeight / 2, mCornerHeight / 2);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.restore();

    canvas.save();
    canvas.translate(getMeasuredWidth() - mCornerWidht, getMeasuredHeight() - mCornerHeight);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.rotate(90, mCornerWidht - mCornerHeight / 2, mCornerHeight / 2);
    canvas.drawRect(mCornerRect, mPaint);
    canvas.restore();
  }

  private void drawScannerLine(Canvas canvas) {
    // The line moves inside a margin equal to the corner thickness, and clipping hides the part of
    // the bar that runs past the bottom.
    mScannerLineDrawRange.set(mCornerHeight, mCornerHeight, getMeasuredWidth() - mCornerHeight,
        getMeasuredHeight() - mCornerHeight);
    canvas.save();
    canvas.clipRect(mScannerLineDrawRange);
    // Example: with a range 300 px tall and progress 0.5, the top of the line sits 150 px down.
    int offset = (int) (mScannerLineDrawRange.height() * mScannerLineTopScale);
    canvas.translate(0, offset);
    mScannerLineDrawable.setBounds(0, 0, mScannerLineDrawRange.width(), mScannerLineHeight);
    mScannerLineDrawable.draw(canvas);
    canvas.restore();
  }

  @Override public void startSacn() {
    isDrawScannerLine = true;
    mScannerLineAnim.start();
  }

  @Override public void stopScan() {
    isDrawScannerLine = false;
    mScannerLineAnim.cancel();
    // Redraws the line area so the hidden line disappears at once.
    invalidate(mScannerLineDrawRange);
  }

  @Override public ScanResult decode(byte[] data, int width, int height, Rect cropRect) {
    try {
      Result result = mDecoder.decode(data, width, height, cropRect);
      // A null result still counts as a success, with empty text.
      return new ScanResult(true, result == null? "" : result.getText());
    } catch (Exception e) {
      // Any exception from the decoder, including a barcode not found, becomes a failed result
      // with empty text.
      return new ScanResult(false, "");
    }
  }
}
