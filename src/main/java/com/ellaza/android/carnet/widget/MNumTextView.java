/*
 * A TextView that counts its displayed number from the previous value to a new one over 800 ms,
 * rounding each frame to mPointNum decimals. setNumber always animates. onDraw takes the current
 * value from MyAnimation at the drawing time, sets it as the text and invalidates until the
 * animation reports its end.
 */
package com.ellaza.android.carnet.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

public class MNumTextView extends TextView {

	/**
	 * Holds the last rounded value shown, so the next setNumber starts counting from what is on
	 * screen.
	 */
	private float mCurNum = 0;
	private int mPointNum = 0;

	private ArrayList<MyAnimaValue> mTmpValues;
	private boolean isAnimating;
	private MyAnimation myAnimation;

	public MNumTextView(Context context) {
		super(context);
		mTmpValues = new ArrayList<MNumTextView.MyAnimaValue>();
		isAnimating = false;
	}

	public MNumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTmpValues = new ArrayList<MNumTextView.MyAnimaValue>();
		isAnimating = false;
	}
	
	/**
	 * pointNum 0 shows whole numbers; otherwise the value is rounded to that many decimals.
	 */
	public void setNumber(float num, int pointNum){
		mPointNum = pointNum;
		ArrayList<MyAnimaParam> params = new ArrayList<MNumTextView.MyAnimaParam>();
		MyAnimaParam anim = new MyAnimaParam();
		anim.fromNum = mCurNum;
		anim.toNum = num;
		params.add(anim);
		startAnimation(params);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int valueSize;
		boolean invalidate = false;
		if(isAnimating){
			if(myAnimation != null && !myAnimation.hasEnded()){
				mTmpValues.clear();
				if(myAnimation.getTransformation(getDrawingTime(), mTmpValues)){
					valueSize = mTmpValues.size();
					for(int i = 0; i < valueSize; i++){
						MyAnimaValue animV = mTmpValues.get(i);
						String num = null;
						int scale = 1;
						// scale becomes 10^mPointNum, for example 2 gives 100. Values of
						// mPointNum above 9 overflow int.
						for(int j = 0; j < mPointNum; j++){
							scale = scale * 10;
						}
						float value = animV.value;
						// Round to mPointNum decimal places
						mCurNum = (float)((int)(value * scale + 0.5)) / scale;
						if(mPointNum == 0){
							num = String.valueOf((int)mCurNum);
						} else {
							// Float's string form drops trailing zeros, so 3.10 shows as 3.1, and
							// very large or small values may appear in exponent form.
							num = String.valueOf(mCurNum);
						}
						setText(num);
					}
					invalidate = true;
				}
			}
			if(!invalidate){
				isAnimating = false;
			}
		}
		// Asks for the next frame while the animation still produces values; once it has ended the
		// loop stops.
		if(invalidate){
			super.invalidate();
		}
	}
	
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
		 * Returns false only after the end. The first call sets the start time, and the value
		 * moves linearly from fromNum to toNum. At or after the duration it returns exactly toNum,
		 * marks the end and still returns true, so that final value is shown.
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
