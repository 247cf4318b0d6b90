/*
 * Shows an album's comments in a pull-to-refresh list, and leaves three things to subclasses:
 * opening the comment screen, showing the share popup and deciding whether a comment event belongs
 * here. Each page of results is reshaped before it reaches the adapter. On the first non-empty
 * page a "new" divider bean goes to the front, and a "hot" array in the raw response text puts its
 * beans and a "hot" divider ahead of everything else. A comment posted elsewhere arrives through
 * onEvent and is inserted just below the "new" divider. The nested Factory writes the auto-request
 * flag and the album into the arguments that initData reads back.
 */
package com.ixdetro.cartoon.view.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.AddCommentEvent;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.model.adapter.CommentAdapter;
import com.ixdetro.cartoon.request.ItemsRequest;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.util.Util;

import java.util.List;

public abstract class CommentListFragment extends ListsFragment<CommentBean>
        implements
        ItemsRequest.OnRequestListener,
        View.OnClickListener {

    private static final String tag = "CommentListFragment";
    /**
     * Argument key shared by Factory.makeArgs, which stores the album, and initData, which reads
     * it back.
     */
    protected static final String ALBUM_ITEM_KEY = "album_item_key";

    protected View mAddCommentView;
    protected View mShareView;

    protected AlbumBean mAlbumBean;

    @Override
    protected int contentResId() {
        return R.layout.comment_list_fragment;
    }

    @Override
    protected Class<CommentBean> itemClass() {
        return CommentBean.class;
    }

    @Override
    protected String arrayKey() {
        // Name of the JSON array that holds the regular comments; hot comments are read separately
        // from the "hot" array in onRequestSuccessed.
        return "new";
    }

    @Override
    protected boolean autoRequestLoading() {
        // Turns off the plain one-off request on creation; initData instead takes the
        // pull-to-refresh flag from the arguments.
        return false;
    }

    /**
     * 不用headerView
     */
    @Override
    protected boolean includeLoading() {
        return false;
    }

    @Override
    public void onRequestSuccessed(List response,  String responseStr) {
        LogUtil.i(tag,
                "response size = " + (response == null ? "null" : response.size()));
        closeHeaderAndFooter();
        if (response != null && !response.isEmpty()) {
            // The adapter is empty only before the first page is added, so the "new" divider is
            // prepended once. Example: a first page of 10 beans becomes 11 items with the divider
            // at index 0.
            if (mAdapter.isEmpty()){
                response.add(0, CommentBean.getNewBean());
            }
            // The hot beans are parsed again from the raw text, not taken from response, so they
            // are prepended on every non-empty page whose text has a "hot" array.
            List<CommentBean> hotBeans = JSONParseManager.getItems(itemClass(), responseStr, "hot");
            if(!Util.listIsEmpty(hotBeans)){
                // 如果有最热评论，则加上分割bean
                response.addAll(0, hotBeans);
                // Added after addAll so the divider sits in front of the hot beans. With 2 hot
                // beans and a first page of 10 the order is: hot divider, hot, hot, new divider,
                // then the 10 comments.
                response.add(0, CommentBean.getHotBean());
            }
            mAdapter.addItems(response);
        } else {
            // An empty or null page ends paging; the empty status goes in the header when nothing
            // was ever loaded, and in the footer otherwise.
            mAdapter.noMoreDatas();
            if (mAdapter.isEmpty()) {
                setHeaderStatus(Const.LoadingStatus.EMPTY);
            } else {
                setFooterStatus(Const.LoadingStatus.EMPTY);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // 启动评论的时候，直接刷新
        mAutoRequestPtr = getArguments().getBoolean(KEY_AUTO_REQUEST);
        // Null when the Factory was built with the four-argument constructor, which never sets
        // mAlbumBean.
        mAlbumBean = (AlbumBean) getArguments().getSerializable(ALBUM_ITEM_KEY);
    }

    /**
     * Hook that runs at the end of initView, after the list and the bottom bar are wired; empty
     * here.
     */
    protected void addHeaderView(){

    }

    @Override
    protected void initView(View view) {
        ptrLayout = view.findViewById(R.id.rotate_header_list_view_frame);
        mListView = view.findViewById(R.id.comment_lv);
        mAdapter = new CommentAdapter(getActivity());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i(tag, "onItemClick");
                // Only CommentItemView rows react; the row id is cast to an int and used as the
                // index into the adapter's items.
                if(view instanceof CommentItemView){
                    launchCommentActivity(mAdapter.getItems().get((int) id));
                }
            }
        });
        mAddCommentView = view.findViewById(R.id.add_comment_rl);
        mShareView = view.findViewById(R.id.bottom_bar_share_iv);

        // Both bottom-bar views share onClick, which tells them apart by view id.
        mAddCommentView.setOnClickListener(this);
        mShareView.setOnClickListener(this);

        addHeaderView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRequestFinish() {
        super.onRequestFinish();
        // Ends the pull-to-refresh animation once the request has finished.
        ptrLayout.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_comment_rl:{
                LogUtil.i(tag, "add comment");
                // Passing null instead of a bean tells launchCommentActivity that the call came
                // from the add-comment bar rather than from a row.
                launchCommentActivity(null);
                break;
            }
            case R.id.bottom_bar_share_iv:{
                LogUtil.i(tag, "share");
                showSharePop(v);
                break;
            }
        }
    }

    protected abstract void launchCommentActivity(CommentBean bean);
    protected abstract void showSharePop(View v);

    @Override
    public void onSwitchOut(int index) {
        super.onSwitchOut(index);
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        super.onSwitchIn(oldIndex);
    }

    /**
     * The subclass decides whether an event belongs to the content shown here; onEvent drops any
     * event for which this returns false.
     */
    protected abstract boolean currentEventBus(AddCommentEvent event);

    /**
     * Events with no content id or no bean are logged and dropped before any list change.
     */
    public void onEvent(AddCommentEvent event){
        if(event == null || TextUtils.isEmpty(event.contentId) || event.bean == null){
            LogUtil.i(tag, "onEvent event = " + (event == null ? "null" : (" contentId = " + event.contentId + " commentbean = " + event.bean)));
            return;
        }

        if(!currentEventBus(event)){
            LogUtil.i(this, "not equals content id");
            return;
        }

        // An empty list has no "new" divider for getInsertIndex to find, so one is added and the
        // empty-state header is hidden first.
        if(mAdapter.isEmpty()){
            // 如果原本列表中什么都没有，则添加new
            mAdapter.addItem(0, CommentBean.getNewBean());

            closeHeaderView();
        }

        // Clamped to the adapter's range before inserting. Example: for hot divider, hot, new
        // divider, c1, the index is 3, so the comment lands just above c1.
        int insertIndex = getInsertIndex();
        if(insertIndex > mAdapter.getCount()){
            insertIndex = mAdapter.getCount();
        }

        LogUtil.i(tag, "insert index = " + insertIndex);

        if(insertIndex < 0){
            insertIndex = 0;
        }
        mAdapter.addItem(insertIndex, event.bean);
    }

    /**
     * 获取要插入的位置
     */
    protected int getInsertIndex(){
        // Returns the position just after the first COMMENT_NEW item. If there is none, the loop
        // leaves index equal to the item count and the comment is appended. Example: a divider at
        // 0 gives 1.
        int index = 0;
        for(index = 0; index < mAdapter.getCount(); index++) {
            CommentBean item = mAdapter.getItems().get(index);
            if (item.type == CommentBean.COMMENT_NEW) {
                return index + 1;
            }
        }
        if(index < 0){
            index = 0;
        }
        LogUtil.i(tag, "index = " + index);
        return index;
    }

    /**
     * Builds comment pages. The four-argument constructor keeps auto-request true and leaves the
     * album null; the six-argument one sets both.
     */
    static public abstract class Factory extends ListsFragment.Factory{

        protected boolean mAutoRequest = true;
        protected AlbumBean mAlbumBean;

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId,
                       String requestURL) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
        }

        public Factory(int tabNameResid, int tabBgResId, int tabTextColorResId,
                       String requestURL, boolean autoRequest, AlbumBean albumBean) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
            mAutoRequest = autoRequest;
            mAlbumBean = albumBean;
        }

        @Override
        protected Bundle makeArgs(Bundle args) {
            // The base Factory creates the Bundle when args is null and adds the request URL; the
            // auto-request flag and the album are added on top.
            args = super.makeArgs(args);
            args.putBoolean(KEY_AUTO_REQUEST, mAutoRequest);
            args.putSerializable(ALBUM_ITEM_KEY, mAlbumBean);
            return args;
        }
    }
}
