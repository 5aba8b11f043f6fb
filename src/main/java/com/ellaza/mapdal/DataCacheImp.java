/*
 * Keeps a file-per-key byte cache under one directory, where saveFile writes each file as an
 * 8-byte little-endian limit header followed by the payload, and getContent splits it back into a
 * CacheData. Keys become file names through toHashString. contains answers from two in-memory maps
 * of known-present and known-absent keys before it touches the disk, and the save, delete and
 * cleanup methods update or clear those maps. A hex timestamp file in the same directory records
 * the last data update: the constructor loads it, and updateDataVersion either advances it and
 * deletes files not newer than it, or prunes week-old files once a week has passed. getContent,
 * saveFile, the delete methods and updateDataVersion do their disk work under the instance lock,
 * while the maps are concurrent so contains takes no lock.
 */
package com.ellaza.mapdal;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Internal
public final class DataCacheImp {
    private static final String TAG = "[DataCache]";
    private static final String UPDATE_FILE_NAME = "mbversion";
    private static final String UPDATE_FIKE_NAME = "version";
    /**
     * 24*3600*1000*7 is 604,800,000 ms, which fits in int arithmetic without overflow.
     */
    private static final int ONE_WEEK_IN_MILLISECOND = 24 * 3600 * 1000 * 7;
    /**
     * Cap on each lookup map; once a map grows past it, to 201 entries, contains clears the whole
     * map rather than evicting single keys.
     */
    private static int mMaxExistsNumber = 200;
    private static int mMaxMissingNumber = 200;
    
    //缓存数据的根目录
    private File mCacheRootDirectory = null;
    //文件存在与否的map
    private Map<String, Object> mHasExists = new ConcurrentHashMap<String, Object>(4);
    //文件不存在与否的map
    private Map<String, Object> mHasMissing = new ConcurrentHashMap<String, Object>(4);
    /**
     * Starts as construction time; loadLastUpdated replaces it with the stored value, or persists
     * this default if no file exists yet.
     */
    private long mLastUpdated = System.currentTimeMillis();
    /**
     * One placeholder value for both maps, since ConcurrentHashMap rejects null values; only
     * whether a key is present matters.
     */
    private Object mEmptyObject = new Object();
    public DataCacheImp(File rootDirectory, String specificFilePath) {
        // The root must be set before loadLastUpdated, which reads and writes inside it.
        mCacheRootDirectory = getCacheRoot(rootDirectory, specificFilePath);
        loadLastUpdated();
    }
    
