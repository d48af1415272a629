/*
 * Defines one playlist format. parse reads the stream and passes what it finds to the handler, and
 * getMimeTypes lets a loader match a content type to this parser.
 */
package com.zendanor.denonaudio.playlist.parser;

import com.zendanor.denonaudio.playlist.exception.PlaylistException;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import org.xml.sax.SAXException;

public interface PlaylistParser {

    /**
     * fetchAndParse passes the URL-decoded address as uri.
     */
    public void parse(String uri, InputStream stream, PlaylistHandler handler) throws IOException, SAXException, PlaylistException;

    /**
     * The MIME types of the format, as PlaylistMimeTypes.normalize gives them.
     */
    public Collection<String> getMimeTypes();
}
