/*
 * Downloads an image to the fixed temporary share file behind a loading dialog, then passes the
 * file to the subclass's doShare. The parent class does the download; this class adds the dialog,
 * checks the result file, and closes the dialog in finish.
 */
package com.ixdetro.cartoon.task;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.util.ToastUtil;

import java.io.File;

public abstract class DownloadShareImageTask extends ImageFileDownloadTask {

	private CustomAlertDialog mDialog;

	public DownloadShareImageTask(Context context, String downloadUrl) {
		super(context, downloadUrl, Const.SHARE.TEMP_SHARE_FILE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				mContext);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.loading_wait);
		builder.setIsLoadingDialog(true);
		builder.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancel(true);
						dialog.dismiss();
					}
				});
		mDialog = builder.show();
	}

	@Override
	protected void onPostExecute(String result) {
		// With no URL nothing was downloaded, so sharing goes ahead with a null file, and the
		// parent's onPostExecute, with its listener callback, is skipped.
		if (TextUtils.isEmpty(mUrl)) {
			doShare(null);
		} else {
			// A non-null path is used only if the file exists on disk; otherwise, or on null, a
			// download-failure toast is shown instead of sharing.
			if (result != null) {
				File file = new File(result);
				if (file.exists()) {
					doShare(file);
				} else {
					ToastUtil.showToast(mContext, R.string.down_fail);
				}
			} else {
				ToastUtil.showToast(mContext, R.string.down_fail);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void finish(String result) {
		super.finish(result);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * 分享 ， 子类实现分享的具体逻辑
	 * 
	 * @param file
	 *            为空表示外部分享不需要图片
	 */
	public abstract void doShare(File file);
}
