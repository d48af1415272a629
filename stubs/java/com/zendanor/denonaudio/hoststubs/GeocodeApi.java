package com.zendanor.denonaudio.hoststubs;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the geocoding web service of maps.googleapis.com, from stubs/data/countries.json.
 * /maps/api/geocode/json?latlng=LAT,LON answers the country whose area (a bounding box; the
 * smallest box holding the point wins) holds the point: one result of types country/political
 * with one address component {long_name, short_name, types}; ZERO_RESULTS where no box holds it.
 */
final class GeocodeApi implements HttpStandIn.Handler
{
	private final JSONObject data;

	GeocodeApi(JSONObject data)
	{
		this.data = data;
	}

	public void handle(HttpStandIn.Exchange ex) throws IOException
	{
		if (!ex.path.equals("/maps/api/geocode/json")) {
			ex.send(404, "text/plain", "Not found: " + ex.path);
			return;
		}
		try {
			JSONObject answer = new JSONObject();
			JSONArray results = new JSONArray();
			// Unlike the Google Geocoding service, which answers REQUEST_DENIED when no key
			// parameter is sent, this stub ignores any key and reads only latlng.
			String latlng = String.valueOf(ex.param("latlng"));
			String status = "ZERO_RESULTS";
			try {
				double lat = Double.parseDouble(latlng.substring(0, latlng.indexOf(',')).trim());
				double lon = Double.parseDouble(latlng.substring(latlng.indexOf(',') + 1).trim());
				JSONObject found = null;
				for (JSONObject c : StationDirectory.objects(data.getJSONArray("countries")))
					if (lat >= c.getDouble("south") && lat <= c.getDouble("north") && lon >= c.getDouble("west") && lon <= c.getDouble("east")
							&& (found == null || area(c) < area(found)))
						found = c;
				if (found != null) {
					JSONArray types = new JSONArray().put("country").put("political");
					JSONObject component = new JSONObject().put("long_name", found.getString("name"))
							.put("short_name", found.getString("code")).put("types", types);
					results.put(new JSONObject().put("address_components", new JSONArray().put(component))
							.put("formatted_address", found.getString("name")).put("types", types));
					status = "OK";
				}
			} catch (RuntimeException e) {
				status = "INVALID_REQUEST";
			}
			answer.put("results", results).put("status", status);
			ex.send(200, "application/json; charset=utf-8", answer.toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static double area(JSONObject c) throws JSONException
	{
		return (c.getDouble("north") - c.getDouble("south")) * (c.getDouble("east") - c.getDouble("west"));
	}
}
