/*
 * Binds each RtBean to a row view and lets the user toggle a selection mark on it. A holder kept
 * in the row's tag is reused when a row view is recycled. A tap updates both the mark and the
 * bean's isSelected flag, then posts a SelectedRingEvent on the default EventBus. Selecting is
 * refused with a toast while the inherited mCanSelected flag is false. Binding one of the last two
 * rows asks the base class for more items when mHasMore is set.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.SelectedRingEvent;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.rt.RtItemView;

import de.greenrobot.event.EventBus;

public class RingSelectAdapter extends ResSelectedAdapter<RtBean> {

    public RingSelectAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initSize() {
        // Rows span the full display width and a fixed 63 dp height; getView applies these sizes
        // as layout params on every bind.
        width = DeviceUtil.getDisplayW(mContext);
        height = DeviceUtil.dip2px(mContext, 63);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RtBean bean = mItems.get(position);
        final ViewHolder finalHolder;
        // A recycled view with no tag is treated like a missing one, so a holder is always present
        // before binding.
        if (convertView == null || convertView.getTag() == null) {
            final RtItemView rtItem =
                    (RtItemView) LinearLayout.inflate(mContext, R.layout.online_rt_item, null);
            final RelativeLayout selectedRl = rtItem.findViewById(R.id.item_selected_rl);
            final ImageView selectedIv = rtItem.findViewById(R.id.image_selected_iv);

            finalHolder = new ViewHolder();
            finalHolder.rtItem = rtItem;
            finalHolder.imageSelectedRl = selectedRl;
            finalHolder.imageSelectediv = selectedIv;

            convertView = rtItem;
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }

        // The holder may have served another position, so the item view is refilled on every bind.
        finalHolder.rtItem.initData(bean);

        // The mark is reset from the bean so a recycled row does not keep the previous item's
        // state.
        if (bean.isSelected) {
            finalHolder.imageSelectediv.setSelected(true);
        } else {
            finalHolder.imageSelectediv.setSelected(false);
        }

        // The listener is replaced on each bind so it captures this position's bean. It toggles
        // according to the view's current selected state.
        finalHolder.imageSelectedRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.imageSelectediv.isSelected()) {
                    finalHolder.imageSelectediv.setSelected(false);
                    bean.isSelected = false;
                } else {
                    // Deselecting is always allowed; only a new selection is blocked when
                    // mCanSelected is false, and that case returns before any event is posted.
                    if (mCanSelected) {
                        finalHolder.imageSelectediv.setSelected(true);
                        bean.isSelected = true;
                    } else {
                        ToastUtil.showToast(mContext, R.string.max_selected);
                        return;
                    }
                }
                EventBus.getDefault().post(new SelectedRingEvent(bean));
            }
        });

        // With 20 items, binding position 18 or 19 triggers a request.
        if (position >= (getCount() - 2) && mHasMore) {
            needRequestItems();
        }

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        convertView.setLayoutParams(params);

        return convertView;
    }

    /**
     * getView does all binding itself, so this hook is left empty.
     */
    @Override
    protected void updateUi(ResSelectedAdapter<RtBean>.ViewHolder holder, int position) {

    }

    protected class ViewHolder extends ResSelectedAdapter.ViewHolder {
        RtItemView rtItem;
    }
}
