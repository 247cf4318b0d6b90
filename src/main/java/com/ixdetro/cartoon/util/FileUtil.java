package com.ixdetro.cartoon.util;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Objects kept in the app's private files, and names taken from URLs.
 */
public class FileUtil {

    private static final String tag = "FileUtil";

    /**
     * Java-serializes the object into the private file named key, replacing it. Never throws;
     * false when the write failed.
     */
    public static synchronized boolean serializableToFile(Context context, String key, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
            out.writeObject(object);
            out.flush();
            return true;
        } catch (Throwable e) {
            LogUtil.e(tag, "serializableToFile " + key + " failed: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads back what serializableToFile wrote under key; null if the file is missing or
     * unreadable.
     */
    public static synchronized Object unSerializableFromFile(Context context, String key) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(key));
            return in.readObject();
        } catch (Throwable e) {
            LogUtil.i(tag, "unSerializableFromFile " + key + " failed: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The last path segment of the URL without query or fragment, e.g.
     * "http://h/a/b.apk?x=1" gives "b.apk". A URL without '/' comes back unchanged.
     */
    public static String getFileNameOfUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return url;
        }
        return path.substring(slash + 1);
    }
}
