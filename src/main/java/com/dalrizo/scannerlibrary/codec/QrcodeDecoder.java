/*
 * Decodes QR Code, Data Matrix and MaxiCode symbols from a luminance buffer. Each call wraps the
 * crop region of the frame in a luminance source, binarizes it with a hybrid binarizer, and passes
 * it to one QR reader along with static hints.
 */
package com.dalrizo.scannerlibrary.codec;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二位条码解码器，如果要支持一维码请通过参数修改
 */

public class QrcodeDecoder implements IDecoder {
  private QRCodeReader mReader;
  /**
   * Shared by every instance. The static block fills it once with a UTF-8 character set and the
   * list of accepted formats.
   */
  private static Map<DecodeHintType, Object> mHints = new HashMap<>();

  static {
    final List<BarcodeFormat> formats = new ArrayList<>();

    formats.add(BarcodeFormat.QR_CODE);
    formats.add(BarcodeFormat.DATA_MATRIX);
    formats.add(BarcodeFormat.MAXICODE);

    mHints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //default
    mHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
  }

   public QrcodeDecoder() {
    mReader = new QRCodeReader();
  }

  @Override public Result decode(byte[] data, int width, int height, Rect cropRect) throws NotFoundException, FormatException, ChecksumException {
    try {
      PlanarYUVLuminanceSource source =
          new PlanarYUVLuminanceSource(data, width, height, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), false);
      BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
      // The crop rectangle must lie inside the width x height frame, because the source reads only
      // that region.
      return mReader.decode(bitmap, mHints);
    } finally {
      // Runs whether decoding returns or throws, so the reused reader starts the next frame with
      // no state left over.
      mReader.reset();
    }
  }
}
