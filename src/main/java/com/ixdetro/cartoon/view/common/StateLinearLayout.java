/*
 * A LinearLayout whose selected state mirrors a server-side state such as a like, favourite or
 * follow. set chooses type, action and id; the caller then changes the selection and calls
 * requestState. requestState POSTs to the UrlUtil.getAction URL when selected and sends a DELETE
 * otherwise. The result goes to OnResponseListener, and any failure flips the selection back,
 * returning the view to its state before the change.
 */
package com.ixdetro.cartoon.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * for collect and approve
 */

public class StateLinearLayout extends LinearLayout {

	private OnResponseListener mListener;
	private String mType;
	private String mId;
	private String mAction;

	private final static String tag = "StateLinearLayout";

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public StateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public StateLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public StateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateLinearLayout(Context context) {
		super(context);
	}

	private void setType(String type) {
		mType = type;
	}

	private void setId(String id) {
		mId = id;
	}

	private void setAction(String action) {
		mAction = action;
	}

	/**
	 * Type or action values other than those listed leave the previous field unchanged, null on a
	 * new view, so requestState then logs and sends nothing.
	 */
	public void set(StateEvent.Type type, StateEvent.Action action, String id) {
		setId(id);
		if (type == StateEvent.Type.Feed)
			setType(StateEvent.sType_Feed);
		else if (type == StateEvent.Type.Album)
			setType(StateEvent.sType_Album);

		if (action == StateEvent.Action.Fav)
			setAction(StateEvent.sAction_fav);
		else if (action == StateEvent.Action.Like)
			setAction(StateEvent.sAction_like);
		else if (action == StateEvent.Action.UnLike)
			setAction(StateEvent.sAction_unlike);
		else if (action == StateEvent.Action.Follow)
			setAction(StateEvent.sAction_follow);
	}

	public void setOnResponseListener(OnResponseListener listener) {
		mListener = listener;
	}

	@Override
	public void setSelected(boolean select) {
		super.setSelected(select);
	}

	/**
	 * Call after setSelected: posts the state when selected, deletes it
	 * otherwise.<br>
	 * On success onSuccessed is called; on failure the selection is reverted
	 * and onFailed is called.
	 */
	public void requestState() {
		boolean select = isSelected();

		// With any field missing no request is sent and no listener is called, so the selection
		// the caller already changed stays as it is.
		if (TextUtils.isEmpty(mType) ||
				TextUtils.isEmpty(mId) ||
				TextUtils.isEmpty(mAction)) {
			LogUtil.e(tag, "type = " + mType + " id = " + mId + " action = " + mAction);
			return;
		}

		String url = UrlUtil.getAction(mType, mId, mAction);
		if (select)
			VolleyManager.post(url, null, getHttpListener());
		else
			VolleyManager.delete(url, null, getHttpListener());
	}

	public interface OnResponseListener {
		public void onSuccessed(HttpResponseBean response);

		public void onFailed(HttpResponseBean response);
	}

	/**
	 * A new listener per call, so each request's callbacks act on this view; onFinish does
	 * nothing.
	 */
	private IVolleyListener getHttpListener() {

		return new IVolleyListener() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
				// The revert flips the selection as it is when the reply arrives, not as it was
				// when the request was sent.
				setSelected(!isSelected());
				if (mListener != null) {
					HttpResponseBean errorResponse = new HttpResponseBean();
					errorResponse.msg = getContext().getString(R.string.op_failed);
					mListener.onFailed(errorResponse);
				}

			}

			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				HttpResponseBean responseBean = HttpResponseBean.parseJson(response);

				// A reply that parseJson cannot turn into a bean counts as a failure, reported
				// with the generic op_failed message.
				if (responseBean == null) {
					setSelected(isSelected() ? false : true);
					if (mListener != null) {
						HttpResponseBean errorResponse = new HttpResponseBean();
						errorResponse.msg = getContext().getString(R.string.op_failed);
						mListener.onFailed(errorResponse);
					}
				} else {
					if (responseBean.code == 0) {// code=0,表示请求成功
						if (mListener != null) {
							if (responseBean == null) {
								responseBean = new HttpResponseBean();
								responseBean.msg = getContext().getString(R.string.op_success);
							}

							mListener.onSuccessed(responseBean);
						}
					} else {
						setSelected(isSelected() ? false : true);
						if (mListener != null) {
							if (responseBean == null) {
								responseBean = new HttpResponseBean();
								responseBean.msg = getContext().getString(R.string.op_failed);
							}
							mListener.onFailed(responseBean);
						}
						// code 4: not logged in
						if (responseBean.code == 4)
							LoginActivity.launch(getContext());
					}
				}

			}
		};
	}

}
