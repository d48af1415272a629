/*
 * Answers getSong with an XML LyricsResult holding a song's full lyrics and page url, or "Not
 * found" with status 200. It also serves each song's page, whose path swaps spaces for
 * underscores, as HTML; other func values get 400 and other paths 404.
 */
package com.zendanor.denonaudio.hoststubs;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the lyrics wiki lyrics.wikia.com, from stubs/data/lyrics.json.
 * /api.php?func=getSong&artist=A&song=S&fmt=xml answers a LyricsResult whose lyrics are the song's
 * (artist and song matched in any letter case) with the url of its page, or "Not found".
 * /Artist_Name:Song_Title is that page: a small HTML page with the lyrics.
 */
final class LyricsWiki implements HttpStandIn.Handler
{
	private final JSONObject data;

	LyricsWiki(JSONObject data)
	{
		this.data = data;
	}

	public void handle(HttpStandIn.Exchange ex) throws IOException
	{
		try {
			if (ex.path.equals("/api.php")) {
				if (!"getSong".equalsIgnoreCase(ex.param("func"))) {
					ex.send(400, "text/plain", "Unsupported func: " + ex.param("func"));
					return;
				}
				String artist = String.valueOf(ex.param("artist")).trim();
				String title = String.valueOf(ex.param("song")).trim();
				JSONObject song = find(artist, title);
				String lyrics = song == null ? "Not found" : song.getString("lyrics");
				String url = "http://" + ex.host + (song == null ? "" : "/" + pageName(song));
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LyricsResult>\n"
						+ "<artist>" + StationDirectory.escape(song == null ? artist : song.getString("artist")) + "</artist>\n"
						+ "<song>" + StationDirectory.escape(song == null ? title : song.getString("title")) + "</song>\n"
						+ "<lyrics>" + StationDirectory.escape(lyrics) + "</lyrics>\n"
						+ "<url>" + StationDirectory.escape(url) + "</url>\n"
						+ "</LyricsResult>\n";
				ex.send(200, "text/xml; charset=utf-8", xml);
				return;
			}
			for (JSONObject song : StationDirectory.objects(data.getJSONArray("songs"))) {
				if (ex.path.equals("/" + song.getString("artist").replace(' ', '_') + ":" + song.getString("title").replace(' ', '_'))) {
					String heading = StationDirectory.escape(song.getString("artist") + " - " + song.getString("title"));
					ex.send(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><title>" + heading + "</title></head>\n<body><h1>"
							+ heading + "</h1>\n<div class=\"lyricbox\">"
							+ StationDirectory.escape(song.getString("lyrics")).replace("\n", "<br>\n") + "</div></body></html>\n");
					return;
				}
			}
			ex.send(404, "text/plain", "No such page: " + ex.path);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private JSONObject find(String artist, String title) throws JSONException
	{
		for (JSONObject song : StationDirectory.objects(data.getJSONArray("songs")))
			if (song.getString("artist").equalsIgnoreCase(artist) && song.getString("title").equalsIgnoreCase(title))
				return song;
		return null;
	}

	private static String pageName(JSONObject song) throws JSONException, IOException
	{
		return URLEncoder.encode(song.getString("artist").replace(' ', '_'), "UTF-8") + ":"
				+ URLEncoder.encode(song.getString("title").replace(' ', '_'), "UTF-8");
	}
}
