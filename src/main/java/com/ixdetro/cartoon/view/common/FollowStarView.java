/*
 * Shows a follow toggle made of an icon and a label, and switches the label between the follow and
 * unfollow strings whenever its selected state changes. Child views are looked up only after
 * inflation, so setSelected needs text_tv in the inflated layout and must not run before
 * inflation.
 */
package com.ixdetro.cartoon.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;

public class FollowStarView extends RelativeLayout {

    private final String tag = "FollowStarView";
    private Context mContext;

    private ImageView iconIv;
    private TextView textTv;

    public FollowStarView(Context context) {
        super(context);
        initContext(context);
    }

    public FollowStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public FollowStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FollowStarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    private void initContext(Context context){
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, so the lookup cannot happen in the
        // constructors.
        initView();
    }

    private void initView(){
        iconIv = findViewById(R.id.icon_iv);
        textTv = findViewById(R.id.text_tv);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The label tracks the selected flag: true shows album_follow and false shows
        // album_unfollow.
        if(selected){
            textTv.setText(R.string.album_follow);
        }else{
            textTv.setText(R.string.album_unfollow);
        }
    }

}
