/*
 * Reads an XSPF playlist with a SAX parser whose anonymous handler builds one PlaylistAttributes
 * per track and passes it to parseReference at the track's end tag. The handler keeps the open
 * track and the text seen since the last start tag. Elements outside a track are ignored.
 */
package com.zendanor.denonaudio.playlist.parser.xspf;

import com.zendanor.denonaudio.playlist.handler.PlaylistAttributes;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;
import com.zendanor.denonaudio.playlist.mime.PlaylistMimeTypes;
import com.zendanor.denonaudio.playlist.parser.ReferencePlaylistParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * &lt;playlist&gt;&lt;trackList&gt;&lt;track&gt;&lt;location/&gt;&lt;title/&gt;&lt;/track&gt;...
 * Of several locations in a track (alternatives of one resource) the first is handed on, with the
 * track's title.
 */
public class XspfParser extends ReferencePlaylistParser {

    @Override
    public Collection<String> getMimeTypes() {
        return Collections.singletonList(PlaylistMimeTypes.APPLICATION_XSPF_XML);
    }

    @Override
    public void parse(String uri, InputStream stream, final PlaylistHandler handler) throws IOException, SAXException {
        DefaultHandler xspfHandler = new DefaultHandler() {
            private PlaylistAttributes track;
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String namespace, String localName, String qName, Attributes attributes) {
                // Cleared at every start tag, so a location or title end tag sees only the text
                // after the innermost start tag before it.
                text.setLength(0);
                // Names are compared exactly, so case matters here, unlike in AsxParser, and a
                // prefixed name such as "x:track" does not match.
                if (qName.equals("track")) track = new PlaylistAttributes();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String namespace, String localName, String qName) {
                // Outside a track, the playlist-level title and location among them, end tags
                // change nothing.
                if (track == null) return;

                // Only the first location sets the uri; an empty location sets it to the empty
                // string, which still counts as set.
                if (qName.equals("location") && track.getValue("uri") == null) {
                    track.setValue("uri", text.toString().trim());
                }
                else if (qName.equals("title")) {
                    // A later title within the same track replaces an earlier one.
                    track.setValue("title", text.toString().trim());
                }
                else if (qName.equals("track")) {
                    // A track with no location is dropped; resetting track makes end tags after it
                    // ignored until the next track starts.
                    if (track.getValue("uri") != null) parseReference(track, handler);
                    track = null;
                }
            }
        };

        try {
            SAXParserFactory.newInstance().newSAXParser().parse(stream, xspfHandler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }
}
