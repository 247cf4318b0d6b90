/*
 * Builds the image-picking grid of a feed post: a 3×3 grid of thumbnails, each with a delete
 * button, followed by an add tile that opens the image picker. Each ImageBean in mFilePaths is
 * drawn by getContentItemView. Views are cached in mImageItemViews under their URL, so a redraw
 * reuses them and only refreshes their index tags. Items whose URL starts with "http:" count as
 * already online and are sent by id. All other items are returned as local paths to upload.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.preview.DistributePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class DistributeFeedImageActivity extends DistributeFeedActivity<ImageBean> {
	private static final String tag = DistributeFeedImageActivity.class.getSimpleName();

	/**
	 * Cache of thumbnail views built so far; each is tagged with its image URL under
	 * R.layout.res_selected_layout, and an entry is removed when its item is deleted through the
	 * dialog.
	 */
	protected List<View> mImageItemViews = new ArrayList<View>();

	public static void launch(Context context, AlbumBean albumBean) {
		Intent intent = new Intent(context, DistributeFeedImageActivity.class);
		intent.putExtra(KEY_ALBUM, albumBean);
		context.startActivity(intent);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.distribute_feed_activity;
	}

	@Override
	protected void initData() {
		// Grid shape, item limit, square aspect ratio and margin are assigned before
		// super.initData() runs.
		row = 3;
		column = 3;
		maxContentCount = ImageSelectedActivity.MAX_IMAGE_COUNT;
		aspectRatio = 1;
		mMargin = 5;
		super.initData();
	}

	@Override
	public void setTitle() {
		mTitle.setText(R.string.feed_distribute_image_title);
	}

	@Override
	protected String getUploadType() {
		return "image";
	}

	@Override
	protected void addChoseFileView() {
		ImageView imageView = new ImageView(this);
		// Padding of a third of the cell on every side leaves the icon in the middle third, e.g. a
		// 300px cell gets 100px padding and a 100px icon.
		int padding = mContentWidth / 3;
		imageView.setPadding(padding, padding, padding, padding);
		// The add tile takes index mFilePaths.size(), the slot right after the last thumbnail.
		setParams(imageView, mFilePaths.size());
		imageView.setImageResource(R.drawable.add_image);
		imageView.setBackgroundResource(R.color.color_bggray);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact match with the limit blocks the picker, which is told how many
				// images are already chosen.
				if (getFilesSize() == maxContentCount) {
					ToastUtil.showToast(v.getContext(), R.string.max_selected);
				} else {
					ImageSelectedActivity.launch(v.getContext(), mAlbumBean.name, getFilesSize());
				}
			}
		});
		mContentGl.addView(imageView);
	}

	@Override
	protected void addContentItemView() {
		for (int i = 0; i < mFilePaths.size(); i++) {
			mContentGl.addView(getContentItemView(i));
		}
	}

	/**
	 * Returns the cached view whose URL tag matches the bean, or inflates a new one. The index
	 * tags are rewritten on reuse because positions shift after a removal: deleting item 0 moves
	 * the old item 1 to index 0. Handlers read the tag when clicked rather than the captured i.
	 */
	private View getContentItemView(int i) {
		final ImageBean imageBean = mFilePaths.get(i);
		for (final View view : mImageItemViews) {
			if (view.getTag(R.layout.res_selected_layout) != null
					&& view.getTag(R.layout.res_selected_layout).toString().equals(imageBean.url)) {
				ImageView imageView = view.findViewById(R.id.iamge_iv);
				View deleteView = view.findViewById(R.id.delete_rl);
				deleteView.setTag(R.id.delete_rl, i);
				imageView.setTag(R.id.iamge_iv, i);
				return view;
			}
		}

		final View view = View.inflate(this, R.layout.res_selected_layout, null);
		setParams(view, i);
		final ImageView image = view.findViewById(R.id.iamge_iv);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
		params.width = mContentWidth;
		params.height = mContentHeight;
		image.setLayoutParams(params);
		image.setTag(R.id.iamge_iv, i);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position comes from the tag at click time, so it stays correct after earlier
				// items are removed.
				int position = (Integer) image.getTag(R.id.iamge_iv);
				DistributePreviewActivity.launch(v.getContext(), (ArrayList) mFilePaths, position);
			}
		});
		GlideUtil.loadImage(this, imageBean.url, image);
		final View deleteView = view.findViewById(R.id.delete_rl);
		RelativeLayout.LayoutParams deleteParam = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
		// The delete button is a square half the cell width.
		deleteParam.width = mContentWidth / 2;
		deleteParam.height = deleteParam.width;
		deleteView.setLayoutParams(deleteParam);
		deleteView.setTag(R.id.delete_rl, i);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.Builder dialog = new CustomAlertDialog.Builder(v.getContext());
				dialog.setTitle(R.string.notice);
				dialog.setMessage("确定要删除资源吗？");
				dialog.setCancelable(true);
				dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The current index is read from the tag, not from the i this view was
						// first built with.
						int index = (Integer) deleteView.getTag(R.id.delete_rl);
						mFilePaths.remove(index);
						mImageItemViews.remove(view);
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
		// This URL tag is the key the reuse loop above matches on.
		view.setTag(R.layout.res_selected_layout, imageBean.url);
		mImageItemViews.add(view);
		return view;
	}

	@Override
	protected ArrayList<String> preDistributeRequest() {
		ArrayList<String> localPaths = new ArrayList<String>();
		for (int i = 0; i < mFilePaths.size(); i++) {
			// Only a literal "http:" prefix marks an item as online; every other URL is treated as
			// a local file.
			if(!mFilePaths.get(i).url.startsWith("http:")){
				localPaths.add(mFilePaths.get(i).url);
			}
		}
		return localPaths;
	}

	@Override
	protected ArrayList<String> getFileId() {
		ArrayList<String> fileIds = new ArrayList<String>();
		for (int i = 0; i < mFilePaths.size(); i++) {
			// One entry per item in list order, with an empty string for local items, so positions
			// line up with getAllFilesUrl.
			fileIds.add(mFilePaths.get(i).url.startsWith("http:")?mFilePaths.get(i).id:"");
		}
		return fileIds;
	}

	@Override
	protected List<String> getAllFilesUrl() {
		List<String> filesUrl = new ArrayList<String>();
		for (ImageBean fileInfo : mFilePaths) {
			filesUrl.add(fileInfo.url);
		}
		return filesUrl;
	}

	@Override
	protected int getOnlineResCount() {
		int count = 0;
		for(int i = 0; i < mFilePaths.size(); i ++){
			if(mFilePaths.get(i).url.startsWith("http:")){
				count++;
			}
		}
		return count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DistributePreviewActivity.REQUEST_CODE:
			// The preview sends back the surviving list after deletions. If that list is missing,
			// mFilePaths stays as it is but the grid is still refreshed.
			if (resultCode == DistributePreviewActivity.DELETE_CODE && data != null) {
				ArrayList<ImageBean> lastFilePaths = (ArrayList<ImageBean>) data.getSerializableExtra(DistributePreviewActivity.KEY_FILEPATHS);
				if (lastFilePaths != null) {
					mFilePaths.clear();
					mFilePaths.addAll(lastFilePaths);
				}
				refreshContent();
			}
			break;

		default:
			break;
		}
	}

}
