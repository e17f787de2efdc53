// Stand-in for the Umeng share/login SDK (com.umeng.socialize): not served by any Maven repository here; answers as a signed-in platform would.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public enum CompressStyle {
        SCALE,
        QUALITY
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;

    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private String path;
    private Bitmap bitmap;
    private UMImage thumb;

    public UMImage(Context context, String path) {
        this.path = path;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public UMImage getThumb() {
        return thumb;
    }
}
