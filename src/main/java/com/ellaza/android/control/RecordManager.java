/*
 * Records microphone audio to AMR-NB files in FileHelper's sound directory and reports the
 * recorder's amplitude to a listener while recording. startRecord creates the recorder and a file
 * named by the current time. It then starts a background thread that posts an amplitude read to
 * the Handler every interval milliseconds, until recording turns false. stopRecord keeps the file
 * and returns its path and an estimated duration, cancelRecord deletes the file, and close only
 * releases the recorder. The Handler uses the constructing thread's Looper, so listener callbacks
 * run on that thread.
 */
package com.ellaza.android.control;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.ellaza.android.provider.FileHelper;

import java.io.File;

public class RecordManager {
    MediaRecorder recorder = null;
    boolean recording = false;
    Handler handler;
    /**
     * Sleep between amplitude polls, in milliseconds; it stays 0 unless setOnRecordListener sets
     * it.
     */
    long interval;
    OnRecordListener recordListener;
    private String filePath;
    private long startTime;

    public RecordManager(Context context) {
        handler = new Handler();
    }

    public void startRecord() {
        // A call made while already recording does nothing.
        if (!recording) {
            recording = true;
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncodingBitRate(6041);
            recorder.setAudioSamplingRate(8000);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            filePath = FileHelper.getSoundPath() + File.separator
                    + System.currentTimeMillis() + "."
                    + FileHelper.SOUND_SUFFIX;
            recorder.setOutputFile(filePath);
            startTime = System.currentTimeMillis();
            // The poller starts before prepare(); if prepare or start fails, recording turns false
            // and the loop ends after its current sleep.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (recording) {
                        try {
                            if (recordListener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (recorder != null) {
                                            // getMaxAmplitude gives the peak since the previous
                                            // call, and it is multiplied by 10 here; e.g. a peak
                                            // of 120 reports 1200, and a result of 0 is never
                                            // reported.
                                            int v = recorder.getMaxAmplitude() * 10;
                                            if (v > 0) {
                                                recordListener
                                                        .onSpectrumChanged(v);
                                            }

                                        }
                                    }
                                });
                            }
                            Thread.sleep(interval);
                        } catch (Exception e) {
                        }
                    }
                }
            }).start();

            try {
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                // Not recording: the polling thread ends and a later startRecord tries again.
                e.printStackTrace();
                recording = false;
                recorder.release();
                recorder = null;
            }
        }
    }

    public void cancelRecord() {
        // The flag is cleared first so the poller stops posting.
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio was written
            }
            recorder.release();
            recorder = null;
        }
        // filePath is null if startRecord never ran; the resulting NullPointerException is
        // swallowed by the catch.
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if no recorder is active, or if it stopped before any audio was written (the
     * file is then deleted). Otherwise the duration is taken from the file size, not the elapsed
     * time, once the file exists.
     */
    public RecordResult stopRecord() {
        RecordResult result = null;
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                recorder.release();
                recorder = null;
                new File(filePath).delete();
                return null;
            }
            recorder.release();
            recorder = null;
            // The elapsed wall time is kept only when the file is missing.
            long dur = System.currentTimeMillis() - startTime;
            //计算时长
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                long fileSize = file.length();
                // Estimates milliseconds from the file size at 1.11 per byte, rounded; e.g. a
                // 9000-byte file gives 9990 ms.
                dur = (long)(fileSize * 1.11 + 0.5);
            }
            result = new RecordResult(filePath, dur);
        }
        return result;
    }

    /**
     * Releases the recorder without calling stop(), and keeps both the file and filePath.
     */
    public void close() {
        recording = false;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void setOnRecordListener(OnRecordListener recordListener,
            long interval) {
        this.recordListener = recordListener;
        this.interval = interval;
    }

    public interface OnRecordListener {
        public void onSpectrumChanged(int v);

    }

    /**
     * Holds the path of a kept recording and its duration in milliseconds, as computed by
     * stopRecord.
     */
    public static class RecordResult {
        private String path;
        private long time;

        public RecordResult(String path, long time) {
            super();
            this.path = path;
            this.time = time;
        }

        public String getPath() {

            return path;
        }

        public long getTime() {
            return time;
        }
    }
}
