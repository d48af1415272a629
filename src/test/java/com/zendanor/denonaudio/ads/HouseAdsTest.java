/*
 * Runs the whole house-ad flow as one Robolectric test. The test-URL preference is turned on and
 * lengthOfDay is set to 1, so launching Home makes the app fetch a campaign file, cache its
 * pictures and start AdvertisementView, which the AdSteps helpers wait for and answer. The test
 * then checks the localized texts and choices, follows the chosen link to WebViewActivity,
 * switches Home's tabs to find the banner on each home screen, and reads the recorded broadcasts
 * to see which banners were sent. It ends by feeding AdvertisementServer and AdvertisementView
 * hand-made campaigns. The steps must run in this order, since later ones rely on the preferences,
 * cache and ad state that earlier ones leave behind.
 */
package com.zendanor.denonaudio.ads;

import static com.zendanor.denonaudio.ads.AdSteps.answer;
import static com.zendanor.denonaudio.ads.AdSteps.waitFor;
import static com.zendanor.denonaudio.ads.AdSteps.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendanor.denonaudio.AppStart;
import com.zendanor.denonaudio.R;
import com.zendanor.denonaudio.tabs.Home;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * House ads from the ads.example stand-in's test file (the hidden test-URL setting on, days one
 * second long, as the app's testers set them): the full-screen ad and the banners.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

	/**
	 * Base URL that picture file names are appended to: the disc-cache checks and the hand-made
	 * campaigns below build their image URLs from it.
	 */
	private static final String IMAGES = "http://ads.example/HeadphoneAdvertisements/images/";

	@Test
	@Config(qualifiers = "fr-rFR")
	public void campaignFileBringsTheFullScreenAdInTheDevicesLanguageAndTheBannersButNotTheExpiredOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// commit, not apply, writes both values synchronously, so they are stored before
		// AppStart.launch brings the app up.
		prefs.edit().putBoolean("enable_test_url", true).putString("lengthOfDay", "1").commit();
		Home home = (Home) AppStart.launch(true);

		// the campaign file is in; its full-screen ad comes up, with its pictures cached
		Intent adIntent = waitForStart(app, AdvertisementView.class);
		// All three campaign entries are stored as preference keys, the expired one included, so
		// being stored says nothing about which of them is shown.
		assertTrue(prefs.contains("HeadphonesLaunch") && prefs.contains("HeadphonesBanner") && prefs.contains("WinterSaleExpired"));
		// Both language versions of the picture are cached, not just the device's, so the English
		// file must exist alongside the French one.
		assertTrue(ImageLoader.getInstance().getDiscCache().get(IMAGES + "launch-en.png").exists());
		assertTrue(ImageLoader.getInstance().getDiscCache().get(IMAGES + "launch-fr.png").exists());

		// a device in French: the campaign's French texts, its choices included
		Activity ad = answer(home, adIntent, Arrays.asList("En savoir plus", "Plus tard"), "En savoir plus");
		assertEquals("Le nouveau casque Music Maniac.", ((TextView) ad.findViewById(R.id.feelMusic)).getText().toString());
		// Picking the choice records a start of WebViewActivity whose data is the campaign's
		// French link.
		Intent page = shadowOf(ad).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Uri.parse("http://m.vendor.example/music-maniac/fr"), page.getData());

		// the banner on the radio home screen, then on the music home screen
		home.getTabWidget().getChildTabViewAt(1).performClick();
		assertBannerShown(currentScreen(home));
		home.getTabWidget().getChildTabViewAt(0).performClick();
		assertBannerShown(currentScreen(home));

		// every banner sent was the running campaign's, never the one whose end date has passed
		Set<String> banners = new HashSet<>();
		// Every recorded broadcast with the banner action is scanned. Its banner_dict extra is
		// JSON whose self-reference key names the preference entry it came from, so the set ends
		// up holding each distinct campaign that was sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("denon.LOAD_BANNER".equals(sent.getAction())) {
				banners.add(new JSONObject(sent.getStringExtra("banner_dict")).getString("self_reference_user_defaults_name_key"));
			}
		}
		// A one-element set shows the expired entry was never broadcast, however many times the
		// running campaign was.
		assertEquals(Collections.singleton("HeadphonesBanner"), banners);

		// a campaign one of whose pictures the server does not have still comes up
		AdvertisementServer.instance.downloadAllImagesForCampaign(new JSONObject().put("displayType", "fullscreen")
				.put("imageURLsForLanguageArray", new JSONArray().put(new JSONArray().put(IMAGES + "missing.png"))));
		Intent shown;
		do {
			shown = waitForStart(app, AdvertisementView.class);
		} while (!shown.getStringExtra("test").contains("missing.png"));

		// an ad of two pictures without a loop count shows each once and ends on its first (the banner
		// behind it stops, as when its screen pauses, so that the ad's turns come at once)
		AdvertisementBannerView.stopLoop();
		// Two one-second intervals, two language rows of one picture each, and no loop count. The
		// ad is built directly with this JSON in its test extra, bypassing the server.
		JSONObject twoPictures = new JSONObject().put("imageIntervalInSecondsArray", new JSONArray().put(1).put(1))
				.put("imageURLsForLanguageArray", new JSONArray().put(new JSONArray().put(IMAGES + "launch-en.png"))
						.put(new JSONArray().put(IMAGES + "banner1.png")));
		AdvertisementView two = Robolectric.buildActivity(AdvertisementView.class,
				new Intent(app, AdvertisementView.class).putExtra("test", twoPictures.toString())).setup().get();
		// waitFor polls until the ad marks itself finished; the sleep and idle then give work
		// still posted to the main looper time to land before the image view is checked.
		waitFor(() -> two.finished);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNotNull(((ImageView) two.findViewById(R.id.fullsize_ad_imageview)).getDrawable());
	}

	/**
	 * Polls until the banner layout is visible and its image view holds a drawable, because the
	 * picture arrives after the screen appears.
	 */
	private static void assertBannerShown(Activity screen) throws InterruptedException {
		View layout = screen.findViewById(R.id.adview_layout);
		ImageView banner = screen.findViewById(R.id.buttonAd);
		waitFor(() -> layout.getVisibility() == View.VISIBLE && banner.getDrawable() != null);
	}

	/**
	 * Home's current tab holds an ActivityGroup whose own current activity is the visible screen,
	 * so two LocalActivityManagers are read. The idle comes first so a just-clicked tab has
	 * switched.
	 */
	private static Activity currentScreen(Home home) {
		ShadowLooper.idleMainLooper();
		ActivityGroup group = (ActivityGroup) home.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
