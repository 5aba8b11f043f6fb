/*
 * Plain mutable record of disc playback position and totals, grouped into disc, track, title,
 * chapter, area, file and folder counters; every field starts at 0, and nothing here fills or
 * checks them.
 */
package norderex.babe.android;

public class DiscTrackInfo {

    public int mDiscType;
    public int mPlayingMode;
    
    public int mIndexMedia;

    public int mCurrentTrackIndex;
    public int mTotalTrackCount;
    public int mCurrentTrackTime;
    
    public int mTotalDiscTime;
    
    
    public int mTotalTitle;
    public int mCurrentTitle;
    public int mTotalTitleTime;
    
    public int mTotalChapter;
    public int mCurrentChapter;
    public int mTotalChapterTime;
    
    public int mCurrentArea;
    
    
    public int mTotalFile;
    public int mCurrentFile;
    public int mTotalFileTime;
    
    public int mTotalFolder;
    public int mCurrentFolder;

}
