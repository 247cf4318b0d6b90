/*
 * Base activity for screens that host a single fragment in the R.id.fragment container; it adds
 * lifecycle logging, analytics session calls, push start-up and handling of login results.
 * launchFragment depends on the fragment manager fetched in onCreate, so it must run after
 * onCreate. Going into the background stops the shared player, and the back key first tries to
 * close a popup window.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.MPlayerManager;
import com.ixdetro.cartoon.mananger.PopWindowManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class GeneralActivity extends FragmentActivity {

	protected FragmentManager mFM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the window background, so the fragment layouts draw the whole screen.
		getWindow().setBackgroundDrawable(null);
		LogUtil.i(this, "onCreate");
		mFM = getSupportFragmentManager();
		PushAgent.getInstance(this).onAppStart();
	}

	protected void launchFragment(GeneralFragment fragment) {
		FragmentTransaction ft = mFM.beginTransaction();
		ft.replace(R.id.fragment, fragment,
				fragment.getClass().getSimpleName());
		// Commits even after the state has been saved, so a late replace does not throw, though it
		// can be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(this, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.i(this, "onStart");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.i(this, "onRestart");
	}
	
	@Override
	protected void onStop() {
		LogUtil.i(this, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(this, "onResume");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		LogUtil.i(this, "onPause");
		MobclickAgent.onPause(this);
		// Playback stops whenever any screen built on this class goes into the background.
		MPlayerManager.stopPlayer();
		super.onPause();
	}
	
	/**
	 * 此方法子类不一定重写，但是如果启动loginActivityForResult的话，就必须重写。
	 */
	protected void loginSuccess(){
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录请求返回成功
		if(requestCode == LoginActivity.LOGIN_REQUEST){
			if(resultCode == LoginActivity.LOGIN_RESULT_SUCCESS){
				loginSuccess();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed when a popup was dismissed, so one press closes the popup and a
            // second press navigates back.
            if(PopWindowManager.dismiss()){
                return true;
            }
        }
		return super.onKeyDown(keyCode, event);
	}
}
