/*
 * For a message time, picks the most recently modified file within MAX_DELAY of it across every
 * account folder's voice2 tree. Each returned path is remembered in used, so it is not handed out
 * again until clearCaches. getVoiceFile returns null while watching is false or when no file
 * qualifies.
 */
package com.ellaza.im;

import java.io.File;
import java.util.HashSet;

/**
 * Finds the voice file WeChat wrote for a message: a file under <root>/<account>/voice2 written
 * within a few seconds of the message's time that has not been handed out before.
 */
public class VoiceFileFinder {
    private static final long MAX_DELAY = 10000;

    private final File root;
    private final HashSet<String> used = new HashSet<String>();
    private boolean watching = false;

    public VoiceFileFinder(String rootDir) {
        this.root = new File(rootDir);
    }

    public void startWatching() {
        watching = true;
    }

    public void stopWatching() {
        watching = false;
    }

    public void clearCaches() {
        used.clear();
    }

    public synchronized String getVoiceFile(long time, String wxId) {
        if (!watching) {
            return null;
        }
        File best = null;
        File[] accounts = root.listFiles();
        if (accounts != null) {
            for (File account : accounts) {
                best = newest(new File(account, "voice2"), time, best);
            }
        }
        if (best == null) {
            return null;
        }
        used.add(best.getAbsolutePath());
        return best.getAbsolutePath();
    }

    private File newest(File dir, long time, File best) {
        File[] files = dir.listFiles();
        if (files == null) {
            return best;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders are searched recursively, carrying the current best along.
                best = newest(f, time, best);
            } else if (Math.abs(f.lastModified() - time) <= MAX_DELAY && !used.contains(f.getAbsolutePath())
                    && (best == null || f.lastModified() > best.lastModified())) {
                best = f;
            }
        }
        return best;
    }
}
