/*
 * Lists comments interleaved with section headers for hot and new comments. Beans of COMMENT_TYPE
 * are drawn through their own view holder, and any other type gets a header from
 * getSectionHeaderView. The base near-end paging trigger runs for both kinds of row. Each of the
 * two headers is built lazily once, and the same view instance is returned every time after that.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.CommentBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.CommentItemView;

public class CommentAdapter extends BaseAdapter<CommentBean>{

    private final String tag = "CommentAdapter";
    private View mSectionHotView;
    private View mSectionNewView;

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommentBean commentBean = mItems.get(position);
        if(commentBean.type == CommentBean.COMMENT_TYPE){
            ViewHolder holder;
            // Only a recycled CommentItemView is reused, so a header view, which carries no holder
            // tag, is never rebound as a comment.
            if (convertView == null || !(convertView instanceof CommentItemView)) {
                View v = commentBean.getViewHolder().createView(mContext, position, commentBean);
                holder = new ViewHolder();
                holder.view = v;
                v.setTag(holder);
                convertView = v;
            }else{
                holder = (ViewHolder) convertView.getTag();
                LogUtil.i(tag, "getView holder usage");
            }
            commentBean.getViewHolder().updateView(holder.view, position, commentBean);
        }else{
            convertView = getSectionHeaderView(commentBean.type);
        }
        if(position >= (getCount() - 3) && mHasMore){
            needRequestItems();
        }
        return convertView;
    }

    public View getSectionHeaderView(int type){
        View v;
        // COMMENT_HOT selects the hot header, and every other non-comment type falls into the new
        // header.
        if(type == CommentBean.COMMENT_HOT){
            if(mSectionHotView!=null){
                return mSectionHotView;
            }
            mSectionHotView = createSectionView(true);
            v = mSectionHotView;
        }else{
            if(mSectionNewView!=null){
                return mSectionNewView;
            }
            mSectionNewView = createSectionView(false);
            v = mSectionNewView;
        }
        return v;
    }


    private View createSectionView(boolean hot){
        View v = View.inflate(mContext, R.layout.comment_type_section, null);
        TextView tv = v.findViewById(R.id.comment_type_tv);
        ImageView iv = v.findViewById(R.id.comment_type_iv);
        // The defaults describe the new section and are swapped for the hot string and icon when
        // hot is true.
        int titleStrRes = R.string.comment_new;
        int iconRes = R.drawable.comment_new;
        if(hot){
            titleStrRes = R.string.comment_hot;
            iconRes = R.drawable.comment_hot;
        }
        tv.setText(mContext.getResources().getText(titleStrRes));
        iv.setImageResource(iconRes);
        return v;
    }
}
