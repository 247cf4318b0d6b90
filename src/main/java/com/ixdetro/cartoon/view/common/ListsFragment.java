/*
 * Shows a paged list of items fetched from a request URL, with pull-to-refresh and a loading
 * header and footer that report request state. The nested Factory creates a subclass fragment,
 * passes the URL through the fragment arguments and inflates the matching tab. In onCreate the URL
 * is read and an items request is built with this fragment as its listener. A subclass's initView
 * must set mListView and mAdapter before the list is wired up. While the adapter is empty, status
 * appears in the header; once it has items, status appears in the footer.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.model.adapter.BaseAdapter;
import com.ixdetro.cartoon.request.ItemsRequest;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.NetUtil;
import com.ixdetro.cartoon.view.loading.LoadingFooterView;
import com.ixdetro.cartoon.view.loading.LoadingHeaderView;
import com.ixdetro.volley.RequestParams;
import com.android.volley.NetworkResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public abstract class ListsFragment<T extends ItemBean> extends BaseFragment implements ItemsRequest.OnRequestListener {
	/**
	 * Holds the tab's appearance resource ids and the request URL. The concrete fragment comes
	 * from the subclass's createFragment, and the URL reaches it through its arguments.
	 */
	public static abstract class Factory extends PageWithTabFactory {
		protected int mTabNameResId;
		protected int mTabBgResId;
		protected int mTabTextColorResId;
		protected String mRequestURL;
		
		public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId, String requestURL) {
			this.mTabNameResId = tabNameResid;
			this.mTabBgResId = tabBgResId;
			this.mTabTextColorResId = tabTextColorResId;
			this.mRequestURL = requestURL;
		}
		
		/**
		 * Writes the URL into the caller's bundle and returns that same bundle, or a new one when
		 * args is null, so any other caller arguments are kept.
		 */
		protected Bundle makeArgs(Bundle args) {
			if (args == null) args = new Bundle();
			args.putString(KEY_REQUEST_URL, mRequestURL);
			return args;
		}
		
		protected abstract GeneralFragment createFragment();

		public GeneralFragment createPage(Context context, Bundle args) {
			GeneralFragment fragment = createFragment();
			fragment.setArguments(makeArgs(args));
			return fragment;
		}
		
		/**
		 * A zero id means none was given and selects the default tab selector; getTabColorResId
		 * below applies the same rule to the text color.
		 */
		protected int getTabBgResId() {
			return mTabBgResId == 0 ? R.drawable.selector_tab_home : mTabBgResId;
		}
		protected int getTabColorResId() {
			return mTabTextColorResId == 0 ? R.color.main_color : mTabTextColorResId;
		}
		public View createTab(Context context) {
			View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View selectedView = tabView.findViewById(R.id.tab_selected_v);
			selectedView.setBackgroundResource(getTabBgResId());
			TextView tabName = tabView.findViewById(R.id.tab_name);
			tabName.setText(mTabNameResId);
			tabName.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
			return tabView;
		}
	}
	
	private static final String tag = "ListsFragment";
	
	protected static final String KEY_REQUEST_URL = "key_request_url";
	protected static final String KEY_AUTO_REQUEST = "key_auto_request";
	
	protected String mRequestURL;
	protected boolean mAutoRequestPtr;
	protected RequestParams mRequestParams;
	
	protected abstract Class<T> itemClass();
	
	protected PtrClassicFrameLayout ptrLayout;
	protected ListView mListView;
	
	protected LoadingHeaderView mHeaderView;
	protected LoadingFooterView mFooterView;
	
	protected BaseAdapter<T> mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
	}
	
	protected void initData() {
		// Needs arguments set before onCreate, as Factory.createPage does; without them
		// getArguments() returns null.
		mRequestURL = getArguments().getString(KEY_REQUEST_URL);
		mRequestParams = new RequestParams();
		mItemsRequest = createItemsRequest(getActivity(), itemClass(), mRequestURL, mRequestParams);
		// Routes the start, success, failure and finish callbacks of the items request back to
		// this fragment.
		mItemsRequest.setOnRequestListener(this);
	}
	
	protected void resetRequestParams() {
		mItemsRequest.resetRequestParams();
	}
	
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters here. initView must assign the list and adapter, and the header and footer
		// are added before setAdapter, as older ListView versions require. The first request runs
		// last so that every status view it touches already exists.
		View view = createContentView(inflater);
		initView(view);
		initHeaderView();
		initFooterView();
		setListAdapter();
		setPtrHandler();
		
		firstRequest();
		
		return view;
	}
	
	protected void firstRequest() {
		// autoRefresh plays the pull animation, and its onRefreshBegin then calls refreshItems.
		if(autoRequestPtr() && ptrLayout != null) {
			ptrLayout.autoRefresh();
		}
		if(autoRequestLoading()) {
			requestItems(false);
		}
	}
	
	protected void setPtrHandler() {
		if(ptrLayout != null) {
			ptrLayout.setPtrHandler(new PtrHandler() {
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
					return supportPullRefresh(ptrFrameLayout, view, view2);
				}
				
				@Override
				public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
					refreshItems();
				}
			});
		}
	}
	
	/**
	 * By default a pull is allowed only when the content is scrolled to its top; subclasses can
	 * override this.
	 */
	protected boolean supportPullRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
	}
	
	protected void setListAdapter() {
		// Fails at once with a clear message when initView did not set the adapter or list.
		if(mAdapter == null || mListView == null) {
			throw new NullPointerException("you should init mAdapter or mListView");
		}
		
		mAdapter.setOnNeedRequestItemsListener(new BaseAdapter.OnNeedRequestItemsListener() {
			public void onRequest() {
				// A request from the adapter loads the next page and keeps the items already
				// shown.
				requestItems(true);
			}
		});
		
		mListView.setAdapter(mAdapter);
	}
	
	protected boolean autoRequestLoading() {
		return true;
	}
	
	protected boolean autoRequestPtr() {
		return mAutoRequestPtr;
	}
	
	protected boolean includeLoading() {
		return true;
	}

	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(contentResId(), null);
	}
	
	protected void initHeaderView() {
		mHeaderView = LoadingHeaderView.createLoadingHeaderView(getContext());
		mHeaderView.setLoadFailedSendRequestListener(new LoadingHeaderView.LoadFailedSendRequestListener() {
			public void onClick(View v) {
				refreshItems();
			}
		});
		
		// The header is added with no data and is selectable, then its inner layout is hidden
		// until a status is set.
		mListView.addHeaderView(mHeaderView, null , true);
		
		closeHeaderView();
	}
	
	public void closeHeaderView() {
		if(mHeaderView != null) {
			mHeaderView.findViewById(R.id.loading_header_view_rl).setVisibility(View.GONE);
		}
	}
	
	public void openHeaderView() {
		if(mHeaderView != null) {
			mHeaderView.findViewById(R.id.loading_header_view_rl).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * GONE hides the header layout, and any other status makes it visible.
	 */
	protected void setHeaderStatus(Const.LoadingStatus status) {
		if(mHeaderView != null) {
			mHeaderView.setStatus(status);
			if(status == Const.LoadingStatus.GONE) {
				closeHeaderView();
			}else {
				openHeaderView();
			}
		}
	}
	
	protected void initFooterView() {
		mFooterView = LoadingFooterView.createLoadingFooterView(getContext());
		mFooterView.setLoadFailedSendRequestListener(new LoadingFooterView.LoadFailedSendRequestListener() {
			public void onClick(View v) {
				// Retrying from the footer loads the next page rather than refreshing, so existing
				// items stay.
				requestItems(true);
			}
		});
		
		mListView.addFooterView(mFooterView, null, true);
		
		closeFooterView();
	}
	
	protected void setFooterStatus(Const.LoadingStatus status) {
		// Every status set here makes the footer visible, including EMPTY.
		mFooterView.setStatus(status);
		openFooterView();
	}
	
	protected void closeFooterView() {
		if(mFooterView != null) {
			mFooterView.findViewById(R.id.loading_footer_view_rl).setVisibility(View.GONE);
		}
	}
	
	public void openFooterView() {
		if(mFooterView != null) {
			mFooterView.findViewById(R.id.loading_footer_view_rl).setVisibility(View.VISIBLE);
		}
	}
	
	protected void closeHeaderAndFooter() {
		closeHeaderView();
		closeFooterView();
	}
	
	public void onRequestStart() {
		LogUtil.i(tag, "onRequestStart");
		
		// Loading more pages shows the footer spinner. A first load uses the header instead, or
		// hides it when includeLoading returns false.
		if(!mAdapter.isEmpty()) {
			setFooterStatus(Const.LoadingStatus.LOADING);
		}else {
			closeFooterView();
			if(includeLoading()) {
				setHeaderStatus(Const.LoadingStatus.LOADING);
			}else {
				setHeaderStatus(Const.LoadingStatus.GONE);
			}
		}
	}
	
	public void onRequestFinish() {
		LogUtil.i(tag, "onRequestFinish");
	}
	
	public void onRequestSuccessed(List response, String responseStr) {
		LogUtil.i(tag, "response size = " + (response == null ? "null" : response.size()));
		
		// Both indicators are hidden first, so only the final status stays on screen.
		closeHeaderAndFooter();
		// A null or empty page ends paging. If the first load returns [], the header shows EMPTY.
		// If a later page returns [] while items are already listed, the footer shows EMPTY.
		if(response == null || response.isEmpty()) {
			mAdapter.noMoreDatas();
			setEmptyStatus();
		}else {
			mAdapter.addItems(response);
		}
	}

	public void onRequestFailed(String response, NetworkResponse networkResponse) {
		LogUtil.i(tag, "onRequestFailed");
		
		closeHeaderAndFooter();
		
		// When items are already shown, a failure marks only the footer, whose retry asks for the
		// next page.
		if(!mAdapter.isEmpty()) {
			setFooterStatus(Const.LoadingStatus.FAIL);
		}else {
			if(!NetUtil.isNetworkAvailable(getContext())) {
				setHeaderStatus(Const.LoadingStatus.NETERROR);
			}else {
				// A 200 reply can still carry an error code in its JSON body. A body code of 404
				// shows NOT_FOUND and 410 shows RES_DELETE. Any other code, a non-200 status or a
				// null networkResponse falls through to FAIL.
				if(networkResponse != null && networkResponse.statusCode == 200) {
					HttpResponseBean responseBean = JSONParseManager.getHttpResponse(HttpResponseBean.class, response);
					// A body that does not parse shows FAIL, as any other failure does.
					if(responseBean == null) {
						setHeaderStatus(Const.LoadingStatus.FAIL);
						return;
					}
					
					if(responseBean.code == 404) {
						setHeaderStatus(Const.LoadingStatus.NOT_FOUND);
						return;
					}else if(responseBean.code == 410) {
						setHeaderStatus(Const.LoadingStatus.RES_DELETE);
						return;
					}
				}
				setHeaderStatus(Const.LoadingStatus.FAIL);
			}
		}
	}
	
	protected void setEmptyStatus() {
		if(mAdapter.isEmpty()) {
			setHeaderStatus(Const.LoadingStatus.EMPTY);
		}else {
			setFooterStatus(Const.LoadingStatus.EMPTY);
		}
	}
	
	protected void requestItems(boolean isAdapterRequest) {
		// A fresh load resets the adapter's "more data" flag, which noMoreDatas cleared at the end
		// of a previous list, so paging can resume.
		if(!isAdapterRequest && mAdapter != null) {
			mAdapter.hasMoreDatas(true);
		}
		mItemsRequest.requestItems(isAdapterRequest);
	}

	protected void refreshItems() {
		LogUtil.i(this, "refreshItems");
		
		// The adapter is cleared before the request, so the start callback finds it empty and puts
		// the loading status in the header.
		mAdapter.clear();
		resetRequestParams();
		requestItems(false);
	}
	
	public void onSwitchIn(int oldIndex) {
		super.onSwitchIn(oldIndex);
		
		// A page that is still empty when switched in, for example after a failed first load, is
		// loaded again.
		if(mAdapter.isEmpty()) {
			refreshItems();
		}
	}

	/**
	 * contentResId names the layout that createContentView inflates. initView gets that view and
	 * must set mListView and mAdapter; ptrLayout may stay null, and every use of it checks for
	 * that.
	 */
	protected abstract int contentResId();
	protected abstract void initView(View view);
	
}
