/*
 * Turns album JSON into an AlbumBean and binds it to two list layouts through one view holder
 * shared by every AlbumBean. parseJson fills the fields, falling back from the large cover to the
 * normal cover and joining the tag and role arrays into slash-separated text. The holder's follow
 * button flips its selected state locally, asks StateLinearLayout to send the request, and only on
 * success flips isFollow and posts the bean on the default EventBus.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.StateLinearLayout;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumBean extends ItemBean {
	private static final String tag = "AlbumBean";
	
	private static final long serialVersionUID = -2070534272658321314L;
	/**
	 * Created on the first getViewHolder call and reused by every AlbumBean, so it must hold no
	 * per-bean state; updateView rebinds all listeners each time.
	 */
	private static ItemViewHolder<AlbumBean> sViewHolder;
	
	public String desc = "";
	public boolean isFollow = false;
	public String name;
	public String cover;
	public String lcover;
	
	public String title = "";
	public String author = "";
	public String type = "";
	public String role = "";
	
	public boolean isChecked;
	

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		id = json.optString("_id");
		name = json.optString("name");
		desc = json.optString("desc");
		cover = json.optString("cover");
		lcover = json.optString("lcover");
		
		// A missing or empty lcover is replaced by cover, so the page layout always has the same
		// image source the list layout would use.
		if(TextUtils.isEmpty(lcover)){
			lcover = cover;
		}
		
		isFollow = json.optBoolean("isfollow");
		
		author = json.optString("author");
		type = parseArrayToString(json, "tag");
		role = parseArrayToString(json, "role");
		
		// title is not read from JSON; it always equals the parsed name.
		title = name;
	}
	
	/**
	 * Keeps non-empty array entries joined with "/": ["a","","b"] builds "a/b/" and returns "a/b";
	 * a missing key or an array of only empty entries returns "".
	 */
	private String parseArrayToString(JSONObject json, String key){
		String ret = "";
		
		JSONArray jsonArray = json.optJSONArray(key);
		if(jsonArray != null){
			for(int i = 0; i < jsonArray.length(); i++){
				String element = jsonArray.optString(i);
				if(!TextUtils.isEmpty(element)){
					ret += "" + element + "/";
				}
			}
			// Drops the single trailing "/" that the loop appends after every kept element.
			if(!TextUtils.isEmpty(ret)){
				ret = ret.substring(0, ret.length() - 1);
			}
		}
		
		return ret;
	}
	
	@Override
	public ItemViewHolder<AlbumBean> getViewHolder() {
		if(sViewHolder == null){
			sViewHolder = new ItemViewHolder<AlbumBean>() {
				
				@Override
				public View createView(Context context, int position, AlbumBean bean) {
					return LayoutInflater.from(context).inflate(R.layout.album_item, null);
				}
				
				
				@Override
				public View createAlbumsPageView(Context context, int position, AlbumBean bean){
					return LayoutInflater.from(context).inflate(R.layout.album_page_item, null);
				}
				
				@Override
				public void updateView(View view, int position, final AlbumBean bean) {
					if(bean != null){
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								AlbumDetailActivity.launch(v.getContext(), bean);
							}
						});
						
						final TextView albumTitle = view.findViewById(R.id.album_title);
						
						albumTitle.setText(bean.name);
						
						final ImageView coverIv = view.findViewById(R.id.album_cover_iv);
						final TextView followTv = view.findViewById(R.id.album_follow_tv);
						final StateLinearLayout followLl = view.findViewById(R.id.album_follow_ll);
						
						followLl.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Only a logged-in user toggles the view, and the label is updated
								// before the request is sent.
								if(!LoginUtil.needLogin(v.getContext())){
									v.setSelected(!v.isSelected());
									setFollowTvState(followTv);
									followLl.requestState();
								}
							}
						});
						
						followLl.set(StateEvent.Type.Album, StateEvent.Action.Follow, bean.id);
						followLl.setOnResponseListener(new StateLinearLayout.OnResponseListener() {
							
							@Override
							public void onSuccessed(HttpResponseBean httpResponseBean) {
								// isFollow is flipped only after the server answers, then the bean
								// is posted so other subscribers see the new state.
								bean.isFollow = !bean.isFollow;
								LogUtil.i(tag, "onSuccessed");
								EventBus.getDefault().post(bean);
							}
							
							@Override
							public void onFailed(HttpResponseBean bean) {
								// On failure the label is refreshed from followTv's current
								// selected state; isFollow is left unchanged.
								setFollowTvState(followTv);
							}
						});
						
						GlideUtil.loadImage(view.getContext(), bean.cover, coverIv);
						
						// Selection comes from isFollow on every bind, because recycled views may
						// still carry another album's state.
						followLl.setSelected(bean.isFollow);
						setFollowTvState(followTv);
					}
				}
				
				@Override
				public void updateAlbumsPageView(View view, int position, final AlbumBean bean){
					if(bean != null){
						
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								AlbumDetailActivity.launch(v.getContext(), bean);
							}
						});
						
						final TextView albumTitle = view.findViewById(R.id.album_title_tv);
						albumTitle.setText(bean.name);
						
						final ImageView coverIv = view.findViewById(R.id.album_cover_iv);
						
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverIv.getLayoutParams();
						
						// The cover fills the screen width less 16dp, at a 7:3 ratio: with a
						// 1080px display and 48px for the margin, w is 1032 and h is (int)(3096 /
						// 7.0) = 442.
						int w = DeviceUtil.getDisplayW(view.getContext()) - DeviceUtil.dip2px(view.getContext(), 16);
						int h = (int)(w * 3 / 7.0);
				
						lp.width = w;
						lp.height = h;
						
						coverIv.setLayoutParams(lp);
						
						GlideUtil.loadImageShape(view.getContext(), bean.lcover, coverIv, 2, DeviceUtil.px2dip(view.getContext(), 5));
					}
				}
				
				// A selected followTv shows album_follow, any other state shows album_unfollow.
				private void setFollowTvState(TextView followTv){
					int resId = R.string.album_follow;
					if(followTv.isSelected()){
						resId = R.string.album_follow;
					}else{
						resId = R.string.album_unfollow;
					}
					followTv.setText(followTv.getResources().getString(resId));
				}
			};
		}
		
		return sViewHolder;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two AlbumBeans are equal when their ids match ignoring case; anything else falls back to
		// the superclass comparison.
		if(obj instanceof AlbumBean){
			return id.equalsIgnoreCase(((AlbumBean) obj).id);
		}else{
			return super.equals(obj);
		}
	}
}
