/*
 * Writes raw Location fields as comma-separated lines to a file in the native root directory. open
 * creates a file named from the current time with the .orig suffix and writes a header row, write
 * appends one record in the header's column order, and close ends the file. State is static, so
 * only one file is open at a time, and write does nothing until open succeeds.
 */
package com.ellaza.mapdal;

import android.location.Location;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * GPS日志记录器。
 * <p>
 * 对{@link Location}数据进行原始记录。
 */
class GpsRecorder {

    private static final String TAG = "[GpsRecorder]";

    private static final String SUFFIX = ".orig";

    private static File mFile = null;
    private static FileOutputStream mOutputStream = null;

    /**
     * Header row; write emits values in exactly this column order, each has-flag before the value
     * it qualifies.
     */
    private static final String FORMAT = "time,longitude,latitude,"
            + "hasAltitude,altitude,hasSpeed,speed,hasBearing,bearing,"
            + "hasAccuracy,accuracy\n";

    /**
     * 打开日志记录器。
     */
    public static void open() {
        // Does nothing while a file is already open.
        if (mFile == null) {
            // The millisecond timestamp in the name gives each open its own file.
            mFile = new File(NativeEnv.getRootDirectory() + "/mapbar_"
                    + System.currentTimeMillis() + SUFFIX);
            try {
                // If this throws, mFile is cleared again, so a later open() tries anew.
                mOutputStream = new FileOutputStream(mFile);
                mOutputStream.write(FORMAT.getBytes());
            } catch (IOException e) {
                mFile = null;
            }
        }
    }

    /**
     * 记录当前{@link Location}。
     *
     * @param location 要记录的位置。
     */
    public static void write(Location location) {
        // Records are dropped without notice when the recorder is not open or the location is
        // null.
        if (location == null || mFile == null || mOutputStream == null)
            return;

        StringBuffer sb = new StringBuffer();
        // Values use Java's default string forms; a fix without speed writes false followed by
        // 0.0.
        sb.append(location.getTime()).append(",")
                .append(location.getLongitude()).append(",")
                .append(location.getLatitude()).append(",")
                .append(location.hasAltitude()).append(",")
                .append(location.getAltitude()).append(",")
                .append(location.hasSpeed()).append(",")
                .append(location.getSpeed()).append(",")
                .append(location.hasBearing()).append(",")
                .append(location.getBearing()).append(",")
                .append(location.hasAccuracy()).append(",")
                .append(location.getAccuracy()).append("\n");
        // Each record is flushed on its own; write errors are ignored, so a failed record is
        // simply lost.
        try {
            mOutputStream.write(sb.toString().getBytes());
            mOutputStream.flush();
        } catch (IOException e) {
        }
    }

    /**
     * 关闭日志记录器。
     */
    public static void close() {
        if (mFile != null && mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
            }
            // Both references are cleared so the next open creates a fresh file.
            mFile = null;
            mOutputStream = null;
        }
    }
}
