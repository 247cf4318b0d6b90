/*
 * A bottom share menu: createMenuLayout stores a visibility mask in the static SHOW_TYPE, then
 * inflates R.layout.image_op_menu. The inflation runs onFinishInflate, then init and
 * initShareItem, which fill the share_item views in order with only the targets the mask enables.
 * show wraps the view in a PopupWindow at the bottom of the activity content. One click listener
 * serves the items, the cancel row and the background. It reads the tag set in setShareItem, calls
 * the matching ShareListener method, then calls onClickFinish.
 */
package com.ixdetro.cartoon.view.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuLayout extends RelativeLayout {
	private TextView mShareItem1;
	private TextView mShareItem2;
	private TextView mShareItem3;
	private TextView mShareItem4;
	private TextView mShareItem5;
	private TextView mShareItem6;
	private TextView mShareItem7;
	private TextView mShareItem8;

	/**
	 * Share target codes; setShareItem stores one as a view tag for the click listener to switch
	 * on, and each differs from -1, the no-tag value.
	 */
	public static final int SINA_SHARE = 1;
	public static final int WX_SESSION_SHARE = 2;
	public static final int WX_TIMELINE_SHARE = 3;
	public static final int QQ_SHARE = 4;
	public static final int QZONE_SHARE = 5;
	public static final int BAIDU_SHARE = 6;
	public static final int OTHERS_SHARE = 7;
	// one hex digit per share item, in the order of initShareItem
	public static final int SHOW_ALL_SHARE = 0x01111111;
	/**
	 * SHOW_ALL_SHARE with the 0x00100000 digit cleared, so initShareItem skips Baidu and later
	 * items move up one slot.
	 */
	public static final int SHOW_DISABLE_BAIDU = 0x01011111;
	/**
	 * Read once in initShareItem during inflation, then reset, so a mask applies only to the next
	 * inflated menu; being static, all instances share it.
	 */
	private static int SHOW_TYPE = ShareMenuLayout.SHOW_ALL_SHARE;

	/**
	 * Set by show; while it is null the cancel row skips the dismiss and toast.
	 */
	private PopupWindow popupImageOpWindow;

	public ShareMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ShareListener mListener;

	public void setonShareListener(ShareListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init(getContext());
	}

	public interface ShareListener {
		public void onSinaWb();

		public void onQQ();

		public void onWxSession();

		public void onWxTimeline();

		public void onQzone();

		public void onYunBaidu();

		public void onOther();

		public void onClickFinish();
	}

	public static ShareMenuLayout createMenuLayout(Context context) {
		SHOW_TYPE = ShareMenuLayout.SHOW_ALL_SHARE;
		return (ShareMenuLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.image_op_menu, null);
	}

	/**
	 * show_type must use one hex digit per item: a plain bit mask such as 0x3 only passes the
	 * first item's test, since 0x3 & 0x10 is 0.
	 */
	public static ShareMenuLayout createMenuLayout(Context context, int show_type) {
		SHOW_TYPE = show_type;

		return (ShareMenuLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.image_op_menu, null);
	}

	private List<TextView> shareItemList = new ArrayList<TextView>();

	private OnClickListener shareItemOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks on menu_layout are dropped with no callback at all, while taps on op_parent
			// reach the tag switch.
			if (v.getId() != R.id.menu_layout) {
				if (v.getId() == R.id.share_cancel) {
					if (popupImageOpWindow != null
							&& popupImageOpWindow.isShowing()) {
						popupImageOpWindow.dismiss();
						Toast.makeText(getContext(), R.string.share_cancel,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// A view with no tag, such as op_parent, makes unboxing throw; tag stays -1,
					// no case matches, and only onClickFinish runs.
					int tag = -1;
					try {
						tag = (Integer) v.getTag();
					} catch (Exception e) {
						e.printStackTrace();
					}
					switch (tag) {
					case SINA_SHARE:
						if (null != mListener) {
							mListener.onSinaWb();
						}
						break;
					case WX_SESSION_SHARE:
						if (null != mListener) {
							mListener.onWxSession();
						}
						break;
					case WX_TIMELINE_SHARE:
						if (null != mListener) {
							mListener.onWxTimeline();
						}
						break;
					case QQ_SHARE:
						if (null != mListener) {
							mListener.onQQ();
						}
						break;
					case QZONE_SHARE:
						if (null != mListener) {
							mListener.onQzone();
						}
						break;
					case BAIDU_SHARE:
						if (null != mListener) {
							mListener.onYunBaidu();
						}
						break;
					case OTHERS_SHARE:
						if (null != mListener) {
							mListener.onOther();
						}
						break;
					}
				}

				// Runs after every click except on menu_layout, cancel included, whether or not a
				// share case matched.
				if (null != mListener) {
					mListener.onClickFinish();
				}
			}
		}
	};

	/**
	 * setCompoundDrawables draws at the drawable's current bounds, so setBounds must come first;
	 * the icon sits above the text.
	 */
	private void setShareItem(Context context, TextView shareTextItem,
			String title, int drawableID, int size, int type) {
		Drawable shareItem_drawable = context.getResources().getDrawable(
				drawableID);
		shareItem_drawable.setBounds(0, 0, size, size);
		shareTextItem.setCompoundDrawables(null, shareItem_drawable, null, null);
		shareTextItem.setTag(type);
		shareTextItem.setText(title);
		shareTextItem.setOnClickListener(shareItemOnClickListener);
	}

	/**
	 * The layout must hold all these ids; shareItemList keeps the slot order initShareItem fills.
	 */
	private void init(Context ctx) {
		View op_parent = findViewById(R.id.op_parent);
		op_parent.setOnClickListener(shareItemOnClickListener);
		View menu_layout = findViewById(R.id.menu_layout);
		menu_layout.setOnClickListener(shareItemOnClickListener);

		mShareItem1 = findViewById(R.id.share_item1);
		shareItemList.add(mShareItem1);
		mShareItem2 = findViewById(R.id.share_item2);
		shareItemList.add(mShareItem2);
		mShareItem3 = findViewById(R.id.share_item3);
		shareItemList.add(mShareItem3);
		mShareItem4 = findViewById(R.id.share_item4);
		shareItemList.add(mShareItem4);
		mShareItem5 = findViewById(R.id.share_item5);
		shareItemList.add(mShareItem5);
		mShareItem6 = findViewById(R.id.share_item6);
		shareItemList.add(mShareItem6);
		mShareItem7 = findViewById(R.id.share_item7);
		shareItemList.add(mShareItem7);
		mShareItem8 = findViewById(R.id.share_item8);
		shareItemList.add(mShareItem8);

		initShareItem(ctx);

		LinearLayout share_cancelLayout = findViewById(R.id.share_cancel);
		share_cancelLayout.setOnClickListener(shareItemOnClickListener);
	}

	/**
	 * Each enabled digit takes the next free slot: with SHOW_DISABLE_BAIDU index runs 0 to 5, the
	 * others item lands in share_item6, and share_item7 and share_item8 stay as the layout defines
	 * them.
	 */
	private void initShareItem(Context ctx) {
		int index = 0;
		int iconSize = DeviceUtil.dip2px(ctx, 48);
		if ((SHOW_TYPE & 0x00000001) == 0x00000001) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_sina),
					R.drawable.share_sinaweibo, iconSize, SINA_SHARE);
		}
		if ((SHOW_TYPE & 0x00000010) == 0x00000010) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_session),
					R.drawable.share_session, iconSize, WX_SESSION_SHARE);
		}
		if ((SHOW_TYPE & 0x00000100) == 0x00000100) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_timeline),
					R.drawable.share_timeline, iconSize, WX_TIMELINE_SHARE);
		}
		if ((SHOW_TYPE & 0x00001000) == 0x00001000) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_qq), R.drawable.share_qq,
					iconSize, QQ_SHARE);
		}
		if ((SHOW_TYPE & 0x00010000) == 0x00010000) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_qzone),
					R.drawable.share_qzone, iconSize, QZONE_SHARE);
		}
		if ((SHOW_TYPE & 0x00100000) == 0x00100000) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_baidu),
					R.drawable.share_baidu, iconSize, BAIDU_SHARE);
		}
		if ((SHOW_TYPE & 0x01000000) == 0x01000000) {
			setShareItem(ctx, shareItemList.get(index++),
					ctx.getString(R.string.share_to_others),
					R.drawable.share_more, iconSize, OTHERS_SHARE);
		}

		// Reset so the next menu inflated without a mask shows every target.
		SHOW_TYPE = SHOW_ALL_SHARE;
	}

	/**
	 * getContext is cast to Activity, so the menu must be created from an Activity context.
	 */
	public PopupWindow show() {
		Activity activity = (Activity) getContext();

		popupImageOpWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupImageOpWindow.setFocusable(true);
		// Outside touch plus a non-null background lets a tap outside the popup dismiss it.
		popupImageOpWindow.setOutsideTouchable(true);
		popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());
		popupImageOpWindow.showAtLocation((View) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

		return popupImageOpWindow;
	}
}
