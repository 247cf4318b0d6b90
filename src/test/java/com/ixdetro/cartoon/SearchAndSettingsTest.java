package com.ixdetro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ixdetro.cartoon.util.PrefUtil;
import com.ixdetro.cartoon.view.album.AlbumDetailActivity;
import com.ixdetro.cartoon.view.common.AboutActivity;
import com.ixdetro.cartoon.view.common.LocalSetActivity;
import com.ixdetro.cartoon.view.common.MainActivity;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.cartoon.view.search.SearchActivity;
import com.ixdetro.cartoon.view.search.SearchResultActivity;
import com.umeng.fb.ConversationActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

public class SearchAndSettingsTest extends AppTestBase {

	private SearchActivity openSearch(MainActivity main) {
		main.findViewById(R.id.main_search_tv).performClick();
		return next(main, SearchActivity.class);
	}

	private static View hotWord(GridLayout grid, String word) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Hot-word tiles are matched by their tag, not their text, so each tile's tag must
			// hold its word.
			if (word.equals(grid.getChildAt(i).getTag())) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError(word + " not in " + texts(grid));
	}

	private static int feedCount(SearchResultActivity result) {
		ListView list = result.findViewById(R.id.feeds_lv);
		// The cast needs the list to have header or footer views, since ListView wraps its adapter
		// in a HeaderViewListAdapter only then.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private LocalSetActivity openSettings(MainActivity main) {
		main.findViewById(R.id.main_set_iv).performClick();
		return next(main, LocalSetActivity.class);
	}

	@Test
	@Config(qualifiers = "h740dp") // tall enough to show 猫咪合照 below the two ring rows of f3002
	public void searchByAHotWord() {
		SearchActivity search = openSearch(startMain());
		GridLayout grid = search.findViewById(R.id.hot_search_gl);
		// The hot words must appear in the grid in the order the backend lists them.
		assertEquals(Arrays.asList("星之旅人", "猫咪侦探社", "机甲少女", "樱花", "深海之歌", "料理之王"), texts(grid));

		hotWord(grid, "猫咪侦探社").performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		GridLayout albums = result.findViewById(R.id.search_rs_album_gl);
		// The album grid's texts are the album name followed by the album_unfollow label.
		assertEquals(Arrays.asList("猫咪侦探社", result.getString(R.string.album_unfollow)), texts(albums));
		assertTrue(albums.getChildAt(0).findViewById(R.id.album_follow_ll).isShown());
		// f3002, f3012, f3013 and f3014 belong to the album or name it.
		assertEquals(4, feedCount(result));
		assertTrue(texts(result.findViewById(R.id.feeds_lv)).contains("猫咪合照"));

		// Clicking the album tile opens its detail screen, whose top bar shows the album name.
		albums.getChildAt(0).performClick();
		AlbumDetailActivity detail = next(result, AlbumDetailActivity.class);
		assertEquals("猫咪侦探社", ((TextView) detail.findViewById(R.id.top_bar_back_tv)).getText().toString());
	}

	@Test
	public void searchByATypedWordThenAgainOnTheResultScreen() {
		MainActivity main = startMain();
		SearchActivity search = openSearch(main);
		((EditText) search.findViewById(R.id.search_et)).setText(" 深海 ");
		search.findViewById(R.id.search_iv).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		// The typed keyword is trimmed before searching, so " 深海 " reaches the result screen as
		// 深海.
		assertEquals("深海", ((EditText) result.findViewById(R.id.search_et)).getText().toString());
		assertTrue(texts(result.findViewById(R.id.search_rs_album_gl)).contains("深海之歌"));
		// f3016 and the mixin f3006 hold the video 深海之歌 预告.
		assertEquals(2, feedCount(result));

		((EditText) result.findViewById(R.id.search_et)).setText("铃声");
		result.findViewById(R.id.search_iv).performClick();
		settle();
		// Searching again on the result screen reuses the same activity, since nothing new is
		// started; for this keyword the album grid is hidden.
		assertNull(shadowOf(result).getNextStartedActivity());
		assertFalse(result.findViewById(R.id.search_rs_album_gl).isShown());
		List<String> shown = texts(result.findViewById(R.id.feeds_lv));
		assertTrue(shown.toString(), shown.contains("两首好听的铃声") && shown.contains("视频配铃声"));
		assertEquals(2, feedCount(result));
	}

	@Test
	public void anEmptyKeywordIsRefused() {
		SearchActivity search = openSearch(startMain());
		((EditText) search.findViewById(R.id.search_et)).setText("   ");
		search.findViewById(R.id.search_iv).performClick();
		assertEquals(search.getString(R.string.search_keyword_emoty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void pushSwitchIsSavedAndAppliedAtEachStart() {
		MainActivity main = startMain();
		PushAgent push = PushAgent.getInstance(main);
		assertTrue(push.isEnabled());
		LocalSetActivity set = openSettings(main);
		set.findViewById(R.id.notify_layout).performClick();
		assertTrue(texts(set.findViewById(R.id.notify_layout)).contains(set.getString(R.string.close)));
		assertFalse(PrefUtil.getBoolean(set, "key_notify", true));
		assertFalse(push.isEnabled());

		// The SDK's own state at the next start is "on"; MainActivity puts the saved choice back.
		push.enable();
		startMain();
		assertFalse(push.isEnabled());

		// Tapping the switch again turns it back on: the label reads open and push is enabled.
		set.findViewById(R.id.notify_layout).performClick();
		assertTrue(texts(set.findViewById(R.id.notify_layout)).contains(set.getString(R.string.open)));
		assertTrue(push.isEnabled());
	}

	@Test
	public void cleanCacheEmptiesGlidesDiskCache() throws Exception {
		MainActivity main = startMain();
		// downloadOnly stores the cover in Glide's disk cache; up to 50 settle rounds run until
		// the future completes.
		FutureTarget<File> download = Glide.with(main).load(server.url("/media/cover1.png")).downloadOnly(64, 64);
		for (int i = 0; i < 50 && !download.isDone(); i++) {
			settle();
		}
		// Glide hands the file out only on a worker thread.
		File cached = Executors.newSingleThreadExecutor().submit(() -> download.get()).get();
		assertTrue(cached.exists());

		LocalSetActivity set = openSettings(main);
		set.findViewById(R.id.clean_layout).performClick();
		// The clean action shows a dialog while it works. After settle the dialog must be closed,
		// the cached file deleted and a toast shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		settle();
		assertFalse(dialog.isShowing());
		assertFalse(cached.exists());
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		LocalSetActivity set = openSettings(startMain());
		set.findViewById(R.id.about_layout).performClick();
		AboutActivity about = next(set, AboutActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("Cartoon 1.0"));
	}

	@Test
	public void feedbackGoesToTheFeedbackAgent() {
		// sentMessages is static, so it is cleared first to hold only this test's message.
		ConversationActivity.sentMessages.clear();
		LocalSetActivity set = openSettings(startMain());
		set.findViewById(R.id.feedback_layout).performClick();
		ConversationActivity feedback = next(set, ConversationActivity.class);
		// The feedback screen's first content child holds the form: child 0 is the text field and
		// child 1 the send button.
		ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("希望多些新番");
		form.getChildAt(1).performClick();
		assertEquals(Arrays.asList("希望多些新番"), ConversationActivity.sentMessages);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void copyrightOpensTheServersPage() throws Exception {
		LocalSetActivity set = openSettings(startMain());
		set.findViewById(R.id.copyright_layout).performClick();
		WebActivity web = next(set, WebActivity.class);
		String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals(server.url("/v1/copyright"), url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("版权声明"));
		}
	}
}
