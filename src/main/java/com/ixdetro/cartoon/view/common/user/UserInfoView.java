/*
 * A RelativeLayout that, once inflated from XML, looks up its name, avatar, sex, score and id
 * child views. setUser stores the UserBean and then calls updateUI.
 */
package com.ixdetro.cartoon.view.common.user;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.model.UserBean;

public class UserInfoView extends RelativeLayout{
	
	private Context mContext;
	
	private TextView mNameTv;
	private ImageView mAvatarIv;
	private ImageView mSexIv;
	private TextView mScoreTv;
	private TextView mIdTv;
	
	private UserBean mItem;

	/**
	 * This four-argument RelativeLayout constructor exists only from API 21.
	 */
	@TargetApi(21)
	public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initContext(context);
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initContext(context);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	public UserInfoView(Context context) {
		super(context);
		initContext(context);
	}

	/**
	 * Every constructor routes here to keep the context.
	 */
	private void initContext(Context context){
		mContext = context;
	}
	
	@Override
	protected void onFinishInflate() {
		// Child views exist only after inflation, so the view fields stay null until this runs.
		super.onFinishInflate();
		initView();
	}
	
	private void initView(){
		mNameTv = findViewById(R.id.user_info_name_tv);
		mAvatarIv = findViewById(R.id.user_info_avatar_iv);
		mSexIv = findViewById(R.id.user_head_image_sex_iv);
		mScoreTv = findViewById(R.id.user_info_score_tv);
		mIdTv = findViewById(R.id.user_info_id_tv);
	}
	
	public void updateUI(){
		
	}
	
	/**
	 * Stores the bean before calling updateUI, so updateUI can read mItem.
	 */
	public void setUser(UserBean item) {
		mItem = item;
		updateUI();
	}

}
