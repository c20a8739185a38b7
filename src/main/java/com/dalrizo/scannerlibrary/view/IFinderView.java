package com.dalrizo.scannerlibrary.view;

import android.graphics.Rect;

import com.dalrizo.scannerlibrary.codec.IDecoder;
import com.dalrizo.scannerlibrary.codec.ScanResult;

/**
 * 取景器视图接口
 */

public interface IFinderView {
  /**
   * 更新解码器，可实现读取二维码或者条形码的自由切换，默认支持二维码
   * @param decoder 解码器
   */
  void setDecoder(IDecoder decoder);

  /**
   * 开启动画、扫描线等
   */
  void startSacn();

  /**
   * 暂停扫码
   */
  void stopScan();

  /**
   * 此方法将视图和解码结果关联在一起，方便对扫描内容的后续处理
   * @param data 数据
   * @param width 宽
   * @param height 高
   * @param cropRect 裁剪区域
   * @return 扫描结果
   */
  ScanResult decode(byte[] data, int width, int height, Rect cropRect);
}
