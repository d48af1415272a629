/*
 * Checked error a Parser raises, carrying either a message or the underlying cause.
 */
package net.valbevio.streamscraper;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
