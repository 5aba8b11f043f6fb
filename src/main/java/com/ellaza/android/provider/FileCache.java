/*
 * Stores serialized objects and raw byte arrays as files whose names are the MD5 hex of a key.
 * getCacheDir lazily resolves the external cache folder from FileHelper once. Every public method
 * uses that folder as a gate, and getStatus and the byte saver resolve files inside it. Object
 * saves and loads instead resolve files under the Context's own cache directory, so checkInCache
 * and getStatus do not see objects written by saveData(Context, String, Object).
 */
package com.ellaza.android.provider;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

/**
 * java类描述：本地缓存类
 */
public class FileCache {

    /**
     * Status codes of getStatus; only CACHE_DISK and CACHE_NONE are ever returned here.
     */
    public static final int CACHE_MEMORY = 1;
    public static final int CACHE_DISK = 2;
    public static final int CACHE_NONE = 3;

    public static final int FORCE_NONE = 1;
    public static final int FORCE_SOFT = 2;
    public static final int FORCE_HARD = 3;
    /** *缓存的文件目录* */
    private static File cacheDir;

    public static void destroy() {

    }

    /**
     * Turns a key of any length into a fixed 32-character lowercase hex name with no path
     * separators. getBytes uses the platform default charset, so non-ASCII keys are hashed in that
     * encoding.
     */
    protected static synchronized String md5(String string) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        digester.update(string.getBytes());
        byte[] digest = digester.digest();

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; ++i) {
            // The 0xFF mask keeps negative bytes in the 0 to 255 range so %02x prints two digits;
            // for example, byte -1 becomes ff rather than ffffffff.
            hex.append(String.format("%02x", 0xFF & digest[i]));
        }
        return hex.toString();
    }

    public static File buildCachedPath(File root, String uri) throws Exception {
        return new File(root, md5(uri));
    }

    public static boolean checkInCache(Context context, String uri) {
        return getStatus(context, uri) != CACHE_NONE;
    }

    /**
     * Reports CACHE_DISK only when the hashed file exists in the external cache folder. Any
     * exception, including one from md5, is swallowed and reported as CACHE_NONE.
     */
    public static int getStatus(Context context, String uri) {
        int result = CACHE_NONE;

        if (getCacheDir() != null) {
            try {
                File f = buildCachedPath(context, uri);
                if (f != null && f.exists()) {
                    result = CACHE_DISK;
                }

            } catch (Throwable e) {
                // do nothing
            }
        }
        return result;
    }

    public static File buildCachedPath(Context context, String uri)
            throws Exception {
        // Returns null when the external cache folder could not be resolved, which callers check
        // before using the file.
        return (getCacheDir() == null) ? null : buildCachedPath(getCacheDir(),
                uri);
    }

    public static Object loadData(Context context, String name) {
        Object object = null;
        // The external folder acts only as a gate here; the file itself is resolved under
        // context.getCacheDir().
        if (getCacheDir() != null) {

            try {
                // Objects are kept in the app's own cache directory, where no other app can put a file
                File file = buildCachedPath(context.getCacheDir(), name);

                if (file.exists()) {
                    // readObjectFromFile yields null on any read or deserialization exception, so
                    // a null result covers a missing file, an unreadable file and an incompatible
                    // object alike.
                    object = readObjectFromFile(file);
                }

            } catch (Throwable e) {
                // do nothing
            }
        }
        return object;
    }

    public static String saveData(Context context, String name, Object object) {
        String result = null;
        if (object != null) {
            if (getCacheDir() != null) {
                File file = null;
                try {
                    file = buildCachedPath(context.getCacheDir(), name);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (getCacheDir() != null && object != null) {

                        ObjectOutputStream oos = null;
                        try {
                            oos = new ObjectOutputStream(new FileOutputStream(
                                    file));
                            oos.writeObject(object);

                        } catch (Exception e) {
                            // A partly written file is removed so that loadData cannot later read
                            // a truncated object; null is returned.
                            file.delete();
                            return result;
                        } finally {
                            if (oos != null) {
                                try {
                                    oos.close();
                                } catch (Exception e) {
                                }
                            }
                        }

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    return result;
                }
                if (file != null) {
                    // The path is returned only after the object was written; every failure path
                    // above returns null instead.
                    result = file.getPath();
                }
            }
        }

        return result;
    }

    public static String saveData(Context context, String name, byte[] data) {

        if (data != null) {
            if (getCacheDir() != null) {
                try {
                    // Unlike the object variant, bytes go under the external cache folder, the
                    // same place getStatus checks.
                    File file = buildCachedPath(context, name);
                    if (file.exists()) {
                        file.delete();
                    }
                    return writeBytesToFile(context, data, file);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    private static String writeBytesToFile(Context context, byte[] data, File file) {
        String result = null;
        if (getCacheDir() != null && data != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
                result = file.getPath();
            } catch (Exception e) {
            } catch (Throwable e) {
                // Errors other than Exceptions propagate out of this method; saveData catches them
                // as Throwable and returns null.
                throw e;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        // Null when the folder is unavailable, data is null or the write threw; otherwise the path
        // of the written file.
        return result;
    }

    private static Object readObjectFromFile(File file) {

        Object obj = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            obj = ois.readObject();

        } catch (Exception e) {

        } catch (Throwable e) {
            // Errors propagate to loadData, whose Throwable catch turns them into a null result.
            throw e;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                /* Ignore */
            }
        }
        return obj;
    }

    public static boolean isCacheInDisk(Context context, String imgUrl) {
        return checkInCache(context, imgUrl);
    }

    /**
     * Resolved once and kept in the static field, even when mkdirs fails. A non-directory file at
     * the path is deleted and replaced by a directory. A later FileHelper.setSDcardPath does not
     * change the folder chosen here.
     */
    private static File getCacheDir() {

        if (cacheDir == null) {
            try {
                cacheDir = new File(FileHelper.getCachePath());
                if (cacheDir.exists()) {
                    if (!cacheDir.isDirectory()) {
                        cacheDir.delete();
                        cacheDir.mkdirs();
                    }

                } else {
                    cacheDir.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return cacheDir;
    }
}
