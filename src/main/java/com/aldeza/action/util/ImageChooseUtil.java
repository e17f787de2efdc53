/*
 * Launches the camera, the gallery picker and a system crop screen, then turns each result into a
 * downscaled, JPEG-recompressed bitmap plus an EXIF rotation angle, and hands these to a Callback.
 * A caller first starts a request with capture or album, then forwards its Activity's own
 * onActivityResult to this class's onActivityResult, which dispatches on the request code. Static
 * fields carry state between those two calls: the capture file name and the two crop flags, so
 * only the most recent request's settings are seen. When a crop flag was set, the result handler
 * starts a crop, and that crop's own result comes back under CLIP. Separate helpers read the EXIF
 * orientation and rotate bitmaps.
 */
package com.aldeza.action.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;

import com.aldeza.action.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static com.aldeza.action.util.LogUtil.HTTP_TAG;
import static com.aldeza.action.util.LogUtil.d;
import static com.aldeza.action.util.LogUtil.w;

public class ImageChooseUtil {
    /**
     * Log calls from this class go under the shared HTTP tag from LogUtil.
     */
    private static final String TAG = HTTP_TAG;
    /**
     * Resolved once at class load through App.getContext(), so the external cache directory must
     * be available by then; setCapture overwrites it, while the capture file itself is built from
     * getExternalCacheDir() and fileName.
     */
    private static String filePath = App.getContext().getExternalCacheDir().getAbsolutePath() + File.separator;
    /**
     * Name of the pending capture file, set by setCapture and read in the CAPTURE branch of
     * onActivityResult to rebuild the same Uri; it stays empty until the first capture.
     */
    private static String fileName = "";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * not clash with other request codes used by the same Activity.
     */
    public static final int CAPTURE = 0x66;
    public static final int ALBUM = 0x65;
    public static final int CLIP = 0x67;

    /**
     * Set when a request starts and read when its result arrives; true makes onActivityResult
     * start a crop after the picked or captured image has been delivered.
     */
    private static boolean captureCrop;
    private static boolean albumCrop;

    public static void album(Activity activity) {
        album(activity, false);
    }

    /**
     * Opens the system picker over external image media, and the chosen item comes back as a
     * content Uri under ALBUM. The flag is stored after launching, which still works because the
     * result is delivered later.
     */
    public static void album(Activity activity, boolean cut) {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(albumIntent, ALBUM);
        albumCrop = cut;
    }

    public static void capture(Activity activity) {
        // The default name is the current thread's CPU time in milliseconds with a .png suffix.
        capture(activity, filePath, SystemClock.currentThreadTimeMillis() + ".png", false);
    }

    public static void capture(Activity activity, boolean cut) {
        capture(activity, filePath, SystemClock.currentThreadTimeMillis() + ".png", cut);
    }

    public static void capture(Activity activity, String filePath, String fileName) {
        capture(activity, filePath, fileName, false);
    }

    public static void capture(Activity activity, String filePath, String fileName, boolean cut) {
        setCapture(activity, filePath, fileName, cut);
    }

