/*
 * Edits the user's gender with two selectable rows, each marked by a check icon. sex starts as the
 * stored gender in initData, and a row tap sets it to "m" or "f". If that differs from the stored
 * value the shared request is sent; otherwise the screen closes. modifyInfo copies sex into the
 * user only after the server accepts the change.
 */
package com.ixdetro.cartoon.view.common.user.modify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.volley.RequestParams;

public class ModifySexActivity extends ModifyUserInfoActivity {
	
	private static final String tag = ModifySexActivity.class.getSimpleName();

	private View mBoyRl;
	private View mBoyIcon;
	private View mGirlRl;
	private View mGirlIcon;
	
	private String sex ;
	
	public static void launch(Context context){
		Intent intent = new Intent(context, ModifySexActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.modify_user_sex_activity;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("gender",sex);
		return params ;
	}

	@Override
	protected void modifyInfo() {
		mUserBean.gender = sex ;
	}

	@Override
	protected void initView() {
		super.initView();
		mBoyRl = findViewById(R.id.boy_rl);
		mGirlRl = findViewById(R.id.girl_rl);
		mBoyIcon = findViewById(R.id.bog_icon_iv);
		mGirlIcon = findViewById(R.id.girl_icon_iv);
		// Only "m" and "f" switch the icons; an empty or other value leaves the layout's default
		// visibility.
		if(!TextUtils.isEmpty(mUserBean.gender))
		{
			if(mUserBean.gender.equals("m"))
			{
				mBoyIcon.setVisibility(View.VISIBLE);
				mGirlIcon.setVisibility(View.GONE);
			}else if(mUserBean.gender.equals("f"))
			{
				mBoyIcon.setVisibility(View.GONE);
				mGirlIcon.setVisibility(View.VISIBLE);
			}
		}
		
		mBoyRl.setOnClickListener(this);
		mGirlRl.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// super.initData must run first because it loads mUserBean; the base onCreate calls this
		// before initView.
		sex = mUserBean.gender;
	}

	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		if(v.getId() == R.id.boy_rl)
		{
			mBoyIcon.setVisibility(View.VISIBLE);
			mGirlIcon.setVisibility(View.GONE);
			sex = "m";
		}else if(v.getId() == R.id.girl_rl)
		{
			mBoyIcon.setVisibility(View.GONE);
			mGirlIcon.setVisibility(View.VISIBLE);
			sex = "f";
		}
		// TextUtils.equals handles null. With a stored "m", tapping the girl row gives "f" and
		// sends a request, while tapping the boy row just finishes.
		if(!TextUtils.equals(sex, mUserBean.gender))
		{
			sendModifyRequest() ;
		}else
		{
			finish();
		}
		
		
		
	}

}
