/*
 * Wraps android.util.Log with printf-style messages behind one static switch: every public method
 * logs only when enabled is true and otherwise returns 0 without formatting anything. The
 * formatted variants pass their message through format, which turns a null, empty or malformed
 * format into an empty string instead of throwing. The throwable variants log their message
 * exactly as given.
 */
package com.zendanor.denonaudio;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * AppLog class. That wraps the Log class.
 */
public class AppLog {

    /** tag used for format errors. */
    private static final String tag = Logger.class.getSimpleName();

    /** enabled. */
    private static boolean enabled = false;

    /**
     * Verbose log.
     */
    public static int verbose(final String tag, final String formatMessage, final Object... args) {
        // Returns the value Log.v reports, or 0 when logging is disabled; the message is only
        // built on the enabled path.
        return enabled ? android.util.Log.v(tag, format(formatMessage, args)) : 0;
    }

    /**
     * debug log.
     */
    public static int debug(final String tag, final String formatMessage, final Object... args) {
        return enabled ? android.util.Log.d(tag, format(formatMessage, args)) : 0;
    }

    /**
     * throwable debug log.
     */
    public static int debugThrowable(final String tag, final String message, final Throwable tr) {
        // The message is not run through format, so a percent sign in it is logged as is.
        return enabled ? android.util.Log.d(tag, message, tr) : 0;
    }

    /**
     * warning log.
     */
    public static int warn(final String tag, final String formatMessage, final Object... args) {
        return enabled ? android.util.Log.w(tag, format(formatMessage, args)) : 0;
    }

    /**
     * information log.
     */
    public static int info(final String tag, final String formatMessage, final Object... args) {
        return enabled ? android.util.Log.i(tag, format(formatMessage, args)) : 0;
    }

    /**
     * error log.
     */
    public static int error(final String tag, final String formatMessage, final Object... args) {
        return enabled ? android.util.Log.e(tag, format(formatMessage, args)) : 0;
    }

    /**
     * throwable error log.
     */
    public static int errorThrowable(final String tag, final String message, final Throwable tr) {
        return enabled ? android.util.Log.e(tag, message, tr) : 0;
    }

    /**
     * String.format method.<br/>
     * If format error occurred RuntimeException is logged as error
     * and return format as empty string. 
     */
    private static String format(final String formatMessage, final Object... args) {
        String message = "";
        try {
            // A null or empty format becomes an empty pattern and yields an empty message; this
            // call uses the default locale, unlike the Locale.US error report below.
            message = String.format(StringUtils.isEmpty(formatMessage) ? "" : formatMessage, args);
        } catch (final RuntimeException ex) {
            android.util.Log.e(tag, String.format(Locale.US, "format error. reason=%s, format=%s", ex.getMessage(), formatMessage));
            // Formatting an empty pattern gives an empty string, so after the error report the
            // caller logs an empty message.
            message = String.format("", formatMessage);
        }
        return message;
    }
}
