/*
 * Presents five share targets and relays each tap to a listener supplied by the host. After XML
 * inflation, initView looks up the five child views and registers this layout as their click
 * handler. onClick then maps the clicked id to the matching OnShareClickListener method. Every
 * constructor stores the given Context, and the listener can be set or replaced before or after
 * inflation.
 */
package com.ixdetro.cartoon.view.common.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetro.cartoon.R;

/**
 * 分享view
 */

public class ShareView extends RelativeLayout implements View.OnClickListener {
    private View mShareWx;
    private View mShareTimeLine;
    private View mShareQZone;
    private View mShareQQ;
    private View mShareWeibo;

    private OnShareClickListener mShareListener;
    private final String tag = "ShareView";

    /**
     * There is one callback per share target, each passed the tapped child view; onWx and
     * onTimeLine are separate targets with separate ids.
     */
    public interface OnShareClickListener {

        void onWx(View v);

        void onQZone(View v);

        void onWeibo(View v);

        void onQQ(View v);

        void onTimeLine(View v);

    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public ShareView(Context context) {
        super(context);
        initContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    private Context mContext;

    private void initContext(Context context) {
        mContext = context;
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        mShareListener = listener;
    }

    /**
     * Child lookups wait until inflation finishes, because the children don't exist earlier. An
     * instance created in code without XML never binds them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    /**
     * The layout must contain all five ids: findViewById returns null for a missing one, and the
     * setOnClickListener call below would then throw.
     */
    private void initView() {
        mShareWx = findViewById(R.id.feed_op_share_wx);
        mShareTimeLine = findViewById(R.id.feed_op_share_timeline);
        mShareQQ = findViewById(R.id.feed_op_share_qq);
        mShareQZone = findViewById(R.id.feed_op_share_qzone);
        mShareWeibo = findViewById(R.id.feed_op_share_weibo);

        mShareWx.setOnClickListener(this);
        mShareTimeLine.setOnClickListener(this);
        mShareQQ.setOnClickListener(this);
        mShareQZone.setOnClickListener(this);
        mShareWeibo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case checks the listener separately, so a tap with no listener set is ignored
        // silently. Ids other than the five registered ones match no case.
        switch (v.getId()) {
            case R.id.feed_op_share_wx:
                if (mShareListener != null) {
                    mShareListener.onWx(v);
                }
                break;
            case R.id.feed_op_share_timeline:
                if (mShareListener != null) {
                    mShareListener.onTimeLine(v);
                }
                break;
            case R.id.feed_op_share_qq:
                if (mShareListener != null) {
                    mShareListener.onQQ(v);
                }
                break;
            case R.id.feed_op_share_qzone:
                if (mShareListener != null) {
                    mShareListener.onQZone(v);
                }
                break;
            case R.id.feed_op_share_weibo:

                if (mShareListener != null) {
                    mShareListener.onWeibo(v);
                }
                break;
        }
    }

}
