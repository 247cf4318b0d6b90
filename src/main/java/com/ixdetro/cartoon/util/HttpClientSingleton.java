/*
 * Shares one lazily created AsyncHttpClient. Each getInstance call refreshes its session header
 * from the current login session. initUserAgent sets the user agent from a context.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.http.AsyncHttpClient;
import com.ixdetro.cartoon.mananger.UserLoginManager;

public class HttpClientSingleton {

	public static final AsyncHttpClient getInstance() {
		if(SingletonHolder.INSTANCE != null) {
			SingletonHolder.INSTANCE.addHeader("X-Transmission-Session-Id", UserLoginManager.getSession());
		}
		return SingletonHolder.INSTANCE;
	}
	
	private HttpClientSingleton() {}
	
	private static class SingletonHolder {
		private static final AsyncHttpClient INSTANCE = new AsyncHttpClient();
	}

	public static final void initUserAgent(Context context) {
		if (context != null) {
			// A null context leaves the user agent unchanged.
			getInstance().setUserAgent(Const.UserAgent.userAgent(context));
		}
	}

}
