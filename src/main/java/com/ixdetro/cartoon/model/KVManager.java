/*
 * Keeps one process-wide string map behind static synchronized methods. init fills the map in the
 * background from a serialized file, and save writes it back the same way. Entries put before
 * init's result arrives stay in memory, but loaded values replace any in-memory values with the
 * same keys. The comment helpers build keys from the login uid, device id and comment id, and
 * store an empty string that serves only as a presence marker.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.FileUtil;
import com.ixdetro.cartoon.util.LogUtil;

import java.util.HashMap;

public class KVManager {
    private static final String tag = KVManager.class.getSimpleName();
    private static final String sManagerPath = "kv_manager_path";

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the
     * JVM's class initialization makes that creation thread-safe.
     */
    private static class KVManagerHolder {
        public static final KVManager sInstance = new KVManager();
    }

    private static KVManager getInstance() {
        return KVManagerHolder.sInstance;
    }

    /**
     * Returns false instead of throwing when the map is null, which can happen after
     * setHashMap(null).
     */
    public static synchronized boolean containsKey(String key) {
        return getInstance() != null && getInstance().getHashMap() != null ? getInstance().getHashMap().containsKey(key) : false;
    }

    public static synchronized void put(String key, String value) {
        if (getInstance() != null && getInstance().getHashMap() != null) {
            getInstance().getHashMap().put(key, value);
        }
    }

    public static synchronized String get(String key) {
        return getInstance() != null && getInstance().getHashMap() != null ? getInstance().getHashMap().get(key) : null;
    }

    /**
     * The class lock is held only while the task is scheduled, not while the file is read. The
     * merge in onPostExecute runs later, on the main thread.
     */
    public static synchronized void init(final Context context) {
        new AsyncTask<Void, Void, HashMap<String, String>>() {
            @Override
            protected HashMap<String, String> doInBackground(Void... params) {
                try {
                    LogUtil.i(tag, "init start");
                    HashMap<String, String> map = (HashMap<String, String>) FileUtil.unSerializableFromFile(context, sManagerPath);
                    LogUtil.i(tag, "init end map = " + map);
                    if (map == null) {
                        map = null;
                    }
                    return map;
                } catch (final Exception e) {
                    e.printStackTrace();
                } catch (final Error e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(HashMap<String, String> map) {
                super.onPostExecute(map);
                // putAll overwrites same-key entries: if memory holds {a:3} and the file holds
                // {a:1,b:2}, the result is {a:1,b:2}.
                if (map != null) {
                    getInstance().getHashMap().putAll(map);
                }
            }
        }.execute();
    }

    /**
     * Writes a copy of the map, taken under the class lock, over the entries already in the file,
     * so those that init has not loaded yet are kept.
     */
    @SuppressWarnings({"unchecked"})
    public static synchronized void save(final Context context) {
        final HashMap<String, String> map = new HashMap<String, String>(getInstance().getHashMap());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    LogUtil.i(tag, "save start");
                    HashMap<String, String> stored = (HashMap<String, String>) FileUtil.unSerializableFromFile(context, sManagerPath);
                    // Memory wins on shared keys: if the file holds {a:1,b:2} and the copy holds
                    // {a:3}, the file becomes {a:3,b:2}.
                    if (stored != null) {
                        stored.putAll(map);
                    }
                    // When no stored map could be read, only the in-memory copy is written.
                    FileUtil.serializableToFile(context, sManagerPath, stored == null ? map : stored);
                    LogUtil.i(tag, "save end");
                } catch (final Exception e) {
                    e.printStackTrace();
                } catch (final Error e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Backing map of the singleton, read and written only through the static synchronized
     * accessors above.
     */
    private HashMap<String, String> mHashMap = new HashMap<String, String>();

    public HashMap<String, String> getHashMap() {
        return mHashMap;
    }

    public void setHashMap(HashMap<String, String> hashMap) {
        this.mHashMap = hashMap;
    }

    /**
     * The key joins uid, device id and comment id with no separator, so uid "12", device "ab" and
     * comment "7" give "12ab7". Any failure reports false.
     */
    public static boolean isUpLocalCache(Context context, String comment_id) {
        try {
            String did = DeviceUtil.getUniqueID(context);
            boolean rs = containsKey(UserLoginManager.getLoginUid() + did + comment_id);
            LogUtil.i(tag, "isUpLocalCache rs = " + rs);
            return rs;
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks the comment in memory only; the mark reaches the file only after a later save.
     */
    public static void putUpComment(Context context, String comment_id) {
        try {
            String did = DeviceUtil.getUniqueID(context);
            put(UserLoginManager.getLoginUid() + did + comment_id, "");
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final Error e) {
            e.printStackTrace();
        }
    }
}
