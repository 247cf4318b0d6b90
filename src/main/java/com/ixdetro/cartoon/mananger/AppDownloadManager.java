/*
 * Downloads APK files through a four-thread ThinDownloadManager and mirrors each download in a
 * status-bar notification whose id is the download id. Each id is tied to its URL, temporary path
 * and notification builder in three maps that the shared listener reads and clears. A file is
 * written as "<name>.apk.tmp" under Const.Dir.LOCAL_APK and renamed to "<name>.apk" when done,
 * while a cancelled download has its temporary file deleted. The notification's tap and dismiss
 * intents open DonwloadActivity with an install or cancel action and the final path. Static
 * methods reach a single instance, and downloadApp must run before any callback because it sets
 * the notification manager.
 */
package com.ixdetro.cartoon.mananger;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.text.TextUtils;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.FilenameUtils;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.download.DonwloadActivity;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.HashMap;

public class AppDownloadManager {
	private static final String tag = "AppDownloadManager";
	private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
	/**
	 * Negative codes that downloadApp returns instead of a download id: FAILED for an empty URL or
	 * a missing folder, ISADD when the URL is already in the URL map.
	 */
	public static int DOWNLOAD_TASK_FAILED = -1;
	public static int DOWNLOAD_TASK_ISADD = -2;

	private ThinDownloadManager downloadManager = new ThinDownloadManager(
			DOWNLOAD_THREAD_POOL_SIZE);

	private RetryPolicy retryPolicy = new DefaultRetryPolicy();
	/**
	 * One listener serves every request and tells downloads apart only by the id passed to each
	 * callback.
	 */
	private AppDownloadListener downloadListener = new AppDownloadListener();

	private NotificationManager mNotifyManager;

	/**
	 * Keyed by download id. The URL map doubles as the set of running downloads for the duplicate
	 * check, while the listener callbacks read the path and builder maps.
	 */
	private HashMap<Integer, String> downID_URL_Map = new HashMap<Integer, String>();
	private HashMap<Integer, String> downID_FilePath_Map = new HashMap<Integer, String>();
	private HashMap<Integer, Builder> downNotify_Builder_Map = new HashMap<Integer, Builder>();


	public static int downloadApp(Context context, String url) {
		getInstance().initNotificationManager(context);
		int id;
		if (getInstance().isDownloadPrivate(url)) {
			LogUtil.i(tag, "is downloading");
			id = DOWNLOAD_TASK_ISADD;
		} else {
			id = getInstance().downloadPrivate(context, url);
		}
		return id;
	}

	public static void cancelDownloadApp(int id) {
		getInstance().cancelDownloadPrivate(id);
	}

	public static void cancelDownloadAll() {
		getInstance().cancelAllDownloadPrivate();
	}

	private static AppDownloadManager getInstance() {
		return AppDownloadManagerHolder.sInstance;
	}
	
