/*
 * Keeps a process-wide string map in memory and mirrors it to a serialized file. init loads the
 * file on a background task and merges it into the map on the main thread. put, get and
 * containsKey work on memory only, and save writes a snapshot back by merging it over the stored
 * file. The static helpers synchronize on the class. Comment "up" marks are stored as keys built
 * from login uid, device id and comment id.
 */
package com.ixdetro.cartoon.mananger;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.FileUtil;
import com.ixdetro.cartoon.util.LogUtil;

import java.util.HashMap;

public class KVManager {

    private static final String tag = KVManager.class.getSimpleName();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation happen once.
     */
    private static class KVManagerHolder {
        public static final KVManager sInstance = new KVManager();
    }

    /**
     * File key shared by init and save.
     */
    private static final String sManagerPath = "kv_manager_path";

    private HashMap<String, String> mHashMap = new HashMap<String, String>();

    private static KVManager getInstance() {
        return KVManagerHolder.sInstance;
    }
   
    
    public static synchronized boolean containsKey(String key) {
        return getInstance() == null || getInstance().getHashMap() == null ? false : getInstance().getHashMap().containsKey(key);
    }

    public static synchronized void put(String key, String value) {
        if (getInstance() != null && getInstance().getHashMap() != null)
            getInstance().getHashMap().put(key, value);
    }

    public static synchronized String get(String key) {
        return getInstance() == null || getInstance().getHashMap() == null ? null : getInstance().getHashMap().get(key);
    }

    /**
     * Returns at once and reads the file on an AsyncTask. Entries put before the load finishes are
     * overwritten by stored values for the same keys, because putAll replaces them. A missing or
     * unreadable file leaves the map unchanged.
     */
    public static synchronized void init(final Context context) {
        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                try {
                    LogUtil.i(tag, "init start");
                    HashMap<String, String> map = (HashMap<String, String>) FileUtil.unSerializableFromFile(context, sManagerPath);
                    LogUtil.i(tag, "init end map = " + map);
                    return map == null ? null : map;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> result) {
                super.onPostExecute(result);
                if (result != null)
                getInstance().getHashMap().putAll(result);
            }
        }.execute();
    }

    /**
     * Writes a copy of the map, taken under the class lock, on a background thread, over the
     * entries already in the file, so those that init has not loaded yet are kept. Call it after
     * put so the entries survive a restart.
     */
    public static synchronized void save(final Context context) {
        final HashMap<String, String> map = new HashMap<String, String>(getInstance().getHashMap());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    LogUtil.i(tag, "save start");
                    HashMap<String, String> stored = (HashMap<String, String>) FileUtil.unSerializableFromFile(context, sManagerPath);
                    if (stored != null) {
                        stored.putAll(map);
                    }
                    // With no readable file, the snapshot alone is written.
                    FileUtil.serializableToFile(context, sManagerPath, stored == null ? map : stored);
                    LogUtil.i(tag, "save end");
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns the live map itself, so code using it directly does not go through the class lock
     * that the static helpers take.
     */
    public HashMap<String, String> getHashMap() {
        return mHashMap;
    }

    public void setHashMap(HashMap<String, String> mHashMap) {
        this.mHashMap = mHashMap;
    }


    /**
     * Only the presence of the key matters, and the stored value is ignored. Example: uid "12",
     * device id "abc" and comment "7" give key "12abc7". When logged out, getLoginUid returns "",
     * so the key is the device id plus the comment id. Any exception yields false.
     */
    public static boolean isUpLocalCache(Context context, String commentId){
        boolean rs = false;
        try {
            String myselfUpKey = UserLoginManager.getLoginUid() + DeviceUtil.getUniqueID(context) + commentId;
            rs = KVManager.containsKey(myselfUpKey);
            LogUtil.i(tag, "isUpLocalCache rs = " + rs);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Marks the comment with an empty value under the same key format as isUpLocalCache. The mark
     * lives in memory until save is called.
     */
    public static void putUpComment(Context context, String commentId){
        try {
            String myselfUpKey = UserLoginManager.getLoginUid() + DeviceUtil.getUniqueID(context) +commentId;
            KVManager.put(myselfUpKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
