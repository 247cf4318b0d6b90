/*
 * Shows one popup at a time: a feed action sheet, a share sheet, or a picker for the kind of
 * content to post into an album. Static entry points delegate to one instance that holds the
 * current PopupWindow. Each show method first dismisses that window, inflates a layout, wires its
 * listeners and shows it from the bottom of the given root view. Share buttons on both the feed
 * and share sheets use getShareListener. It turns the captured image, type, id, title and message
 * into one ShareUtil call per target.
 */
package com.ixdetro.cartoon.mananger;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.share.ShareType;
import com.ixdetro.cartoon.share.ShareUtil;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedImageActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedRingActivity;
import com.ixdetro.cartoon.view.common.distribute.DistributeFeedVideoActivity;
import com.ixdetro.cartoon.view.common.share.ShareView;
import com.ixdetro.cartoon.view.feed.FeedDetailActivity;
import com.ixdetro.cartoon.view.popwindow.FeedPopView;
import com.ixdetro.util.Util;

public class PopWindowManager {

    /**
     * The popup last shown. It is replaced by each show call and is not set back to null after
     * dismissal.
     */
    private PopupWindow mPopupWindow;

    /**
     * Returns true only when a popup was showing and is now closed.
     */
    public static boolean dismiss() {
        return getInstance().dismissPopWindow();
    }

    public static void showFeedPop(View rootView,FeedBean bean ){
        getInstance().showFeedPopWindow(rootView,bean);
    }
    public static void showSharePop(View rootView , String imgURL, String type, String id, String title,String msg){
        getInstance().showSharePopWindow(rootView, imgURL, type, id, title,msg);
    }

    public static void showDistributeTypePop(Context context,View rootView,AlbumBean albumBean){
        getInstance().showDistributeTypePopWindow(context,rootView,albumBean);
    }

    /**
     * Holder idiom: the single instance is created on first use.
     */
    private static class PopWindowManagerHolder {
        public static final PopWindowManager sInstance = new PopWindowManager();
    }

    private static PopWindowManager getInstance() {
        return PopWindowManagerHolder.sInstance;
    }


    private static final String tag = "PopWindowManager";

