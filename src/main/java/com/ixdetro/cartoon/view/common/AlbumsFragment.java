/*
 * Shows a list of albums and keeps their follow state in step with follow events. Each response's
 * "data" array is parsed into AlbumBean items. On the first load, the raw response's res.isfollow
 * flag decides whether a header prompting the user to follow albums is shown. initView must build
 * the list, the adapter and that header before any request or event touches mNoneFollowView.
 */
package com.ixdetro.cartoon.view.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.adapter.AlbumsAdapter;
import com.ixdetro.cartoon.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsFragment extends ListsFragment<AlbumBean>{
    private final static String tag = "AlbumsFragment";

    /**
     * Builds an instance that starts requesting requestURL on its own.
     */
    public static AlbumsFragment instantiateItem(String requestURL) {
        Bundle args = new Bundle();
        args.putString(KEY_REQUEST_URL, requestURL);
        args.putBoolean(KEY_AUTO_REQUEST, true);

        AlbumsFragment frag = new AlbumsFragment();
        frag.setArguments(args);
        return frag;
    }


    protected View mNoneFollowView;

    @Override
    protected Class<AlbumBean> itemClass() {
        return AlbumBean.class;
    }

    //订阅完成、取消订阅通知，刷新界面
    public void onEvent(AlbumBean bean) {
        LogUtil.i(tag, "onEvent bean = " + bean);
        if(bean == null){
            LogUtil.w(tag, "bean is null");
            return;
        }
        if(mAdapter.isEmpty()){
            LogUtil.w(tag, "adapter is empty");
            return;
        }
        // Matches albums by id, ignoring case, and copies only isFollow. If any matched item is
        // now followed, the header is hidden; nothing here shows it again on an unfollow.
        for (AlbumBean item : mAdapter.getItems()) {
            if(item == null){
                LogUtil.w(tag, "album bean is null");
                continue;
            }
            if(item.id.equalsIgnoreCase(bean.id)){
                item.isFollow = bean.isFollow;
                if(item.isFollow){
                    hideNoneFollowView(true);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected String arrayKey() {
        return "data";
    }

    @Override
    protected int contentResId() {
        return R.layout.albums_fragment;
    }

    @Override
    public void onRequestSuccessed(List response, String responseStr) {
        // Runs before super handles the new items, so only the load into an empty list checks
        // res.isfollow. A missing res counts as not following and shows the header, while a parse
        // error leaves the header as it was.
        if(mAdapter.isEmpty()){
            try {
                JSONObject res = new JSONObject(responseStr).optJSONObject("res");
                boolean hasFollow = res != null && res.optBoolean("isfollow");
                hideNoneFollowView(hasFollow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        super.onRequestSuccessed(response, responseStr);
    }

    protected void hideNoneFollowView(boolean hide) {
        mNoneFollowView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    protected void addNoneFollowAlbum() {
        // Inflated without a parent and added as a list header, hidden until a response decides;
        // mListView must already be set.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.follow_album_none_layout , null);
        mNoneFollowView = v.findViewById(R.id.none_follow_iv);
        mNoneFollowView.setVisibility(View.GONE);
        mListView.addHeaderView(v);
    }

    @Override
    protected void initView(View contentView) {
        mListView = contentView.findViewById(R.id.albums_lv);
        mAdapter = new AlbumsAdapter(getActivity());
        addNoneFollowAlbum();
    }
}
