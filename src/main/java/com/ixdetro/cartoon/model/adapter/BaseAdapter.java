/*
 * Generic list adapter that keeps items in mItems and lets each item draw itself. getView asks the
 * item's view holder to create a view once, stores a small holder in the view's tag, and on reuse
 * only calls updateView. Every mutator ignores null or empty input and calls notifyDataSetChanged
 * afterwards. For paging, binding one of the last three positions while mHasMore is true calls the
 * registered listener, and callers switch this off with noMoreDatas once the source has nothing
 * left.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T extends ItemBean> extends android.widget.BaseAdapter {

    private static final String tag = "BaseAdapter";
    protected Context mContext;
    protected List<T> mItems = new ArrayList<>();
    protected boolean mHasMore = true;
    protected OnNeedRequestItemsListener mNeedRequestListener;

    public BaseAdapter(Context context) {
        mContext = context;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItems(int index, List<T> items){
        if(items == null || items.isEmpty())
            return;
        // Inserting at an index outside 0..size throws from List.addAll.
        mItems.addAll(index, items);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items){
        if(items == null || items.isEmpty())
            return;
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(int index, T item){
        if(item == null)
            return;
        mItems.add(index, item);
        notifyDataSetChanged();
    }

    public void addItem(T item){
        if(item == null)
            return;
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void remove(T item){
        if(item == null)
            return;
        // Removes only the first element equal to item, as judged by equals.
        mItems.remove(item);
        notifyDataSetChanged();
    }

    public void setOnNeedRequestItemsListener(OnNeedRequestItemsListener listener) {
        mNeedRequestListener = listener;
    }

    protected void needRequestItems(){
        if(mNeedRequestListener != null){
            mNeedRequestListener.onRequest();
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are inserted or removed.
        return position;
    }

    public void hasMoreDatas(boolean more){
        mHasMore = more;
    }

    public void noMoreDatas(){
        hasMoreDatas(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = mItems.get(position);
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            View v = item.getViewHolder().createView(mContext, position, item);
            holder = new ViewHolder();
            holder.view = v;
            v.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            LogUtil.i(tag, "getView holder usage");
        }
        item.getViewHolder().updateView(holder.view, position, item);
        // With 20 items, binding position 17, 18 or 19 fires the request, and it fires again on
        // every such bind, so the listener must tolerate repeated calls.
        if(position >= (getCount() - 3) && mHasMore){
            needRequestItems();
        }
        return holder.view;
    }

    public interface OnNeedRequestItemsListener{
        void onRequest();
    }

    /**
     * Holds only the root view, and is stored as the view's tag to mark views that this adapter
     * built.
     */
    protected class ViewHolder{
        public View view;
    }
}
