/*
 * Edits the nickname through the shared flow in ModifyUserInfoActivity, supplying the layout, the
 * nickname parameter and the local update. Tapping finish checks that the trimmed text is
 * non-empty before sending. The trimmed value is kept in tempNickName when the request is built
 * and copied into the user only after the server accepts it.
 */
package com.ixdetro.cartoon.view.common.user.modify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.volley.RequestParams;

public class ModifyNicknameActivity extends ModifyUserInfoActivity {
	
	private final static String tag = ModifyNicknameActivity.class.getSimpleName();

	private EditText mNicknameEt;
	private TextView mFinishTv;
	
	private String tempNickName;
	
	public static void launch(Context context){
		Intent intent = new Intent(context,ModifyNicknameActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.modify_user_nickname_activity;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams params = new RequestParams() ;
		// Captured here because getRequestParams runs when the request is built, so modifyInfo
		// later applies exactly the value that was sent.
		tempNickName=mNicknameEt.getText().toString().trim();
		params.put("nickname", tempNickName);
		return params ;
	}

	@Override
	protected void modifyInfo() {
		mUserBean.name = tempNickName==null?"":tempNickName;
		
	}

	@Override
	protected void initView() {
		super.initView();
		mNicknameEt = findViewById(R.id.modify_nickname_et);
		mFinishTv = findViewById(R.id.finish_tv);
		// Prefills the field with the current nickname.
		mNicknameEt.setText(mUserBean.name);
		mFinishTv.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.finish_tv:
			if(TextUtils.isEmpty(mNicknameEt.getText().toString().trim())){
				// Blank or whitespace-only input only shows a toast; no request is sent.
				ToastUtil.showToast(this, "昵称不能为空");
			}else{
				sendModifyRequest();
			}
			break;

		default:
			break;
		}
	}
	
	

}
