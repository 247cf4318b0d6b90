/*
 * Wraps a VideoView in a layout that plays a URL and turns swipes on the video area into seeking,
 * volume changes and screen-brightness changes. Child views are looked up by id after inflation,
 * so the inflated layout must supply every id used in initView. Each touch goes to a
 * GestureDetector first: onDown stores the start point and sets mUpDownType to START, the first
 * scroll past a distance threshold locks the gesture to TIME, VOLUME or LIGHT, and later scrolls
 * update only that setting. ACTION_UP applies a pending seek, restores the saved brightness mode
 * and resets all gesture state. Playback events and taps reach the host through VideoViewListener.
 */
package com.ixdetro.video;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.StrUtil;

/**
 * Serves as the click target for VideoProgressBar (play toggle, seek bar press and release) and as
 * the touch listener for the video parent view.
 */
public class ControlVideoView extends RelativeLayout implements
        VideoProgressBar.OnItemClickListner, View.OnTouchListener {
    private static final String tag = "ControlVideoView";

    private Context mContext;
    private VideoView mVideoView;
    private View mLoadingView;
    private VideoProgressBar mProgressBar;
    private AudioManager mAudioManager;
    private VideoViewListener mVideoViewListener;
    private String mPlayUrl;
    private View mTimeRl;
    private TextView mEndTimeTv;
    private TextView mTotalTimeTv;
    private TextView mAddTimeTv;
    private View mVolumeRl;
    private SeekBar mVolumeSb;
    private View mLightRl;
    private SeekBar mLightSb;

    private View mVideoParentView;
    /**
     * Null until pause, stop or play runs; resume only acts when this is PAUSE, so a stopped video
     * is not restarted by resume.
     */
    private VideoState mVideoState;

    /**
     * maxVolume is read once in initData and is used both as the volume bar maximum and as the
     * clamp bound in dealVolume.
     */
    private int maxVolume, mCurrentVolume;
    /**
     * Playback position in milliseconds when a seek gesture locks, and the clamped target that
     * onTouch seeks to on release.
     */
    private int mCurrentTime, mEndTime;
    /**
     * Brightness on the system 0-255 scale: the value when the gesture locks and the clamped value
     * being applied.
     */
    private int mEndLight, mCurrentLight;
    /**
     * IDLY between gestures, START after onDown, then TIME, VOLUME or LIGHT once a scroll crosses
     * its threshold; onTouch resets it on ACTION_UP.
     */
    private ChangeType mUpDownType = ChangeType.IDLY;

    /**
     * Set when a drag crosses its threshold; each flag gates on-screen feedback and, for video and
     * light, what onTouch does on release.
     */
    private boolean shouldChangeVideo;
    private boolean shouldChangeVolume;
    private int mEndVolume;
    private boolean shouldChangeLight;
    /**
     * System brightness mode read once at inflation; stays 0 if the setting is missing, and is
     * written back whenever a brightness gesture ends.
     */
    private int oldLightMode;

    public ControlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public ControlVideoView(Context context) {
        super(context);
        initContext(context);
    }

    public ControlVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    public static enum ChangeType {
        IDLY, START, TIME, VOLUME, LIGHT;
    }

    /**
     * Touch-down coordinates; every drag offset is measured from here, not from the previous
     * scroll event.
     */
    private float oldX;
    private float oldY;

    public static enum VideoState {
        PLAYING, STOP, PAUSE;
    }

    private GestureDetector mGestureDetector;

    public static interface VideoViewListener {
        public void onCompletion(MediaPlayer mp);

        public void onError(MediaPlayer mp, int what, int extra);

        public void onSeekBarClick();

        public void onSeekBarUnclick();

        public void onSingleTapUp();
    }

    public void setVideoViewListener(VideoViewListener listener) {
        mVideoViewListener = listener;
    }

    public void setPlayUrl(String url) {
        this.mPlayUrl = url;
    }

    public void playUrl(String url) {
        setPlayUrl(url);
        play();
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void initContext(Context context) {
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // initData runs before initView because initSeekProgress needs mAudioManager and
        // maxVolume, and the gesture detector must exist before the touch listener is attached.
        super.onFinishInflate();
        initData();
        initView();
    }

    private void initData() {
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        try {
            // Kept so the mode can be restored after dealLight switches it to manual during a
            // drag.
            oldLightMode = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        initGesture();
    }

    private void initView() {
        mLoadingView = findViewById(R.id.video_loading_rl);
        mVideoView = findViewById(R.id.video_vv);
        mVideoParentView = findViewById(R.id.video_parent_rl);
        mProgressBar = findViewById(R.id.video_progress_bar);

        mTimeRl = findViewById(R.id.view_time_rl);
        mEndTimeTv = findViewById(R.id.view_end_time_tv);
        mTotalTimeTv = findViewById(R.id.view_total_time_tv);
        mAddTimeTv = findViewById(R.id.view_add_time_tv);

        mVolumeRl = findViewById(R.id.volume_rl);
        mVolumeSb = findViewById(R.id.seekbar_volume_sb);

        mLightRl = findViewById(R.id.light_rl);
        mLightSb = findViewById(R.id.seekbar_light_sb);

        // Seed the volume and brightness bars from current system values before the overlays are
        // first shown.
        initSeekProgress();
        hideAllChangeView();

        initVideoView();

        mProgressBar.setVideoView(mVideoView);
        mProgressBar.setOnItemClickListner(this);
        // Touches go to the parent view, so gestures work over the whole area and not just the
        // video surface.
        mVideoParentView.setOnTouchListener(this);
    }

    private void initSeekProgress() {
        // The volume bar uses stream steps (0..maxVolume), not a percentage, so progress values
        // match setStreamVolume directly.
        mVolumeSb.setMax(maxVolume);
        mVolumeSb.setProgress(mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));

        try {
            mCurrentLight = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            // If the brightness setting is missing, mCurrentLight and the bar keep their previous
            // values.
            mLightSb.setProgress(mCurrentLight);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void hideAllChangeView() {
        mTimeRl.setVisibility(View.GONE);
        mVolumeRl.setVisibility(View.GONE);
        mLightRl.setVisibility(View.GONE);
    }

    private void initVideoView() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the view is resized to the video's shape, the progress bar is
                // handed the player, the loading overlay is hidden and the total duration is
                // shown.
                resetVideoViewSize(mp);
                mProgressBar.prepared(mp);
                mLoadingView.setVisibility(View.GONE);
                mTotalTimeTv.setText(StrUtil.getPlayTime(mp.getDuration()));
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, which keeps VideoView from showing
                // its own error dialog.
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mVideoViewListener != null) {
                    mVideoViewListener.onCompletion(mp);
                }
            }
        });
    }

    private void resetVideoViewSize(MediaPlayer mp) {
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();

        LayoutParams params = (LayoutParams) mVideoView.getLayoutParams();
        // A landscape video fills the width and a portrait one fills the height; for example
        // 1280x720 takes the first branch, while a square video takes the second.
        if (width > height) {
            // 宽画面
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
        } else if (width <= height) {
            // 长画面

            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
        }

        mVideoView.setLayoutParams(params);

        LogUtil.i(tag, "videoview width = " + mp.getVideoWidth());
        LogUtil.i(tag, "videoview height = " + mp.getVideoHeight());
    }

    public void pause() {
        LogUtil.i(tag, "pause");
        // The state is recorded before the null check, so resume can restart playback even when
        // pause found nothing playing.
        mVideoState = VideoState.PAUSE;
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        }
    }

    public void stop() {
        LogUtil.i(tag, "stop");
        mVideoState = VideoState.STOP;
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    /**
     * A video that already has a position is resumed in place and the progress bar restarted;
     * otherwise the URL is loaded and started from 0. Errors while loading are only printed and
     * leave mVideoState unchanged.
     */
    private void play() {
        if (mVideoView != null) {
            if (videoIsPrepared()) {
                mVideoView.start();
                mVideoState = VideoState.PLAYING;
                mProgressBar.startProgress();
            } else {
                LogUtil.i(tag, "play start videoURL = " + mPlayUrl);
                try {
                    mVideoView.setVideoURI(Uri.parse(mPlayUrl));
                    mVideoView.seekTo(0);
                    mVideoView.start();
                    mVideoState = VideoState.PLAYING;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public void resume() {
        // Only a paused video is restarted; after stop the state is STOP and this does nothing.
        if (mVideoView != null && mVideoState == VideoState.PAUSE) {
            play();
        }
    }

    private boolean videoIsPrepared() {
        if (mProgressBar == null) {
            return false;
        }
        LogUtil.i(tag,
                "getCurrentPosition = " + mVideoView.getCurrentPosition());

        // A position of 0 counts as not prepared, so a video paused at its very start is reloaded
        // from the URL by play().
        return mVideoView.getCurrentPosition() > 0;
    }

    @Override
    public void onClickPlay(View view) {
        // The selected state means paused: the first click selects the view and pauses, the next
        // click clears it and plays.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onSeekBarClick() {
        if (mVideoViewListener != null) {
            mVideoViewListener.onSeekBarClick();
        }
    }

    @Override
    public void onSeekBarUnclick() {
        if (mVideoViewListener != null) {
            mVideoViewListener.onSeekBarUnclick();
        }
    }

    /**
     * 设置亮度模式
     */
    private void setScreenMode(int value) {
        // Writes the system-wide brightness mode, so the change outlasts this view until onTouch
        // writes oldLightMode back.
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, value);
    }

    /**
     * 设置亮度，在0-255范围内
     */
    private void setScreenBrightness(float value) {
        // Requires mContext to be an Activity; otherwise the cast throws ClassCastException.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window takes 0..1, so 255 maps to full brightness and 128 to about 0.50; the same
        // value is also stored as the system brightness.
        params.screenBrightness = value / 255.0f;
        window.setAttributes(params);
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, (int) value);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, so onDown and onScroll have already updated the
        // gesture state before the release is handled below.
        mGestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (shouldChangeVideo) {
                // The seek happens only on release, so during the drag the overlay shows a preview
                // target without moving playback.
                mVideoView.seekTo(mEndTime);
            }
            if (shouldChangeLight) {
                setScreenMode(oldLightMode);
            }

            shouldChangeVideo = false;
            shouldChangeVolume = false;
            shouldChangeLight = false;

            mUpDownType = ChangeType.IDLY;

            hideAllChangeView();
        }

        // Returning true keeps this view receiving the rest of the touch stream after ACTION_DOWN.
        return true;
    }

    private void initGesture() {
        mGestureDetector = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        oldX = e.getX();
                        oldY = e.getY();
                        // Each new touch restarts direction detection; returning false from onDown
                        // does not stop later scroll callbacks, because onTouch passes every event
                        // to the detector.
                        mUpDownType = ChangeType.START;
                        return false;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (mVideoViewListener != null) {
                            mVideoViewListener.onSingleTapUp();
                        }

                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
                        if (mUpDownType == ChangeType.START) {
                            // Direction is judged from the latest scroll step; while still in
                            // START, a short horizontal move that does not lock leaves the type
                            // unchanged, so the next step is judged again.
                            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                                // 水平滑动
                                dealTime(e2.getX());
                            } else {
                                // 垂直滑动
                                if (oldX > (DeviceUtil.getDisplayW(mContext) / 2)) {
                                    // 右侧音频
                                    dealVolume(e2.getY());
                                } else {
                                    // Vertical drags in the right half of the screen (by the
                                    // touch-down x) change the volume, and drags in the left half
                                    // change brightness.
                                    dealLight(e2.getY());
                                }
                            }
                        } else if (mUpDownType == ChangeType.TIME) {
                            // Once locked, the same handler is used for the rest of the gesture
                            // even if the finger changes direction.
                            dealTime(e2.getX());
                        } else if (mUpDownType == ChangeType.VOLUME) {
                            dealVolume(e2.getY());
                        } else if (mUpDownType == ChangeType.LIGHT) {
                            dealLight(e2.getY());
                        }
                        return true;
                    }

                });
    }

    /**
     * The first call, made in START, only locks the gesture once the finger is more than 80 px
     * from the down point; it then records the current position. Later calls compute and display
     * the target.
     */
    private void dealTime(float endX) {
        float changeX = endX - oldX;
        if (mUpDownType == ChangeType.START) {
            if (Math.abs(changeX) > 80) {
                shouldChangeVideo = true;
                mUpDownType = ChangeType.TIME;
                mCurrentTime = mVideoView.getCurrentPosition();
                mEndTime = mCurrentTime;
            }
        } else {

            if (!shouldChangeVideo) {
                if (Math.abs(changeX) > 80) {
                    shouldChangeVideo = true;
                }
            }

            if (shouldChangeVideo) {
                mTimeRl.setVisibility(View.VISIBLE);

                // The offset is scaled by screen height times duration, then divided by 20.
                // Example: 540 px on a 1080 px screen with a 600000 ms video gives 300000, then
                // 15000 ms, shown as "+ 15s".
                int changeTime = (int) ((changeX / DeviceUtil
                        .getDisplayH(mContext)) * mVideoView.getDuration());
                changeTime = changeTime / 20;
                mEndTime = mCurrentTime + changeTime;

                // The target is clamped to 0..duration, but the "+/-" label shows the unclamped
                // change.
                if (mEndTime < 0) {
                    mEndTime = 0;
                } else if (mEndTime > mVideoView.getDuration()) {
                    mEndTime = mVideoView.getDuration();
                }

                mEndTimeTv.setText(StrUtil.getPlayTime(mEndTime));
                String addString = null;
                // Integer division truncates toward zero, so a change under 1000 ms shows "0s".
                int addTimeS = changeTime / 1000;
                if (addTimeS > 0) {
                    addString = "+" + " " + addTimeS + "s";
                } else if (addTimeS < 0) {
                    addString = "-" + " " + (-addTimeS) + "s";
                } else {
                    addString = addTimeS + "s";
                }

                mAddTimeTv.setText(addString);
            }
        }
    }

    /**
     * changeY is positive for an upward drag. The first call, made in START, locks to VOLUME past
     * 50 px and records the current volume; shouldChangeVolume is only set on the next call that
     * is still past 50 px.
     */
    private void dealVolume(float endY) {
        float changeY = oldY - endY;
        if (mUpDownType == ChangeType.START) {
            if (Math.abs(changeY) > 50) {
                mUpDownType = ChangeType.VOLUME;
                mCurrentVolume = mAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } else {
            if (!shouldChangeVolume) {
                if (Math.abs(changeY) > 50) {
                    shouldChangeVolume = true;
                }
            }

            if (shouldChangeVolume) {
                mVolumeRl.setVisibility(View.VISIBLE);
                // Scaled by screen width: with maxVolume 15 on a 1080 px wide screen, a 540 px
                // upward drag adds 7 steps; the result is clamped to 0..maxVolume.
                int changeVolume = (int) ((changeY / DeviceUtil
                        .getDisplayW(mContext)) * maxVolume);
                mEndVolume = mCurrentVolume + changeVolume;
                if (mEndVolume < 0) {
                    mEndVolume = 0;
                } else if (mEndVolume > maxVolume) {
                    mEndVolume = maxVolume;
                }

                mVolumeSb.setProgress(mEndVolume);
                // Flags 0 changes the stream volume without showing the system volume UI.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mEndVolume, 0);
            }
        }
    }

    /**
     * Same locking pattern as dealVolume; if the brightness setting cannot be read, the previous
     * mCurrentLight is used as the base.
     */
    private void dealLight(float endY) {
        float changeY = oldY - endY;
        if (mUpDownType == ChangeType.START) {
            if (!shouldChangeLight) {
                if (Math.abs(changeY) > 50) {
                    mUpDownType = ChangeType.LIGHT;
                    try {
                        mCurrentLight = Settings.System.getInt(
                                mContext.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (!shouldChangeLight) {
                if (Math.abs(changeY) > 50) {
                    shouldChangeLight = true;
                }
            }

            if (shouldChangeLight) {
                mLightRl.setVisibility(View.VISIBLE);
                // Scaled to the 0-255 range by screen width: a 540 px upward drag on a 1080 px
                // wide screen adds 127, then the result is clamped to 0..255.
                int changeLight = (int) ((changeY / DeviceUtil
                        .getDisplayW(mContext)) * 255);

                mEndLight = mCurrentLight + changeLight;
                if (mEndLight < 0) {
                    mEndLight = 0;
                } else if (mEndLight > 255) {
                    mEndLight = 255;
                }

                mLightSb.setProgress(mEndLight);

                // When the saved mode is automatic, manual mode is set on every step; onTouch
                // writes the saved mode back on release.
                if (oldLightMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
                setScreenBrightness(mEndLight);
            }
        }
    }

}
