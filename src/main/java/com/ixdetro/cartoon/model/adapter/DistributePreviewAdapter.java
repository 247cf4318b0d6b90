/*
 * Pages through a list of images, one ImageView per page, and supports deleting a page. Each page
 * view is tagged with the position it was created for. delete records the removed position so that
 * getItemPosition can make the pager rebuild only the affected pages. Removal acts directly on the
 * list passed to the constructor.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.util.GlideUtil;

import java.util.ArrayList;

public class DistributePreviewAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<ImageBean> mImages;
    /**
     * A value of -1 means no deletion is pending.
     */
    private int mNeedRefreshPos = -1;

    public DistributePreviewAdapter(Context context, ArrayList<ImageBean> images) {
        mContext = context;
        mImages = images;
    }

    public void delete(int position){
        mNeedRefreshPos = position;
        mImages.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        ImageView imageView = (ImageView) object;
        int pos = (int) imageView.getTag();
        // After delete(2), the pages tagged 2 and 3 report POSITION_NONE and are rebuilt, while
        // the others keep their position through the default.
        if(pos == mNeedRefreshPos || pos == (mNeedRefreshPos + 1)){
            return POSITION_NONE;
        }else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        // Rebuilding the page at the deleted position clears the pending mark.
        if(mNeedRefreshPos == position){
            mNeedRefreshPos = -1;
        }
        GlideUtil.loadImage(mContext, mImages.get(position).url, imageView);
        container.addView(imageView);
        // The tag is read back as an int in getItemPosition.
        imageView.setTag(position);
        return imageView;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        ((ViewPager) container).removeView(imageView);
        imageView.destroyDrawingCache();
    }
}
