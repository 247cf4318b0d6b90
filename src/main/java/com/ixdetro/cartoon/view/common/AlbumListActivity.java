/*
 * Hosts the album list: an AlbumsFragment loaded from UrlUtil.getAlbumList() and shown through
 * launchFragment, under a top bar with a back button and a create button that opens
 * AlbumCreateActivity.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;

/**
 * 图集列表
 */
public class AlbumListActivity extends GeneralActivity
{
	private View         mBackView;
	private View         mCreateView;
	private AlbumsFragment mFragment;
	
	public static void launch(Context context)
	{
		Intent intent = new Intent(context, AlbumListActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_list_activity);
		initView();
		// The fragment is made after the top bar is wired and is kept in mFragment.
		mFragment = AlbumsFragment.instantiateItem(UrlUtil.getAlbumList());
		launchFragment(mFragment);
	}
	
	private void initView()
	{
		mBackView = findViewById(R.id.top_bar_back_ll);
		mBackView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mCreateView = findViewById(R.id.album_top_create_tv);
		// Launches the create screen from the clicked view's context.
		mCreateView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				AlbumCreateActivity.launch(v.getContext());
			}
		});
	}
	
}
