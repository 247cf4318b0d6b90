/*
 * Feeds a fragment-state pager with one ImagePreviewFragment per image URL. Created fragments are
 * remembered by index through soft references. getItem hands back a live instance when one exists
 * and otherwise builds and caches a new one, while getPreviewFragment only looks up that cache.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.view.preview.ImagePreviewFragment;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

/**
 * 图片预览界面的适配器
 */
public class ImagePreviewAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<ImageBean> mItems;

    /**
     * Soft references let the cache drop fragments under memory pressure, so a lookup may yield
     * null.
     */
    private HashMap<Integer, SoftReference<ImagePreviewFragment>> mFragments = new HashMap<>();

    public ImagePreviewAdapter(Context context, FragmentManager fm, List<ImageBean> items) {
        super(fm);
        mContext = context;
        mItems = items;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return super.isViewFromObject(view, object);
    }

    @Override
    public Fragment getItem(int i) {
        ImagePreviewFragment fragment = null;
        if(mFragments.get(i) != null){
            fragment = mFragments.get(i).get();
        }
        if(fragment != null){
            return fragment;
        }
        fragment = ImagePreviewFragment.instantiateItem(mItems.get(i).url);
        mFragments.put(i, new SoftReference<ImagePreviewFragment>(fragment));
        return fragment;
    }

    public ImagePreviewFragment getPreviewFragment(int index){
        // Returns null both for an index that was never requested and for a fragment that has
        // already been collected.
        return mFragments.get(index) != null ? mFragments.get(index).get() : null;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

}
