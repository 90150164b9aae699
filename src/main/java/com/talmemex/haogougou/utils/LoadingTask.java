/*
 * Extends ThreadAsyncTask with a cancelable indeterminate progress dialog that is shown while the
 * background work runs. onPreExecute, posted to the UI thread, shows the dialog, and onPostExecute
 * dismisses it. When the user cancels the dialog, the task is cancelled and, if the context is an
 * Activity, that Activity is finished. The context is held through a WeakReference.
 */
package com.talmemex.haogougou.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talmemex.haogougou.R;

import java.lang.ref.WeakReference;

public abstract class LoadingTask<E,F> extends ThreadAsyncTask<E, F> implements DialogInterface.OnCancelListener{

    
    protected WeakReference<Context> mContext;
    protected ProgressDialog mDialog;
    
    public LoadingTask(Context context){
        mContext=new WeakReference<Context>(context);
    }
    @Override
    public void onPreExecute() {
    	// Errors are swallowed, for example when the context has been collected and get() returns
    	// null. mDialog then stays null, and the dismiss in onPostExecute fails inside its own
    	// try.
    	try {
	    	mDialog = ProgressDialog.show(mContext.get(), null, 
	    			mContext.get().getString(R.string.waiting), true);
	    	// A touch outside the dialog cannot dismiss it, but the back key can, and that goes to
	    	// onCancel.
	    	mDialog.setCanceledOnTouchOutside(false);
	    	mDialog.setCancelable(true);
	        mDialog.setOnCancelListener(this); 
    	} catch (Exception e) {
		}
         
    }

    @Override
    protected void onPostExecute(F result) {
    	try {
    		mDialog.dismiss();
    	} catch (Exception e) {
		}
    }
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Sets the cancelled flag, so ThreadAsyncTask never posts or runs onPostExecute for this
    	// task afterwards.
    	cancel();
		Context c = mContext.get();
		if (c != null) {
			if (c instanceof Activity)
				((Activity)c).finish();
		}
        
    }

}
