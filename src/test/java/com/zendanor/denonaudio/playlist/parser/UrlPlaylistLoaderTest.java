/*
 * Checks that UrlPlaylistLoader chooses a parser for ASX, M3U, M3U8, PLS and XSPF by the URI's
 * extension, or else by the MIME type, and reports each entry to a handler. The handler appends
 * "uri title" strings to entries, which parse() clears, fills and copies on each call. Every
 * format test must yield the same two entries, ONE_TWO. The last test serves playlists from a
 * local HTTP server to check fetching and the following of nested playlists.
 */
package com.zendanor.denonaudio.playlist.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.zendanor.denonaudio.playlist.exception.PlaylistException;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UrlPlaylistLoaderTest {

    /**
     * Each expected entry is its uri and title joined by a space, in playlist order.
     */
    private static final List<String> ONE_TWO = Arrays.asList(
            "http://radio.test/one.mp3 One", "http://radio.test/two.aac Two");

    private final List<String> entries = new ArrayList<String>();
    /**
     * Shared by parse() and the fetch tests; entries keeps what it got until parse() clears it.
     */
    private final PlaylistHandler handler = attr -> entries.add(attr.getValue("uri") + " " + attr.getValue("title"));

    private List<String> parse(String uri, String mime, String playlist) throws Exception {
        entries.clear();
        // The text goes in as UTF-8 bytes; a null mime leaves the choice to the URI alone.
        new UrlPlaylistLoader().parseStream(uri, mime, new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)), handler);
        // A copy, so the next parse() clearing entries doesn't change a result already returned.
        return new ArrayList<String>(entries);
    }

    /** The playlist is read once chosen by extension, once by MIME type (the URI has none). */
    private void assertOneTwo(String extension, String mime, String playlist) throws Exception {
        assertEquals(ONE_TWO, parse("file:///sdcard/list" + extension, null, playlist));
        // The appended charset parameter means the MIME match has to cope with parameters.
        assertEquals(ONE_TWO, parse("http://radio.test/list", mime + "; charset=UTF-8", playlist));
    }

    @Test
    public void asx() throws Exception {
        // Tags and attribute names come in mixed case, there are two Ref elements of which only
        // the first counts, and Title comes before or after Ref; the expected entries pin down all
        // three.
        assertOneTwo(".asx", "video/x-ms-asf", "<ASX version=\"3.0\"><Title>List</Title>"
                + "<Entry><Title>One</Title><Ref HREF=\"http://radio.test/one.mp3\"/><Ref href=\"http://radio.test/alt.mp3\"/></Entry>"
                + "<entry><ref href=\"http://radio.test/two.aac\"/><title>Two</title></entry></ASX>");
    }

    @Test
    public void m3u() throws Exception {
        // The MIME type is in mixed case, durations are -1 and 120, and a blank line sits between
        // entries; the title is the text after the comma.
        assertOneTwo(".m3u", "Audio/X-MpegURL", "#EXTM3U\n#EXTINF:-1,One\nhttp://radio.test/one.mp3\n\n"
                + "#EXTINF:120,Two\nhttp://radio.test/two.aac\n");
    }

    @Test
    public void m3u8() throws Exception {
        assertOneTwo(".m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXTINF:-1,One\nhttp://radio.test/one.mp3\n"
                + "#EXTINF:-1,Two\nhttp://radio.test/two.aac\n");
    }

    @Test
    public void pls() throws Exception {
        // File2 comes first, yet ONE_TWO expects One first, so the numbers set the order and not
        // the lines.
        String pls = "[playlist]\nFile2=http://radio.test/two.aac\nTitle2=Two\n"
                + "File1=http://radio.test/one.mp3\nTitle1=One\nLength1=-1\nNumberOfEntries=2\nVersion=2\n";
        assertOneTwo(".pls", "audio/x-scpls", pls);
        // the extension is read before the query
        assertEquals(ONE_TWO, parse("http://radio.test/list.pls?id=1", null, pls));
    }

    @Test
    public void xspf() throws Exception {
        // A namespaced XSPF, with the title before the location in one track and after it in the
        // other.
        assertOneTwo(".xspf", "application/xspf+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><title>List</title><trackList>"
                + "<track><location>http://radio.test/one.mp3</location><title>One</title></track>"
                + "<track><title>Two</title><location>http://radio.test/two.aac</location></track></trackList></playlist>");
    }

    @Test
    public void refusesUnknownFormat() {
        // Neither .txt nor text/plain chooses a parser.
        PlaylistException e = assertThrows(PlaylistException.class, () -> parse("http://radio.test/list.txt", "text/plain", "x"));
        assertEquals("Unsupported format", e.getMessage());
        // fetchAndParse gives the same message for a URI whose extension is unknown.
        e = assertThrows(PlaylistException.class, () -> new UrlPlaylistLoader().fetchAndParse("http://radio.test/list.txt", handler));
        assertEquals("Unsupported format", e.getMessage());
    }

    /**
     * A fetched M3U whose first entry is a PLS on the same server: the PLS's entries come in its
     * place. Its last entry, a PLS the server doesn't have, comes as it is.
     */
    @Test
    public void fetchesAndFollowsNestedPlaylists() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; base is built from the
        // port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        Map<String, String> pages = new HashMap<String, String>();
        // Three entries: a PLS on this server, a plain stream, and a PLS the server answers with
        // 404.
        pages.put("/list.m3u", "#EXTINF:-1,Nested\n" + base + "/nested.pls\n#EXTINF:-1,Three\nhttp://radio.test/three.mp3\n"
                + "#EXTINF:-1,Gone\n" + base + "/gone.pls\n");
        pages.put("/nested.pls", "[playlist]\nFile1=http://radio.test/one.mp3\nTitle1=One\nFile2=http://radio.test/two.aac\nTitle2=Two\n");
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = pages.getOrDefault(path, "Not found").getBytes(StandardCharsets.UTF_8);
            // A path not in pages gets a 404 with a short body; the exact body length is sent.
            exchange.sendResponseHeaders(pages.containsKey(path) ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            new UrlPlaylistLoader().fetchAndParse(base + "/list.m3u", handler);
        } finally {
            // Stopped in finally so a failing fetch doesn't leave the server bound.
            server.stop(0);
        }
        // The nested PLS's entries take its place at the front, so the expected list starts with
        // ONE_TWO.
        List<String> expected = new ArrayList<String>(ONE_TWO);
        expected.add("http://radio.test/three.mp3 Three");
        // The 404 PLS stays as an entry, with its own uri and the title the M3U gave it.
        expected.add(base + "/gone.pls Gone");
        assertEquals(expected, entries);
    }
}
