/*
 * Hosts a list of albums for picking one and returns the pick to the caller. launch starts it for
 * a result with the current album as an extra. onCreate hands that album and the album-list URL to
 * an AlbumsNameFragment. finish, reached by the back view or any other way of closing, puts the
 * fragment's selected item into the result intent.
 */
package com.ixdetro.cartoon.view.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.view.common.GeneralActivity;

public class AlbumNameListActivity extends GeneralActivity implements View.OnClickListener {
    public static final String KEY_SELECTED = "key_selected";
    public static final int REQUEST_CODE = 1122;


    private View mBackView;
    private AlbumBean mItem;
    private AlbumsNameFragment mFragment;


    /**
     * The context must be an Activity because it is cast to call startActivityForResult; any other
     * Context throws ClassCastException.
     */
    public static void launch(Context context, AlbumBean item) {
        Intent intent = new Intent(context, AlbumNameListActivity.class);
        intent.putExtra(KEY_SELECTED, item);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_name_list_activity);
        mItem = (AlbumBean) getIntent().getSerializableExtra(KEY_SELECTED);
        mBackView = findViewById(R.id.top_bar_back_ll);
        mBackView.setOnClickListener(this);

        mFragment = AlbumsNameFragment.instantiateItem(UrlUtil.getAlbumList(), mItem);
        launchFragment(mFragment);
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
        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTED, mFragment.getSelectedItem());
        // The result code is REQUEST_CODE (1122), not RESULT_OK, so the caller's onActivityResult
        // has to compare against 1122.
        setResult(REQUEST_CODE, intent);
        super.finish();
    }

}
