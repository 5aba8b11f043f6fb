/*
 * Shared integer constants for page view positions and view flags, with -1 meaning no position or
 * no flag.
 */
package com.ellaza.android.control;

public class CConfigs {
    
    public static final int VIEW_POSITION_NONE = -1;
    public static final int VIEW_POSITION_MAP = 100000;
    public static final int VIEW_POSITION_MAIN = 1;
    public static final int VIEW_FLAG_NONE = -1;
}
