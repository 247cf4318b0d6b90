/*
 * Supplies the fragments of a tabbed pager, one per page factory. getItem creates each page
 * through its factory on first request and caches it in an array sized once from the factory list.
 * getInstanceItem reads that cache without creating anything.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.GeneralFragment;
import com.ixdetro.cartoon.view.common.PageWithTabFactory;

import java.util.List;

public class NavPagerAdapter extends FragmentPagerAdapter{

    private static final String tag = "NavPagerAdapter";
    protected Context mContext;
    protected List<PageWithTabFactory> mPageFactories;
    protected GeneralFragment[] mFragments;

    public NavPagerAdapter(FragmentManager fm, Context context, List<PageWithTabFactory> pageFactories) {
        super(fm);
        mContext = context;
        mPageFactories = pageFactories;
        mFragments = new GeneralFragment[pageFactories.size()];
        LogUtil.i(tag, "NavPagerAdapter pageFactories.size() = "+pageFactories.size());
    }

    @Override
    public GeneralFragment getItem(int i) {
        // The array keeps one instance per index, so repeated requests return the same fragment.
        if(mFragments[i] == null){
            mFragments[i] = mPageFactories.get(i).createPage(mContext, null);
        }
        return mFragments[i];
    }

    public GeneralFragment getInstanceItem(int i){
        // Returns null for an index out of range or for a page that has not been created yet.
        return mFragments == null
                || i>=mFragments.length
                || i<0 ? null : mFragments[i];
    }

    @Override
    public int getCount() {
        return mPageFactories == null ? 0 : mPageFactories.size();
    }
}