    private boolean dismissPopWindow() {
        boolean rs = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            rs = true;
        }
        return rs;
    }

    /**
     * Builds a listener whose five callbacks differ only in the ShareType they pass. All of them
     * share the same image, title and message, and the URL that UrlUtil.getShareURL builds from
     * sourceType and id.
     */
    private ShareView.OnShareClickListener getShareListener(final String imageURL, final String sourceType, final String id, final String title, final String msg) {
        return new ShareView.OnShareClickListener() {

            private void shareURL(Context context, ShareType shareType) {
                // A null context skips sharing with no feedback.
                if (context != null)
                    ShareUtil.shareURL(context, shareType, imageURL, UrlUtil.getShareURL(sourceType, id), title, msg);
            }

            @Override
            public void onWx(View v) {
                LogUtil.i(tag, "onWx");
                shareURL(v.getContext(), ShareType.WX_Session);
            }

            @Override
            public void onTimeLine(View v) {
                LogUtil.i(tag, "onTimeLine");
                shareURL(v.getContext(), ShareType.WX_Timeline);
            }

            @Override
            public void onQQ(View v) {
                LogUtil.i(tag, "onQQ");
                shareURL(v.getContext(), ShareType.QQ);
            }

            @Override
            public void onQZone(View v) {
                LogUtil.i(tag, "onQZone");
                shareURL(v.getContext(), ShareType.QZONE);

            }

            @Override
            public void onWeibo(View v) {
                LogUtil.i(tag, "onWeibo");
                shareURL(v.getContext(), ShareType.Sina_weibo);
            }
        };
    }


    /**
     * Closes any current popup first, so mPopupWindow refers to only one window. The view fills
     * the screen, and a click on the view itself dismisses it.
     */
    private void showFeedPopWindow(View root , FeedBean bean){
        dismiss();
        FeedPopView popView = (FeedPopView) LayoutInflater.from(root.getContext()).inflate(R.layout.feed_popwindow_view, null);
        popView.setFeed(bean);
        feedPopResponseListener(popView);
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Up, fav and down only log. Comment and album taps close the popup before opening the detail
     * screen, and delete closes it before handing the feed to DeleteManager.
     */
    private void feedPopResponseListener(FeedPopView popView) {
        if (popView == null) {
            return;
        }

        popView.setOnOpClickListener(new FeedPopView.OnOpClickListener() {

            @Override
            public void onUp(View v, FeedBean feed) {
                LogUtil.i(tag, "onUp");
            }

            @Override
            public void onFav(View v, FeedBean feed) {
                LogUtil.i(tag, "onFav");
            }

            @Override
            public void onDown(View v, FeedBean feed) {
                LogUtil.i(tag, "onDown");
            }

            @Override
            public void onComment(View v, FeedBean feed) {
                dismiss();
                LogUtil.i(tag, "onComment");
                FeedDetailActivity.launch(v.getContext(), feed);
            }

            @Override
            public void onDelete(View v, FeedBean feed) {
                LogUtil.i(tag, "onDelete");
                dismiss();
                DeleteManager.onDelete(v.getContext(), feed);
            }

        });

        popView.setOnAlbumClickListener(new FeedPopView.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(View v, AlbumBean album) {
                dismiss();
                LogUtil.i(tag,"onAlbumClick");
                AlbumDetailActivity.launch(v.getContext(), album);
            }
        });

        // Sharing defaults to the author's avatar and the feed text. The id sent is the feed's own
        // id.
        String url = popView.getFeed().user.avatar;
        String sType = StateEvent.sType_Feed;
        String feedId = popView.getFeed().id;
        String title = popView.getFeed().desc;
        String msg = popView.getFeed().desc;

        // When the feed has albums, the first album's title and cover replace the title and image,
        // while msg keeps the feed text.
        if (!Util.listIsEmpty(popView.getFeed().albumBeans)) {
            title = popView.getFeed().albumBeans.get(0).title;
            url = popView.getFeed().albumBeans.get(0).cover;
        }

        popView.setOnShareClickListener(getShareListener(url, sType, feedId, title, msg));
    }

    /**
     * Same full-screen, click-to-dismiss pattern as the feed popup. Sharing goes through the
     * ShareView inside the layout and uses the caller's values.
     */
    private void showSharePopWindow(View root ,  String imgURL, String type, String id, String title,String msg){
        dismiss();
        View popView = LayoutInflater.from(root.getContext()).inflate(R.layout.share_popwindow_view, null);
        ShareView shareView = popView.findViewById(R.id.share_layout_rl);
        shareView.setOnShareClickListener(getShareListener(imgURL, type, id, title, msg));

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Lets the user pick video, image or ring content to post into albumBean. Each choice launches
     * its distribute screen and then closes the popup.
     */
    private void showDistributeTypePopWindow(Context context,View root,final AlbumBean albumBean){
        dismiss();

        View popView = LayoutInflater.from(context).inflate(R.layout.distribute_type_selected_layout, null);
        View videoView = popView.findViewById(R.id.distribute_video_ll);
        View imageView = popView.findViewById(R.id.distribute_image_ll);
        View ringView = popView.findViewById(R.id.distribute_ring_ll);
        View closeBtn =  popView.findViewById(R.id.distribute_iv);
        TextView distributeTitleTv = popView.findViewById(R.id.distribute_title_tv);
        // The album name is wrapped in a font tag, put into the distribute_title format string and
        // rendered with Html.fromHtml, so only the name shows in that color.
        distributeTitleTv.setText(Html.fromHtml(String.format(context.getString(R.string.distribute_title), "<font color='#e73847'>" + albumBean.name + "</font>")));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three options and tells them apart by view id. Other ids
                // do nothing.
                switch (v.getId()){
                    case R.id.distribute_video_ll:
                        DistributeFeedVideoActivity.launch(v.getContext(), albumBean);;
                        dismiss();
                        break;
                    case R.id.distribute_image_ll:
                        DistributeFeedImageActivity.launch(v.getContext(), albumBean);
                        dismiss();
                        break;
                    case R.id.distribute_ring_ll:
                        DistributeFeedRingActivity.launch(v.getContext(), albumBean);
                        dismiss();
                        break;
                }
            }
        };

        videoView.setOnClickListener(listener);
        imageView.setOnClickListener(listener);
        ringView.setOnClickListener(listener);
        // Unlike the other popups, this one is focusable through the fourth argument, and its
        // height is the display height rather than MATCH_PARENT. Outside touches are turned off,
        // so it closes through closeBtn, an option, or another dismiss call.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getDisplayH(context),true);
        mPopupWindow.update();
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

}
