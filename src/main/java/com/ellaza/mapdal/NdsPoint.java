/*
 * Holds a point as two integer coordinates and converts it to and from an android Point and a
 * PointD through static native methods. The native "from" methods write their result straight into
 * the new instance's fields, so only the native side decides how coordinates map. Equality and
 * hashing use only x and y. Parcelling writes x then y, and CREATOR reads them back in that same
 * order into an empty instance.
 */
package com.ellaza.mapdal;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public class NdsPoint implements Parcelable {
    public int x, y;

    public NdsPoint() {}

    public NdsPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public NdsPoint(NdsPoint another) {
        this.x = another.x;
        this.y = another.y;
    }

    public NdsPoint(Point point) {
        // The native call fills this.x and this.y itself, so no Java assignment follows it.
        nativeFromPoint(this, point.x, point.y);
    }

    /**
     * Longitude comes first and latitude second, matching the argument order of nativeFromDouble.
     */
    public NdsPoint(double longitude, double latitude) {
        nativeFromDouble(this, longitude, latitude);
    }

    public NdsPoint(PointD pointD) {
        nativeFromDouble(this, pointD.x, pointD.y);
    }

    public Point toPoint() {
        return nativeToPoint(x, y);
    }

    public PointD toPointD() {
        return nativeToDouble(x, y);
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(NdsPoint another) {
        this.x = another.x;
        this.y = another.y;
    }

    /**
     * Compares against raw coordinates, so a caller can test a position without building a second
     * NdsPoint.
     */
    public final boolean equals(int x, int y) {
        return this.x == x && this.y == y;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass() rather than instanceof, so an instance of a subclass is never equal to a
        // plain NdsPoint even when x and y match.
        if (getClass() != obj.getClass())
            return false;
        NdsPoint other = (NdsPoint) obj;
        if (x != other.x)
            return false;
        if (y != other.y)
            return false;
        return true;
    }

    public int hashCode() {
        final int prime = 31;
        int result = x;
        // Combines the coordinates the same way equals compares them; for (3, 4) the hash is
        // 31*3+4 = 97.
        result = prime * result + y;
        return result;
    }

    @Override
    public String toString() {
        return "NdsPoint(" + x + ", " + y + ")";
    }

    // Parcelable about
    public int describeContents() {
        return 0;
    }

    /**
     * The order written here (x, then y) must match readFromParcel, or the coordinates come back
     * swapped.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
    }

    public void readFromParcel(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
    }

    public static final Creator<NdsPoint> CREATOR = new Creator<NdsPoint>() {
        public NdsPoint createFromParcel(Parcel in) {
            // Starts from the no-argument constructor, which leaves both fields 0, and lets
            // readFromParcel overwrite them.
            NdsPoint ndsPoint = new NdsPoint();
            ndsPoint.readFromParcel(in);
            return ndsPoint;
        }

        public NdsPoint[] newArray(int size) {
            return new NdsPoint[size];
        }
    };

    // Native methods
    private static native Point nativeToPoint(int x, int y);
    private static native PointD nativeToDouble(int x, int y);
    private static native void nativeFromPoint(NdsPoint self, int x, int y);
    private static native void nativeFromDouble(NdsPoint self, double longitude, double latitude);
}
