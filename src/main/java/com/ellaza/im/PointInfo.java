/*
 * Immutable touch point: the constructor copies x and y out of the given Point, so later changes
 * to that Point leave this object unchanged.
 */
package com.ellaza.im;

import android.graphics.Point;

/**
 * A point of a drawn touch path: tag 0 starts it, 1 moves, 2 ends it.
 */
public class PointInfo {
    private final int x;
    private final int y;
    private final int tag;

    public PointInfo(Point p, int tag) {
        this.x = p.x;
        this.y = p.y;
        this.tag = tag;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getTag() {
        return tag;
    }
}
