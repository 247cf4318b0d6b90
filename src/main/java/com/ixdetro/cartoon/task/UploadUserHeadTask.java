/*
 * Uploads a picture file, plus optional string fields, as a multipart POST to the modify-user-info
 * URL for the given user, with the session header attached. The upload runs on a background thread
 * using a freshly built Apache HttpClient. A loading dialog is shown before the request and
 * dismissed after it. The upload succeeds only when the JSON reply carries code 0, in which case
 * the reply's avatar is saved to preferences. finish then passes the code and the raw reply to the
 * listener.
 */
package com.ixdetro.cartoon.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.PrefUtil;
import com.ixdetro.task.AsyncTaskNew;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadUserHeadTask extends AsyncTaskNew<String, Void, Boolean> {
	private UploadListener listener;

	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_MAX_PERROUTE = 5;
	/**
	 * 30 * 1000 = 30000 ms, used for the pool wait, the socket read and the connect timeout.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	public static final String SESSION = "X-Transmission-Session-Id";

	private static final String VERSION = "1.0";

	/**
	 * Stays -1 when there is no response body, no "code" field, or a failure before parsing, so
	 * such runs report failure with code -1.
	 */
	private int mCode = -1;
	private String mResponseStr = "";

	private int maxConnections = DEFAULT_MAX_CONNECTIONS;
	private int perRoute = DEFAULT_MAX_PERROUTE;
	private int timeout = DEFAULT_SOCKET_TIMEOUT;

	private CustomAlertDialog mUploadDialog;

	private Map<String,String> mParamMap;
	private String mPicPath;
	private String mUserId;
	private Context ctx;

	/**
	 * ctx must be an Activity if the back key is pressed during the upload, because onKey casts
	 * it.
	 */
	public UploadUserHeadTask(Context ctx,Map<String,String> paramMap,  String picPath,String userId) {
		this.mParamMap = paramMap;
		this.mPicPath = picPath;
		this.mUserId = userId;
		this.ctx = ctx;
	}

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		HttpClient httpclient = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			ConnManagerParams.setTimeout(httpParams, timeout);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(perRoute));
			ConnManagerParams.setMaxTotalConnections(httpParams, maxConnections);

			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUserAgent(httpParams, String.format("%s,%s", "ixdetro-client", VERSION));

			// A new client is built for each run, and its connection manager is shut down in the
			// finally block.
			httpclient = new DefaultHttpClient(httpParams);
			httpclient.getParams().setParameter(
					"http.protocol.version",
					HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(UrlUtil.getModifyUserInfoUrl(mUserId));
			MultipartEntity mpEntity = new MultipartEntity();
			File postFile = new File(mPicPath);
			ContentBody cbFile = new FileBody(postFile);
			// The picture is sent as the "avatar" part; each entry of mParamMap becomes an extra
			// text part named by its key.
			mpEntity.addPart("avatar", cbFile);
			if(mParamMap != null && !mParamMap.isEmpty()){
				Iterator<String> paramKeySet = mParamMap.keySet().iterator();
				while (paramKeySet.hasNext()) {
					String paramKey = paramKeySet.next();
					ContentBody valueParam = new StringBody(mParamMap.get(paramKey));
					mpEntity.addPart(paramKey, valueParam);
				}
			}
			httppost.addHeader(SESSION, UserLoginManager.getSession());
			httppost.setEntity(mpEntity);
			LogUtil.i(this, "doInBackground", "executing request " + httppost.getRequestLine());
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			LogUtil.i(this, "doInBackground", "response status=" + response.getStatusLine());
			if (resEntity != null) {
				// The raw text is kept even if JSON parsing then throws; in that case the catch
				// block returns false, and the listener still receives the text.
				String resultText = EntityUtils.toString(resEntity,"utf-8");
				mResponseStr = resultText;
				JSONObject jsonObject = new JSONObject(resultText);
				// optString yields "" when the reply has no "avatar", and that empty value is what
				// gets stored on success.
				String avatar = jsonObject.optString("avatar");
				if(jsonObject.has("code")){
					mCode = jsonObject.optInt("code");
					if(mCode == 0){
						PrefUtil.putString(ctx, "User_Update_New", avatar);
					}
				}
				LogUtil.i(this, "doInBackground", "resultText=" + resultText);
			}else {
				// With no response body, the saved avatar is cleared and mCode stays -1.
				PrefUtil.putString(ctx, "User_Update_New", null);
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			// True only when the reply's code is 0.
			return mCode == 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		// 主线程
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
		builder.setIsLoadingDialog(true);
		builder.setMessage(ctx.getString(R.string.upload_head_tip));
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key closes the dialog and finishes the hosting Activity.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					((Activity) ctx).finish();
					return true;
				} else {
					return false;
				}
			}
		});
		mUploadDialog = builder.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// 主线程
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
		}
	}

	@Override
	protected void finish(Boolean result) {
		super.finish(result);
		if(result){
			if(listener != null) {
				listener.onSuccess(mCode,mResponseStr);
			}
		}else{
			if(listener != null) {
				listener.onFailure(mCode,mResponseStr);
			}
		}
	}


	/**
	 * Callback interface for the result of the upload.
	 */
	public static interface UploadListener {
		/**
		 * Return the result of the request to listener.
		 */
		public abstract void onSuccess(int code, String response);

		/**
		 * code is -1 when no code was read from a reply.
		 */
		public abstract void onFailure(int code, String response);
	}
}
