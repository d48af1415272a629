/*
 * Feeds ShoutCastFeedParser the comma-separated status line that a ShoutCast server's 7.html page
 * serves, encoded in Shift_JIS, and checks the resulting Stream's listener counts, bit rate and
 * current song.
 */
package net.valbevio.streamscraper.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.List;

import net.valbevio.streamscraper.ParseException;
import net.valbevio.streamscraper.Stream;

import org.junit.Test;

public class ShoutCastFeedParserTest {

    @Test
    public void readsStatusLineAndRejectsBadOnes() throws Exception {
        ShoutCastFeedParser parser = new ShoutCastFeedParser();
        URI uri = URI.create("http://radio.test:8000/7.html");

        // Fields go by position: 12 current listeners, 1 stream status, 40 peak, 100 max, 30
        // unique, 128 bit rate, and the rest is the song.
        List<Stream> streams = parser.parse(uri, "12,1,40,100,30,128,Artist - 曲".getBytes("Shift_JIS"));
        assertEquals(1, streams.size());
        Stream stream = streams.get(0);
        assertEquals(12, stream.getCurrentListenerCount());
        assertEquals(40, stream.getPeakListenerCount());
        assertEquals(100, stream.getMaxListenerCount());
        assertEquals("128", stream.getBitRate());
        assertEquals("Artist - 曲", stream.getCurrentSong());

        // the song's own commas stay in the song
        assertEquals("Artist - Song, Part 2",
                parser.parse(uri, "12,1,40,100,30,128,Artist - Song, Part 2".getBytes("Shift_JIS")).get(0).getCurrentSong());
        // A line with only three fields gives an empty list, not an error.
        assertTrue(parser.parse(uri, "12,1,40".getBytes("Shift_JIS")).isEmpty());
        // With the first two fields 0 (no listeners, stream status 0), the parser throws
        // ParseException instead.
        assertThrows(ParseException.class, () -> parser.parse(uri, "0,0,40,100,30,128,Song".getBytes("Shift_JIS")));
    }
}
