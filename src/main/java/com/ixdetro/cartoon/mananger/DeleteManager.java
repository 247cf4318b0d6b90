/*
 * Confirms a feed deletion in a dialog, then shows a loading dialog that a tap outside cannot
 * close and sends a DELETE request for the feed id. On a parsed success reply it posts
 * DeleteFeedBeanEvent and removes matching feeds from the list shared by DistributeFeedManager,
 * while an error or unparsable reply shows a retry toast. The loading dialog sits in a static
 * field so the request's finish callback can dismiss it.
 */
package com.ixdetro.cartoon.mananger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.eventbus.DeleteFeedBeanEvent;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class DeleteManager {

	private DeleteManager() {
	}
	
	/**
	 * Only one reference is kept; each deleteFeed call replaces it.
	 */
	private static CustomAlertDialog sDeletingDialog;

	public static void onDelete(final Context context, final FeedBean bean) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.feed_delete_dialog_msg);
		builder.setPositiveButton(R.string.ok, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The request only starts after the confirming click; the negative button just
				// closes the dialog.
				deleteFeed(context, bean);
				
			}
		});

		builder.setNegativeButton(R.string.cancel, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	private static void deleteFeed(final Context context, final FeedBean bean){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
				context);
		builder.setIsLoadingDialog(true);
		builder.setMessage(R.string.feed_deleteing_msg);
		builder.setCancelWithTouchOutside(false);
		sDeletingDialog = builder.show();

		String url = UrlUtil.getDistributeDeleteFeedURL(bean.id);
		VolleyManager.delete(url, null, new IVolleyListener(){

			@Override
			public void onErrorResponse(VolleyError error,
					NetworkResponse response) {
				ToastUtil.showToast(context, R.string.op_failed_try);
			}

			@Override
			public void onFinish() {
				// The checks skip dismissing when no dialog was shown or it is already closed.
				if (sDeletingDialog != null && sDeletingDialog.isShowing()) {
					sDeletingDialog.dismiss();
				}
			}

			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				// When responseIsFailed reports failure, nothing more happens here.
				if (!JSONParseManager.responseIsFailed(context, response)) {
					HttpResponseBean httpCodeBean = JSONParseManager
							.getHttpResponse(HttpResponseBean.class, response);
					if (httpCodeBean == null) {
						ToastUtil.showToast(context, R.string.op_failed_try);
					} else {
						EventBus.getDefault().post(new DeleteFeedBeanEvent(bean));
						List<FeedBean> feeds = DistributeFeedManager.getFeeds();
						// Removal goes through the iterator, as removing from the list inside a
						// for-each loop would throw ConcurrentModificationException; every feed
						// whose id matches ignoring case is removed, and null feeds or empty ids
						// are skipped.
						Iterator<FeedBean> it = feeds.iterator();
						while(it.hasNext()){
							FeedBean feed = it.next();
							if(feed != null && !TextUtils.isEmpty(feed.id)){
								if(feed.id.equalsIgnoreCase(bean.id)){
									it.remove();
								}
							}
						}
						
						ToastUtil.showToast(context, R.string.feed_delete_success);
					}
					
				}
			}});

	}
}
