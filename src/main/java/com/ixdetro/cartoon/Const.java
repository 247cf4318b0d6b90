package com.ixdetro.cartoon;

import android.content.Context;
import android.os.Environment;

import com.ixdetro.cartoon.util.CtxUtil;

import java.io.File;

/**
 * App-wide constants: local paths, switches, the user agent and loading states.
 */
public class Const {

    /**
     * Local paths. Everything sits in the app's own directory on external storage.
     */
    public static class Dir {
        public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "Android" + File.separator + "data" + File.separator
                + "com.ixdetro.cartoon" + File.separator + "files";
        /** Directory that downloaded APKs are written to. */
        public static final String LOCAL_APK = ROOT + File.separator + "apk";
        /** Camera output for a new avatar. */
        public static final String USER_HEAD_CAPTURE_IMAGE = ROOT + File.separator + "head" + File.separator + "capture.jpg";
        /** Crop output for a new avatar. */
        public static final String USER_HEAD_CROP_IMAGE = ROOT + File.separator + "head" + File.separator + "crop.jpg";
    }

    public static class SHARE {
        /** The one file a share image is downloaded to. */
        public static final String TEMP_SHARE_FILE = Dir.ROOT + File.separator + "share" + File.separator + "temp_share.jpg";
    }

    public static class PARAMS {
        public static final boolean DEBUG = false;
        public static boolean IS_CHANGED_AVATAR_HOME = false;
        public static boolean IS_CHANGED_AVATAR_ACCOUNT = false;
    }

    public static class UserAgent {
        /**
         * "ixdetro-client,<versionName>", the same "%s,%s" form as the avatar upload.
         */
        public static String userAgent(Context context) {
            return String.format("%s,%s", "ixdetro-client", CtxUtil.getVersionName(context));
        }
    }

    /**
     * States of the loading header and footer. GONE closes the view.
     */
    public enum LoadingStatus {
        LOADING, FAIL, EMPTY, NETERROR, NOT_FOUND, RES_DELETE, GONE
    }
}
