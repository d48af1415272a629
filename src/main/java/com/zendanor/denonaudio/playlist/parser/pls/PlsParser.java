/*
 * Reads a PLS playlist by collecting FileN and TitleN values into one PlaylistAttributes per
 * number. Only after the whole stream is read does it pass each numbered entry that has a uri to
 * parseReference.
 */
package com.zendanor.denonaudio.playlist.parser.pls;

import com.zendanor.denonaudio.playlist.handler.PlaylistAttributes;
import com.zendanor.denonaudio.playlist.handler.PlaylistHandler;
import com.zendanor.denonaudio.playlist.mime.PlaylistMimeTypes;
import com.zendanor.denonaudio.playlist.parser.ReferencePlaylistParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * "[playlist]" with FileN=uri and TitleN=title lines; entries are handed on in the order of N.
 */
public class PlsParser extends ReferencePlaylistParser {

    @Override
    public Collection<String> getMimeTypes() {
        return Collections.singletonList(PlaylistMimeTypes.AUDIO_X_SCPLS);
    }

    @Override
    public void parse(String uri, InputStream stream, PlaylistHandler handler) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        // A TreeMap orders by numeric value, so File10 comes after File2, unlike a string sort.
        Map<Integer, PlaylistAttributes> entries = new TreeMap<Integer, PlaylistAttributes>();
        String line;

        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            // Lines without '=', such as "[playlist]", are skipped; the split is at the first '=',
            // so a URI that contains '=' keeps it.
            if (eq == -1) continue;

            // Keys are lowercased, so "FILE1" and "file1" are the same; keys such as
            // NumberOfEntries or Length1 have neither prefix and are skipped.
            String key = line.substring(0, eq).trim().toLowerCase(Locale.ROOT);
            String value = line.substring(eq + 1).trim();
            String prefix = key.startsWith("file") ? "file" : key.startsWith("title") ? "title" : null;
            if (prefix == null) continue;

            int number;
            try {
                // A key with no number, such as "File", or with a non-numeric suffix is skipped;
                // "File-1" parses as -1 and sorts first.
                number = Integer.parseInt(key.substring(prefix.length()));
            } catch (NumberFormatException e) {
                continue;
            }

            PlaylistAttributes attr = entries.get(number);
            if (attr == null) {
                attr = new PlaylistAttributes();
                entries.put(number, attr);
            }
            // A repeated key overwrites the earlier value for that number.
            attr.setValue(prefix.equals("file") ? "uri" : "title", value);
        }

        for (PlaylistAttributes attr : entries.values()) {
            // Entries that only had a title are dropped.
            if (attr.getValue("uri") != null) parseReference(attr, handler);
        }
    }
}
