package com.zendanor.denonaudio.hoststubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the web servers behind the hosts the code calls: one listener (plain or TLS)
 * that reads each HTTP request and hands it to the stand-in of the host its Host header names.
 * One request per connection; answers close the connection.
 */
final class HttpStandIn
{
	interface Handler
	{
		void handle(Exchange ex) throws IOException;
	}

	static void listen(final ServerSocket server, final Map<String, Handler> hosts, String name)
	{
		Thread acceptor = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread t = new Thread(new Runnable() {
							public void run() {
								serve(socket, hosts);
							}
						}, "stand-in request");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// the next accept goes on
					}
				}
			}
		}, name);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void serve(Socket socket, Map<String, Handler> hosts)
	{
		try {
			socket.setSoTimeout(15000);
			Exchange ex = Exchange.read(socket);
			if (ex != null) {
				Handler handler = hosts.get(ex.host);
				if (handler == null)
					ex.send(404, "text/plain", "No stand-in for host " + ex.host);
				else
					handler.handle(ex);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** One request and the means to answer it. */
	static final class Exchange
	{
		String method;
		String path;
		String host;
		/**
		 * A header sent more than once keeps only its last value here, whereas an HTTP server sees
		 * all of them.
		 */
		final Map<String, String> headers = new HashMap<String, String>();
		/** Query (and form body) parameters as sent, name and value decoded, in order. */
		final List<String[]> params = new ArrayList<String[]>();
		final OutputStream out;

		private Exchange(OutputStream out)
		{
			this.out = out;
		}

		static Exchange read(Socket socket) throws IOException
		{
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String requestLine = readLine(in);
			if (requestLine == null || requestLine.isEmpty())
				return null;
			Exchange ex = new Exchange(socket.getOutputStream());
			String[] parts = requestLine.split(" ");
			if (parts.length < 2)
				return null;
			ex.method = parts[0].toUpperCase(Locale.ROOT);
			String target = parts[1];
			String line;
			while ((line = readLine(in)) != null && !line.isEmpty()) {
				int colon = line.indexOf(':');
				if (colon > 0)
					ex.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			String host = ex.header("host");
			host = host == null ? "" : host.toLowerCase(Locale.ROOT);
			ex.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
			int q = target.indexOf('?');
			ex.path = decode(q < 0 ? target : target.substring(0, q), false);
			if (q >= 0)
				ex.addParams(target.substring(q + 1));
			// A body is read only when Content-Length is given. Unlike an HTTP/1.1 server, a
			// chunked body (Transfer-Encoding: chunked) is not decoded, so its form parameters are
			// lost.
			String length = ex.header("content-length");
			if (length != null) {
				byte[] body = new byte[Integer.parseInt(length)];
				int n = 0;
				while (n < body.length) {
					int r = in.read(body, n, body.length - n);
					if (r < 0)
						break;
					n += r;
				}
				String type = ex.header("content-type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded"))
					ex.addParams(new String(body, 0, n, StandardCharsets.UTF_8));
			}
			return ex;
		}

		private static String readLine(InputStream in) throws IOException
		{
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1 && c != '\n') {
				if (c != '\r')
					line.write(c);
				if (line.size() > 16384)
					throw new IOException("header line too long");
			}
			if (c == -1 && line.size() == 0)
				return null;
			return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
		}

		private void addParams(String query)
		{
			for (String pair : query.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.add(new String[] { decode(name, true), decode(value, true) });
			}
		}

		private static String decode(String s, boolean plusIsSpace)
		{
			try {
				return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		String header(String name)
		{
			return headers.get(name);
		}

		/** The first value of a parameter, its name matched in any letter case; null if absent. */
		String param(String name)
		{
			for (String[] p : params)
				if (p[0].equalsIgnoreCase(name))
					return p[1];
			return null;
		}

		void send(int status, String contentType, String body) throws IOException
		{
			send(status, contentType, body.getBytes(StandardCharsets.UTF_8));
		}

		void send(int status, String contentType, byte[] body) throws IOException
		{
			String head = "HTTP/1.1 " + status + " " + reason(status) + "\r\n"
					+ "Content-Type: " + contentType + "\r\n"
					+ "Content-Length: " + body.length + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			if (!method.equals("HEAD"))
				out.write(body);
			out.flush();
		}

		static String reason(int status)
		{
			switch (status) {
			case 200: return "OK";
			case 400: return "Bad Request";
			case 403: return "Forbidden";
			case 404: return "Not Found";
			case 503: return "Service Unavailable";
			// Other statuses get "Status N" rather than their standard reason phrase; for example,
			// 500 gives "Status 500" where HTTP names it "Internal Server Error".
			default: return "Status " + status;
			}
		}
	}
}
