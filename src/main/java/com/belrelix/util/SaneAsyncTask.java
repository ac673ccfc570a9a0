/*
 * Wraps an AsyncTask so that subclasses implement doInBackground and override only the main-thread
 * hooks they need. execute runs onPreExecuteOnMainThread, then doInBackground on a worker thread.
 * Any Throwable except ThreadDeath is stored through setError instead of escaping. Afterwards the
 * success, failure or cancelled hook runs on the main looper, followed by onFinishedOnMainThread
 * even if that hook throws. The object is its own Cancellable, so doInBackground can poll it
 * through CancellableUtil.
 */
package com.belrelix.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

public abstract class SaneAsyncTask implements Cancellable {
	private final Context context;
	
	private final Handler handler;
	
	/**
	 * One AsyncTask per instance; an AsyncTask can be executed only once, so execute works once
	 * per object.
	 */
	private final Task actualTask;
	
	/**
	 * Written on the worker thread, then read in the callback posted to the main thread.
	 */
	private Throwable error;
	
	public SaneAsyncTask(Context context) {
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
		this.actualTask = new Task();
	}
	
	public Context getContext() {
		return context;
	}
	
	public final SaneAsyncTask execute() {
		actualTask.execute();
		return this;
	}
	
	public final void cancel() {
		// Passing true lets AsyncTask interrupt the worker thread; doInBackground still has to
		// check isCancelled to stop early.
		actualTask.cancel(true);
	}
	
	@Override
	public final boolean isCancelled() {
		return actualTask.isCancelled();
	}
	
	public final Cancellable getCancellable() {
		return this;
	}
	
	protected void onPreExecuteOnMainThread() {
	}
	
	protected void onSucceededOnMainThread() {
	}
	
	protected void onFailedOnMainThread(Throwable e) {
	}
	
	protected void onCancelledOnMainThread() {
	}
	
	protected void onFinishedOnMainThread() {
	}
	
	protected abstract void doInBackground();
	
	protected final Throwable getError() {
		return error;
	}
	
	protected final void setError(Throwable error) {
		this.error = error;
	}
	
	private class Task extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SaneAsyncTask.this.doInBackground();
			} catch (Throwable e) {
				// ThreadDeath is rethrown so that a stopped thread is not recorded as a task
				// error.
				if (e instanceof ThreadDeath) {
					throw (ThreadDeath) e;
				}
				setError(e);
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			onPreExecuteOnMainThread();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// result callbacks are posted to the main-thread handler
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// An error the subclass stores through setError also routes to the failure
						// hook, even if doInBackground returned normally.
						if (error != null) {
							onFailedOnMainThread(error);
						}
						else {
							onSucceededOnMainThread();
						}
					} finally {
						onFinishedOnMainThread();
					}
				}
			});
		}

		@Override
		protected void onCancelled() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						onCancelledOnMainThread();
					} finally {
						onFinishedOnMainThread();
					}
				}
			});
		}
	}
}
