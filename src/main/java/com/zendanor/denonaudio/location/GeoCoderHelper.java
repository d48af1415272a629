/*
 * Finds a two-letter country code for a device location on a background thread and stores it with
 * PrefsActivity.setCountryCode. The platform Geocoder is tried first. If the Geocoder is not
 * present, throws, or finds no address, the code falls back to the Google geocoding JSON service
 * and reads the country component from its reply. A per-instance running flag is set before the
 * task starts and cleared when it finishes, so further calls on the same instance are ignored
 * while a lookup is pending.
 */
package com.zendanor.denonaudio.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.PrefsActivity;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ジオコーダのヘルパクラス
 */
public class GeoCoderHelper {
	protected static final String TAG = "GeoCoderHelper";	///< タグ名

	/**
	 * One static client is shared by every instance, so all fallback requests go through it.
	 */
	private static final HttpClient HTTP_CLIENT = new DefaultHttpClient(); ///< HTTPクライアント

	private boolean running = false;	///< ジオコーディングが動作中かどうか

	/**
	 * ジオコーディングを実作するメソッド<br>
	 * まずはデフォルトのジオコーダーを使用して国名を取得しようとし、取得できなかった場合はGoogleAPIを使用して取得することを試みる。<br>
	 * @param context コンテキスト
	 * @param location 場所情報
	 */
	public void fetchCountryName(final Context context, final Location location) {
		// The call returns with nothing stored when a lookup from this instance is still pending
		// or there is no location.
		if (running || location == null)
			return;

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the calling thread before execute returns, so a second call
				// made right after already sees running as true.
				running = true;
			}

			@Override
			protected String doInBackground(Void... params) {
				String country = null;

				if (Geocoder.isPresent()) {
					try {
						Geocoder geocoder = new Geocoder(context, Locale.getDefault());
						// Asks for at most one address and uses only its country code.
						List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
						// An empty list, or any exception swallowed below, leaves country null,
						// and the web fallback then runs.
						if (addresses.size() > 0) {
							Address address = addresses.get(0);
							country = address.getCountryCode();
						}
					} catch (Exception e) {
					}
				}

				if (null != country){
					AppLog.debug(TAG, "------------- GEOCODER FIRST METHOD WORKED!");
				}
				else{
					AppLog.debug(TAG, "------------- GEOCODER FAILED.... MOVING TO NEXT METHOD!");
					country = fetchCountryNameUsingGoogleMap();
				}

				return country;
			}

			private String fetchCountryNameUsingGoogleMap() {

				// Coordinates are appended in Java's default double format; language=en fixes the
				// response language, though only the short code is read.
				final String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude()
						+ "," + location.getLongitude() + "&sensor=false&language=en";

				try {
					// BasicResponseHandler returns the body as a string and throws on a non-2xx
					// status, which lands in the catch and yields null.
					String json = HTTP_CLIENT.execute(new HttpGet(url), new BasicResponseHandler());

					JSONObject object = new JSONObject(json);
					JSONArray results = (JSONArray) object.get("results");

					// Returns the first component whose types contain "country". For example,
					// {"short_name":"DE","types":["country","political"]} gives "DE".
					for (int i = 0; i < results.length(); ++i) {
						JSONObject result = results.getJSONObject(i);

						if (!result.has("address_components"))
							continue;

						JSONArray addressComponents = result.getJSONArray("address_components");

						for (int j = 0; j < addressComponents.length(); ++j) {
							JSONObject addressComponent = addressComponents.getJSONObject(j);

							if (!result.has("types"))
								continue;

							JSONArray types = addressComponent.getJSONArray("types");

							String countryCode = null;

							for (int k = 0; k < types.length(); ++k) {
								String type = types.getString(k);
								// The null check keeps the first short_name if "country" appears
								// twice in one types array.
								if ("country".equals(type) && countryCode == null) {
									if (addressComponent.has("short_name")) {
										countryCode = addressComponent.getString("short_name");
									}
								}

							}

							if (countryCode != null)
								return countryCode;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// The flag is cleared whatever the result, so a failed lookup does not block later
				// calls.
				running = false;
				if (null != result) {
					AppLog.info("GeocoderHelper", result);
					// Only a non-null code overwrites the stored preference; a failure keeps the
					// previous value.
					PrefsActivity.setCountryCode(result);
				}
			}

		}.execute();

	}

}
