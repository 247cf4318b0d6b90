package com.ixdetro.cartoon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImgUtil {

    /**
     * The bitmap compressed as JPEG at full quality.
     *
     * @param needRecycle recycle the bitmap once it is compressed
     */
    public static byte[] getBytesFromBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Decodes a local image file; null when it cannot be read.
     */
    public static Bitmap loadBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
