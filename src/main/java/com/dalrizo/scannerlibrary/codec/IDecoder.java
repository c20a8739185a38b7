package com.dalrizo.scannerlibrary.codec;

import android.graphics.Rect;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

/**
 * Implementations receive the frame already rotated to screen orientation, with width and height
 * swapped to match. cropRect is in that rotated frame's coordinates.
 */
public interface IDecoder {
  /**
   * 解码条码
   * @param data 经过裁剪或旋转后的数据
   * @param width 经过裁剪或旋转后的宽
   * @param height 经过裁剪或旋转后的高
   * @param cropRect 裁剪区域
   * @return 条码编码后的原始内容
   * @throws NotFoundException 未找到条码
   * @throws FormatException 格式错误
   * @throws ChecksumException 校验失败
   * @throws android.nfc.FormatException
   */
  Result decode(byte[] data, int width, int height, Rect cropRect) throws NotFoundException, FormatException, ChecksumException, android.nfc.FormatException;
}
