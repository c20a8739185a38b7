/*
 * Decodes a barcode or 2D code from a cropped region of a YUV camera frame, trying a fixed list of
 * formats. A static hint map lists the formats and the UTF-8 character set, and each instance's
 * reader takes those hints in the constructor. decode crops the luminance plane to the given rect,
 * binarizes it, runs the reader and then resets it.
 */
package com.lanterel.mishufresh.widget.scanner;

import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalrizo.scannerlibrary.codec.IDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多码识别解析器
 */
public class MultiDecoder implements IDecoder {

    private MultiFormatReader mReader;

    /**
     * Static and filled once in the static block, so every MultiDecoder instance passes the same
     * map to its reader.
     */
    private static Map<DecodeHintType, Object> mHints;

    static {
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.ITF);
        mHints = new HashMap<>();
        mHints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }

    public MultiDecoder() {
        mReader = new MultiFormatReader();
        mReader.setHints(mHints);
    }

    @Override
    public Result decode(byte[] data, int width, int height, Rect rect) throws NotFoundException {
        try {
            // The rect must lie inside the width x height frame; otherwise ZXing throws
            // IllegalArgumentException. Only the Y (luminance) plane is read, and the final false
            // means the image is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    rect.left, rect.top, rect.width(), rect.height(), false);

            //采用Hybrid direct rect的方式
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            // decodeWithState reuses the hints set in the constructor instead of resetting them on
            // each call. It throws NotFoundException when no listed format is found.
            return mReader.decodeWithState(bitmap);
        } finally {
            // Runs in finally so the reader state is cleared after both a hit and a throw, and the
            // next frame starts fresh.
            mReader.reset();
        }
    }
}
