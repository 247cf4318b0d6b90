/*
 * Drives the player's bottom bar from a VideoView set by setVideoView. prepared sets the seek
 * range and total time from the duration and starts a self-reposting runnable that copies the
 * current position into the seek bar and played-time text once a second. While the user drags,
 * polling is skipped and the time text follows the thumb; releasing it seeks the video. The
 * listener hears play-button clicks and the start and end of each drag. Polling stops when the bar
 * leaves the window.
 */
package com.ixdetro.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.StrUtil;

/**
 * Bottom bar of the player: play/pause button, played time, seek bar and total time.
 */
public class VideoProgressBar extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds between polls of the playback position.
     */
    private static final int UPDATE_INTERVAL = 1000;

    private VideoView mVideoView;
    private OnItemClickListner mListener;
    private View mPlayView;
    private TextView mPlayTimeTv;
    private TextView mTotalTimeTv;
    private SeekBar mSeekBar;
    /**
     * True while the thumb is dragged, so polling cannot pull it back to the playing position.
     */
    private boolean isTracking;

    public static interface OnItemClickListner {
        public void onClickPlay(View v);

        public void onSeekBarClick();

        public void onSeekBarUnclick();
    }

    /**
     * Reposts itself, so once started it keeps running until startProgress or onDetachedFromWindow
     * removes it.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_progress_bar, this, true);
        mPlayView = findViewById(R.id.video_play_iv);
        mPlayTimeTv = findViewById(R.id.play_time_tv);
        mTotalTimeTv = findViewById(R.id.total_time_tv);
        mSeekBar = findViewById(R.id.seekbar_sb);

        mPlayView.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setVideoView(VideoView videoView) {
        mVideoView = videoView;
    }

    public void setOnItemClickListner(OnItemClickListner listener) {
        mListener = listener;
    }

    /**
     * Called once the video is prepared: the duration sets the seek range and the total time,
     * and the periodic update starts.
     */
    public void prepared(MediaPlayer mp) {
        int duration = mp.getDuration();
        // Duration is in milliseconds, the same unit as getCurrentPosition and seekTo, so progress
        // maps directly to a position; for example, a 90000 ms video gives a max of 90000.
        mSeekBar.setMax(duration);
        mTotalTimeTv.setText(StrUtil.getPlayTime(duration));
        mPlayView.setSelected(false);
        startProgress();
    }

    public void startProgress() {
        // Removing first keeps a repeated call from starting a second loop.
        removeCallbacks(mProgressRunnable);
        post(mProgressRunnable);
    }

    private void updateProgress() {
        // Nothing is polled before setVideoView or during a drag.
        if (mVideoView == null || isTracking) {
            return;
        }
        int position = mVideoView.getCurrentPosition();
        mSeekBar.setProgress(position);
        mPlayTimeTv.setText(StrUtil.getPlayTime(position));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mProgressRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClickPlay(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the text here; updateProgress already sets it for its own setProgress
        // calls.
        if (fromUser) {
            mPlayTimeTv.setText(StrUtil.getPlayTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
        if (mListener != null) {
            mListener.onSeekBarClick();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        if (mVideoView != null) {
            // Seeking happens once, on release, to the thumb's final position.
            mVideoView.seekTo(seekBar.getProgress());
        }
        if (mListener != null) {
            mListener.onSeekBarUnclick();
        }
    }
}
