package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.task.CleanCacheTask;
import com.ixdetro.cartoon.util.CtxUtil;
import com.ixdetro.cartoon.util.PrefUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

public class LocalSetActivity extends GeneralActivity implements View.OnClickListener {

    private final static String tag = "LocalSetActivity";

    private View mBackView;
    private RelativeLayout mNotifyLayout;
    private RelativeLayout mCleanLayout;
    private RelativeLayout mAboutLayout;
    private View mFeedbackView;
    private View mCopyRight;
    private TextView mNotifyDes;
    private ImageView mNotifySwitch;

    /**
     * Counts notification toggle taps for this activity instance, starting at 1.
     */
    private int switchCount = 1;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LocalSetActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_set_activity);
        initView();
    }

    private void initView() {
        mBackView = findViewById(R.id.top_bar_back_ll);
        mNotifyLayout = findViewById(R.id.notify_layout);
        mCleanLayout = findViewById(R.id.clean_layout);
        mAboutLayout = findViewById(R.id.about_layout);
        mFeedbackView = findViewById(R.id.feedback_layout);
        mCopyRight = findViewById(R.id.copyright_layout);
        mNotifyDes = findViewById(R.id.notify_describle);
        mNotifySwitch = findViewById(R.id.notify_switch);

        mBackView.setOnClickListener(this);
        mNotifyLayout.setOnClickListener(this);
        mCleanLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mFeedbackView.setOnClickListener(this);
        mCopyRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on ids not listed here are ignored; the switch image has no listener of its own,
        // so toggling goes through its row.
        switch (v.getId()) {
            case R.id.top_bar_back_ll:
                finish();
                break;
            case R.id.feedback_layout:
                new FeedbackAgent(v.getContext()).startFeedbackActivity();
                break;
            case R.id.notify_layout:
                boolean notifyEnabled = PrefUtil.getBoolean(getApplicationContext(), "key_notify", true);
                // notifyEnabled holds the state before this tap, so true here means push is being
                // turned off. setSwitchState stores the inverse.
                setSwitchState(notifyEnabled, mNotifyDes);
                // The push service is set to follow the newly stored state.
                final PushAgent pushAgent = PushAgent.getInstance(this);
                if (notifyEnabled) {
                    pushAgent.disable();
                } else {
                    pushAgent.enable();
                }
                // Taps one to five see switchCount 1 to 5. The sixth tap sees 6, and 6 % 6 == 0
                // shows the channel and version toast; the count then moves on to 7, so taps 12,
                // 18 and so on repeat it.
                if (switchCount % 6 == 0) {
                    String channel = "channel:" + CtxUtil.getUmengChannel(this);
                    String versionName = "version name:" + CtxUtil.getVersionName(this);
                    String versionCode = "version code:" + CtxUtil.getVersionCode(this);
                    ToastUtil.showToast(this, channel + " " + versionName + " " + versionCode);
                }
                switchCount++;
                break;
            case R.id.clean_layout:
                CleanCacheTask.cleanCache(this);
                break;
            case R.id.about_layout:
                AboutActivity.launch(this);
                break;
            case R.id.copyright_layout:
                WebActivity.launch(this, UrlUtil.getCopyRightURL());
                break;
        }
    }

    /**
     * Acts only when v is the notification label. It stores the inverse of isChecked, then shows
     * "close" with the closed image when isChecked is true, and "open" with the open image
     * otherwise.
     */
    private void setSwitchState(boolean isChecked, View v) {
        switch (v.getId()) {
            case R.id.notify_describle:
                PrefUtil.putBoolean(getApplicationContext(), "key_notify", !isChecked);
                if (isChecked) {
                    ((TextView) v).setText(getString(R.string.close));
                    mNotifySwitch.setImageResource(R.drawable.switch_close);
                } else {
                    ((TextView) v).setText(getString(R.string.open));
                    mNotifySwitch.setImageResource(R.drawable.switch_open);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read again each time the screen becomes visible, so the views match
        // the stored value.
        getSwitchState();
    }

    public void getSwitchState() {
        // With no stored value the default of true applies, so notifications show as open.
        if (PrefUtil.getBoolean(getApplicationContext(), "key_notify", true)) {
            mNotifyDes.setText(getString(R.string.open));
            mNotifySwitch.setImageResource(R.drawable.switch_open);
        } else {
            mNotifyDes.setText(getString(R.string.close));
            mNotifySwitch.setImageResource(R.drawable.switch_close);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
