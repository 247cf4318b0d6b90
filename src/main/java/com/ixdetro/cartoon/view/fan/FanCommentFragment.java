/*
 * Shows the comment list for one fan resource and puts a header of its play sources above the
 * comments. The list comes from CommentListFragment. instantiateItem packs the comment URL, an
 * auto-request flag and the FanBean into the fragment arguments. initData restores the bean into
 * mItem. The header, the comment launcher, the share popup and the comment-event filter all read
 * mItem.
 */
package com.ixdetro.cartoon.view.fan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.AddCommentEvent;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.model.FanBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.AddCommentActivity;
import com.ixdetro.cartoon.view.common.CommentListFragment;
import com.ixdetro.util.Util;

public class FanCommentFragment extends CommentListFragment implements View.OnClickListener {

	private static final String tag = "FanCommentFragment";
	protected static final String KEY_FANBEAN = "key_fan_bean";
	private FanBean mItem;
	private FanDetailHeaderView mHeaderView;

	/**
	 * The FanBean goes in through putSerializable, so FanBean has to be Serializable to compile
	 * here; initData reads it back under KEY_FANBEAN.
	 */
	public static FanCommentFragment instantiateItem(String requestURL,
			FanBean item) {
		Bundle args = new Bundle();
		args.putString("key_request_url", requestURL);
		args.putBoolean("key_auto_request", true);
		args.putSerializable(KEY_FANBEAN, item);
		FanCommentFragment fragment = new FanCommentFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	protected void initData() {
		super.initData();
		// mItem is null until this line runs, and every override below dereferences it.
		mItem = (FanBean) getArguments().getSerializable(KEY_FANBEAN);
	}
	
	@Override
	protected void addHeaderView() {
		super.addHeaderView();
		// With no bean or an empty play list, no header is added, but the comments are still
		// listed.
		if (mItem == null || Util.listIsEmpty(mItem.playList)) {return;}
		// The cast only succeeds if the root element of fanju_detail_header_view is a
		// FanDetailHeaderView; the null parent leaves layout params to the list.
		mHeaderView = (FanDetailHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.fanju_detail_header_view, null);
		mHeaderView.set(mItem.playList, mItem.name);
		mListView.addHeaderView(mHeaderView);
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
	}

	@Override
	protected boolean currentEventBus(AddCommentEvent event) {
		LogUtil.i(this, "event.contentId = " + event.contentId + " mItem.id = " + mItem.id);
		// Only comment events for this item count; ids match ignoring case, so "AB12" matches
		// "ab12".
		return mItem.id.equalsIgnoreCase(event.contentId);
	}

	@Override
	protected void launchCommentActivity(CommentBean comment) {
		AddCommentActivity.launch(getContext(), StateEvent.sType_Resource, mItem.id, mItem.albumId, comment);
	}

	@Override
	protected void showSharePop(View v) {
		// The image argument is the literal "imageurl", and the item name serves as both share
		// title and message.
		PopWindowManager.showSharePop(v, "imageurl", StateEvent.sType_Resource, mItem.id, mItem.name, mItem.name);
	}
}
