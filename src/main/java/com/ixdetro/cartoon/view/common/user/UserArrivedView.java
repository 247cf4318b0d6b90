/*
 * Daily sign-in panel that shows this month's check-in calendar, today's reward and the result of
 * signing in. requestSignInfo fetches the sign-in status with a GET and ends in either setArrived,
 * which stores the bean and calls update, or setError. Tapping the submit label either retries
 * that fetch or, when LoginUtil.needLogin doesn't stop it, posts the sign-in to the same URL
 * through requestArrived. mItem holds the last bean shown, and sign-in results are also published
 * to ArrivedManager. setLoading, update and updateError each toggle the same set of views, so what
 * is visible depends on which ran last.
 */
package com.ixdetro.cartoon.view.common.user;

import android.annotation.TargetApi;
import android.content.Context;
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

public class UserArrivedView extends RelativeLayout implements View.OnClickListener {

    private static final String tag = "ArrivedView";

    public UserArrivedView(Context context) {
        super(context);
    }

    public UserArrivedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserArrivedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @TargetApi(21)
    public UserArrivedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private View mArrivedDescView;

    private View mArrivedSuccView;
    private View mArrivedAvatarView;
    private TextView mArrivedSuccTv;
    private TextView mArrivedNoticeTv;
    private CalendarView mCalendarView;
    private TextView mArrivedSubmitTv;
    private View mArrivedProgressBar;
    /**
     * This holds the last sign-in data applied; it stays null until setArrived or a successful
     * sign-in response sets it.
     */
    private ArrivedBean mItem;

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
        // The month title is computed once at inflation, so March yields "03" followed by the
        // month suffix. The title does not change if the view stays up past the end of the month.
        final TextView month = findViewById(R.id.arrived_month_title_tv);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        month.setText(sdf.format(calendar.getTime()) + "月");

