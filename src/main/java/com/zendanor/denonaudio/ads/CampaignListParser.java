/*
 * Copies each element of a JSON array, read as a string, into a new list in the same order; an
 * empty array gives an empty list.
 */
package com.zendanor.denonaudio.ads;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the campaign names of a campaign list.
 */
public class CampaignListParser {

	public static List<String> parseCampaigns(JSONArray campaigns) throws JSONException {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < campaigns.length(); i++) {
			names.add(campaigns.getString(i));
		}
		return names;
	}
}
