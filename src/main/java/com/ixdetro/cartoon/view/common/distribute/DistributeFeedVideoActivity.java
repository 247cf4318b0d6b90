/*
 * Lets the user pick videos and optional ring tones for one album post, shows them in two grids,
 * and reports upload data to the DistributeFeedActivity base class. Videos live in the inherited
 * mFilePaths and rings in mRingFiles. refreshContent rebuilds the video grid through the base
 * class and then the ring list through refreshRing. Item views are cached by media id in
 * mVideoItemViews and mRtItemViews and reused across rebuilds, with each view's position tag
 * rewritten so click handlers index the current list. Picker results for rings come back through
 * onActivityResult; the base class reads the lists through getFileId, getAllFilesUrl,
 * getOnlineResCount and preDistributeRequest.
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
import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.cartoon.view.rt.RtItemView;
import com.ixdetro.util.Util;
import com.ixdetro.video.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class DistributeFeedVideoActivity extends DistributeFeedActivity<VideoBean> {
	private static final String tag = "DistributeFeedVideoActivity";
	/**
	 * Selected ring tones, kept after the videos in every list built for upload; capped at
	 * maxRingCount when picker results are added.
	 */
	private List<RtBean> mRingFiles = new ArrayList<>();
	private View mRingLl;
	private GridLayout mRingGl;
	private int maxRingCount;
	protected int mRingWidth, mRingHeight;
	/**
	 * Cache of inflated video item views, each tagged under R.layout.res_selected_layout with its
	 * video id; entries leave only through the delete dialog.
	 */
	protected List<View> mVideoItemViews = new ArrayList<>();
	/**
	 * Cache of ring item views matched by RtItemView.getRtId(); entries leave only through the
	 * ring delete dialog.
	 */
	protected List<RtItemView> mRtItemViews = new ArrayList<>();
	/**
	 * The album travels under KEY_ALBUM; the chooser callbacks read mAlbumBean.name.
	 */
	public static void launch(Context context, AlbumBean albumBean) {
		Intent intent = new Intent(context, DistributeFeedVideoActivity.class);
		intent.putExtra(KEY_ALBUM, albumBean);
		context.startActivity(intent);
	}

	@Override
	protected void initData() {
		// Grid and size settings are assigned before super.initData(), so that call runs with
		// these values in place: one row of two video cells, items 1.5046729 times as wide as
		// tall, and ring rows 63dp tall at full display width.
		row = 1;
		column = 2;
		maxContentCount = VideoSelectedActivity.MAX_VIDEO_COUNT;
		mMargin = 10;
		aspectRatio = 1.5046729f;
		maxRingCount = RingSelectedActivity.MAX_RING_COUNT;
		mRingHeight = DeviceUtil.dip2px(this, 63);
		mRingWidth = DeviceUtil.getDisplayW(this);
		super.initData();
	}
	@Override
	protected void initView() {
		mRingLl = findViewById(R.id.distribute_ring_ll);
		mRingGl = findViewById(R.id.distribute_ring_gl);
		// Five rows in one column hold ring rows, divider lines and the add row, stacked
		// vertically.
		mRingGl.setRowCount(5);
		mRingGl.setColumnCount(1);
		// The cast only works if the ring grid's parent in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRingGl.getLayoutParams();
		params.setMargins(0, DeviceUtil.dip2px(this, 10), 0, 0);
		mRingGl.setLayoutParams(params);
		super.initView();
	}
	
	@Override
	protected String getUploadType() {
		// Any ring turns the upload into "mixin"; with none it is "video".
		return mRingFiles.size()>0?"mixin":"video";
	}

	@Override
	protected int getContentViewId() {
		return R.layout.distribute_video_feed_activity;
	}

	@Override
	public void setTitle() {
		mTitle.setText(R.string.feed_distribute_video_title);
	}
	
	@Override
	protected void refreshContent() {
		// The ring area is hidden first; refreshRing, run after the base refresh, shows it again
		// only when getFilesSize() is above zero.
		mRingLl.setVisibility(View.GONE);
		super.refreshContent();
		refreshRing();
	}

	@Override
	protected int getImageNum() {
		return 0;
	}

	@Override
	protected int getVideoNum() {
		return mFilePaths.size();
	}

	@Override
	protected int getRingNum() {
		return mRingFiles.size();
	}
	protected void refreshRing() {
		if (getFilesSize() > 0) {
			mRingLl.setVisibility(View.VISIBLE);
		} else {
			mRingLl.setVisibility(View.GONE);
		}
		// All rows are cleared and rebuilt, so cached ring views are re-added in current list
		// order.
		mRingGl.removeAllViews();
		int size = mRingFiles.size();
		if (size == 0) {
			addRingChoseFileView();
		} else {
			addRingContentItemView();
			// The add row is left off once the list reaches maxRingCount.
			if (size < maxRingCount) {
				addRingChoseFileView();
			}
		}
	}
	protected void addRingChoseFileView() {
		View choseFileView = View.inflate(this, R.layout.add_ring_layout, null);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = mRingWidth;
		params.height = mRingHeight;
		params.setMargins(0, 0, 0, 0);
		choseFileView.setLayoutParams(params);
		View addView = choseFileView.findViewById(R.id.add_ll);
		addView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The current count is passed on to RingSelectedActivity, so the picker knows how
				// many rings are already chosen.
				if(mRingFiles.size() == maxRingCount) {
					ToastUtil.showToast(v.getContext(), R.string.max_selected);
				} else {
                    RingSelectedActivity.launchVideoWithRing(v.getContext(), mAlbumBean.name, mRingFiles.size());
				}
			}
		});
		mRingGl.addView(choseFileView);
	}
	protected void addRingContentItemView() {
		for (int i = 0; i < mRingFiles.size(); i++) {
			mRingGl.addView(getRingItemView(i));
			// A 1px line follows each ring whose index is below maxRingCount - 1. Example with a
			// limit of 3 and two rings: indexes 0 and 1 both get a line, so the add row sits under
			// a line; a full list of three rows gets two lines, five rows in all.
			if (i < maxRingCount - 1) {
				View line = new View(this);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = 1;
				params.width = mRingWidth;
				line.setLayoutParams(params);
				line.setBackgroundResource(R.color.color_line);
				mRingGl.addView(line);
			}
			
		}
	}
	@Override
	protected void addChoseFileView() {
		ImageView image = new ImageView(this);
		// Padding of a third of the cell height on every side leaves the add icon in the middle
		// third of the cell.
		int padding = mContentHeight / 3;
		image.setPadding(padding, padding, padding, padding);
		// Passing the current video count as the index puts the add button in the slot right after
		// the last video.
		setParams(image, mFilePaths.size());
		image.setImageResource(R.drawable.add_image);
		image.setBackgroundResource(R.drawable.gray_radius_bg);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (getFilesSize() == maxContentCount) {
					ToastUtil.showToast(v.getContext(), R.string.max_selected);
				} else {
					VideoSelectedActivity.launch(v.getContext(), mAlbumBean.name, getFilesSize());
				}
			}

        });
		mContentGl.addView(image);
	}

	@Override
	protected void addContentItemView() {
		for (int i = 0; i < mFilePaths.size(); i++) {
			mContentGl.addView(getContentItemView(i));
		}
	}
	private View getContentItemView(int i) {
		final VideoBean item = mFilePaths.get(i);
		View resItemView = null;
		// reuse an existing view for the same video and refresh its position tags
		for (View view : mVideoItemViews) {
			// A cached view matches when its tag equals the video id; its image and delete tags
			// are set to the new index i, because a deletion earlier in the list shifts every
			// later position.
			if (view.getTag(R.layout.res_selected_layout) != null && view.getTag(R.layout.res_selected_layout).toString().equals(item.id)) {
				resItemView = view;
				ImageView image = resItemView.findViewById(R.id.iamge_iv);
				View deleteView = resItemView.findViewById(R.id.delete_rl);
				image.setTag(R.id.iamge_iv, i);
				deleteView.setTag(R.id.delete_rl,i);
				return resItemView;
			}
		}
		if (resItemView == null) { 
			// A new view is built only for a video with no cached view; it is tagged with the
			// video id below and added to the cache.
			resItemView = View.inflate(this, R.layout.res_selected_layout, null);
			setParams(resItemView, i);
			final ImageView image = resItemView.findViewById(R.id.iamge_iv);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			params.width = mContentWidth;
			params.height = mContentHeight;
			image.setLayoutParams(params);
			image.setTag(R.id.iamge_iv, i);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read from the tag at click time, not captured, so it follows
					// the index rewritten on reuse.
					int position = (Integer) image.getTag(R.id.iamge_iv);
					// Videos flagged isWebOpen open their originURL in a landscape web page; all
					// others go to the video player.
					if(mFilePaths.get(position).isWebOpen()){
						WebActivity.launchHorizontal(v.getContext(), mFilePaths.get(position).originURL);
					}else{
						VideoPlayerActivity.launch(v.getContext(), mFilePaths.get(position));
					}
				}
			});
			GlideUtil.loadImageShape(this, item.getCoverUrl(this), image, 1);
			final View contentView = resItemView;

			final View deleteView = resItemView.findViewById(R.id.delete_rl);
			params = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
			// The delete button is a square half the cell width.
			params.width = mContentWidth / 2;
			params.height = params.width;
			deleteView.setLayoutParams(params);
			deleteView.setTag(R.id.delete_rl,i);
			deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(v.getContext()); 
					customBuilder.setTitle(R.string.notice);
					customBuilder.setMessage("确定要删除资源吗？");
					customBuilder.setCancelable(true);
					customBuilder.setPositiveButton(R.string.delete, 
									new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, 
												int which) {
											
											// Removes by the current tag index, drops the cached
											// view so the video gets a fresh view if picked again,
											// then rebuilds both grids.
											int currentPosition = (Integer) deleteView.getTag(R.id.delete_rl);
											mFilePaths.remove(currentPosition);
											mVideoItemViews.remove(contentView);
											refreshContent();
											dialog.dismiss(); 
										}
									});
					customBuilder.setNegativeButton(R.string.cancel, 
									new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, 
												int which) { 
											dialog.dismiss(); 
										} 
									}); 
					customBuilder.show();
				}
			});
			resItemView.setTag(R.layout.res_selected_layout, item.id);
			mVideoItemViews.add(resItemView);
		}
		return resItemView;
	}
	private RtItemView getRingItemView(int i) {
		RtItemView rtItemView = null;
		RtBean item = mRingFiles.get(i);
		// reuse an existing view for the same ring and refresh its position tag
		for (RtItemView view : mRtItemViews) {
			// Cached ring views are matched by ring id; on a match only the delete overlay's
			// position tag is refreshed.
			if (item.id.equals(view.getRtId())) {
				rtItemView = view;
				RelativeLayout selectedRl = rtItemView.findViewById(R.id.item_selected_rl);
				selectedRl.setTag(R.id.item_selected_rl, i);
				return rtItemView;
			}
		}
		if (rtItemView == null) { 
			rtItemView = (RtItemView) LinearLayout.inflate(this, R.layout.online_rt_item, null);
			rtItemView.setBackgroundColor(getResources().getColor(R.color.color_bggray));
			rtItemView.initData(item); 
			final RtItemView itemView = rtItemView;
			final RelativeLayout selectedRl = rtItemView.findViewById(R.id.item_selected_rl);
			ImageView selectedIv = rtItemView.findViewById(R.id.image_selected_iv);
			selectedIv.setBackgroundResource(R.drawable.feed_delete);
			// The selection overlay is always shown here and carries the delete icon, turning it
			// into the ring's delete button.
			selectedRl.setVisibility(View.VISIBLE);
			selectedRl.setTag(R.id.item_selected_rl, i);
			selectedRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomAlertDialog.Builder customBuilder = new CustomAlertDialog.Builder(v.getContext()); 
					customBuilder.setTitle(R.string.notice);
					customBuilder.setMessage("确定要删除资源吗？");
					customBuilder.setCancelable(true);
					customBuilder.setPositiveButton(R.string.delete, 
									new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, 
												int which) { 
											int position = (Integer) selectedRl.getTag(R.id.item_selected_rl);
							            	// If the ring being deleted is the one last played,
							            	// matched by id ignoring case, playback stops before
							            	// the entry is removed.
							            	if (RtItemView.lastPlayRtItemView != null) {
												if (mRingFiles.get(position).id.equalsIgnoreCase(RtItemView.lastPlayRtItemView.getRtId())) {
													MPlayerManager.stopPlayer();
												}
							            	}
							            	mRingFiles.remove(position);
											mRtItemViews.remove(itemView);
							            	// refreshContent rebuilds the video grid as well,
							            	// since ring-area visibility depends on the video
							            	// count.
							            	refreshContent();
											dialog.dismiss(); 
										}
									});
					customBuilder.setNegativeButton(R.string.cancel, 
									new DialogInterface.OnClickListener() { 
										public void onClick(DialogInterface dialog, 
												int which) { 
											dialog.dismiss(); 
										} 
									}); 
					customBuilder.show();
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.height = mRingHeight;
			params.width = mRingWidth;
			rtItemView.setLayoutParams(params);
			mRtItemViews.add(rtItemView);
		}
		return rtItemView;
	}
	

	@Override
	public List<RtBean> getRingFiles() {
		return mRingFiles;
	}

	@Override
	protected ArrayList<String> getFileId() {
		// One entry per file, videos first, then rings: the id of an online file or an empty
		// string for a local one, so the list lines up index for index with getAllFilesUrl.
		ArrayList<String> mediaIds = new ArrayList<String>();
		for (int i = 0; i < mFilePaths.size(); i++) {
			// A video counts as online when any of videoURL, originURL or pageUrl starts with
			// exactly "http:"; a null field would throw here.
			boolean online = mFilePaths.get(i).videoURL.startsWith("http:") || mFilePaths.get(i).originURL.startsWith("http:") 
					|| mFilePaths.get(i).pageUrl.startsWith("http:");
			mediaIds.add(online?mFilePaths.get(i).id:"");
		}
		for (int i = 0; i < mRingFiles.size(); i++) {
			mediaIds.add(mRingFiles.get(i).ringURL.startsWith("http:")?mRingFiles.get(i).id:"");
		}
		return mediaIds;
	}

	@Override
	protected List<String> getAllFilesUrl() {
		List<String> allFilesUrl = new ArrayList<>();
		// Video URLs come first, then ring URLs, the same order used by getFileId and
		// preDistributeRequest.
		for (VideoBean file : mFilePaths) {
			allFilesUrl.add(file.videoURL);
		}
		for (RtBean file : mRingFiles) {
			allFilesUrl.add(file.ringURL);
		}
		return allFilesUrl;
	}

	@Override
	protected int getOnlineResCount() {
		int count = 0;
		// Uses the same online rule as getFileId, so the count equals the number of non-empty ids
		// there.
		for (int i = 0; i < mFilePaths.size(); i++) {
			boolean online = mFilePaths.get(i).originURL.startsWith("http:") || mFilePaths.get(i).videoURL.startsWith("http:")
					|| mFilePaths.get(i).pageUrl.startsWith("http:");
			if (online) {
				count ++;
			}
		}
		for (int i = 0; i < mRingFiles.size(); i++) {
			if (mRingFiles.get(i).ringURL.startsWith("http:")) {
				count ++;
			}
		}
		return count;
	}

	@Override
	protected ArrayList<String> preDistributeRequest() {
		ArrayList<String> localPaths = new ArrayList<String>(mFilePaths.size());
		for (int i = 0; i < mFilePaths.size(); i++) {
			// Only videoURL is tested here; a video is treated as local whenever its videoURL
			// lacks the "http:" prefix, whatever its other two URLs hold.
			if (!mFilePaths.get(i).videoURL.startsWith("http:")) {
				localPaths.add(mFilePaths.get(i).videoURL);
			}
		}
		for (int i = 0; i < mRingFiles.size(); i++) {
			if (!mRingFiles.get(i).ringURL.startsWith("http:")) {
				localPaths.add(mRingFiles.get(i).ringURL);
			}
		}
		return localPaths;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the ring picker's request and result codes are handled here; other results go to
		// the superclass call above.
		if (requestCode == ResSelectedActivity.REQUEST_RING_CODE && resultCode == ResSelectedActivity.RESULT_RING_CODE) {
			if (data != null) {
				ArrayList<RtBean> rtBeans = (ArrayList<RtBean>) data.getSerializableExtra(ResSelectedActivity.SELECTED_RETURN_KEY);
				// Logs an empty size when the extra is missing.
				LogUtil.i(tag,"RtBean size = "+(rtBeans==null?"":rtBeans.size()));
				if (!Util.listIsEmpty(rtBeans)) {
					 mRingFiles.addAll(rtBeans);
					 // New rings are appended, then the list is cut back to the first maxRingCount
					 // entries, so earlier picks win. Example with a limit of 4: two chosen plus
					 // three returned gives 5, and the last returned ring is dropped.
					 if (mRingFiles.size() > maxRingCount) {
						 mRingFiles = mRingFiles.subList(0, maxRingCount);
					 }
					 // Only the ring list is rebuilt; the video grid does not depend on rings.
					 refreshRing();
				 }
			}
		}
	}
}
