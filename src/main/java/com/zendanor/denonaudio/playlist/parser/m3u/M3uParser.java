/*
 * Reads an M3U playlist line by line in the charset getCharset gives, and passes each URI line to
 * parseReference with the title from the #EXTINF line before it, if any. The pending title is the
 * only state carried from one line to the next.
 */
package com.zendanor.denonaudio.playlist.parser.m3u;

import com.zendanor.denonaudio.playlist.handler.PlaylistAttributes;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;
import com.zendanor.denonaudio.playlist.mime.PlaylistMimeTypes;
import com.zendanor.denonaudio.playlist.parser.ReferencePlaylistParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

/**
 * One URI per line; lines starting with '#' are comments, except "#EXTINF:length,title", which
 * gives the title of the next URI.
 */
public class M3uParser extends ReferencePlaylistParser {

    @Override
    public Collection<String> getMimeTypes() {
        return Arrays.asList(PlaylistMimeTypes.AUDIO_X_MPEGURL, PlaylistMimeTypes.AUDIO_MPEGURL);
    }

    /**
     * Plain M3U is Latin-1; M3U8 is the same format in UTF-8.
     */
    protected Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }

    @Override
    public void parse(String uri, InputStream stream, PlaylistHandler handler) throws IOException {
        // The charset is taken from getCharset, so a subclass can change the decoding without
        // touching the parsing.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, getCharset()));
        String title = null;
        String line;

        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Whitespace around each line is dropped and blank lines are skipped.
            if (line.isEmpty()) continue;
            if (line.startsWith("#")) {
                int comma = line.indexOf(',');
                if (line.startsWith("#EXTINF:") && comma != -1) {
                    // Example: "#EXTINF:123,Radio One" gives the title "Radio One"; the split is
                    // at the first comma, so a title may itself contain commas, and an #EXTINF
                    // with no comma sets nothing.
                    title = line.substring(comma + 1).trim();
                }
                continue;
            }

            PlaylistAttributes attr = new PlaylistAttributes();
            attr.setValue("uri", line);
            if (title != null) attr.setValue("title", title);
            // Resetting here makes a title apply to one URI only; other comment lines between the
            // #EXTINF and the URI do not clear it.
            title = null;
            parseReference(attr, handler);
        }
    }
}
