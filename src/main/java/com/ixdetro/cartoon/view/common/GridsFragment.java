/*
 * Base fragment for paged grids backed by an ItemsRequest. It builds the request from the URL in
 * its arguments, fills a BaseAdapter from each result, and shows loading, empty and error states
 * in a header or footer added to the grid. onCreateView must keep its order, because the
 * subclass's initView has to set mGridView and mAdapter before the header, footer and adapter
 * steps use them. Pull-to-refresh, the header's retry and switching into an empty page all clear
 * the adapter, reset the parameters and request again. The adapter asking for more items and the
 * footer's retry both request with isAdapterRequest set to true. The nested Factory supplies the
 * tab view and the fragment arguments.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressWarnings({"rawtypes", "unchecked"})
abstract public class GridsFragment<T extends ItemBean> extends BaseFragment
        implements ItemsRequest.OnRequestListener {

    // Argument key written by Factory.makeArgs and read in initData.
    private static final String KEY_REQUEST_URL = "key_request_url";
    private static final String tag = "GridsFragment";

    // Set by the subclass in initView; setListAdapter throws NullPointerException if this or
    // mGridView is still null.
    protected BaseAdapter<T> mAdapter;

    protected PtrClassicFrameLayout ptrLayout;
    protected LoadingHeaderView mHeaderView;

    protected LoadingFooterView mFooterView;

    protected RequestParams mRequestParams;
    protected String mRequestURL;

    // Nothing in this class sets it, so the automatic pull-to-refresh starts only when a subclass
    // sets it or overrides autoRequestPtr.
    protected boolean mAutoRequestPtr;

    protected HeaderGridView mGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    protected void initData(){
        // Needs the arguments from Factory.makeArgs; a fragment created without them has null
        // arguments.
        mRequestURL = getArguments().getString(KEY_REQUEST_URL);
        mRequestParams = new RequestParams();

        // Built in onCreate, before any view exists; this fragment is registered to receive the
        // request's start, success, failure and finish callbacks.
        mItemsRequest = createItemsRequest(getActivity(), itemClass(),
                                                mRequestURL, mRequestParams);
        mItemsRequest.setOnRequestListener(this);
    }

    /**
     * 重置参数
     */
    protected void resetRequestParams(){
        mItemsRequest.resetRequestParams();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = createContentView(inflater);
        initView(view);
        initHeaderView();
        initFooterView();
        setListAdapter();
        setPtrHandler();
        // Runs last so the header, footer, adapter and pull handler are all in place before the
        // first callbacks arrive.
        firstRequest();
        return view;
    }

    protected void firstRequest(){
        // Both flags may be true: autoRequestPtr starts the refresh through the handler set just
        // before, and autoRequestLoading sends a plain request as well.
        if(autoRequestPtr() && ptrLayout != null) {
            ptrLayout.autoRefresh();
        }
        if(autoRequestLoading()) {
            requestItems(false);
        }
    }

    protected void setPtrHandler(){
        if(ptrLayout != null){
            ptrLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                                 View header) {
                    // A pull is allowed only when the content can be pulled down, according to the
                    // library's default check.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                            content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refreshItems();
                }
            });
        }
    }

    protected void setListAdapter(){
        // Fails fast when the subclass's initView did not create both, since nothing below can
        // work without them.
        if(mAdapter == null || mGridView == null){
            throw new NullPointerException("you should init mAdapter or mGridView");
        }

        mAdapter.setOnNeedRequestItemsListener(new BaseAdapter.OnNeedRequestItemsListener() {
            @Override
            public void onRequest() {
                // The adapter calls this when it needs more items; passing true leaves its
                // more-data flag untouched.
                requestItems(true);
            }
        });

        mGridView.setAdapter(mAdapter);
    }

    /**
     * 是否自动开始下拉刷新
     */
    protected boolean autoRequestPtr(){
        return mAutoRequestPtr;
    }

    /**
     * 是否自动请求一次
     */
    protected boolean autoRequestLoading(){
        return true;
    }

    /**
     * 是否需要顶部与底部等loading
     */
    protected boolean includeLoading(){
        return true;
    }

    protected View createContentView(LayoutInflater inflater){
        return inflater.inflate(contentResId(), null);
    }

    /**
     * 初始化headerView
     */
    protected void initHeaderView() {
        mHeaderView = LoadingHeaderView
                .createLoadingHeaderView(getContext());
        mHeaderView
                .setLoadFailedSendRequestListener(new LoadingHeaderView.LoadFailedSendRequestListener() {

                    @Override
                    public void onClick(View v) {
                        refreshItems();
                    }
                });

        // Added as a selectable row, then hidden until setHeaderStatus opens it.
        mGridView.addHeaderView(mHeaderView, null,
                true);
        closeHeaderView();
    }

    public void closeHeaderView() {
        if (mHeaderView != null) {
            mHeaderView.findViewById(R.id.loading_header_view_rl).setVisibility(View.GONE);
        }
    }

    public void openHeaderView() {
        if (mHeaderView != null) {
            mHeaderView.findViewById(R.id.loading_header_view_rl).setVisibility(View.VISIBLE);
        }
    }

    protected void setHeaderStatus(Const.LoadingStatus status) {
        if (mHeaderView != null) {
            mHeaderView.setStatus(status);
            // GONE hides the header row and any other status makes it visible. Example: EMPTY
            // shows the empty state in the header.
            if (status == Const.LoadingStatus.GONE) {
                closeHeaderView();
            } else {
                openHeaderView();
            }
        }
    }

    protected void initFooterView() {
        mFooterView = LoadingFooterView
                .createLoadingFooterView(getContext());
        mFooterView.findViewById(R.id.top_line_v).setVisibility(View.GONE);
        mFooterView.setLoadFailedSendRequestListener(new LoadingFooterView.LoadFailedSendRequestListener() {

            @Override
            public void onClick(View v) {
                requestItems(true);
            }
        });

        mGridView.addFooterView(mFooterView, null,
                true);
        closeFooterView();
    }

    // Unlike setHeaderStatus, there is no GONE case and no null check: the footer is always
    // opened, so initFooterView must have run first.
    protected void setFooterStatus(Const.LoadingStatus status) {
        mFooterView.setStatus(status);
        openFooterView();
    }

    protected void closeFooterView() {
        if (mFooterView != null) {
            mFooterView.findViewById(R.id.loading_footer_view_rl).setVisibility(View.GONE);
        }
    }

    public void openFooterView() {
        if (mFooterView != null) {
            mFooterView.findViewById(R.id.loading_footer_view_rl).setVisibility(View.VISIBLE);
        }
    }

    protected void closeHeaderAndFooter() {
        closeHeaderView();
        closeFooterView();
    }

    protected abstract Class<T> itemClass();

    protected abstract void initView(View view);

    protected abstract int contentResId();

    @Override
    public void onRequestStart() {
        LogUtil.i(tag, "onRequestStart");
        // With items already shown, the footer shows loading. With none, the footer is hidden and
        // the header shows loading, or is hidden when includeLoading returns false.
        if (!mAdapter.isEmpty()) {
            setFooterStatus(Const.LoadingStatus.LOADING);
        } else {
            closeFooterView();
            if(includeLoading()) {
                setHeaderStatus(Const.LoadingStatus.LOADING);
            }else {
                setHeaderStatus(Const.LoadingStatus.GONE);
            }
        }
    }

    @Override
    public void onRequestFinish() {
        // Only logs here; a subclass that must end its pull-to-refresh animation overrides this.
        LogUtil.i(tag, "onRequestFinish");
    }

    @Override
    public void onRequestSuccessed(List response,  String responseStr) {
        LogUtil.i(tag,
                "response size = "
                        + (response == null ? "null" : response.size()));
        closeHeaderAndFooter();
        // Non-empty pages are appended. An empty or null page ends paging and shows the empty
        // state in the header if nothing was loaded, or in the footer after earlier pages.
        if (response != null && !response.isEmpty()) {
            mAdapter.addItems(response);
        } else {
            mAdapter.noMoreDatas();
            if (mAdapter.isEmpty()) {
                setHeaderStatus(Const.LoadingStatus.EMPTY);
            } else {
                setFooterStatus(Const.LoadingStatus.EMPTY);
            }
        }
    }

    @Override
    public void onRequestFailed(String response, NetworkResponse networkResponse) {
        LogUtil.i(tag, "onRequestFailed");
        closeHeaderAndFooter();
        // With items on screen a failure only marks the footer; the header states below apply only
        // to an empty grid.
        if (!mAdapter.isEmpty()) {
            setFooterStatus(Const.LoadingStatus.FAIL);
        } else {
            // Without a network the result is NETERROR. Otherwise a 200 reply whose body parses to
            // code 404 or 410 gives NOT_FOUND or RES_DELETE, and every other case gives FAIL.
            // Example: status 200 with code 500 in the body falls through to FAIL.
            if (!NetUtil.isNetworkAvailable(getContext())) {
                setHeaderStatus(Const.LoadingStatus.NETERROR);
            } else {
                // Only for a 200 reply is the response text parsed as an HttpResponseBean to read
                // its code.
                if (networkResponse.statusCode == 200) {
                    HttpResponseBean bean = JSONParseManager
                            .getHttpResponse(HttpResponseBean.class, response);
                    if (bean.code == 404) {
                        // 资源不存在
                        setHeaderStatus(Const.LoadingStatus.NOT_FOUND);
                        return;
                    } else if (bean.code == 410) {
                        // 资源已被删除
                        setHeaderStatus(Const.LoadingStatus.RES_DELETE);
                        return;
                    }
                }
                setHeaderStatus(Const.LoadingStatus.FAIL);
            }
        }
    }

    protected void requestItems(boolean isAdapterRequest){
        // A fresh request (false) turns back on the more-data flag that noMoreDatas turned off;
        // adapter-driven paging leaves it alone.
        if(!isAdapterRequest && mAdapter != null) {
            mAdapter.hasMoreDatas(true);
        }
        mItemsRequest.requestItems(isAdapterRequest);
    }

    protected void refreshItems(){
        // Clearing first means onRequestStart finds an empty adapter, so loading shows in the
        // header rather than the footer.
        mAdapter.clear();
        resetRequestParams();
        requestItems(false);
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        super.onSwitchIn(oldIndex);
        // Switching to a page with nothing loaded starts a full refresh; a page that already has
        // items keeps them.
        if(mAdapter.isEmpty())
            refreshItems();
    }

    // Describes one tab: its label, background and text colour resources, and the request URL
    // passed to the fragment it creates.
    static public abstract class Factory
            extends PageWithTabFactory {

        protected int mTabNameResId;
        protected int mTabBgResId;
        protected int mTabTextColorResId;
        protected String mRequestURL;

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId,
                       String requestURL) {
            mTabNameResId = tabNameResid;
            mTabBgResId = tabBgResId;
            mTabTextColorResId = tabTextColorResId;
            mRequestURL = requestURL;
        }

        protected Bundle makeArgs(Bundle args) {
            if (args == null) {
                args = new Bundle();
            }
            args.putString(KEY_REQUEST_URL, mRequestURL);
            return args;
        }

        @Override
        public GeneralFragment createPage(Context ctx, Bundle args) {
            GeneralFragment fragment = createFragment();
            fragment.setArguments(makeArgs(args));
            return fragment;
        }

        protected abstract GeneralFragment createFragment();

        protected int getTabBgResId(){
            // A resource id of 0 means unset and falls back to the default tab background. The
            // text colour in getTabColorResId follows the same rule.
            return mTabBgResId == 0 ? R.drawable.selector_tab_home : mTabBgResId;
        }

        protected int getTabColorResId(){
            return mTabTextColorResId == 0 ? R.color.main_color : mTabTextColorResId;
        }

        @Override
        public View createTab(Context ctx) {
            // Inflated with no parent, so the layout params of nav_tab's root are not applied.
            View view = LayoutInflater.from(ctx).inflate(
                    R.layout.nav_tab, null);
            View selectedView = view
                    .findViewById(R.id.tab_selected_v);
            selectedView.setBackgroundResource(getTabBgResId());
            TextView name = view.findViewById(R.id.tab_name);
            // mTabNameResId must be a valid string resource, since setText with an int looks it
            // up.
            name.setText(mTabNameResId);
            name.setTextColor(ctx.getResources()
                    .getColorStateList(getTabColorResId()));
            return view;
        }
    }
}
