/*
 * Downloads a JSON document of advertisement campaigns and keeps the campaigns that apply to the
 * current product in the default SharedPreferences. The stored list of names sits under
 * campaignsKey, and each campaign is a JSON string stored under its own name. A background
 * AsyncTask calls retrieveCampaignsFromServer, which either downloads and reconciles
 * (processAdvertisement, modifyCampaignsIfNecessary, addCampaign, removeCampaign) or republishes
 * the stored list. Either way it passes the name list to RecurringEvent as a Message with what 22
 * on its messageHandler. RecurringEvent later calls back for stored dictionaries, image preloading
 * and language-specific images, URLs and strings; preloading ends with a what 21 message carrying
 * the campaign JSON. onCreate must run first, because it sets recurringEvent, currentProduct and
 * the day length that every later step reads.
 */
package com.zendanor.denonaudio.ads;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.ContextHolder;
import com.zendanor.denonaudio.DENONApplication;
import com.zendanor.denonaudio.PrefsActivity;
import com.zendanor.denonaudio.tools.JsonDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started Android service and is also reached through the static instance. Its methods
 * share instance fields (campaignsJson, campaignKeysArray, advertisementDictionary, the
 * preferences editor), so whichever method ran last leaves its parsed copy in those fields.
 */
public class AdvertisementServer extends Service {

	/**
	 * Gates logDebug and the start/stop toasts; it is static so the static helpers below can read
	 * it too.
	 */
	static Boolean debugLogging = false;
	/**
	 * onCreate overwrites this from the "lengthOfDay" preference, and timeToCheckWithServer
	 * multiplies it into the refresh interval, so a shorter "day" makes the weekly server check
	 * come round sooner.
	 */
	static Integer dayLengthSeconds = 86400; // 86400 = seconds in a day
	/**
	 * Set by onCreate, or by getInstance when no service has been created yet.
	 */
	public static AdvertisementServer instance;

	/**
	 * Preference key of a JSON object that holds the campaign name array under campaignsListKey
	 * and, after a successful download, the save time under cachedDateKey.
	 */
	public static String campaignsKey = "advertisement_campaigns_key";
	public static String campaignsListKey = "advertisement_campaigns_list_key";
	/**
	 * Milliseconds since the epoch at which modifyCampaignsIfNecessary last saved a downloaded
	 * list; a stored object without it always counts as due for a download.
	 */
	private static String cachedDateKey = "advertisement_cached_date_key";

	/**
	 * addCampaign writes the campaign's own name into its dictionary under this key, so
	 * saveDictionary can later find which preference key to write the dictionary back to.
	 */
	public static String selfReferenceUserDefaultsNameKey = "self_reference_user_defaults_name_key";
	/**
	 * Per-campaign counters and flags stored inside each campaign dictionary; addCampaign seeds
	 * them for every newly added campaign and RecurringEvent reads them under the aliases declared
	 * below.
	 */
	public static String recurringFirstUseDateKey = "RecurringEventFirstUseDate";
	public static String recurringSignificantEventCountKey = "RecurringEventSignificantEventCount";
	public static String recurringViewedCountKey = "RecurringEventViewedCount";
	public static String recurringRemindedCountKey = "RecurringEventRemindedCount";
	public static String recurringDeclinedKey = "RecurringEventDeclinedToBeReminded";
	public static String recurringReminderRequestDateKey = "RecurringEventReminderRequestDate";
	public static String recurringCeaseInitiatedKey = "RecurringEventCeaseInitiated";
	public static String recurringCampaignExcludedKey = "RecurringEventCampaignIsExcluded";

	/**
	 * Keys and values as they appear in the downloaded campaign JSON, read both from the whole
	 * document and from each campaign object inside it.
	 */
	public static String displayTypeKey = "displayType";
	public static String fullscreenValue = "fullscreen";
	public static String bannerValue = "banner";
	public static String minimumReminderCountKey = "minimumReminderCount";
	public static String firstTimeDelayInDaysKey = "firstTimeDelayInDays";
	public static String significantEventCountKey = "significantEventCount";
	public static String recurringDisplayTimeInDaysKey = "recurringDisplayTimeInDays";
	/**
	 * Array of image sets; each set is an array whose entries line up with the campaign's
	 * countries or languages array, or holds a single entry used for every device.
	 */
	private static String imageUrlsKey = "imageURLsForLanguageArray";
	public static String releaseDateKey = "releaseDate";
	public static String endDateKey = "endDate";
	/**
	 * addCampaign filters by country or language only when this value equals "YES", compared
	 * without regard to case; an absent key or any other value keeps the campaign for every
	 * device.
	 */
	public static String mustUseAdForLanguageOrCountryKey = "mustUseAdForSpecifiedLanguageOrCountry";
	/**
	 * Array of campaign names that addCampaign marks with recurringCampaignExcludedKey once this
	 * campaign is stored.
	 */
	public static String excludesTheseCampaignsKey = "thisCampaignExcludesTheseCampaigns";
	public static String ceaseIfViewUrlTappedKey = "ceaseIfViewURLIsTapped";
	public static String hideIfViewUrlTappedKey = "hideIfViewURLIsTapped";
	public static String placementKey = "placement";
	/**
	 * The only placement for which shouldShowPlacement returns false.
	 */
	private static String fullscreenNoTextValue = "fullscreenNoText";
	public static String browserBottomValue = "browserBottom";
	public static String browserTopValue = "browserTop";
	public static String playerBottomValue = "playerBottom";
	public static String playerTopValue = "playerTop";
	private static String languagesKey = "languagesArray";
	private static String countriesKey = "countriesArray";
	private static String productsKey = "productsArray";
	/**
	 * Top-level array of arrays that runs parallel to productsKey: entry i lists the campaign
	 * names for product i.
	 */
	private static String keysByProductKey = "advertisementKeysArrayByProduct";
	/**
	 * Per-campaign array of arrays indexed like that campaign's productsKey; each inner array
	 * holds view URLs for its countries or languages.
	 */
	private static String viewUrlByProductKey = "viewURLForLanguageByProduct";
	public static String imageIntervalSecondsArrayKey = "imageIntervalInSecondsArray";

	public static String noThanksOverrideTextByLanguageKey = "noThanksButtonOverrideTextByLanguage";
	public static String remindMeLaterOverrideTextByLanguageKey = "remindMeLaterButtonOverrideTextByLanguage";
	public static String tellMeMoreOverrideTextByLanguageKey = "tellMeMoreButtonOverrideTextByLanguage";
	public static String whereAvailableOverrideTextByLanguageKey = "whereAvailableOverrideTextByLanguage";
	public static String advertisementTextByLanguageKey = "advertisementTextByLanguage";
	public static String displayImagesLoopCountKey = "displayImagesLoopCount";

	// The names RecurringEvent reads the same keys and values under.
	public static final String RECURRING_EVENT_DISPLAY_TYPE = displayTypeKey;
	public static final String DISPLAY_TYPE_FULL_SCREEN = fullscreenValue;
	public static final String DISPLAY_TYPE_BANNER = bannerValue;
	public static final String RECURRING_EVENT_PLACEMENT = placementKey;
	public static final String BANNER_PLACEMENT = browserBottomValue;
	public static final String RECURRING_EVENT_DAYS_UNTIL_PROMPT = firstTimeDelayInDaysKey;
	public static final String RECURRING_EVENT_SIGNIFICANT_EVENTS_UNTIL_PROMPT = significantEventCountKey;
	public static final String RECURRING_EVENT_TIME_BEFORE_REMINDING = recurringDisplayTimeInDaysKey;
	public static final String RECURRING_EVENT_ALTERNATIVE_ACTION_THRESHOLD = minimumReminderCountKey;
	public static final String RECURRING_EVENT_CEASE_AFTER_VIEW = ceaseIfViewUrlTappedKey;
	public static final String RECURRING_EVENT_CAMPAIGN_IS_EXCLUDED = recurringCampaignExcludedKey;
	public static final String RECURRING_EVENT_VIEW_COUNT = recurringViewedCountKey;
	public static final String RECURRING_EVENT_VIEWED = recurringCeaseInitiatedKey;
	public static final String RECURRING_EVENT_RELEASE_DATE = releaseDateKey;
	public static final String RECURRING_EVENT_END_DATE = endDateKey;
	public static final String RECURRING_EVENT_FIRST_LAUNCH_DATE = recurringFirstUseDateKey;
	public static final String RECURRING_EVENT_SIGNIFICANT_EVENT_COUNT = recurringSignificantEventCountKey;
	public static final String RECURRING_EVENT_DECLINED_TO_REMIND = recurringDeclinedKey;
	public static final String RECURRING_EVENT_REMINDER_REQUEST_DATE = recurringReminderRequestDateKey;
	public static final String RECURRING_EVENT_REMINDED_COUNT = recurringRemindedCountKey;

