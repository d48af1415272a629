/*
 * Two Robolectric tests. One reads the app's string and array resources into a map through
 * StringResources and checks formatted texts against the stored patterns. The other opens the
 * album list from the Music screen and checks which fragment FragmentHelper reports on top, before
 * and after adding two.
 */
package com.pelnovel.screenshot.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.musicactivities.AlbumList;
import com.zendanor.denonaudio.musicactivities.Music_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/** The screenshot tool's helpers: the app's texts as patterns, and the top fragment of a screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotHelpersTest {

	@Test
	public void resourceStringsGiveTheAppsTextsWithSpecifiersAsPatterns() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Strings are keyed by resource name, and array items by name, a dot and the index, as the
		// two asserts below use.
		Map<String, String> strings = StringResources.getResourceStrings(RuntimeEnvironment.getApplication(),
				R.string.class, R.array.class);

		assertEquals(res.getString(R.string.tab_music), strings.get("tab_music"));
		assertEquals(res.getStringArray(R.array.musicmain_array)[1], strings.get("musicmain_array.1"));
		// Any arguments serve: the check is that the filled-in text still fits the pattern, not
		// any particular values.
		String sharing = res.getString(R.string.music_social_listening, "Lighthouse", "Zephyr", "Audio");
		assertTrue(StringResources.matchesKey(sharing, strings.get("music_social_listening")));
		String rater = res.getString(R.string.app_rater_description, "Audio");
		assertTrue(StringResources.matchesKey(rater, strings.get("app_rater_description")));
		// Another resource's text must not fit, so matchesKey cannot simply accept everything.
		assertFalse(StringResources.matchesKey(res.getString(R.string.tab_radio), strings.get("app_rater_description")));
	}

	@Test
	public void topFragmentOfTheAlbumsScreenIsTheLastOneAdded() throws Exception {
		// Passing true grants storage, so launch returns Home rather than Splash; its current tab
		// is an ActivityGroup holding Music_main.
		TabActivity home = (TabActivity) AppStart.launch(true);
		ActivityGroup music = (ActivityGroup) home.getLocalActivityManager().getCurrentActivity();
		Music_main main = (Music_main) music.getLocalActivityManager().getCurrentActivity();
		// Clicking list row 1 and then running the main looper leads the group to AlbumList, as
		// checked next.
		shadowOf(main.getListView()).performItemClick(1);
		ShadowLooper.idleMainLooper();
		FragmentActivity albums = (FragmentActivity) music.getLocalActivityManager().getCurrentActivity();
		assertTrue(albums instanceof AlbumList);
		assertNull(FragmentHelper.findTopFragment(albums));

		Fragment first = new Fragment();
		Fragment second = new Fragment();
		// Both fragments are added by tag alone, with no container view, in one transaction;
		// second goes in after first.
		albums.getSupportFragmentManager().beginTransaction().add(first, "first").add(second, "second").commit();
		// commit only queues the transaction; running it now makes both fragments added before the
		// lookup.
		albums.getSupportFragmentManager().executePendingTransactions();

		assertSame(second, FragmentHelper.findTopFragment(albums));
	}
}