    /**
     * Records the name and crop flag for the result handler, prepares an empty file in the
     * external cache directory and asks the camera to write the full-size picture there.
     */
    private static void setCapture(Activity activity, String filePath, String fileName, boolean cut) {
        ImageChooseUtil.filePath = filePath;
        ImageChooseUtil.fileName = fileName;
        ImageChooseUtil.captureCrop = cut;

        File outputImage = new File(App.getContext().getExternalCacheDir(), fileName);
        try {
            // Any old file with this name is deleted and an empty one is created, so the later
            // read sees only the new shot; if creation fails, the stack trace is printed and the
            // camera is still started.
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri imageUri;
        // From API 24, a file Uri handed to another app is rejected, so a content Uri from the
        // app's FileProvider is used instead; the authority string must match the provider
        // declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(activity, "com.aldeza.action.fileprovider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, CAPTURE);
    }

    /**
     * Any result code other than RESULT_OK goes to callback.cancel and stops there; with a null
     * callback, an OK result is logged and dropped. Otherwise the request code picks the branch.
     * Each branch calls one callback method, except a null album Uri or an unknown code, which
     * call none.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callback callback) {
        if (resultCode != Activity.RESULT_OK) {
            w(TAG, "------------ 拍照回调------------1 " + "+resultCode=" + resultCode);
            if (callback != null) {
                callback.cancel(resultCode);
            }
            return;
        }
        if (callback == null) {
            w(TAG, "------------ 拍照回调------------2 ");
            return;
        }
        Uri uri;
        switch (requestCode) {
            case ALBUM:
                uri = data == null ? null : data.getData();
                if (uri == null) {
                    // Nothing was picked.
                    break;
                }
                // Resolves the picked Uri to a file path through the DATA column; a null cursor, a
                // missing column or an empty cursor leaves the path null, and the cursor is closed
                // in every case.
                String[] columns = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null);
                int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String img_path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                if (cursor != null) cursor.close();
                File file = img_path == null ? null : new File(img_path);
                String absolutePath = file == null ? null : file.getAbsolutePath();

                // Rotation is read from the file path found through the DATA column, while the
                // bitmap is decoded from the content Uri. A provider without a file path gives 0.
                int albumDegree = absolutePath == null ? 0 : readPictureDegree(absolutePath);
                d(TAG, "******************************degree1----------======" + albumDegree);
                // The bitmap passed on is already downscaled and recompressed by getBitmapFormUri
                // and is null if decoding fails; any crop starts only after the callback returns.
                callback.album(uri, getBitmapFormUri(activity, uri), albumDegree);
                if (albumCrop) {
                    crop(activity, uri);
                }
                w(TAG, "------------ " + " uri is " + (uri == null ? "null" : uri.toString()));
                break;
            case CAPTURE:
                w(TAG, "------------ 拍照回调------------3 ");
                // Rebuilds the Uri of the file prepared by setCapture from the stored fileName,
                // using the same directory and the same Uri rule, because the result Intent is not
                // read here.
                File outputImage = new File(App.getContext().getExternalCacheDir(), fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, "com.aldeza.action.fileprovider", outputImage);
                } else {
                    uri = Uri.fromFile(outputImage);
                }
                w(TAG, "------------ " + "file.getAbsolutePath()" + outputImage.getAbsolutePath());

                // The EXIF angle is read from the file on disk and the bitmap is not rotated, so
                // applying the degree is left to the callback.
                int degree = readPictureDegree(outputImage.getAbsolutePath());
                d(TAG, "******************************degree----------======" + degree);
                callback.capture(uri, getBitmapFormUri(activity, uri), degree);

                if (captureCrop) {
                    crop(activity, uri);
                }
                w(TAG, "------------ " + " uri is " + (uri == null ? "null" : uri.toString()));
                break;
            case CLIP:
                // The crop screen was asked for return-data, so the cropped bitmap arrives as the
                // "data" extra; when it is absent, callback.crop still runs with null.
                Bitmap bitmap = null;
                if (data != null) {
                    if (data.getParcelableExtra("data") != null) {
                        bitmap = data.getParcelableExtra("data");
                    }
                }
                callback.crop(bitmap);
                break;
            default:
                w(TAG, "------------  other requestCode, value is " + requestCode);
                break;
        }
    }

    /**
     * Starts the crop action for a square 1:1 selection scaled to 150 by 150 pixels, returning the
     * bitmap inline under CLIP rather than writing a file.
     */
    private static void crop(Activity activity, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, CLIP);
    }