	Boolean refreshPending = false;
	Boolean forceRefresh = false;

	/**
	 * When true, processAdvertisement ignores the download, clears every stored campaign and
	 * returns null, so no list message is sent.
	 */
	Boolean useLocalCampaigns = false;

	/**
	 * retrieveCampaignsFromServer overwrites this with testUrl when the test preference is on; the
	 * replacement lasts as long as this object does, even if the preference is switched off later.
	 */
	String liveUrl = "https://ads.example/HeadphoneAdvertisements/HeadphoneAdvertisementsA.json";

	String testUrl = "https://ads.example/HeadphoneAdvertisements/HeadphoneAdvertisementsTest.json";

	/**
	 * Campaign names for the current product from the last download; reset to null before each
	 * download.
	 */
	JSONArray campaignKeysArray;
	/**
	 * Parsed form of the object stored under campaignsKey; timeToCheckWithServer,
	 * modifyCampaignsIfNecessary, clearCampaigns and retrieveCampaignsFromServer all replace it.
	 */
	JSONObject campaignsJson;
	/**
	 * Read once in onCreate and compared without regard to case against the top-level productsKey
	 * entries.
	 */
	String currentProduct;
	JSONArray campaignsArray;
	JSONArray productOrderArray;
	/**
	 * The whole downloaded document; modifyCampaignsIfNecessary looks up each new campaign's
	 * object in it by name.
	 */
	JSONObject advertisementDictionary;
	JSONArray keysArrayByProduct;

	/**
	 * Number of image loads still outstanding for imageDownloadDictionary; it rises before each
	 * load and falls in onImageChanged, and reaching zero sends the what 21 message.
	 */
	Integer unprocessedCount;
	/**
	 * The campaign whose images are being preloaded; only one campaign is tracked at a time,
	 * because a new call replaces it and resets the count.
	 */
	JSONObject imageDownloadDictionary = new JSONObject();

	/**
	 * Field initialisers run when the object is constructed, so ContextHolder must already hold
	 * the application context; the one editor is shared by several methods.
	 */
	SharedPreferences sharedPreferences = PreferenceManager
			.getDefaultSharedPreferences(ContextHolder.getAppContext());
	SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
	Boolean testUrlEnabled;

	ImageLoader imageLoader;
	/**
	 * Caches images in memory and on disc with 32-bit pixels and fades each displayed image in
	 * over 1000 ms.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new FadeInBitmapDisplayer(1000)) // Fade-in image by
														// 1000ms
			.build();

	/**
	 * The download blocks on the network, so it runs on the AsyncTask worker thread; results reach
	 * RecurringEvent by message, not by return value.
	 */
	public void fetchCampaigns() {
		// do this off the main thread
		new RetrieveCampaignsTask().execute();
	}