    // 读取上次更新数据的时间  
    private void loadLastUpdated() {
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {
            File file = new File(mCacheRootDirectory, UPDATE_FILE_NAME);
            if (file.exists()) {
                br = new BufferedReader(new FileReader(file));
                String line = null;
                // Every non-empty line is parsed as hex, so the last such line wins; for example,
                // a line "ff" gives 255 ms. A parse failure lands in the empty catch and keeps the
                // value set before it.
                while ((line = br.readLine()) != null) {
                    if (!TextUtils.isEmpty(line.trim())) {
                        mLastUpdated = Long.parseLong(line, 16);
                    }
                }
                br.close();
            } else {
                // On first run the construction time is written in the same hex form, so later
                // instances read it back.
                bw = new BufferedWriter(new FileWriter(file));
                bw.write(Long.toHexString(mLastUpdated));
                bw.close();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null)
                    br.close();
                if (bw != null)
                    bw.close();
            } catch (Exception ex) {
            }
        }
    }
    
    private static File getCacheRoot(File rootDirectory, String specificFilePath) {
        File cacheDirectory = null;
        try {
            if (DataCacheEnvironment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
            }
            // The directory path is the environment's cache root, then "/", then specificFilePath.
            cacheDirectory = new File(new StringBuilder()
                    .append(DataCacheEnvironment.getCacheRoot())
                    .append("/")
                    .append(specificFilePath)
                    .toString());
            // mkdirs also creates missing parents, so saveFile can write straight into the
            // directory.
            if (!cacheDirectory.exists())
                cacheDirectory.mkdirs();
        } catch (Exception e) {
        }
        return cacheDirectory;
    }


    // 把文件名用hashcode来转化
    private static String toHashString(String filePath) {
        // The name is the decimal String.hashCode of the key, so two keys with equal hash codes
        // share one file.
        int i = filePath.hashCode();
        String s = Long.toString(i);
        // Negative codes get a prefix: hash -42 gives "MB-42", while 42 gives "42".
        if (i < 0) {
            s = "MB" + s;
        }
        return s;
    }

    /**
     * Length 0 means any non-empty file counts as present.
     */
    public boolean contains(String key) {
    	return contains(key, 0);
    }

    /**
     * Checks mHasExists first, then mHasMissing, and only when both miss does it look at the file,
     * recording the result in one map. The length bound is compared with the whole file size,
     * 8-byte header included, and a cached answer is returned whatever length is passed.
     */
    public boolean contains(String key, int length) {
    	boolean hasData = false;
        try {
            if (mHasExists.containsKey(key)) {
                hasData = true;
            } else if (mHasMissing.containsKey(key)) {
                hasData = false;
            } else {
                File file = new File(mCacheRootDirectory, toHashString(key));
                hasData = file.exists() ? file.length()>length : false;
                if (hasData) {
                    mHasExists.put(key, mEmptyObject);
                } else {
                    mHasMissing.put(key, mEmptyObject);
                }
            }
            // An oversized map is dropped whole; later lookups rebuild it from disk.
            if(mHasExists.size() > mMaxExistsNumber) {
            	mHasExists.clear();
            }
            if(mHasMissing.size() > mMaxMissingNumber) {
            	mHasMissing.clear();
            }
        } catch (Exception e) {
        }
        return hasData;
    }
    
    /**
     * Returns 0 when the file is absent or an exception occurs; otherwise it returns the
     * modification time in milliseconds, unlike CacheData.lastModify, which is in seconds.
     */
    public long getLastModified(String filePath) {
        long lastsetDate = 0;
        try {
            File file = new File(mCacheRootDirectory, toHashString(filePath));
            if (file.exists()) {
                lastsetDate = file.lastModified();
            }
        } catch (Exception e) {
        }
        return lastsetDate;
    }

    /**
     * Result of getContent: cacheLimit is the decoded 8-byte header, data holds the bytes after
     * it, and lastModify is the file time in seconds.
     */
    public class CacheData {
        public long cacheLimit;
        public byte[] data;
        public long lastModify;

        public CacheData(long cacheLimit, byte[] data, long lastModify) {
            this.cacheLimit = cacheLimit;
            this.data = data;
            this.lastModify = lastModify;
        }
    }
    
    /**
     * Inverse of toBytes, with byte 0 least significant. Masking with 0xffL stops negative bytes
     * from sign-extending, so bytes E8 03 followed by six zeros give 1000.
     */
    private long getCacheLimit(byte[] bytes) {
        return ((bytes[7] & 0xffL) << 56)
                | ((bytes[6] & 0xffL) << 48)
                | ((bytes[5] & 0xffL) << 40) 
                | ((bytes[4] & 0xffL) << 32)
                | ((bytes[3] & 0xffL) << 24)
                | ((bytes[2] & 0xffL) << 16)
                | ((bytes[1] & 0xffL) << 8)
                | ((bytes[0] & 0xffL) << 0);
    }
    
    public synchronized CacheData getContent(String filePath) {
        BufferedInputStream bis = null;
        CacheData data = null;
        try {
            File downloadedFile = new File(mCacheRootDirectory, toHashString(filePath));
            // A zero-length file returns null. A file shorter than 8 bytes makes the array size
            // negative, and the catch turns that into a null result.
            if (downloadedFile.exists() && downloadedFile.length() > 0) {
                bis = new BufferedInputStream(
                        new FileInputStream(downloadedFile), 8192);
                // The payload is everything after the 8-byte header.
                byte[] bs = new byte[(int) (downloadedFile.length() - 8)];
                byte[] bsCacheLimit = new byte[8];
                bis.read(bsCacheLimit, 0, 8);
                bis.read(bs);
                bis.close();
                // lastModified is divided by 1000 to give seconds.
                data = new CacheData(getCacheLimit(bsCacheLimit), bs, downloadedFile.lastModified() / 1000);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (bis != null)
                    bis.close();
                bis = null;
            } catch (Exception e) {
            }
        }
        return data;
    }
    
    /**
     * 存储文件，以文件路径来命名
     * 
     * @param filePath
     * @param content
     */
    public synchronized void saveFile(String filePath, byte[] content, long expireTimeInMillis) {
        // Null or empty content writes nothing, so this method never creates a zero-length file.
        if (content != null && content.length > 0) {
            BufferedOutputStream bout = null;
            try {
                // Only the missing mark is dropped; the key is not added to mHasExists, so the
                // next contains call rechecks the disk.
                mHasMissing.remove(filePath);
                File file = new File(mCacheRootDirectory, toHashString(filePath));
                bout = new BufferedOutputStream(new FileOutputStream(file));
                // Header first, then payload, which is the layout getContent reads.
                bout.write(toBytes(expireTimeInMillis));
                bout.write(content);
                bout.close();
            } catch (Exception e) {
            } finally {
                try {
                    if (bout != null)
                        bout.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Little-endian encoding of the long: 1000 (0x3E8) gives E8 03 followed by six zero bytes.
     */
    private byte[] toBytes(long expireTime) {
        byte m[] = new byte[8];
        m[0] = (byte) ((expireTime >> 0) & 0xff);
        m[1] = (byte) ((expireTime >> 8) & 0xff);
        m[2] = (byte) ((expireTime >> 16) & 0xff);
        m[3] = (byte) ((expireTime >> 24) & 0xff);
        m[4] = (byte) ((expireTime >> 32) & 0xff);
        m[5] = (byte) ((expireTime >> 40) & 0xff);
        m[6] = (byte) ((expireTime >> 48) & 0xff);
        m[7] = (byte) ((expireTime >> 56) & 0xff);
        return m;
    }
    
    /**
     * 删除文件缓存数据
     * 
     * @param filePath
     */
    public void deleteFile(String filePath) {
        try {
            // The maps are updated before the file is removed, so contains reports the key absent
            // from the start of this call.
            mHasMissing.put(filePath, mEmptyObject);
            mHasExists.remove(filePath);
            // Only the disk step takes the instance lock, so it cannot interleave with a
            // synchronized read or write of the same file.
            synchronized(this) {
                File file = new File(mCacheRootDirectory, toHashString(filePath));
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Removes the cached files and the root directory, then makes the root again, empty.
     */
    public void deleteAllFiles() {
        try {
            // The maps are cleared first because every file they describe is about to be removed.
            mHasExists.clear();
            mHasMissing.clear();
            synchronized(this) {
                // del removes the root itself, so mkdirs recreates it for later writes.
                del(mCacheRootDirectory);
                mCacheRootDirectory.mkdirs();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * expireAge is in seconds, since both times are cut to seconds before comparing. Any file at
     * least that old is deleted, and so is any zero-length file; the version file is not exempt
     * here.
     */
    public synchronized void deleteOldFiles(long expireAge) {
        File files[] = mCacheRootDirectory.listFiles();
        
        if(files != null) {
            long currentTime = System.currentTimeMillis() / 1000;
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null && files[i].exists()
                        && currentTime - files[i].lastModified() / 1000 >= expireAge) {
                    files[i].delete();
                } else if (files[i] != null && files[i].length() == 0) {
                    files[i].delete();
                }
            }
            // mHasExists is cleared because deleted keys would otherwise still report present.
            mHasExists.clear();
        }
    }
    
    /**
     * 删除文件或目录
     * 
     * @param dir 要删除的文件或目录
     * @throws Exception
     */
    private void del(final File dir) throws Exception {
    	// Children are removed depth-first before the directory itself, because File.delete does
    	// not remove a non-empty directory.
    	if(dir.exists()) {
    		if(!dir.isFile()) {
	            final File[] fs = dir.listFiles();
	            int fsLen = fs.length;
	            for (int i = 0; i < fsLen; i++) {
	                del(fs[i]);
	            }
	            dir.delete();
	        } else {
	            dir.delete();
	        }
    	}
    }
    
    /**
     * Clears only the in-memory maps; no file is touched, and contains refills the maps from disk.
     */
    public void clear() {
        mHasExists.clear();
        mHasMissing.clear();
    }
    
    /**
     * Runs at most one scan per call: a newer lastUpdate triggers a purge against it, and
     * otherwise week-old files are pruned once mLastUpdated is a week old.
     */
    public synchronized void updateDataVersion(int version, long lastUpdate) {
        // lastUpdate is in milliseconds. Every cached file modified at or before it is deleted;
        // the file that keeps lastUpdate stays.
        if (mLastUpdated < lastUpdate) {
            mLastUpdated = lastUpdate;
            // The new time is persisted before deleting anything, so it survives even if the scan
            // fails.
            writeLastUpdated();
            // 如果数据在版本之后更新过了，则应该清理掉旧的数据
            try {
                int iCurrPriority = Thread.currentThread().getPriority();
                
                // The directory scan runs at minimum thread priority, and the caller's priority is
                // restored afterwards.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                File[] files = mCacheRootDirectory.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    // Files modified at or before mLastUpdated count as old: with lastUpdate 5000,
                    // a file modified at 5000 is deleted and one modified at 5001 is kept.
                    if (files[i] != null && files[i].exists()
                            && mLastUpdated - files[i].lastModified() >= 0
                            && !UPDATE_FILE_NAME.equals(files[i].getName())) {
                        files[i].delete();
                    } else if (files[i] != null && files[i].length() == 0 ) {
                        //不能支持加载一个大小为0的文件。
                        files[i].delete();
                    }
                }
                mHasExists.clear();
                Thread.currentThread().setPriority(iCurrPriority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (System.currentTimeMillis() - mLastUpdated >= ONE_WEEK_IN_MILLISECOND) {
            // 每周扫描一次缓存目录，清理过期数据
            try {
                // Reached only when lastUpdate is not newer. mLastUpdated is not changed here, so
                // once a week has passed, every call repeats this scan until a newer lastUpdate
                // arrives.
                int iCurrPriority = Thread.currentThread().getPriority();
                
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                File[] files = mCacheRootDirectory.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    // Age is measured from the current time, not from mLastUpdated, and the
                    // version file is not excluded by name here, so it is deleted if it has not
                    // been rewritten for a week.
                    if (files[i] != null && files[i].exists()
                            && System.currentTimeMillis() - files[i].lastModified() >= ONE_WEEK_IN_MILLISECOND) {
                        files[i].delete();
                    } else if (files[i] != null && files[i].length() == 0 ) {
                        //不能支持加载一个大小为0的文件。
                        files[i].delete();
                    }
                }
                mHasExists.clear();
                Thread.currentThread().setPriority(iCurrPriority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // 更新最后一次更新数据的时间
    private void writeLastUpdated() {
        BufferedWriter bw = null;
        try {
            // Overwrites the file with the single hex value that loadLastUpdated parses; 4096 is
            // written as "1000".
            File updateVersion = new File(mCacheRootDirectory, UPDATE_FILE_NAME);
            bw = new BufferedWriter(new FileWriter(updateVersion));
            bw.write(Long.toHexString(mLastUpdated));
            bw.close();
        } catch (Exception e) {
            try {
                if (bw != null)
                    bw.close();
            } catch (Exception e2) {
            }
        } finally {
            try {
                if (bw != null)
                    bw.close();
            } catch (Exception e2) {
            }
        }
    }
}
