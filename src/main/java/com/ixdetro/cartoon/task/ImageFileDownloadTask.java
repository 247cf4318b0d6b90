/*
 * Downloads a single image from a URL into an exact file path on a background thread and returns
 * that path. Once done, it reports the path to an optional DownloadListener. Subclasses such as
 * the share task extend the lifecycle hooks and read the protected fields directly.
 */
package com.ixdetro.cartoon.task;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.task.AsyncTaskNew;

/**
 * 图片下载到本地文件
 * 一次只能保存一个图片 filepath必须为确切的图片文件路径
 */
public class ImageFileDownloadTask extends AsyncTaskNew<Void, Void, String> {
	private static final String tag = "ImageFileDownloadTask";
	
	protected Context mContext;
	protected String mUrl;
	protected String mFilePath;
	protected DownloadListener mDownloadListener;
	
	/**
	 * @param filePath 文件路径，不是目录路径
	 */
	public ImageFileDownloadTask(Context context, String downloadUrl, String filePath) {
		super();
		this.mContext = context;
		this.mUrl = downloadUrl;
		this.mFilePath = filePath;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.mDownloadListener = listener;
	}


	@Override
	protected void onPreExecute() {
		LogUtil.i(this, "onPreExecute");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		// A download is attempted only when the network is available, external storage is mounted
		// and the URL is non-empty. Any failed check yields null, which listeners treat as
		// failure.
		if (NetUtil.isNetworkAvailable(mContext)
				&& DeviceUtil.isSDCardMounted() && !TextUtils.isEmpty(mUrl)) {
			return NetUtil.downloadFileToPath(mContext, mUrl, mFilePath);
		} else {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String filePath) {
		LogUtil.i(tag, "onPostExecute");
		super.onPostExecute(filePath);
		// The listener is optional, so the callback is skipped when none was set.
		if (mDownloadListener != null) {
			mDownloadListener.downloadFinish(filePath);
		}
	}

	@Override
	protected void finish(String result) {
		LogUtil.i(tag, "finish");
		super.finish(result);
	}

	/**
	 * 在UI线程执行
	 */
	public interface DownloadListener {
		/**
		 * @param filePath 
		 * null 为下载失败
		 */
		public void downloadFinish(String filePath);
	}
}
