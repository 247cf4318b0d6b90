/*
 * onCreate picks what to play from the intent: a ready VideoBean goes straight to requestVideoUrl,
 * while an episode goes through playFrom, after fetching its details first if it has no play
 * sources. requestVideoUrl either plays the stored videoURL or starts a pick-up in the hidden
 * WebView, whose successed and failed callbacks return to the UI thread and call play. play hands
 * the URL to ControlVideoView and starts the countdown that hides the progress bar. Taps and
 * seek-bar touches show, hide or re-time the bar through mHandler and isProgressShown. The end of
 * playback or a playback error closes the activity.
 */
package com.ixdetro.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.FanBean;
import com.ixdetro.cartoon.model.FanjuBean;
import com.ixdetro.cartoon.model.PlayFromBean;
import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.model.VideoResponseBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.util.Util;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;

import de.greenrobot.event.EventBus;

/**
 * Full-screen player. Client and mixin videos first have their playable address picked up from
 * page_url / page_script in a hidden WebView; a picked-up address is posted as a
 * VideoResponseBean so the episode page keeps it for its play sources.
 */
public class VideoPlayerActivity extends GeneralActivity implements
        ControlVideoView.VideoViewListener, JSInvokeNativeMethod.EventListener {

    private static final String tag = "VideoPlayerActivity";
    private static final String KEY_VIDEO_BEAN = "key_video_bean";
    private static final String KEY_FANJU_BEAN = "key_fanju_bean";
    /**
     * Milliseconds the bar stays up after play starts, a drag ends or a tap shows it; for example,
     * a bar shown by a tap hides 5 s later unless it is touched again.
     */
    private static final long HIDE_PROGRESS_DELAY = 5000;

    /**
     * Set from the intent, or built by playFrom from an episode's play source; the WebView
     * callbacks read its id and videoURL.
     */
    private VideoBean mItem;
    private ControlVideoView mControlVideoView;
    private WebView mRequestWebView;
    /**
     * Starts true; onSingleTapUp uses it to decide whether a tap hides or shows the bar.
     */
    private boolean isProgressShown = true;
    /**
     * Created with the activity on the main thread, so the hide runnable runs on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Records the bar as hidden, so the next tap shows it again.
     */
    private Runnable mHideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            isProgressShown = false;
            mControlVideoView.hideProgressBar();
        }
    };

    /**
     * onCreate finds no episode extra and passes this item straight to requestVideoUrl.
     */
    public static void launch(Context context, VideoBean item) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_VIDEO_BEAN, item);
        context.startActivity(intent);
    }

    /**
     * An episode may only carry its container id and number; the player then fetches the episode
     * and plays its first play source.
     */
    public static void launch(Context context, FanjuBean item) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(KEY_FANJU_BEAN, item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_player_activity);
        // Null when launched with an episode; playFrom sets it before requestVideoUrl reads it.
        mItem = (VideoBean) getIntent().getSerializableExtra(KEY_VIDEO_BEAN);

        mControlVideoView = findViewById(R.id.control_video_view_rl);
        mRequestWebView = findViewById(R.id.request_video_url_wv);
        // Set before anything plays, so completion, error and seek-bar events reach this activity.
        mControlVideoView.setVideoViewListener(this);

        // Three cases: no episode means a ready VideoBean; an episode with play sources plays the
        // first one; an episode without them is fetched first.
        FanjuBean fanju = (FanjuBean) getIntent().getSerializableExtra(KEY_FANJU_BEAN);
        if (fanju == null) {
            requestVideoUrl();
        } else if (!Util.listIsEmpty(fanju.playList)) {
            playFrom(fanju.playList.get(0));
        } else {
            requestFanju(fanju);
        }
    }

    /** The episode's details, as FanDetailActivity fetches them. */
    private void requestFanju(FanjuBean fanju) {
        // No params are passed, so the URL alone carries the container id and episode number.
        VolleyManager.get(UrlUtil.getFanDetailURL(fanju.containerId, fanju.snum), null, new IVolleyListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
                // With nothing to play, a failed fetch closes the player after the toast.
                ToastUtil.showToast(VideoPlayerActivity.this, R.string.op_failed_try);
                finish();
            }

            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                // When JSONParseManager.responseIsFailed reports the reply as failed, the player
                // closes.
                if (JSONParseManager.responseIsFailed(VideoPlayerActivity.this, response)) {
                    finish();
                    return;
                }
                // The episode sits under the "resource" key of the reply.
                FanBean item = JSONParseManager.get(FanBean.class, response, "resource");
                // Only the first play source is tried; an episode that parses but has no play
                // sources is treated as a failure.
                if (item != null && !Util.listIsEmpty(item.playList)) {
                    playFrom(item.playList.get(0));
                } else {
                    ToastUtil.showToast(VideoPlayerActivity.this, R.string.op_failed_try);
                    finish();
                }
            }
        });
    }

    /** As FanwaiBean plays a play source: web-open sources open on the web. */
    private void playFrom(PlayFromBean playFromBean) {
        // A web-open source goes to WebActivity.launchHorizontal with its originURL, and the
        // player closes because it has nothing to play itself.
        if (playFromBean.isWebOpen()) {
            WebActivity.launchHorizontal(this, playFromBean.originURL);
            finish();
            return;
        }
        // A fresh VideoBean gives requestVideoUrl and the callbacks the same fields a launched
        // VideoBean has; the id comes from parentId and is posted with any picked-up address.
        mItem = new VideoBean();
        mItem.id = playFromBean.parentId;
        mItem.name = playFromBean.videoName;
        mItem.videoURL = playFromBean.playURL;
        mItem.pageUrl = playFromBean.pageUrl;
        mItem.pageScript = playFromBean.pageScript;
        mItem.updateMethod = playFromBean.updateMethod;
        mItem.isCopyRight = playFromBean.isCopyRight;
        mItem.originURL = playFromBean.originURL;
        requestVideoUrl();
    }

    private void requestVideoUrl() {
        LogUtil.i(tag, "updateMethod = " + mItem.updateMethod);
        // Pick-up runs only for client or mixin updates that have a pageUrl or pageScript; for
        // example, a client update with both empty plays videoURL directly.
        if ((mItem.isClientUpdate() || mItem.isMixinUpdate())
                && (!TextUtils.isEmpty(mItem.pageUrl) || !TextUtils.isEmpty(mItem.pageScript))) {
            // The pick-up answers through successed or failed on this activity, possibly off the
            // UI thread.
            PickUpVideoUrlUtil.pickUp(mRequestWebView, mItem.pageUrl, mItem.pageScript, this);
        } else {
            play(mItem.videoURL);
        }
    }

    private void play(String url) {
        LogUtil.i(tag, "play url = " + url);
        mControlVideoView.playUrl(url);
        // Each play restarts the hide countdown, so the bar is visible when playback begins.
        delayHideProgress();
    }

    private void delayHideProgress() {
        // The pending hide is removed before posting, so only one is ever queued and an earlier
        // one cannot hide the bar too soon.
        mHandler.removeCallbacks(mHideProgressRunnable);
        mHandler.postDelayed(mHideProgressRunnable, HIDE_PROGRESS_DELAY);
    }

    // JSInvokeNativeMethod.EventListener: called on the WebView's JavaScript thread, or on the UI
    // thread when the page's bridged request fails.

    @Override
    public void completed(String msg) {
    }

    @Override
    public void successed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty picked-up address falls back to the server's videoURL, and nothing is
                // posted.
                if (TextUtils.isEmpty(msg)) {
                    play(mItem.videoURL);
                    return;
                }
                VideoResponseBean bean = new VideoResponseBean();
                bean.id = mItem.id;
                bean.url = msg;
                EventBus.getDefault().post(bean);
                play(msg);
            }
        });
    }

    @Override
    public void failed(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A mixin video also carries the server's address.
                play(mItem.videoURL);
            }
        });
    }

    // ControlVideoView.VideoViewListener

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the video closes the player.
        finish();
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        LogUtil.i(tag, "onError what = " + what + " extra = " + extra);
        ToastUtil.showToast(this, R.string.video_error_msg);
        finish();
    }

    @Override
    public void onSeekBarClick() {
        // While the thumb is dragged, the pending hide is dropped so the bar stays up;
        // onSeekBarUnclick restarts the countdown.
        mHandler.removeCallbacks(mHideProgressRunnable);
    }

    @Override
    public void onSeekBarUnclick() {
        delayHideProgress();
    }

    @Override
    public void onSingleTapUp() {
        // A tap on a shown bar hides it at once and cancels the pending hide; a tap on a hidden
        // bar shows it for another HIDE_PROGRESS_DELAY.
        if (isProgressShown) {
            mHandler.removeCallbacks(mHideProgressRunnable);
            isProgressShown = false;
            mControlVideoView.hideProgressBar();
        } else {
            isProgressShown = true;
            mControlVideoView.showProgressBar();
            delayHideProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mControlVideoView.resume();
    }

    @Override
    protected void onPause() {
        // Playback is paused before the activity pauses, and it continues in onResume.
        mControlVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The pending hide is dropped first, so it cannot call hideProgressBar once the player is
        // stopped.
        mHandler.removeCallbacks(mHideProgressRunnable);
        mControlVideoView.stop();
        // Releases the hidden WebView used for address pick-up.
        mRequestWebView.destroy();
        super.onDestroy();
    }
}
