/*
 * Lists the device's JPEG and PNG images grouped by folder for the local tab of the image picker,
 * and lets the user switch folders from a popup. initImage queries MediaStore on a background
 * thread and builds one ImageDirBean per parent folder, filling mItems with that folder's files.
 * It then signals mHandler, which puts a combined entry holding the total count first, fills the
 * grid adapter and builds the popup. OnDirSelected rebuilds mItems for the chosen entry and
 * re-marks the images held in mTempSelected. EventBus events keep that selection list, the
 * adapter's selectable state and the preview label in step with the hosting activity. The nested
 * Factory creates the page and its tab, and passes the allowed count as an argument.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.ImagePreviewEvent;
import com.ixdetro.cartoon.eventbus.SelectedCountChangeEvevt;
import com.ixdetro.cartoon.eventbus.SelectedImageEvent;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.model.adapter.ImageSelectedAdapter;
import com.ixdetro.cartoon.model.photo.ImageDirBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.PageWithTabFactory;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class ImageLocationFragemrnt extends GeneralFragment implements
		View.OnClickListener, ListImageDirPopupWindow.OnDirSelectedListener {

	private static final String tag = "ImageLocationFragemrnt";
	private ListImageDirPopupWindow mListImageDirPopupWindow;
	/**
	 * The loader thread fills this list and the main thread reads it; after a successful load,
	 * index 0 is the combined entry and indexes from 1 are folders, which OnDirSelected relies on.
	 */
	public List<ImageDirBean> mImageDirBeans = new ArrayList<ImageDirBean>();
	public ArrayList<ImageBean> mItems = new ArrayList<ImageBean>();
	private final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	/**
	 * Only FINISH_IMAGE_OK changes the page; the fail code only hides the progress bar.
	 */
	private final int FINISH_IMAGE_OK = 0X110;
	private final int FINISH_IMAGE_FAIL = 0X111;
	private Context mContext;
	private int mTotalContent;
	private String mFirstImage;
	private ImageSelectedAdapter mAdapter;
	private TextView mPhotoAlbumNameTv;
	private View mPhotoAlbumNameRl;
	private View mProgressBar;
	private GridView mPhotoAlbumGv;
	private TextView mImagePreviewTv;
	private int mSelectedCount;
	private int mAllowCount;
	/**
	 * Images picked while this page lives, taken from SelectedImageEvent, so that a folder switch
	 * can restore their checked state.
	 */
	public ArrayList<ImageBean> mTempSelected = new ArrayList<ImageBean>();

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressBar.setVisibility(View.GONE);
			// Runs after the loader thread finishes; the progress bar is hidden on either outcome.
			if (msg.what == FINISH_IMAGE_OK && mImageDirBeans != null) {
				mPhotoAlbumNameRl.setVisibility(View.VISIBLE);
				ImageDirBean imageDirBean = new ImageDirBean();
				imageDirBean.name = "所有图片";
				imageDirBean.imageCount = mTotalContent;
				imageDirBean.isSelected = true;
				imageDirBean.firstImagePath = mFirstImage;
				// Index 0 makes the combined entry the first row; for example, folders A with 3
				// images and B with 5 give entries [combined (8), A, B].
				mImageDirBeans.add(0, imageDirBean);
				mPhotoAlbumNameTv.setText(imageDirBean.name);
				mAdapter.clear();
				mAdapter.addItems(mItems);
				// The popup exists only from here on, so a click on the album bar before loading
				// ends does nothing.
				initListDirPopupWindow();
			}
		}
	};

	/**
	 * The tab drawable and text colour are fixed here; allowCount reaches the fragment as an
	 * argument under ALLOW_COUNT_KEY.
	 */
	public static Factory getItems(int tabNameResid, int allowCount) {
		return new Factory(tabNameResid, R.drawable.selector_tab_iamge_selecte,
				R.color.selector_tab_iamge_selecte_name_txt, allowCount);
	}

	public static ImageLocationFragemrnt instantiateItem() {
		return new ImageLocationFragemrnt();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.location_image_fragment, null);
		// The order matters: initView reads mAllowCount from initData, and initImage needs
		// mContext and the progress bar from initView.
		initContext();
		initData();
		initView(view);
		initImage();
		return view;
	}

	private void initData() {
		// Falls back to MAX_IMAGE_COUNT when the argument is absent; Factory.createPage always
		// sets a bundle holding it.
		mAllowCount = getArguments().getInt(ResSelectedActivity.ALLOW_COUNT_KEY, ImageSelectedActivity.MAX_IMAGE_COUNT);
	}

	private void initContext() {
		mContext = getContext();
	}

	private void initImage() {
		// With no mounted card the page stays empty and the progress bar never shows.
		if (!DeviceUtil.isSDCardMounted()) {
			ToastUtil.showToast(getContext(), R.string.sdcard_no_mount);
			return;
		}
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String firstImage = null;
				Cursor cursor = null;
				ContentResolver contentResolver = mContext
						.getContentResolver();
				// Only JPEG and PNG rows are read, in ascending date_modified order.
				cursor = contentResolver.query(IMAGE_URI, null,
						"mime_type=? or mime_type=?", new String[] {
								"image/jpeg", "image/png" }, "date_modified");
				if (cursor == null) {
					ToastUtil.showToast(mContext, R.string.search_fail);
					mHandler.sendEmptyMessage(FINISH_IMAGE_FAIL);
					return;
				}
				LogUtil.i(tag, "image query count = " + cursor.getCount());
				// Folder paths already seen, so each folder gets one entry even when many rows
				// share it.
				ArrayList<String> tempDirs = new ArrayList<String>();
				// A recreated view loads again, so the folders and total of an earlier load go.
				mItems.clear();
				mImageDirBeans.clear();
				mTotalContent = 0;
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					LogUtil.i(tag, "image path = " + path);
					if (firstImage == null) {
						firstImage = path;
					}
					// mFirstImage is set only while it is null, so it keeps the first path it ever
					// received; the combined entry uses it as its cover.
					if (mFirstImage == null) {
						mFirstImage = path;
					}
					File parentFile = new File(path).getParentFile();
					// Paths without a parent folder are skipped and counted nowhere.
					if (parentFile == null)
						continue;
					String dirPath = parentFile.getAbsolutePath();
					if (tempDirs.contains(dirPath))
						continue;
					tempDirs.add(dirPath);
					ImageDirBean imageDirBean = new ImageDirBean();
					imageDirBean.dirPath = dirPath;
					imageDirBean.firstImagePath = path;
					imageDirBean.name = parentFile.getName();
					// The count comes from what createItems returns for the folder under
					// mFilenameFilter, not from cursor rows.
					ArrayList<ImageBean> tempImageBeans = ImageBean
							.createItems(imageDirBean, mFilenameFilter);
					int picSize = tempImageBeans.size();
					mTotalContent += picSize;
					mItems.addAll(tempImageBeans);
					imageDirBean.imageCount = picSize;
					mImageDirBeans.add(imageDirBean);

				}
				cursor.close();
				// The UI update runs on the thread the handler was created with, not on this
				// loader thread.
				mHandler.sendEmptyMessage(FINISH_IMAGE_OK);
			}
		}).start();
	}

	private FilenameFilter mFilenameFilter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String filename) {
			// The suffix match is exact, so ".JPG" does not pass; ".gif" passes here even though
			// the query reads no GIF rows.
			if (filename.endsWith(".jpg") || filename.endsWith(".png")
					|| filename.endsWith(".jpeg") || filename.endsWith(".gif"))
				return true;
			return false;
		}
	};

	private void initView(View view) {

		mPhotoAlbumGv = view.findViewById(R.id.item_gv);
		mProgressBar = view.findViewById(R.id.progress_loading);
		mPhotoAlbumNameTv = view
				.findViewById(R.id.popto_album_name_tv);
		mPhotoAlbumNameRl = view.findViewById(R.id.popto_album_name_rl);
		mImagePreviewTv = view
				.findViewById(R.id.image_selected_preview_tv);
		mAdapter = new ImageSelectedAdapter(getContext());
		// Picking is allowed only while the allowance is above zero; an activity that already
		// holds 9 images gives 0 here.
		mAdapter.setCanSelected(mAllowCount > 0);
		mPhotoAlbumGv.setAdapter(mAdapter);
		mPhotoAlbumNameRl.setOnClickListener(this);
		mImagePreviewTv.setOnClickListener(this);
		updatePreviewTv();
	}

	private void initListDirPopupWindow() {
		View view = View.inflate(mContext, R.layout.image_dir_popwindow_layout,
				null);
		mListImageDirPopupWindow = new ListImageDirPopupWindow(mContext, view,
				mImageDirBeans);
		mListImageDirPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Restores full window opacity, undoing the dimming set in onClick.
						WindowManager.LayoutParams lp = getActivity()
								.getWindow().getAttributes();
						lp.alpha = 1.0f;
						getActivity().getWindow().setAttributes(lp);
					}
				});
		mListImageDirPopupWindow.setOnDirSelectedListener(this);
	}

	/**
	 * Picking is blocked once the count reaches the allowance; with an allowance of 3, a count of
	 * 3 gives false. mAdapter stays null until onCreateView runs.
	 */
	public void onEvent(SelectedCountChangeEvevt event) {
		mSelectedCount = event.getSelectedCount();
		if (mAdapter != null && mAdapter instanceof ImageSelectedAdapter) {
			mAdapter.setCanSelected(event.getSelectedCount() < mAllowCount);
		}
		updatePreviewTv();
	}

	private void updatePreviewTv() {
		// The label shows the count and is clickable only when something is selected.
		if (mSelectedCount > 0) {
			mImagePreviewTv.setText("预览(" + mSelectedCount + ")");
			mImagePreviewTv.setEnabled(true);
		} else {
			mImagePreviewTv.setText("预览");
			mImagePreviewTv.setEnabled(false);
		}
	}

	@Override
	public void OnDirSelected(int position) {
		mItems.clear();
		// Position 0 is the combined entry, rebuilt from every folder at index 1 and above; any
		// other position loads that folder only.
		if (position == 0) {
			if (mImageDirBeans.size() > 1) {
				for (int i = 1; i < mImageDirBeans.size(); i++) {
					mItems.addAll(ImageBean.createItems(mImageDirBeans.get(i),
							mFilenameFilter));
				}
			}
		} else {
			mItems.addAll(ImageBean.createItems(mImageDirBeans.get(position),
					mFilenameFilter));
		}

		// Matching relies on ImageBean.equals; the loop only sets flags to true and never clears
		// them.
		for (ImageBean itemBean : mItems) {
			for (ImageBean sitem : mTempSelected) {
				if (itemBean.equals(sitem))
					itemBean.isSelected = true;
			}
		}

		mPhotoAlbumNameTv.setText(mImageDirBeans.get(position).name);
		mAdapter.clear();
		mAdapter.addItems(mItems);
	}

	public void onEvent(SelectedImageEvent event) {
		// A selected bean is added and an unselected one removed, so this list mirrors the
		// activity's selection.
		if (event == null || event.getImageBean() == null)
			return;
		if (event.getImageBean().isSelected)
			mTempSelected.add(event.getImageBean());
		else
			mTempSelected.remove(event.getImageBean());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popto_album_name_rl:
			if (mListImageDirPopupWindow != null) {
				if (mListImageDirPopupWindow.isShowing()) {
					mListImageDirPopupWindow.dismiss();
				} else {
					// The popup drops below the album bar and the window dims to 0.3 alpha until
					// the dismiss listener restores it.
					mListImageDirPopupWindow.showAsDropDown(v, 0, 0);
					WindowManager.LayoutParams lp = getActivity().getWindow()
							.getAttributes();
					lp.alpha = .3f;
					getActivity().getWindow().setAttributes(lp);
				}
			}
			break;
		case R.id.image_selected_preview_tv:
			// ImageSelectedActivity handles this event and opens the preview of its selection.
			EventBus.getDefault().post(new ImagePreviewEvent());
			break;
		}
	}

	/**
	 * Builds this page and its tab view for the tabbed host, carrying the tab resources and the
	 * allowance.
	 */
	protected static class Factory extends PageWithTabFactory {
		private int mTabNameResId;
		private int mTabBgResId;
		private int mTabTextColorResId;
		private int mAllowCount;

		public Factory(int tabNameResid, int tabBgResId,
				int tabTextColorResId, int allowCount) {
			this.mTabNameResId = tabNameResid;
			this.mTabBgResId = tabBgResId;
			this.mTabTextColorResId = tabTextColorResId;
			this.mAllowCount = allowCount;
		}

		/**
		 * Creates a bundle when none is given and overwrites any ALLOW_COUNT_KEY value already in
		 * it.
		 */
		protected Bundle makeArgs(Bundle args) {
			if (args == null)
				args = new Bundle();
			args.putInt(ResSelectedActivity.ALLOW_COUNT_KEY, mAllowCount);
			return args;
		}

		/**
		 * Protected, so a subclass can return another fragment and still reuse createPage.
		 */
		protected ImageLocationFragemrnt createFragment() {
			return new ImageLocationFragemrnt();
		}

		@Override
		public GeneralFragment createPage(Context context, Bundle args) {
			ImageLocationFragemrnt fragment = createFragment();
			fragment.setArguments(makeArgs(args));
			return fragment;
		}

		protected int getTabBgResId() {
			// A resource id of 0 means unset and falls back to the default drawable;
			// getTabColorResId does the same with the main colour.
			return mTabBgResId == 0 ? R.drawable.selector_tab_home
					: mTabBgResId;
		}

		protected int getTabColorResId() {
			return mTabTextColorResId == 0 ? R.color.main_color
					: mTabTextColorResId;
		}

		@Override
		public View createTab(Context context) {
			View tabView = LayoutInflater.from(context).inflate(
					R.layout.nav_tab, null);
			View selectedView = tabView
					.findViewById(R.id.tab_selected_v);
			selectedView.setBackgroundResource(getTabBgResId());
			TextView tabName = tabView
					.findViewById(R.id.tab_name);
			tabName.setText(mTabNameResId);
			tabName.setTextColor(context.getResources().getColorStateList(
					getTabColorResId()));
			return tabView;
		}
	}
}
