/*
 * Turns raw page bytes and their URI into streams, or throws ParseException.
 */
package net.valbevio.streamscraper;

import java.net.URI;
import java.util.List;

/**
 * Reads the streams a server's status page describes.
 */
public interface Parser {

    public List<Stream> parse(URI uri, byte[] src) throws ParseException;
}
