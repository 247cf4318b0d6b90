package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.View;

/**
 * createView only inflates and updateView binds data. Holders may be shared across items, so
 * per-item state belongs in the bound view.
 */
public abstract class ItemViewHolder< T extends ItemBean> {

    /**
     * 创建View
     * @return 创建View的结果
     */
    public abstract View createView(Context context, int pos, T t);
    /**
     * 更新View
     * @param view 更新的view
     * @param pos 更新的位置
     * @param t 更新的数据
     */
    public abstract void updateView(View view, int pos, T t);

    /**
     * Album pages reuse the plain list views unless a subclass overrides these two methods.
     */
    public View createAlbumsPageView(Context context, int pos, T t){
        return createView(context,pos,t);
    }

    public void updateAlbumsPageView(View view, int pos, T t){
        updateView(view,pos,t);
    }

}
