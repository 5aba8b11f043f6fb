/*
 * Derives every app path from a settable external-storage root plus a situmap folder with fixed
 * subfolders .pics, sounds, cache and .temp. The static initializer creates these folders once at
 * class load when Tools.isHasSdcard() returns true. The getters rebuild their strings on each
 * call, so setSDcardPath changes later results but creates no folders at the new root.
 */
package com.ellaza.android.provider;

import android.net.Uri;
import android.os.Environment;

import com.ellaza.android.tools.Tools;

import java.io.File;

/**
 * 文件操作类
 */
public final class FileHelper {

    /**
     * 声音后缀
     */
    public static final String SOUND_SUFFIX = "amr";

    /**
     * 图片后缀
     */
    public static final String IMAGE_SUFFIX = "jpg";

    /**
     * SD卡地址
     */
    private static String sdcardPath = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    static {
        // Uses the default external storage path, since setSDcardPath cannot run before this
        // initializer. mkdir makes only one level, so situmap has to exist before its subfolders
        // are made.
        if (Tools.isHasSdcard()) {
            String path = getSDcardPath();
            String basePath = path + File.separator + "situmap";
            File baseFile = new File(basePath);
            if (!baseFile.exists()) {
                baseFile.mkdir();
            }
            // pics路径
            File picDir = new File(basePath + File.separator + ".pics");
            if (!picDir.exists()) {
                picDir.mkdir();
            }
            // sounds路径
            File soundDir = new File(basePath + File.separator + "sounds");
            if (!soundDir.exists()) {
                soundDir.mkdir();
            }
            // cache路径
            File cacheDir = new File(basePath + File.separator + "cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            // temp路径
            File tempDir = new File(basePath + File.separator + ".temp");
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
        }
    }

    /**
     * 功能：清空图片、录音及临时目录中的文件
     */
    public static void deleteFile() {
        // Only plain files at the top level of each folder are deleted; subfolders and the cache
        // folder are left alone.
        clearFiles(new File(getCameraPath()));
        clearFiles(new File(getSoundPath()));
        clearFiles(new File(getTempPath()));
    }

    /**
     * 清除文件
     */
    private static void clearFiles(File file) {
        try {
            if (file.isDirectory()) {

                // listFiles returns null for an unreadable folder; the resulting exception is
                // swallowed, so that folder is skipped.
                for (File f : file.listFiles()) {

                    if (f.isFile()) {

                        f.delete();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 功能：获取APP缓存目录
     */
    public static String getCachePath() {
        // For a root R this yields R/situmap/cache, the folder FileCache resolves on first use.
        return getProPath() + File.separator + "cache";
    }

    /**
     * 功能：获取APP本地录音目录
     */
    public static String getSoundPath() {
        return getProPath() + File.separator + "sounds";
    }

    /**
     * 功能：获取APP根目录
     */
    public static String getProPath() {
        return getSDcardPath() + File.separator + "situmap";
    }

    /**
     * 功能：相机目录路径
     */
    public static String getCameraPath() {
        return getProPath() + File.separator + ".pics";

    }

    /**
     * 功能：相机目录路径
     */
    public static String getCameraPath(String picName) {
        return getProPath() + File.separator + ".pics" + File.separator
                + picName;
    }

    /**
     * 功能：相机图片Uri
     */
    public static Uri getCameraPicPath(String picName) {
        return Uri.fromFile(new File(getCameraPath(picName)));
    }

    public static Uri getHeaderPicPath() {

        return Uri.fromFile(new File(getHeaderPathName()));
    }

    /**
     * 功能：临时文件目录
     */
    public static String getTempPath() {
        return getProPath() + File.separator + ".temp";
    }

    /**
     * Fixed file names, so the header and certificate getters return the same .temp path on every
     * call.
     */
    private static final String certificateName = "certificate" + "."
            + IMAGE_SUFFIX;

    private static final String headerName = "header" + "." + IMAGE_SUFFIX;

    /**
     * 功能：用户头像临时文件路径
     */
    public static String getHeaderPathName() {
        return getProPath() + File.separator + ".temp" + File.separator
                + headerName;

    }

    /**
     * 功能：身份认证图片临时文件
     */
    public static Uri getCertificatePicPath() {
        return Uri.fromFile(new File(getCertificatePathName()));
    }

    /**
     * 功能：身份认证图片临时文件
     */
    public static String getCertificatePathName() {
        return getProPath() + File.separator + ".temp" + File.separator
                + certificateName;

    }

    /**
     * 功能：获取sdcard路径
     */
    public static String getSDcardPath() {
        return sdcardPath;
    }

    /**
     * 功能：设置sdcard路径
     */
    public static void setSDcardPath(String path) {
        // Affects only paths built after this call; folders at the new root are not created here.
        sdcardPath = path;
    }

}
