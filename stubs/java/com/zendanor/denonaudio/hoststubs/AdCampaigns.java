package com.zendanor.denonaudio.hoststubs;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the house-ad server ads.example, from stubs/data/ads.json.
 * /HeadphoneAdvertisements/HeadphoneAdvertisementsNAME.json is the campaign file NAME ("A" is the
 * live one, "Test" the test one): productsArray, advertisementKeysArrayByProduct (per product the
 * campaigns of that file made for it) and each campaign under its name. A campaign's fields are
 * its data, except: releaseDate and endDate (yyyy-MM-dd) lie releaseInDays and endInDays from
 * today; imageURLsForLanguageArray holds per image set one picture per language of languagesArray
 * (one alone without it); viewURLForLanguageByProduct comes from the viewUrl pattern likewise.
 * /HeadphoneAdvertisements/images/SET[-LANGUAGE].png is that picture, a PNG of the set's colour.
 */
final class AdCampaigns implements HttpStandIn.Handler
{
	private static final String DIR = "/HeadphoneAdvertisements/";
	private final JSONObject data;

	AdCampaigns(JSONObject data)
	{
		this.data = data;
	}

	public void handle(HttpStandIn.Exchange ex) throws IOException
	{
		try {
			String path = ex.path;
			if (path.startsWith(DIR + "images/") && path.endsWith(".png")) {
				String name = path.substring((DIR + "images/").length(), path.length() - 4);
				JSONObject set = data.getJSONObject("imageSets").optJSONObject(name.contains("-") ? name.substring(0, name.indexOf('-')) : name);
				if (set == null)
					ex.send(404, "text/plain", "No image: " + path);
				else
					ex.send(200, "image/png", Png.solid(set.getInt("width"), set.getInt("height"), set.getString("color")));
				return;
			}
			String prefix = DIR + "HeadphoneAdvertisements";
			if (path.startsWith(prefix) && path.endsWith(".json")) {
				JSONObject file = campaignFile(ex, path.substring(prefix.length(), path.length() - 5));
				if (file != null) {
					ex.send(200, "application/json; charset=utf-8", file.toString());
					return;
				}
			}
			ex.send(404, "text/plain", "Not found: " + path);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject campaignFile(HttpStandIn.Exchange ex, String fileName) throws JSONException
	{
		JSONArray products = data.getJSONArray("products");
		JSONObject file = new JSONObject();
		file.put("productsArray", products);
		JSONArray keysByProduct = new JSONArray();
		for (int i = 0; i < products.length(); i++)
			keysByProduct.put(new JSONArray());
		boolean any = false;
		for (JSONObject campaign : StationDirectory.objects(data.getJSONArray("campaigns"))) {
			if (!contains(campaign.getJSONArray("files"), fileName))
				continue;
			any = true;
			String name = campaign.getString("name");
			for (int i = 0; i < products.length(); i++)
				if (contains(campaign.getJSONArray("productsArray"), products.getString(i)))
					keysByProduct.getJSONArray(i).put(name);
			file.put(name, campaign(ex, campaign));
		}
		file.put("advertisementKeysArrayByProduct", keysByProduct);
		return any ? file : null;
	}

	private JSONObject campaign(HttpStandIn.Exchange ex, JSONObject source) throws JSONException
	{
		JSONObject campaign = new JSONObject();
		for (Iterator<String> it = source.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.equals("name") && !key.equals("files") && !key.equals("imageSets")
					&& !key.equals("releaseInDays") && !key.equals("endInDays"))
				campaign.put(key, source.get(key));
		}
		campaign.put("releaseDate", LocalDate.now().plusDays(source.getInt("releaseInDays")).toString());
		campaign.put("endDate", LocalDate.now().plusDays(source.getInt("endInDays")).toString());
		JSONArray languages = source.optJSONArray("languagesArray");
		JSONArray images = new JSONArray();
		JSONArray sets = source.getJSONArray("imageSets");
		for (int i = 0; i < sets.length(); i++) {
			JSONArray urls = new JSONArray();
			for (String language : perLanguage(languages))
				urls.put("http://" + ex.host + DIR + "images/" + sets.getString(i) + (language.isEmpty() ? "" : "-" + language) + ".png");
			images.put(urls);
		}
		campaign.put("imageURLsForLanguageArray", images);
		JSONArray views = new JSONArray();
		JSONArray products = source.getJSONArray("productsArray");
		for (int i = 0; i < products.length(); i++) {
			JSONArray urls = new JSONArray();
			String product = products.getString(i).toLowerCase(Locale.ROOT).replace(' ', '-');
			for (String language : perLanguage(languages))
				urls.put(data.getString("viewUrl").replace("{product}", product).replace("{language}", language.isEmpty() ? "en" : language));
			views.put(urls);
		}
		campaign.put("viewURLForLanguageByProduct", views);
		return campaign;
	}

	private static String[] perLanguage(JSONArray languages) throws JSONException
	{
		if (languages == null)
			return new String[] { "" };
		String[] list = new String[languages.length()];
		for (int i = 0; i < list.length; i++)
			list[i] = languages.getString(i);
		return list;
	}

	private static boolean contains(JSONArray array, String value) throws JSONException
	{
		for (int i = 0; i < array.length(); i++)
			if (array.getString(i).equals(value))
				return true;
		return false;
	}
}
