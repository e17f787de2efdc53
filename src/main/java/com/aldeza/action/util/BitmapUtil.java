/*
 * Bitmap helpers for QR codes and files. url2Bitmap encodes text as a black-on-white QR bitmap,
 * addLogo draws a copy of it with a centred logo on top, and bitmap2File saves a bitmap as PNG.
 * Reading from a Uri is handed to ImageChooseUtil along with the app context. Errors are logged or
 * printed and show up as a null result or an unwritten file.
 */
package com.aldeza.action.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.aldeza.action.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtil {
    /**
     * 二维码边长（像素）
     */
    private static final int QR_CODE_SIZE = 500;

    /**
     * 通过Uri读取Bitmap，按屏幕尺寸采样并做质量压缩（与 ImageChooseUtil 相同的处理）
     */
    public static Bitmap getBitmapFormUri(Uri uri) {
        return ImageChooseUtil.getBitmapFormUri(App.getContext(), uri);
    }

    /**
     * 把 bitmap 以 PNG 写入文件，文件已存在时覆盖；bitmap 为空时不写
     */
    public static void bitmap2File(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            LogUtil.w("HTTP_TAG", "bitmap2File: bitmap 或 file 为空");
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // A folder that still cannot be created makes the FileOutputStream below throw
            // FileNotFoundException, an IOException, which the catch prints.
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released whether writing succeeded or failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在二维码中间画上 logo，logo 宽度缩放为二维码宽度的 1/5；返回新的图片
     */
    public static Bitmap addLogo(Bitmap src, Bitmap logo) {
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // Any zero dimension returns src unchanged, which also keeps the division by logoWidth
        // below from dividing by zero.
        if (srcWidth == 0 || srcHeight == 0 || logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        int dstLogoWidth = srcWidth / 5;
        // The logo is a fifth of the QR width and keeps its own aspect ratio: a 500x500 QR with a
        // 200x100 logo gives a 100x50 logo.
        int dstLogoHeight = dstLogoWidth * logoHeight / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing src into a new ARGB_8888 bitmap leaves the caller's src untouched.
        canvas.drawBitmap(src, 0, 0, null);
        int left = (srcWidth - dstLogoWidth) / 2;
        // Centring with the example above gives left = (500-100)/2 = 200 and top = (500-50)/2 =
        // 225.
        int top = (srcHeight - dstLogoHeight) / 2;
        // A null source rect draws the whole logo, scaled into the destination rect.
        canvas.drawBitmap(logo, null, new Rect(left, top, left + dstLogoWidth, top + dstLogoHeight), null);
        return bitmap;
    }

    /**
     * 把文字内容编码成二维码图片（黑码白底），编码失败返回 null；最高纠错级别，中间盖上 logo 后仍能识别
     */
    public static Bitmap url2Bitmap(String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps a one-module quiet zone instead of QRCodeWriter's default of 4, so
        // the code fills more of the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE, hints);
            // The writer returns a matrix already scaled to pixels, so the size is read from the
            // matrix rather than assumed to be QR_CODE_SIZE.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row at index y*width+x; with width 500, the pixel
                    // at x 3, y 2 is index 1003.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
