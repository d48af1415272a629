/*
 * Fetches the current artist and title of an internet radio stream. It sends its own HTTP/1.0
 * request over a socket, follows redirects, and reads one in-band metadata block. connect must
 * succeed before getArtist or getTitle, which share a single readMetadata pass that skips metaInt
 * audio bytes, decodes the block and stores both values. The socket and input stream are fields
 * shared by open, readLine and readFully, and close clears both.
 */
package com.zendanor.denonaudio.radio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Reads the title a radio stream sends in-band (ICY / SHOUTcast metadata). connect() asks for the
 * stream with "Icy-MetaData: 1" and reads the metadata interval from the answer; the first call to
 * getArtist() or getTitle() reads the first metadata block and closes the stream. The request is
 * written by hand over a socket, as SHOUTcast v1 servers answer "ICY 200 OK", which HTTP clients
 * reject.
 */
public class RadioMetadataReader {
	private static final int TIMEOUT = 10000;
	/**
	 * Allows 5 redirects, so connect makes at most 6 requests.
	 */
	private static final int MAX_REDIRECTS = 5;
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final URL url;
	private Socket socket;
	private InputStream in;
	/**
	 * 0 means the server sent no icy-metaint, and no metadata block is read.
	 */
	private int metaInt = 0;
	private boolean metadataRead = false;
	private String artist;
	private String title;

	public RadioMetadataReader(URL url) {
		this.url = url;
	}

	public void connect() throws IOException {
		URL target = url;
		// i runs from 0 to MAX_REDIRECTS, which covers the first request plus up to 5 redirected
		// ones; a sixth redirect ends the loop with the exception below.
		for (int i = 0; i <= MAX_REDIRECTS; i++) {
			open(target);
			String status = readLine();
			int code = parseStatusCode(status);
			Map<String, String> headers = readHeaders();
			String location = headers.get("location");
			if (code >= 300 && code < 400 && location != null) {
				close();
				// Resolved against the current target, so a relative Location such as "/stream"
				// keeps the host and port.
				target = new URL(target, location);
				continue;
			}
			// A 3xx answer without a Location header also lands here and is reported as an error.
			if (code != 200) {
				close();
				throw new IOException("Stream answered: " + status);
			}
			String interval = headers.get("icy-metaint");
			try {
				// The socket stays open on success with the audio bytes after the headers still
				// unread, which readMetadata depends on.
				metaInt = interval != null ? Integer.parseInt(interval.trim()) : 0;
			} catch (NumberFormatException e) {
				close();
				throw new IOException("Bad icy-metaint: " + interval);
			}
			return;
		}
		throw new IOException("Too many redirects: " + url);
	}

	public String getArtist() throws IOException {
		readMetadata();
		return artist;
	}

	public String getTitle() throws IOException {
		readMetadata();
		return title;
	}

