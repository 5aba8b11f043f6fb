/*
 * Disk cache grouped by map name, each name served by its own DataCacheImp in a shared static map.
 * init rebuilds that map from the subdirectories under the cache root, and must run before the
 * other methods, since cleanup empties the map and sets it to null. put creates a group on demand.
 * get treats entries whose expiry, in epoch seconds, is past as gone and deletes them. Most
 * methods swallow exceptions and report false or null.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

@Internal
public final class DataCache {

    private static final String TAG = "[DataCache]";

    private static ConcurrentHashMap<String, DataCacheImp> mDataCacheMap = null;

    /**
     * 7*24*60*60 = 604800, one week in seconds, used by destroyOldCache.
     */
    private static final long CACHE_LIMIT = 7 * 24 * 60 * 60;

    public static void init(Context context) {
        mDataCacheMap = new ConcurrentHashMap<String, DataCacheImp>();
        File rootFile = new File(DataCacheEnvironment.getCacheRoot());
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        } else {
            File[] files = rootFile.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return true;
                    }
                    return false;
                }

            });
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String key = files[i].getName();
                    // Storage is checked per directory: external storage when mounted, otherwise
                    // the app's own cache directory.
                    if (DataCacheEnvironment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        DataCacheImp imp = new DataCacheImp(
                                DataCacheEnvironment
                                .getExternalStorageDirectory(), key);
                        mDataCacheMap.put(key, imp);
                    } else {
                        DataCacheImp imp = new DataCacheImp(context.getCacheDir(), key);
                        mDataCacheMap.put(key, imp);
                    }
                }
            }
        }
    }

    public static void cleanup() {
        try {
            Iterator<DataCacheImp> iter = mDataCacheMap.values().iterator();
            while (iter.hasNext()) {
                DataCacheImp value = iter.next();
                value.clear();
            }
        } catch (Exception e) {
        }
        mDataCacheMap.clear();
        mDataCacheMap = null;
    }

    public static boolean put(String mapName, String key, byte[] data, long cacheLimit) {
        boolean succ = false;
        try {
            DataCacheImp imp = mDataCacheMap.get(mapName);
            if (imp == null) {
                // Groups made here always sit on the external storage directory, with no fallback
                // to the app cache directory.
                DataCacheImp newImp = new DataCacheImp(DataCacheEnvironment
                        .getExternalStorageDirectory(), mapName);
                // If another thread added this name first, its instance is kept and newImp is
                // dropped.
                imp = mDataCacheMap.putIfAbsent(mapName, newImp);
                if (imp == null) {
                    imp = newImp;
                }
            }
            imp.saveFile(key, data, cacheLimit);
            // Reached only if saveFile did not throw; any exception makes put return false.
            succ = true;
        } catch (Exception e) {
        }
        return succ;
    }

    public static boolean remove(String mapName, String key) {
        boolean succ = false;
        try {
            DataCacheImp imp = mDataCacheMap.get(mapName);
            if (imp != null) {
                imp.deleteFile(key);
            }
            // Also true when no group exists for mapName.
            succ = true;
        } catch (Exception e) {
        }
        return succ;
    }

    public static byte[] get(String mapName, String key) {
        DataCacheImp.CacheData file = null;
        try {
            DataCacheImp imp = mDataCacheMap.get(mapName);
            if (imp != null) {
                file = imp.getContent(key);
                if(file != null) {
                    // Expiry is compared in seconds, e.g. cacheLimit 1000 at time 1001 is deleted
                    // and yields null, while at time 1000 it is still returned.
                    long cur = System.currentTimeMillis() / 1000;
                    if(file.cacheLimit < cur) {
                        file = null;
                        imp.deleteFile(key);
                    }
                }
            }
        } catch (Exception e) {
        }
        return file == null ? null : file.data;
    }

    public static Object SynObject = new Object();

    public static boolean contains(String mapName, String key) {
        // No expiry check here, so an expired entry still counts as present.
        DataCacheImp imp = mDataCacheMap.get(mapName);
        return imp != null ? imp.contains(key) : false;
    }

    /**
     * Deletes the files of every group but keeps the groups in the map.
     */
    public static void destroy() {
        try {
            Iterator<DataCacheImp> iter = mDataCacheMap.values().iterator();
            while (iter.hasNext()) {
                DataCacheImp value = iter.next();
                value.deleteAllFiles();
            }
        } catch (Exception e) {
        }
    }

    public static void destroyOldCache() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Local copy, so if cleanup nulls the field meanwhile this background loop keeps
                // its own reference.
                ConcurrentHashMap<String, DataCacheImp> map = mDataCacheMap;
                if (map != null) {
                    Iterator<DataCacheImp> iter = map.values()
                            .iterator();
                    while (iter.hasNext()) {
                        DataCacheImp value = iter.next();
                        value.deleteOldFiles(CACHE_LIMIT);
                    }
                }
            }

        }).start();
    }

    /**
     * The key here is a map name; only that group's files are deleted.
     */
    public static void destroy(String key) {
        try {
            DataCacheImp value = mDataCacheMap.get(key);
            if (value != null) {
                value.deleteAllFiles();
            }
        } catch (Exception e) {
        }
    }
}
