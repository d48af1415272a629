/*
 * Serves each request from the mount table in data: handle strips the leading slash and any .pls
 * or .m3u suffix, looks the name up under "mounts", answers 404 when it is absent, and rethrows
 * JSON errors as IOException. stream writes a raw HTTP/1.0 head, then loops, sending
 * tenth-of-a-second chunks cut from one repeating frame and inserting a metadata block whenever
 * untilMeta reaches zero. The loop ends only when the thread is interrupted or a write throws.
 */
package com.zendanor.denonaudio.hoststubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the stations' stream servers (stream.example), from stubs/data/streams.json.
 * /MOUNT is the station's stream: HTTP/1.0 200 with audio/mpeg (audio/aacp for aac) and silent
 * frames sent at the station's bitrate. A request with "Icy-MetaData: 1" gets "icy-metaint" and,
 * every metaint bytes, a block "StreamTitle='Artist - Title';" whose song moves on through the
 * mount's list every songSeconds. A mount with a status answers that HTTP error.
 * /MOUNT.pls and /MOUNT.m3u are playlists whose one entry is the mount's stream.
 * HEAD gets the headers alone.
 */
final class StationStreams implements HttpStandIn.Handler
{
	private final JSONObject data;

	StationStreams(JSONObject data)
	{
		this.data = data;
	}

	public void handle(HttpStandIn.Exchange ex) throws IOException
	{
		try {
			String name = ex.path.startsWith("/") ? ex.path.substring(1) : ex.path;
			String playlist = null;
			if (name.endsWith(".pls") || name.endsWith(".m3u")) {
				playlist = name.substring(name.length() - 3);
				name = name.substring(0, name.length() - 4);
			}
			JSONObject mount = data.getJSONObject("mounts").optJSONObject(name);
			if (mount == null) {
				ex.send(404, "text/plain", "No such mount: " + ex.path);
				return;
			}
			String stream = "http://" + ex.host + "/" + name;
			String title = mount.getString("name");
			if ("pls".equals(playlist))
				ex.send(200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=" + title
						+ "\nLength1=-1\nVersion=2\n");
			else if ("m3u".equals(playlist))
				ex.send(200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + title + "\n" + stream + "\n");
			else if (mount.optInt("status", 200) != 200)
				ex.send(mount.getInt("status"), "text/plain", title + " is off the air");
			else
				stream(ex, mount);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void stream(HttpStandIn.Exchange ex, JSONObject mount) throws IOException, JSONException
	{
		boolean aac = mount.getString("format").equalsIgnoreCase("aac");
		int bitrate = mount.getInt("bitrate");
		int metaint = data.getInt("metaint");
		boolean metadata = "1".equals(ex.header("icy-metadata"));
		String head = "HTTP/1.0 200 OK\r\n"
				+ "Content-Type: " + (aac ? "audio/aacp" : "audio/mpeg") + "\r\n"
				+ "icy-name: " + mount.getString("name") + "\r\n"
				+ "icy-br: " + bitrate + "\r\n"
				+ (metadata ? "icy-metaint: " + metaint + "\r\n" : "")
				+ "Cache-Control: no-cache\r\n\r\n";
		OutputStream out = ex.out;
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		if (ex.method.equals("HEAD"))
			return;

		byte[] frame = aac ? adtsFrame(bitrate) : mp3Frame(bitrate);
		int bytesPerSecond = bitrate * 1000 / 8;
		int chunk = Math.max(1, bytesPerSecond / 10);
		long sent = 0;
		int framePos = 0;
		int untilMeta = metaint;
		while (true) {
			int n = metadata ? Math.min(chunk, untilMeta) : chunk;
			byte[] audio = new byte[n];
			for (int i = 0; i < n; i++) {
				audio[i] = frame[framePos];
				framePos = (framePos + 1) % frame.length;
			}
			out.write(audio);
			sent += n;
			untilMeta -= n;
			if (metadata && untilMeta == 0) {
				out.write(metadataBlock(mount.getJSONArray("songs")));
				untilMeta = metaint;
			}
			out.flush();
			// the first metaint bytes go at once, the rest at the bitrate (a tenth of a second each)
			if (sent > metaint) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private byte[] metadataBlock(JSONArray songs) throws JSONException
	{
		String title = "";
		if (songs.length() > 0) {
			long period = data.getInt("songSeconds") * 1000L;
			title = songs.getString((int) ((java.time.Instant.now().toEpochMilli() / period) % songs.length()));
		}
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int blocks = (text.length + 15) / 16;
		byte[] block = new byte[1 + blocks * 16];
		block[0] = (byte) blocks;
		System.arraycopy(text, 0, block, 1, text.length);
		return block;
	}

	/** A silent MPEG-1 Layer III frame, 44.1 kHz stereo. */
	private static byte[] mp3Frame(int bitrate)
	{
		int[] rates = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int index = 9;
		for (int i = 1; i < rates.length; i++)
			if (rates[i] == bitrate)
				index = i;
		byte[] frame = new byte[144000 * rates[index] / 44100];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) (index << 4);
		frame[3] = (byte) 0x04;
		return frame;
	}

	/** An ADTS frame (AAC LC, 44.1 kHz stereo) with an empty payload. */
	private static byte[] adtsFrame(int bitrate)
	{
		int length = bitrate * 1000 / 8 * 1024 / 44100;
		byte[] frame = new byte[length];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xF1;
		frame[2] = (byte) 0x50;
		frame[3] = (byte) (0x80 | ((length >> 11) & 0x03));
		frame[4] = (byte) ((length >> 3) & 0xFF);
		frame[5] = (byte) (((length & 0x07) << 5) | 0x1F);
		frame[6] = (byte) 0xFC;
		return frame;
	}
}
