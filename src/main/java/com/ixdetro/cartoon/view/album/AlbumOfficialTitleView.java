/*
 * A LinearLayout header that shows an official title next to an icon. Its two child views are
 * looked up once inflation finishes. update therefore works only after the view has been inflated
 * from a layout holding both ids.
 */
package com.ixdetro.cartoon.view.album;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.GlideUtil;

public class AlbumOfficialTitleView extends LinearLayout {
    private ImageView mTitleIv;
    private TextView mTitleTv;

    public AlbumOfficialTitleView(Context context) {
        super(context);
    }

    public AlbumOfficialTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumOfficialTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlbumOfficialTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }


    /**
     * Either field stays null if the inflated layout lacks its id, and update would then fail on
     * it.
     */
    private void initView() {
        mTitleIv = findViewById(R.id.album_official_title_iv);
        mTitleTv = findViewById(R.id.album_official_title_tv);
    }


    public void update(String title, int imageResId) {
        // Concatenating with "" turns a null title into the text "null" instead of throwing.
        mTitleTv.setText("" + title);
        // The icon comes from a drawable resource id and is loaded through GlideUtil into the
        // title image view.
        GlideUtil.loadImage(getContext(), imageResId, mTitleIv);
    }
}
