/*
 * Gives a feed item's action panel: comment, like, unlike, favourite and delete buttons with
 * counters, a share view and a stacked list of albums. setFeed binds a FeedBean, and updateView
 * copies its flags and counts into the buttons and builds the album cells. Taps on like, unlike or
 * favourite flip the button's selected state and call requestState. The response listeners set in
 * initView then use that selected state to adjust the bean's counts and flags. Comment and delete
 * taps go straight to the OnOpClickListener, and album taps go to the OnAlbumClickListener.
 */
package com.ixdetro.cartoon.view.popwindow;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.FavFeedEvent;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.StateLinearLayout;
import com.ixdetro.cartoon.view.common.StateLinearLayout.OnResponseListener;
import com.ixdetro.cartoon.view.common.share.ShareView;

import de.greenrobot.event.EventBus;

public class FeedPopView extends RelativeLayout implements View.OnClickListener {

	private static final String tag = "FeedPopView";
	private View mOpCommentView;
	private StateLinearLayout mOpUpView;
	private StateLinearLayout mOpDownView;
	private StateLinearLayout mOpFavView;
	private StateLinearLayout mDeleteView;
	private OnOpClickListener mOpClickListener;
	private ShareView mShareView;
	private FeedBean mItem;
	private TextView mOpCommentTV;
	private TextView mOpUpTV;
	private TextView mOpDownTV;
	private TextView mOpFavTV;
	private GridLayout mAlbumGl;
	private OnAlbumClickListener mAlbumClickListener;

	public FeedPopView(Context context) {
		super(context);
	}

	public FeedPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FeedPopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FeedPopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mOpCommentView = findViewById(R.id.feed_op_comment_ll);
		mOpUpView = findViewById(R.id.feed_op_up_ll);
		mOpDownView = findViewById(R.id.feed_op_down_ll);
		mOpFavView = findViewById(R.id.feed_op_fav_ll);
		mDeleteView = findViewById(R.id.feed_op_delete_ll);
		mShareView = findViewById(R.id.share_layout_rl);
		
		mOpCommentTV = findViewById(R.id.feed_op_comment_tv);
		mOpUpTV = findViewById(R.id.feed_op_up_tv);
		mOpDownTV = findViewById(R.id.feed_op_down_tv);
		mOpFavTV = findViewById(R.id.feed_op_fav_tv);
		
		mAlbumGl = findViewById(R.id.feed_op_album_gl);
		