    /**
     * 功能：通过Uri读取Bitmap，并可对图片进行压缩和缩放
     */
    static Bitmap getBitmapFormUri(Context ac, Uri uri) {
        // Makes two passes over the same Uri: the first decodes only the bounds, and the second
        // decodes with a sample size chosen against the screen size; the result is then
        // JPEG-recompressed. A null context or Uri, unreadable bounds or an IOException all lead
        // to null.
        if (ac == null || uri == null) {
            return null;
        }

        Bitmap bmp = null;

        InputStream in = null;
        try {
            in = ac.getContentResolver().openInputStream(uri);
            //获取图片的宽和高，并不把图片加载到内存中。
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = true;//optional
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            BitmapFactory.decodeStream(in, null, options);
            // The stream is closed and reopened for the second decode because the bounds pass has
            // consumed it.
            if (in != null) {
                in.close();
                in = null;
            }
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            if (originalWidth == -1 || originalHeight == -1) {
                return null;
            }
            //以屏幕分辨率为标准
            float hh = ac.getResources().getDisplayMetrics().heightPixels;
            float ww = ac.getResources().getDisplayMetrics().widthPixels;
            //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;//be=1表示不缩放
            // For example, a 4000x3000 photo on a 1080x1920 screen is wider than tall and wider
            // than 1080, so be = (int)(4000 / 1080) = 3. A square image matches neither branch and
            // keeps be = 1 whatever its size.
            if (originalWidth > originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (originalWidth / ww);
            } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
                be = (int) (originalHeight / hh);
            }

            // inSampleSize must be at least 1.
            if (be <= 0) {
                be = 1;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = be;//设置缩放比例
            //重新读入图片，新的opts中inJustDecodeBounds为false
            opts.inDither = true;//optional
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
            in = ac.getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(in, null, opts);
            if (in != null) {
                in.close();
                in = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return compressImage(bmp);
    }


    /**
     * 质量压缩方法
     *
     * @param image
     * @return
     */
    private static Bitmap compressImage(Bitmap image) {
        // First compresses at quality 80. Only if that result is over 50 KB does the loop
        // re-encode from the original bitmap at 100, 90 and so on down to 20, keeping the first
        // result at or below the limit, or else the quality-20 one. The chosen bytes are then
        // decoded into a new bitmap.
        if (image == null) {
            return null;
        }

        Bitmap bitmap = null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);//质量压缩方法，这里80表示压缩到80%质量，把压缩后的数据存放到baos中
        int options = 100;
        // Sizes are compared in whole kilobytes by integer division, so up to 52223 bytes counts
        // as 50 and ends the loop.
        while (baos.toByteArray().length / 1024 > 50) {    //循环判断如果压缩后图片是否大于50kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
            // The break fires right after the quality-20 pass, so 20 is the lowest quality tried.
            if (options <= 10) {
                break;
            }
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * Rotates by the file's EXIF angle around the bitmap centre; a zero angle or a null bitmap
     * returns the input untouched. When a new bitmap is made, the input is recycled, so callers
     * must not use the one they passed in afterwards. If memory runs out, the input is returned
     * unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap b, String filepath) {
        float rotateDegree = getExifOrientation(filepath);
        if (rotateDegree == 0f || b == null) {
            return b;
        }
        Matrix m = new Matrix();
        m.setRotate(rotateDegree, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
        try {
            Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            if (b != b2) {
                b.recycle();
                b = b2;
            }
        } catch (OutOfMemoryError ex) {
            // 内存不足时返回原始的bitmap对象
        }
        return b;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. A missing tag, normal orientation
     * or any mirrored value gives 0, and an unreadable file is logged and also gives 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            ex.printStackTrace();
            return degree;
        }
        d(TAG, "degree================== 1");
        if (exif != null) {
            //读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (ori != -1) {
                switch (ori) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }

            d(TAG, "degree================== 2");
        }
        return degree;
    }

    //获取选择图片的初始角度
    public static int readPictureDegree(String path) {
        // Uses the same mapping as getExifOrientation and differs only in the default requested
        // for an absent tag (normal rather than -1); both cases end at 0, and an IOException is
        // logged and also yields 0.
        d(TAG, "选择图片的初始角度0===1");
        int degree = 0;
        d(TAG, "选择图片的初始角度0===2");
        try {
            d(TAG, "选择图片的path===" + path);
            ExifInterface exifInterface = new ExifInterface(path);
            d(TAG, "选择图片的初始角度0===4");
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            d(TAG, "选择图片的初始角度1===" + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            d(TAG, "选择图片的初始角度报错==" + e);
        }

        return degree;
    }

    /**
     * 传入要页面展示的图片以及角度
     *
     * @param angle  角度
     * @param bitmap 要处理的照片
     * @return 返回处理后的图片
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // Returns a new filtered bitmap rotated by angle, for example turning a 400x300 input into
        // 300x400 at 90 degrees. The input is neither null-checked nor recycled, so it must be
        // non-null and the caller still owns it.
        Matrix matrix = new Matrix();
        // 根据旋转角度，生成旋转矩阵
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Receives the outcome of each request from onActivityResult; degree is the EXIF angle of the
     * source image, and any bitmap may be null.
     */
    public interface Callback {

        void capture(Uri uri, Bitmap bitmap, int degree);

        void album(Uri uri, Bitmap bitmap, int degree);

        void crop(Bitmap bitmap);

        void cancel(int resultCode);

        /**
         * An implementation that only logs null bitmaps and the cancel code, usable where no
         * handling is wanted.
         */
        class Null implements Callback {
            @Override
            public void capture(Uri uri, Bitmap bitmap, int degree) {
                if (bitmap == null) {
                    w(TAG, "------------ bitmap is null");
                }
            }

            @Override
            public void album(Uri uri, Bitmap bitmap, int degree) {
                if (bitmap == null) {
                    w(TAG, "------------ bitmap is null");
                }
            }

            @Override
            public void crop(Bitmap bitmap) {
                if (bitmap == null) {
                    w(TAG, "------------ bitmap is null");
                }
            }

            @Override
            public void cancel(int resultCode) {
                // RESULT_CANCELED and RESULT_FIRST_USER are logged by name, and any other code by
                // its value.
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        w(TAG, "------------  resultCode is  RESULT_CANCELED");
                        break;
                    case Activity.RESULT_FIRST_USER:
                        w(TAG, "------------  resultCode is  RESULT_FIRST_USER");
                        break;
                    default:
                        w(TAG, "------------  resultCode is  " + resultCode);
                        break;
                }
            }
        }
    }
}
