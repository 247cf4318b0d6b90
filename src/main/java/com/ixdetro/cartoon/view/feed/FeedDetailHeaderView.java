/*
 * Shows a feed's author, description and a content grid on a detail page, and routes taps to the
 * author's page, a popup menu or an image preview. Once inflation finishes, the child views are
 * looked up by id and this view becomes their click listener. setFeed stores the bean and, when it
 * is non-null, fills in the author fields and rebuilds the GridLayout according to displayType.
 * For the FanJu type it also builds a horizontal strip of episode-range tabs; tapping a tab
 * refills the grid with that range, and the first tab is clicked in code. mItem is shared by every
 * click handler, so setFeed must run before any tap is handled.
 */
package com.ixdetro.cartoon.view.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.model.FanjuBean;
import com.ixdetro.cartoon.model.FanwaiBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.user.UserHomeActivity;
import com.ixdetro.cartoon.view.preview.ImagePreviewActivity;
import com.ixdetro.cartoon.view.rt.RtItemView;

import java.util.ArrayList;

public class FeedDetailHeaderView extends RelativeLayout implements View.OnClickListener {

    /**
     * Log tag passed to LogUtil.i; its text differs from the class name, so log filters must match
     * this literal.
     */
    private static final String tag = "FeedItemView";

    /**
     * Feed currently shown. updateView, the image and segment listeners and onClick all read it.
     */
    private FeedBean mItem;

    private ImageView mAuthorAvatarIv;
    private TextView mAuthorNameTv;
    private GridLayout mContentGLayout;
    private TextView mFeedDescTv;
    private View mFeedOpMoreView;

    private HorizontalScrollView mHorizontalScrollView;
    private LinearLayout mSegLL;

    public FeedDetailHeaderView(Context context) {
        super(context);
    }

    public FeedDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDetailHeaderView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedDetailHeaderView(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups run here because the children exist only once XML inflation is done.
        // None of the constructors look them up, so an instance built in code without inflation
        // keeps null fields.
        initView();
    }

    private void initView() {
        mAuthorAvatarIv = findViewById(R.id.feeds_author_avatar_iv);
        mAuthorNameTv = findViewById(R.id.feeds_author_name_tv);
        mFeedDescTv = findViewById(R.id.feeds_desc_tv);
        mHorizontalScrollView = findViewById(R.id.fanju_seg_scroll);
        mSegLL = findViewById(R.id.fanju_seg_ll);
        mContentGLayout = findViewById(R.id.feeds_content_gv);
        mFeedOpMoreView = findViewById(R.id.feeds_op_more_iv);

        // Avatar and name share one case in onClick, so both open the same user page.
        mAuthorAvatarIv.setOnClickListener(this);
        mAuthorNameTv.setOnClickListener(this);

        mFeedOpMoreView.setOnClickListener(this);

    }


    /**
     * A null bean is still stored, but updateView is skipped, so the previous feed's content stays
     * on screen.
     */
    public void setFeed(FeedBean bean) {
        mItem = bean;
        if (mItem != null) {
            updateView();
        }
    }

    private void updateView() {
        // Appending "" turns a null name or desc into the text "null" instead of passing null to
        // setText.
        mAuthorNameTv.setText(mItem.user.name + "");
        mFeedDescTv.setText(mItem.desc + "");
        GlideUtil.loadImageShape(getContext(), mItem.user.avatar,
                mAuthorAvatarIv, 1, 3);


        updateContentView();
    }

