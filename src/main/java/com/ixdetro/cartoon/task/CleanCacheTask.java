/*
 * Clears the Glide image cache off the main thread while a loading dialog is shown, then reports
 * the outcome in a toast and closes the dialog. cleanCache is the one-line entry point, and the
 * dialog's cancel button calls cancel(true) on the task. The failure flag set in doInBackground is
 * what onPostExecute reads to pick the toast text.
 */
package com.ixdetro.cartoon.task;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.task.AsyncTaskNew;

public class CleanCacheTask extends AsyncTaskNew<Void, Void, Void> {

	private CustomAlertDialog mDialog;
	private Context mContext;
	/**
	 * Set only when GlideUtil.clearCache throws, so its default false means success.
	 */
	private boolean mFailed;

	public static void cleanCache(Context context){
		new CleanCacheTask(context).execute();
	}
	
	public CleanCacheTask(Context context) {
		super();
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				mContext);
		builder.setIsLoadingDialog(true);
		builder.setCancelable(false);
		builder.setCancelWithTouchOutside(false);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.clear_cache_ing);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel(true);
						dialog.dismiss();
					}
				});
		// If the dialog cannot be shown, the error is logged and mDialog is left null, so the task
		// still runs and onPostExecute skips the dismiss.
		try {
			mDialog = builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			mDialog = null;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// A failure is logged and kept, so the toast below tells whether clearing succeeded.
		try {
			GlideUtil.clearCache(mContext);
		} catch (Exception e) {
			e.printStackTrace();
			mFailed = true;
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Toast.makeText(mContext, mFailed ? "缓存清空失败" : "缓存已清空", Toast.LENGTH_SHORT).show();
		if(mDialog != null)
			mDialog.dismiss();
	}

}
