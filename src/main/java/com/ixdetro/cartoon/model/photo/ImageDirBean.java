/*
 * Describes one image folder: its path, display name, first image, image count and whether it is
 * selected. It also supplies the ItemViewHolder that inflates and fills the folder's list row.
 * That holder is static: it is created on the first getViewHolder call and then returned to every
 * instance. As a result it keeps no per-bean state, and updateView looks up the row's child views
 * again on each call.
 */
package com.ixdetro.cartoon.model.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.model.ItemViewHolder;
import com.ixdetro.cartoon.util.GlideUtil;

public class ImageDirBean extends ItemBean {
    private static final long serialVersionUID = -6412586477529878810L;
    public String dirPath;
    public String name;
    public String firstImagePath;
    public int imageCount;
    public boolean isSelected;

    /**
     * Shared by all instances; built lazily and never replaced once set.
     */
    private static ItemViewHolder<ImageDirBean> sViewHolder;

    @Override
    public ItemViewHolder<ImageDirBean> getViewHolder() {
        if (sViewHolder == null) {
            sViewHolder = new ItemViewHolder<ImageDirBean>() {

                @Override
                public View createView(Context context, int index, ImageDirBean bean) {
                    // Inflated without a parent, so the row's XML root layout params are not
                    // resolved against a container.
                    return LayoutInflater.from(context)
                            .inflate(R.layout.image_dir_list_item, null);
                }

                @Override
                public void updateView(View view, int index, ImageDirBean bean) {
                    ImageView imageIv = view.findViewById(R.id.dir_image_iv);
                    TextView nameTv = view.findViewById(R.id.dir_name_tv);
                    TextView countTv = view.findViewById(R.id.dir_count_tv);
                    ImageView selectediv = view.findViewById(R.id.dir_selected_iv);
                    GlideUtil.loadImage(view.getContext(), bean.firstImagePath, imageIv);
                    nameTv.setText(bean.name);
                    // The count is written as the number followed by the unit string, for example
                    // 12 and the unit text.
                    countTv.setText(bean.imageCount
                            + view.getContext().getResources().getString(R.string.unit_image));
                    // GONE rather than INVISIBLE, so an unselected row reserves no space for the
                    // mark.
                    selectediv.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
                }
            };
        }
        return sViewHolder;
    }

}
