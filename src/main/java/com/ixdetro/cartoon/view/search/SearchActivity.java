/*
 * Shows a search screen that fetches hot search words over Volley as it is created and fills a
 * two-column grid with one tappable cell per word. Either a tapped word or the trimmed typed text
 * is passed on to SearchResultActivity. The loading header starts in the loading state. It
 * switches to failed on a network error, or is hidden once a non-failed response arrives. Words
 * gather in mHotwords, which updateUI reads to rebuild the grid from scratch.
 */
package com.ixdetro.cartoon.view.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.cartoon.view.loading.LoadingHeaderView;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends GeneralActivity implements View.OnClickListener {

	private final static String tag = "SearchActivity";
	
	private View mBackView;
	private EditText mEditText;
	private View mSearchView;
	
	private GridLayout mContentGl;
	
	/**
	 * The response callback appends to this list and updateUI reads it; nothing in this class
	 * clears it.
	 */
	private ArrayList<String> mHotwords = new ArrayList<String>();
	private LoadingHeaderView mLoadingView;
	/**
	 * Holds the last word sent to the result screen, whether from a grid tap or the edit box.
	 */
	private String mSearchWord;
	public static void launch(Context context) {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initView();
		// initView must run first, because the callback uses mLoadingView and updateUI uses
		// mContentGl.
		requestDatas(this);
	}
	
	private void initView() {
		mBackView = findViewById(R.id.top_bar_back_ll);
		mSearchView = findViewById(R.id.search_iv);
		mEditText = findViewById(R.id.search_et);
		mContentGl= findViewById(R.id.hot_search_gl);
		// updateUI reads this column count to size each cell, and its blank-filler step assumes
		// exactly two columns.
		mContentGl.setColumnCount(2);
		mLoadingView = findViewById(R.id.loading_header_view);
		mLoadingView.setStatus(Const.LoadingStatus.LOADING);
		mBackView.setOnClickListener(this);
		mSearchView.setOnClickListener(this);
	}
	
	private void requestDatas(final Context context) {
		String url = UrlUtil.getHotSearchWords();
		IVolleyListener volleyListener = new IVolleyListener() {
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error, NetworkResponse networkResponse) {
				mLoadingView.setStatus(Const.LoadingStatus.FAIL);
			}

			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				if (!JSONParseManager.responseIsFailed(context, response)) {
					mLoadingView.setStatus(Const.LoadingStatus.GONE);
					try {
						// The words are read from the path res → data → keyword, with each array
						// entry taken as a string.
						JSONArray jArray = new JSONObject(response).optJSONObject("res")
						.optJSONObject("data")
						.optJSONArray("keyword");
						// A missing keyword array returns before updateUI, so the grid stays empty
						// even though the loading header is already hidden.
						if (jArray==null) {
							return;
						}
						for (int i = 0; i < jArray.length(); i++) {
							mHotwords.add(jArray.optString(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateUI();
				}
			}
		};
		VolleyManager.get(url, null, volleyListener);
	}
	
	private void updateUI(){
		mContentGl.removeAllViews();
		View.OnClickListener hotWordClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchWord = (String) v.getTag();
				SearchResultActivity.launch(v.getContext(), mSearchWord);
			    
			}
		};
		int count = mContentGl.getColumnCount();
		// Two pixels come off the screen width before dividing, so a 1080px display gives
		// (1080-2)/2 = 539px per cell.
		final int colW = (DeviceUtil.getDisplayW(this)-2)/count;
		// Converts 45dp into pixels for the current screen density, so rows keep the same physical
		// height across devices.
		final int colH = DeviceUtil.dip2px(this, 45.0F);
		for (int i = 0; i < mHotwords.size(); i++) {
			String word = mHotwords.get(i);
			View view  = LayoutInflater.from(this).inflate(R.layout.search_hot_word_item, null);
			TextView textView = view.findViewById(R.id.search_word_tv);
			GridLayout.LayoutParams lParams = new GridLayout.LayoutParams();
			lParams.height = colH;
			lParams.width = colW;
			view.setLayoutParams(lParams);
			textView.setText(""+word);
			mContentGl.addView(view);
			// The tag carries the word so the single shared hotWordClick listener can read it
			// back.
			view.setTag(word);
			view.setOnClickListener(hotWordClick);
		}
		
		// Fill the last cell of an odd row with a blank view
		if (mHotwords.size()%2 != 0) {
			// With 5 words, the third row holds one word, and this white view takes its second
			// column.
			View view = new View(this);
			view.setBackgroundColor(getResources().getColor(R.color.WHITE));
			
			GridLayout.LayoutParams lParams = new GridLayout.LayoutParams();
			lParams.height = colH;
			lParams.width = colW;
			view.setLayoutParams(lParams);
			mContentGl.addView(view);
		}
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.i(tag, "on click");
		switch (v.getId()) {
		case R.id.top_bar_back_ll:
			finish();
			break;
		case R.id.search_iv:
			// Input made only of whitespace counts as empty, so it shows a toast instead of
			// opening results.
			if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
				ToastUtil.showToast(v.getContext(), R.string.search_keyword_emoty);
			}else {
				mSearchWord = mEditText.getText().toString().trim();
				SearchResultActivity.launch(v.getContext(), mSearchWord);
			}
			break;
		default:
			break;
		}
	}
}
