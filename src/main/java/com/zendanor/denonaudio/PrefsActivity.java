/*
 * Hosts the settings screen built from app_settings and serves as a static store for app-wide
 * values in the default shared preferences. These values are product type and ad URL, first launch
 * date, location, library counts, locale and language, device UUID, account credentials and login
 * state, stream format and bitrate choices, and Bluetooth. All static setters share one editor,
 * and several of them commit from short-lived background threads using that same editor. Equalizer
 * values live in a separate "denon_equalizer" file. Because the fields are initialized statically,
 * ContextHolder must already hold the app context when this class is first touched.
 */
package com.zendanor.denonaudio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.zendanor.denonaudio.location.DeviceUuidFactory;
import com.zendanor.denonaudio.radio.QueryEncoder;

import java.util.Locale;
import java.util.UUID;

public class PrefsActivity extends PreferenceActivity implements AppEventListener {

	/**
	 * This gates logDebug; while it is false, those messages are dropped.
	 */
	static Boolean debugEnabled = false;

	// Cached location data
	public static double cachedLatitude = -1.0;
	public static double cachedLongitude = -1.0;

	static String nullMarker = "NULL";
	/**
	 * This is resolved once at class load from the application context, so it is the same
	 * preferences object for the whole process.
	 */
	public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ContextHolder.getAppContext());
	/**
	 * One editor is shared by every setter, so a commit also writes any puts staged earlier by
	 * another caller.
	 */
	static SharedPreferences.Editor prefsEditor = prefs.edit();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_settings);

		logDebug("HOWDY THERE");
	}

	/**
	 * The band number becomes the key, so band 2 with value -300 is stored as "2" -> "-300".
	 */
	public void saveEqualizerBand(short band, short value) {
		SharedPreferences preferences = ContextHolder.getAppContext().getSharedPreferences(
				"denon_equalizer", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		String eqBand = String.valueOf(band);
		editor.putString(eqBand, String.valueOf(value));

		editor.commit();

	}

	public void saveEqualizerSetting(String band, String value) {
		SharedPreferences preferences = ContextHolder.getAppContext().getSharedPreferences(
				"denon_equalizer", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(band, value);
		editor.commit();
	}

	public String getEqualizerSetting(String label) {
		SharedPreferences preferences = ContextHolder.getAppContext().getSharedPreferences(
				"denon_equalizer", MODE_PRIVATE);
		// An unsaved label reads back as "FLAT".
		return preferences.getString(label, "FLAT");
	}

	/**
	 * Stores the display name as "prodType" and saves the matching ad URL. For example, "urban
	 * raver" matches case-insensitively and saves AD_DROID_URL_URBAN_RAVER. An unknown name is
	 * stored as is, with the fallback URL. A null name stores "Music Maniac" and saves no ad URL
	 * at all.
	 */
	public static void initProductType() {
		// We will store the values of which product this is:
		// Music Maniac
		// Globe Cruiser
		// Urban Raver

		String productType = DENONApplication.getAppDisplayName();
		String adURL = "http://m.vendor.example"; // Fallback when no product type matches

		if (productType != null) {
			prefsEditor.putString("prodType", productType);

			// Music Maniac
			if (productType.equalsIgnoreCase("Music Maniac")) {
				adURL = ContextHolder.getAppContext().getString(R.string.AD_DROID_URL_MUSIC_MANIAC);

			} // Urban Raver
			else if (productType.equalsIgnoreCase("Urban Raver")) {
				adURL = ContextHolder.getAppContext().getString(R.string.AD_DROID_URL_URBAN_RAVER);

			} // Globe Cruiser
			else if (productType.equalsIgnoreCase("Globe Cruiser")) {
				adURL = ContextHolder.getAppContext().getString(R.string.AD_DROID_URL_GLOBE_CRUISER);

			}

			// saveAdUrl commits the shared editor, so the "prodType" put above is written here
			// too.
			saveAdUrl(adURL);

		} else {
			AppLog.error("PrefsActivity",
					"Could not determine product type. We are going to set it to \"Music Maniac\" instead.");
			prefsEditor.putString("prodType", "Music Maniac");
		}

		// Commit the product type change
		prefsEditor.commit();
	}

	public static String getProductType() {
		// The default matches the name stored when the product type could not be determined.
		return prefs.getString("prodType", "Music Maniac");
	}

	public static void saveAdUrl(String url) {

		if (url != null) {
			logDebug("Saving Ad URL as : " + url);
			prefsEditor.putString("adURL", url);
			prefsEditor.commit();
		}
	}

	public static String getAdUrl() {
		// The default matches the fallback URL that initProductType uses.
		return prefs.getString("adURL", "http://m.vendor.example");
	}

	/**
	 * Stores the current time as the app's first launch date.
	 */
	public static boolean recordFirstLaunch() {
		// This overwrites any earlier date on every call, and the method always returns true.
		Long firstAppLaunch = System.currentTimeMillis();
		prefsEditor.putLong("app_first_launch_date", firstAppLaunch);
		prefsEditor.commit();

		return true;
	}

	/**
	 * We are returning back the first launch date if it exists and Null if it does not.
	 */
	public static Long getFirstLaunchDate() {
		// A stored 0 and a missing key are both reported as null.
		Long firstLaunchDate = prefs.getLong("app_first_launch_date", 0);
		if (firstLaunchDate == 0) {
			return null;
		} else {
			return firstLaunchDate;
		}
	}

	public boolean isEqDisabledByUser() {
		Boolean eqDisabled = prefs.getBoolean("userDisabledEQ", false);
		AppLog.debug("PrefsActivity", "We are returning user disabled eq = " + eqDisabled);

		return eqDisabled;
	}

	public void setEqDisabledByUser(boolean eqDisabled) {
		AppLog.debug("PrefsActivity", "We are saying user disabled eq = " + eqDisabled);
		prefsEditor.putBoolean("userDisabledEQ", eqDisabled);
		prefsEditor.commit();
	}

	public static String getLocationField(String field) {
		// This returns "-1" for an unknown field name, a missing key, or a stored empty string.
		String returnValue = "-1";

		if (field.equalsIgnoreCase("latitude")) {
			returnValue = prefs.getString("location_lat", "-1");
		} else if (field.equalsIgnoreCase("longitude")) {
			returnValue = prefs.getString("location_lon", "-1");

		} else if (field.equalsIgnoreCase("city")) {
			returnValue = prefs.getString("location_city", "-1");
		}

		if ((returnValue == null) || (returnValue.equals(""))) {
			returnValue = "-1";
		}

		return returnValue;
	}

	public static boolean saveLatitude(Double lat) {
		// The value is converted on the caller's thread, but the put and commit run on a new
		// thread. The method returns true before the write happens, so an immediate getLatitude
		// may still see the old value.
		final String latString = String.valueOf(lat);

		Runnable r = new Runnable() {
			public void run() {
				prefsEditor.putString("location_lat", latString);
				prefsEditor.commit();
			}
		};

		Thread t = new Thread(r);
		t.start();

		return true;
	}

	public static boolean saveLongitude(Double lon) {
		final String lonString = String.valueOf(lon);

		Runnable r = new Runnable() {
			public void run() {
				prefsEditor.putString("location_lon", lonString);
				prefsEditor.commit();
			}
		};

		Thread t = new Thread(r);
		t.start();

		return true;
	}

	public static int getNumberOfSongs() {
		return prefs.getInt("numberOfSongs", 0);
	}

	public static void saveNumberOfSongs(int numSongs) {
		AppLog.info("PrefsActivity", "Saving number of Songs: " + numSongs);
		prefsEditor.putInt("numberOfSongs", numSongs);
		prefsEditor.commit();
	}

	public static int getNumberOfArtists() {
		return prefs.getInt("numberOfArtists", 0);
	}

	public static void saveNumberOfArtists(int numArtists) {
		AppLog.info("PrefsActivity", "Saving number of Artists: " + numArtists);
		prefsEditor.putInt("numberOfArtists", numArtists);
		prefsEditor.commit();
	}

	public static double getLatitude() {
		String returnValue = getLocationField("latitude");
		AppLog.warn("PrefsActivity", "getLat returns: " + Double.valueOf(returnValue));
		// The stored string is parsed here, so the "-1" default gives -1.0 and a non-numeric value
		// throws NumberFormatException.
		return Double.valueOf(returnValue);
	}

	public static double getLongitude() {
		String returnValue = getLocationField("longitude");
		AppLog.warn("PrefsActivity", "getLng returns: " + Double.valueOf(returnValue));
		return Double.valueOf(returnValue);
	}

	public static void setCountryCode(String code) {
		logDebug("Using preferences - setCountryCode--> " + code);
		prefsEditor.putString("countryCode", code);
		prefsEditor.commit();
	}

	public static String getCountryCode() {
		logDebug("Using preferences - getCountryCode");
		return prefs.getString("countryCode", "US");
	}

	public static boolean saveTuneInRegisterDate() {

		// The timestamp is taken on the calling thread; only the put and commit run on the new
		// thread.
		final Long registerURLDate = System.currentTimeMillis();

		Runnable r = new Runnable() {
			public void run() {
				prefsEditor.putLong("tunein_register_URL_set_date", registerURLDate);
				logDebug("Setting TuneIn Register URL Set Date to: "
						+ String.valueOf(registerURLDate));
				prefsEditor.commit();
			}
		};

		Thread t = new Thread(r);
		t.start();

		return true;

	}

	public static String getPreferredLanguage() {
		logDebug("Using preferences - getPreferredLanguage");
		String preferredLanguage = prefs.getString("preferred_language", "en");
		AppLog.debug("PrefsActivity", "Preferred Language = " + preferredLanguage);

		return preferredLanguage;
	}

	public static String getLocale() {
		logDebug("Using preferences - getLocale");
		// The default is already in query form, ready to be appended to a request URL.
		String locale = prefs.getString("current_locale", "&locale=en-US");
		logDebug("Locale = " + locale);

		return locale;
	}

	public static String detectAndSaveLocale() {
		// This is the default locale's language name written in that language, and it is stored
		// raw as "current_language" before being mapped.
		String language = Locale.getDefault().getDisplayLanguage();
		logDebug("Language Read: " + language);
		prefsEditor.putString("current_language", language);
		prefsEditor.commit();

		// The display language is replaced by its locale code; unknown languages keep their name
		String preferredLanguage = "en";

		if (language.equalsIgnoreCase("English")) {
			language = "en-US";
		} else if (language.equalsIgnoreCase("fran\u00e7ais")) {
			language = "fr-FR";
			preferredLanguage = "fr";

		} else if (language.equalsIgnoreCase("italiano")) {
			language = "it-IT";
		} else if (language.equalsIgnoreCase("\u05e2\u05d1\u05e8\u05d9\u05ea")) {
			language = "he";
		} else if (language.equalsIgnoreCase("\u65e5\u672c\u8a9e")) {
			language = "ja-JP";
			preferredLanguage = "ja";
		} else if (language.equalsIgnoreCase("\u4e2d\u6587")) {
			language = "zh-TW";
			preferredLanguage = "zh-Hant";
		} else if (language.equalsIgnoreCase("\ud55c\uad6d\uc5b4")) {
			language = "ko-KR";
		} else if (language.equalsIgnoreCase("\u0e44\u0e17\u0e22")) {
			language = "th-TH";
		} else if (language.equalsIgnoreCase("\u0641\u0627\u0631\u0633\u06cc")) {
			language = "persian";
		} else if (language.equalsIgnoreCase("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")) {
			language = "ar-SA";
		} else if (language.equalsIgnoreCase("\u0627\u0631\u062f\u0648")) {
			language = "ur";
		} else if (language.equalsIgnoreCase("\u0443\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430")) {
			language = "uk-UA";
		} else if (language.equalsIgnoreCase("\u0440\u0443\u0441\u0441\u043a\u0438\u0439")) {
			language = "ru-RU";
		} else if (language.equalsIgnoreCase("\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438")) {
			language = "bg-BG";
		} else if (language.equalsIgnoreCase("\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac")) {
			language = "el-GR";
		} else if (language.equalsIgnoreCase("T\u00fcrk\u00e7e")) {
			language = "tr-TR";
		} else if (language.equalsIgnoreCase("Ti\u1ebfng Vi\u1ec7t")) {
			language = "vi-VN";
		} else if (language.equalsIgnoreCase("espa\u00f1ol")) {
			language = "es-ES";
			preferredLanguage = "es";
		} else if (language.equalsIgnoreCase("armenian")) {
			language = "hy";
		} else if (language.equalsIgnoreCase("svenska")) {
			language = "sv-SV";
		} else if (language.equalsIgnoreCase("suomi")) {
			language = "fi-FI";
		} else if (language.equalsIgnoreCase("Srpski")) {
			language = "sr-SP";
		} else if (language.equalsIgnoreCase("sloven\u0161\u010dina")) {
			language = "sl-SI";
		} else if (language.equalsIgnoreCase("sloven\u010dina")) {
			language = "sk-SK";
		} else if (language.equalsIgnoreCase("rom\u00e2n\u0103")) {
			language = "ro-RO";
		} else if (language.equalsIgnoreCase("portugu\u00eas")) {
			language = "pt-PT";
		} else if (language.equalsIgnoreCase("polski")) {
			language = "pl-PL";
		} else if (language.equalsIgnoreCase("norsk bokm\u00e5l")) {
			language = "nb-NO";
		} else if (language.equalsIgnoreCase("Nederlands")) {
			language = "nl-NL";
			preferredLanguage = "nl";
		} else if (language.equalsIgnoreCase("Deutsch")) {
			language = "de-DE";
			preferredLanguage = "de";
		} else if (language.equalsIgnoreCase("dansk")) {
			language = "da-DK";
		} else if (language.equalsIgnoreCase("\u010de\u0161tina")) {
			language = "cs-CZ";
		} else if (language.equalsIgnoreCase("Bahasa Indonesia")) {
			language = "en-US";
		}

		// Swap Spaces with URL encoding
		String urlString = language.replaceAll(" ", "+");

		// The locale and the preferred language are committed together, and the returned string
		// equals the stored "current_locale".
		prefsEditor.putString("current_locale", "&locale=" + urlString);
		prefsEditor.putString("preferred_language", preferredLanguage);

		prefsEditor.commit();

		return "&locale=" + urlString;
	}

	public static String getUniqueUuid() {
		String uuid = prefs.getString("unique_uuid", "NULL");
		logDebug("UUID: " + prefs.getString("unique_uuid", "NULL"));

		if ((uuid == "NULL") || (uuid == null)) {
			return "NOT_SET";
		} else {
			return uuid;
		}

	}

	public static Boolean generateUniqueUuid() {
		// Each call stores a UUID from DeviceUuidFactory as a string, overwrites any earlier one,
		// and returns true.
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(ContextHolder.getAppContext());
		UUID newUuid = uuidFactory.getDeviceUuid();

		logDebug("Setting UUID to: " + newUuid.toString());
		prefsEditor.putString("unique_uuid", newUuid.toString());
		prefsEditor.commit();
		return true;
	}

	// Account credentials
	public static String getUsername() {
		// These return null when nothing has been saved.
		return prefs.getString("username", null);
	}

	public static String getPassword() {
		return prefs.getString("password", null);
	}

	public static Boolean saveCredentials(String user, String pass) {

		// Both values are committed in one write, and the method returns true whatever commit
		// reports.
		prefsEditor.putString("username", user);
		prefsEditor.putString("password", pass);

		prefsEditor.commit();
		return true;
	}

	public static Boolean clearCredentials() {

		prefsEditor.remove("username");
		prefsEditor.remove("password");

		prefsEditor.commit();
		return true;
	}

	public static Boolean setLoginStatus(Boolean status) {
		prefsEditor.putBoolean("LoginStatus", status);
		prefsEditor.commit();
		return true;
	}

	public static Boolean getLoginStatus() {

		return prefs.getBoolean("LoginStatus", false);

	}

	// The account part of the directory URLs: the credentials when logged in, else "".
	public static String getAccountParam() {
		// This returns "" whenever LoginStatus is false, even if credentials are stored. Otherwise
		// both values pass through QueryEncoder.encode before they are appended.
		if (!getLoginStatus()) {
			return "";
		}
		return "&username=" + QueryEncoder.encode(getUsername()) + "&password=" + QueryEncoder.encode(getPassword());
	}

	public static Boolean setDefaultFormats() {

		// Format "1" reads back as "mp3,aac" and bitrate "1" as an empty label.
		prefsEditor.putString("formatList", "1");
		prefsEditor.putString("radioInfoList", "1");
		prefsEditor.putString("bitrateList", "1");

		prefsEditor.commit();

		return true;
	}

	public static void setMp3Formats() {

		// Format "2" reads back as "mp3" and bitrate "3" as "128-".
		prefsEditor.putString("formatList", "2");
		prefsEditor.putString("radioInfoList", "1");
		prefsEditor.putString("bitrateList", "3");

		prefsEditor.commit();

	}

	public static String getRadioInfoList() {

		String radioInfoList = "1";

		try {
			radioInfoList = prefs.getString("radioInfoList", "1");
		} catch (Exception e) {
			// keep the default
		}
		return radioInfoList;
	}

	public static String getBitrateLabel() {
		// Codes "1" to "7" map to labels; any other stored value is returned unchanged, so "9"
		// gives "9".
		String bitrateList = prefs.getString("bitrateList", "1");
		String bitrateLabel = bitrateList;
		if (bitrateList.equalsIgnoreCase("1")) {
			bitrateLabel = "";
		} else if (bitrateList.equalsIgnoreCase("2")) {
			bitrateLabel = "128*";
		} else if (bitrateList.equalsIgnoreCase("3")) {
			bitrateLabel = "128-";
		} else if (bitrateList.equalsIgnoreCase("4")) {
			bitrateLabel = "64*";
		} else if (bitrateList.equalsIgnoreCase("5")) {
			bitrateLabel = "64-";
		} else if (bitrateList.equalsIgnoreCase("6")) {
			bitrateLabel = "32*";
		} else if (bitrateList.equalsIgnoreCase("7")) {
			bitrateLabel = "32-";
		}

		return bitrateLabel;
	}

	public static String getFormatLabel() {
		// The label starts as mp3_and_aac, so an unknown format code keeps that label.
		String formatLabel = ContextHolder.getAppContext().getString(R.string.mp3_and_aac);

		try {

			String formatList = prefs.getString("formatList", "1");

			if (formatList.equals("1")) {

				formatLabel = ContextHolder.getAppContext().getString(R.string.mp3_and_aac);

			} else if (formatList.equals("2")) {

				formatLabel = ContextHolder.getAppContext().getString(R.string.mp3_only);

			} else if (formatList.equals("3")) {

				formatLabel = ContextHolder.getAppContext().getString(R.string.aac_only);

			}

		} catch (Exception e) {

			// keep the default

		}

		return formatLabel;
	}

	public static String getFormatCodes() {

		String formatCodes = "mp3,aac";

		// Codes 1, 2 and 3 give "mp3,aac", "mp3" and "aac"; any other code keeps "mp3,aac".
		String formatList = prefs.getString("formatList", "1");

		try {

			if (formatList.equals("1")) {

				formatCodes = "mp3,aac";

			} else if (formatList.equals("2")) {

				formatCodes = "mp3";

			} else if (formatList.equals("3")) {

				formatCodes = "aac";

			}

		} catch (Exception e) {

			// keep the default

		}

		return formatCodes;

	}

	// Bluetooth
	public static boolean saveBluetoothEnabled(Boolean enableBluetooth) {
		prefsEditor.putBoolean("enable_bluetooth", enableBluetooth);
		prefsEditor.commit();
		return true;
	}

	public static boolean isBluetoothEnabled() {
		// Bluetooth counts as enabled until false has been saved.
		return prefs.getBoolean("enable_bluetooth", true);
	}

	public static String getBluetoothMode() {
		// This is null when no mode has been stored.
		return prefs.getString("bluetooth_mode", null);
	}

	// Debug Logging tool
	private static void logDebug(String msg) {
		if (debugEnabled) {
			AppLog.debug("PrefsActivity", "DEBUGLOGS:: " + msg);

		}
	}

}
