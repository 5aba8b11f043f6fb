/*
 * Draws a gauge over an ImageView: either a bar rising from the bottom or an arc starting at the
 * bottom, sized by mCurNum relative to mMaxNum. setNumber either jumps to the value or starts an
 * 800 ms linear animation from the current value. No timer drives it: each draw asks MyAnimation
 * for the value at the drawing time and invalidates again until the animation ends. The cover
 * drawable, or the view's own image if none was set, is painted on top of the gauge.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class MColImageView extends ImageView {
	
	/**
	 * The gauge is full when mCurNum equals mMaxNum.
	 */
	private float mCurNum = 0;
	private int mMaxNum = 100;
	private boolean isCircle = false;
	
	private ArrayList<MyAnimaValue> mTmpValues;
	private boolean isAnimating;
	private MyAnimation myAnimation;
	private Paint mPaint;
	private Paint mArcPaint;
	private RectF mOval;
	private Drawable mCoverDrawable;

	public MColImageView(Context context) {
		super(context);
		mTmpValues = new ArrayList<MColImageView.MyAnimaValue>();
		isAnimating = false;
		init();
	}

	public MColImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTmpValues = new ArrayList<MColImageView.MyAnimaValue>();
		isAnimating = false;
		init();
	}

	private void init(){
		// Makes sure draw runs, so drawColImage can paint the gauge.
		super.setWillNotDraw(false);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFF00FFF6);
		mPaint.setAntiAlias(true);
		mArcPaint = new Paint();
		mArcPaint.setStrokeWidth(15f);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setColor(0xFF00FFF6);
		mArcPaint.setAntiAlias(true);
	}
	
	public void setDrawArc(boolean draw){
		isCircle = draw;
	}
	
	/**
	 * Bounds use the current size, so when this is called before layout they are 0 by 0.
	 */
	public void setCoverDrawable(int resId){
		mCoverDrawable = getResources().getDrawable(resId);
		mCoverDrawable.setBounds(0, 0, getWidth(), getHeight());
	}
	
	public void setNumber(float num, int maxNum, boolean isAni){
		mMaxNum = maxNum;
		if(isAni){
			ArrayList<MyAnimaParam> params = new ArrayList<MColImageView.MyAnimaParam>();
			MyAnimaParam anim = new MyAnimaParam();
			anim.fromNum = mCurNum;
			anim.toNum = num;
			params.add(anim);
			startAnimation(params);
		} else {
			// Clearing isAnimating stops any running animation from overwriting the value set here
			// on the next draw.
			isAnimating = false;
			mCurNum = num;
			super.invalidate();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		drawColImage(canvas);
	}

	
	private void drawColImage(Canvas canvas){
		float drawHeight = 0;
		int valueSize;
		boolean invalidate = false;
		// Each frame takes the animated value for this drawing time; with one parameter the list
		// holds one value, and the last one wins.
		if(isAnimating){
			if(myAnimation != null && !myAnimation.hasEnded()){
				mTmpValues.clear();
				if(myAnimation.getTransformation(getDrawingTime(), mTmpValues)){
					valueSize = mTmpValues.size();
					for(int i = 0; i < valueSize; i++){
						MyAnimaValue animV = mTmpValues.get(i);
						mCurNum = animV.value;
					}
					invalidate = true;
				}
			}
			// getTransformation returns false only once the animation has ended, which stops the
			// animation loop.
			if(!invalidate){
				isAnimating = false;
			}
		}
		if(isCircle){
			if(mOval == null){
				// The oval is built on the first circle draw and then reused. getWidth() / 2 is
				// integer division before it becomes a float.
				float centerX = getWidth() / 2;
				float centerY = getHeight() / 2;
				// Inset by half the stroke width so the arc stays inside the view
				float offset = centerX - 7.5f;
				// The radius comes from the width: a 100 px wide view gives offset 42.5 and an
				// oval from 7.5 to 92.5 on both axes around the centre.
				mOval = new RectF(centerX - offset, centerY - offset, centerX + offset, centerY + offset);
			}
			// Example: mCurNum 25 with mMaxNum 100 sweeps 90 degrees clockwise from the bottom of
			// the circle, which is the 90 degree start angle.
			float sweepAngle = mCurNum * 360 / mMaxNum;
	        canvas.drawArc(mOval, 90, sweepAngle, false, mArcPaint);
		} else {
			// Example: height 200, mCurNum 30 and mMaxNum 100 give a 60 px bar from y 140 to 200.
			drawHeight = mCurNum * getHeight() / mMaxNum;
			canvas.drawRect(0, getHeight() - drawHeight, getWidth(), getHeight(), mPaint);
		}

		if(mCoverDrawable == null){
			mCoverDrawable = this.getDrawable();
			if(mCoverDrawable != null){
				mCoverDrawable.setBounds(0, 0, getWidth(), getHeight());
			}
		}
		if(mCoverDrawable != null){
			mCoverDrawable.draw(canvas);
		}
		// Asks for the next frame while the animation still produces values.
		if(invalidate){
			super.invalidate();
		}
	}
	
	/**
	 * The 800 ms duration replaces the 500 ms default; startNow clears the start time so the first
	 * draw sets it.
	 */
	private void startAnimation(ArrayList<MyAnimaParam> params){
		myAnimation = new MyAnimation(params);
		myAnimation.setDuration(800);
		myAnimation.startNow();
		isAnimating = true;
		super.invalidate();
	}

	
	private class MyAnimaValue{
		public float value;
	}
	private class MyAnimaParam{
		public float fromNum;
		public float toNum;
	}
	
	private class MyAnimation{
		private long mDuration = 500;
		private long mStartTime = -1;
		private long mStartOffset = 0;
		private boolean mEnd = true;
		private ArrayList<MyAnimaParam> mParams;
		
		public MyAnimation(ArrayList<MyAnimaParam> params){
			mParams = params;
		}
		
		public void setDuration(long duration){
			mDuration = duration;
		}
		public void startNow(){
			mStartTime = -1;
			mEnd = false;
		}
		public boolean hasEnded(){
			return mEnd;
		}
		/**
		 * The first call sets the start time. The value moves linearly: 200 ms into 800 ms is
		 * 0.25, so 0 to 80 gives 20. From 800 ms on, the value is exactly toNum and mEnd is set,
		 * but the call still returns true so the caller draws that final value once.
		 */
		public boolean getTransformation(long time, ArrayList<MyAnimaValue> animaParams) {
	        if (mEnd) {
	            return false;
	        }
	        if (mStartTime == -1) {
	            mStartTime = time;
	        }
	        if(time - mStartTime < mStartOffset){
	        	MyAnimaValue value;
	        	MyAnimaParam param;
		        	int size = mParams.size();
	        		for(int i = 0; i < size; i++){
	        			param = mParams.get(i);
	        			value = new MyAnimaValue();
	            		value.value = param.fromNum;
	                	animaParams.add(value);
	            	}
	            return true;
	        }
	        
	        final float normalizedTime = (float) (time - mStartTime - mStartOffset) / mDuration;
	        final boolean expired = normalizedTime >= 1.0f;
	        float interpolatedTime = Math.max(Math.min(normalizedTime, 1.0f), 0.0f);
			
			if(expired){
				MyAnimaValue value;
	        	MyAnimaParam param;
				int size = mParams.size();
	    		for(int i = 0; i < size; i++){
	    			param = mParams.get(i);
	    			value = new MyAnimaValue();
	        		value.value = param.toNum;
	            	animaParams.add(value);
	        	}
				mEnd = true;
			} else if(interpolatedTime >= 0 && interpolatedTime <= 1) {
				MyAnimaValue value;
	        	MyAnimaParam param;
				float diff;
				int size = mParams.size();
	    		for(int i = 0; i < size; i++){
	    			param = mParams.get(i);
	    			diff = param.toNum - param.fromNum;
	    			value = new MyAnimaValue();
	        		value.value = param.fromNum + diff * interpolatedTime;
	            	animaParams.add(value);
	            }
			}
			return true;
		}
		
	}
	
}
