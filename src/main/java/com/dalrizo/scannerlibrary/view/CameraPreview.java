/*
 * Shows a camera preview on a SurfaceView and passes each preview frame to a listener, rotated
 * upright when the screen is in portrait. handleCamera opens the camera on a background
 * HandlerThread and reports the outcome on the main thread. startPreview only records that a
 * preview is wanted; the preview actually starts once the surface exists. At that point it sets
 * the size, NV21 format, one reused frame buffer, orientation and a repeating autofocus. Frames
 * arrive one at a time through that buffer, and the listener's return value decides whether the
 * buffer is queued again. waitAwhile pauses delivery for a delay, and releaseCamera tears down the
 * camera, pending tasks and thread.
 */
package com.dalrizo.scannerlibrary.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dalrizo.scannerlibrary.utils.CameraUtil;
import com.dalrizo.scannerlibrary.utils.DisplayUtils;

import java.util.Collections;
import java.util.List;

/**
 * 摄像头预览视图
 */

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
  private volatile Camera mCamera;//保证释放资源时的线程安全
  private final static String PREVIEW_THREAD_NAME = "preview_thread";
  private final static String TAG = "CameraPreview";
  /**
   * isPreviewing records that a preview was requested, even before the surface exists.
   * isSurfaceCreated follows the surface callbacks, and the camera preview only starts when both
   * are true.
   */
  private boolean isPreviewing, isSurfaceCreated;
  private Size mPreviewSize;
  private HandlerThread mPreviewThread;
  private Handler mAutoFocusHandler, mMainHandler;
  private Runnable mDoAutoFocus = this::autoFocus;
  /**
   * The single buffer the camera fills. setupCameraParameters sizes it, and it is handed back to
   * the camera after each frame the listener accepts.
   */
  private byte[] mFrameBuffer;
  /**
   * Stays -1 until handleCamera runs; it is used to compute the display orientation.
   */
  private int mCameraId = -1;
  /**
   * Every finished focus attempt, successful or not, schedules the next one a second later.
   */
  private AutoFocusCallback mAutoFocusCallback = (success, camera) -> scheduleAutoFocus();

  private OnPreviewFrameListener mPreviewFrameListener;
  /**
   * Restores frame delivery after waitAwhile by registering this callback again and queuing the
   * frame buffer.
   */
  private Runnable mWaitRunnable = new Runnable() {
    @Override public void run() {
      mCamera.setPreviewCallbackWithBuffer(CameraPreview.this);
      mCamera.addCallbackBuffer(mFrameBuffer);
    }
  };

  public CameraPreview(Context context) {
    this(context, null);
  }

  public CameraPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    getHolder().addCallback(this);// Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    // Both handlers are bound to the looper of the thread that builds the view, so the autofocus
    // and wait tasks run there, not on the preview thread.
    mAutoFocusHandler = new Handler();
    mMainHandler = new Handler();
  }

  /**
   * <strong>打开相机闪光灯</strong>
   */
  public void turnOnLight() {
    CameraUtil.turnOnLight(mCamera);
  }

  /**
   * <strong>关闭相机闪光灯</strong>
   */
  public void turnOffLight() {
    CameraUtil.turnOffLight(mCamera);
  }

  public void setPreviewFrameListener(OnPreviewFrameListener listener) {
    mPreviewFrameListener = listener;
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mPreviewThread != null && mPreviewThread.isAlive()) {
      mPreviewThread.quit();
      mPreviewThread = null;
    }
  }

  /**
   * 在子线程中开启相机
   *
   * @param cameraId 相机id
   * @param listener 相机开启结果
   */
  public void handleCamera(final int cameraId, OnHandleCameraListener listener) {
    mCameraId = cameraId;
    if (mPreviewThread == null) {
      mPreviewThread = new HandlerThread(PREVIEW_THREAD_NAME);
      mPreviewThread.start();
    }

    if (mCamera == null) {
      // The camera is opened on the preview thread, and the result is read and reported on the
      // main thread.
      Handler handler = new Handler(mPreviewThread.getLooper());
      handler.post(() -> {
        mCamera = CameraUtil.openCamera(cameraId);
        if (listener != null) {
          mMainHandler.post(() -> {
            boolean openSuccess = mCamera != null;
            listener.onHandle(openSuccess);
          });
        }
      });
    } else if (listener != null) {
      // The camera is already open, so success is reported at once on the calling thread.
      listener.onHandle(true);
    }
  }

  /**
   * 释放相机资源
   */

  public void releaseCamera() {
    mMainHandler.removeCallbacks(mWaitRunnable);
    mAutoFocusHandler.removeCallbacks(mDoAutoFocus);
    if (mCamera != null) {
      // mCamera is cleared before release, so code that checks it for null stops using the camera
      // being released.
      Camera temp = mCamera;
      mCamera = null;
      temp.release();
    }
    if (mPreviewThread != null && mPreviewThread.isAlive()) {
      mPreviewThread.quit();
      mPreviewThread = null;
    }
  }

  public void startPreview() {
    if (mCamera != null && !isPreviewing) {
      // Set before the surface check, so surfaceCreated can start the preview later if the surface
      // is not ready yet.
      isPreviewing = true;
      if (isSurfaceCreated) {
        startCameraPreview();
      }
    }
  }

  private void startCameraPreview() {
    try {
      getHolder().addCallback(this);
      // Must run before addCallbackBuffer because it sizes mFrameBuffer. Failures are logged and
      // clear isPreviewing so the preview can be requested again.
      setupCameraParameters();
      mCamera.setPreviewDisplay(getHolder());
      setCameraDiaplayOrientation();
      // Only one buffer is queued, so the camera delivers at most one frame until the buffer is
      // queued again.
      mCamera.addCallbackBuffer(mFrameBuffer);
      mCamera.setPreviewCallbackWithBuffer(this);
      mCamera.startPreview();
      scheduleAutoFocus();
    } catch (Exception e) {
      Log.e(TAG, "开启预览失败");
      isPreviewing = false;
    }
  }

  public void stopPreview() {
    if (mCamera != null && isPreviewing) {
      mCamera.stopPreview();
      getHolder().removeCallback(this);
      mCamera.setPreviewCallbackWithBuffer(null);
      isPreviewing = false;
    }
  }

  public boolean isPreviewing() {
    return isPreviewing;
  }

  public void waitAwhile(int mills) {
    // Requires an open camera. Any earlier pending restore is removed first, so only the latest
    // delay counts, after which mWaitRunnable turns delivery back on.
    mMainHandler.removeCallbacks(mWaitRunnable);
    mCamera.setPreviewCallbackWithBuffer(null);
    mCamera.addCallbackBuffer(null);//取消回调循环
    mMainHandler.postDelayed(mWaitRunnable, mills);
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {// The Surface has been created, now tell the camera where to draw the preview.
    isSurfaceCreated = true;
    if (isPreviewing) startCameraPreview();
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    // Stops and restarts the preview on every surface change, so parameters and orientation are
    // applied again.
    stopPreview();
    if (holder != null) {
      startPreview();
    }
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {// Surface will be destroyed when we return, so stop the preview.
    isSurfaceCreated = false;
    stopPreview();
  }

  @Override public void onPreviewFrame(byte[] data, Camera camera) {//将旋转后的数据回调出去
    // The sizes come from the camera parameters, so in landscape the frame is passed on exactly as
    // delivered.
    int width = mPreviewSize.width;
    int height = mPreviewSize.height;

    if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {//竖向屏幕 需要旋转数据
      byte[] rotatedData = new byte[data.length];
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          // Rotates the image 90 degrees clockwise: source pixel (x, y) lands in row x, column
          // height - 1 - y of an image that is height wide. With width 4 and height 2, pixel (0,
          // 0) goes to index 1. Only the first width*height bytes, the luminance plane, are
          // copied, and the rest of the new array stays zero.
          rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
      }
      data = rotatedData;
      int tmp = width;
      width = height;
      height = tmp;
    }

    boolean zoomIn = false;
    if (mPreviewFrameListener != null) {
      zoomIn = mPreviewFrameListener.onPreviewFrame(data, width, height, camera);
    }
    // The buffer is queued again only when the listener returns true. On false, delivery stops
    // until the buffer is queued by another path, such as mWaitRunnable or a fresh preview start.
    if (mCamera != null && zoomIn) {
      mCamera.addCallbackBuffer(mFrameBuffer);
    }
  }

  private void setupCameraParameters() {
    Size size = getOptimalPreviewSize();
    final Parameters parameters = mCamera.getParameters();
    // Falls back to the camera's current preview size when no supported size fits.
    mPreviewSize = (size == null) ? parameters.getPreviewSize() : size;
    parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
    parameters.setPreviewFormat(ImageFormat.NV21);//设置预览格式
    int dataSize = measureFrameBufferSize(mPreviewSize);
    // The array is reallocated only when the size changes, so it is reused across restarts.
    if (mFrameBuffer == null || mFrameBuffer.length != dataSize) {
      mFrameBuffer = new byte[dataSize];
    }
    mCamera.setParameters(parameters);
  }

  private int measureFrameBufferSize(Size previewSize) {
    int bytesPerPixel = 2;//U、V两个色度平面
    int ySize, cSize, size;
    int yPadding, cPadding, layout_width_16 = 16;
    // For 640x480: yPadding = 640, ySize = 307200, cPadding = ceil(320/16)*16 = 320, cSize =
    // 320*480/2*2 = 153600, total 460800, which is 1.5 bytes per pixel. A width that is not a
    // multiple of 16 rounds up, so 1000 becomes 1008.
    yPadding = (int) (Math.ceil((double) previewSize.width / layout_width_16) * layout_width_16);
    ySize = yPadding * previewSize.height;
    cPadding = (int) (Math.ceil((double) (yPadding / 2) / layout_width_16) * layout_width_16);
    cSize = cPadding * previewSize.height / 2 * bytesPerPixel;
    size = ySize + cSize;
    return size;
  }

  private void setCameraDiaplayOrientation() {
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    if (windowManager != null) {
      int displayOrientaion = CameraUtil.getCameraDisplayOrientation(windowManager.getDefaultDisplay().getRotation(), mCameraId);
      mCamera.setDisplayOrientation(displayOrientaion);
    }
  }

  /**
   * 方法名称：getOptimalPreviewSize
   * 功能描述: 获取一个最接近控件比例的摄像头分辨率，一些摄像头图像的的大小并不适合
   */
  @Nullable private Size getOptimalPreviewSize() {
    List<Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
    if (sizes == null) return null;
    int w = getWidth();
    int h = getHeight();
    // Swapping makes w the longer side in portrait, matching the width-over-height ratios of the
    // camera sizes compared below.
    if (DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {//竖向屏幕 数据以横向显示
      int tw = w;
      w = h;
      h = tw;
    }

    // Before layout, w and h are 0: the ratio is NaN and targetHeight is 0, so neither loop
    // matches and null is returned.
    final float targetRatio = (float) w / h;
    // Example: a 1080x1920 portrait view gives w = 1920 and h = 1080, a targetRatio of about 1.78
    // and a targetHeight of 720. Given 1920x1080 and 1280x720, the first loop picks 1280x720.
    int targetHeight = h <= 720 ? h : 720;//最大高度为720，一般手机差异很大，有的是1080p，但是图像大小达到一定像素就没必要了。

    Collections.sort(sizes, (size1, size2) -> size2.height - size1.height);//按高度降序排列

    for (Size size : sizes) {
      float ratio = (float) size.width / size.height;
      // First pass: the tallest size within the height cap whose ratio is at least the view's, so
      // the size is at least as wide in proportion.
      if (size.height <= targetHeight) {//找到符合尺寸和比例的分辨率
        if (ratio >= targetRatio) {
          return size;
        }
      }
    }

    // Second pass: ignores the ratio and takes the tallest size within the cap.
    for (Size size : sizes) {//找最高分辨率
      if (size.height <= targetHeight) {
        return size;
      }
    }
    return null;
  }

  private void autoFocus() {
    // Ends the focus loop once the camera is released or the preview has stopped, because nothing
    // reschedules it from here.
    if (mCamera == null || !isPreviewing) return;
    try {
      mCamera.autoFocus(mAutoFocusCallback);
    } catch (RuntimeException ase) {
      scheduleAutoFocus();
    }
  }

  private void scheduleAutoFocus() {
    // Removing the pending task first keeps at most one focus task waiting.
    mAutoFocusHandler.removeCallbacks(mDoAutoFocus);
    mAutoFocusHandler.postDelayed(mDoAutoFocus, 1000L);
  }

  /**
   * Receives each frame after rotation. Returning true asks for the next frame, and false pauses
   * delivery.
   */
  public interface OnPreviewFrameListener {
    boolean onPreviewFrame(byte[] data, int width, int height, Camera camera);
  }
}
