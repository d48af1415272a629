/*
 * Each request is built as a Page of title, status, fault and rows, and render turns it into JSON
 * or OPML, always with HTTP 200, so failures show only in the head. Logos, art and unknown paths
 * bypass Page and get their own HTTP status. The constructor indexes stations, shows, episodes,
 * genres, regions and languages by id once. Ids are told apart by their first letter: s station, p
 * show, t episode, r region, g genre. The preset and joined maps are the only state that changes,
 * which is why handle is synchronized.
 */
package com.zendanor.denonaudio.hoststubs;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the station directory opml.radiotime.com: Browse, Search, Tune, Describe, Config,
 * songlookup and Preset (http), Account (https), answered from stubs/data/directory.json and the
 * request, as JSON with render=json and as OPML otherwise, status in the head.
 * The listener's parameters (partnerId, serial, username, formats, filter, latlon) are carried
 * into every link returned. Lists hold only audio whose media type is in formats and whose bitrate
 * passes filter=s:bitN* (at least N kbps) or s:bitN- (at most N kbps).
 * Search finds stations by name, by genre and by an artist their stream plays (the stream
 * stand-in's data), and shows by title.
 * Local radio: the stations within localRadiusKm of latlon (else of ipLocation), nearest first.
 * Presets live in memory per listener (username, else the account joined from the serial, else
 * the serial), each starting from the data's list.
 * Account join answers status 200 for a user and password of the data and 403 otherwise, in an
 * HTTP 200 reply (the login screens read the status only from such a reply); drop answers 200.
 * Logos (images/ID.png) and cover art (art/ID + extension) are PNGs of one colour.
 */
final class StationDirectory implements HttpStandIn.Handler
{
	private static final String BASE = "http://opml.radiotime.com/";
	private static final String[] CARRIED = { "partnerId", "serial", "username", "formats", "filter", "latlon" };
	private static final Pattern BITRATE = Pattern.compile("s:bit(\\d+)([*-]?)");

	private final JSONObject data;
	/** The stream stand-in's data (stubs/data/streams.json): the songs each mount plays. */
	private final JSONObject streams;
	/** Stations, shows, episodes, genres, regions and languages by id. */
	private final Map<String, JSONObject> items = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> showOfEpisode = new HashMap<String, JSONObject>();
	private final Map<String, List<String>> presets = new HashMap<String, List<String>>();
	/** Serial to the user name it was joined to. */
	private final Map<String, String> joined = new HashMap<String, String>();

	private static final class Page
	{
		String title;
		int status = 200;
		String fault;
		JSONArray body = new JSONArray();

		Page(String title)
		{
			this.title = title;
		}

		Page fail(int status, String fault)
		{
			this.status = status;
			this.fault = fault;
			return this;
		}
	}

	StationDirectory(JSONObject data, JSONObject streams) throws JSONException
	{
		this.data = data;
		this.streams = streams;
		for (String list : new String[] { "stations", "shows", "genres", "regions", "languages" })
			for (JSONObject item : objects(data.getJSONArray(list)))
				items.put(item.getString("id"), item);
		for (JSONObject show : objects(data.getJSONArray("shows")))
			for (JSONObject episode : objects(show.optJSONArray("episodes"))) {
				items.put(episode.getString("id"), episode);
				showOfEpisode.put(episode.getString("id"), show);
			}
	}

	public synchronized void handle(HttpStandIn.Exchange ex) throws IOException
	{
		try {
			String page = ex.path.toLowerCase(Locale.ROOT);
			if (page.startsWith("/images/")) {
				logo(ex, ex.path.substring("/images/".length()));
				return;
			}
			if (page.startsWith("/art/")) {
				art(ex, ex.path.substring("/art/".length()));
				return;
			}
			Page p;
			if (page.equals("/browse.ashx"))
				p = browse(ex);
			else if (page.equals("/search.ashx"))
				p = search(ex);
			else if (page.equals("/tune.ashx"))
				p = tune(ex);
			else if (page.equals("/describe.ashx"))
				p = describe(ex);
			else if (page.equals("/config.ashx"))
				p = config();
			else if (page.equals("/songlookup.ashx"))
				p = songLookup(ex);
			else if (page.equals("/preset.ashx"))
				p = preset(ex);
			else if (page.equals("/account.ashx"))
				p = account(ex);
			else {
				ex.send(404, "text/plain", "Not found: " + ex.path);
				return;
			}
			render(ex, p);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// ---- methods

	private Page browse(HttpStandIn.Exchange ex) throws JSONException
	{
		String c = ex.param("c");
		String id = ex.param("id");
		if (id != null)
			return browseId(ex, id);
		if (c == null || c.isEmpty()) {
			Page p = new Page("Browse");
			for (JSONObject category : objects(data.getJSONArray("categories"))) {
				JSONObject row = outline("link", category.getString("text"), link(ex, "Browse.ashx?" + category.getString("browse")));
				row.put("key", category.getString("key"));
				p.body.put(row);
			}
			return p;
		}
		if (c.equalsIgnoreCase("local"))
			return local(ex);
		if (c.equalsIgnoreCase("presets")) {
			Page p = new Page("My Presets");
			for (String presetId : presetsOf(ex)) {
				JSONObject item = items.get(presetId);
				if (presetId.startsWith("s") && passes(ex, item))
					p.body.put(stationRow(ex, item));
				else if (presetId.startsWith("p"))
					p.body.put(showRow(ex, item));
			}
			return p;
		}
		if (c.equalsIgnoreCase("lang"))
			return links(ex, "By Language", data.getJSONArray("languages"));
		if (c.equalsIgnoreCase("podcast")) {
			Page p = new Page("Podcasts");
			for (JSONObject show : objects(data.getJSONArray("shows")))
				if (show.has("episodes"))
					p.body.put(showRow(ex, show));
			return p;
		}
		JSONArray genres = new JSONArray();
		for (JSONObject genre : objects(data.getJSONArray("genres")))
			if (genre.getString("category").equalsIgnoreCase(c))
				genres.put(genre);
		if (genres.length() == 0)
			return new Page("Browse").fail(400, "Invalid category: " + c);
		return links(ex, Character.toUpperCase(c.charAt(0)) + c.substring(1), genres);
	}

	private Page browseId(HttpStandIn.Exchange ex, String id) throws JSONException
	{
		if (id.equals("r0"))
			return links(ex, "By Location", data.getJSONArray("regions"));
		JSONObject item = items.get(id);
		if (item == null || id.startsWith("s") || id.startsWith("t"))
			return new Page("Browse").fail(400, "Invalid id: " + id);
		if (id.startsWith("p")) {
			Page p = new Page(item.getString("title"));
			for (JSONObject episode : objects(item.optJSONArray("episodes")))
				if (passes(ex, episode))
					p.body.put(episodeRow(ex, item, episode));
			JSONObject station = items.get(item.optString("station"));
			if (station != null && passes(ex, station))
				p.body.put(stationRow(ex, station));
			return p;
		}
		String field = id.startsWith("r") ? "region" : id.startsWith("g") ? "genre" : "language";
		Page p = new Page(item.getString("text"));
		for (JSONObject station : objects(data.getJSONArray("stations")))
			if (station.getString(field).equals(id) && passes(ex, station))
				p.body.put(stationRow(ex, station));
		return p;
	}

	private Page local(HttpStandIn.Exchange ex) throws JSONException
	{
		JSONObject here = data.getJSONObject("ipLocation");
		double lat = here.getDouble("lat");
		double lon = here.getDouble("lon");
		String latlon = ex.param("latlon");
		if (latlon != null && latlon.contains(",")) {
			try {
				lat = Double.parseDouble(latlon.substring(0, latlon.indexOf(',')).trim());
				lon = Double.parseDouble(latlon.substring(latlon.indexOf(',') + 1).trim());
			} catch (NumberFormatException e) {
				return new Page("Local Radio").fail(400, "Invalid latlon: " + latlon);
			}
		}
		final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
		for (JSONObject station : objects(data.getJSONArray("stations"))) {
			double km = kilometres(lat, lon, station.getDouble("lat"), station.getDouble("lon"));
			if (km <= data.getDouble("localRadiusKm") && passes(ex, station))
				distance.put(station, km);
		}
		List<JSONObject> near = new ArrayList<JSONObject>(distance.keySet());
		Collections.sort(near, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(distance.get(a), distance.get(b));
			}
		});
		Page p = new Page("Local Radio");
		for (JSONObject station : near)
			p.body.put(stationRow(ex, station));
		return p;
	}

	private Page search(HttpStandIn.Exchange ex) throws JSONException
	{
		String query = ex.param("query");
		Page p = new Page("Search");
		if (query == null || query.trim().isEmpty())
			return p.fail(400, "Empty query");
		String q = query.trim().toLowerCase(Locale.ROOT);
		JSONArray stations = new JSONArray();
		for (JSONObject station : objects(data.getJSONArray("stations"))) {
			String genre = items.get(station.getString("genre")).getString("text");
			if ((contains(station.getString("name"), q) || contains(genre, q) || playsArtist(station, q)) && passes(ex, station))
				stations.put(stationRow(ex, station));
		}
		JSONArray shows = new JSONArray();
		for (JSONObject show : objects(data.getJSONArray("shows")))
			if (contains(show.getString("title"), q))
				shows.put(showRow(ex, show));
		if (stations.length() > 0)
			p.body.put(new JSONObject().put("element", "outline").put("text", "Stations").put("key", "stations").put("children", stations));
		if (shows.length() > 0)
			p.body.put(new JSONObject().put("element", "outline").put("text", "Shows").put("key", "shows").put("children", shows));
		return p;
	}

	/** Whether the station's stream plays a song ("artist - title") of an artist whose name holds q. */
	private boolean playsArtist(JSONObject station, String q) throws JSONException
	{
		String mount = station.getString("stream").replaceFirst("^.*/", "").replaceFirst("\\.(pls|m3u)$", "");
		JSONObject m = streams.getJSONObject("mounts").optJSONObject(mount);
		JSONArray songs = m == null ? new JSONArray() : m.getJSONArray("songs");
		for (int i = 0; i < songs.length(); i++)
			if (contains(songs.getString(i).split(" - ")[0], q))
				return true;
		return false;
	}

	private Page tune(HttpStandIn.Exchange ex) throws JSONException
	{
		String id = String.valueOf(ex.param("id"));
		JSONObject item = items.get(id);
		if (item != null && id.startsWith("p"))
			item = items.get(item.optString("station"));
		if (item == null || !item.has("stream"))
			return new Page("Tune").fail(400, "Invalid id: " + id);
		String stream = item.getString("stream");
		String path = stream.toLowerCase(Locale.ROOT);
		JSONObject row = new JSONObject();
		row.put("element", "audio");
		row.put("url", stream);
		// Reliability is always 99 and position always 0 here, whereas the real directory reports
		// values of its own for each stream.
		row.put("reliability", "99");
		row.put("bitrate", String.valueOf(item.getInt("bitrate")));
		row.put("media_type", item.getString("format"));
		row.put("position", "0");
		row.put("guide_id", item.getString("id"));
		row.put("is_direct", String.valueOf(!(path.endsWith(".pls") || path.endsWith(".m3u"))));
		Page p = new Page("Tune");
		p.body.put(row);
		return p;
	}

	private Page describe(HttpStandIn.Exchange ex) throws JSONException
	{
		String id = String.valueOf(ex.param("id"));
		JSONObject item = items.get(id);
		Page p = new Page("Describe");
		JSONObject row = new JSONObject();
		if (item != null && id.startsWith("s")) {
			row.put("element", "station");
			row.put("guide_id", id);
			row.put("preset_id", id);
			row.put("name", item.getString("name"));
			row.put("slogan", item.getString("slogan"));
			row.put("description", item.getString("description"));
			row.put("logo", BASE + "images/" + id + ".png");
			row.put("location", item.getString("location"));
			row.put("language", items.get(item.getString("language")).getString("text"));
			row.put("genre_id", item.getString("genre"));
			row.put("genre_name", items.get(item.getString("genre")).getString("text"));
			JSONObject show = showOfStation(id);
			if (show != null) {
				row.put("show_id", show.getString("id"));
				row.put("show_title", show.getString("title"));
			}
			row.put("is_available", "true");
		} else if (item != null && (id.startsWith("p") || id.startsWith("t"))) {
			JSONObject show = id.startsWith("p") ? item : showOfEpisode.get(id);
			row.put("element", id.startsWith("p") ? "show" : "topic");
			row.put("guide_id", id);
			row.put("preset_id", id);
			row.put("title", item.getString("title"));
			row.put("description", show.getString("description"));
			row.put("logo", BASE + "images/" + show.getString("id") + ".png");
			row.put("show_id", show.getString("id"));
			row.put("show_title", show.getString("title"));
		} else {
			return p.fail(400, "Invalid id: " + id);
		}
		row.put("is_preset", String.valueOf(presetsOf(ex).contains(id)));
		p.body.put(row);
		return p;
	}

	private Page config() throws JSONException
	{
		JSONObject row = new JSONObject().put("element", "config").put("text", "albumart");
		JSONObject config = data.getJSONObject("config");
		for (String key : keys(config))
			row.put(key, config.getString(key));
		Page p = new Page("Config");
		p.body.put(row);
		return p;
	}

	private Page songLookup(HttpStandIn.Exchange ex) throws JSONException
	{
		String artist = String.valueOf(ex.param("artist")).trim();
		String title = String.valueOf(ex.param("title")).trim();
		Page p = new Page("Song lookup");
		for (JSONObject song : objects(data.getJSONArray("songs"))) {
			if (!song.getString("artist").equalsIgnoreCase(artist) || !song.getString("title").equalsIgnoreCase(title))
				continue;
			JSONObject row = new JSONObject().put("element", "outline").put("type", "text");
			row.put("text", song.getString("artist") + " - " + song.getString("title"));
			row.put("guide_id", song.getString("artist_id"));
			row.put("artist_id", song.getString("artist_id"));
			row.put("title", song.getString("title"));
			row.put("artist", song.getString("artist"));
			for (String art : new String[] { "album_art", "artist_art" })
				if (song.has(art))
					row.put(art, song.getString(art));
			p.body.put(row);
		}
		return p;
	}

	private Page preset(HttpStandIn.Exchange ex) throws JSONException
	{
		String c = String.valueOf(ex.param("c"));
		String id = String.valueOf(ex.param("id"));
		List<String> list = presetsOf(ex);
		Page p = new Page("Preset");
		String text;
		if (c.equalsIgnoreCase("add")) {
			if (!items.containsKey(id) || !(id.startsWith("s") || id.startsWith("p")))
				return p.fail(400, "Invalid id: " + id);
			if (!list.contains(id))
				list.add(id);
			text = "Preset added";
		} else if (c.equalsIgnoreCase("remove")) {
			if (!list.remove(id))
				return p.fail(400, "Not a preset: " + id);
			text = "Preset removed";
		} else {
			return p.fail(400, "Invalid command: " + c);
		}
		p.body.put(new JSONObject().put("element", "outline").put("type", "text").put("text", text));
		return p;
	}

	private Page account(HttpStandIn.Exchange ex) throws JSONException
	{
		String c = String.valueOf(ex.param("c"));
		String user = ex.param("username");
		String password = ex.param("password");
		String serial = String.valueOf(ex.param("serial"));
		Page p = new Page("Account");
		String text;
		if (c.equalsIgnoreCase("join")) {
			boolean known = false;
			for (JSONObject u : objects(data.getJSONArray("users")))
				known |= u.getString("username").equals(user) && u.getString("password").equals(password);
			if (!known)
				return p.fail(403, "Invalid username or password");
			joined.put(serial, user);
			text = "Joined as " + user;
		} else if (c.equalsIgnoreCase("drop")) {
			joined.remove(serial);
			text = "Dropped";
		} else {
			return p.fail(400, "Invalid command: " + c);
		}
		p.body.put(new JSONObject().put("element", "outline").put("type", "text").put("text", text));
		return p;
	}

	// ---- images

	private void logo(HttpStandIn.Exchange ex, String file) throws IOException, JSONException
	{
		String id = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
		JSONObject item = showOfEpisode.containsKey(id) ? showOfEpisode.get(id) : items.get(id);
		if (item == null || !item.has("color")) {
			ex.send(404, "text/plain", "No logo: " + file);
			return;
		}
		int size = data.getInt("logoSize");
		ex.send(200, "image/png", Png.solid(size, size, item.getString("color")));
	}

	private void art(HttpStandIn.Exchange ex, String file) throws IOException, JSONException
	{
		JSONObject config = data.getJSONObject("config");
		List<String> extensions = new ArrayList<String>();
		for (String key : keys(config))
			if (key.startsWith("albumart.extension."))
				extensions.add(config.getString(key));
		Collections.sort(extensions, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		for (String extension : extensions) {
			if (!file.endsWith(extension))
				continue;
			String id = file.substring(0, file.length() - extension.length());
			for (JSONObject song : objects(data.getJSONArray("songs")))
				if (id.equals(song.optString("album_art")) || id.equals(song.optString("artist_art"))) {
					// The colour is the low 24 bits of the id's CRC32, so each art id always gets
					// the same colour, and different ids usually get different ones.
					CRC32 crc = new CRC32();
					crc.update(id.getBytes("UTF-8"));
					int size = data.getInt("artSize");
					ex.send(200, "image/png", Png.solid(size, size, String.format("%06X", crc.getValue() & 0xFFFFFF)));
					return;
				}
		}
		ex.send(404, "text/plain", "No art: " + file);
	}

	// ---- rows

	private static JSONObject outline(String type, String text, String url) throws JSONException
	{
		return new JSONObject().put("element", "outline").put("type", type).put("text", text).put("URL", url);
	}

	private Page links(HttpStandIn.Exchange ex, String title, JSONArray targets) throws JSONException
	{
		Page p = new Page(title);
		for (JSONObject target : objects(targets)) {
			String id = target.getString("id");
			p.body.put(outline("link", target.getString("text"), link(ex, "Browse.ashx?id=" + id)).put("guide_id", id));
		}
		return p;
	}

	private JSONObject stationRow(HttpStandIn.Exchange ex, JSONObject station) throws JSONException
	{
		String id = station.getString("id");
		JSONObject row = outline("audio", station.getString("name"), link(ex, "Tune.ashx?id=" + id));
		row.put("bitrate", String.valueOf(station.getInt("bitrate")));
		row.put("reliability", "99");
		row.put("guide_id", id);
		row.put("subtext", station.getString("slogan"));
		row.put("genre_id", station.getString("genre"));
		row.put("formats", station.getString("format"));
		JSONObject show = showOfStation(id);
		if (show != null)
			row.put("show_id", show.getString("id"));
		row.put("item", "station");
		row.put("image", BASE + "images/" + id + ".png");
		row.put("now_playing_id", id);
		row.put("preset_id", id);
		row.put("is_preset", String.valueOf(presetsOf(ex).contains(id)));
		return row;
	}

	private JSONObject showRow(HttpStandIn.Exchange ex, JSONObject show) throws JSONException
	{
		String id = show.getString("id");
		JSONObject row = outline("link", show.getString("title"), link(ex, "Browse.ashx?id=" + id));
		row.put("guide_id", id);
		row.put("subtext", show.getString("description"));
		row.put("item", "show");
		row.put("image", BASE + "images/" + id + ".png");
		row.put("preset_id", id);
		row.put("is_preset", String.valueOf(presetsOf(ex).contains(id)));
		return row;
	}

	private JSONObject episodeRow(HttpStandIn.Exchange ex, JSONObject show, JSONObject episode) throws JSONException
	{
		String id = episode.getString("id");
		JSONObject row = outline("audio", episode.getString("title"), link(ex, "Tune.ashx?id=" + id));
		row.put("bitrate", String.valueOf(episode.getInt("bitrate")));
		row.put("guide_id", id);
		row.put("subtext", show.getString("title"));
		row.put("formats", episode.getString("format"));
		row.put("item", "topic");
		row.put("image", BASE + "images/" + show.getString("id") + ".png");
		return row;
	}

	// ---- listener

	/** A link on this host with the listener's parameters carried along. */
	private static String link(HttpStandIn.Exchange ex, String target)
	{
		StringBuilder url = new StringBuilder(BASE).append(target);
		for (String name : CARRIED) {
			String value = ex.param(name);
			if (value != null && !value.isEmpty()) {
				try {
					url.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return url.toString();
	}

	private static boolean passes(HttpStandIn.Exchange ex, JSONObject audio) throws JSONException
	{
		String formats = ex.param("formats");
		if (formats != null && !formats.trim().isEmpty()
				&& !Arrays.asList(formats.toLowerCase(Locale.ROOT).split("\\s*,\\s*")).contains(audio.getString("format")))
			return false;
		String filter = ex.param("filter");
		if (filter != null) {
			for (String f : filter.split(",")) {
				Matcher m = BITRATE.matcher(f.trim());
				if (!m.matches())
					continue;
				int limit = Integer.parseInt(m.group(1));
				int bitrate = audio.getInt("bitrate");
				if (m.group(2).equals("-") ? bitrate > limit : bitrate < limit)
					return false;
			}
		}
		return true;
	}

	private List<String> presetsOf(HttpStandIn.Exchange ex) throws JSONException
	{
		String user = ex.param("username");
		String serial = String.valueOf(ex.param("serial"));
		if (user == null || user.isEmpty() || user.equals("null"))
			user = joined.get(serial);
		String key = user != null ? "user:" + user : "serial:" + serial;
		List<String> list = presets.get(key);
		if (list == null) {
			list = new ArrayList<String>();
			JSONArray seed = data.getJSONArray("presets");
			for (int i = 0; i < seed.length(); i++)
				list.add(seed.getString(i));
			presets.put(key, list);
		}
		return list;
	}

	private JSONObject showOfStation(String stationId) throws JSONException
	{
		for (JSONObject show : objects(data.getJSONArray("shows")))
			if (stationId.equals(show.optString("station")))
				return show;
		return null;
	}

	// ---- output

	private static void render(HttpStandIn.Exchange ex, Page p) throws IOException, JSONException
	{
		if ("json".equalsIgnoreCase(ex.param("render"))) {
			JSONObject head = new JSONObject().put("title", p.title).put("status", String.valueOf(p.status));
			if (p.fault != null)
				head.put("fault", p.fault);
			ex.send(200, "application/json; charset=utf-8", new JSONObject().put("head", head).put("body", p.body).toString());
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<opml version=\"1\">\n<head>\n");
		xml.append("<title>").append(escape(p.title)).append("</title>\n");
		xml.append("<status>").append(p.status).append("</status>\n");
		if (p.fault != null)
			xml.append("<fault>").append(escape(p.fault)).append("</fault>\n");
		xml.append("</head>\n<body>\n");
		outlines(xml, p.body);
		xml.append("</body>\n</opml>\n");
		ex.send(200, "text/xml; charset=utf-8", xml.toString());
	}

	private static void outlines(StringBuilder xml, JSONArray rows) throws JSONException
	{
		for (JSONObject row : objects(rows)) {
			xml.append("<outline");
			for (String key : keys(row))
				if (!key.equals("children") && !key.equals("element"))
					xml.append(' ').append(key).append("=\"").append(escape(row.getString(key))).append('"');
			if (row.has("children")) {
				xml.append(">\n");
				outlines(xml, row.getJSONArray("children"));
				xml.append("</outline>\n");
			} else {
				xml.append("/>\n");
			}
		}
	}

	// ---- helpers

	static List<JSONObject> objects(JSONArray array) throws JSONException
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static List<String> keys(JSONObject object)
	{
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = object.keys(); it.hasNext();)
			keys.add(it.next());
		return keys;
	}

	private static boolean contains(String text, String lowerCaseQuery)
	{
		return text.toLowerCase(Locale.ROOT).contains(lowerCaseQuery);
	}

	static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static double kilometres(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
