/*
 * Shows the comment list for one feed entry, with a header built from the whole FeedBean.
 * instantiateItem stores the comment URL, an auto-request flag and the bean as arguments, and
 * initData restores the bean into mItem. New comments, sharing and comment-event filtering take
 * their values from mItem. Where an album is needed, only the first entry of albumBeans is used.
 */
package com.ixdetro.cartoon.view.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.AddCommentEvent;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.view.common.AddCommentActivity;
import com.ixdetro.cartoon.view.common.CommentListFragment;
import com.ixdetro.util.Util;

public class FeedDetailFragment extends CommentListFragment implements View.OnClickListener {

	private static final String tag = "FeedDetailFragment";
	protected static final String KEY_FEEDBEAN = "key_feed_bean";
	private FeedBean mItem;
	private FeedDetailHeaderView mHeaderView;

	public static FeedDetailFragment instantiateItem(String requestURL,
			FeedBean item) {
		Bundle args = new Bundle();
		args.putString("key_request_url", requestURL);
		args.putBoolean("key_auto_request", true);
		args.putSerializable(KEY_FEEDBEAN, item);
		FeedDetailFragment fragment = new FeedDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	protected void initData() {
		super.initData();
		// mItem stays null until this runs, and the overrides below dereference it.
		mItem = (FeedBean) getArguments().getSerializable(KEY_FEEDBEAN);
	}
	
	@Override
	protected void addHeaderView() {
		super.addHeaderView();
		// Unlike the fan screen, the header is added unconditionally, and the view itself receives
		// the whole bean.
		mHeaderView = (FeedDetailHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.feed_detail_header_view, null);
		mHeaderView.setFeed(mItem);
		mListView.addHeaderView(mHeaderView);
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
	}


	@Override
	protected void launchCommentActivity(CommentBean comment) {
		// With no albums the album id stays an empty string; otherwise it is the first album's id.
		String albumId = "";
		if(mItem != null && !Util.listIsEmpty(mItem.albumBeans)){
			albumId = mItem.albumBeans.get(0).id;
		}
		AddCommentActivity.launch(getContext(), StateEvent.sType_Feed, mItem.id, albumId, comment);
	}


	@Override
	protected void showSharePop(View v) {
		// Title and message both start as the feed description. With at least one album they
		// become that album's title and description. For example, an album titled "A" with
		// description "B" shares as "A" / "B".
		String title = mItem.desc;
		String msg = mItem.desc;
		if(!Util.listIsEmpty(mItem.albumBeans)){
			title = mItem.albumBeans.get(0).title;
			msg = mItem.albumBeans.get(0).desc;
		}
		// The sharing user's avatar is passed as the image.
		PopWindowManager.showSharePop(v, mItem.user.avatar, StateEvent.sType_Feed, mItem.id, title, msg);
	}
	
	@Override
	protected boolean currentEventBus(AddCommentEvent event) {
		// Only events for this feed entry count, with ids compared ignoring case.
		return mItem.id.equalsIgnoreCase(event.contentId);
	}

}
