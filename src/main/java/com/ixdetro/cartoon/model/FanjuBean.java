/*
 * A FanBean shown as an episode tile: the shared view holder writes the snum into the title and,
 * on click, passes the whole bean to VideoPlayerActivity. Parsing is left entirely to FanBean.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.video.VideoPlayerActivity;

import org.json.JSONObject;

public class FanjuBean extends FanBean {

	private static final long serialVersionUID = -6622608541229685455L;
	private static ItemViewHolder<FanjuBean> sViewHolder;

	@Override
	public void parseJson(JSONObject json) throws Exception {
		super.parseJson(json);
	}
	
	@Override
	public ItemViewHolder getViewHolder() {
		if(sViewHolder == null){
			sViewHolder = new ItemViewHolder<FanjuBean>() {
				
				@Override
				public View createView(Context context, int position, FanjuBean fanjuBean) {
					return LayoutInflater.from(context).inflate(R.layout.fanju_item, null);
				}
				
				@Override
				public void updateView(View view, int position, final FanjuBean fanjuBean) {
					// Unlike the other holders, fanjuBean is not null-checked here, so a null bean
					// fails on the snum read.
					TextView titleView = view.findViewById(R.id.fanju_title_tv);
					
					// The tile shows snum, not name; appending "" prints a null snum as "null".
					titleView.setText(fanjuBean.snum + "");
		    		
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The whole bean is passed, so the player gets every play source, not
							// just the first one.
							VideoPlayerActivity.launch(v.getContext(), fanjuBean);
						}
					});
				}
			};
		}

		return sViewHolder;
	}

}
