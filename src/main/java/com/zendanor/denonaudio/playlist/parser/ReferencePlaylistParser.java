/*
 * Base for parsers whose entries point to further playlists. parseReference fetches the entry's
 * "uri" attribute and parses that playlist into the same handler.
 */
package com.zendanor.denonaudio.playlist.parser;

import com.zendanor.denonaudio.playlist.exception.PlaylistException;
import com.zendanor.denonaudio.playlist.handler.PlaylistAttributes;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public abstract class ReferencePlaylistParser implements PlaylistParser {
    
    protected void parseReference(PlaylistAttributes attr, PlaylistHandler handler) {
        try {
            UrlPlaylistLoader loader = new UrlPlaylistLoader();
            
            loader.fetchAndParse(attr.getValue("uri"), handler);
        }
        catch(IOException | SAXException | PlaylistException ex) {
            // A reference that cannot be fetched or parsed is reported for that entry rather than
            // thrown. A null uri still escapes as IllegalArgumentException.
            handler.onReferenceFailed(attr);
        }    
    }
}
