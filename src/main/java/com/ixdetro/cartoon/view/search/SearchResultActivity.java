/*
 * Shows search results for a keyword carried in the launching Intent. onCreate reads the keyword,
 * puts it in the edit box, and creates a SearchResultFeedsFragment with a feed URL built from it.
 * Searching again from this screen reuses that fragment and points it at a new URL instead of
 * starting another activity.
 */
package com.ixdetro.cartoon.view.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;

public class SearchResultActivity extends GeneralActivity implements View.OnClickListener{

	private final static String tag = "SearchResultActivity";
	
	private EditText mEditText;
	private View mBackView;
	private View mSearchView;
	
	private String mKeyWord;
	private SearchResultFeedsFragment mFragment;
	private static final String KEY_KEYWORD = "key_keyword";
	
	/**
	 * A null or empty word shows a toast and starts nothing, so callers need not check it first.
	 */
	public static void launch(Context context,String word) {
		if (TextUtils.isEmpty(word)) {
			ToastUtil.showToast(context, R.string.search_keyword_emoty);
		}else {
			Intent intent = new Intent(context, SearchResultActivity.class);
			intent.putExtra(KEY_KEYWORD, word);
			context.startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		// initData must run before updateUI and the URL build, since both read mKeyWord.
		initData();
		initView();
		updateUI();
		// mFragment is assigned here, before any click can arrive, because onClick calls
		// searchFeed on it directly.
		mFragment = SearchResultFeedsFragment.instantiateItem(UrlUtil.getOnlineResURL(StateEvent.sType_Feed, mKeyWord));
		launchFragment(mFragment);
	}
	
	protected void initData() {
		mKeyWord = getIntent().getStringExtra(KEY_KEYWORD);
		LogUtil.i(tag, "keyword = "+mKeyWord);
	}
	
	protected void initView() {
		mBackView = findViewById(R.id.top_bar_back_ll);
		mEditText = findViewById(R.id.search_et);
		mSearchView = findViewById(R.id.search_iv);
		mBackView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
		
	}
	
	protected void updateUI() {
		mEditText.setText(mKeyWord);
		
	}
	
	
	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "on click");
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		case R.id.search_iv:
			if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
				ToastUtil.showToast(v.getContext(), R.string.search_keyword_emoty);
			}else  {
				// The trimmed text replaces mKeyWord, so later reads see the new search rather
				// than the launch keyword.
				mKeyWord = mEditText.getText().toString().trim();
				String url = UrlUtil.getOnlineResURL(StateEvent.sType_Feed, mKeyWord);
				mFragment.searchFeed(url);
			}
			break;
		default:
			break;
		}
	}
}
