package com.ixdetro.cartoon.view.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;

/**
 * One page of the image preview: a single image, from a URL or a local file path. The image is
 * loaded only when the pager asks for it through update(), once the page is the settled one.
 */
public class ImagePreviewFragment extends GeneralFragment {

	private static final String tag = "ImagePreviewFragment";
	private static final String KEY_URL = "key_url";

	private String mUrl;
	private ImageView mImageView;
	/**
	 * update() came before the view existed; the view loads as soon as it is made.
	 */
	private boolean mNeedUpdate;

	public static ImagePreviewFragment instantiateItem(String url) {
		ImagePreviewFragment fragment = new ImagePreviewFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	public ImagePreviewFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getArguments() == null ? null : getArguments().getString(KEY_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_preview_fragment, container, false);
		mImageView = view.findViewById(R.id.image);
		if (mNeedUpdate) {
			update();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mImageView = null;
	}

	/**
	 * Loads the image into the page.
	 */
	public void update() {
		LogUtil.i(tag, "update url = " + mUrl);
		if (mImageView == null || getActivity() == null) {
			mNeedUpdate = true;
			return;
		}
		mNeedUpdate = false;
		GlideUtil.loadImage(getActivity(), mUrl, mImageView);
	}
}
