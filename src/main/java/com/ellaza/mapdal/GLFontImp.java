/*
 * Renders text with an Android Paint into an ARGB bitmap and reports sizes through native setters
 * that take a long handle. init supplies the Context used to load a custom typeface. putSize must
 * run before the glyph, rect and metrics methods, because it creates the bitmap, canvas and paint
 * they use and caches the metrics they report. getGlyphData redraws one character into the shared
 * bitmap on each call, so the bitmap holds only the last glyph drawn.
 */
package com.ellaza.mapdal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;

@Internal
final class GLFontImp {
    /**
     * Static, so one Context serves every instance; init must set it before putSize asks for the
     * "clearview" face.
     */
    private static Context mContext = null;
    private int mSize = 0;
    private Bitmap mBitmap = null;
    private Canvas mCanvas = null;
    private Paint mPaint = null;
    private int mAscent = 0;
    private int mBitDepth = 0;
    private int mLineHeight = 0;
    private int mEllipsisWidth = 0;
    
    public GLFontImp() {
    }

    public static void init(Context ctx) {
        mContext = ctx;
    }
    
    private void putSize(int size, String fontType) {
        mSize = size;
        int paddedSize = size + 3; 	
        // (size+3)>>2<<2 rounds size up to a multiple of 4 for both sides: size 13 gives 16, and
        // size 16 stays 16.
        mBitmap = Bitmap.createBitmap((paddedSize>>2)<<2, (paddedSize>>2)<<2, Config.ARGB_8888);
        mCanvas = new Canvas();
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mCanvas.setBitmap(mBitmap);
        mPaint.setTextSize(size);
        // Any other fontType, and any null or failed asset load, falls back to Typeface.DEFAULT.
        if(fontType.equalsIgnoreCase("clearview")) {
        	try {
        		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "navicore/res/data/MapbarMiniFont.ttf.png");  
        		if (typeface != null) {
        			mPaint.setTypeface(typeface);
        		}
        		else {
		        	mPaint.setTypeface(Typeface.DEFAULT);
        		}
        	}
        	catch (Exception ex) {
        		mPaint.setTypeface(Typeface.DEFAULT);
        	}
        }
        else {
        	mPaint.setTypeface(Typeface.DEFAULT);
        }
        FontMetrics metrics = mPaint.getFontMetrics();
        // FontMetrics.ascent is negative above the baseline, so it is negated to a positive pixel
        // count; the line height is ascent plus descent.
        mAscent = -(int)metrics.ascent;
        mBitDepth = 8;
        mLineHeight = (int)(-metrics.ascent + metrics.descent);
        // The ellipsis width is the advance of a single "." character.
        mEllipsisWidth = (int)mPaint.measureText(new String("."));

    }

    private void getGlyphData(long glyphData, String character) {
        int iWordWidth = (int)mPaint.measureText(character);
        // The mask clears alpha, filling the bitmap with transparent white so that only the drawn
        // white text carries alpha.
        mBitmap.eraseColor(Color.argb(255, 255, 255, 255) & 0x00FFFFFF);
        Rect rect = new Rect();
        // The bounds come from the first character only.
        mPaint.getTextBounds(character, 0, 1, rect);
        // A glyph with zero-height bounds is given the font size as its height.
        if (rect.height() == 0) {
        	rect.bottom = rect.top + mSize;
        }
        // Offsetting by -left and -top moves the glyph's bounding box to the bitmap's top-left
        // corner.
        mCanvas.drawText(character, -rect.left, -rect.top, mPaint);
        // glyphData is passed unchanged to the native setter. dy is positive because rect.top is
        // negative above the baseline.
        nativeSetGlyphData(glyphData, rect.width(), rect.height(),
        		iWordWidth, 0, rect.left, -(rect.top));
    }

    @SuppressWarnings("unused")
	private Bitmap getBitmap() {
        return mBitmap;
    }

    private void getRect(long rect, String text) {
        // The width is the measured advance of the whole text, while the height is the fixed line
        // height rather than the text's own bounds.
        int width = (int)mPaint.measureText(text);
        //rect为左上角的坐标
        //width为宽度
        //height为行高
        nativeSetFontRect(rect, 0, 0, width, mLineHeight);
    }
    
    private void getFontMetrics(long metrics) {
		// Sends the values cached by putSize; the bit depth is always 8.
		nativeSetFontMetrics(metrics, mAscent, mLineHeight, mBitDepth, mEllipsisWidth);
    }

    private static native void nativeSetGlyphData(long glyphData, int width,
    		int height, int advance, int pen, int dx, int dy);
    private static native void nativeSetFontRect(long rect, int left, int top,
    		int width, int height);
    private static native void nativeSetFontMetrics(long metrics, int ascent,
    		int lineHeight, int bitDepth, int ellipsisWidth);
}
