/*
 * A daily sign-in panel showing a calendar of signed-in days, reward text and one button whose
 * action depends on the current state. requestSignInfo fetches the state with a GET to the sign
 * URL and routes it either into setArrived, which stores it and calls update, or into setError.
 * Tapping the button either retries that fetch or, once the user is logged in, posts to the same
 * URL to sign in. A successful post replaces mItem, publishes it through ArrivedManager and
 * redraws. Views are looked up in onFinishInflate, so the panel must be inflated from its layout
 * before any of these calls.
 */
package com.ixdetro.cartoon.view.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.calendarview.CalendarView;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.login.LoginActivity;
import com.ixdetro.cartoon.login.LoginUtil;
import com.ixdetro.cartoon.mananger.ArrivedManager;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.ArrivedBean;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class ArrivedView extends RelativeLayout implements View.OnClickListener {

    private final static String tag = "ArrivedView";

    private CalendarView mCalendarView;
    /**
     * Last sign-in state drawn by update; it is null until setArrived or a successful sign-in sets
     * it.
     */
    private ArrivedBean mItem;
    private View mArrivedDescView;
    private View mArrivedAvatarView;
    private View mArrivedSuccView;
    private TextView mArrivedSuccTv;
    private TextView mArrivedNoticeTv;
    private TextView mArrivedSubmitTv;
    private View mArrivedProgressBar;

    public ArrivedView(Context context) {
        super(context);
    }

    public ArrivedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrivedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ArrivedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

    }

    private void initView() {
        mArrivedDescView = findViewById(R.id.arrived_desc_rl);
        mArrivedAvatarView = findViewById(R.id.arrived_desc_avatar);
        mArrivedSuccView = findViewById(R.id.arrived_successed_rl);
        mArrivedSuccTv = findViewById(R.id.arrived_succ_desc);
        mArrivedNoticeTv = findViewById(R.id.arrived_desc_notice_tv);
        mCalendarView = findViewById(R.id.arrived_calendar_view);
        mArrivedSubmitTv = findViewById(R.id.arrived_submit_tv);
        mArrivedProgressBar = findViewById(R.id.progress_loading);

        //时间
        TextView monthTitle = findViewById(R.id.arrived_month_title_tv);
        Calendar c = Calendar.getInstance();
        // The pattern "MM" gives a two-digit month, so in March the title reads "03月".
        SimpleDateFormat df = new SimpleDateFormat("MM");
        String month = df.format(c.getTime());
        monthTitle.setText(month + "月");

        mArrivedSubmitTv.setOnClickListener(this);
    }

    /**
     * Stores the state and redraws; a null item only hides the progress bar, because update skips
     * everything else.
     */
    public void setArrived(ArrivedBean item) {
        this.mItem = item;
        update();
    }

    public void update() {
        // The progress bar is hidden first, so even a null mItem ends the loading state while the
        // other views stay as setLoading left them.
        mArrivedProgressBar.setVisibility(GONE);
        if (mItem != null) {
            mCalendarView.update(mItem.arrivedDays);
            mArrivedAvatarView.setVisibility(View.VISIBLE);
            mArrivedNoticeTv.setVisibility(View.INVISIBLE);
            // Already signed in today: the success block replaces the description block, and the
            // button is disabled so the sign-in cannot be posted twice.
            if (mItem.isArrived) {
                mArrivedDescView.setVisibility(View.GONE);
                mArrivedSuccView.setVisibility(View.VISIBLE);
                mArrivedSubmitTv.setEnabled(false);

                mArrivedSuccTv.setText(Html.fromHtml("<p><font color=\"#333333\"  size=\"24px\" >获得</font>"
                        + "<font  color=\"#e73847\" size=\"24px\" >" + mItem.arrivedScore + "积分</font><br>"
                        + "<br><font color=\"#333333\"  size=\"24px\" >已连续签到</font>"
                        + "<font  color=\"#e73847\" size=\"24px\" >" + mItem.arrivedContinue + "天</font>"
                        + "<br><br><font color=\"#333333\"   size=\"24px\" >明天签到可获得"
                        + mItem.tomorrowScore + "积分</font><br></p>"));
            } else {
                // Not signed in yet: the reward notice is shown, and the button text is reset
                // because it may still read retry or login from an earlier error.
                mArrivedDescView.setVisibility(View.VISIBLE);
                mArrivedSuccView.setVisibility(View.GONE);
                mArrivedSubmitTv.setEnabled(true);
                mArrivedNoticeTv.setText("今天日签到可获得"
                        + mItem.arrivedScore + "积分");
                mArrivedNoticeTv.setVisibility(View.VISIBLE);

                mArrivedSubmitTv.setText(R.string.arrived_submit_title);
            }
        }
    }

    public void setError(String errMsg) {
        updateError(errMsg);
    }

    /**
     * Clears the calendar with an empty list; errMsg must be non-null because it is trimmed.
     */
    private void updateError(String errMsg) {
        mArrivedProgressBar.setVisibility(GONE);
        mCalendarView.update(new ArrayList<>());
        mArrivedDescView.setVisibility(View.VISIBLE);
        mArrivedAvatarView.setVisibility(View.GONE);
        mArrivedSuccView.setVisibility(View.GONE);
        mArrivedNoticeTv.setVisibility(View.VISIBLE);
        mArrivedNoticeTv.setText(errMsg);

        // Only the exact "未登录" message turns the button into a login button. Any other message
        // makes it a retry button, and onClick later reads that text to choose its action.
        if ("未登录".equals(errMsg.trim())) {
            mArrivedSubmitTv.setEnabled(true);
            mArrivedSubmitTv.setText(R.string.login);
            mArrivedSubmitTv.setVisibility(View.VISIBLE);
        } else{
            mArrivedSubmitTv.setText("点击重试");
            mArrivedSubmitTv.setVisibility(View.VISIBLE);
            mArrivedSubmitTv.setEnabled(true);
        }
    }

    /**
     * Leaves the success block and the notice as they were; update or updateError hides the
     * progress bar again.
     */
    public void setLoading() {
        mArrivedDescView.setVisibility(View.GONE);
        mArrivedAvatarView.setVisibility(View.GONE);
        mArrivedProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrived_submit_tv:
                // The action is chosen from the button's current text. The retry text re-fetches
                // the state. Any other text, such as the sign-in or login label, passes the login
                // check first and posts a sign-in only when LoginUtil.needLogin returns false.
                if(mArrivedSubmitTv.getText().toString().trim().equalsIgnoreCase("点击重试")){
                    //点击重试
                    requestSignInfo();
                }else{
                    //签到
                    if (!LoginUtil.needLogin(getContext())) {
                        requestArrived();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void requestArrived() {
        IVolleyListener listener = new IVolleyListener() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
                // A network failure clears the shared sign-in state but leaves this view
                // unchanged.
                ArrivedManager.setArrived(null);
            }

            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                HttpResponseBean resBean = JSONParseManager.getHttpResponse(HttpResponseBean.class, response);
                if (resBean == null) {
                    ToastUtil.showToast(getContext(), R.string.op_failed_try);
                } else {
                    // A non-zero code shows the server message, or a generic failure toast when
                    // the message is empty; code 4 also opens the login screen.
                    if (resBean.code != 0) {
                        if (TextUtils.isEmpty(resBean.msg)) {
                            ToastUtil.showToast(getContext(), R.string.op_failed_try);
                        } else {
                            ToastUtil.showToast(getContext(), resBean.msg);
                        }

                       if(resBean.code == 4){
                           //没有登录，打开登录界面
                           LoginActivity.launch(getContext());
                       }
                    } else {
                        // item stays null only if parsing the body throws before the bean is
                        // built; if parseJson itself throws, the partly filled bean is still kept.
                        ArrivedBean item = null;
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONObject res = jObj.optJSONObject("res");
                            item = new ArrivedBean();
                            item.parseJson(res);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            mItem = item;
                            ArrivedManager.setArrived(item);
                            update();
                        } else {
                            ArrivedManager.setArrived(null);
                        }
                    }
                }
            }
        };
        // Signing in posts to the same URL that requestSignInfo reads with GET.
        VolleyManager.post(UrlUtil.getSign(), null, listener);
    }

    public void requestSignInfo() {
        // Shows the progress bar before the request, so the panel shows loading until a callback
        // calls setArrived or setError.
        setLoading();
        IVolleyListener requestListener = new IVolleyListener() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
                setError("数据请求失败");
            }

            @Override
            public void onResponse(String resStr, NetworkResponse networkResponse) {
                HttpResponseBean resBean = JSONParseManager.getHttpResponse(HttpResponseBean.class, resStr);
                // An unparsable envelope only shows a toast, so the panel stays in its loading
                // state.
                if (resBean == null) {
                    ToastUtil.showToast(getContext(), R.string.op_failed_try);
                } else {
                    ArrivedBean item = null;
                    try {
                        //0为正常，成功了
                        if (resBean.code == 0) {
                            JSONObject jobj = new JSONObject(resStr);
                            JSONObject res = jobj.optJSONObject("res");
                            item = new ArrivedBean();
                            item.parseJson(res);
                        }else if(resBean.code == 4){
                            //没有登录
                            setError(resBean.msg);
                            // Returns so that the generic failure below does not overwrite the
                            // server message.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any other non-zero code leaves item null and ends in the generic
                    // request-failed error with a retry button.
                    if (item == null) {
                        setError("数据请求失败");
                    } else {
                        setArrived(item);
                    }
                }
            }
        };
        VolleyManager.get(UrlUtil.getSign(), null, requestListener);
    }
}