    private void updateContentView() {
        // Every rebuild starts from an empty grid and a hidden segment strip. Only the FanJu
        // branch shows the strip again, so other types never show stale tabs. A displayType that
        // matches no branch leaves the grid empty.
        mContentGLayout.removeAllViews();
        mHorizontalScrollView.setVisibility(GONE);
        int size;
        int padding;
        if (mItem.displayType == FeedBean.FeedType.Image) {
            padding = DeviceUtil.dip2px(getContext(), 50);
            int row = 3;
            int column = 3;
            // A single image gets one column so it can be drawn three cells wide. Two or more
            // images fill a 3-column grid.
            if (mItem.images.size() == 1) {
                column = 1;
            }
            mContentGLayout.setPadding(padding, 0, padding, 0);
            mContentGLayout.setRowCount(row);
            mContentGLayout.setColumnCount(column);
            // One listener serves every thumbnail. Each ImageView stores its index as a tag under
            // the grid's id key, and the listener reads it back to open the preview at that
            // position. It falls back to 0 if the tag is missing or not an Integer.
            OnClickListener imageClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = 0;
                    try {
                        position = (Integer) v.getTag(R.id.feeds_content_gv);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                    // The full image list is passed, so the preview can page through all images
                    // starting from the tapped one.
                    ImagePreviewActivity.launch(v.getContext(),
                            (ArrayList<ImageBean>) mItem.images, position);
                }
            };

            // The cell side is the display width minus the side padding, divided by 3. Example: on
            // a 1080px screen where 50dp is 150px, size = (1080 - 300) / 3 = 260px. A single image
            // becomes 780px with no inner padding.
            size = (DeviceUtil.getDisplayW(getContext()) - padding * 2) / 3;
            int imgPadding = DeviceUtil.dip2px(getContext(), 3);
            if (column == 1) {
                size = size * 3;
                imgPadding = 0;
            }
            int index = 0;
            for (ImageBean image : mItem.images) {
                ImageView iv = new ImageView(getContext());
                // index++ stores the current value and then increments, so the tags run 0, 1, 2…
                // in list order, matching positions in mItem.images.
                iv.setTag(R.id.feeds_content_gv, index++);
                iv.setOnClickListener(imageClickListener);
                iv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
                GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                ls.height = size;
                ls.width = size;
                iv.setLayoutParams(ls);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mContentGLayout.addView(iv);
                // The thumbnail URL is requested at the cell's own pixel size.
                GlideUtil.loadImage(getContext(),
                        image.getThumbURL(size, size), iv);
            }
        } else if (mItem.displayType == FeedBean.FeedType.RingTone) {
            // RingTone layout: 50dp left and 7dp right padding, and one row per RtBean. Each row
            // is inflated from rt_item at the fixed rt_item_height with a 3dp top margin.
            padding = DeviceUtil.dip2px(getContext(), 50);
            int rightPadding = DeviceUtil.dip2px(getContext(), 7);
            mContentGLayout.setPadding(padding, 0, rightPadding, 0);
            LogUtil.i(tag, "rtBeans size = " + mItem.rtBeans.size());
            mContentGLayout.setRowCount(mItem.rtBeans.size());
            mContentGLayout.setColumnCount(1);
            size = getResources().getDimensionPixelSize(R.dimen.rt_item_height);
            int topMargin = DeviceUtil.dip2px(getContext(), 3);
            for (RtBean rtBean : mItem.rtBeans) {
                // The item is inflated with no parent, so the GridLayout.LayoutParams set below
                // are the ones that apply.
                RtItemView rtItemView = (RtItemView) LinearLayout.inflate(
                        getContext(), R.layout.rt_item, null);
                rtItemView.initData(rtBean);
                GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                ls.width = GridLayout.LayoutParams.MATCH_PARENT;
                ls.height = size;
                ls.topMargin = topMargin;
                rtItemView.setLayoutParams(ls);
                mContentGLayout.addView(rtItemView);
            }
        } else if (mItem.displayType == FeedBean.FeedType.Video) {
            padding = DeviceUtil.dip2px(getContext(), 50);
            mContentGLayout.setPadding(padding, 0, padding, 0);
            // Video layout: one column with one row per video. Width is the display width minus
            // both paddings and height wraps. The 2dp top margin is added only when there is more
            // than one video.
            mContentGLayout.setRowCount(mItem.videos.size());
            mContentGLayout.setColumnCount(1);
            int width = DeviceUtil.getDisplayW(getContext()) - padding * 2;
            for (VideoBean item : mItem.videos) {
                // Each bean supplies its own view holder. The holder creates the view, and after
                // the view is added it fills it through updateView. The position passed is always
                // 0 here.
                View view = item.getViewHolder().createView(getContext(), 0, item);
                GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                ls.width = width;
                ls.height = LayoutParams.WRAP_CONTENT;
                ls.topMargin = mItem.videos.size() > 1 ? DeviceUtil.dip2px(
                        getContext(), 2) : 0;
                view.setLayoutParams(ls);
                mContentGLayout.addView(view);
                item.getViewHolder().updateView(view, 0, item);

            }
        } else if (mItem.displayType == FeedBean.FeedType.FanJu) {
            // The 4x5 grid gives 20 cells, matching seg in updateFanJuSegView. The cells are added
            // by the segment tab listener, not here.
            padding = DeviceUtil.dip2px(getContext(), 10);
            mContentGLayout.setPadding(padding, 0, padding, 0);
            mContentGLayout.setRowCount(4);
            mContentGLayout.setColumnCount(5);
            updateFanJuSegView();

        } else if (mItem.displayType == FeedBean.FeedType.FanWai) {
            // FanWai layout: left padding only, and one full-width 40dp row per item. Unlike the
            // video branch, the loop index i is passed as the holder position.
            padding = DeviceUtil.dip2px(getContext(), 50);
            mContentGLayout.setPadding(padding, 0, 0, 0);
            mContentGLayout.setRowCount(mItem.fanwais.size());
            mContentGLayout.setColumnCount(1);
            size = DeviceUtil.dip2px(getContext(), 40);
            for (int i = 0; i < mItem.fanwais.size(); i++) {
                FanwaiBean item = mItem.fanwais.get(i);
                View view = item.getViewHolder().createView(getContext(), i, item);
                GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                ls.width = GridLayout.LayoutParams.MATCH_PARENT;
                ls.height = size;
                view.setLayoutParams(ls);
                mContentGLayout.addView(view);
                item.getViewHolder().updateView(view, i, item);
            }
        } else if (mItem.displayType == FeedBean.FeedType.Mixin) {
            // Mixin layout: videos first, then ringtones, stacked in one column. The row count is
            // the sum of both lists.
            padding = DeviceUtil.dip2px(getContext(), 50);
            mContentGLayout.setPadding(padding, 0, padding, 0);
            mContentGLayout.setRowCount(mItem.videos.size() + mItem.rtBeans.size());
            mContentGLayout.setColumnCount(1);
            int width = DeviceUtil.getDisplayW(getContext()) - padding * 2;
            for (VideoBean item : mItem.videos) {
                View view = item.getViewHolder().createView(getContext(), 0, item);
                GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                ls.width = width;
                ls.height = LayoutParams.WRAP_CONTENT;
                ls.topMargin = mItem.videos.size() > 1 ? DeviceUtil.dip2px(
                        getContext(), 2) : 0;
                view.setLayoutParams(ls);
                mContentGLayout.addView(view);
                item.getViewHolder().updateView(view, 0, item);

            }
            size = getResources().getDimensionPixelSize(R.dimen.rt_item_height);
            int topMargin = DeviceUtil.dip2px(getContext(), 3);
            for (RtBean rtBean : mItem.rtBeans) {
                RtItemView rtItemView = (RtItemView) LinearLayout.inflate(
                        getContext(), R.layout.rt_item, null);
                rtItemView.initData(rtBean);
                GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                ls.width = GridLayout.LayoutParams.MATCH_PARENT;
                ls.height = size;
                ls.topMargin = topMargin;
                rtItemView.setLayoutParams(ls);
                mContentGLayout.addView(rtItemView);
            }
        }
    }

    private void updateFanJuSegView() {
        // The episode count is the size of containerBean.eps. A null container gives 0 segments,
        // and the strip is hidden further down.
        int fanjuMaxCount = mItem.containerBean == null ? 0 : mItem.containerBean.eps.size();
        // episodes per segment
        final int seg = 20;
        // Ceiling division: 45 episodes gives (45 + 19) / 20 = 3 segments, and 0 episodes gives 0.
        int segNum = (fanjuMaxCount + seg - 1) / seg;
        int minWidth = DeviceUtil.dip2px(getContext(), 90);
        // Clears the selection on every tab, selects the tapped one and reads its start number
        // from the tag. It then rebuilds the grid from at most seg entries of eps.
        OnClickListener segClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < mSegLL.getChildCount(); i++) {
                    View childView = mSegLL.getChildAt(i);
                    if (childView != null) {
                        childView.setSelected(false);
                    }
                }
                v.setSelected(true);
                int start = (Integer) v.getTag();
                mContentGLayout.removeAllViews();

                int padding = DeviceUtil.dip2px(getContext(), 10);
                // Cell width is the screen width minus 10dp on each side, split across the grid's
                // 5 columns.
                int width = (DeviceUtil.getDisplayW(getContext()) - padding * 2) / 5;
                int height = DeviceUtil.dip2px(getContext(), 36);

                // Walks eps indices downward from start - 1 and never below 0, so cells are added
                // in descending index order. Example: start 45 visits indices 44 down to 25.
                for (int i = start - 1; i >= start - seg && i >= 0; i--) {
                    if (i < mItem.containerBean.eps.size()) {
                        String snum = mItem.containerBean.eps.get(i);
                        try {
                            int episodeNum = Integer.parseInt(snum);
                            // An entry whose text parses as a number is kept only if it lies
                            // between max(1, start - seg) and start; for start 45 that is 25..45.
                            // A parse failure is caught and printed, and that entry is still added
                            // without the range check.
                            if (episodeNum > start) {
                                continue;
                            }
                            int min = start - seg < 0 ? 1 : start - seg;
                            if (episodeNum < min) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        // Each cell gets a new FanjuBean holding the container id and the episode
                        // string, with index i as its position.
                        FanjuBean item = new FanjuBean();
                        item.containerId = mItem.containerBean.id;
                        item.snum = "" + mItem.containerBean.eps.get(i);
                        View view = item.getViewHolder().createView(getContext(), i, item);
                        GridLayout.LayoutParams ls = new GridLayout.LayoutParams();
                        ls.width = width;
                        ls.height = height;
                        view.setLayoutParams(ls);
                        mContentGLayout.addView(view);
                        item.getViewHolder().updateView(view, i, item);
                    }
                }
            }
        };
        // The strip is made visible first, then hidden again when there is no container.
        mHorizontalScrollView.setVisibility(VISIBLE);
        if (mItem.containerBean == null) {
            mHorizontalScrollView.setVisibility(GONE);
        } else {
            // Tabs from a previously shown feed are removed before the new ones are built.
            mSegLL.removeAllViews();
            View firstSeg = null;
            for (int i = 0; i < segNum; i++) {
                TextView textView = new TextView(getContext());
                // Tabs count down from the newest episode. With 45 episodes: i=0 gives "45-26",
                // i=1 gives "25-6", and at i=2 end is 45 - 60 + 1 = -14, clamped to 1, giving
                // "5-1".
                int start = fanjuMaxCount - i * seg;
                int end = fanjuMaxCount - (i + 1) * seg + 1;
                if (end <= 0) {
                    end = 1;
                }
                textView.setText(start + "-" + end);

                LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(ls);
                textView.setMinWidth(minWidth);
                textView.setTextColor(getResources().getColorStateList(
                        R.color.selector_fanju_seg_text));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimensionPixelSize(R.dimen.text_h3));
                // The tag holds the tab's start value, which the listener uses as the top of its
                // range.
                textView.setTag(start);
                textView.setOnClickListener(segClickListener);
                mSegLL.addView(textView);
                // The first, newest tab is selected and clicked at once. performClick calls the
                // listener directly, so the grid holds the latest episodes before setFeed returns.
                if (i == 0) {
                    firstSeg = textView;
                    firstSeg.setSelected(true);
                    firstSeg.performClick();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Avatar or name opens the author's home page. The more button shows the feed popup,
        // except for local feeds, which only get a toast.
        switch (v.getId()) {
            case R.id.feeds_author_avatar_iv:
            case R.id.feeds_author_name_tv:
                UserHomeActivity.launch(v.getContext(), mItem.user);
                break;
            case R.id.feeds_op_more_iv:
                if (mItem.isLocal) {
                    ToastUtil.showToast(getContext(), R.string.upload_feed_cannot_op);
                } else {
                    PopWindowManager.showFeedPop(v, mItem);
                }
                break;
            default:
                break;
        }
    }


}
