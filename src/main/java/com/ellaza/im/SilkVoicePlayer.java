/*
 * Decodes a voice file frame by frame on a background thread and streams the PCM to an AudioTrack.
 * playFile stops any running playback, then starts a thread that runs play. The volatile player
 * field names the one thread allowed to keep decoding, and stop clears it so the loop ends before
 * its next frame. SILK16 is opened before decoding and closed in finally, whatever ends playback.
 */
package com.ellaza.im;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.meldeza.android.msg.SILK16;

import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Plays a WeChat voice file (SILK v3 frames, 16 kHz mono) through the SILK16 decoder.
 */
public class SilkVoicePlayer {
    private static final int SAMPLE_RATE = 16000;

    private volatile Thread player;

    public void playFile(final String path, float x, float y) {
        // Clearing player first makes an older thread stop at its next loop check.
        stop();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                play(path);
            }
        }, "SilkVoicePlayer");
        player = t;
        t.start();
    }

    public void stop() {
        Thread t = player;
        player = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void play(String path) {
        AudioTrack track = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(path));
            // optional 0x02 byte, then "#!SILK_V3"
            int first = in.read();
            // If the first byte is 0x02 the header is 10 bytes in total, otherwise 9; on an empty
            // file read gives -1, readFully then fails and playback ends.
            byte[] magic = new byte[first == 0x02 ? 9 : 8];
            in.readFully(magic);
            SILK16.open(0);
            int bufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufSize, 4096), AudioTrack.MODE_STREAM);
            track.play();
            short[] pcm = new short[SAMPLE_RATE];
            while (player == Thread.currentThread()) {
                int lo = in.read();
                int hi = in.read();
                if (lo < 0 || hi < 0) {
                    break;
                }
                // Frame length is little-endian: lo 0x3C and hi 0x01 give 0x13C = 316 bytes.
                int len = lo | (hi << 8);
                if (len <= 0 || len == 0xffff) {
                    break;
                }
                byte[] frame = new byte[len];
                in.readFully(frame);
                int n = SILK16.decode(frame, pcm, 0);
                if (n > 0) {
                    track.write(pcm, 0, n);
                }
            }
        } catch (Throwable e) {
        } finally {
            try {
                SILK16.close();
            } catch (Throwable e) {
            }
            if (track != null) {
                track.release();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
