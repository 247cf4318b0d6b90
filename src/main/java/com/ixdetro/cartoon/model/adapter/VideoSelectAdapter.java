/*
 * Binds VideoBeans into a selectable list of covers, each showing the bean's name. It keeps a
 * selection icon and the cover's selected state in step with the bean's isSelected flag. A tap on
 * the selection area toggles the flag and posts a SelectedVideoEvent, refusing new selections with
 * a toast while mCanSelected is false. A tap on the cover opens the video in a web page or in the
 * player. Binding one of the last four positions asks for more items while mHasMore is set.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.SelectedVideoEvent;
import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.video.VideoPlayerActivity;

import de.greenrobot.event.EventBus;

public class VideoSelectAdapter extends ResSelectedAdapter<VideoBean> {

    public VideoSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initSize() {
        // Two cells share the width left after a 38 dp margin, with a 3:2 aspect. For example, a
        // 1080 px display at density 3 gives (1080 − 114) / 2 = 483 px wide and 483 / 1.5 = 322 px
        // high.
        width = (DeviceUtil.getDisplayW(mContext) - DeviceUtil.dip2px(mContext, 38)) / 2;
        height = (int) (width / 1.5f);
    }

    @Override
    protected void updateUi(final ViewHolder holder, int position) {
        final VideoBean bean = mItems.get(position);

        holder.descTv.setVisibility(View.VISIBLE);
            holder.descTv.setText(bean.name);

        // Both the icon and the cover carry the selected state, so a reused holder shows this
        // bean's state rather than a previous one.
        if (bean.isSelected) {
            holder.imageSelectediv.setSelected(true);
            holder.imageConvert.setSelected(true);
        } else {
            holder.imageSelectediv.setSelected(false);
            holder.imageConvert.setSelected(false);
        }

        GlideUtil.loadImageShape(
                mContext,
                bean.getCoverUrl(mContext),
                holder.imageView,
                1,
                DeviceUtil.px2dip(mContext, 8));

        holder.imageSelectedRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the icon's state, not the bean. Unselecting always succeeds,
                // and selecting is refused while mCanSelected is false.
                if (holder.imageSelectediv.isSelected()) {
                    holder.imageSelectediv.setSelected(false);
                    holder.imageConvert.setSelected(false);
                    bean.isSelected = false;
                } else {
                    if (mCanSelected) {
                        holder.imageSelectediv.setSelected(true);
                        holder.imageConvert.setSelected(true);
                        bean.isSelected = true;
                    } else {
                        ToastUtil.showToast(mContext, R.string.max_selected);
                        return;
                    }
                }
                EventBus.getDefault().post(new SelectedVideoEvent(bean));
            }
        });
        holder.imageConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isWebOpen decides the route: originURL opens in a landscape web page, otherwise
                // the bean goes to the player.
                if (bean.isWebOpen()) {
                    WebActivity.launchHorizontal(v.getContext(), bean.originURL);
                } else {
                    VideoPlayerActivity.launch(v.getContext(), bean);
                }
            }
        });

        // With 30 items, positions 26 to 29 trigger a request.
        if (position >= (getCount() - 4) && mHasMore) {
            needRequestItems();
        }
    }

}
