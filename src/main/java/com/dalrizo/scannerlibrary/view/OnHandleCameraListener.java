package com.dalrizo.scannerlibrary.view;

/**
 * 操作相机回调
 */

public interface OnHandleCameraListener {
  /**
   * false when the camera could not be opened. Called on the main thread.
   */
  void onHandle(boolean isOpened);
}
