/*
 * Manages the app's cache and files directories and prepares images for upload. Directory lookups
 * prefer external storage and fall back to internal storage when the external call returns null.
 * cacheSize and cleanCacche both walk the internal and external cache trees recursively, through
 * getFolderSize and deleteContents. formatSize turns the byte total into text. compressImageUpload
 * decodes, downsamples and rescales an image, then writes it into CACHE_DIRECTORY through
 * BitmapUtil.
 */
package com.aldeza.action.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldeza.action.App;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

    public static class PATH {
        /**
         * 应用的外部缓存目录（FileProvider 的 external-cache-path 指向这里），图片的临时文件都放在这里
         */
        public static final String CACHE_DIRECTORY = getCacheDirectory().getAbsolutePath();

        /**
         * 意见反馈的 4 张图片各自的文件名
         */
        public static final String[] FEEDBACK_IMAGE = {"feedback_image_0.png", "feedback_image_1.png",
                "feedback_image_2.png", "feedback_image_3.png"};
    }

    /**
     * 上传前压缩后图片的最长边（像素）
     */
    private static final int UPLOAD_MAX_SIDE = 1280;

    private static File getCacheDirectory() {
        File dir = App.getContext().getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        if (dir == null) {
            dir = App.getContext().getCacheDir();
        }
        return dir;
    }

    /**
     * 应用自己的根目录（外部存储中应用专属的 files 目录），不存在时创建
     */
    public static String getMyPetRootDirectory() {
        File dir = App.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = App.getContext().getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 缓存大小（内部缓存目录 + 外部缓存目录），如 "0B"、"12.5KB"、"3.20MB"；没有缓存时为 "0B"
     */
    public static String cacheSize() {
        long size = getFolderSize(App.getContext().getCacheDir());
        File externalCacheDir = App.getContext().getExternalCacheDir();
        if (externalCacheDir != null) {
            size += getFolderSize(externalCacheDir);
        }
        return formatSize(size);
    }

    /**
     * 清除缓存：删除内部和外部缓存目录中的所有文件（目录本身保留）
     */
    public static void cleanCacche() {
        deleteContents(App.getContext().getCacheDir());
        File externalCacheDir = App.getContext().getExternalCacheDir();
        if (externalCacheDir != null) {
            deleteContents(externalCacheDir);
        }
    }

    /**
     * 压缩图片用于上传：最长边缩到 1280 像素以内，写到缓存目录的 "compress_" + 原文件名 中，返回新文件路径；
     * 图片无法解码时返回原路径
     */
    public static String compressImageUpload(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the dimensions without allocating pixels; a missing or
        // non-image file leaves them non-positive.
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            LogUtil.w("HTTP_TAG", "图片无法解码，使用原图上传 " + path);
            return path;
        }
        int sample = 1;
        // The power-of-two sample doubles until the long side is at most 2560. For a 6000-pixel
        // side: 6000, then 3000, then 1500 at sample 4, so the exact scale below starts from at
        // most twice the target.
        while (Math.max(width, height) / sample > UPLOAD_MAX_SIDE * 2) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide > UPLOAD_MAX_SIDE) {
            // A 1500 by 1000 bitmap gets scale 1280/1500 ≈ 0.853, so it becomes 1280 by 853.
            float scale = (float) UPLOAD_MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can return the source instance when no scaling is needed, and
            // recycling it then would destroy the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // The output name reuses the source file name, so a later image with the same name
        // overwrites the earlier output.
        File out = new File(PATH.CACHE_DIRECTORY, "compress_" + new File(path).getName());
        BitmapUtil.bitmap2File(bitmap, out);
        bitmap.recycle();
        return out.getAbsolutePath();
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // Directory sizes add up their children's sizes recursively; a directory that cannot be
        // listed adds zero.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are emptied first because File.delete fails on a non-empty directory; the
            // directory passed in from the top is never deleted itself.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    private static String formatSize(long size) {
        // Each larger unit is used only once the value reaches 1024: 12800 bytes gives 12.50KB,
        // and 3355443 bytes gives 3.20MB.
        if (size < 1024) {
            return size + "B";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        double kb = size / 1024d;
        if (kb < 1024) {
            return format.format(kb) + "KB";
        }
        double mb = kb / 1024d;
        if (mb < 1024) {
            return format.format(mb) + "MB";
        }
        return format.format(mb / 1024d) + "GB";
    }
}
