/*
 * Describes one entry on a disc, with type codes for files and media and checks on the file-type
 * code. Each instance field is final and fixed by its initializer, so every object has index 0,
 * parentIndex 0, an empty name and fileType 0, and no code here changes them.
 */
package norderex.babe.android;

public class DiscFile {

    // file types
    public static final int FILE_TYPE_DIRECTORY = 0x00;
    public static final int FILE_TYPE_AUDIO = 0x01;
    public static final int FILE_TYPE_VIDEO = 0x02;
    public static final int FILE_TYPE_IMAGE = 0x03;

    
    // media type defintion
    public static final int MEDIA_TYPE_MP3 = 0x01;    /* 001 */
    /**
     * The media codes are not consecutive: 0x08 is skipped, and CDDA, AVI and MP4 sit at 0x0F,
     * 0x12 and 0x2F.
     */
    public static final int MEDIA_TYPE_DAT = 0x02;    /* 002 */
    public static final int MEDIA_TYPE_DIV = 0x03;    /* 003 */
    public static final int MEDIA_TYPE_M4A = 0x04;    /* 004 */
    public static final int MEDIA_TYPE_JPG = 0x05;    /* 005 */
    public static final int MEDIA_TYPE_MPEG = 0x06;   /* 006 */
    public static final int MEDIA_TYPE_WMA = 0x07;    /* 007 */
    public static final int MEDIA_TYPE_MPG = 0x09;    /* 009 */
    public static final int MEDIA_TYPE_JPEG = 0x0A;   /* 010 */
    public static final int MEDIA_TYPE_AVI = 0x12;    /* 018 */
    public static final int MEDIA_TYPE_CDDA = 0x0F;   /* 0x0F */
    public static final int MEDIA_TYPE_MP4 = 0x2F;
    
    
    public final int index = 0;
    public final int parentIndex = 0;
    public final String name = "";
    /**
     * Because 0 equals FILE_TYPE_DIRECTORY, isDirectory returns true for every instance and the
     * other three checks return false.
     */
    public final int fileType = 0;
    
    public boolean isDirectory() {
        return (fileType == FILE_TYPE_DIRECTORY);
    }
    
    public boolean isAudio() {
    	return (fileType == FILE_TYPE_AUDIO);
    }
    
    public boolean isVideo() {
    	return (fileType == FILE_TYPE_VIDEO);
    }
    
    public boolean isImage() {
    	return (fileType == FILE_TYPE_IMAGE);
    }

}
