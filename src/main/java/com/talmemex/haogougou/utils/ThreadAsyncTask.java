package com.talmemex.haogougou.utils;

import android.os.Handler;

/**
 * A simple wrapper of Handler and Thread, 
 * you must call initHandler in your Activity, Fragment etc. 
 * 
 */
public abstract class ThreadAsyncTask<E,F> extends Thread{

	private E[] mParams;
		
	private static Handler sHandler;
	
	private volatile boolean mCancelled;
	
	
	public ThreadAsyncTask(){
		setPriority(Thread.MIN_PRIORITY);
	}

	/**
	 * Must be called on the UI thread before any task runs. The handler binds to the calling
	 * thread's looper, and run() posts to it.
	 */
	public static void initHandler() {

		sHandler = new Handler();
		sHandler.getLooper(); // promise getLooper not return null
	}
	
	/**
	 * onPreExecute is posted, not awaited, so it may run after doInBackground has started.
	 */
	public void run() {

		sHandler.post(new Runnable() {
			public void run() {
				onPreExecute();
			}
		});
		
		// Cancel is checked before and after the work. A cancel during doInBackground drops the
		// result and onPostExecute is not posted; a cancel after the posting, on the UI thread as
		// the posted result is, drops it there.
		if (!mCancelled) {

			final F result = doInBackground(mParams);
			// promise onPostExecute not called at cancelling
			
			if (!mCancelled) {

				sHandler.post(new Runnable() {
					public void run() {
						if (!mCancelled) {
							mFinished=true;
							onPostExecute(result);
						}
					}
				});
			}

		}
	}
	
	public void execute(E... params){
		mParams=params; start();
	}
	
	private boolean mFinished;
	
	protected void onCancelled() {}
	
	/**
	 * onCancelled fires at most once, and never after a result was delivered. Call it on the UI
	 * thread.
	 */
	public void cancel(){
		mCancelled=true;
		if (!mFinished) {
			mFinished=true;
			onCancelled();
		}
	}
	
	protected abstract void onPreExecute();
	protected abstract void onPostExecute(F result);
	protected abstract F doInBackground(E... params);
	
}
