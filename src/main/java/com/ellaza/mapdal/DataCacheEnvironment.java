/*
 * Decides where cache files live and whether that storage is usable. A path given to
 * setExternalStorageDirectory wins; otherwise a non-empty NativeEnv root is used, and without one
 * the platform external storage is. State follows the same order: an override set by
 * setExternalStorageState, else the platform state, else a state derived from the root's
 * permissions. getCacheRoot appends the ".mbcache" directory to that location.
 */
package com.ellaza.mapdal;

import android.os.Environment;

import java.io.File;

/**
 * 缓存文件的磁盘管理类，缓存文件根目录规则：扩展存储器所在的根目录下建立一个新目录，并将所有缓存文件及相关目录或文件放在该目录下
 */
@Internal
public final class DataCacheEnvironment extends Environment {

    private static final String TAG = "[DataCacheEnvironment]";

    private static String mStatus = null;
    
    private static String mRootDirectory = null;

    private static final String mPrefix = ".mbcache";

    /**
     * 获取外部存储器的目录
     * 
     * @return 目录
     */
    public static File getExternalStorageDirectory() {
        File f;
        if(mRootDirectory == null) {
            String root = NativeEnv.getRootDirectory();
            if(root.equals("")) {
                // Qualified with Environment so it calls the platform method rather than this
                // class's same-named static method.
                f = Environment.getExternalStorageDirectory();
                f = f.getAbsoluteFile();
            }
            else {
                f = new File(root);
            }
        }
        else {
            f = new File(mRootDirectory);
        }
        return f;
    }

    public static void setExternalStorageDirectory(String path) {
        mRootDirectory = path;
    }
    
    /**
     * 获取外部存储器的状态
     * 
     * @return 存储器状态
     */
    public static String getExternalStorageState() {
        String state;
        if(mStatus == null) {
            String root = NativeEnv.getRootDirectory();
            if(root.equals("")) {
                state = Environment.getExternalStorageState();
            }
            else {
                File path = new File(root);
                // Writable gives MEDIA_MOUNTED, readable only gives MEDIA_MOUNTED_READ_ONLY,
                // neither gives MEDIA_UNMOUNTED.
                if(path.canWrite()) {
                    state = Environment.MEDIA_MOUNTED;
                }
                else if(path.canRead()) {
                    state = Environment.MEDIA_MOUNTED_READ_ONLY;
                }
                else {
                    state = Environment.MEDIA_UNMOUNTED;
                }
            }
        }
        else {
            state =  mStatus;
        }
        return state;
    }

    public static void setExternalStorageState(String state) {
        mStatus =  state;
    }
    
    public static String getPrefix() {
        return mPrefix;
    }
    
    public static String getCacheRoot() {
        // E.g. a root of /sdcard gives /sdcard/.mbcache.
        return getExternalStorageDirectory().getAbsolutePath() + "/" + mPrefix;
    }
}
