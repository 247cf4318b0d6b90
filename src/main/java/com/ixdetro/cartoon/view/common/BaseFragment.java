package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.os.Bundle;

import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.request.ItemsRequest;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.volley.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the paged list and grid fragments. It builds their ItemsRequest, and registers the
 * fragment on EventBus for its lifetime, so subclasses only declare their onEvent methods.
 */
public abstract class BaseFragment extends GeneralFragment {

	private static final String tag = "BaseFragment";

	protected ItemsRequest mItemsRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
			// Subclasses without an onEvent method have nothing to receive.
			LogUtil.i(tag, "not registered: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * The request reads its items from the array named by arrayKey() in the response.
	 */
	protected <T extends ItemBean> ItemsRequest<T> createItemsRequest(Context ctx, Class<T> cls, String url, RequestParams params) {
		return new ItemsRequest<T>(ctx, cls, url, params, arrayKey());
	}

	/**
	 * Name of the JSON array under "res" that holds the items.
	 */
	protected String arrayKey() {
		return "data";
	}
}
