/*
 * Lets the user type text and post it to the create-album URL. pushContent refuses empty text, a
 * second send while mRequesting is set, and text equal, ignoring case, to the last saved
 * submission. The saved text is cleared when the server refuses or the request fails, and onFinish
 * clears mRequesting. A success shows a toast but leaves the screen open.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * 投稿页
 */
public class AlbumCreateActivity extends GeneralActivity
{
	private static final String tag = "AlbumCreateActivity";
	
	private View                mBackView;
	private View                mSubmitView;
	private EditText            mEditText;
	/**
	 * True from the start of a post until its onFinish callback.
	 */
	private boolean             mRequesting = false;
	/**
	 * Last text sent, compared ignoring case in pushContent.
	 */
	private String  oldSubmitContent = "";
	
	public static void launch(Context context)
	{
		Intent intent = new Intent(context, AlbumCreateActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_create_activity);
		initView();
	}
	
	private void initView()
	{
		mBackView = findViewById(R.id.top_bar_back_ll);
		mSubmitView = findViewById(R.id.album_create_submit_tv);
		mEditText = findViewById(R.id.album_create_et);
		
		mBackView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mSubmitView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Editable content = mEditText.getText();
				// A null Editable is treated as empty; otherwise surrounding spaces are trimmed
				// and pushContent checks the result for emptiness.
				if (content == null)
				{
					ToastUtil.showToast(v.getContext(), R.string.album_create_empty);
				}
				else
				{
					pushContent(content.toString().trim());
				}
			}
		});
	}
	
	private void pushContent(String content)
	{
		// Checks run in this order: empty text, request in flight, repeat of the last text.
		// Example: after "Hello" is sent, "hello" is refused with the already-submitted toast.
		if (TextUtils.isEmpty(content))
		{
			ToastUtil.showToast(this, R.string.album_create_empty);
			return;
		}
		
		/**
		 * 是否正在请求中
		 */
		if (mRequesting)
		{
			ToastUtil.showToast(this, R.string.requesting_push);
			return;
		}
		
		/**
		 * 是否和上次提交相同
		 */
		if (content.equalsIgnoreCase(oldSubmitContent))
		{
			ToastUtil.showToast(this, R.string.album_create_submited);
			return;
		}
		// Saved before the request starts, so the same text (case ignored) is refused again while
		// it is sent and after it succeeds.
		oldSubmitContent = content;
		
		// The text is encoded by UrlUtil before it goes into the "content" parameter.
		final String submitContent = UrlUtil.encodeContent(content);
		/**
		 * 开启请求
		 */
		mRequesting = true;
		final RequestParams params = new RequestParams();
		params.put("content", submitContent);
		VolleyManager.post(UrlUtil.getCreateAlbum(), params, new IVolleyListener()
		{

			@Override
			public void onResponse(String response, NetworkResponse networkResponse)
			{
				// A refused text is no longer blocked, so it can be sent again.
				if (JSONParseManager.responseIsFailed(AlbumCreateActivity.this, response))
				{
					oldSubmitContent = "";
				}
				else
				{
					ToastUtil.showToast(AlbumCreateActivity.this, R.string.album_create_success);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error, NetworkResponse networkResponse)
			{
				oldSubmitContent = "";
				ToastUtil.showToast(AlbumCreateActivity.this, R.string.op_failed_try);
			}
			
			@Override
			public void onFinish()
			{
				// The only place the in-flight flag is cleared.
				mRequesting = false;
			}
		});
	}
	
}
