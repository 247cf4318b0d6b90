/*
 * Account settings screen that shows the signed-in user's nickname, gender and avatar and opens
 * the screens that edit them. onCreate inflates the layout, binds the views and registers click
 * handling. onResume reloads the user from UserLoginManager every time, so edits made in the
 * nickname, sex or avatar screens appear on return. onClick sends each row to its editor and puts
 * logout behind a confirmation dialog. The dialog's confirm button runs logout, which clears the
 * session, resets the avatar-change flags and returns to the main screen.
 */
package com.ixdetro.cartoon.view.common.user;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.user.modify.ModifyAvatarSelectDialog;
import com.ixdetro.cartoon.view.common.user.modify.ModifyNicknameActivity;
import com.ixdetro.cartoon.view.common.user.modify.ModifySexActivity;
import com.ixdetro.volley.VolleyManager;

/**
 * 帐号信息设置界面
 */

public class AccountSettingActivity extends GeneralActivity implements View.OnClickListener {
    private static final String tag = AccountSettingActivity.class.getSimpleName();
    private View mBackView;
    private ImageView mUserHead;
    private TextView mPostHead;
    private TextView mNickName;
    private TextView mUserSex;
    private Button mUserLogout;

    /**
     * This activity reference serves as the Context for the logout dialog and the success toast.
     */
    private Activity mActivity;
    private View mNickNameRl;
    private View mSexRl;
    /**
     * initData caches this bean and onClick hands it to the avatar dialog; it is null when
     * UserLoginManager returns no user.
     */
    private UserBean userBean;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AccountSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The layout must be set before initView, since findViewById searches the content view.
        // initViewListener must follow initView because it uses the views found there.
        setContentView(R.layout.user_account);
        initView();
        initViewListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        mBackView = findViewById(R.id.top_bar_back_ll);
        mUserHead = findViewById(R.id.user_head);
        mPostHead = findViewById(R.id.account_post_head);
        mNickName = findViewById(R.id.account_nickname);
        mUserSex = findViewById(R.id.account_sex);
        mUserLogout = findViewById(R.id.account_logout_btn);
        mNickNameRl = findViewById(R.id.account_nickname_layout);
        mSexRl = findViewById(R.id.account_sex_layout);
    }

    /**
     * An empty field leaves the current text in place. A gender other than "m" or "f" also leaves
     * the sex label unchanged, so the label keeps its earlier text.
     */
    private void initData() {
        userBean = UserLoginManager.getUser();
        if (userBean != null) {
            if (!TextUtils.isEmpty(userBean.name))
                mNickName.setText(userBean.name);
            if (!TextUtils.isEmpty(userBean.gender)) {
                if (userBean.gender.equals("m"))
                    mUserSex.setText(getString(R.string.boy));
                else if (userBean.gender.equals("f")) {
                    mUserSex.setText(getString(R.string.girl));
                }
            }
            GlideUtil.loadImageShape(this, userBean.avatar, mUserHead, 1, 3);
        }
    }

    private void initViewListener() {
        mBackView.setOnClickListener(this);
        mPostHead.setOnClickListener(this);
        mUserLogout.setOnClickListener(this);
        mNickNameRl.setOnClickListener(this);
        mSexRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_ll:
                finish();
                break;
            case R.id.account_post_head:
                // This passes the cached bean, which may be null when no user was found on the
                // last resume.
                ModifyAvatarSelectDialog.launch(this, userBean);
                break;
            case R.id.account_nickname_layout:
                ModifyNicknameActivity.launch(this);
                break;
            case R.id.account_sex_layout:
                ModifySexActivity.launch(this);
                break;
            case R.id.account_logout_btn:
                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.user_logout_tip);
                builder.setCancelable(true);
                // The cancel button starts selected, and setCancelable(true) lets back or an
                // outside tap close the dialog without logging out.
                builder.setNegativeButtonSelected(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed first, because logout finishes this activity.
                        dialog.dismiss();
                        logout();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    private void logout() {
        UserLoginManager.logout(this);
        // The session is read after logout, so the network layer uses the logged-out session value
        // for later requests.
        VolleyManager.setSession(UserLoginManager.getSession());
        ToastUtil.showToast(mActivity, R.string.login_exit_successed);
        // Both shared avatar-change flags in Const.PARAMS are reset to false before leaving.
        Const.PARAMS.IS_CHANGED_AVATAR_HOME = false;
        Const.PARAMS.IS_CHANGED_AVATAR_ACCOUNT = false;
        // This screen finishes before the main screen is launched, so back from the main screen
        // does not return here.
        finish();
        MainActivity.launch(this);
    }
}
