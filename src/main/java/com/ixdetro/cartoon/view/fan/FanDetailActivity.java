/*
 * Detail screen for one fan item. It reads a FanBean from the launching Intent, puts its name in
 * the top bar and hosts a FanCommentFragment built from it. When the extra is a FanjuBean, the
 * full item is first fetched with Volley, and the fragment is created only after the "resource"
 * object parses; other beans build the screen at once. Between onCreate and onDestroy the activity
 * is registered on EventBus and copies video URLs from matching VideoResponseBean events into the
 * item's play list.
 */
package com.ixdetro.cartoon.view.fan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.FanBean;
import com.ixdetro.cartoon.model.FanjuBean;
import com.ixdetro.cartoon.model.PlayFromBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.model.VideoResponseBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

public class FanDetailActivity extends GeneralActivity implements View.OnClickListener {

	private static final String tag = "FanDetailActivity";
	private FanBean mItem;
	private View mBackView;
	private TextView mTitleTv;

	protected static final String KEY_FANJUBEAN = "key_fanbean";
	private FanCommentFragment mFragment;
	
	/**
	 * A null item shows a failure toast and starts nothing; otherwise the bean is passed as a
	 * Serializable extra under KEY_FANJUBEAN.
	 */
	public static void launch(Context context, FanBean item) {
		if (item == null) {
			ToastUtil.showToast(context, R.string.op_failed_try);
		} else {
			Intent intent = new Intent(context, FanDetailActivity.class);
			intent.putExtra(KEY_FANJUBEAN, item);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanju_detail_activity);
		mItem = (FanBean) getIntent().getSerializableExtra(KEY_FANJUBEAN);
		initView();
		// a FanjuBean only carries the container reference, so the full details are fetched first
		if (mItem instanceof FanjuBean) {
			requestDatas();
		} else {
			updateView();
		}
		// Registration comes after the request is started or the fragment is launched, so onEvent
		// is not called before this line.
		EventBus.getDefault().register(this);
	}

	
	private void initView() {
		mBackView = findViewById(R.id.top_bar_back_ll);
		mTitleTv = findViewById(R.id.top_bar_back_tv);
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onClick");
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		}
	}
	
	private void requestDatas() {
		// The detail request is keyed only by the container id and snum of the partial bean.
		String url = UrlUtil.getFanDetailURL(mItem.containerId, mItem.snum);
		VolleyManager.get(url, null, new IVolleyListener() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
				requestFail();
			}

			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				// A response judged failed stops here without calling requestFail.
				if(JSONParseManager.responseIsFailed(FanDetailActivity.this, response)){return;}
				
				// The parsed object is a plain FanBean, so it replaces the FanjuBean and later
				// code sees the full details.
				FanBean item = JSONParseManager.get(FanBean.class, response, "resource");
				if(item != null){
					mItem = item;
					updateView();
				}else {
					requestFail();
				}
			}
		});
	}
	
	/**
	 * greenrobot EventBus dispatches to public methods named onEvent by parameter type. This one
	 * receives every posted VideoResponseBean and, when its id matches mItem ignoring case, sets
	 * every play source's playURL to the same bean.url.
	 */
	public void onEvent(VideoResponseBean bean) {
		LogUtil.i(tag, "onEvent = " + bean);
		if(bean == null){return;}
		LogUtil.i(tag, "onEvent item id = " + mItem.id + " bean id = " + bean.id);
		if(mItem.id.equalsIgnoreCase(bean.id)){
			for (PlayFromBean playFrom : mItem.playList) {
				playFrom.playURL = bean.url;
			}
		}
	}
	
	private void updateView() {
		// A new fragment is built on each call; its comment URL comes from the resource type and
		// the item id.
		mFragment = FanCommentFragment.instantiateItem(UrlUtil.getComment(StateEvent.sType_Resource, mItem.id), mItem);
		mTitleTv.setText("" + mItem.name);
		launchFragment(mFragment);
	}
	
	private void requestFail() {}

	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
