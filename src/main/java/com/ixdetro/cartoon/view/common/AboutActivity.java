/*
 * A static launch helper starts the screen. onCreate inflates about_activity, and initView fills
 * the label and wires the back bar to finish.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.CtxUtil;

/**
 * About screen, opened from the settings: the app name and its version.
 */
public class AboutActivity extends GeneralActivity implements View.OnClickListener {

	public static void launch(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		initView();
	}

	private void initView() {
		findViewById(R.id.top_bar_back_ll).setOnClickListener(this);
		TextView aboutTv = findViewById(R.id.about_tv);
		// The app name and version name are joined by one space and set once per creation.
		aboutTv.setText(getString(R.string.app_name) + " " + CtxUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back bar is registered with this listener, so the switch has a single case.
		switch (v.getId()) {
			case R.id.top_bar_back_ll:
				finish();
				break;
		}
	}
}