	/**
	 * Only the first context is used, and the notification manager is kept for the lifetime of the
	 * singleton.
	 */
	private void initNotificationManager(Context context){
		if(mNotifyManager == null){
			mNotifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);;
		}
	}

	/**
	 * Exact string match over the map's values, so the same file under two URL spellings counts as
	 * two downloads.
	 */
	private boolean isDownloadPrivate(String url) {
		return downID_URL_Map.containsValue(url);
	}

	private void cancelDownloadPrivate(int id) {
		int rsId = downloadManager.cancel(id);
		// Removing the URL at once lets the same URL be requested again before the cancel callback
		// arrives.
		String urlRs = downID_URL_Map.remove(id);
		// The path stays until the cancel callback, which deletes the temporary file and then drops
		// the id's entries.
		String fileRs = downID_FilePath_Map.get(id);
		LogUtil.i(tag, "id rs = " + rsId + " url rs = " + urlRs
				+ " file rs = " + fileRs);
	}

	/**
	 * Cancels every request and empties the URL and path maps in one step, so any URL can be
	 * started again at once.
	 */
	private void cancelAllDownloadPrivate() {
		downloadManager.cancelAll();
		downID_URL_Map.clear();
		downID_FilePath_Map.clear();
	}

	private int downloadPrivate(final Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return DOWNLOAD_TASK_FAILED;
		}
		File appDir = new File(Const.Dir.LOCAL_APK);

		if (!appDir.exists()) {
			// The return value is ignored; the existence check below decides whether to go on.
			appDir.mkdirs();
		}
		if (!appDir.exists()) {
			LogUtil.e(tag, "dir not exists");
			return DOWNLOAD_TASK_FAILED;
		}

		if (isDownloadPrivate(url)) {
			LogUtil.e(tag, "is downloading");
			return DOWNLOAD_TASK_ISADD;
		}
		Uri downloadUri = Uri.parse(url);
		String fileName = FilenameUtils.getName(url);
		if (TextUtils.isEmpty(fileName)) {
			// The sum is numeric before it becomes text: with 1000 ms and a hash of -3 the name is
			// "997".
			fileName = System.currentTimeMillis() + url.hashCode() + "";
		}
		String endName = ".apk";
		// ".apk" is always appended, so a URL ending in "game.apk" gives "game.apk.apk".
		fileName = fileName + endName;
		LogUtil.i(tag, "file name = " + fileName);
		// The ".tmp" suffix is what onDownloadComplete strips to find the final path.
		String tempfilePath = Const.Dir.LOCAL_APK + File.separator + fileName
				+ ".tmp";
		String filePath = Const.Dir.LOCAL_APK + File.separator + fileName;
		LogUtil.i(tag, "tempPath path = " + tempfilePath);
		Uri destinationUri = Uri.parse(tempfilePath);

		DownloadRequest downloadRequest = new DownloadRequest(downloadUri);

		downloadRequest.setDestinationURI(destinationUri);

		downloadRequest.setPriority(DownloadRequest.Priority.NORMAL);
		downloadRequest.setRetryPolicy(retryPolicy);
		downloadRequest.setDownloadListener(downloadListener);

		// The id from add is the key for all three maps and for the notification.
		int downloadId = downloadManager.add(downloadRequest);
		downID_URL_Map.put(downloadId, url);
		downID_FilePath_Map.put(downloadId, tempfilePath);
		// The notification gets the final path rather than the temporary one, because its tap
		// intent installs the renamed file.
		Builder builder = downWithNotify(context, downloadId, fileName,
				filePath);
		downNotify_Builder_Map.put(downloadId, builder);
		return downloadId;
	}

	private NotificationCompat.Builder downWithNotify(Context context,
			int downID, String fileName, String filePath) {
		String title = context.getResources().getString(R.string.download_title)
				+ fileName;
		String content = context.getResources().getString(
				R.string.download_progress);
		NotificationCompat.Builder notifyBuilder = new Builder(context);
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(content);
		notifyBuilder.setOngoing(false);
		// Overridden by the setAutoCancel(true) further down, so a tap removes the notification.
		notifyBuilder.setAutoCancel(false);
		notifyBuilder.setSmallIcon(R.drawable.ic_launcher);

		Intent intent = new Intent(context, DonwloadActivity.class);
		intent.putExtra("key_action", "action_install");
		intent.putExtra("key_notify_id", downID);
		intent.putExtra("key_app_path", filePath);

		// 点击通知后执行安装的 Intent
		// Each download has its own request codes (its id for the tap, minus its id for the
		// dismissal), so a later download neither overwrites nor cancels these intents.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, downID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notifyBuilder.setContentIntent(pendingIntent);

		Intent cancelIntent = new Intent(context, DonwloadActivity.class);
		cancelIntent.putExtra("key_action", "action_cancel");
		cancelIntent.putExtra("key_notify_id", downID);
		cancelIntent.putExtra("key_app_path", filePath);

		PendingIntent cancelPendingIntent = PendingIntent.getActivity(context,
				-downID, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notifyBuilder.setDeleteIntent(cancelPendingIntent);

		notifyBuilder.setAutoCancel(true);

		String linkingStr = "(链接中，请稍候)";
		notifyBuilder.setContentText(content + linkingStr);
		// Max 100 with a determinate bar, so the percentage from onProgress can be passed straight
		// in.
		notifyBuilder.setProgress(100, 0, false);
		mNotifyManager.notify(downID, notifyBuilder.build());
		return notifyBuilder;
	}

	/**
	 * The instance is created when the holder class is first loaded, that is on the first
	 * getInstance call.
	 */
	private static class AppDownloadManagerHolder {
		public final static AppDownloadManager sInstance = new AppDownloadManager();
	}

	private class AppDownloadListener implements DownloadStatusListener {

		@Override
		public void onDownloadComplete(int id) {
			LogUtil.i(tag, "onDownloadComplete id = " + id);
			String tempFilePath = downID_FilePath_Map.get(id);
			String endName = ".tmp";
			String downLoadFilePath = tempFilePath;
			// For example "apks/a.apk.tmp" becomes "apks/a.apk"; a path without the suffix is used
			// as it is.
			if (downLoadFilePath.endsWith(endName)) {
				downLoadFilePath = downLoadFilePath.substring(0,
						downLoadFilePath.length() - endName.length());
			}
			File tempFile = new File(tempFilePath);
			File downFile = new File(downLoadFilePath);
			/**
			 * 文件重命名，下载完后去掉.tmp 后缀
			 */
			if (tempFile.exists()) {
				// The rename result is not checked; the notification below is updated either way.
				tempFile.renameTo(downFile);
			}
			NotificationCompat.Builder builder = downNotify_Builder_Map.get(id);

			// A null builder means the id's entries are already gone, so the map cleanup is
			// skipped as well.
			if (builder != null) {
				builder.setContentText("下载完成，点击安装");
				mNotifyManager.notify(id, builder.build());
				removeMap(id);
			}

		}

		@Override
		public void onDownloadFailed(int id, int errorCode, String errorMessage) {
			LogUtil.i(tag, "onDownloadFailed id = " + id + " errorCode = "
					+ errorCode + " errorMessage = " + errorMessage);

			// 1008: 下载被取消
			if (errorCode == ThinDownloadManager.ERROR_DOWNLOAD_CANCELLED) {
				// The temporary file is deleted, then the map entries for this id are dropped.
				String filePath = downID_FilePath_Map.get(id);
				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					file.delete();
				}
				removeMap(id);
				LogUtil.i(tag, "cancel load");
			} else {
				// Any other error code leaves the notification and its progress bar in place with
				// only the text changed.
				Builder builder = downNotify_Builder_Map.get(id);

				if (builder != null) {
					builder.setContentText("下载失败");
					mNotifyManager.notify(id, builder.build());
				}
				removeMap(id);

			}

		}

		@Override
		public void onProgress(int id, long totalBytes, long downloadedBytes,
				int progress) {
			LogUtil.i(tag, "id = " + id + " progress = " + progress);

			// A progress call for an id the manager no longer knows, such as one just cancelled,
			// removes its notification instead of redrawing it.
			if (downloadManager.query(id) == ThinDownloadManager.STATUS_NOT_FOUND) {
				mNotifyManager.cancel(id);
			} else {
				Builder builder = downNotify_Builder_Map.get(id);

				if (builder != null) {
					builder.setContentText("下载进度(" + progress + "%)");
					builder.setProgress(100, progress, false);
					mNotifyManager.notify(id, builder.build());
				}
			}

		}

		/**
		 * Drops every entry of the id, so later callbacks for it find no path and no builder.
		 */
		private void removeMap(int id) {
			downID_FilePath_Map.remove(id);
			downNotify_Builder_Map.remove(id);
			downID_URL_Map.remove(id);
		}
	}
}
