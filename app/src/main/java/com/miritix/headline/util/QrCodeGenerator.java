/*
 * Encodes text as a 500×500 QR code using UTF-8 and the highest error-correction level, then
 * paints a logo into a square at its centre. The logo is first stretched to 500×500, then scaled
 * by a matrix to 2×logoPx per side. Pixels inside the centre window come from the logo; every
 * other pixel is black or white according to the BitMatrix. Level H keeps the code readable with
 * its centre covered.
 */
package com.miritix.headline.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public final class QrCodeGenerator {
    /**
     * Half the logo's side length in pixels; it is reset to 50 on every call, so the logo covers
     * about 100×100.
     */
    private static int logoPx = 50;//设置logo图片宽高

    /**
     * Returns null if ZXing cannot encode the text; logo must be non-null.
     */
    public static Bitmap generateQrCode(String url, Bitmap logo) {
        try {
            logoPx = 50;
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<EncodeHintType, Object>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 二维码的编码
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); //  L = ~7% correct   M = ~15% correct   Q = ~25% correct 	H = ~30% correct
            // 生成二维码
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 500, 500, hashtable);
            logo = Bitmap.createScaledBitmap(logo, 500, 500, false);

            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;

            Matrix m = new Matrix();
            // Scales the 500-pixel logo down to 100 pixels: 2×50/500 = 0.2.
            float sx = (float) 2 * logoPx / logo.getWidth();
            float sy = (float) 2 * logoPx / logo.getHeight();
            m.setScale(sx, sy);//设置缩放信息
            //将logo图片按martix设置的信息缩放
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);

            int[] pixels = new int[500 * 500];

            for (int y = 0; y < 500; y++) {
                for (int x = 0; x < 500; x++) {
                    // The bounds are strict, so with a width of 500 the window covers x from 201
                    // to 299, which maps to logo columns 1 to 99; y works the same way.
                    if (x > halfW - logoPx && x < halfW + logoPx && y > halfH - logoPx && y < halfH + logoPx) { //该位置用于存放logo图片信息
                        pixels[y * width + x] = logo.getPixel(x - halfW + logoPx, y - halfH + logoPx);
                    } else {
                        if (matrix.get(x, y)) {//根据矩阵的数据来设置内容的值
                            // Opaque black in ARGB for set modules; unset modules are opaque
                            // white.
                            pixels[y * 500 + x] = 0xff000000;//黑色
                        } else {
                            pixels[y * 500 + x] = 0xffffffff;//白色
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
            // The stride of 500 matches the row length used when filling pixels.
            bitmap.setPixels(pixels, 0, 500, 0, 0, 500, 500);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
