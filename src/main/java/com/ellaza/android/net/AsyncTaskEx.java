/*
 * Runs a subclass's doInBackground on a thread pool shared by all instances, renaming the worker
 * thread to key first. cancel sets a flag, cancels the submitted Future and calls onCancelled, and
 * does so at most once per object.
 */
package com.ellaza.android.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A background task run on a shared pool, so tasks do not queue behind each other as
 * AsyncTask.execute does. key tags the task's worker thread.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

	/**
	 * A cached pool starts a new thread whenever none is idle, so submitted tasks run side by side
	 * instead of one after another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final String key;

	/**
	 * volatile so a cancel on one thread is seen by isCancelled on another; once set to true it is
	 * never reset.
	 */
	private volatile boolean cancelled;

	private Future<?> future;

	public AsyncTaskEx(String key) {
		this.key = key;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onCancelled() {
	}

	public void execute(final Params... params) {
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(key);
				doInBackground(params);
			}
		});
	}

	/**
	 * Marks the task cancelled and calls onCancelled; a running request is interrupted only with
	 * mayInterruptIfRunning.
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		if (cancelled) {
			return false;
		}
		cancelled = true;
		// future is null when cancel runs before execute; the flag is still set and onCancelled
		// still runs.
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
		onCancelled();
		return true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
