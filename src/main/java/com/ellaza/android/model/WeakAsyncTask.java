/*
 * Extends AsyncTask but holds its target only weakly. The task does not keep the target alive, and
 * each step runs only while the target still exists. The final AsyncTask callbacks fetch the
 * target and pass it to overloads that subclasses implement.
 */
package com.ellaza.android.model;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result>{

	/**
	 * A WeakReference, so the target can be garbage-collected while the task runs.
	 */
	protected WeakReference<WeakTarget> mTarget;
	
	public WeakAsyncTask(WeakTarget target) {
		mTarget = new WeakReference<WeakTarget>(target);
	}
	
	protected void onPreExecute(WeakTarget target) {
		
	}
	
	protected abstract Result doInBackground(WeakTarget target, Params... params);

	protected void onPostExecute(WeakTarget target, Result result) {
		
	}
	
	@Override
	protected final void onPreExecute() {
		WeakTarget target = mTarget.get();
		if(target != null){
			onPreExecute(target);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		WeakTarget target = mTarget.get();
		if (target != null) {
			return doInBackground(target, params);
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Result result) {
		WeakTarget target = mTarget.get();
		if (target != null) {
			onPostExecute(target, result);
		}
	}
	
}