	@Override
	public void onCreate() {
		// The order matters: recurringEvent has to be set before fetchCampaigns, because the
		// background task posts its result to recurringEvent.messageHandler.
		super.onCreate();

		instance = this;

		if (imageLoader == null) {
			imageLoader = DENONApplication.getImageLoader();
		}

		// The preference holds either "normal" or a whole number of seconds; Integer.parseInt
		// throws NumberFormatException for any other text. For example, "60" makes a day 60
		// seconds long.
		String lengthOfDay = sharedPreferences.getString("lengthOfDay",
				"normal");
		if (lengthOfDay == null || lengthOfDay.equalsIgnoreCase("normal")) {
			dayLengthSeconds = 86400;
		}

		else {
			dayLengthSeconds = Integer.parseInt(lengthOfDay);
		}

		// Read here for logging only; retrieveCampaignsFromServer reads the preference again on
		// every fetch.
		testUrlEnabled = sharedPreferences.getBoolean("enable_test_url", false);

		logDebug("Seconds in a day = " + dayLengthSeconds);

		// Read only here, so a change of product type takes effect once the service is created
		// again.
		currentProduct = PrefsActivity.getProductType();

		recurringEvent = RecurringEvent.getInstance();
		fetchCampaigns();
		logDebug("\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\Started the AdvertisementServer");

		if (debugLogging) {
			Toast.makeText(ContextHolder.getAppContext(),
					"Ad Server Service Started", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the running service once onCreate has run. Otherwise it builds a plain object
	 * through double-checked locking, and onCreate has not run on that object, so currentProduct,
	 * imageLoader and dayLengthSeconds are still at their field defaults.
	 */
	public static AdvertisementServer getInstance(Context context) {
		if (instance == null) {
			synchronized (AdvertisementServer.class) {
				if (instance == null) {
					instance = new AdvertisementServer();
				}
			}
		}
		return instance;
	}

	@Override
	public void onDestroy() {
		stopSelf();
		if (debugLogging) {
			Toast.makeText(ContextHolder.getAppContext(),
					"Ad Server Service Destroyed", Toast.LENGTH_SHORT).show();
		}

		logDebug("OnDestroy");
		super.onDestroy();
	}

	/**
	 * Returns null because the service is only started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the worker thread and takes one of two paths: a download with reconciliation when
	 * the test URL is on or timeToCheckWithServer says so, or otherwise the stored list
	 * republished unchanged. Both paths end by sending what 22, arg1 1 and the JSON text of the
	 * name array to RecurringEvent; an error along the way ends the call without a message.
	 */
	private void retrieveCampaignsFromServer() {
		logDebug(":: retrieveAdvertisementsFromServer ::");

		logDebug("R1");
		// Re-read on each fetch so that toggling the setting affects the next refresh without
		// restarting the service.
		testUrlEnabled = sharedPreferences.getBoolean("enable_test_url", false);

		// The || short-circuits: with the test URL on, timeToCheckWithServer is not called at all,
		// so neither the lock check nor the weekly interval applies.
		if (testUrlEnabled || timeToCheckWithServer()) {
			testUrlEnabled = PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean("enable_test_url", false);
			JsonDownloader downloader = new JsonDownloader();

			if (testUrlEnabled) {
				liveUrl = testUrl;
				AppLog.warn("AdvertisementServer",
						"Using a test URL for Ad testing: " + liveUrl);
			}

			// A null result (a failed download) skips all processing, so stored campaigns stay as
			// they were and no message goes out.
			JSONObject advertisements = downloader.download(liveUrl);
			logDebug("Here is url: " + liveUrl);

			// Cleared first so that a failed download cannot leave the previous list in place to
			// be sent.
			campaignKeysArray = null;
			if (advertisements != null) {
				logDebug("DEBUG::::::::::::::::: 1");
				// Returns null when the product is not listed or local campaigns are in use; in
				// that case nothing is sent.
				campaignKeysArray = processAdvertisement(advertisements);
				if (campaignKeysArray != null) {

					String value = campaignKeysArray.toString();
					// Message.obtain reuses a pooled message. what 22 carries the campaign name
					// list, and arg1 is 1 on every message this class sends.
					Message msg = Message.obtain();
					msg.what = 22;
					msg.arg1 = 1;
					msg.obj = value;
					// Sent from the worker thread; the handler processes it on the thread of its
					// own looper.
					recurringEvent.messageHandler.sendMessage(msg);

				}
			}
		} else {
			logDebug("R2");
			// No list stored yet: an empty list is built here and saved below, so RecurringEvent
			// receives "[]" and the saved object lacks cachedDateKey, which makes the next check
			// due.
			if (!sharedPreferences.getAll().containsKey(campaignsKey)) {
				logDebug("R3");
				campaignsJson = new JSONObject();

				JSONArray emptyArray = new JSONArray();

				try {
					campaignsJson.put(campaignsListKey, emptyArray);
				}

				catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}
			}

			else {
				// the stored campaigns (timeToCheckWithServer does not read them while the phone is locked)
				try {
					campaignsJson = new JSONObject(sharedPreferences.getString(campaignsKey, null));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}

			try {
				// getJSONArray throws when the key is absent, which ends the call before anything
				// is saved or sent.
				campaignsArray = campaignsJson
						.getJSONArray(AdvertisementServer.campaignsListKey);
				logDebug("R4");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}

			// Writes the object back under campaignsKey; for a stored list it is unchanged, and on
			// the empty path it creates the key.
			String value = campaignsJson.toString();
			preferencesEditor.putString(
					AdvertisementServer.campaignsKey, value);
			preferencesEditor.commit();
			preferencesEditor.apply();

			// The text form of the array, for example ["a","b"], which is what RecurringEvent
			// receives.
			String campaignNames = campaignsArray.toString();
			logDebug("R5");
			Message msg = Message.obtain();
			msg.what = 22;
			msg.arg1 = 1;
			msg.obj = campaignNames;
			recurringEvent.messageHandler.sendMessage(msg);
			logDebug("++++++++++++++++ DELEGATE WORK from retrieveAdvertisementsFromServer ++++++++++++++++");
			logDebug("R6");
		}

	}

	/**
	 * Finds the current product's position in the top-level productsKey array and takes the
	 * campaign name array at the same position in keysByProductKey. It syncs storage with that
	 * array and returns it; it returns null when the product is absent or local campaigns are in
	 * use.
	 */
	private JSONArray processAdvertisement(JSONObject advertisements) {
		logDebug(":: processAdvertisement ::");
		JSONArray advertisementCampaignKeysArray = null;
		if (useLocalCampaigns) {
			clearCampaigns();
		} else {
			advertisementDictionary = advertisements;
			try {
				productOrderArray = advertisementDictionary
						.getJSONArray(productsKey);
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}

			logDebug("_productOrderArray = " + productOrderArray);

			Integer productIndex = null;

			// The loop does not stop at a match, so the last match wins: for products
			// ["A","B","a"] and currentProduct "a" the index is 2. A null currentProduct throws
			// NullPointerException on each entry, which is caught, so no index is found.
			if (productOrderArray != null) {
				for (int i = 0; i < productOrderArray.length(); i++) {
					try {
						if (currentProduct.equalsIgnoreCase(productOrderArray
								.getString(i))) {
							productIndex = i;
						}
					}

					catch (JSONException e) {
						e.printStackTrace();
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> "
								+ e);
						e.printStackTrace();
					}
				}
			}

			if (productIndex != null) {
				logDebug("our product index is: " + productIndex);
			}

			// The product is not listed in this document, so every stored campaign and the stored
			// list are removed.
			if (productIndex == null) {
				clearCampaigns();
			}

			else {
				try {
					keysArrayByProduct = advertisementDictionary
							.getJSONArray(keysByProductKey);
					logDebug("products = " + keysArrayByProduct);
					logDebug("products COUNT = " + keysArrayByProduct.length());
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}

				try {
					// Parallel arrays: for products ["X","Y"], keys [["c1"],["c2","c3"]] and
					// currentProduct "y", the result is ["c2","c3"].
					campaignKeysArray = keysArrayByProduct
							.getJSONArray(productIndex);
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}

				logDebug("advertisementCampaignKeysArray = "
						+ campaignKeysArray);

				// Stored campaigns are brought in line with the new list before the list is
				// returned and sent.
				modifyCampaignsIfNecessary(campaignKeysArray);
				advertisementCampaignKeysArray = campaignKeysArray;
			}
		}
		return advertisementCampaignKeysArray;
	}

	/**
	 * Reconciles stored campaigns with the new name list. It removes stored names that are absent
	 * from the new list, adds new names that are absent from the stored list, then saves the new
	 * list with the current time. Names present in both keep their stored dictionaries, so their
	 * counters and flags survive a refresh.
	 */
	private void modifyCampaignsIfNecessary(JSONArray newCampaigns) {
		logDebug(":: modifyAdvertisementCampaignsIfNecessary ::");

		// getAll returns a snapshot; later writes in this method do not show up in keys.
		Map<String, ?> keys = sharedPreferences.getAll();

		logDebug("HERE--> " + keys.containsKey(campaignsKey));

		JSONArray oldCampaigns = null;
		Boolean oldAdCampaignsNotFound = false;

		if (keys.containsKey(campaignsKey)) {
			try {
				// An unparsable stored list ends the method before anything is removed, added or
				// saved.
				campaignsJson = new JSONObject((String) keys.get(campaignsKey));

				oldCampaigns = campaignsJson.getJSONArray(campaignsListKey);
			}

			catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}
		}

		if (oldCampaigns == null) {
			logDebug("oldAdvertisementCampaigns = NULL!");
			oldAdCampaignsNotFound = true;
		}

		List newNames = null;
		try {
			// The parsed names are used only for membership tests against the stored names.
			newNames = CampaignListParser.parseCampaigns(newCampaigns);
		}

		catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
			return;
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
			return;
		}

		logDebug("NewCampaigns = " + newNames);

		if (oldCampaigns != null) {

			// The removal pass runs before the add pass. For old ["a","b"] and new ["b","c"], "a"
			// is removed here, "c" is added below and "b" is left untouched.
			for (int i = 0; i < oldCampaigns.length(); i++) {
				try {
					String oldName = oldCampaigns.getString(i);
					logDebug("OLDadvertisementCampaignName " + i + " - "
							+ oldName);

					if (newNames.contains(oldName) == false) {
						logDebug("Removing... " + oldName);
						removeCampaign(oldName);
					}

					else {
						logDebug("New Campaign List DOES contain--> " + oldName
								+ " <-- No Work To Do.");
						logDebug("PROOF: " + newNames);
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}
			}
		}

		// On a first run the old list counts as empty, so every name in the new list is added.
		if (oldAdCampaignsNotFound) {
			logDebug("advertisementCampaignName was null, so we are creating a BLANK one for now.");
			oldCampaigns = new JSONArray();
		}

		List oldNames = null;
		if (oldCampaigns != null) {
			try {
				oldNames = CampaignListParser.parseCampaigns(oldCampaigns);
			}

			catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}

			if (newCampaigns != null) {
				for (int i = 0; i < newCampaigns.length(); i++) {
					try {
						String newCampaignName = newCampaigns.getString(i);
						logDebug("NEWadvertisementCampaignName " + i + " - "
								+ newCampaignName);

						if (oldNames.contains(newCampaignName) == false) {
							logDebug("Adding... " + newCampaignName);
							JSONObject advertisementCampaignDictionary = null;

							try {
								// Each campaign's object is a top-level member of the downloaded
								// document named after the campaign; a missing one throws and ends
								// the method, skipping the remaining adds and the list save.
								advertisementCampaignDictionary = advertisementDictionary
										.getJSONObject(newCampaignName);
							}

							catch (JSONException e) {
								e.printStackTrace();
								return;
							}

							catch (NullPointerException e) {
								AppLog.error("AdvertisementServer",
										"ERROR NULL---> " + e);
								e.printStackTrace();
								return;
							}

							catch (Exception e) {
								AppLog.error("AdvertisementServer",
										"ERROR EXCEPTION---> " + e);
								e.printStackTrace();
								return;
							}

							if (advertisementCampaignDictionary != null) {
								// addCampaign may still decline the campaign for this device's
								// country or language, in which case nothing is stored under its
								// name.
								addCampaign(advertisementCampaignDictionary,
										newCampaignName);
							}

						}

						else {
							logDebug("Old Campaign List DOES contain--> "
									+ newCampaignName
									+ " <-- No Work To Do.");
							logDebug("PROOF: " + oldNames);
						}
					}

					catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
						return;
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> "
								+ e);
						e.printStackTrace();
						return;
					}
				}
			}
		}

		// The new list is saved even when addCampaign declined some of its names; the timestamp
		// restarts the interval that timeToCheckWithServer measures.
		if (newCampaigns != null) {
			if (campaignsJson == null) {
				campaignsJson = new JSONObject();
			}

			long currentTimeStamp = System.currentTimeMillis();

			try {
				campaignsJson.put(cachedDateKey, currentTimeStamp);
				campaignsJson.put(campaignsListKey, newCampaigns);
				String json = campaignsJson.toString();

				// This local shadows the field but opens the same default preferences.
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(ContextHolder
								.getAppContext());
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(AdvertisementServer.campaignsKey, json);
				editor.commit();
				editor.apply();
			}

			catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}
		}

		else {
			// With no new list, the stored list is dropped, so the next timeToCheckWithServer
			// treats the run as a first run.
			preferencesEditor.remove(campaignsKey);
			preferencesEditor.commit();
			preferencesEditor.apply();
		}

		logDebug("Done with the ModifyIfNec... here is the full sharedPreferences...");
		logDebug("----------////////----->>>>"
				+ sharedPreferences.getAll());
	}

	/**
	 * Optionally filters the campaign by device country or language, seeds its counters, and
	 * stores it as JSON under its own name. It then marks any stored campaign that this one
	 * excludes. Each early return leaves the campaign unstored, or stored but with its exclusions
	 * not yet applied.
	 */
	private void addCampaign(JSONObject advertisementCampaignDictionary,
			String advertisementCampaignName) {
		String mustUseForLanguageOrCountryValue = null;

		if (advertisementCampaignDictionary
				.has(mustUseAdForLanguageOrCountryKey)) {

			try {
				mustUseForLanguageOrCountryValue = advertisementCampaignDictionary
						.getString(mustUseAdForLanguageOrCountryKey);
			}

			catch (JSONException e) {
				AppLog.error("AdvertisementServer",
						"Error trying to get value for mustUseSpecificAd --> "
								+ e);
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}

			if (debugLogging) {
				AppLog.debug(
						"AdvertisementServer",
						"--------- This campaign has: ADVERTISEMENT_KEY_MUST_USE_AD_FOR_SPECIFIC_LANGUAGE_OR_COUNTRY!!");
			}
		}

		else {
			if (debugLogging) {
				AppLog.debug(
						"AdvertisementServer",
						"--------- This campaign DOES NOT HAVE: ADVERTISEMENT_KEY_MUST_USE_AD_FOR_SPECIFIC_LANGUAGE_OR_COUNTRY!!");
			}
		}

		// Filtering applies only when the must-use value is "YES", compared without regard to
		// case.
		if (mustUseForLanguageOrCountryValue != null
				&& mustUseForLanguageOrCountryValue
						.equalsIgnoreCase("YES")) {
			JSONArray countriesOrLanguageArray = null;

			// A countries array is checked before languages; a present but empty countries array
			// also falls through to the languages check below.
			if (advertisementCampaignDictionary.has(countriesKey)) {
				if (debugLogging) {
					AppLog.debug("AdvertisementServer",
							"--------- This campaign has: ADVERTISEMENT_KEY_COUNTRIES_ARRAY!!");
				}

				try {
					countriesOrLanguageArray = advertisementCampaignDictionary
							.getJSONArray(countriesKey);
				} catch (JSONException e) {
					AppLog.error("AdvertisementServer",
							"Error trying to get value for countriesOrlanguagesArray at PART 1 --> "
									+ e);
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}
			}

			else {
				if (debugLogging) {
					AppLog.debug(
							"AdvertisementServer",
							"--------- This campaign DOES NOT HAVE: ADVERTISEMENT_KEY_COUNTRIES_ARRAY!!");
				}
			}

			// without a countries list, the languages list decides

			String currentDevicesCountry = null;
			String currentDevicesLanguage = null;
			Boolean countryOrLanguageMatchFound = false;

			if (countriesOrLanguageArray != null
					&& countriesOrLanguageArray.length() > 0) {
				// check countries array
				currentDevicesCountry = PrefsActivity.getCountryCode();

				for (int i = 0; i < countriesOrLanguageArray.length(); i++) {
					try {
						String country = countriesOrLanguageArray.getString(i);

						// The comparison ignores case against PrefsActivity.getCountryCode(), and
						// the loop keeps going after a match.
						if (country
								.equalsIgnoreCase(currentDevicesCountry)) {
							countryOrLanguageMatchFound = true;

							if (debugLogging) {
								AppLog.debug(
										"AdvertisementServer",
										"I found a match! Our COUNTRY matches: "
												+ currentDevicesCountry);
							}
						}

						else {
							if (debugLogging) {
								AppLog.debug(
										"AdvertisementServer",
										"* * * * * 1- No matches for: "
												+ currentDevicesCountry);
							}
						}
					}

					catch (JSONException e) {
						AppLog.error(
								"AdvertisementServer",
								"Problem trying to read the countriesOrlanguagesArray at PART 1--> "
										+ e);
						e.printStackTrace();
						return;
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
						return;
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
						return;
					}
				}
			}

			else {
				try {
					// When the filter is on and neither a non-empty countries array nor a
					// languages array is present, getJSONArray throws and the campaign is not
					// stored.
					countriesOrLanguageArray = advertisementCampaignDictionary
							.getJSONArray(languagesKey);
				}

				catch (JSONException e) {
					AppLog.error(
							"AdvertisementServer",
							"Error trying to get value for countriesOrlanguagesArray at PART 2 --> "
									+ e);
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}

				currentDevicesLanguage = PrefsActivity.getPreferredLanguage();

				for (int i = 0; i < countriesOrLanguageArray.length(); i++) {
					try {
						String languageCodeToCheck = countriesOrLanguageArray
								.getString(i);

						if (languageCodeToCheck
								.equalsIgnoreCase(currentDevicesLanguage)) {
							countryOrLanguageMatchFound = true;

							if (debugLogging) {
								AppLog.debug("AdvertisementServer",
										"I found a match! Our LANGUAGE matches: "
												+ currentDevicesLanguage);
							}
						}

						else {
							if (debugLogging) {
								AppLog.debug("AdvertisementServer",
										"* * * * * 2- No matches for: "
												+ currentDevicesLanguage);
							}
						}
					} catch (JSONException e) {
						AppLog.error(
								"AdvertisementServer",
								"Problem trying to read the countriesOrlanguagesArray at PART 2 --> "
										+ e);
						e.printStackTrace();
						countryOrLanguageMatchFound = false;
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
						countryOrLanguageMatchFound = false;
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
						countryOrLanguageMatchFound = false;
					}
				}
			}

			// deviceString serves only the log line; the campaign is skipped and nothing is
			// written for it.
			if (countryOrLanguageMatchFound == false) {
				String deviceString;

				if (currentDevicesCountry != null) {
					deviceString = currentDevicesCountry;
				}

				else {
					deviceString = currentDevicesLanguage;
				}

				AppLog.info("AdvertisementServer", "This campaign: "
						+ advertisementCampaignName
						+ ", does not apply to this device. Device is set to "
						+ deviceString
						+ ", so not saving this campaign");
				return;
			}
		}

		logDebug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		logDebug("addAdvertisementCampaign: "
				+ advertisementCampaignName);
		logDebug("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		long currentTimeStamp = System.currentTimeMillis();
		logDebug("currentDateTime = " + currentTimeStamp);

		// initial recurring-event values
		try {
			// These puts replace any same-named values that came from the server, so a newly added
			// campaign always starts with zero counts, false flags and a reminder request date of
			// 0.
			advertisementCampaignDictionary.put(recurringFirstUseDateKey,
					currentTimeStamp);
			advertisementCampaignDictionary.put(
					AdvertisementServer.recurringSignificantEventCountKey, 0);
			advertisementCampaignDictionary.put(
					AdvertisementServer.recurringViewedCountKey, 0);
			advertisementCampaignDictionary.put(
					AdvertisementServer.recurringRemindedCountKey, 0);
			advertisementCampaignDictionary.put(
					AdvertisementServer.recurringDeclinedKey, false);
			advertisementCampaignDictionary.put(
					AdvertisementServer.recurringCeaseInitiatedKey, false);
			advertisementCampaignDictionary.put(
					AdvertisementServer.recurringReminderRequestDateKey, 0);
			// The campaign's own name, which saveDictionary later uses as the preference key.
			advertisementCampaignDictionary.put(
					AdvertisementServer.selfReferenceUserDefaultsNameKey,
					advertisementCampaignName);
		}

		catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
			return;
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
			return;
		}

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ContextHolder.getAppContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// The campaign name itself becomes the preference key, so campaign names share the
		// namespace of the default preferences and must differ from every other key stored there.
		editor.putString(advertisementCampaignName,
				advertisementCampaignDictionary.toString());
		editor.commit();
		editor.apply();

		// Excludes These Campaigns This Campaign Overrides
		JSONArray campaignsToExclude = null;

		// Exclusions are applied only after this campaign itself is stored.
		if (advertisementCampaignDictionary
				.has(excludesTheseCampaignsKey)) {

			if (debugLogging) {
				AppLog.debug(
						"AdvertisementServer",
						"============= This campaign has the key: ADVERTISEMENT_KEY_THIS_CAMPAIGN_EXCLUDES_THESE_CAMPAIGNS");
			}

			try {
				campaignsToExclude = advertisementCampaignDictionary
						.getJSONArray(excludesTheseCampaignsKey);
			} catch (JSONException e) {
				AppLog.error(
						"AdvertisementServer",
						"Error trying to see if campaign contain array ADVERTISEMENT_KEY_THIS_CAMPAIGN_EXCLUDES_THESE_CAMPAIGNS... --> "
								+ e);
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}
		}

		else {
			if (debugLogging) {
				AppLog.debug(
						"AdvertisementServer",
						"============= This campaign DOES NOT the key: ADVERTISEMENT_KEY_THIS_CAMPAIGN_EXCLUDES_THESE_CAMPAIGNS");
			}
		}

		if (campaignsToExclude != null) {
			// Only campaigns already in preferences are marked; because new campaigns are added in
			// list order, an exclusion of a campaign added later in the same pass finds nothing to
			// mark.
			Map<String, ?> keys = sharedPreferences.getAll();
			for (int i = 0; i < campaignsToExclude.length(); i++) {
				String campaignNameToExclude = null;

				try {
					campaignNameToExclude = campaignsToExclude.getString(i);
				} catch (JSONException e) {
					AppLog.error(
							"AdvertisementServer",
							"Error trying to get the campaign name from excluded campaings array--> "
									+ e);
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}

				if (keys.containsKey(campaignNameToExclude)) {

					JSONObject campaignToExclude = null;

					try {
						campaignToExclude = new JSONObject(
								(String) keys.get(campaignNameToExclude));

					} catch (JSONException e) {
						AppLog.error("AdvertisementServer",
								"Error getting advertisementDictionary from the shared prefereces --> "
										+ e);
						e.printStackTrace();
						return;
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
						return;
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
						return;
					}

					try {
						// Sets the excluded flag on the other campaign's stored copy; the rest of
						// that dictionary, counters included, is kept as it was.
						campaignToExclude.put(recurringCampaignExcludedKey, true);
					}

					catch (JSONException e) {
						AppLog.error(
								"AdvertisementServer",
								"Error trying to add RECURRING_EVENT_CAMPAIGN_IS_EXCLUDED to existing campaign in shared preferences.");
						e.printStackTrace();
						return;
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
						return;
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
						return;
					}

					editor.putString(campaignNameToExclude,
							campaignToExclude.toString());
					editor.commit();
					editor.apply();

					AppLog.info("AdvertisementServer", "This campaign, "
							+ advertisementCampaignName + ", excludes this campaign: "
							+ campaignNameToExclude + ", marking it as excluded");

				}
			}
		}

		editor.commit();
		editor.apply();
	}

	/**
	 * Removes only the dictionary stored under the name; the name list is left to the caller,
	 * which rewrites it afterwards.
	 */
	private void removeCampaign(String advertisementCampaignName) {
		logDebug("removeAdvertisementCampaign: "
				+ advertisementCampaignName);

		Boolean contains = sharedPreferences
				.contains(advertisementCampaignName);

		if (contains) {
			preferencesEditor.remove(advertisementCampaignName);
			preferencesEditor.commit();
			preferencesEditor.apply();
		}
	}

	/**
	 * Returns false while the keyguard is locked. It returns true when no list is stored or the
	 * stored list has no cachedDateKey, and otherwise true only when more than seven configured
	 * days have passed since the save.
	 */
	private Boolean timeToCheckWithServer() {
		logDebug(":: timeToCheckWithServer ::");

		KeyguardManager keyguardManager = (KeyguardManager) ContextHolder
				.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			AppLog.warn("AdvertisementServer",
					"Phone is locked, we are not going to try to show an ad now.");
			return false;
		}

		AppLog.warn("AdvertisementServer", "Phone is NOT locked, continuing...");
		Map<String, ?> keys = sharedPreferences.getAll();

		if (!keys.containsKey(campaignsKey)) {
			logDebug("yes, it is time to check the server for new advertisement campaigns");
			logDebug("this looks like a first run");
			return true;
		} else {
			try {
				campaignsJson = new JSONObject(
						(String) keys.get(campaignsKey));
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}

			// Lists written by the empty-list path in retrieveCampaignsFromServer or by
			// clearCampaigns carry no timestamp, so they always cause a download.
			if (!campaignsJson.has(cachedDateKey)) {
				return true;
			} else {
				long currentTimeStamp = System.currentTimeMillis();
				long cachedTimeStamp = 0;

				try {
					cachedTimeStamp = campaignsJson.getLong(cachedDateKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}

				// both values are in milliseconds
				long timeSinceLastCheck = currentTimeStamp - cachedTimeStamp;
				// With the default 86400 seconds a day this is 7 × 1000 × 86400 = 604,800,000 ms;
				// with lengthOfDay "60" it is 420,000 ms, or seven minutes.
				long timeToWaitBetweenChecks = 7 * 1000 * dayLengthSeconds;

				logDebug("timeSinceLastCheck = " + timeSinceLastCheck);
				logDebug("timeToWaitBetweenChecks = "
						+ timeToWaitBetweenChecks);

				// Strictly greater: a check exactly one interval after the save still answers no.
				if (timeSinceLastCheck > timeToWaitBetweenChecks) {
					logDebug("yes, it is time to check the server for new advertisement campaigns");

					return true;
				}

				logDebug("no, it is not time to check the server for new advertisements");
				return false;
			}
		}
	}

	/**
	 * Removes every campaign dictionary named in the stored list and then the list itself, so the
	 * next timeToCheckWithServer sees a first run. With no list stored it first writes an empty
	 * one, and the keys snapshot taken above predates that write.
	 */
	public void clearCampaigns() {
		Map<String, ?> keys = sharedPreferences.getAll();

		if (!keys.containsKey(campaignsKey)) {
			campaignsJson = new JSONObject();
			JSONArray emptyArray = new JSONArray();

			try {
				campaignsJson.put(AdvertisementServer.campaignsListKey,
						emptyArray);

				String value = campaignsJson.toString();
				preferencesEditor.putString(
						AdvertisementServer.campaignsKey, value);
				preferencesEditor.commit();
				preferencesEditor.apply();
			}

			catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
				return;
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
				return;
			}
		}

		try {
			campaignsJson = new JSONObject(
					(String) keys.get(campaignsKey));
		}

		catch (JSONException e) {
			AppLog.error("AdvertisementServer", "ERROR JSON---> " + e);
			e.printStackTrace();
			return;
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
			return;
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
			return;
		}

		JSONArray campaignsArray = null;

		try {
			campaignsArray = campaignsJson
					.getJSONArray(AdvertisementServer.campaignsListKey);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
			return;
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
			return;
		}

		// Each name is removed one at a time, and a name that cannot be read ends the method
		// before the list key is removed.
		if (campaignsArray != null && campaignsArray.length() > 0) {
			for (int i = 0; i < campaignsArray.length(); i++) {
				String campaignName = null;

				try {
					campaignName = campaignsArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}

				removeCampaign(campaignName);
			}
		}

		preferencesEditor.remove(campaignsKey);
		preferencesEditor.commit();
		preferencesEditor.apply();
	}

	/**
	 * Parses the stored JSON again on each call and returns null when the name is absent or its
	 * text does not parse; changes to the returned object persist only through saveDictionary.
	 */
	public JSONObject getCampaignDictionary(
			String advertisementCampaignName) {
		JSONObject advertisementCampaignDictionary = null;
		Map<String, ?> keys = sharedPreferences.getAll();

		if (debugLogging) {
			AppLog.debug("AdvertisementServer",
					"************* We have had a null pointer issue here...");
			AppLog.debug("AdvertisementServer", "Here is the KEY---------> "
					+ advertisementCampaignName);
			AppLog.debug("AdvertisementServer",
					"*******************************************************");
		}

		if (keys.containsKey(advertisementCampaignName)) {
			if (debugLogging) {
				AppLog.debug("AdvertisementServer", "------- MAP HAS KEY--> "
						+ advertisementCampaignName);
			}

			try {
				advertisementCampaignDictionary = new JSONObject(
						(String) keys.get(advertisementCampaignName));

			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}

		} else {
			if (debugLogging) {
				AppLog.debug("AdvertisementServer",
						"Our map does not contain the key --> "
								+ advertisementCampaignName);
			}
		}

		if (debugLogging) {
			AppLog.debug(
					"AdvertisementServer",
					"Is the dictObject that we are returning NULL??? --> "
							+ (advertisementCampaignDictionary == null));
		}

		return advertisementCampaignDictionary;
	}

	/**
	 * Writes the dictionary back under the name held in its selfReferenceUserDefaultsNameKey
	 * field; a dictionary without that field makes get throw, and nothing is saved.
	 */
	public void saveDictionary(JSONObject dictionary) {
		Object userDefaultsNameKey = null;
		try {
			userDefaultsNameKey = dictionary
					.get(selfReferenceUserDefaultsNameKey);
		}

		catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
			return;
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
			return;
		}

		logDebug("================= dictionary user defaults name key: "
				+ userDefaultsNameKey);

		if (userDefaultsNameKey != null) {
			String json = dictionary.toString();

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(ContextHolder.getAppContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(userDefaultsNameKey.toString(), json);
			editor.commit();
			editor.apply();

			logDebug("Saved Dictionary = " + sharedPreferences.toString());
		}

		else {
			logDebug("Key Was NULL!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
	}

	/**
	 * Preloads every URL in every image set of the campaign into the ImageLoader caches and sends
	 * what 21 with the campaign JSON once none is outstanding. unprocessedCount and
	 * imageDownloadDictionary are shared with the loader callbacks, so overlapping calls for two
	 * campaigns would mix their counts.
	 */
	public void downloadAllImagesForCampaign(
			JSONObject advertisementDictionary) {
		logDebug(":: downloadAllImagesForThisAdvertisementCampaign ::");

		if (imageLoader == null) {
			imageLoader = DENONApplication.getImageLoader();
		}

		imageDownloadDictionary = advertisementDictionary;

		JSONArray imageUrlsForLanguageArray = null;

		try {
			imageUrlsForLanguageArray = advertisementDictionary
					.getJSONArray(imageUrlsKey);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
			return;
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
			return;
		}

		// Restarted for each campaign; the callbacks of earlier loads still decrement this same
		// counter.
		unprocessedCount = 0;
		logDebug("*************************** _unproccessed COUNT: "
				+ unprocessedCount);

		if (imageUrlsForLanguageArray != null) {
			for (int i = 0; i < imageUrlsForLanguageArray.length(); i++) {
				JSONArray imageFilesForThisLanguageArray = null;

				try {
					imageFilesForThisLanguageArray = imageUrlsForLanguageArray
							.getJSONArray(i);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
					return;
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
					return;
				}

				for (int index = 0; index < imageFilesForThisLanguageArray
						.length(); index++) {

					String url = null;
					try {
						url = imageFilesForThisLanguageArray.getString(index);
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
						return;
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
						return;
					}

					if (url.startsWith("http://") == false && url.startsWith("https://") == false) {
						url = "http://" + url;
					}

					logDebug("Here is the imageURL we are going to download: "
							+ url);

					// Every URL is counted first, and a URL already found in the memory cache is
					// uncounted again at once in the else branch.
					incrementUnprocessedCount();

					// Only the memory cache is checked, keyed by URI; an image that is only on
					// disc still goes through loadImage, which then serves it from disc.
					if (MemoryCacheUtil.findCachedBitmapsForImageUri(url,
							imageLoader.getMemoryCache()).isEmpty()) {
						logDebug("This image was not in cache... Adding: "
								+ url);

						logDebug("1");

						// Failure and success both call onImageChanged, so each counted URL lowers
						// the count once it finishes, whatever the outcome.
						imageLoader.loadImage(url,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										logDebug("GETTING an image: " + imageUri);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										logDebug("ERROR loading picture... "
												+ failReason);
										// A picture that cannot be had is done too: the ad shows its failure image there.
										AdvertisementServer.this.onImageChanged();
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										logDebug("GOT an image: " + imageUri);
										AdvertisementServer.this.onImageChanged();
									}

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
										logDebug("Loading image was cancelled");
										// The loader cancels a load whose placeholder view was collected: load it again.
										ImageLoader.getInstance().loadImage(imageUri, this);
									}
								});
					}

					else {
						logDebug("This image WAS FOUND in cache... Skipping: "
								+ url);
						unprocessedCount--;
					}
				}
			}

			logDebug("===============================================");
			logDebug("unprocessed count = " + unprocessedCount);
			logDebug("===============================================");

			// When every image was already in the memory cache no callback will come, so the
			// message is sent here. For three URLs with two cached, the count is 1 and the message
			// waits for the one callback.
			if (unprocessedCount == 0) {
				logDebug("++++++++++++++++ DELEGATE WORK from downloadAllImagesForThisAdvertisementCampaign ++++++++++++++++");

				String campaignJson = imageDownloadDictionary.toString();
				logDebug("DEBUG::::::::::::::::: 3");
				Message msg = Message.obtain();
				msg.what = 21;
				msg.arg1 = 1;
				msg.obj = campaignJson;
				recurringEvent.messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns false only for the fullscreenNoText placement; a missing placement key is caught,
	 * leaves the value null and gives true.
	 */
	public Boolean shouldShowPlacement(JSONObject advertisementCampaignDictionary) {
		String placementValue = null;

		try {
			placementValue = advertisementCampaignDictionary.getString(placementKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
		}
		Boolean shouldShow = true;

		if (placementValue != null
				&& placementValue.equalsIgnoreCase(fullscreenNoTextValue)) {
			shouldShow = false;
		}

		return shouldShow;
	}

	/**
	 * Returns the position of the device's preferred language in the campaign's languages array,
	 * comparing without regard to case, with the last match winning. It returns 0 when there is no
	 * array or no match and never returns null. For ["en","de","fr"], "DE" gives 1 and "es" gives
	 * 0.
	 */
	private static Integer languageIndex(JSONObject advertisementCampaignDictionary) {
		Integer indexForCurrentLanguage = 0;
		JSONArray languagesArray = null;
		if (advertisementCampaignDictionary.has(languagesKey)) {
			if (debugLogging) {
				AppLog.debug("AdvertisementServer",
						"----------- advertisementCampaignDictionary does have ADVERTISEMENT_KEY_LANGUAGES_ARRAY!!!!!!!!!!!!!");
			}

			try {
				languagesArray = advertisementCampaignDictionary
						.getJSONArray(languagesKey);
			} catch (JSONException e) {
				AppLog.error("AdvertisementServer",
						"Error trying to read the languages array--> " + e);
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}
		}

		else {
			if (debugLogging) {
				AppLog.debug("AdvertisementServer",
						"----------- advertisementCampaignDictionary does *** NOT *** have ADVERTISEMENT_KEY_LANGUAGES_ARRAY!!!!!!!!!!!!!");
			}
		}

		String languageCode = PrefsActivity.getPreferredLanguage();
		AppLog.info("AdvertisementServer",
				"||| advertisement is language based, Users Language Code: "
						+ languageCode + " |||");

		if (languagesArray != null) {
			for (int i = 0; i < languagesArray.length(); i++) {
				String checkingThisLanguageCode = null;
				try {
					checkingThisLanguageCode = languagesArray.getString(i);
					// A null preferred language throws NullPointerException on each entry, which
					// is caught, so the result stays 0.
					if (languageCode
							.equalsIgnoreCase(checkingThisLanguageCode)) {
						indexForCurrentLanguage = i;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}
			}
		}

		AppLog.info("AdvertisementServer",
				"Returning info from itemIndexForCurrentLanguage");
		return indexForCurrentLanguage;
	}

	/**
	 * A countries array, when present, decides alone: with no country match it returns 0 and does
	 * not fall back to languages. Only a campaign without countriesKey uses languageIndex.
	 */
	private static Integer countryOrLanguageIndex(
			JSONObject advertisementCampaignDictionary) {
		logDebug("DEBUG !*");
		Integer indexForCountryOrLanguageCodeMatch = 0;
		JSONArray countriesArray = null;
		if (advertisementCampaignDictionary.has(countriesKey)) {
			if (debugLogging) {
				AppLog.debug("AdvertisementServer",
						"------------------- ADVERTISEMENT_KEY_COUNTRIES_ARRAY was found !!!!!!!!!!");
			}

			try {
				countriesArray = advertisementCampaignDictionary
						.getJSONArray(countriesKey);
			}

			catch (JSONException e) {
				AppLog.error("AdvertisementServer",
						"Error trying to get countries array--> " + e);
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}

		}

		else {
			if (debugLogging) {
				AppLog.debug("AdvertisementServer",
						"------------------- ADVERTISEMENT_KEY_COUNTRIES_ARRAY was *** NOT *** found !!!!!!!!!!");
			}

		}

		if (countriesArray != null) {
			String countryCode = PrefsActivity.getCountryCode();
			AppLog.info("AdvertisementServer",
					"||| advertisement is country based, Users Country Code: "
							+ countryCode + " |||");

			for (int i = 0; i < countriesArray.length(); i++) {
				String checkingThisCountryCode = null;
				try {
					checkingThisCountryCode = countriesArray.getString(i);

					if (countryCode
							.equalsIgnoreCase(checkingThisCountryCode)) {
						indexForCountryOrLanguageCodeMatch = i;
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}
			}

			AppLog.info("AdvertisementServer",
					"Returning info from itemIndexForCurrentLanguageOrCountry");
		}

		else {
			indexForCountryOrLanguageCodeMatch = languageIndex(
					advertisementCampaignDictionary);
		}

		return indexForCountryOrLanguageCodeMatch;
	}

	/**
	 * Builds one image per image set. A set with a single entry gives that entry for every device,
	 * and a longer set gives the entry at countryOrLanguageIndex.
	 */
	public static JSONArray imagesForCurrentLanguage(
			JSONObject advertisementCampaignDictionary) throws JSONException {
		// empty, not null, for a campaign without pictures: the ad and the banner read it at once
		JSONArray result = new JSONArray();
		logDebug("Still need to complete this! X--> imagesArrayForCurrentLanguage. NOT SURE IF THIS IS CORRECT!");
		logDebug("DEBUG !**");

		JSONArray imagesArray = new JSONArray();

		JSONArray advertisementCampaignImagesArray = null;

		try {
			advertisementCampaignImagesArray = advertisementCampaignDictionary
					.getJSONArray(imageUrlsKey);
			logDebug("imagesArray = " + advertisementCampaignImagesArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
		}

		if (advertisementCampaignImagesArray != null) {
			// a set that fails to load keeps the previous one; a first one is left out
			JSONArray imageSet = null;
			for (int i = 0; i < advertisementCampaignImagesArray.length(); i++) {

				try {
					imageSet = advertisementCampaignImagesArray
							.getJSONArray(i);
					logDebug("imageSetsArray = " + imageSet);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}

				if (imageSet != null && imageSet.length() > 0) {

					if (imageSet.length() == 1) {
						imagesArray.put(imageSet.get(0));
						logDebug("imagesArray1 = " + imagesArray);
					}

					else {
						// The index is worked out again for each set. For sets
						// [["a"],["b_en","b_de"]], languages ["en","de"] and a device set to "de",
						// the result is ["a","b_de"].
						Integer itemIndex = countryOrLanguageIndex(
								advertisementCampaignDictionary);

						if (itemIndex != null) {

							try {
								// A set shorter than the index makes get throw JSONException,
								// which is caught, so that set adds no entry.
								imagesArray.put(imageSet.get(itemIndex));
								logDebug("imagesArray2 = " + imagesArray);
							}

							catch (JSONException e) {
								AppLog.error("AdvertisementServer",
										"Problem adding to imagesArray --> " + e);
								e.printStackTrace();
							}

							catch (NullPointerException e) {
								AppLog.error("AdvertisementServer", "ERROR NULL---> "
										+ e);
								e.printStackTrace();
							}

							catch (Exception e) {
								AppLog.error("AdvertisementServer",
										"ERROR EXCEPTION---> " + e);
								e.printStackTrace();
							}

						} else {
							imagesArray.put(imageSet);
							logDebug("imagesArray3 = " + imagesArray);
							AppLog.info("AdvertisementServer",
									"the current device language/country is not in the languages/countries array, use English image");
						}
					}
				}

				else {
					AppLog.info("AdvertisementServer",
							"Error, there are no images in this image set");
				}
			}
			logDebug("Returning this Image Array: " + imagesArray);
			result = imagesArray;
		}
		return result;
	}

	/**
	 * Uses the campaign's own productsKey array, not the top-level one, to find currentDevice's
	 * position, with the last match winning. It takes the inner array at that position in
	 * viewUrlByProductKey and returns its single entry or the country/language entry. It returns
	 * null when the product is not listed or no URLs exist.
	 */
	public String viewUrlForCurrentProduct(JSONObject advertisementCampaignDictionary,
			String currentDevice) {
		logDebug("DEBUG !***");
		String viewUrl = null;

		JSONArray productOrderArray = null;
		try {
			productOrderArray = advertisementCampaignDictionary
					.getJSONArray(productsKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
		}

		Integer productIndex = null;

		if (productOrderArray != null) {
			for (int i = 0; i < productOrderArray.length(); i++) {
				try {
					if (currentDevice.equalsIgnoreCase(productOrderArray
							.getString(i))) {
						productIndex = i;
					}
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}
			}

		}

		if (productOrderArray != null && productIndex != null) {
			JSONArray viewUrlArray = null;
			try {
				viewUrlArray = advertisementCampaignDictionary
						.getJSONArray(viewUrlByProductKey);
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}

			JSONArray arrayOfViewURLsForCurrentProductLanguage = null;

			// The length check keeps the product position inside the view URL array; a shorter
			// array leaves the result null.
			if (viewUrlArray != null
					&& viewUrlArray.length() > productIndex) {

				try {
					arrayOfViewURLsForCurrentProductLanguage = viewUrlArray
							.getJSONArray(productIndex);
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}
			}

			if (arrayOfViewURLsForCurrentProductLanguage != null
					&& arrayOfViewURLsForCurrentProductLanguage.length() > 0) {

				if (arrayOfViewURLsForCurrentProductLanguage.length() == 1) {
					try {
						viewUrl = arrayOfViewURLsForCurrentProductLanguage
								.getString(0);
					}

					catch (JSONException e) {
						e.printStackTrace();
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> "
								+ e);
						e.printStackTrace();
					}
				}

				else {
					// The same country-first index rule as for images; an index past the end of
					// this inner array throws, and the exception is caught, leaving viewUrl null.
					Integer index = countryOrLanguageIndex(
							advertisementCampaignDictionary);

					if (index != null) {
						try {
							viewUrl = arrayOfViewURLsForCurrentProductLanguage
									.getString(index);
						}

						catch (JSONException e) {
							e.printStackTrace();
						}

						catch (NullPointerException e) {
							AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
							e.printStackTrace();
						}

						catch (Exception e) {
							AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> "
									+ e);
							e.printStackTrace();
						}
					}

					else {
						try {
							viewUrl = arrayOfViewURLsForCurrentProductLanguage
									.getString(0);
							AppLog.info("AdvertisementServer",
									"the current device language/country is not in the languages/countries array, use English view url");
						}

						catch (JSONException e) {
							e.printStackTrace();
						}

						catch (NullPointerException e) {
							AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
							e.printStackTrace();
						}

						catch (Exception e) {
							AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> "
									+ e);
							e.printStackTrace();
						}

						AppLog.info("AdvertisementServer",
								"Error, the current device language is not in the languages array, use English view url");
					}
				}
			}

			else {
				AppLog.error("AdvertisementServer", "Error, there are no view urls");

			}
		}

		return viewUrl;
	}

	/**
	 * Reads the array stored under the given key, falling back to an empty one when the key is
	 * missing. It takes its only entry, or otherwise the entry at languageIndex, then replaces
	 * each "<PRODUCT_NAME>". Unlike images and view URLs it looks at languages only, never
	 * countries. For ["Try <PRODUCT_NAME>","Probier <PRODUCT_NAME>"], languages ["en","de"],
	 * device "de" and value "X", the result is "Probier X".
	 */
	public String stringForCurrentLanguage(
			JSONObject advertisementCampaignDictionary,
			String alternativeLanguageLabelKey,
			String currentDeviceValue) {

		JSONArray setOfAlternativeLanguagesForThisAdvertisementCampaign = new JSONArray();

		try {
			setOfAlternativeLanguagesForThisAdvertisementCampaign = advertisementCampaignDictionary
					.getJSONArray(alternativeLanguageLabelKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		catch (NullPointerException e) {
			AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
			e.printStackTrace();
		}

		catch (Exception e) {
			AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
			e.printStackTrace();
		}

		logDebug("Array ==== " + setOfAlternativeLanguagesForThisAdvertisementCampaign);
		logDebug("ArrayLength ==== " + setOfAlternativeLanguagesForThisAdvertisementCampaign.length());
		logDebug("Is array greater than 0? " + (setOfAlternativeLanguagesForThisAdvertisementCampaign.length() > 0));

		for (int i = 0; i < setOfAlternativeLanguagesForThisAdvertisementCampaign.length(); i++) {
			try {
				logDebug("List " + i + " - " + setOfAlternativeLanguagesForThisAdvertisementCampaign.getString(i));
			}

			catch (JSONException e) {
				e.printStackTrace();
			}

			catch (NullPointerException e) {
				AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
				e.printStackTrace();
			}

			catch (Exception e) {
				AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
				e.printStackTrace();
			}
		}

		String currentStringText = null;

		// An empty or missing array leaves the text null, and null is returned.
		if (setOfAlternativeLanguagesForThisAdvertisementCampaign
				.length() > 0) {
			if (setOfAlternativeLanguagesForThisAdvertisementCampaign
					.length() == 1) {
				try {
					currentStringText = setOfAlternativeLanguagesForThisAdvertisementCampaign
							.getString(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				catch (NullPointerException e) {
					AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
					e.printStackTrace();
				}

				catch (Exception e) {
					AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
					e.printStackTrace();
				}
			}

			else {
				Integer index = languageIndex(advertisementCampaignDictionary);
				logDebug("languageIndex ==== " + index);
				logDebug("Does languageIndex = null? " + (index == null));

				if (index != null) {
					try {
						currentStringText = setOfAlternativeLanguagesForThisAdvertisementCampaign
								.getString(index);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
					}
				}

				else {
					try {
						currentStringText = setOfAlternativeLanguagesForThisAdvertisementCampaign
								.getString(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					catch (NullPointerException e) {
						AppLog.error("AdvertisementServer", "ERROR NULL---> " + e);
						e.printStackTrace();
					}

					catch (Exception e) {
						AppLog.error("AdvertisementServer", "ERROR EXCEPTION---> " + e);
						e.printStackTrace();
					}

					AppLog.error("AdvertisementServer",
							"Error, the current device language is not in the languages array, use English string");
				}

			}

		}

		if (currentStringText != null) {
			// String.replace changes every occurrence; currentDeviceValue must not be null here,
			// or replace throws NullPointerException.
			currentStringText = currentStringText.replace("<PRODUCT_NAME>",currentDeviceValue);
		}

		logDebug("Here is the return string for stringForCurrentLanguage: "	+ currentStringText);
		return currentStringText;
	}

	/**
	 * Called once per URL, before its load starts or its cache hit is counted back out.
	 */
	private void incrementUnprocessedCount() {
		unprocessedCount = unprocessedCount + 1;
		logDebug("***************************observeImageChange   _unproccessed COUNT: "
				+ unprocessedCount);
	}

	/**
	 * Called from the loader's failure and completion callbacks. The count never drops below zero,
	 * and each call that finds it at zero sends what 21 with the JSON of imageDownloadDictionary
	 * to RecurringEvent.
	 */
	private void onImageChanged() {
		if (unprocessedCount > 0) {
			unprocessedCount = unprocessedCount - 1;
			logDebug("************************** imageChanged   _unproccessed COUNT: "
					+ unprocessedCount);
		}

		if (unprocessedCount == 0) {
			String advertisementDictionary = imageDownloadDictionary.toString();
			logDebug("DEBUG::::::::::::::::: 4");
			Message msg = Message.obtain();
			msg.what = 21;
			msg.arg1 = 1;
			msg.obj = advertisementDictionary;
			recurringEvent.messageHandler.sendMessage(msg);
			logDebug("++++++++++++++++ DELEGATE WORK from imageChanged ++++++++++++++++");
		}
	}

	/**
	 * Set in onCreate; the message-sending methods dereference it, so they need onCreate to have
	 * run first.
	 */
	static RecurringEvent recurringEvent = null;

	/**
	 * Static so the static index and image helpers can log; output appears only when debugLogging
	 * is true.
	 */
	private static void logDebug(String msg) {
		if (debugLogging) {
			AppLog.debug("AdvertisementServer", msg);
		}
	}

	/**
	 * An inner, not static, class so that doInBackground can call the enclosing service's
	 * retrieveCampaignsFromServer on the worker thread; the other hooks only forward to their
	 * superclass versions.
	 */
	public class RetrieveCampaignsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			handleProgress(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}

		protected void handleProgress(Void... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {
			return runRefresh(params);
		}

		/**
		 * Always returns null; results leave through the messages that retrieveCampaignsFromServer
		 * sends, not through onPostExecute.
		 */
		protected Void runRefresh(Void... params) {
			retrieveCampaignsFromServer();
			return null;
		}

		protected void handleResult(Void result) {
			super.onPostExecute(result);
		}
	}
}
