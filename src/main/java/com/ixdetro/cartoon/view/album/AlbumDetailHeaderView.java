/*
 * Header that shows an album's cover, title, author, type, role and expandable description. Child
 * views are found in `onFinishInflate`, so `setAlbum` works only on an instance inflated from a
 * layout that holds those ids.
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
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ms.square.android.expandabletextview.ExpandableTextView;

public class AlbumDetailHeaderView extends LinearLayout {

    private ImageView mCoverIv;
    private TextView mTitleTv;
    private TextView mAuthorTv;
    private TextView mTypeTv;
    private TextView mRoleTv;
    private ExpandableTextView mDescTv;
    private AlbumBean mItem;

    public AlbumDetailHeaderView(Context context) {
        super(context);
    }

    public AlbumDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlbumDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mCoverIv = findViewById(R.id.album_cover_iv);
        mTitleTv = findViewById(R.id.album_title_tv);
        mAuthorTv = findViewById(R.id.album_author_tv);
        mTypeTv = findViewById(R.id.album_type_tv);
        mRoleTv = findViewById(R.id.album_role_tv);
        mDescTv = findViewById(R.id.album_desc_expand_text_view);
    }

    /**
     * A null bean is stored but leaves whatever was shown before on screen.
     */
    public void setAlbum(AlbumBean bean) {
        mItem = bean;
        if (mItem != null) update();
    }

    /**
     * Precondition: `mItem` must be non-null; `setAlbum` checks this, but direct callers must do
     * so themselves.
     */
    public void update() {
        // Each field is concatenated with "", so a null field appears as the literal text "null"
        // rather than empty.
        mTitleTv.setText(""+mItem.name);
        mAuthorTv.setText(""+mItem.author);
        mTypeTv.setText(""+mItem.type);
        mRoleTv.setText(""+mItem.role);
        mDescTv.setText(""+mItem.desc);
        // The cover is loaded asynchronously through `GlideUtil` into `mCoverIv`.
        GlideUtil.loadImage(getContext(), mItem.cover, mCoverIv);
    }
}
