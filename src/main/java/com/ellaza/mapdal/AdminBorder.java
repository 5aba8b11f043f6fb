/*
 * Holds one administrative region's border as built by native code, which passes the points as a
 * flat int array of alternating x and y values that the constructor pairs into Point objects.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

import java.util.Arrays;

public final class AdminBorder {
    
    /**
     * 行政区域的编号
     */
    public int id;
    
    /**
     * 行政区域的边界数量
     */
    public int edgeNum;
    
    /**
     * 行政区域各边界点的个数
     */
    public int[] edgePointNum;

    /**
     * 点数组
     */
    public Point[] points;
    
    @Internal
    private AdminBorder(int id, int edgeNum, int[] edgePointNum, int[] nativePoints) {
        this.id = id;
        this.edgeNum = edgeNum;
        this.edgePointNum = edgePointNum;
        // Two ints per point, e.g. nativePoints {10,20,30,40} gives points (10,20) and (30,40).
        points=new Point[nativePoints.length/2];
        for(int i =0;i<nativePoints.length;i+=2){
            points[i / 2] = new Point(nativePoints[i],nativePoints[i+1]);
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // The point array is left out of the text.
        builder.append("AdminBorder [id=").append(id).append(", edgeNum=").append(edgeNum)
                .append(", edgePointNum=").append(Arrays.toString(edgePointNum)).append("]");
        return builder.toString();
    }
    
}
