/*
 * Screen listing albums. `onCreate` inflates the layout, wires the back button to `finish` and the
 * create button to open `AlbumCreateActivity`, then hands an `AlbumsFragment` built with the album
 * list URL to `launchFragment`. `launch` needs no extras.
 */
package com.ixdetro.cartoon.view.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;

public class AlbumListActivity extends GeneralActivity {

    private View mBackView;
    private View mCreateView;
    private AlbumsFragment mFragment;

    public static void launch(Context context) {
        Intent intent = new Intent(context, AlbumListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list_activity);

        initView();

        // A new fragment is built with the list URL on every `onCreate` call.
        mFragment = AlbumsFragment.instantiateItem(UrlUtil.getAlbumList());
        launchFragment(mFragment);
    }

    private void initView() {
        mBackView = findViewById(R.id.top_bar_back_ll);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCreateView = findViewById(R.id.album_top_create_tv);
        mCreateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumCreateActivity.launch(v.getContext());
            }
        });
    }
}
