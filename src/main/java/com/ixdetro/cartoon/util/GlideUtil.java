package com.ixdetro.cartoon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public class GlideUtil {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /**
     * Loads with a GlideTransform shape and its default corner radius.
     *
     * @param type GlideTransform.CIRCLE, ROUND or ROUND_TOP
     */
    public static void loadImageShape(Context context, String url, ImageView imageView, int type) {
        Glide.with(context).load(url).transform(new GlideTransform(context, type)).into(imageView);
    }

    /**
     * @param type   GlideTransform.CIRCLE, ROUND or ROUND_TOP
     * @param radius corner radius in dp
     */
    public static void loadImageShape(Context context, String url, ImageView imageView, int type, int radius) {
        Glide.with(context).load(url).transform(new GlideTransform(context, type, radius)).into(imageView);
    }

    /**
     * Clears the disk cache here (call it off the main thread) and the memory cache on the main
     * thread.
     */
    public static void clearCache(final Context context) {
        Glide.get(context).clearDiskCache();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearMemory();
            }
        });
    }
}
