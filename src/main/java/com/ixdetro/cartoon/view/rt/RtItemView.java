/*
 * List row that plays one RtBean through the MediaPlayer shared by MPlayerManager. It shows the
 * title, the duration as mm:ss, a play/stop button, a loading spinner and a progress bar. Play
 * state lives on the bean (isPlaying, maxPercent, playPercent), so a recycled row bound to a
 * playing bean gets its progress back in resetView. The static lastPlayRtItemView and
 * lastPlayRtBean track the row playing now; starting another row resets that row and moves the
 * player's listeners to the new one. The stream loads on a worker thread, and the prepared
 * callback starts playback and a progress poll every 300 ms.
 */
package com.ixdetro.cartoon.view.rt;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.MPlayerManager;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.util.LogUtil;

public class RtItemView extends RelativeLayout{

	private final static String tag = "RtItemView";
	private TextView mTitle;
	private TextView mDesc;
	private PlayImageButton mPlayBt;
	private ProgressBar mPlayProgress;
	/**
	 * Fetched once per instance from MPlayerManager; all rows drive this same player.
	 */
	private MediaPlayer player = MPlayerManager.getPlayer();
	private Runnable playRunnable;
	private Handler playHandler;
	private RtBean rtBean;
	private ImageView mLoadingImage;
	private Animation roundAnimation;
	/**
	 * 上一次播放的Item
	 */
	public static RtItemView lastPlayRtItemView;
	/**
	 * The bean that item played; its view may since show another bean.
	 */
	private static RtBean lastPlayRtBean;
	
	/**
	 * Called on the main thread. Resets at once (a posted reset would run after play() marks this
	 * item playing again), then lets go of the item and of the shared player's listeners.
	 */
	public static void resetLastPlayRtItem() {
		if(lastPlayRtItemView != null){
			// Uses lastPlayRtBean rather than the row's own bean, because the row may have been
			// rebound to another item since it started playing.
			lastPlayRtBean.isPlaying = false;
			lastPlayRtItemView.resetView();
			// Clearing the callbacks keeps the old row from receiving completion, prepared or
			// error events for playback it no longer owns.
			lastPlayRtItemView.player.setOnCompletionListener(null);
			lastPlayRtItemView.player.setOnPreparedListener(null);
			lastPlayRtItemView.player.setOnErrorListener(null);
			lastPlayRtItemView = null;
		}
	}
	
	protected RtItemView(Context context) {
		super(context);
	}
	
