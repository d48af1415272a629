/*
 * Reuses the line parsing of M3uParser unchanged and swaps only the MIME types it claims and the
 * charset it decodes with.
 */
package com.zendanor.denonaudio.playlist.parser.m3u8;

import com.zendanor.denonaudio.playlist.mime.PlaylistMimeTypes;
import com.zendanor.denonaudio.playlist.parser.m3u.M3uParser;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

/**
 * M3U in UTF-8.
 */
public class M3u8Parser extends M3uParser {

    @Override
    public Collection<String> getMimeTypes() {
        return Arrays.asList(PlaylistMimeTypes.APPLICATION_VND_APPLE_MPEGURL, PlaylistMimeTypes.APPLICATION_X_MPEGURL);
    }

    @Override
    protected Charset getCharset() {
        // Overriding this is enough, because M3uParser.parse reads its charset through getCharset.
        return StandardCharsets.UTF_8;
    }
}
