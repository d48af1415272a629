/*
 * Reads an ASX playlist with a SAX parser and passes each entry to parseReference as a
 * PlaylistAttributes holding its uri and title. An anonymous SAX handler keeps the entry being
 * built and the text of the current element. An entry starts at its start tag and is passed on at
 * its end tag. entryref elements are passed on at once, whether or not an entry is open.
 */
package com.zendanor.denonaudio.playlist.parser.asx;

import com.zendanor.denonaudio.playlist.handler.PlaylistAttributes;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;
import com.zendanor.denonaudio.playlist.mime.PlaylistMimeTypes;
import com.zendanor.denonaudio.playlist.parser.ReferencePlaylistParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * &lt;asx&gt;&lt;entry&gt;&lt;title/&gt;&lt;ref href/&gt;&lt;/entry&gt;&lt;entryref href/&gt;&lt;/asx&gt;.
 * Element and attribute names are case-insensitive. Of several refs in an entry (alternatives of
 * one stream) the first is handed on, with the entry's title.
 */
public class AsxParser extends ReferencePlaylistParser {

    @Override
    public Collection<String> getMimeTypes() {
        return Arrays.asList(PlaylistMimeTypes.VIDEO_X_MS_ASF, PlaylistMimeTypes.AUDIO_X_MS_WAX, PlaylistMimeTypes.VIDEO_X_MS_WVX);
    }

    @Override
    public void parse(String uri, InputStream stream, final PlaylistHandler handler) throws IOException, SAXException {
        DefaultHandler asxHandler = new DefaultHandler() {
            private PlaylistAttributes entry;
            private final StringBuilder text = new StringBuilder();

            @Override
            public void startElement(String namespace, String localName, String qName, Attributes attributes) {
                // Text is collected per element and cleared at each start tag, so at a title's end
                // tag the buffer holds only the text seen since the last start tag.
                text.setLength(0);
                if (qName.equalsIgnoreCase("entry")) {
                    entry = new PlaylistAttributes();
                }
                else if (qName.equalsIgnoreCase("ref") && entry != null && entry.getValue("uri") == null) {
                    // Only the first ref with an href sets the uri; a ref without href stores
                    // null, which leaves the next ref free to fill it, and a ref outside an entry
                    // is ignored.
                    entry.setValue("uri", getHref(attributes));
                }
                else if (qName.equalsIgnoreCase("entryref") && getHref(attributes) != null) {
                    // An entryref inside an entry is passed on before that entry, because it is
                    // handled at its own start tag.
                    PlaylistAttributes attr = new PlaylistAttributes();
                    attr.setValue("uri", getHref(attributes));
                    parseReference(attr, handler);
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            @Override
            public void endElement(String namespace, String localName, String qName) {
                if (qName.equalsIgnoreCase("title") && entry != null) {
                    // A title outside any entry, such as the playlist's own, is dropped because
                    // entry is null there.
                    entry.setValue("title", text.toString().trim());
                }
                else if (qName.equalsIgnoreCase("entry")) {
                    // An entry whose refs all lacked an href is dropped without a call; resetting
                    // entry makes refs and titles after it ignored until the next entry.
                    if (entry.getValue("uri") != null) parseReference(entry, handler);
                    entry = null;
                }
            }
        };

        try {
            // The factory is not namespace-aware by default, so qName is the name as written, and
            // the case-insensitive compares apply to it.
            SAXParserFactory.newInstance().newSAXParser().parse(stream, asxHandler);
        } catch (ParserConfigurationException e) {
            // Wrapping keeps parse's declared exceptions to IOException and SAXException.
            throw new SAXException(e);
        }
    }

    private static String getHref(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            // The first attribute named href in any letter case wins; its value is trimmed, and
            // null means the element had none.
            if (attributes.getQName(i).equalsIgnoreCase("href")) return attributes.getValue(i).trim();
        }
        return null;
    }
}
