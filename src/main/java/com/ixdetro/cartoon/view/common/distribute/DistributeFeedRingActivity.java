/*
 * Ringtone version of the feed post editor. It shows the chosen RtBeans as full-width rows in a
 * single column, separated by 1px divider views, with an add row that opens the ring picker. Row
 * views are cached in mRtItemViews and matched by ring id. A ring counts as online when its
 * ringURL starts with "http:". Deleting a ring first stops playback if that ring is the last one
 * played.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.mananger.MPlayerManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.rt.RtItemView;

import java.util.ArrayList;
import java.util.List;

public class DistributeFeedRingActivity extends DistributeFeedActivity<RtBean> {
	private static final String tag = DistributeFeedRingActivity.class.getSimpleName();

	/**
	 * Cache of built ring rows, matched by getRtId() and shrunk when a row is deleted.
	 */
	private List<RtItemView> mRtItemViews = new ArrayList<RtItemView>();

	public static void launch(Context context, AlbumBean albumBean) {
		Intent intent = new Intent(context, DistributeFeedRingActivity.class);
		intent.putExtra(KEY_ALBUM, albumBean);
		context.startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.distribute_feed_activity;
	}

	@Override
	protected void initData() {
		row = 3;
		column = 1;
		maxContentCount = RingSelectedActivity.MAX_RING_COUNT;
		super.initData();
		// After super.initData(), each row is fixed at 63dp high and full display width.
		mContentHeight = DeviceUtil.dip2px(this, 63);
		mContentWidth = DeviceUtil.getDisplayW(this);
		// Grid rows are doubled minus one to leave space for the dividers, e.g. row 3 becomes 5:
		// three rings plus two dividers.
		row = 2 * row - 1;
	}

	@Override
	public void setTitle() {
		mTitle.setText(R.string.feed_distribute_ring_title);
	}

	@Override
	protected void addChoseFileView() {
		View view = View.inflate(this, R.layout.add_ring_layout, null);
		view.setBackgroundColor(getResources().getColor(R.color.WHITE));
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = DeviceUtil.getDisplayW(this);
		params.height = DeviceUtil.dip2px(this, 63);
		// A 10dp bottom margin separates the add row from the ring list.
		params.setMargins(0, 0, 0, DeviceUtil.dip2px(this, 10));
		view.setLayoutParams(params);
		View addView = view.findViewById(R.id.add_inner_ll);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getFilesSize() == maxContentCount) {
					ToastUtil.showToast(v.getContext(), R.string.max_selected);
				} else {
					RingSelectedActivity.launch(v.getContext(), mAlbumBean.name, getFilesSize());
				}
			}
		});
		mContentGl.addView(view);
	}

	@Override
	protected void initView() {
		super.initView();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentGl.getLayoutParams();
		// Adds a 10dp top margin to the grid after the base view setup.
		params.setMargins(0, DeviceUtil.dip2px(this, 10), 0, 0);
		mContentGl.setLayoutParams(params);
	}

	@Override
	protected void addContentItemView() {
		for (int i = 0; i < mFilePaths.size(); i++) {
			mContentGl.addView(getContentItemView(i));
			// Dividers go only between items, so 3 rings produce ring, line, ring, line, ring.
			if (i != mFilePaths.size() - 1) {
				View view = new View(this);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = 1;
				params.width = mContentWidth;
				view.setLayoutParams(params);
				view.setBackgroundResource(R.color.color_line);
				mContentGl.addView(view);
			}
		}
	}

	/**
	 * Reuses the row whose ring id matches and refreshes its index tag, because deletions shift
	 * positions. Otherwise it inflates a new row, turns its selection badge into a delete button
	 * and caches it.
	 */
	protected RtItemView getContentItemView(int i) {
		final RtBean rtBean = mFilePaths.get(i);
		for (RtItemView view : mRtItemViews) {
			if (view.getRtId().equals(rtBean.id)) {
				RelativeLayout selectedRl = view.findViewById(R.id.item_selected_rl);
				selectedRl.setTag(R.id.item_selected_rl, i);
				return view;
			}
		}

		final RtItemView itemView = (RtItemView) LinearLayout.inflate(this, R.layout.online_rt_item, null);
		itemView.initData(rtBean);
		final RelativeLayout selectedRl = itemView.findViewById(R.id.item_selected_rl);
		ImageView selectedIv = itemView.findViewById(R.id.image_selected_iv);
		selectedIv.setBackgroundResource(R.drawable.feed_delete);
		selectedRl.setVisibility(View.VISIBLE);
		selectedRl.setTag(R.id.item_selected_rl, i);
		selectedRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(v.getContext());
				dialog.setTitle(R.string.notice);
				dialog.setMessage("确定要删除资源吗？");
				dialog.setCancelable(true);
				dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index is read from the tag when the deletion is confirmed, so it
						// reflects shifts from earlier deletions.
						int index = (Integer) selectedRl.getTag(R.id.item_selected_rl);
						// 如果删除的是正在播放的铃声，停止播放
						if (RtItemView.lastPlayRtItemView != null) {
							// Ids are compared ignoring case. The player is stopped before the
							// entry is removed, while index still points at the ring being
							// deleted.
							if (mFilePaths.get(index).id.equalsIgnoreCase(RtItemView.lastPlayRtItemView.getRtId())) {
								MPlayerManager.stopPlayer();
							}
						}
						mFilePaths.remove(index);
						mRtItemViews.remove(itemView);
						refreshContent();
						dialog.dismiss();
					}
				});

				dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.height = mContentHeight;
		params.width = mContentWidth;
		itemView.setLayoutParams(params);
		mRtItemViews.add(itemView);
		return itemView;
	}

	@Override
	protected ArrayList<String> getFileId() {
		ArrayList<String> fileIds = new ArrayList<String>();
		for(int i = 0; i < mFilePaths.size(); i++){
			// One entry per ring in list order, with an empty string for local rings, keeping
			// positions aligned with getAllFilesUrl.
			fileIds.add(mFilePaths.get(i).ringURL.startsWith("http:")?mFilePaths.get(i).id:"");
		}
		return fileIds;
	}

	@Override
	protected List<String> getAllFilesUrl() {	
		List<String> filesUrl = new ArrayList<String>();
		for(RtBean fileInfo:mFilePaths){
			filesUrl.add(fileInfo.ringURL);
		}
		return filesUrl;
	}

	@Override
	protected int getOnlineResCount() {
		int count = 0;
		for(int i = 0; i < mFilePaths.size(); i ++){
			if(mFilePaths.get(i).ringURL.startsWith("http:")){
				count++;
			}
		}
		return count;	}

	@Override
	protected String getUploadType() {
		return "ring";
	}

	@Override
	protected ArrayList<String> preDistributeRequest() {
		// Capacity is presized to the full list, the most entries it can hold when no ring is
		// online.
		ArrayList<String> localPaths = new ArrayList<String>(mFilePaths.size());
		for(int i = 0; i < mFilePaths.size(); i++){
			if(!mFilePaths.get(i).ringURL.startsWith("http:")){
				localPaths.add(mFilePaths.get(i).ringURL);
			}
		}
		return localPaths;
	}
}