	private void open(URL target) throws IOException {
		boolean https = "https".equalsIgnoreCase(target.getProtocol());
		if (!https && !"http".equalsIgnoreCase(target.getProtocol())) {
			throw new IOException("Not an http stream: " + target);
		}
		String host = target.getHost();
		// A URL without a port uses its protocol's default, 80 for http and 443 for https.
		int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
		Socket plain = new Socket();
		plain.connect(new InetSocketAddress(host, port), TIMEOUT);
		plain.setSoTimeout(TIMEOUT);
		// TLS is layered over the plain socket after it has connected, so the connect timeout
		// above applies to https too; autoClose true makes closing the TLS socket close the plain
		// one.
		socket = https ? ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true)
				: plain;
		// getFile includes the query string; an empty path becomes "/".
		String file = target.getFile().length() > 0 ? target.getFile() : "/";
		StringBuilder request = new StringBuilder();
		request.append("GET ").append(file).append(" HTTP/1.0\r\n");
		request.append("Host: ").append(host);
		// The Host header carries a port only when the URL names one.
		if (target.getPort() != -1) {
			request.append(':').append(target.getPort());
		}
		request.append("\r\n");
		String agent = System.getProperty("http.agent");
		if (agent != null) {
			request.append("User-Agent: ").append(agent).append("\r\n");
		}
		// Asks the server to interleave metadata blocks with the audio; a server that does so
		// sends icy-metaint in its answer.
		request.append("Icy-MetaData: 1\r\n");
		// An HTTP/1.0 request rules out a chunked reply, so the body is the raw stream whose bytes
		// readMetadata counts.
		request.append("Connection: close\r\n\r\n");
		OutputStream out = socket.getOutputStream();
		// Latin-1 maps each char to one byte, matching how readLine decodes the answer.
		out.write(request.toString().getBytes(LATIN1));
		out.flush();
		in = socket.getInputStream();
	}

	/**
	 * "ICY 200 OK" and "HTTP/1.x 200 OK" both give 200.
	 */
	private int parseStatusCode(String status) throws IOException {
		// Example: "ICY 200 OK" splits into ICY, 200 and OK, and gives 200; a null status from a
		// stream that closed at once gives no parts and is rejected.
		String[] parts = status != null ? status.trim().split("\\s+") : new String[0];
		if (parts.length < 2 || !(parts[0].equals("ICY") || parts[0].startsWith("HTTP/"))) {
			close();
			throw new IOException("Not a stream answer: " + status);
		}
		try {
			return Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			close();
			throw new IOException("Not a stream answer: " + status);
		}
	}

	/**
	 * Header names in lower case, up to the empty line that ends them.
	 */
	private Map<String, String> readHeaders() throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		String line;
		// Stops at the blank line after the headers and leaves the stream at the first body byte;
		// at end of stream it returns the headers it has.
		while ((line = readLine()) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				// Example: "icy-metaint: 16000" gives the key "icy-metaint" and the value "16000";
				// a repeated header keeps only its last value, and lines with no name before the
				// colon are skipped.
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
			}
		}
		return headers;
	}

	/**
	 * One header line without its line end; null at the end of the stream.
	 */
	private String readLine() throws IOException {
		// Reading byte by byte, with no buffered reader, leaves every byte after the header block
		// in the socket stream for readMetadata to count.
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		// A bare line end returns "", which ends readHeaders; only end of stream with nothing read
		// returns null.
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), LATIN1);
	}

	/**
	 * The block follows metaInt bytes of audio: one length byte (times 16), then text such as
	 * "StreamTitle='Artist - Title';StreamUrl='';".
	 */
	private void readMetadata() throws IOException {
		if (metadataRead) {
			return;
		}
		if (in == null) {
			throw new IOException("Not connected: " + url);
		}
		// Set before reading, so a read that throws is not repeated; later calls return the stored
		// values, which are null if parsing never ran.
		metadataRead = true;
		try {
			if (metaInt <= 0) {
				return;
			}
			// Example: with icy-metaint 16000, the first 16000 bytes are audio and are discarded;
			// the next byte, say 3, announces 48 bytes of text, and 0 means an empty block that
			// leaves both fields null.
			readFully(metaInt);
			int length = in.read();
			if (length == -1) {
				throw new IOException("Stream ended before its metadata");
			}
			// Any bytes after the closing quote, padding among them, are ignored, because
			// parseStreamTitle searches for the quote.
			parseStreamTitle(new String(readFully(length * 16), UTF8));
		} finally {
			close();
		}
	}

	private byte[] readFully(int count) throws IOException {
		// count is either metaInt or the length byte times 16, which is at most 255 × 16 = 4080
		// for a metadata block.
		byte[] buffer = new byte[count];
		int done = 0;
		while (done < count) {
			int n = in.read(buffer, done, count - done);
			if (n == -1) {
				throw new IOException("Stream ended early");
			}
			done += n;
		}
		return buffer;
	}

	/**
	 * "Artist - Title" splits at the first " - "; a title without it leaves the artist null.
	 */
	private void parseStreamTitle(String block) {
		String key = "StreamTitle='";
		int start = block.indexOf(key);
		if (start < 0) {
			return;
		}
		start += key.length();
		int end = block.indexOf("';", start);
		if (end < 0) {
			// Used when the value is not followed by "';": the last quote in the block ends it,
			// and if that quote is the opening one, end is start − 1 and nothing is parsed.
			end = block.lastIndexOf('\'');
		}
		if (end < start) {
			return;
		}
		String streamTitle = block.substring(start, end).trim();
		// Example: "A - B - C" gives artist "A" and title "B - C"; a trimmed title that starts
		// with "- " contains no " - " and stays whole.
		int dash = streamTitle.indexOf(" - ");
		if (dash >= 0) {
			artist = emptyToNull(streamTitle.substring(0, dash));
			title = emptyToNull(streamTitle.substring(dash + 3));
		} else {
			// Without a separator the artist keeps its current value, null for a fresh reader.
			title = emptyToNull(streamTitle);
		}
	}

	private static String emptyToNull(String text) {
		text = text.trim();
		return text.length() > 0 ? text : null;
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		// Clearing in means that getArtist or getTitle before a successful connect, or after a
		// failed one, throws the Not connected exception.
		socket = null;
		in = null;
	}
}
