package com.zendanor.denonaudio.radio;

import com.zendanor.denonaudio.AppLog;
import com.zendanor.denonaudio.utils.MediaUtils;

// STATIC CLASS: This checks the playlist files for correctness. 
public class PlaylistChecker
{

    public static String mimeTypeCache = null;

    public static String prefixOf(String url) {
        // Takes the first four characters. A URL shorter than four characters throws
        // StringIndexOutOfBoundsException.
        return url.substring(0, 4);
    }



    /**
     * A null MIME type, e.g. when no answer arrives, and any type containing "asf" both count as
     * not playable.
     */
    public static boolean isPlayableStream(String url) {

        String strMimeType;
        boolean couldPlay = true;

        // do we have an actual stream? or some other sort of file?
        strMimeType = MediaUtils.getMimeType(url);

        logDebug("MIME Type: " + strMimeType);

        if (strMimeType != null) {
            if (strMimeType.contains("asf") == true) {
                AppLog.error("PlaylistCleaner", "Unsupported Stream: " + strMimeType);
                couldPlay = false;
            }
            else {
                // this should play fine.
                AppLog.info("PlaylistCleaner", "We should be able to play this: " + strMimeType);
            }
        }
        else {
            AppLog.error("PlaylistCleaner", "Error: Mimetype is null! Possible connection timeout?");
            couldPlay = false;
        }

        return couldPlay;
    }


    static String getExtension(String path) {
        String fileName = path;

        int dotIndex = fileName.lastIndexOf(".");
        // A trailing dot gives null, e.g. "list." gives null and "a.m3u" gives "m3u". Only the
        // last dot counts, even inside a directory name.
        if ((dotIndex != -1) && (dotIndex + 1 < fileName.length())) {
            fileName = fileName.substring(dotIndex + 1);
        }
        else {
            fileName = null;
        }

        return fileName;
    }

    /**
     * @param path path to check
     * @return true if the file looks like a playlist file
     */
    public static boolean isPlaylistFile(String path) {

        boolean isPlaylistFile = false;

        String extension = getExtension(path);

        if (extension != null) {
            // Only the m3u and pls extensions match, in any letter case.
            if (extension.equalsIgnoreCase("m3u") || extension.equalsIgnoreCase("pls"))  {
                isPlaylistFile = true;
            }
        }

        return isPlaylistFile;

    }

    // debug logging is disabled
    private static void logDebug(String logThis) {
    }
}