	public RtItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation is done, so initData must not be called before
		// this.
		initView();
	}
	
	private void initView() {
		mTitle = findViewById(R.id.title);
		mDesc = findViewById(R.id.desc);
		mPlayBt = findViewById(R.id.play);
		mPlayProgress = findViewById(R.id.playprogress);
		mLoadingImage = findViewById(R.id.loading);
	}
	
	/**
	 * The bean is stored before resetView reads its isPlaying. The button's listener is replaced
	 * so its callbacks act on this bean.
	 */
	public void initData(RtBean rtBean) {
		LogUtil.i(tag, "this == "+ toString());
		this.rtBean = rtBean;
		mTitle.setText(rtBean.name);
		setDesc(rtBean.duration);
		resetView();
		initPlayListener();
	}

	private void setDesc(long duration) {
		// Treats duration as seconds: 125 gives 2 minutes and 5 seconds, shown as "02:05".
		int minutesTime = (int) ( duration / 60);
		int secondTime = (int) duration % 60;
		mDesc.setText(String.format("%02d:%02d", minutesTime,secondTime));
	}

	public void resetInfo() {
		// Posted to the main looper because this is also called from the worker thread in
		// startPlay and from player callbacks.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				rtBean.isPlaying = false;
				resetView();
			}
		});
	}

	private void resetView() {
		// First returns everything to the idle look, then restores the playing look only if the
		// bound bean is still playing.
		setSelected(false);
		mPlayProgress.setProgress(0);
		mPlayBt.reset();
		changeViewState(false);
		if (rtBean.isPlaying) {
			mPlayBt.setPlaying(true);
			mPlayProgress.setMax(rtBean.maxPercent);
			mPlayProgress.setProgress(rtBean.playPercent);
			// A rebound row showing the playing bean takes over as the last played row, so a later
			// play elsewhere resets this view.
			lastPlayRtItemView = this;
			startProgress();
		}
	}
	

    private void changeViewState(boolean isLoading) {
		if(isLoading){
			mPlayBt.setVisibility(View.GONE);
			mLoadingImage.setVisibility(View.VISIBLE);
			// The rotation is loaded again each time loading starts.
			roundAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.ringloading);
			mLoadingImage.startAnimation(roundAnimation);
		}else{
			mLoadingImage.setAnimation(null);
			mLoadingImage.setVisibility(View.GONE);
			mPlayBt.setVisibility(View.VISIBLE);
		}
	}

	public void initPlayListener() {
		mPlayBt.setSwitchListener(new PlayImageButton.SwitchListener() {

			@Override
			public void play() {
				// Order matters. The player stops and the previous row is reset, which clears the
				// shared player's listeners. Only after that are this row's listeners installed,
				// so they are not wiped, and then loading starts.
				stop();
				changeViewState(true);
				resetLastPlayRtItem();
				initMediaPlayerListener();
				setSelected(true, rtBean.ringURL);
				lastPlayRtItemView = RtItemView.this;
				lastPlayRtBean = rtBean;
			}

			@Override
			public void stop() {
				MPlayerManager.stopPlayer();
			}

			@Override
			public void pause() {
				// Clearing the flag stops the progress poll from posting again.
				rtBean.isPlaying = false;
                MPlayerManager.pausePlayer();
			}

			@Override
			public void unPause() {
				rtBean.isPlaying = true;
                MPlayerManager.unPausePlayer();
				// The poll ended when paused, so it is restarted on resume.
				startProgress();
			}

		});
	}

	private void initMediaPlayerListener() {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Uses lastPlayRtBean, since this row may now show another bean. The player is
				// normally not playing at completion, so the icon goes back to play.
				lastPlayRtBean.isPlaying = false;
				mPlayBt.setPlaying(mp.isPlaying());
			}
		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts only once preparation finishes; then the progress poll begins
				// and the spinner is swapped back for the button.
				mp.start();
				startProgress();
				changeViewState(false);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.i(tag,"onError mp = " + mp + " what = " + what + " extra = " + extra);
				resetInfo();
				Toast.makeText(getContext(), R.string.play_ring_fail, Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
	}

	public void setSelected(boolean selected,String url) {
		if(selected){
			try {
				startPlay(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set as soon as the loading thread is started, before preparation finishes.
			// Exceptions from startPlay are only printed.
			rtBean.isPlaying = true;
		}
		LogUtil.i(tag, "rtBean.isPlaying = " + rtBean.isPlaying);
		super.setSelected(selected);
	}

	private void startPlay(final String url) throws Exception {
		if(TextUtils.isEmpty(url)){
			// Without a URL nothing loads; resetInfo posts the reset to the main thread.
			resetInfo();
		}else{
			LogUtil.i(tag, "online url = " + url);
			// prepare() blocks while the stream loads, so reset, data source and prepare run on a
			// separate thread, under MPlayerManager's lock, which its stopPlayer also takes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Holding the class lock keeps stopPlayer from acting on the player while
						// it is being reset or prepared.
						synchronized (MPlayerManager.class) {
							player.reset();
							player.setDataSource(url);
							player.prepare();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// resetInfo already posts to the main thread; the toast is posted too,
						// because it must be shown from a thread with a looper.
						resetInfo();
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(), R.string.play_ring_fail, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	public String getRtId() {
		if(rtBean == null){
			// An unbound row reports an empty id rather than throwing.
			return "";
		}else{
			return rtBean.id;
		}
	}
	
	public void startProgress() {
		// The first call makes a Handler on the calling thread's looper. Each later call posts the
		// same runnable again.
		if(playHandler != null){
			playHandler.postDelayed(playRunnable, 300);
		}else{
			playHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			playRunnable =  new Runnable() {

				@Override
				public void run() {
					// The poll keeps going only while the player plays and the bean is flagged
					// playing; pause or reset clears the flag, and the next tick stops.
					if(player != null && player.isPlaying() && rtBean.isPlaying){
						try {
							// The bar is updated only when position does not pass duration;
							// otherwise that tick keeps the last values.
							if(player.getDuration() >= player.getCurrentPosition()){
								rtBean.maxPercent = player.getDuration();
								rtBean.playPercent = player.getCurrentPosition();
								mPlayProgress.setMax(player.getDuration());
								mPlayProgress.setProgress(player.getCurrentPosition());
							}
							// Posts itself again, so the bar moves about every 300 ms while
							// playing.
							playHandler.postDelayed(this, 300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			playHandler.postDelayed(playRunnable, 300);
		}
		
	}
	
}
