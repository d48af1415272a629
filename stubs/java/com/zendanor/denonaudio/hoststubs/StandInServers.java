package com.zendanor.denonaudio.hoststubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stands in for the outside servers the code calls, whose names stubs/hosts points at 127.0.0.1:
 * opml.radiotime.com (StationDirectory), stream.example (StationStreams), ads.example
 * (AdCampaigns), lyrics.wikia.com (LyricsWiki) and maps.googleapis.com (GeocodeApi), on
 * 127.0.0.1 port 80 and, with TLS (certificate for opml.radiotime.com, maps.googleapis.com and
 * ads.example in stubs/tls/standin.p12), port 443. Data comes from stubs/data; paths are taken from the working directory, the project
 * root. Ports below 1024 need root (or CAP_NET_BIND_SERVICE).
 */
public final class StandInServers
{
	/** Password of stubs/tls/standin.p12, for its key and as the test JVM's trust store. */
	static final String TLS_PASSWORD = "standin";
	/** Set once the servers run, so that a class loader of its own (a Robolectric sandbox) starts none again. */
	private static final String STARTED = "com.zendanor.denonaudio.hoststubs.started";

	private StandInServers()
	{
	}

	/** Starts every stand-in on its first call, on daemon threads; later calls do nothing. */
	public static synchronized void start()
	{
		if (System.getProperty(STARTED) != null)
			return;
		try {
			File data = new File("stubs/data");
			Map<String, HttpStandIn.Handler> hosts = new HashMap<String, HttpStandIn.Handler>();
			JSONObject streams = json(new File(data, "streams.json"));
			hosts.put("opml.radiotime.com", new StationDirectory(json(new File(data, "directory.json")), streams));
			hosts.put("stream.example", new StationStreams(streams));
			hosts.put("ads.example", new AdCampaigns(json(new File(data, "ads.json"))));
			hosts.put("lyrics.wikia.com", new LyricsWiki(json(new File(data, "lyrics.json"))));
			hosts.put("maps.googleapis.com", new GeocodeApi(json(new File(data, "countries.json"))));

			InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] { 127, 0, 0, 1 });
			HttpStandIn.listen(new ServerSocket(80, 50, loopback), hosts, "stand-in http");

			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream("stubs/tls/standin.p12");
			try {
				keys.load(in, TLS_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, TLS_PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			HttpStandIn.listen(tls.getServerSocketFactory().createServerSocket(443, 50, loopback), hosts, "stand-in https");
		} catch (Exception e) {
			throw new IllegalStateException("Stand-in servers could not start (ports 80 and 443 on 127.0.0.1 need root): " + e, e);
		}
		System.setProperty(STARTED, "true");
	}

	private static JSONObject json(File file) throws Exception
	{
		return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
