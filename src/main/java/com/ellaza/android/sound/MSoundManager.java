/*
 * Plays one sound at a time with MediaPlayer, from a file path, a file-descriptor range or an
 * in-memory buffer. Each play call stops and releases any playing player, installs a new one as
 * the current player, and prepares it on a new thread. When preparing ends, that thread starts its
 * player only if it is still current, so a later play or stop wins over an earlier call. Failures
 * while preparing are reported through the OnSoundStateListener callback. getInstance shares one
 * manager built on the application context, but the public constructor also allows separate
 * managers.
 */
package com.ellaza.android.sound;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MSoundManager {
    private MediaPlayer player = null;
    private MediaPlayer.OnCompletionListener completionListener;
    OnSoundStateListener stateListener;
    /**
     * Directory for the temporary file that play(byte[]) writes.
     */
    private File cacheDir;
    private static MSoundManager instance;

    public MSoundManager(Context context) {
        completionListener = new SoundCompletionListener(this);
        cacheDir = context.getCacheDir();
    }

    public static synchronized MSoundManager getInstance(Context context) {
        if (instance == null) {
            // Built on the application context, so the shared instance does not keep the caller's
            // context alive.
            instance = new MSoundManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Clears the listener first; unlike stop(), this method is not synchronized and stops the
     * player even when it isn't playing.
     */
    public void destroy() {
        try {
            stateListener = null;
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置监听器
     * 
     * @param soundStateListener
     */
    public void setOnSoundStateListener(OnSoundStateListener soundStateListener) {
        this.stateListener = soundStateListener;
    }

    /**
     * 停止
     */
    public synchronized void stop() {
        try {
            // Only a playing player is stopped and released here; any other player is just unset,
            // and one that is still preparing is released by its own thread once it finds it is no
            // longer current.
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
            player = null;
        } catch (Exception e) {
        }
    }

    /**
     * 从文件地址中读取
     * 
     * @param path
     */
    public synchronized void play(final String path) {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
            player = null;
        } catch (Exception e) {
        }
        final MediaPlayer mp = new MediaPlayer();
        // Installed as current before its thread starts, so the check after prepare() can tell
        // whether it was replaced.
        player = mp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The player is prepared off the caller's thread, since prepare() blocks. It
                // starts only if no later play() or stop() has replaced it meanwhile.
                FileInputStream inputStream = null;
                try {
                    File file = new File(path);
                    inputStream = new FileInputStream(file);
                    mp.setDataSource(inputStream.getFD());
                    mp.setOnCompletionListener(completionListener);
                    mp.prepare();
                    // Holding the manager's lock keeps this check and start from interleaving with
                    // stop() or another play().
                    synchronized (MSoundManager.this) {
                        if (player == mp) {
                            mp.start();
                        } else {
                            mp.release();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Every failure, whatever its exception type, notifies the listener in the
                    // same way.
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } finally {
                    // The stream is closed when the thread finishes, on success or failure.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 从文件中读取
     * 
     * @param fd
     * @param offset
     * @param length
     */
    public synchronized void play(final FileDescriptor fd, final long offset,
            final long length) {
        // Same replace-and-prepare flow as the path variant; the caller keeps ownership of fd,
        // which this method never closes.
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
            player = null;
        } catch (Exception e) {

        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // offset and length select a byte range within fd, e.g. one sound stored
                    // inside a larger file.
                    mp.setDataSource(fd, offset, length);
                    mp.setOnCompletionListener(completionListener);
                    mp.prepare();
                    synchronized (MSoundManager.this) {
                        if (player == mp) {
                            mp.start();
                        } else {
                            mp.release();
                        }
                    }
                } catch (IllegalArgumentException e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } catch (IOException e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    if (stateListener != null) {
                        stateListener.playSoundCallBack();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Plays a sound held in memory: it is written to a file in the cache directory first, since
     * MediaPlayer reads files.
     * 
     * @param buffer
     */
    public void play(byte[] buffer) {
        // Stops a playing sound before the temporary file is rewritten.
        stop();
        // Every buffer reuses this one file name, so each call overwrites the previous sound.
        File file = new File(cacheDir, "sound.tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(buffer);
        } catch (Exception e) {
            if (stateListener != null) {
                stateListener.playSoundCallBack();
            }
            e.printStackTrace();
            // If writing fails, nothing is played.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // Hands off to the path variant, which stops again and prepares the file on a new thread.
        play(file.getPath());
    }
}
