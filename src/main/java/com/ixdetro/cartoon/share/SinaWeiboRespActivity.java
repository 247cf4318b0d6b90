/*
 * Receives Sina Weibo share results. When it is created and on each new intent, it passes the
 * intent to the share API from WeiBoUtil, if one exists, with itself as the response handler.
 * onResponse shows a success, cancel or failure toast for error codes 0, 1 and 2, then finishes.
 */
package com.ixdetro.cartoon.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.module.login.weibo.WeiBoUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaWeiboRespActivity extends Activity implements IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(WeiBoUtil.getInstance().getWeiboShareAPI() != null) {
			WeiBoUtil.getInstance().getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Handles results delivered to an instance that is already running.
		if(WeiBoUtil.getInstance().getWeiboShareAPI() != null) {
			WeiBoUtil.getInstance().getWeiboShareAPI().handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		
		LogUtil.e(this, "sina weibo", "onResponse=" + baseResp.getType());

		// Other error codes show no toast but still close the activity.
		switch (baseResp.errCode) {
		case 0: // 成功
			Toast.makeText(getBaseContext(), R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
			break;
		case 1: // 取消
			Toast.makeText(getBaseContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
			break;
		case 2: // 失败
			Toast.makeText(getBaseContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
			break;
		}
		finish();
	}
}
