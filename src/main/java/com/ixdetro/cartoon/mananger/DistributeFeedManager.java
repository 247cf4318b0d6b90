/*
 * Publishes an image feed in two stages: an AsyncTask posts the description, file count, type and
 * album id to the feed API and gets back a feed id, an upload token and one key per file, then
 * each file is uploaded under its key. A single completion handler counts the upload callbacks and
 * reports to the listener once the count reaches the number of files. The singleton also keeps an
 * in-memory list of feeds, which getFeeds hands out directly so other code can prune it. The
 * uploader is rebuilt whenever the "cartoon.upload" system property changes.
 */
package com.ixdetro.cartoon.mananger;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.model.DistributeFeedRespBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DistributeFeedManager {
	private static final String tag = "DistributeFeedManager";
	private static final String DEFAULT_UPLOAD_HOST = "up.picasso.example";
	private UploadManager mUploadManager;
	private String mUploadHost;
	/**
	 * Returned as is by getFeeds, so callers such as DeleteManager change this list in place.
	 */
	private List<FeedBean> mFeeds;

	private DistributeFeedManager() {
		mFeeds = new ArrayList<FeedBean>();
		mUploadManager = newUploadManager();
	}

	/**
	 * Builds the Qiniu uploader for the host in the setting "cartoon.upload" (host:port, plain
	 * HTTP), with the SDK's own usage reports turned off.
	 */
	private UploadManager newUploadManager() {
		// Remembered so that getUploadManager can tell when the property has changed.
		mUploadHost = System.getProperty("cartoon.upload", DEFAULT_UPLOAD_HOST);
		com.qiniu.android.collect.Config.isRecord = false;
		com.qiniu.android.collect.Config.isUpload = false;
		Configuration config = new Configuration.Builder()
				.zone(new FixedZone(new String[] { mUploadHost })).useHttps(false).build();
		return new UploadManager(config);
	}
	
	/**
	 * Always returns true, and the outcome arrives through the listener. After fileNum upload
	 * callbacks onSuccess fires if every upload succeeded, else onFail; onFail also fires when the
	 * reply is empty, or lacks a feed id, a token or a key for each file.
	 */
	public static boolean distributeImageFeed(final Context context,final String albumId, final String desc,
			final ArrayList<String> filePaths,
			final OnDistributeListener listener) {
		// Shared by every upload callback of this call; each call makes a fresh pair.
		final UploadCount uploadCount = new UploadCount(0);
		final UploadCount failCount = new UploadCount(0);

		// A null list counts as zero files.
		final int fileNum = filePaths == null ? 0 : filePaths.size();
		AsyncTask<Void, Void, String> getInfoTask = new AsyncTask<Void, Void, String>(){

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("desc", desc);
				map.put("fnum", "" + fileNum);
				map.put("type", "image");
				map.put("album_id", albumId);
				String feedUrl = UrlUtil.getDistributeFeedURL();
				
				// Runs off the main thread; onPostExecute then gets the reply on the main thread.
				return NetUtil.requestPostData(context, feedUrl, map);
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				if(TextUtils.isEmpty(s)){
					ToastUtil.showToast(context, R.string.distribute_failed);
					if(listener != null){
						// No upload has started, so the feed id is null and the success count
						// passed is 0.
						listener.onFail(null, desc, filePaths, uploadCount.getCount());
					}
				} else {
					DistributeFeedRespBean bean = JSONParseManager.get(DistributeFeedRespBean.class, s);
					// Without a token, or with fewer keys than files, not every upload would start.
					if(bean == null || TextUtils.isEmpty(bean.feedId) || TextUtils.isEmpty(bean.token)
							|| bean.fileKeys == null || bean.fileKeys.length < fileNum){
						ToastUtil.showToast(context, R.string.distribute_error);
						if(listener != null){
							listener.onFail(null, desc, filePaths, uploadCount.getCount());
						}
					} else {
						distributeFeed(bean);
					}
				}
			}

			private void distributeFeed(final DistributeFeedRespBean bean) {

				// All uploads start here at once, and their callbacks arrive later, one per file.
				distributeFeedFile(bean.token, bean.fileKeys, filePaths,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {

						LogUtil.i(
								tag,
								"upload complete key = " + key + "\r\n"
										+ "info = "
										+ (info == null ? "null" : info.toString())
										+ "\r\n" + "response = "
										+ (response == null ? "null" : response.toString()));
						// Every completion callback is counted, and a failed upload also in
						// failCount, so the outcome is reported once, after the last upload.
						if (info == null || !info.isOK()) {
							failCount.increaseOne();
						}
						uploadCount.increaseOne();
						// With 3 files and one failure, the third callback makes the count 3,
						// failCount is 1, and onFail gets 3 - 1 = 2 successful uploads.
						if (uploadCount.getCount() == fileNum) {
							if (listener != null) {
								if (failCount.getCount() == 0) {
									listener.onSuccess(bean.feedId, desc, filePaths);
								} else {
									listener.onFail(bean.feedId, desc, filePaths, fileNum - failCount.getCount());
								}
							}
							LogUtil.i("DistributeFeedManager",
									"feed distribute ended, failed uploads = " + failCount.getCount());
						}
					}
				});
			}
		};
		getInfoTask.execute();
		return true;
	}

	private static DistributeFeedManager getInstance() {
		return DistributeFeedManagerHolder.sInstance;
	}

	public static void addFeed(FeedBean feed) {
		getInstance().add(feed);
	}

	public static List<FeedBean> getFeeds() {
		return getInstance().getFeedsPrivate();
	}

	public interface OnDistributeListener {
		public void onSuccess(String feedId, String desc,ArrayList<String> filePaths);

		public void onFail(String feedId, String desc,ArrayList<String> filePaths, int successedUpload);
	}

	/**
	 * Called for every file, so a changed property takes effect from the next upload on and the
	 * old uploader is simply replaced.
	 */
	private UploadManager getUploadManager() {
		// The setting is read on every upload, as UrlUtil reads the API address.
		if (!System.getProperty("cartoon.upload", DEFAULT_UPLOAD_HOST).equals(mUploadHost)) {
			mUploadManager = newUploadManager();
		}
		return mUploadManager;
	}

	/**
	 * Returns without any callback when the token, keys or paths are empty. Files and keys are
	 * paired by index, and the shorter of the two sets the count: 3 keys and 2 paths upload 2
	 * files.
	 */
	public static void distributeFeedFile(String token, String[] fileKeys,
			ArrayList<String> filePaths, UpCompletionHandler upCompletionHandler) {
		LogUtil.w(tag, "token = " + token);
		if (TextUtils.isEmpty(token)) {
			return;
		}
		LogUtil.w(tag, "filePaths length = "
				+ (fileKeys == null ? "null" : fileKeys.length));
		if (fileKeys == null || fileKeys.length == 0) {
			return;
		}
		LogUtil.w(tag, "filePaths length = "
				+ (filePaths == null ? "null" : filePaths.size()));
		if (filePaths == null || filePaths.size() == 0) {
			return;
		}
		if (fileKeys.length != filePaths.size()) {
			LogUtil.w(tag, "file keys size != file paths size");
		}
		for (int i = 0; i < (fileKeys.length) && i < filePaths.size(); i++) {
			String path = filePaths.get(i);
			String key = fileKeys[i];

			uploadFileTo7niu(token, key, path, upCompletionHandler);
		}
	}

	public static void uploadFileTo7niu(String token, String key,
			String filePath, UpCompletionHandler upCompletionHandler) {
		LogUtil.i(tag, "start upload file key = " + key + " filePath = " + filePath);
		// The trailing null passes no upload options.
		getInstance().getUploadManager().put(filePath, key, token,
				upCompletionHandler, null);
	}

	/**
	 * Null feeds are ignored.
	 */
	private void add(FeedBean feed) {
		if (feed != null)
			mFeeds.add(feed);
	}

	private List<FeedBean> getFeedsPrivate() {
		return mFeeds;
	}

	/**
	 * Mutable int box that the anonymous callbacks can change, since captured locals must be
	 * final; increaseOne is synchronized.
	 */
	private static class UploadCount {
		private int count = 0;

		public UploadCount(int count) {
			this.count = count;
		}

		public synchronized void increaseOne() {
			count++;
		}

		public int getCount() {
			return count;
		}
	}

	private static class DistributeFeedManagerHolder {
		public static final DistributeFeedManager sInstance = new DistributeFeedManager();
	}
}
