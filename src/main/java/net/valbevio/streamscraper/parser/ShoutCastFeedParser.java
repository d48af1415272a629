/*
 * Turns a ShoutCast-style status line, given as raw bytes, into a list holding at most one Stream.
 * parse decodes the bytes with the configured charset, silently dropping malformed or unmappable
 * input. parseSource then splits the text on commas into seven fields: current listeners, status,
 * peak listeners, max listeners, a fifth field that is skipped, bit rate, and current song. The
 * charset defaults to Shift_JIS and is read on each parse call, so setCharset affects later calls.
 */
package net.valbevio.streamscraper.parser;

import java.net.URI;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.LinkedList;
import java.util.List;

import net.valbevio.streamscraper.ParseException;
import net.valbevio.streamscraper.Parser;
import net.valbevio.streamscraper.Stream;
import net.valbevio.streamscraper.util.CharsetUtils;

/**
 * ShoutCastのフィード用のパーサです。
 */
public class ShoutCastFeedParser implements Parser {
    public static final String DEFAULT_CHARSET = "Shift_JIS";
    
    private String charset = DEFAULT_CHARSET;
    
    public ShoutCastFeedParser() {
    }
    
    private List<Stream> parseSource(URI baseUri, String source) throws ParseException {
        // The limit of 7 leaves the rest of the line, commas and all, in the last field, the
        // current song. A line with fewer than seven fields is rejected as an empty list.
        String[] s = source.split(",", 7);
        if (s.length != 7) {
            return new LinkedList<Stream>();
        }
        
        Stream stream = new Stream();
        stream.setUri(baseUri.resolve("/"));
        
        // A non-numeric count leaves that property unset on the stream, and parsing continues with
        // the next field.
        try {
            int listeners = Integer.parseInt(s[0]);
            stream.setCurrentListenerCount(listeners);
        } catch (NumberFormatException e) {
            /* ignore */
        }
        
        try {
            int status = Integer.parseInt(s[1]);
            // This ParseException is not a NumberFormatException, so it escapes the catch below. A
            // non-numeric status, however, is ignored.
            if (status == 0) {
                throw new ParseException("Server is down.");
            }
        } catch (NumberFormatException e) {
            /* ignore */
        }
        
        try {
            int peakListeners = Integer.parseInt(s[2]);
            stream.setPeakListenerCount(peakListeners);
        } catch (NumberFormatException e) {
            /* ignore */
        }
        
        try {
            int maxListeners = Integer.parseInt(s[3]);
            stream.setMaxListenerCount(maxListeners);
        } catch (NumberFormatException e) {
            /* ignore */
        }
        
        stream.setBitRate(s[5]);
        stream.setCurrentSong(s[6]);
        
        List<Stream> streams = new LinkedList<Stream>();
        streams.add(stream);
        return streams;
    }
    
    /**
     * 解析に使用される文字セット名を取得します。
     * @return 文字セット名
     */
    public String getCharset() {
        return charset;
    }

    @Override
    public List<Stream> parse(URI uri, byte[] src) throws ParseException {
        try {
            CharsetDecoder decoder = CharsetUtils.createDecoder(charset,
                    CodingErrorAction.IGNORE, CodingErrorAction.IGNORE);
            return parseSource(uri, CharsetUtils.decode(decoder, src));
        } catch (ParseException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure from decoding or parsing is wrapped so callers only see
            // ParseException.
            throw new ParseException(e);
        }
    }

    /**
     * 解析に使用される文字セット名を設定します。
     * @param charset 文字セット名
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }
}
