/*
 * Feeds adapter for a user's uploads. Each row view is built and refreshed by the bean's own view
 * holder, and recycled rows are found through a holder in the view tag. More items are requested
 * once a row near the end is shown.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.util.LogUtil;

public class UserUploadFeedsAdapter extends FeedsAdapter{

	private static final String tag = "UserUploadFeedsAdapter";

	private OnDeleteListener mListener;

	private boolean mShowDeleteView;

	public UserUploadFeedsAdapter(Context context) {
		super(context);
	}

	public void setOnDeleteListener(OnDeleteListener listener){
		mListener = listener;
	}
	public void showDeleteView(boolean show){
		mShowDeleteView = show;
	}

	public interface OnDeleteListener{
		public void onDelete(FeedBean bean,int position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		FeedBean bean =  mItems.get(position);
		if(convertView==null){
			// The bean's view holder creates the row, and the wrapping holder kept in the tag lets
			// a recycled convertView be reused.
			view= bean.getViewHolder().createView(mContext,position, bean);
			ViewHolder holder = new ViewHolder();
			holder.view = view;
			view.setTag(holder);
		}else{
			ViewHolder holder = (ViewHolder)convertView.getTag();
			view  = holder.view;
			LogUtil.i(tag,"getView holder usage");
		}
		// Runs for both new and recycled rows, so every shown row reflects the bean at this
		// position.
		bean.getViewHolder().updateView(view,position, bean);

		// With 20 items, positions 17 to 19 trigger a request while mHasMore is true.
		if(position >= getCount() -3 && mHasMore){
			needRequestItems();
		}
		return view;
	}

}
