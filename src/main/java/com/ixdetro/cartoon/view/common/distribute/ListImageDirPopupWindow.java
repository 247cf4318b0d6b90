/*
 * Shows the image folders as a drop-down list and reports the chosen row to a listener. It shares
 * the caller's list rather than copying it, so the selected flags set here are the ones the
 * fragment's list holds. It is full width, 70% of the display height and focusable, and a touch
 * outside it dismisses it.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.adapter.ImageDirAdapter;
import com.ixdetro.cartoon.model.photo.ImageDirBean;
import com.ixdetro.cartoon.util.DeviceUtil;

import java.util.List;

public class ListImageDirPopupWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {

	protected Context mContext;
	protected List<ImageDirBean> mItems;
	private ListView mListView;
	private OnDirSelectedListener mListener;

	public ListImageDirPopupWindow(Context context, View view,
			List<ImageDirBean> items) {
		super(view, WindowManager.LayoutParams.MATCH_PARENT,
				(int) (DeviceUtil.getDisplayH(context) * 0.7), true);
		mContext = context;
		// With a null list mItems stays null, and that null is passed to the adapter.
		if (items != null) {
			mItems = items;
		}
		// A background drawable lets outside touches and the back key dismiss a PopupWindow on
		// older platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		initViews(view);
	}

	private void initViews(View view) {
		mListView = view.findViewById(R.id.image_dir_lv);
		mListView.setAdapter(new ImageDirAdapter(mContext, mItems));
		mListView.setOnItemClickListener(this);
	}

	public interface OnDirSelectedListener {
		void OnDirSelected(int pos);
	};

	public void setOnDirSelectedListener(OnDirSelectedListener listener) {
		this.mListener = listener;
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The listener runs before the flags change; without a listener, a click neither marks a
		// row nor closes the popup.
		if (mListener != null) {
			mListener.OnDirSelected(position);
			for (ImageDirBean itemBean : mItems) {
				itemBean.isSelected = false;
			}
			mItems.get(position).isSelected = true;
			dismiss();
		}

	}

}
