/*
 * Parses a comment with its author, an optional reply target and attached resources, and binds it
 * by handing the whole bean to CommentItemView. The type field tells real comments (COMMENT_TYPE)
 * apart from the HOT and NEW beans made by the two static factories, which carry no parsed data.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.view.common.CommentItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentBean extends ItemBean {
	
	public static final int COMMENT_TYPE = 0;
	public static final int COMMENT_HOT = 1;
	public static final int COMMENT_NEW = 2;
	
	private static final long serialVersionUID = -5823673105540392265L;
	private static ItemViewHolder<CommentBean> sViewHolder;
	
	public String parentID;
	public UserBean author;
	public UserBean receiver;
	public String comment;
	public String time;
	public int ups;
	public boolean isup;
	
	/**
	 * Parsed comments keep COMMENT_TYPE; only getHotBean and getNewBean set other values.
	 */
	public int type = COMMENT_TYPE;
	
	public List<RtBean> rtBeans = new ArrayList<RtBean>();
	

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		
		parentID = json.optString("parent_id");
		comment = json.optString("content");
		time = json.optString("atime");
		// The up count is read from the "size" key.
		ups = json.optInt("size");
		
		JSONObject commentUser = json.optJSONObject("user");
		// author is always created and parsed even if "user" is absent; what that yields depends
		// on UserBean.parseJson.
		author = new UserBean();
		author.parseJson(commentUser);
		
		JSONObject replyUser = json.optJSONObject("reply_user");
		// receiver stays null unless reply_user exists and has a non-empty _id, so a null check on
		// receiver tells plain comments from replies.
		if(replyUser != null && !TextUtils.isEmpty(replyUser.optString("_id"))){
			receiver = new UserBean();
			receiver.parseJson(replyUser);
		}
		
		JSONArray jsonArray = json.optJSONArray("resource");
		if(jsonArray != null){
			rtBeans.addAll(JSONParseManager.get(RtBean.class, jsonArray));
		}
	}

	@Override
	public ItemViewHolder<CommentBean> getViewHolder() {
		if(sViewHolder == null){
			sViewHolder = new ItemViewHolder<CommentBean>() {

				@Override
				public View createView(Context context, int position, CommentBean bean) {
					return LayoutInflater.from(context).inflate(R.layout.comment_item, null);
				}

				@Override
				public void updateView(View view, int position, CommentBean bean) {
					// Binding happens only when the inflated comment_item root is a
					// CommentItemView; any other root is left untouched.
					if(bean != null && view instanceof CommentItemView){
						((CommentItemView)view).setComment(bean);
					}
				}
			};
		}
		
		return sViewHolder;
	}
	
	/**
	 * The returned bean has only type set to COMMENT_HOT; comment, author and time stay null.
	 */
	public static CommentBean getHotBean(){
		CommentBean ret = new CommentBean();
		ret.type = COMMENT_HOT;
		
		return ret;
	}
	
	public static CommentBean getNewBean(){
		CommentBean ret = new CommentBean();
		ret.type = COMMENT_NEW;
		
		return ret;
	}

}
