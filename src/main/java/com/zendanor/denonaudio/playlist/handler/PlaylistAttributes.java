/*
 * Holds one playlist entry as a map from attribute name to value; the parsers fill it and pass it
 * on to parseReference.
 */
package com.zendanor.denonaudio.playlist.handler;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of one playlist entry: "uri" and, where the playlist gives one, "title".
 */
public class PlaylistAttributes {

    private final Map<String, String> values = new HashMap<String, String>();

    public String getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }
}
