/*
 * Lets the user pick one album from a list of album names and hands the pick back to the caller.
 * launch passes the current album as an extra, and onCreate gives it to an AlbumsNameFragment
 * loaded from the album list URL. finish always packs the fragment's selected album into the
 * result, so every way of closing reports a choice.
 */
package com.ixdetro.cartoon.view.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.model.AlbumBean;

public class  AlbumNameListActivity extends GeneralActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 1122;
    public static final String KEY_SELECTED = "key_selected";

    private View mBackView;
    private AlbumsNameFragment mFragment;
    private AlbumBean mItem;

    /**
     * The context must be an Activity, because it is cast in order to start this screen for a
     * result.
     */
    public static void launch(Context context , AlbumBean item) {
        Intent i = new Intent(context, AlbumNameListActivity.class);
        i.putExtra(KEY_SELECTED, item);
        ((Activity)context).startActivityForResult(i , REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_name_list_activity);
        mItem = (AlbumBean) getIntent().getSerializableExtra(KEY_SELECTED);
        initView();
        mFragment = AlbumsNameFragment.instantiateItem(UrlUtil.getAlbumList() , mItem);
        launchFragment(mFragment);
    }

    private void initView() {
        mBackView = findViewById(R.id.top_bar_back_ll);
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_ll:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void finish() {
        Intent i = new Intent();
        i.putExtra(KEY_SELECTED, mFragment.getSelectedItem());
        // The result code is REQUEST_CODE itself, so callers have to compare against that value
        // and not RESULT_OK.
        setResult(REQUEST_CODE , i);
        super.finish();
    }
}
