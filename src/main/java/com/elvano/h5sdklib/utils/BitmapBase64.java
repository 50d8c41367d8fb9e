/*
 * Turns an image file into Base64 text for the page. Without compression it returns the raw file
 * bytes. With compression it downsamples so the longest side is at most 1280 px, then re-encodes
 * as JPEG, stepping quality down to fit about 100 KB.
 */
package com.elvano.h5sdklib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片转Base64
 */
public class BitmapBase64 {

    // 压缩时图片的最长边
    private static final int MAX_SIDE = 1280;
    // 压缩后的最大字节数
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * 图片文件的Base64; compress时先缩小再压成JPEG, 否则为文件原样; 读不了时为""
     */
    public static String getImageBase64(String path, boolean compress) {
        if (!compress) {
            try {
                InputStream in = new FileInputStream(new File(path));
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    return Base64Utils.encode(out.toByteArray());
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                H5SDKLog.d("BitmapBase64:getImageBase64|读取图片失败:" + path);
                return "";
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode reads the size without allocating pixels; for an unreadable file
        // the size stays negative, so sampleSize stays 1 and the full decode below returns null.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Sampling goes by powers of two: a 4000x3000 image needs 4, since 4000/2 = 2000 is still
        // above 1280 but 4000/4 = 1000 is not.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            H5SDKLog.d("BitmapBase64:getImageBase64|读取图片失败:" + path);
            return "";
        }
        return compressImage(bitmap);
    }

    /**
     * 压成JPEG(质量逐步降低到不超过MAX_BYTES)后的Base64
     */
    public static String compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls 90, 80 and so on down to 10; at 10 the result is kept even if it is still
        // over MAX_BYTES.
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return Base64Utils.encode(out.toByteArray());
    }
}
