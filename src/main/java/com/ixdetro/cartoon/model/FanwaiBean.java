/*
 * A FanBean shown as an extra-episode tile with its name as the title. On click it plays only the
 * first play source: the source decides whether to open it in a landscape web page or to copy its
 * fields into a new VideoBean for the video player. If there is no source, a try-again toast is
 * shown.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.util.Util;
import com.ixdetro.video.VideoPlayerActivity;

import org.json.JSONObject;

public class FanwaiBean extends FanBean {

	private static final long serialVersionUID = 5512489396404834958L;
	private static ItemViewHolder<FanwaiBean> sViewHolder;

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
	}
	
	@Override
	public ItemViewHolder getViewHolder() {
		if(sViewHolder == null){
			sViewHolder = new ItemViewHolder<FanwaiBean>() {
				
				@Override
				public View createView(Context context, int position, FanwaiBean fanwaiBean) {
					return LayoutInflater.from(context).inflate(R.layout.fanwai_item, null);
				}
				
				@Override
				public void updateView(View view, int position, final FanwaiBean fanwaiBean) {
					TextView titleView = view.findViewById(R.id.fanwai_title_tv);
					
					// Appending "" prints a null name as "null" instead of failing.
					titleView.setText(fanwaiBean.name + "");
					
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Only playList entry 0 is used; any later sources are ignored by this
							// click.
							if(fanwaiBean != null && !Util.listIsEmpty(fanwaiBean.playList)){
								PlayFromBean playFromBean = fanwaiBean.playList.get(0);
								// Sources flagged for web opening skip the player and go to
								// originURL in a horizontal web page.
								if(playFromBean.isWebOpen()){
									WebActivity.launchHorizontal(v.getContext(), playFromBean.originURL);
								}else{
									VideoBean videoBean = new VideoBean();
									// The video id is the source's parentId, which FanBean set to
									// this bean's id while parsing.
									videoBean.id = playFromBean.parentId;
									videoBean.name = playFromBean.videoName;
									videoBean.videoURL = playFromBean.playURL;
									videoBean.pageUrl = playFromBean.pageUrl;
									videoBean.pageScript = playFromBean.pageScript;
									videoBean.updateMethod = playFromBean.updateMethod;
									videoBean.isCopyRight = playFromBean.isCopyRight;
									videoBean.originURL = playFromBean.originURL;
									
									VideoPlayerActivity.launch(v.getContext(), videoBean);
								}
								
							}else{
								// Covers a null bean and an empty or missing play list alike.
								ToastUtil.showToast(v.getContext(), R.string.op_failed_try);
							}
						}
					});
				}
			};
		}

		return sViewHolder;
	}

}
