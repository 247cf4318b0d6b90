/*
 * Base for screens that change one user field. onCreate sets the subclass layout, then initData
 * loads the logged-in user, then initView wires the back bar; subclasses supply the layout, the
 * POST parameters and modifyInfo. sendModifyRequest posts those parameters to the user's modify
 * URL and shows the server message. On code 4 it logs out and opens login, and on code 210 or 211
 * it applies modifyInfo, saves the user and finishes.
 */
package com.ixdetro.cartoon.view.common.user.modify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public abstract class ModifyUserInfoActivity extends GeneralActivity implements View.OnClickListener {
	
	private static final String tag = ModifyUserInfoActivity.class.getSimpleName();
	
	protected View mBackView;
	
	protected UserBean mUserBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initView so findViewById finds its views, and initData
		// runs before initView because subclasses read mUserBean there.
		setContentView(getLayoutResId());
		
		initData();
		
		initView();
		
	}
	
	protected void initData() {
		
		mUserBean = UserLoginManager.getUser() ;
		
		if(mUserBean==null){

		}
	}

	protected void initView() {
		
		mBackView = findViewById(R.id.top_bar_back_ll) ;
		
		mBackView.setOnClickListener(this);
	}

	protected abstract int getLayoutResId();
	

	protected abstract RequestParams getRequestParams();
	
	protected abstract void modifyInfo() ;
	
	
	/**
	 * getRequestParams is called once while building the POST, before any response, so subclasses
	 * can record the value being sent.
	 */
	protected void sendModifyRequest(){
		ToastUtil.showToast(this, R.string.modify_ing);
		VolleyManager.post(UrlUtil.getModifyUserInfoUrl(mUserBean.id), getRequestParams(), new IVolleyListener() {
			
			@Override
			public void onFinish() {
				LogUtil.i(tag,"onFinish");
			}
			
			@Override
			public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
				LogUtil.i(tag, "onErrorResponse , response = " +response + " , networkResponse = "+networkResponse);
				ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.op_failed_try);
			}
			
			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				if(response == null){
					ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.op_failed_try);
				}else{
					HttpResponseBean result = JSONParseManager.getHttpResponse(HttpResponseBean.class, response);
					if(result == null){
						ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.op_failed_try);
					}else{
						// The server's msg is shown when present, otherwise a generic failure
						// text.
						if(TextUtils.isEmpty(result.msg)){
							ToastUtil.showToast(ModifyUserInfoActivity.this, R.string.op_failed_try);
						}else{
							ToastUtil.showToast(ModifyUserInfoActivity.this, result.msg);
						}
						
						// Besides clearing the login and opening the login screen, this path does
						// not finish the current screen.
						if(result.code == 4){//用户未登录
							//退出登录
							UserLoginManager.logout(ModifyUserInfoActivity.this);
							//转到登录Activity
							LoginActivity.launch(ModifyUserInfoActivity.this);
						}
						
						// Only codes 210 and 211 count as success, so any other code leaves the
						// stored user unchanged and the screen open.
						if(result.code==211 || result.code==210)
						{
							modifyInfo();
							UserLoginManager.setUser(mUserBean);
							finish();
						}

					}
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_bar_back_ll://返回键
			finish();
			break;
		default:
			break;
		}
		
	}

}
