/*
 * Detail screen for one feed entry. It reads a FeedBean from the launching Intent and titles the
 * top bar with the name of its first album. It then hosts a FeedDetailFragment that lists the
 * entry's comments. onCreate calls initData before initView because initView reads mItem.
 */
package com.ixdetro.cartoon.view.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.util.Util;

public class FeedDetailActivity extends GeneralActivity implements View.OnClickListener {

	private static final String tag = "FeedDetailActivity";
	private FeedBean mItem;

	protected static final String KEY_FEEDBEAN = "key_feed_bean";
	private FeedDetailFragment mFragment;
	private View mBackView;
	private TextView mBackTitleTv;

	/**
	 * The bean travels as a Serializable extra under KEY_FEEDBEAN, which initData reads back.
	 */
	public static void launch(Context context, FeedBean item) {
		Intent intent = new Intent(context, FeedDetailActivity.class);
		intent.putExtra(KEY_FEEDBEAN, item);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_detail_activity);
		initData();
		initView();
	}

	private void initData() {
		mItem = (FeedBean) getIntent().getSerializableExtra(KEY_FEEDBEAN);
	}
	
	private void initView() {
		mBackView = findViewById(R.id.top_bar_back_ll);
		mBackTitleTv = findViewById(R.id.top_bar_back_tv);
		mBackView.setOnClickListener(this);
		
		// The title is set only when the first album exists and is non-null; otherwise the top bar
		// keeps its layout text.
		if(mItem != null && !Util.listIsEmpty(mItem.albumBeans)){
			AlbumBean bean = mItem.albumBeans.get(0);
			if(bean != null){
				mBackTitleTv.setText(bean.name);
			}
		}
		
		// The comment URL is built from the feed type and the entry id, and the bean is handed to
		// the fragment as well.
		mFragment = FeedDetailFragment.instantiateItem(UrlUtil.getComment(StateEvent.sType_Feed, mItem.id), mItem);
		launchFragment(mFragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		}
	}

}
