/*
 * Inflation calls onFinishInflate, which looks up the child views and wires the up button. An
 * adapter then calls setComment for each row, and that redraws the name, time, avatar, text, up
 * state and rings from the bean. A tap on the up button records the up, bumps the count and
 * redraws only the up part. Rows are reused, so every update sets each field again rather than
 * relying on earlier values.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.KVManager;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.TimeUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.rt.RtItemView;

/**
 * One comment row (root of comment_item): author avatar and name, time, text (with the replied
 * user), attached rings, and an up button. An up is kept only locally, in KVManager, once per
 * user and device.
 */
public class CommentItemView extends RelativeLayout implements View.OnClickListener {

	private static final String tag = "CommentItemView";

	/**
	 * setComment sets this and onClick reads it, so a row must be bound before its up button is
	 * tapped.
	 */
	private CommentBean mItem;

	private ImageView mAvatarIv;
	private TextView mNameTv;
	private TextView mTimeTv;
	private TextView mContentTv;
	private View mUpLayout;
	private ImageView mUpIconIv;
	private TextView mUpTv;
	private GridLayout mRingGl;

	public CommentItemView(Context context) {
		super(context);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mAvatarIv = findViewById(R.id.comment_avatar_iv);
		mNameTv = findViewById(R.id.comment_user_name_tv);
		mTimeTv = findViewById(R.id.comment_user_time_tv);
		mContentTv = findViewById(R.id.comment_content_tv);
		mUpLayout = findViewById(R.id.comment_layout_ll);
		mUpIconIv = findViewById(R.id.comment_icon_iv);
		mUpTv = findViewById(R.id.comment_up_tv);
		mRingGl = findViewById(R.id.comment_gl);

		// Only the up button takes clicks; a tap elsewhere reaches the list's item click (reply).
		mUpLayout.setOnClickListener(this);
	}

	public void setComment(CommentBean bean) {
		// A null bean is stored, but the views keep showing the previous comment.
		mItem = bean;
		if (mItem != null) {
			updateView();
		}
	}

	private void updateView() {
		mNameTv.setText(mItem.author.name + "");
		mTimeTv.setText(TimeUtil.createTime(getContext(), mItem.time));
		GlideUtil.loadImageShape(getContext(), mItem.author.avatar, mAvatarIv, 1, 3);

		if (mItem.receiver != null) {
			// A reply reads as the localized reply word, a space, @ and the receiver's name, a
			// colon, then the text, e.g. "Reply @name: nice".
			mContentTv.setText(getResources().getString(R.string.reply) + " @" + mItem.receiver.name + ": " + mItem.comment);
		} else {
			mContentTv.setText(mItem.comment + "");
		}

		updateUpView();
		updateRingView();
	}

	private void updateUpView() {
		// Either source counts: with isup false but a local mark for this id, the button still
		// shows as selected.
		boolean isUp = mItem.isup || KVManager.isUpLocalCache(getContext(), mItem.id);
		mUpLayout.setSelected(isUp);
		mUpIconIv.setSelected(isUp);
		mUpTv.setText("" + mItem.ups);
	}

	/**
	 * Rings attached to the comment, one row each, as in the feed detail header.
	 */
	private void updateRingView() {
		// Clearing first matters because a reused row still holds the ring views of its previous
		// comment.
		mRingGl.removeAllViews();
		if (mItem.rtBeans.isEmpty()) {
			mRingGl.setVisibility(GONE);
			return;
		}
		mRingGl.setVisibility(VISIBLE);
		// One column and one row per ring: for example, three rings give a 3x1 grid, each row
		// rt_item_height tall with 3dp above it.
		mRingGl.setRowCount(mItem.rtBeans.size());
		mRingGl.setColumnCount(1);
		int size = getResources().getDimensionPixelSize(R.dimen.rt_item_height);
		int topMargin = DeviceUtil.dip2px(getContext(), 3);
		for (RtBean rtBean : mItem.rtBeans) {
			RtItemView rtItemView = (RtItemView) LinearLayout.inflate(getContext(), R.layout.rt_item, null);
			rtItemView.initData(rtBean);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = GridLayout.LayoutParams.MATCH_PARENT;
			params.height = size;
			params.topMargin = topMargin;
			rtItemView.setLayoutParams(params);
			mRingGl.addView(rtItemView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_layout_ll:
				// One up per comment: a second tap only says it is already upped.
				if (mItem.isup || KVManager.isUpLocalCache(getContext(), mItem.id)) {
					ToastUtil.showToast(getContext(), R.string.is_uped);
				} else {
					KVManager.putUpComment(getContext(), mItem.id);
					mItem.isup = true;
					// Only the local bean changes here. The shown count goes up by one, e.g. from
					// 4 to 5, and the next rebind keeps it because isup is now true.
					mItem.ups = mItem.ups + 1;
					updateUpView();
					ToastUtil.showToast(getContext(), R.string.comment_up_successed);
				}
				break;
			default:
				break;
		}
	}
}
