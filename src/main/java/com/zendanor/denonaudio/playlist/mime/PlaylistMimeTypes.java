/*
 * Names the playlist MIME types that each parser claims, and gives a normalized form for comparing
 * a content type against them.
 */
package com.zendanor.denonaudio.playlist.mime;

import java.util.Locale;

public class PlaylistMimeTypes {

    public static final String VIDEO_X_MS_ASF = "video/x-ms-asf";
    public static final String AUDIO_X_MS_WAX = "audio/x-ms-wax";
    public static final String VIDEO_X_MS_WVX = "video/x-ms-wvx";
    public static final String AUDIO_X_MPEGURL = "audio/x-mpegurl";
    public static final String AUDIO_MPEGURL = "audio/mpegurl";
    public static final String APPLICATION_VND_APPLE_MPEGURL = "application/vnd.apple.mpegurl";
    public static final String APPLICATION_X_MPEGURL = "application/x-mpegurl";
    public static final String AUDIO_X_SCPLS = "audio/x-scpls";
    public static final String APPLICATION_XSPF_XML = "application/xspf+xml";

    /**
     * MIME types are case-insensitive: "Audio/X-MpegURL " becomes "audio/x-mpegurl".
     */
    public static String normalize(String mimeType) {
        // Locale.ROOT keeps the lowercasing independent of the device language, where the Turkish
        // locale would map "I" to a dotless i; a null argument throws NullPointerException.
        return mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
