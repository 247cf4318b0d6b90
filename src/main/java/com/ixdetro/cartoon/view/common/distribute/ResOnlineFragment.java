/*
 * Base fragment for one tab of the online resource picker: it shows a grid of results under a
 * search box and sends a new request when the user submits a changed keyword. The nested Factory
 * builds the concrete fragment for a type string and packs the allowance and keyword into its
 * arguments. initData reads those arguments back before initView fills the search box. Subclasses
 * set maxContentCount before calling super.initData, so it serves as the fallback allowance, and
 * supply the feed type that picks the request URL. SelectedCountChangeEvevt gates selection: once
 * the picked count reaches the allowance, the adapter stops allowing picks.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.eventbus.ImagePreviewEvent;
import com.ixdetro.cartoon.eventbus.SelectedCountChangeEvevt;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.model.adapter.ResSelectedAdapter;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.GridsFragment;

import de.greenrobot.event.EventBus;

public abstract  class ResOnlineFragment<T extends ItemBean> extends GridsFragment implements View.OnClickListener {
    private static final String tag = "ResOnlineFragment";
    protected View mSearchView;
    protected EditText mSearchEt;
    protected View mBottomView;
    protected int maxContentCount;
    protected int mAllowCount;
    protected int mSelectedCount;
    protected String mKeyword;
    protected String mOldKeyword;


    /**
     * Builds a Factory with the shared tab background and text color resources; type must be
     * "image", "video" or "ring", or createFragment throws when the tab is created.
     */
    public static Factory getItems(String type, int tabNameResId, String requestURL,
                                   int allowCount, String keyword) {

        return new Factory(type, tabNameResId, R.drawable.selector_tab_iamge_selecte,
                R.color.selector_tab_iamge_selecte_name_txt, requestURL,
                allowCount, keyword);
    }
    protected static class Factory extends GridsFragment.Factory {
        private int mAllowCount;
        private String mKeyword;
        private String type;

        public Factory(String type, int tabNameResid, int tabBgResId,
                       int tabTextColorResId, String requestURL, int allowCount,String keyword) {
            super(tabNameResid, tabBgResId, tabTextColorResId, requestURL);
            this.type = type;
            this.mAllowCount = allowCount;
            this.mKeyword = keyword;
        }

        @Override
        protected Bundle makeArgs(Bundle bundle) {
            // Adds the allowance and keyword to the parent's arguments under the activity's keys,
            // so initData reads them back under the same keys.
            bundle = super.makeArgs(bundle);
            bundle.putInt(ResSelectedActivity.ALLOW_COUNT_KEY, mAllowCount);
            bundle.putString(ResSelectedActivity.SEARCH_KEY, mKeyword);
            return bundle;
        }

        @Override
        protected GeneralFragment createFragment() {
            ResOnlineFragment fragment ;
            // Maps the type string to a concrete subclass; any other value, including null, throws
            // IllegalArgumentException.
            if ("image".equals(type)) {
                fragment = new ImageOnlineFragment();
            }else if ("video".equals(type)) {
                fragment = new VideoOnlineFragment();
            }else if ("ring".equals(type)){
                fragment = new RingOnlineFragment();
            }else {
                throw new IllegalArgumentException("this " + type + " not support!!");
            }
            return fragment;
        }
    }
    @Override
    protected int contentResId() {
        return R.layout.online_image_fragment;
    }
    @Override
    protected void initData() {
        super.initData();
        // A missing argument falls back to maxContentCount, which subclasses assign before this
        // call; for example, a ring tab without the key gets 3.
        mAllowCount = getArguments().getInt(ResSelectedActivity.ALLOW_COUNT_KEY, maxContentCount);
        mKeyword = getArguments().getString(ResSelectedActivity.SEARCH_KEY);
        // Because mOldKeyword starts equal to the initial keyword, pressing search without editing
        // sends no new request.
        mOldKeyword = mKeyword;
    }
    @Override
    protected void initView(View rootView) {
        mGridView = rootView.findViewById(R.id.item_gv);
        mSearchView = rootView.findViewById(R.id.search_tv);
        mSearchEt = rootView.findViewById(R.id.search_et);
        mBottomView = rootView.findViewById(R.id.popto_album_bottom_rl);
        Drawable searchDrawable = getResources().getDrawable(R.drawable.search);
        int searchSize = DeviceUtil.dip2px(getContext(),30);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to a 30dp
        // square first.
        searchDrawable.setBounds(0,0,searchSize,searchSize);
        mSearchEt.setCompoundDrawables(searchDrawable,null,null,null);
        // Only non-image feeds show the initial keyword in the search box.
        if (!"image".equals(getFeedType())) {
            mSearchEt.setText(mKeyword);
        }
        mSearchView.setOnClickListener(this);
    }

    /**
     * toggleSoftInputFromWindow flips the soft keyboard's current state, so this shows or hides it
     * depending on whether it is already visible.
     */
    protected void openInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(getView()
                .getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected abstract String getFeedType();


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_selected_preview_tv://预览
                EventBus.getDefault().post(new ImagePreviewEvent());
                break;
            case R.id.search_tv://搜索
                mKeyword = mSearchEt.getText().toString().trim();
                // Skips the request when the trimmed text matches the last searched keyword, e.g.
                // typing "cat " after searching "cat".
                if (!mKeyword.equals(mOldKeyword)) {
                    openInputMethod();
                    // 只有图片类型支持空关键字查询全部资源
                    if (TextUtils.isEmpty(mKeyword) && "image".equals(getFeedType())) {
                        mItemsRequest.resetRequestUrl(UrlUtil.getOnlineAllResURL(getFeedType()));
                    }else {
                        // This branch handles a non-empty keyword, and also an empty keyword for
                        // video or ring, which is passed to the keyword URL unchanged.
                        mItemsRequest.resetRequestUrl(UrlUtil.getOnlineResURL(getFeedType(), mKeyword));
                    }
                    refreshItems();
                    // Recorded after the refresh is issued, so the next identical search is
                    // skipped.
                    mOldKeyword = mKeyword;
                }
                break;
            default:
                break;
        }
    }

    public void onEvent(SelectedCountChangeEvevt event) {
        mSelectedCount = event.getSelectedCount();
        // Selection stays enabled while the count is below the allowance; with an allowance of 2,
        // a count of 2 disables further picks.
        if (mAdapter != null && mAdapter instanceof ResSelectedAdapter) {
            ((ResSelectedAdapter)mAdapter).setCanSelected(event.getSelectedCount() < mAllowCount);
        }
    }
}
