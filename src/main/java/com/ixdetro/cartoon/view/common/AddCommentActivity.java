/*
 * Lets the user write a new comment, or a reply to an existing one, optionally attach one selected
 * item, and post it to the server. launch packs the comment type, content id, album id and
 * optional reply target into the Intent. onCreate reads them before building the views. The
 * attachment grid is rebuilt from mSelectedBeans by refreshContent whenever the selection changes,
 * either from a picker result or from an item's delete button. Submitting checks login and text
 * length, shows a loading dialog, posts the form, and on success broadcasts an AddCommentEvent and
 * closes the screen.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.eventbus.AddCommentEvent;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.distribute.ResSelectedActivity;
import com.ixdetro.cartoon.view.common.distribute.RingSelectedActivity;
import com.ixdetro.cartoon.view.rt.RtItemView;
import com.ixdetro.util.Util;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddCommentActivity extends GeneralActivity implements View.OnClickListener {

	private final static String tag = "AddCommentActivity";
	
	private View mBackView;
	private TextView mTitleTv;
	private EditText mCommentEt;
	private View mSubmitView;
	private GridLayout mContentGl;
	
	private static final String KEY_COMMENT_TYPE = "key_comment_type";
	private static final String KEY_CONTENT_ID = "key_comment_id";
	private static final String KEY_CONTENT_ALBUM_ID = "key_comment_album_id";
	private static final String KEY_COMMENT_BEAN = "key_comment_bean";
	private String mCommentType;
	private String mContentId;
	private String mAlbumId;
	private CommentBean mCommentBean;
	private CustomAlertDialog mDialog;

	/**
	 * Items attached to the comment, kept at most maxContentCount long. Only the first one is
	 * sent, as resource_id. onActivityResult may replace this reference with a subList view.
	 */
	protected List<RtBean> mSelectedBeans = new ArrayList<RtBean>();
	/**
	 * Set to 1 in initData. When the selection reaches this size, the add tile is hidden and its
	 * click shows the max-selected toast.
	 */
	private int maxContentCount;
	/**
	 * When not empty, joined with commas into the "resource" request parameter.
	 */
	private ArrayList<String> mResourceIds = new ArrayList<String>();
	
	/**
	 * albumId and bean may be null. A null bean means a top-level comment; otherwise the post is a
	 * reply to that comment. The bean travels as a Serializable extra and is read back with
	 * getSerializableExtra.
	 */
	public static void launch(Context context,String commentType,String contentId,String albumId,CommentBean bean){
		Intent intent = new Intent(context, AddCommentActivity.class);
		intent.putExtra(KEY_COMMENT_TYPE, commentType);
		intent.putExtra(KEY_CONTENT_ID, contentId);
		intent.putExtra(KEY_CONTENT_ALBUM_ID, albumId);
		intent.putExtra(KEY_COMMENT_BEAN, bean);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment_activity);
		// Order matters: initView reads mCommentBean for the hint, so the extras must already be
		// loaded.
		initData();
		initView();
	}
	
	private void initData() {
		maxContentCount = 1;
		
		mCommentType = getIntent().getStringExtra(KEY_COMMENT_TYPE);
		mContentId = getIntent().getStringExtra(KEY_CONTENT_ID);
		mAlbumId = getIntent().getStringExtra(KEY_CONTENT_ALBUM_ID);
		mCommentBean = (CommentBean) getIntent().getSerializableExtra(KEY_COMMENT_BEAN);
		LogUtil.i(tag, "comment type = " + mCommentType + " content id = " + mContentId + " commentbean = " + mCommentBean);
	}
	
	private void initView() {
		mBackView = findViewById(R.id.top_bar_back_ll);
		mTitleTv = findViewById(R.id.top_bar_back_tv);
		mCommentEt = findViewById(R.id.comment_et);
		mSubmitView = findViewById(R.id.submit_comment_tv);
		mContentGl = findViewById(R.id.comment_ring_gl);
		
		mBackView.setOnClickListener(this);
		mSubmitView.setOnClickListener(this);
		
		if (mCommentBean != null) {
			// A reply hint shows the target's author name, so a reply bean is expected to carry a
			// non-null author.
			mCommentEt.setHint("回复 " + mCommentBean.author.name);
		} else {
			mCommentEt.setHint("增加评论");
		}
		
		refreshContent();
	}
	
	/**
	 * Clears the grid and rebuilds it from the list. With the cap of 1: an empty selection shows
	 * only the add tile, and one selected item shows only that item, because the size then equals
	 * maxContentCount.
	 */
	protected void refreshContent() {
		mContentGl.removeAllViews();
		if(mSelectedBeans.size() == 0){
			addChoseFileView();
		}else {
			addContentItemView();
			if (mSelectedBeans.size() != maxContentCount) {
				addChoseFileView();
			}
		}
	}
	
	/**
	 * The tile is as wide as the screen, 63dp high, with a 10dp bottom margin. Its click handler
	 * re-checks the cap before opening the picker.
	 */
	private void addChoseFileView() {
		View view = View.inflate(this, R.layout.add_ring_layout, null);
		view.setBackgroundColor(getResources().getColor(R.color.WHITE));
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = DeviceUtil.getDisplayW(this);
		params.height = DeviceUtil.dip2px(this, 63);
		params.setMargins(0, 0, 0, DeviceUtil.dip2px(this, 10));
		view.setLayoutParams(params);
		View addView = view.findViewById(R.id.add_inner_ll);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedBeans.size() == maxContentCount) {
					ToastUtil.showToast(v.getContext(), R.string.max_selected);
					return;
				}
				// Passes an empty string, the cap and the current count to the picker.
				RingSelectedActivity.launch(v.getContext(), "", maxContentCount, mSelectedBeans.size());
			}
		});
		mContentGl.addView(view);
	}
	
	private void addContentItemView() {
		for(int i = 0; i < mSelectedBeans.size(); i++) {
			// The index is captured per row. Every removal calls refreshContent, which rebuilds
			// all rows, so the captured indices always match the current list positions.
			final int index = i;
			RtBean bean = mSelectedBeans.get(i);
			RtItemView itemView = (RtItemView) LinearLayout.inflate(this, R.layout.online_rt_item, null);
			itemView.initData(bean);
			RelativeLayout selectedRl = itemView.findViewById(R.id.item_selected_rl);
			ImageView selectedIv = itemView.findViewById(R.id.image_selected_iv);
			selectedIv.setBackgroundResource(R.drawable.feed_delete);
			selectedRl.setVisibility(View.VISIBLE);
			selectedRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectedBeans.remove(index);
					refreshContent();
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.height = DeviceUtil.dip2px(this, 63);
			params.width = DeviceUtil.getDisplayW(this);
			itemView.setLayoutParams(params);
			
			mContentGl.addView(itemView);
			// Adds a 1px line between items but not after the last one.
			if (i != mSelectedBeans.size() - 1) {
				View view = new View(this);
				GridLayout.LayoutParams paramsDivide = new GridLayout.LayoutParams();
				paramsDivide.height = 1;
				paramsDivide.width = DeviceUtil.getDisplayW(this);
				view.setLayoutParams(paramsDivide);
				view.setBackgroundResource(R.color.color_line);
				mContentGl.addView(view);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		case R.id.submit_comment_tv:
			addComment(v.getContext(), mCommentBean, mCommentEt);
			break;
		default:
			break;
		}
	}
	
	private void showSubmitDialog(Context context){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.comment_submit_ing);
		builder.setIsLoadingDialog(true);
		// Kept so that dismissSubmitDialog can close it when the request finishes.
		mDialog = builder.show();
	}
	
	private void dismissSubmitDialog(){
		// Makes the call a no-op if the dialog was never shown or is already closed.
		if(mDialog!=null&&mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	
	private void addComment(final Context context,final CommentBean replyBean,final EditText etView){
		final String requestURL = UrlUtil.getComment(mCommentType, mContentId);
		// When not logged in, opens login and drops this submission. The typed text stays in the
		// field for a later attempt.
		if(!UserLoginManager.isLogin()){
			LoginActivity.launch(context);
			return;
		}
		
		// The text is trimmed before both checks. For example, "  a " becomes "a", length 1, which
		// triggers the length notice.
		final String commentString = etView.getText().toString().trim();
		if(TextUtils.isEmpty(commentString)){
			ToastUtil.showToast(context, R.string.comment_please_input);
			return;
		}
		if (commentString.length() < 2) {
			ToastUtil.showToast(context, R.string.comment_length_notice);
			return;
		}
		
		// Shown only after validation passes, so rejected input never leaves a spinner up. The
		// listener's onFinish dismisses it.
		showSubmitDialog(context);
		RequestParams params = new RequestParams();
		params.put("content", commentString);
		if(mAlbumId!=null){
			params.put("album_id", mAlbumId);
		}
		if (!mSelectedBeans.isEmpty()) {
			// Only the first selected item's id is sent, which matches the cap of one.
			params.put("resource_id", mSelectedBeans.get(0).id);
		}
		if(replyBean!=null){
			// comment_id marks the post as a reply to replyBean.
			params.put("comment_id", replyBean.id);
		}
		
		if (Util.listIsEmpty(mResourceIds) == false) {
			// Ids "a" and "b" build "a,b,", and the substring drops the trailing comma to give
			// "a,b".
			String resourceids = "";
			for (String id : mResourceIds) {
				resourceids = resourceids + id + ",";
			}
			if (TextUtils.isEmpty(resourceids) == false) {
				resourceids = resourceids.substring(0, resourceids.length() - 1);
			}
			
			params.put("resource", resourceids);
			LogUtil.i(tag, "resource ids = " + resourceids);
		}

		IVolleyListener listener = new IVolleyListener() {
			
			@Override
			public void onFinish() {
				dismissSubmitDialog();
			}
			
			@Override
			public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
				ToastUtil.showToast(context, R.string.op_failed);
				
				if(response!=null){
					response.printStackTrace();
				}
			}
			
			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				// If the response is treated as failed, handling stops here and the screen stays
				// open.
				if(JSONParseManager.responseIsFailed(context, response)){
					return;
				}
				try {
					// The created comment is read from the "new" array. EventBus subscribers
					// receive the content id together with the first parsed comment.
					List<CommentBean> list = JSONParseManager.getItems(CommentBean.class, response, "new");
					if (Util.listIsEmpty(list)) {
						ToastUtil.showToast(context, R.string.op_failed_try);
					} else {
						ToastUtil.showToast(context, R.string.comment_submit_successed);
						EventBus.getDefault().post(new AddCommentEvent(mContentId, list.get(0)));
						AddCommentActivity.this.finish();
					}
				} catch (Exception e) {
					// Any parse error shows the generic failure toast and keeps the screen open.
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.op_failed);
				}
			}
		};
		VolleyManager.post(requestURL, params, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Accepts only results that carry ResSelectedActivity's request and result codes.
		if (requestCode == ResSelectedActivity.REQUEST_CODE && resultCode == ResSelectedActivity.RESULT_CODE) {
			if (data != null) {
				ArrayList<RtBean> itemBeans = (ArrayList<RtBean>) data.getSerializableExtra(ResSelectedActivity.SELECTED_RETURN_KEY);
				LogUtil.i(tag, "itemBeans size = " + (itemBeans == null ? "" : itemBeans.size()));
				if (Util.listIsEmpty(itemBeans) == false) {
					// Returned items are appended after any existing selection and then cut to the
					// cap. For example, one kept item plus two returned makes 3, trimmed to the
					// first 1, so the earlier selection wins.
					mSelectedBeans.addAll(itemBeans);
					if (mSelectedBeans.size() > maxContentCount) {
						mSelectedBeans = mSelectedBeans.subList(0, maxContentCount);
					}
					refreshContent();
				}
			}
		}
	}
}