		mOpCommentView.setOnClickListener(this);
		mOpUpView.setOnClickListener(this);
		mOpDownView.setOnClickListener(this);
		mOpFavView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);
		
		// By the time a response arrives, onClick has already flipped the selected state, so
		// isSelected tells which way to move the count. For example, countUp 5 with the button
		// selected becomes 5 + 1 = 6 and isUp becomes true. A deselected button lowers the count,
		// which is clamped at 0.
		mOpUpView.setOnResponseListener(new OnResponseListener() {
			
			@Override
			public void onSuccessed(HttpResponseBean bean) {
				ToastUtil.showToast(getContext(), bean.msg);
				
				if (mOpUpView.isSelected()) {
					mItem.countUp = mItem.countUp + 1;
					mItem.isUp = true;
				} else {
					mItem.countUp = mItem.countUp - 1;
					if (mItem.countUp < 0) {
						mItem.countUp = 0;
					}
					mItem.isUp = false;
				}
				mOpUpTV.setText("" + mItem.countUp);
			}
			
			@Override
			public void onFailed(HttpResponseBean bean) {
				ToastUtil.showToast(getContext(), bean.msg);
			}
		});
		
		mOpDownView.setOnResponseListener(new OnResponseListener() {
			
			@Override
			public void onSuccessed(HttpResponseBean bean) {
				ToastUtil.showToast(getContext(), bean.msg);
				if (mOpDownView.isSelected()) {
					mItem.countDown = mItem.countDown + 1;
					mOpDownTV.setText("" + mItem.countDown);
					mItem.isDown = true;
				} else {
					mItem.countDown = mItem.countDown - 1;
					if (mItem.countDown < 0) {
						mItem.countDown = 0;
					}
					mOpDownTV.setText("" + mItem.countDown);
					mItem.isDown = false;
				}
			}
			
			@Override
			public void onFailed(HttpResponseBean bean) {
				ToastUtil.showToast(getContext(), bean.msg);
			}
		});
		
		mOpFavView.setOnResponseListener(new OnResponseListener() {
			
			@Override
			public void onSuccessed(HttpResponseBean bean) {
				ToastUtil.showToast(getContext(), bean.msg);
				if (mOpFavView.isSelected()) {
					mItem.countFav = mItem.countFav + 1;
					mItem.isFav = true;
				} else {
					mItem.countFav = mItem.countFav - 1;
					if (mItem.countFav < 0) {
						mItem.countFav = 0;
					}
					mItem.isFav = false;
				}
				mOpFavTV.setText("" + mItem.countFav);
				
				// A FavFeedEvent carrying the bean is posted on success and on failure, so
				// subscribers hear about every favourite response.
				EventBus.getDefault().post(new FavFeedEvent(mItem));
			}
			
			@Override
			public void onFailed(HttpResponseBean bean) {
				ToastUtil.showToast(getContext(), bean.msg);
				EventBus.getDefault().post(new FavFeedEvent(mItem));
			}
		});
	}
	
	public static interface OnOpClickListener {
		public void onComment(View v, FeedBean item);
		public void onUp(View v, FeedBean item);
		public void onDown(View v, FeedBean item);
		public void onFav(View v, FeedBean item);
		public void onDelete(View v, FeedBean item);
	}
	
	public void setOnOpClickListener(OnOpClickListener listener) {
		mOpClickListener = listener;
	}
	
	public void setOnAlbumClickListener(OnAlbumClickListener listener) {
		mAlbumClickListener = listener;
	}
	
	public void setOnShareClickListener(ShareView.OnShareClickListener listener) {
		mShareView.setOnShareClickListener(listener);
	}
	
	/**
	 * updateView runs before the null check, but it ignores a null bean itself. With null, the
	 * panel keeps whatever the previous bean showed, and the state bindings stay unchanged.
	 */
	public void setFeed(FeedBean bean) {
		mItem = bean;
		updateView();
		if (mItem != null) {
			mOpUpView.set(StateEvent.Type.Feed, StateEvent.Action.Like, mItem.id);
			mOpDownView.set(StateEvent.Type.Feed, StateEvent.Action.UnLike, mItem.id);
			mOpFavView.set(StateEvent.Type.Feed, StateEvent.Action.Fav, mItem.id);
			
			// Delete shows only on the user's own feed, and each bind sets it again.
			if (!mItem.myself) {
				mDeleteView.setVisibility(View.GONE);
			} else {
				mDeleteView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public FeedBean getFeed() {
		return mItem;
	}
	
	/**
	 * Views are refreshed from the bean, not the other way round. The selected states set here are
	 * what onClick and the response listeners read afterwards.
	 */
	public void updateView() {
		if (mItem != null) {
			mOpFavView.setSelected(mItem.isFav);
			mOpUpView.setSelected(mItem.isUp);
			mOpDownView.setSelected(mItem.isDown);
			
			mOpCommentTV.setText("" + mItem.countComment);
			mOpUpTV.setText("" + mItem.countUp);
			mOpDownTV.setText("" + mItem.countDown);
			mOpFavTV.setText("" + mItem.countFav);
			
			// One column, one row per album, so the albums stack vertically. The cells of an
			// earlier bind are removed first.
			mAlbumGl.removeAllViews();
			mAlbumGl.setRowCount(mItem.albumBeans.size());
			mAlbumGl.setColumnCount(1);
			for (int i = 0; i < mItem.albumBeans.size(); i++) {
                final AlbumBean bean = mItem.albumBeans.get(i);
			    // Each AlbumBean's own view holder builds and fills its cell. The final bean
			    // captured for the click handler makes each cell report its own album.
			    View view = bean.getViewHolder().createView(getContext(), i, bean);
			    view.setPadding(0, 0, 0, 0);
	            bean.getViewHolder().updateView(view, i, bean);
	            mAlbumGl.addView(view);
	            
	            view.setOnClickListener(null);
	            view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mAlbumClickListener != null) {
							mAlbumClickListener.onAlbumClick(v,  bean);
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "onClick mOpClickListener = " + mOpClickListener);
		switch (v.getId()) {
		case R.id.feed_op_comment_ll:
			if (mOpClickListener != null) {
				mOpClickListener.onComment(v, mItem);
			}
			break;
		case R.id.feed_op_up_ll:
			// When LoginUtil.needLogin returns true, the tap does nothing further here.
			if (!LoginUtil.needLogin(getContext())) {
			    // A like that is already selected only shows the feed_liked toast, so the like
			    // cannot be taken back through this button. The unlike button below follows the
			    // same rule with feed_unliked.
			    if (v.isSelected()) {
			        ToastUtil.showToast(v.getContext(), R.string.feed_liked);
				} else {
					v.setSelected(!v.isSelected());
					mOpUpView.requestState();
					if (mOpClickListener != null) {
						mOpClickListener.onUp(v, mItem);
					}
				}
			}
			break;
		case R.id.feed_op_down_ll:
			if (!LoginUtil.needLogin(getContext())) {
			    if (v.isSelected()) {
			        ToastUtil.showToast(v.getContext(), R.string.feed_unliked);
                } else {
    			    v.setSelected(!v.isSelected());
    			    mOpDownView.requestState();
    			    if (mOpClickListener != null) {
    			    	mOpClickListener.onDown(v, mItem);
    			    }
                }
			}
			
			break;
		case R.id.feed_op_fav_ll:
			// Unlike like and unlike, favourite toggles in both directions. The response listener
			// then adds to or takes from countFav according to the new selected state.
			if (!LoginUtil.needLogin(getContext())) {
				v.setSelected(!v.isSelected());
				mOpFavView.requestState();
				if (mOpClickListener != null) {
					mOpClickListener.onFav(v, mItem);
				}
			}
			
			break;
		case R.id.feed_op_delete_ll:
			if (mOpClickListener != null) {
				mOpClickListener.onDelete(v, mItem);
			}
			
			break;
		default:
			break;
		}
	}
	
	public static interface OnAlbumClickListener {
		public void onAlbumClick(View v, AlbumBean item);
	}
}
