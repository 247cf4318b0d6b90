/*
 * Screen for posting new album text. The submit button trims the field and hands it to
 * pushContent, which refuses empty text, a second send while one is in flight, and a repeat of the
 * last accepted text. Otherwise it posts the URL-encoded text to the create-album address. The
 * Volley callbacks reset mRequesting and unblock text that the server refused or that failed to
 * send.
 */
package com.ixdetro.cartoon.view.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class AlbumCreateActivity extends GeneralActivity {

    private static final String tag = AlbumCreateActivity.class.getSimpleName();

    private View mBackView;
    private View mSubmitView;
    private boolean mRequesting = false;
    private EditText mEditText;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AlbumCreateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_create_activity);
        initView();
    }

    private void initView() {
        mBackView = findViewById(R.id.top_bar_back_ll);
        mSubmitView = findViewById(R.id.album_create_submit_tv);
        mEditText = findViewById(R.id.album_create_et);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumCreateActivity.this.finish();
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = mEditText.getText();
                // A null Editable shows the empty-text toast. Text that is only spaces is caught
                // by pushContent after trimming.
                if (editable == null) {
                    ToastUtil.showToast(v.getContext(), R.string.album_create_empty);
                } else {
                    pushContent(editable.toString().trim());
                }
            }
        });
    }

    /**
     * Holds the raw trimmed text of the last send, not the encoded form; "" means nothing is
     * blocked.
     */
    private String oldSubmitContent = "";

    private void pushContent(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.album_create_empty);
            return;
        } else {
            // Checked before the repeat test, so a repeat sent mid-request gets the
            // requesting_push toast.
            if (mRequesting) {
                ToastUtil.showToast(this, R.string.requesting_push);
                return;
            }
            // Repeat detection ignores case: after "Summer" is sent, "summer" is refused.
            if (content.equalsIgnoreCase(oldSubmitContent)) {
                ToastUtil.showToast(this, R.string.album_create_submited);
                return;
            } else {
                // Recorded before the request is sent, so the same text stays blocked while it is
                // sent and after it succeeds.
                oldSubmitContent = content;
                // Only the outgoing value is encoded; the comparison above uses the plain text.
                content = UrlUtil.encodeContent(content);
            }
        }
        // Until onFinish runs, every further submit stops at the in-flight check above.
        mRequesting = true;
        RequestParams params = new RequestParams();
        params.put("content", content);
        VolleyManager.post(UrlUtil.getCreateAlbum(), params, new IVolleyListener() {

            @Override
            public void onResponse(String data, NetworkResponse response) {
                // A refused text is no longer blocked, so it can be sent again.
                if (JSONParseManager.responseIsFailed(AlbumCreateActivity.this, data)) {
                    oldSubmitContent = "";
                } else {
                    // Success keeps the text blocked, so pressing submit again shows
                    // album_create_submited.
                    ToastUtil.showToast(AlbumCreateActivity.this, R.string.album_create_success);
                }
            }

            // Clears the in-flight flag, letting a new text be posted.
            @Override
            public void onFinish() {
                mRequesting = false;
            }

            @Override
            public void onErrorResponse(VolleyError error, NetworkResponse response) {
                // On a network or HTTP failure, the text is unblocked and op_failed_try is shown.
                // mRequesting is left for onFinish to clear.
                oldSubmitContent = "";
                ToastUtil.showToast(AlbumCreateActivity.this, R.string.op_failed_try);
            }
        });
    }
}