        mArrivedSubmitTv.setOnClickListener(this);
    }

    public void setArrived(ArrivedBean item) {
        mItem = item;
        update();
    }

    /**
     * update always hides the progress bar, but with no bean set it changes nothing else.
     */
    public void update() {
        mArrivedProgressBar.setVisibility(GONE);
        if (mItem != null) {
            mCalendarView.update(mItem.arrivedDays);

            mArrivedAvatarView.setVisibility(VISIBLE);
            mArrivedNoticeTv.setVisibility(INVISIBLE);

            // When the user has already signed in today, the success panel replaces the
            // description. The button is disabled, so a second sign-in can't be posted from here.
            if (mItem.isArrived) {
                mArrivedDescView.setVisibility(GONE);
                mArrivedSuccView.setVisibility(VISIBLE);
                mArrivedSubmitTv.setEnabled(false);
                // The three values are spliced into fixed HTML markup. With arrivedScore 5,
                // arrivedContinue 3 and tomorrowScore 6, the text carries 5, 3 and 6 in that
                // order, and the first two use the red font.
                String str = "<p>" +
                        "<font color=\"#333333\"  size=\"24px\" >获得</font>" +
                        "<font  color=\"#e73847\" size=\"24px\" >" + mItem.arrivedScore + "积分</font><br><br>" +
                        "<font color=\"#333333\"  size=\"24px\" >已连续签到</font>" +
                        "<font  color=\"#e73847\" size=\"24px\" >" + mItem.arrivedContinue + "天</font><br><br>" +
                        "<font color=\"#333333\"   size=\"24px\" >明天签到可获得" + mItem.tomorrowScore + "积分</font><br>" +
                        "</p>";
                mArrivedSuccTv.setText(Html.fromHtml(str));

            } else {
                mArrivedDescView.setVisibility(VISIBLE);
                mArrivedSuccView.setVisibility(GONE);
                mArrivedSubmitTv.setEnabled(true);
                mArrivedNoticeTv.setText("今天日签到可获得" + mItem.arrivedScore + "积分");
                mArrivedNoticeTv.setVisibility(VISIBLE);
                mArrivedSubmitTv.setText(R.string.arrived_submit_title);
            }
        }
    }

    public void setError(String error) {
        updateError(error);
    }

    private void updateError(String error) {
        mArrivedProgressBar.setVisibility(GONE);
        // Passing an empty list clears any days the calendar marked earlier.
        mCalendarView.update(new ArrayList<>());

        mArrivedDescView.setVisibility(VISIBLE);
        mArrivedAvatarView.setVisibility(GONE);
        mArrivedSuccView.setVisibility(GONE);
        mArrivedNoticeTv.setVisibility(VISIBLE);
        mArrivedNoticeTv.setText(error);

        // Only the not-logged-in message, compared after trimming, turns the button into a login
        // action. Any other error, including null, gets the retry label that onClick later
        // recognizes.
        if (error != null && "未登录".equals(error.trim())) {
            mArrivedSubmitTv.setEnabled(true);
            mArrivedSubmitTv.setText(R.string.login);
            mArrivedSubmitTv.setVisibility(VISIBLE);
        } else {
            mArrivedSubmitTv.setText("点击重试");
            mArrivedSubmitTv.setVisibility(VISIBLE);
            mArrivedSubmitTv.setEnabled(true);
        }
    }

    /**
     * setLoading leaves the success panel and the notice as they were. Only update or updateError
     * hides the progress bar again.
     */
    public void setLoading() {
        mArrivedDescView.setVisibility(GONE);
        mArrivedAvatarView.setVisibility(GONE);
        mArrivedProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrived_submit_tv:

                // The label text doubles as the mode flag: the retry text set by updateError
                // starts a fresh status fetch instead of a sign-in.
                if (mArrivedSubmitTv.getText().toString().trim().equalsIgnoreCase("点击重试")) {
                    requestSignInfo();
                    return;
                }
                // When needLogin reports true, the tap ends here without posting. In the
                // not-logged-in error state, the button also reaches this check.
                if (LoginUtil.needLogin(getContext())) {
                    return;
                } else {
                    requestArrived();
                }
                break;
        }
    }


    private void requestArrived() {

        IVolleyListener listener = new IVolleyListener() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onErrorResponse(VolleyError error, NetworkResponse networkResponse) {
                // A network failure only clears the shared ArrivedManager state; the view keeps
                // showing its previous content.
                ArrivedManager.setArrived(null);
            }

            @Override
            public void onResponse(String jsonString, NetworkResponse networkResponse) {
                HttpResponseBean result = JSONParseManager.getHttpResponse(
                        HttpResponseBean.class, jsonString);

                if (result == null) {
                    ToastUtil.showToast(getContext(), R.string.op_failed_try);
                } else if (result.code != 0) {
                    if (TextUtils.isEmpty(result.msg)) {
                        ToastUtil.showToast(getContext(), R.string.op_failed_try);
                    } else {
                        ToastUtil.showToast(getContext(), result.msg);
                    }

                    if (result.code == 4) {//未登录
                        LoginActivity.launch(getContext());
                    }
                } else {//签到成功
                    ArrivedBean item = null;
                    try {
                        // The sign-in payload sits under the "res" key. If JSON parsing throws
                        // before the bean is created, item stays null and the shared state is
                        // cleared below.
                        JSONObject jsonObject = new JSONObject(jsonString).optJSONObject("res");
                        item = new ArrivedBean();
                        item.parseJson(jsonObject);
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
        };

        VolleyManager.post(UrlUtil.getSign(), null, listener);
    }

    public void requestSignInfo() {

        // The spinner is shown first, and the callbacks below hide it through setError or
        // setArrived.
        setLoading();

        IVolleyListener listener = new IVolleyListener() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorResponse(VolleyError error, NetworkResponse networkResponse) {
                setError("数据请求失败");
            }

            @Override
            public void onResponse(String jsonString, NetworkResponse networkResponse) {

                HttpResponseBean result = JSONParseManager.getHttpResponse(
                        HttpResponseBean.class, jsonString);
                // A response that can't be parsed only shows a toast, which leaves the view in the
                // loading state set above.
                if (result == null) {
                    ToastUtil.showToast(getContext(), R.string.op_failed_try);
                } else {
                    ArrivedBean item = null;
                    try {
                        // Code 0 parses the "res" object. Code 4 shows the server message as the
                        // error and returns early. Any other code leaves item null, so the generic
                        // failure text is shown.
                        if (result.code == 0) {
                            JSONObject resObject = new JSONObject(jsonString).optJSONObject("res");
                            item = new ArrivedBean();
                            item.parseJson(resObject);
                        } else if (result.code == 4) {//未登录直接返回
                            setError(result.msg);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (item == null) {
                        setError("数据请求失败");
                    } else {
                        setArrived(item);
                    }
                }
            }
        };
        // requestArrived uses the same URL: a GET here reads the status, and the POST there
        // performs the sign-in.
        VolleyManager.get(UrlUtil.getSign(), null, listener);
    }
}
