/*
 * Parses a banner whose "type" picks what its "value" means: an embedded album object or a web
 * address. A single view holder shared by every banner shows the name and cover, and on click
 * opens the album detail page, a web page, or a not-supported toast, depending on displayType.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.web.WebActivity;

import org.json.JSONObject;

public class BannerBean extends ItemBean {
	private static final String tag = "BannerBean";

	private static ItemViewHolder<BannerBean> sViewHolder;
	
	private static final long serialVersionUID = 1983219543266300655L;
	private static final String RES_TYPE_ALBUM = "album";
	private static final String RES_TYPE_WEB = "web";
	
	public static enum BannerType{
		Album,
		Web;
	}
	
	public String type;
	public String name;
	public String coverURL;
	public BannerType displayType;
	
	/**
	 * Starts empty, so an album banner whose "value" is not an object still opens the detail page,
	 * but with unset album fields.
	 */
	public AlbumBean albumBean = new AlbumBean();
	public String webURL;
	
	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
		
		id = json.optString("_id");
		name = json.optString("name");
		coverURL = json.optString("cover");
		
		type = json.optString("type");
		// optString returns "" for a missing type, so neither branch matches and displayType stays
		// null.
		if(type.equalsIgnoreCase(RES_TYPE_ALBUM)){
			displayType = BannerType.Album;
			if(json.optJSONObject("value") != null){
				albumBean.parseJson(json.optJSONObject("value"));
			}
		}else if(type.equalsIgnoreCase(RES_TYPE_WEB)){
			displayType = BannerType.Web;
			webURL = json.optString("value");
		}
	}
	
	@Override
	public ItemViewHolder getViewHolder() {
		return getViewHolders();
	}
	
	/**
	 * Static, so callers can get the banner holder without having a BannerBean; getViewHolder only
	 * delegates here.
	 */
	public static ItemViewHolder getViewHolders(){
		if(sViewHolder == null){
			sViewHolder = new ItemViewHolder<BannerBean>() {

				@Override
				public View createView(Context context, int position, BannerBean bannerBean) {
					return LayoutInflater.from(context).inflate(R.layout.banner_item, null);
				}

				@Override
				public void updateView(View view, int position, final BannerBean bannerBean) {
					if(bannerBean != null){
						final TextView nameTv = view.findViewById(R.id.banner_name_tv);
						nameTv.setText("" + bannerBean.name);
						
						final ImageView coverIv = view.findViewById(R.id.banner_cover_iv);
						GlideUtil.loadImage(view.getContext(), bannerBean.coverURL, coverIv);
						
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(bannerBean.displayType == BannerType.Album){
									AlbumDetailActivity.launch(v.getContext(), bannerBean.albumBean);
								}else if(bannerBean.displayType == BannerType.Web){
									WebActivity.launch(v.getContext(), bannerBean.webURL);
								}else{
									ToastUtil.showToast(v.getContext(), R.string.not_support);
								}
							}
						});
					}
				}
			};
		}
		
		return sViewHolder;
	}

}
