package com.ixdetro.cartoon.view.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.eventbus.FavFeedEvent;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.StateLinearLayout;
import com.ixdetro.util.Util;

import de.greenrobot.event.EventBus;

/**
 * One feed row in a list (root of feeds_item_view). Author, text, content per feed type and the
 * more button work as in the detail header; the row adds the like and comment counts, a
 * favourite toggle with its count, and a share button with the share count. The row click that
 * opens the detail is set by FeedBean's view holder.
 */
public class FeedItemView extends FeedDetailHeaderView {

    private static final String tag = "FeedItemView";

    private FeedBean mFeed;

    private TextView mUpCountTv;
    private TextView mCommentCountTv;
    private StateLinearLayout mFavView;
    private TextView mFavCountTv;
    private TextView mShareView;

    public FeedItemView(Context context) {
        super(context);
    }

    public FeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUpCountTv = findViewById(R.id.feed_op_up_tv);
        mCommentCountTv = findViewById(R.id.feed_op_comment_tv);
        mFavView = findViewById(R.id.feeds_op_fav_sll);
        mFavCountTv = findViewById(R.id.feed_op_fav_tv);
        mShareView = findViewById(R.id.feeds_op_share_iv);

        mFavView.setOnClickListener(this);
        mShareView.setOnClickListener(this);

        // As in the feed pop-up: the selection is flipped before the request, so it is the state
        // just asked for. The count follows on success; on failure the view reverts itself.
        mFavView.setOnResponseListener(new StateLinearLayout.OnResponseListener() {
            @Override
            public void onSuccessed(HttpResponseBean bean) {
                ToastUtil.showToast(getContext(), bean.msg);
                if (mFavView.isSelected()) {
                    mFeed.countFav = mFeed.countFav + 1;
                    mFeed.isFav = true;
                } else {
                    mFeed.countFav = mFeed.countFav - 1;
                    if (mFeed.countFav < 0) {
                        mFeed.countFav = 0;
                    }
                    mFeed.isFav = false;
                }
                mFavCountTv.setText(countText(R.string.fav_title, mFeed.countFav));
                EventBus.getDefault().post(new FavFeedEvent(mFeed));
            }

            @Override
            public void onFailed(HttpResponseBean bean) {
                ToastUtil.showToast(getContext(), bean.msg);
                EventBus.getDefault().post(new FavFeedEvent(mFeed));
            }
        });
    }

    @Override
    public void setFeed(FeedBean bean) {
        mFeed = bean;
        super.setFeed(bean);
        if (mFeed != null) {
            mFavView.set(StateEvent.Type.Feed, StateEvent.Action.Fav, mFeed.id);
            mFavView.setSelected(mFeed.isFav);
            mUpCountTv.setText(countText(R.string.up_title, mFeed.countUp));
            mCommentCountTv.setText(countText(R.string.comment_title, mFeed.countComment));
            mFavCountTv.setText(countText(R.string.fav_title, mFeed.countFav));
            mShareView.setText(countText(R.string.share, mFeed.countShare));
        }
    }

    /**
     * A count with its label in front, e.g. "Like 3".
     */
    private String countText(int labelResId, int count) {
        return getResources().getString(labelResId) + " " + count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feeds_op_fav_sll:
                // Like the more button, a feed that is not uploaded yet takes no action.
                if (mFeed.isLocal) {
                    ToastUtil.showToast(getContext(), R.string.upload_feed_cannot_op);
                } else if (!LoginUtil.needLogin(getContext())) {
                    v.setSelected(!v.isSelected());
                    mFavView.requestState();
                }
                break;
            case R.id.feeds_op_share_iv:
                if (mFeed.isLocal) {
                    ToastUtil.showToast(getContext(), R.string.upload_feed_cannot_op);
                } else {
                    // Same content as the detail page's share button.
                    String title = mFeed.desc;
                    String msg = mFeed.desc;
                    if (!Util.listIsEmpty(mFeed.albumBeans)) {
                        title = mFeed.albumBeans.get(0).title;
                        msg = mFeed.albumBeans.get(0).desc;
                    }
                    PopWindowManager.showSharePop(v, mFeed.user.avatar, StateEvent.sType_Feed, mFeed.id, title, msg);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
