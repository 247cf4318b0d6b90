/*
 * Image button that switches between a play icon and a stop icon. Overriding setImageResource
 * records the current icon id, and that id decides what a click does. Clicking the play icon shows
 * the stop icon and calls the listener's unPause if it has played since the last reset, or play if
 * not. Clicking the stop icon shows the play icon and calls pause.
 */
package com.ixdetro.cartoon.view.rt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.ixdetro.cartoon.R;

public class PlayImageButton extends ImageButton implements View.OnClickListener{

	/**
	 * Mirrors the resource last set through setImageResource; onClick switches on it.
	 */
	private int drawableID = -1;
	private SwitchListener listener;
	
	public PlayImageButton(Context context) {
		this(context,null);
	}

	public PlayImageButton(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public PlayImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		drawableID = R.drawable.rt_play;
		setOnClickListener(this);
	}
	
	public interface SwitchListener{
		
		void play();
		
		void unPause();
		
		void pause();
		
		 /**
         * 停止播放
         */
        void stop();
		
	}
	
	public void setSwitchListener(SwitchListener listener){
		this.listener = listener;
	}

	
	@Override
	public void setImageResource(int resId) {
		drawableID = resId;
		super.setImageResource(resId);
	}

	@Override
	public void onClick(View v) {
		switch (drawableID) {
		case R.drawable.rt_play:
			setPlaying(true);
			if (listener != null) {
				// mPlaying is true only after a play since the last reset, so a second press
				// resumes rather than restarts.
				if (mPlaying) {
					listener.unPause();
				} else {
					listener.play();
				}
			}
			mPlaying = true;
			break;
		case R.drawable.rt_stop:
			setPlaying(false);
			if (listener != null) {
				listener.pause();
			}
			break;
		default:
			break;
		}
	}
	
	public void reset(){
		mPlaying = false;
		setImageResource(R.drawable.rt_play);
	}

	/**
	 * Set on the first play click and cleared only by reset; setPlaying changes only the icon.
	 */
	private boolean mPlaying = false;
	/**
	 * 设置是否显示为播放中
	 */
	public void setPlaying(boolean playing){
		if(playing){
			setImageResource(R.drawable.rt_stop);
		}else{
			setImageResource(R.drawable.rt_play);
		}
	}
	
}
